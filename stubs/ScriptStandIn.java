/*
 * Stand-in de los cuatro programas batch que lanza WellatecGestionScripts (archivoImpresionMD.jar,
 * GenerarcionFacturas.jar, subirRespuestaDebitos.jar y cierreDebitos.jar), que no se tienen aqui.
 * stubs/scripts-host.sh lo compila en un jar y lo copia a cada ruta. Imprime la ruta del jar
 * desde el que se inicio y luego cada argumento recibido, uno por linea.
 */
public class ScriptStandIn {

    public static void main(String[] args) throws Exception {
        System.out.println(ScriptStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
        for (String arg : args) {
            System.out.println(arg);
        }
    }
}
