/*
 * Round-trips a local file through MIME base64 without calling the remote service.
 */
package dorlarel;

public class DorlaRel {

    public static void main(String[] args) {
        Consumir WCC = new Consumir("http://10.0.212.97:16200/_dav/cs/idcplg");
        String base64 = WCC.encoder64("C:/Users/usuario/Downloads/pruebas/demo.txt");
        System.out.println(base64);
        // The folder keeps its trailing slash because folder and name are joined directly.
        WCC.DecodeBase64(base64, "C:/Users/usuario/Downloads/pruebas/","gatito.txt");
    }
}
