// Ejemplo de uso de la libreria: una consulta SOAP a WCC con Consumir.
// java -cp target/classes ejemplo/EjemploConsumir.java <url> <usuario> <clave>

import dorlarel.Consumir;
import dorlarel.Resultado;
import dorlarel.TagOracle;
import java.util.Arrays;

public class EjemploConsumir {

    public static void main(String[] args) {
        // args[0] is the endpoint URL, and the user and password follow; with fewer than three
        // arguments an array index exception is thrown before any request is built.
        Consumir WCC = new Consumir(args[0]);
        // The credentials, prefix, namespace URI and SOAP method name are given before any
        // parameter is added; ConsumirTest prepares its clients in the same order.
        WCC.PreparaConexionServicio(args[1], args[2], "tns", "http://xmlns.oracle.com/genericSoap/services/IdcWebRequest", "ExecuteIdcService");
        WCC.AgregarParametro("IdcService", "GET_SEARCH_RESULTS");
        WCC.AgregarParametro("QueryText", "dDocTitle <substring> `Año`");
        WCC.AgregarParametroExtra("Document", new TagOracle("dDocType", "Document"));
        // ConsumirTest expects a list like this to be sent nested as ResultSet, then row, then one
        // element per TagOracle, in list order.
        WCC.AgregarParametroExtra("ResultSet", "row", Arrays.asList(new TagOracle("dDocName", "DOC_001"), new TagOracle("dDocTitle", "Contrato")));
        Resultado resultado = WCC.Consumir();
        System.out.println(resultado.Respuesta);
        // The constant is placed first so a null Respuesta cannot throw; in ConsumirTest a failed
        // call gives a text starting with "ERROR:" and fills PilaErrores.
        if ("OK".equals(resultado.Respuesta)) {
            System.out.println(resultado.XMLTextoResponse);
        } else {
            System.out.println(resultado.PilaErrores);
        }
    }
}
