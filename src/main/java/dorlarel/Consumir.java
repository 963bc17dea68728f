package dorlarel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * consume servicios SOAP de WCC (Oracle WebCenter Content)
 */
public class Consumir {

    //Definir variables globales de la clase
    String urlConexion;
    /**
     * Holds already serialized elements, each with the servicioTag prefix current when it was
     * added.
     */
    String XMLRequestCuerpo;
    /**
     * Maps a parent tag name to its serialized child elements, kept in insertion order within each
     * parent.
     */
    Map<String, List<String>> XMLRequestTagExtras;
    String servicioTag;
    String servicioXmlns;
    String metodo;
    /**
     * Sent as HTTP Basic credentials in the Authorization header.
     */
    String usuario, pass;
    String xmlRequestFinal;

    /**
     *
     * @param UrlConexion Url de conexion a WCC, dominio+puerto
     */
    public Consumir(String UrlConexion) {
        //Constructor de la clase
        urlConexion = UrlConexion;//String dominio y puerto a utilizar("http://localhost:7001")
        XMLRequestCuerpo = "";
        XMLRequestTagExtras = new HashMap<>();
    }

    /**
     *
     * @param Usuario Usuario de de conexion
     * @param Pass Password de conexion
     * @param ServicioTag Tag de respuesta web service(<tns>),
     * @param ServicioXmlns xmlns de respuesta de servicio
     * ("http://xmlns.oracle.com/genericSoap/services/IdcWebRequest")
     * @param Metodo nombre de metodo de servicio (ExecuteIdcService)
     */
    public void PreparaConexionServicio(String Usuario, String Pass, String ServicioTag, String ServicioXmlns, String Metodo) {
        usuario = Usuario;
        pass = Pass;
        servicioTag = ServicioTag;
        servicioXmlns = ServicioXmlns;
        metodo = Metodo;

    }

    /**
     * Limpia los parametros para volver a consultar
     */
    public void LimpiarConsulta() {
        // Only the parameters are cleared; the URL, credentials, prefix and method set by
        // PreparaConexionServicio stay.
        XMLRequestCuerpo = "";
        XMLRequestTagExtras = new HashMap<>();

    }

    /**
     *
     * @param TagPadre tag padre de donde sera anidado
     * @param tag nombre y valor del parametro
     */
    public void AgregarParametroExtra(String TagPadre, TagOracle tag) {

        // servicioTag is read when the element is built, so PreparaConexionServicio must be called
        // before adding parameters, or the prefix becomes the text null.
        if (XMLRequestTagExtras.containsKey(TagPadre)) {
            List<String> items = XMLRequestTagExtras.get(TagPadre);
            String itemTemp = "<" + servicioTag + ":" + tag.Tag + ">" + escaparXml(tag.Valor) + "</" + servicioTag + ":" + tag.Tag + ">";
            items.add(itemTemp);
        } else {
            List<String> items = new ArrayList<>();
            String itemTemp = "<" + servicioTag + ":" + tag.Tag + ">" + escaparXml(tag.Valor) + "</" + servicioTag + ":" + tag.Tag + ">";
            items.add(itemTemp);
            XMLRequestTagExtras.put(TagPadre, items);
        }
    }

