/*
 * Tests the Base64 helpers of Consumir using a 200-byte pattern written into a JUnit temporary
 * folder. The bytes are encoded from a file and from a SerialBlob, and the two results must match.
 * They are also decoded back to a file and compared byte for byte. Separate cases check that a
 * missing file and a freed blob give an empty string, and that a missing target folder throws.
 */
package dorlarel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import javax.sql.rowset.serial.SerialBlob;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * encoder64, encoder64FromBLOB y DecodeBase64 de Consumir
 */
public class Base64Test {

    @TempDir
    Path carpeta;

    /**
     * Each of the 200 values differs because 7 and 256 share no factor; i=37 gives 259, which is
     * stored as 3.
     */
    byte[] datos() {
        byte[] datos = new byte[200];
        for (int i = 0; i < datos.length; i++) {
            datos[i] = (byte) (i * 7);
        }
        return datos;
    }

    @Test
    public void ArchivoIdaYVuelta() throws Exception {
        Path origen = Files.write(carpeta.resolve("demo.txt"), datos());
        Consumir WCC = new Consumir("http://localhost/");
        // 200 bytes encode to 268 Base64 characters, so the text spans four lines and the first
        // break must fall at index 76.
        String base64 = WCC.encoder64(origen.toString());
        // el texto va en lineas de 76 caracteres
        assertEquals(76, base64.indexOf("\r\n"));
        WCC.DecodeBase64(base64, carpeta + "/", "gatito.txt");
        assertArrayEquals(datos(), Files.readAllBytes(carpeta.resolve("gatito.txt")));
    }

    @Test
    public void ArchivoInexistente() {
        // A file that does not exist is expected to yield an empty string, not an exception.
        assertEquals("", new Consumir("http://localhost/").encoder64(carpeta.resolve("no.txt").toString()));
    }

    @Test
    public void CarpetaInexistente() {
        Consumir WCC = new Consumir("http://localhost/");
        // Decoding into a folder that does not exist must end in an unchecked exception.
        assertThrows(RuntimeException.class, () -> WCC.DecodeBase64("aG9sYQ==", carpeta + "/no/", "gatito.txt"));
    }

    @Test
    public void Blob() throws Exception {
        Consumir WCC = new Consumir("http://localhost/");
        String deArchivo = WCC.encoder64(Files.write(carpeta.resolve("demo.txt"), datos()).toString());
        SerialBlob blob = new SerialBlob(datos());
        // Encoding the same bytes from a blob must give exactly the text encoded from the file,
        // line breaks included.
        assertEquals(deArchivo, WCC.encoder64FromBLOB(blob));
        blob.free();
        // A freed SerialBlob throws on any read, and the encoder is expected to turn that into an
        // empty string.
        assertEquals("", WCC.encoder64FromBLOB(blob));
    }
}
