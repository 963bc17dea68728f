/*
 * Runs Consumir end to end over HTTP against the echoing SOAP server in stubs. One server on a
 * free port is started before all tests and stopped after them. Each test builds a fresh Consumir
 * through Preparado, adds plain or grouped parameters, and reads the echoed response document. The
 * server returns the request's child elements under an ExecuteIdcServiceResponse element, so the
 * assertions check how Consumir nested and escaped what it sent. A wrong password gets a 401,
 * which the tests expect to surface as an ERROR: result.
 */
package dorlarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.util.Arrays;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;
import stubs.ServidorWCC;

/**
 * Consumir contra el stand-in de WCC de stubs/
 */
public class ConsumirTest {

    static final String XMLNS = "http://xmlns.oracle.com/genericSoap/services/IdcWebRequest";
    static HttpServer servidor;
    static String url;

    @BeforeAll
    public static void Arrancar() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress so the URL
        // points at the right server.
        servidor = ServidorWCC.Iniciar(0, "weblogic", "clave");
        url = "http://localhost:" + servidor.getAddress().getPort() + "/_dav/cs/idcplg";
    }

    @AfterAll
    public static void Parar() {
        servidor.stop(0);
    }

    /**
     * Only the password varies, so the same setup also serves the rejected-credentials case; the
     * user name matches the one the server was started with.
     */
    Consumir Preparado(String pass) {
        Consumir WCC = new Consumir(url);
        WCC.PreparaConexionServicio("weblogic", pass, "tns", XMLNS, "ExecuteIdcService");
        return WCC;
    }

    /**
     * El nodo de la respuesta con ese nombre; la respuesta se lee sin namespaces.
     */
    static Node Nodo(Resultado resultado, String nombre) {
        // Lookup is by the full tag name, so callers include the tns prefix; item(0) is null when
        // no such node exists, which makes the caller fail with a NullPointerException.
        return resultado.XMLDocumentResponse.getElementsByTagName(nombre).item(0);
    }

    @Test
    public void LlamadaCorrecta() {
        Consumir WCC = Preparado("clave");
        WCC.AgregarParametro("IdcService", "GET_SEARCH_RESULTS");
        Resultado resultado = WCC.Consumir();
        assertEquals("OK", resultado.Respuesta);
        assertNotNull(resultado.XMLDocumentResponse);
        assertNotNull(resultado.XMLTextoResponse);
        // The text kept by UltimoRequest must be the same as the request stored in the result.
        assertEquals(WCC.UltimoRequest(), resultado.XMLTextoRequest);
        // Plain parameters are echoed directly under the Response element, with no wrapping group.
        assertEquals("tns:ExecuteIdcServiceResponse", Nodo(resultado, "tns:IdcService").getParentNode().getNodeName());
        assertEquals("GET_SEARCH_RESULTS", Nodo(resultado, "tns:IdcService").getTextContent());
    }

    @Test
    public void ParametrosAgrupados() {
        Consumir WCC = Preparado("clave");
        WCC.AgregarParametroExtra("Document", new TagOracle("dDocName", "DOC_1"));
        WCC.AgregarParametroExtra("Document", new TagOracle("dDocTitle", "Contrato"));
        WCC.AgregarParametroExtra("ResultSet", "row", Arrays.asList(new TagOracle("a", "1"), new TagOracle("b", "2")));
        Resultado resultado = WCC.Consumir();
        assertEquals("OK", resultado.Respuesta);
        Node document = Nodo(resultado, "tns:Document");
        assertEquals("tns:ExecuteIdcServiceResponse", document.getParentNode().getNodeName());
        // Two extra parameters with the same group name are expected to land in one Document
        // element, so its text joins DOC_1 and Contrato.
        assertEquals("DOC_1Contrato", document.getTextContent());
        Node row = Nodo(resultado, "tns:row");
        assertEquals("tns:ResultSet", row.getParentNode().getNodeName());
        assertEquals("tns:ExecuteIdcServiceResponse", row.getParentNode().getParentNode().getNodeName());
        // The row keeps the list order: a comes before b, so the row's text is "12".
        assertEquals("tns:a", row.getFirstChild().getNodeName());
        assertEquals("12", row.getTextContent());
    }

    @Test
    public void LimpiarYConsultarDeNuevo() {
        Consumir WCC = Preparado("clave");
        WCC.AgregarParametro("Primero", "1");
        WCC.AgregarParametroExtra("Document", new TagOracle("dDocName", "DOC_1"));
        assertEquals("OK", WCC.Consumir().Respuesta);
        WCC.LimpiarConsulta();
        WCC.AgregarParametro("Segundo", "2");
        Resultado resultado = WCC.Consumir();
        assertEquals("OK", resultado.Respuesta);
        Node respuesta = Nodo(resultado, "tns:ExecuteIdcServiceResponse");
        // After LimpiarConsulta, neither Primero nor the Document group may be sent again, so only
        // Segundo is echoed and the response has one child.
        assertEquals(1, respuesta.getChildNodes().getLength());
        assertEquals("tns:Segundo", respuesta.getFirstChild().getNodeName());
    }

    @Test
    public void CredencialesIncorrectas() {
        Consumir WCC = Preparado("otra");
        WCC.AgregarParametro("IdcService", "GET_SEARCH_RESULTS");
        Resultado resultado = WCC.Consumir();
        // The message argument prints the actual Respuesta if the assertion fails.
        assertTrue(resultado.Respuesta.startsWith("ERROR:"), resultado.Respuesta);
        assertNotNull(resultado.PilaErrores);
        // The request text must still be kept when the call fails.
        assertTrue(WCC.UltimoRequest().contains("<tns:IdcService>GET_SEARCH_RESULTS</tns:IdcService>"));
    }

    @Test
    public void ValoresEscapadosYAcentos() {
        Consumir WCC = Preparado("clave");
        WCC.AgregarParametro("QueryText", "a<b & c");
        WCC.AgregarParametro("dDocTitle", "Año");
        Resultado resultado = WCC.Consumir();
        assertEquals("OK", resultado.Respuesta);
        // The server parses the request, so getting "a<b & c" back shows the value was escaped in
        // the sent XML; "Año" checks that the declared charset matches the bytes.
        assertEquals("a<b & c", Nodo(resultado, "tns:QueryText").getTextContent());
        assertEquals("Año", Nodo(resultado, "tns:dDocTitle").getTextContent());
    }
}