    /**
     *
     * @param TagPadre tag padre de donde sera anidado
     * @param TagHijo tag hijo de donde sera agrupado
     * @param tags Lista de tags hijos
     */
    public void AgregarParametroExtra(String TagPadre, String TagHijo, List<TagOracle> tags) {

        if (XMLRequestTagExtras.containsKey(TagPadre)) {
            List<String> items = XMLRequestTagExtras.get(TagPadre);
            String itemTemp = "";
            for (TagOracle tag : tags) {
                itemTemp += "<" + servicioTag + ":" + tag.Tag + ">" + escaparXml(tag.Valor) + "</" + servicioTag + ":" + tag.Tag + ">";
            }
            // With prefix tns, TagHijo row and tags a=1, b=2 this gives
            // <tns:row><tns:a>1</tns:a><tns:b>2</tns:b></tns:row>.
            String itemFinal = "<" + servicioTag + ":" + TagHijo + ">" + itemTemp + "</" + servicioTag + ":" + TagHijo + ">";
            items.add(itemFinal);
        } else {
            List<String> items = new ArrayList<>();
            String itemTemp = "";
            for (TagOracle tag : tags) {
                itemTemp += "<" + servicioTag + ":" + tag.Tag + ">" + escaparXml(tag.Valor) + "</" + servicioTag + ":" + tag.Tag + ">";
            }
            String itemFinal = "<" + servicioTag + ":" + TagHijo + ">" + itemTemp + "</" + servicioTag + ":" + TagHijo + ">";
            items.add(itemFinal);
            XMLRequestTagExtras.put(TagPadre, items);
        }
    }

    /**
     * @param tag nombre del tag
     * @param valor valor del tag
     */
    public void AgregarParametro(String tag, String valor) {
        // Calls append, so repeating a tag name adds a second element rather than replacing the
        // first.
        XMLRequestCuerpo += "<" + servicioTag + ":" + tag + ">" + escaparXml(valor) + "</" + servicioTag + ":" + tag + ">";
    }

    /**
     * Escapes only values; for example a<b & c becomes a&lt;b &amp; c.
     */
    private static String escaparXml(String valor) {
        if (valor == null) {
            // String concatenation later writes this null as the text null inside the element.
            return null;
        }
        StringBuilder sb = new StringBuilder(valor.length());
        for (char c : valor.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     *
     * @return string del XML con el cual se armo la ultima llamada a WCC
     */
    public String UltimoRequest() {
        return xmlRequestFinal;
    }

    public Resultado Consumir() {

        URL url = null;
        URLConnection connection = null;
        HttpURLConnection httpConn = null;
        String responseString = null;
        String outputString = "";
        OutputStream out = null;
        InputStreamReader isr = null;
        BufferedReader in = null;
        // Reset first and rebuilt before the try, so UltimoRequest shows the last envelope even
        // when the call fails.
        xmlRequestFinal = null;

        //Arma request de consulta
        String XMLExtra = "";
        // HashMap iteration order is unspecified, so the order of parent groups in the envelope
        // may differ from the order they were added.
        for (Map.Entry<String, List<String>> entry : XMLRequestTagExtras.entrySet()) {
            String temporalCabecera = "";
            String temporalCuerpo = "";
            for (String dato : entry.getValue()) {
                temporalCuerpo += dato;
            }

            // Each parent wraps all of its items once, for example
            // <tns:Parent><tns:a>1</tns:a></tns:Parent>.
            temporalCabecera = "<" + servicioTag + ":" + entry.getKey() + ">" + temporalCuerpo + "</" + servicioTag + ":" + entry.getKey() + ">";
            XMLExtra += temporalCabecera;
        }

        // Plain parameters come before the grouped extras, and both go inside the method element.
        xmlRequestFinal = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:" + servicioTag + "=\"" + servicioXmlns + "\">"
                + "   <soapenv:Header/>\n"
                + "   <soapenv:Body>\n"
                + "      <" + servicioTag + ":" + metodo + ">\n"
                + XMLRequestCuerpo
                + XMLExtra
                + "      </" + servicioTag + ":" + metodo + ">\n"
                + "   </soapenv:Body>\n"
                + "</soapenv:Envelope>";

        Resultado resultadoServicio = new Resultado();
        try {
            //Configuracion de conexion por SOAP a WCC
            url = new URL(urlConexion);

            connection = url.openConnection();
            String auth = usuario + ":" + pass;

            //Encode our authentication and set request headers
            // For example, user u and password p give u:p, which encodes to dTpw.
            String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8));

            String authHeaderValue = "Basic " + encodedAuth;
            connection.setRequestProperty("Authorization", authHeaderValue);
            httpConn = (HttpURLConnection) connection;
            byte[] buffer = xmlRequestFinal.getBytes(StandardCharsets.ISO_8859_1);
            // The SOAPAction header is sent with an empty value.
            String SOAPAction = "";
            // Content-Length is the byte count of the encoded body, not the string length.
            httpConn.setRequestProperty("Content-Length",
                    String.valueOf(buffer.length));
            httpConn.setRequestProperty("Content-Type", "text/xml; charset=iso-8859-1");
            httpConn.setRequestProperty("SOAPAction", SOAPAction);
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            out = httpConn.getOutputStream();
            //Write the content of the request to the outputstream of the HTTP Connection.
            out.write(buffer);
            out.close();
            //Ready with sending the request.

            isr = new InputStreamReader(httpConn.getInputStream(), StandardCharsets.UTF_8);
            in = new BufferedReader(isr);

            //Write the SOAP message response to a String.
            while ((responseString = in.readLine()) != null) {
                // readLine drops line terminators, so the response lines are joined with no
                // newlines.
                outputString = outputString + responseString;
            }
            in.close();

            //Parse the String output to a org.w3c.dom.Document and be able to reach every node with the org.w3c.dom API.
            Document document = parseXmlFile(outputString);
            // Reached only after the response parses; HTTP error statuses make getInputStream
            // throw, so they end in the catch.
            resultadoServicio.Respuesta = "OK";
            resultadoServicio.XMLDocumentResponse = document;
            resultadoServicio.XMLTextoResponse = outputString;
            resultadoServicio.XMLTextoRequest = xmlRequestFinal;
            return resultadoServicio;
        } catch (Exception e) {
            // On failure only Respuesta and PilaErrores are set; the request text is still
            // available through UltimoRequest.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            e.printStackTrace();
            resultadoServicio.PilaErrores = sw.toString();
            resultadoServicio.Respuesta = "ERROR:" + e.getMessage();
            return resultadoServicio;

        }

    }

