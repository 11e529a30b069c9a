/*
 * Reemplazo (stub) de la clase de la libreria de red externa net.telconet.general.red.General,
 * que no se puede obtener aqui. Solo tiene el metodo que llama CiscoSsh.conectar y hace la
 * prueba real de alcance del host.
 */
package net.telconet.general.red;

import java.io.IOException;
import java.net.InetAddress;

public class General {

    private static final int TIMEOUT_PING = 3000;

    public static boolean hostEsAlcanzable(String host) {
        try {
            return InetAddress.getByName(host).isReachable(TIMEOUT_PING);
        } catch (IOException e) {
            // UnknownHostException incluida: el nombre no resuelve
            return false;
        }
    }
}
