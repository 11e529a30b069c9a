/*
 * Drives an interactive SSH shell through JSch. conectar optionally checks that the host is
 * reachable, logs in by password on port 22 with host key checking turned off, opens a vt102 shell
 * channel and reads up to the prompt. After that, callers pair escribir, which sends a line, with
 * leerHasta, which reads character by character until a pattern or the prompt appears, answering
 * "--More--" paging as it goes. A 300 s timer ends a read that hangs. desconectar closes the
 * session. Boolean flags control echo to stdout, stack trace printing and the reachability check.
 */
package wellatec.gestionScripts.utilidades;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import net.telconet.general.red.General;

/**
 * Esta clase cumple la funcionalidad principal de hacer la comunicacion con los equipos soportados en Wellatec+.
 */
public class CiscoSsh extends JSch {
    private String hostname;
    private String prompt;

    public CiscoSsh(String host) {
        hostname = host;
    }

    /**
     * Must run before escribir or leerHasta, since it creates the session, the channel and both
     * streams. The stored prompt is what leerHasta treats as the end of a response.
     */
    public void inicializarConexion(String usuario, String clave, String promptIni) throws JSchException, IOException {

        prompt  = promptIni;

        Properties config = new Properties();
        // With this setting, JSch accepts the server's host key without consulting known_hosts.
        config.put("StrictHostKeyChecking", "no");
        session = getSession(usuario, hostname, 22);

        session.setPassword(clave);
        session.setConfig(config);

        // The timeout is in milliseconds: 300000 ms is 300 s, for both the session and the channel
        // connect.
        session.connect(TIMEOUT_CONNECT);
        canal = session.openChannel("shell");
        datosHaciaServidor = new OutputStreamWriter(canal.getOutputStream());
        datosDesdeServidor = canal.getInputStream();
        ((ChannelShell) canal).setPtyType("vt102");
        canal.connect(TIMEOUT_CONNECT);

    }

    public void conectar(String usuario, String clave, String prompt) throws JSchException, IOException {
        // The check is skipped when probarPing is false, and probarPing is true by default.
        if (!probarPing || General.hostEsAlcanzable(hostname)) {
            inicializarConexion(usuario, clave, prompt);
            // Consumes the login banner up to the first prompt, so the next read starts with fresh
            // output.
            leerHasta(prompt, true);
        } else {
            throw new IOException("[ " + hostname + " ] El host no es alcanzable a nivel de red ...");
        }
    }

    public boolean estaConectado() {
        return (session != null && session.isConnected());
    }

    public void desconectar() {
            session.disconnect();
    }

    /**
     * A newline is appended so the shell runs the line. Write failures are swallowed, and the
     * stack trace is printed only if that flag is enabled.
     */
    public void escribir(String valor) {
        try {
            datosHaciaServidor.write(valor + "\n");
            datosHaciaServidor.flush();
            if (imprimirBuffer) {
                System.out.println(valor);
            }
        } catch (Exception e) {
            if (imprimirStackEnExcepcion) {
                e.printStackTrace();
            }
        } 
    }

    /**
     * Returns the text read, including the match, with backspaces and "--More--" markers removed.
     * It returns null on timeout, after MAX_NO_DATA repeats, on a zero character or on any
     * exception.
     */
    public String leerHasta(String patron, boolean detenerSiContienePrompt) {
        try {
            // Configuracion de timer
            TimerTask temporizador = new TimerTask() {

                @Override
                public void run() {
                    continuar = false;
                    // Cierra el canal para que la lectura bloqueada termine
                    canal.disconnect();
                }
            };
            // The timer runs as a daemon so it never keeps the JVM alive. Closing the channel
            // unblocks a read that is waiting on the stream.
            Timer t = new Timer(true);
            t.schedule(temporizador, MAX_TIMER_RECEIVE_DATA);
            // Fin de configuracion de timer

            contNoData = 0;
            // The last character of the pattern serves as a cheap pre-check before the endsWith
            // test over the whole buffer.
            char ultimoCaracter = patron.charAt(patron.length() - 1);
            prompt.charAt(prompt.length() - 1);
            StringBuffer sb = new StringBuffer();
            char ch = (char) datosDesdeServidor.read();

            continuar = true;
            do {
                if (imprimirBuffer) {
                    System.out.print(ch);
                }
                char caracterAnterior = ch;
                sb.append(ch);
               
                // Avanza la paginacion cuando el equipo muestra "--More--"
                if(ch == '-' && sb.toString().length()>=8 && sb.toString().substring(sb.toString().length()-8, (sb.toString().length())).equals("--More--"))
                {
                     datosHaciaServidor.write(" \n");
                     datosHaciaServidor.flush();                    
                }                

                // The pattern is checked before the prompt. With detenerSiContienePrompt set,
                // ending on the stored prompt also returns, even if the pattern differs.
                if (ch == ultimoCaracter && sb.toString().endsWith(patron)) {
                    t.cancel();
                    String tmpStr = sb.toString();
                    tmpStr = tmpStr.replaceAll("\b", "");
                    tmpStr = tmpStr.replaceAll("--More--", "");
                    return tmpStr;
                }
                if (detenerSiContienePrompt && sb.toString().endsWith(prompt)) {                         
                    t.cancel();
                    String tmpStr = sb.toString();
                    tmpStr = tmpStr.replaceAll("\b", "");
                    tmpStr = tmpStr.replaceAll("--More--", "");
                      return tmpStr;
                }
              
                ch = (char) datosDesdeServidor.read();
                // read returns -1 at end of stream, and as a char that is 65535, which is above
                // 255. Fifteen such identical reads in a row reach MAX_NO_DATA and stop the loop.
                if (ch > 255 && ch == caracterAnterior) {
                    contNoData++;
                }
                
                if (contNoData >= MAX_NO_DATA) {
                    t.cancel();
                    continuar = false;
                }
            } while (continuar && ch > 0);
            t.cancel();
            return null;
        } catch (Exception e) {
            if (imprimirStackEnExcepcion) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean sePermiteImprimirStackEnExcepcion() {
        return imprimirStackEnExcepcion;
    }

    public void permitirImprimirStackEnExcepcion(boolean imprimirStackEnExcepcionB) {
        this.imprimirStackEnExcepcion = imprimirStackEnExcepcionB;
    }

    public boolean sePermitePruebaPing() {
        return probarPing;
    }

    public void habilitarPruebaPing(boolean probarPingB) {
        this.probarPing = probarPingB;
    }

    public boolean sePermiteImprimirBuffer() {
        return imprimirBuffer;
    }

    public void permitirImprimirBuffer(boolean imprimirBufferB) {
        this.imprimirBuffer = imprimirBufferB;
    }

    public String obtenerPrompt() {
        return prompt;
    }
    /**
     * Volatile because the timer thread writes it while the reading thread checks it.
     */
    private volatile boolean continuar = false;
    private Session session;
/**
 * Tiempo de espera para conexion SSH.
 */
    private static final int TIMEOUT_CONNECT = 300000;
/**
 * Tiempo de deteccion de no datos en conexion SSH.
 */
    private static final int MAX_TIMER_RECEIVE_DATA = 300000; //300 segundos
    private OutputStreamWriter datosHaciaServidor;
    private InputStream datosDesdeServidor;
    Channel canal;
    /**
     * Reset at the start of each leerHasta call, so the count of repeats applies to one read only.
     */
    private int contNoData = 0;
    private boolean imprimirBuffer = true;
    private boolean probarPing = true;
    private boolean imprimirStackEnExcepcion = false;
    static final int MAX_NO_DATA = 15;
    
}