    /**
     * Checked parser exceptions are wrapped so that the catch in Consumir reports them as ERROR
     * results.
     */
    private Document parseXmlFile(String in) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // La respuesta viene del servidor: no se permiten DOCTYPE ni entidades externas
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(in));
            return db.parse(is);
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * ruta and nombre are joined with no separator, so ruta must end with one, as in the call from
     * main. Throws a RuntimeException if base64 cannot be decoded or the file cannot be written.
     */
    public void DecodeBase64(String base64, String ruta, String nombre) {
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64);
            String rutafinal = ruta+nombre;
            OutputStream stream = new FileOutputStream(rutafinal);
            stream.write(data);
            stream.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns an empty string if the file cannot be opened or read.
     */
    public String encoder64(String filePath) {
        String base64File = "";
        File file = new File(filePath);
        try {
            FileInputStream fileInput;
            fileInput = new FileInputStream(file);

            // Reading a file
            byte fileData[] = new byte[(int) file.length()];
            fileInput.read(fileData);
            fileInput.close();

            // Converting file data in base64
            base64File = Base64.getMimeEncoder().encodeToString(fileData);

        } catch (IOException e) {
            System.out.println("File not found" + e);
        }
        return base64File;
    }
    
    
    public String encoder64FromBLOB(Blob blob) {
        String base64File = "";

        try {
            blob.getBinaryStream();
            // JDBC Blob positions start at 1, so this reads the whole blob.
            byte[] buff = blob.getBytes(1, (int) blob.length());

            // Converting file data in base64
            base64File = Base64.getMimeEncoder().encodeToString(buff);

        } catch (SQLException ex) {
            System.out.println("File not found" + ex);
            Logger.getLogger(Consumir.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Returns an empty string when the blob cannot be read.
        return base64File;
    }
}
