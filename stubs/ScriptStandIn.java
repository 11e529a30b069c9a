/*
 * Stand-in de los cuatro programas batch que lanza WellatecGestionScripts (archivoImpresionMD.jar,
 * GenerarcionFacturas.jar, subirRespuestaDebitos.jar y cierreDebitos.jar), que no se tienen aqui.
 * stubs/scripts-host.sh lo compila en un jar y lo copia a cada ruta. Imprime la ruta del jar
 * desde el que se inicio y luego cada argumento recibido, uno por linea, todo en una sola escritura.
 */
public class ScriptStandIn {

    public static void main(String[] args) throws Exception {
        StringBuilder salida = new StringBuilder(ScriptStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath() + "\n");
        for (String arg : args) {
            salida.append(arg).append("\n");
        }
        System.out.print(salida);
        System.out.flush();
    }
}
