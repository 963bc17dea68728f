/*
 * Holds the outcome of one SOAP call made by Consumir.
 */
package dorlarel;

import org.w3c.dom.Document;

/**
 *
 * estructura para devolver
 */
public class Resultado {

    /**
     * Either OK, or ERROR: followed by the exception message.
     */
    public String Respuesta;
    public String XMLTextoRequest;
    public String XMLTextoResponse;
    public String PilaErrores;
    public Document XMLDocumentResponse;

}
