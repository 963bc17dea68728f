// Stand-in, no es el servidor: un punto SOAP minimo en lugar del de un servidor WCC (Oracle WebCenter
// Content), para probar Consumir sin WCC. No hace ningun trabajo de WCC: responde con lo que recibio.
// Arranque: java stubs/ServidorWCC.java <puerto> <usuario> <clave>   (escucha solo en 127.0.0.1)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ServidorWCC {

    static final String SOAPENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public static void main(String[] args) throws IOException {
        HttpServer servidor = Iniciar(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Stand-in de WCC en http://localhost:" + servidor.getAddress().getPort() + "/_dav/cs/idcplg");
    }

    /**
     * Arranca el stand-in; con puerto 0 toma uno libre (getAddress().getPort() lo dice).
     */
    public static HttpServer Iniciar(int puerto, String usuario, String clave) throws IOException {
        String credenciales = "Basic " + Base64.getEncoder().encodeToString((usuario + ":" + clave).getBytes(StandardCharsets.UTF_8));
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        // Every path is answered because the context is "/", whereas a WCC server exposes its SOAP
        // service only at its own paths.
        servidor.createContext("/", intercambio -> {
            try (intercambio) {
                // Only one fixed user and password pair is accepted, compared as the exact Basic
                // header string, unlike WCC, which checks credentials against its own users.
                if (!credenciales.equals(intercambio.getRequestHeaders().getFirst("Authorization"))) {
                    intercambio.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"WCC\"");
                    intercambio.sendResponseHeaders(401, -1);
                    return;
                }
                int estado = 200;
                byte[] respuesta;
                try {
                    respuesta = responder(leer(intercambio));
                } catch (Exception e) {
                    estado = 500;
                    respuesta = falla(e.toString());
                }
                intercambio.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
                intercambio.sendResponseHeaders(estado, respuesta.length);
                intercambio.getResponseBody().write(respuesta);
            }
        });
        servidor.start();
        return servidor;
    }

    /**
     * Cuerpo de la peticion, decodificado en el charset que declara su Content-Type.
     */
    private static String leer(HttpExchange intercambio) throws IOException {
        String tipo = String.valueOf(intercambio.getRequestHeaders().getFirst("Content-Type"));
        int inicio = tipo.toLowerCase().indexOf("charset=");
        String charset = inicio < 0 ? "UTF-8" : tipo.substring(inicio + 8).split(";")[0].trim();
        return new String(intercambio.getRequestBody().readAllBytes(), charset);
    }

    /**
     * Un sobre cuyo Body tiene el elemento del metodo recibido con Response agregado, con copia de
     * sus elementos hijos tal como llegaron.
     */
    private static byte[] responder(String peticion) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document recibido = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(peticion)));
        Element metodo = primerElemento(recibido.getElementsByTagNameNS(SOAPENV, "Body").item(0));
        Document documento = dbf.newDocumentBuilder().newDocument();
        Element body = sobre(documento);
        Element respuesta = documento.createElementNS(metodo.getNamespaceURI(), metodo.getTagName() + "Response");
        body.appendChild(respuesta);
        for (Node hijo = metodo.getFirstChild(); hijo != null; hijo = hijo.getNextSibling()) {
            if (hijo.getNodeType() == Node.ELEMENT_NODE) {
                respuesta.appendChild(documento.importNode(hijo, true));
            }
        }
        return escribir(documento);
    }

    /**
     * Un SOAP Fault con el mensaje del error.
     */
    private static byte[] falla(String mensaje) {
        try {
            Document documento = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element fault = documento.createElementNS(SOAPENV, "soapenv:Fault");
            sobre(documento).appendChild(fault);
            fault.appendChild(documento.createElement("faultcode")).setTextContent("soapenv:Client");
            fault.appendChild(documento.createElement("faultstring")).setTextContent(mensaje);
            return escribir(documento);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Element sobre(Document documento) {
        Element envelope = documento.createElementNS(SOAPENV, "soapenv:Envelope");
        documento.appendChild(envelope);
        return (Element) envelope.appendChild(documento.createElementNS(SOAPENV, "soapenv:Body"));
    }

    private static Element primerElemento(Node padre) {
        Node hijo = padre.getFirstChild();
        while (hijo.getNodeType() != Node.ELEMENT_NODE) {
            hijo = hijo.getNextSibling();
        }
        return (Element) hijo;
    }

    private static byte[] escribir(Document documento) throws Exception {
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(documento), new StreamResult(salida));
        return salida.toByteArray();
    }
}
