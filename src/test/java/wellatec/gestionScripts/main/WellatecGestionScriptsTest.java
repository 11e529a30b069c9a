/*
 * Runs the main class in a child JVM with the test classpath and five arguments (script name,
 * '|'-separated parameters, SI/NO wait flag, host, base path), then checks the merged console
 * output and exit code. `ejecutar` leaves the exit code in the static `estado`, so each assertion
 * on `estado` must come right after the `ejecutar` call it refers to. `lineasStandIn` builds the
 * block a launched jar is expected to print. The last test calls `escribir` directly and collects
 * its log4j messages through a temporary appender.
 */
package wellatec.gestionScripts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * Ejecuta el programa como lo hacen sus usuarios: un proceso java con la clase principal y los
 * cinco argumentos. Requiere el host de scripts de stubs/scripts-host.sh.
 */
public class WellatecGestionScriptsTest {

    private static final String PATH = "/home/scripts-wellatec/";
    private static final String FUENTES = PATH + "md/financiero/sources/";
    private static final String FACTURAS = PATH + "wellatec/src/telconet/financieroBundle/batch/GenerarcionFacturas.jar";

    /**
     * Exit code of the most recent `ejecutar` call; each call overwrites it.
     */
    private static int estado;

    /**
     * Builds `<java.home>/bin/java -cp <classpath> <main class> args...`, reads all output until
     * EOF, then waits for exit. Carriage returns are stripped so expectations can use plain "\n".
     */
    private static String ejecutar(String... args) throws Exception {
        String[] cmd = new String[4 + args.length];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = WellatecGestionScripts.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        // stderr is merged into stdout, so the `contains` checks also see the program's error
        // output.
        Process proceso = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        InputStream in = proceso.getInputStream();
        byte[] buffer = new byte[4096];
        int n;
        // The pipe is drained to EOF before `waitFor`; waiting first could leave a child with
        // large output blocked on a full pipe, and the test would hit its timeout.
        while ((n = in.read(buffer)) >= 0) {
            salida.write(buffer, 0, n);
        }
        estado = proceso.waitFor();
        return salida.toString("UTF-8").replace("\r", "");
    }

    /** Las lineas que imprime el stand-in: su jar, cada parametro y el path al final. */
    private static String lineasStandIn(String jar, String... params) {
        // For example, `lineasStandIn(FACTURAS, "1", "x y")` gives FACTURAS, "1", "x y" and PATH,
        // each followed by "\n".
        StringBuilder sb = new StringBuilder(jar + "\n");
        for (String p : params) {
            sb.append(p).append("\n");
        }
        return sb.append(PATH).append("\n").toString();
    }

    private static void assertLocal(String script, String jar) throws Exception {
        // The argument "a|b c" must come back as two lines, "a" and "b c": it is split on '|' and
        // the space is kept.
        String salida = ejecutar(script, "a|b c", "SI", "localhost", PATH);
        assertTrue(salida, salida.contains(lineasStandIn(jar, "a", "b c")));
    }

    @Test(timeout = 120000)
    public void factPdfPorSshEsperaYMuestraLaSalida() throws Exception {
        String salida = ejecutar("FACTPDF", "1|x y", "SI", "127.0.0.1", PATH);
        assertTrue(salida, salida.contains(lineasStandIn(FACTURAS, "1", "x y")));
        assertEquals(0, estado);
    }

    @Test(timeout = 120000)
    public void factPdfPorSshSinEsperaQuedaEnNohupOut() throws Exception {
        File nohup = new File(PATH + "nohup.out");
        // Cortar la sesion mientras el batch arranca lo perdia en uno de cada diez intentos: cinco
        // ejecuciones seguidas, y cada una debe llegar a nohup.out
        for (int intento = 0; intento < 5; intento++) {
            // nohup.out accumulates across runs, so a `nanoTime` marker keeps text from an earlier
            // run from satisfying the check.
            String marca = "nohup " + System.nanoTime();
            ejecutar("FACTPDF", "1|" + marca, "NO", "127.0.0.1", PATH);
            String esperado = lineasStandIn(FACTURAS, "1", marca);
            String contenido = "";
            // With "NO" the call can return before the batch writes, so the file is polled up to
            // 20 times at 500 ms, about 10 s in all.
            for (int i = 0; i < 20 && !contenido.contains(esperado); i++) {
                Thread.sleep(500);
                contenido = nohup.exists() ? new String(Files.readAllBytes(nohup.toPath()), "UTF-8") : "";
            }
            assertTrue(contenido, contenido.contains(esperado));
        }
    }

    @Test(timeout = 60000)
    public void fingerExcelLocal() throws Exception {
        assertLocal("FINGEREXCEL", FUENTES + "generacion-excel-courier-md/dist/archivoImpresionMD.jar");
    }

    @Test(timeout = 60000)
    public void factPdfLocal() throws Exception {
        assertLocal("FACTPDF", FACTURAS);
    }

    @Test(timeout = 60000)
    public void debitosLocal() throws Exception {
        assertLocal("DEBITOS", FUENTES + "subir-respuesta-debitos/dist/subirRespuestaDebitos.jar");
        // Una salida mayor que el buffer del pipe se lee mientras el batch corre
        StringBuilder largo = new StringBuilder();
        // 70000 bytes is more than the 64 KiB default pipe capacity on Linux.
        for (int i = 0; i < 70000; i++) {
            largo.append('x');
        }
        String salida = ejecutar("DEBITOS", largo.toString(), "SI", "localhost", PATH);
        // Only the closing message is checked here; reaching it shows the large output did not
        // stall the run.
        assertTrue(salida, salida.contains("Se finaliza la comunicacion"));
        assertEquals(0, estado);
    }

    @Test(timeout = 60000)
    public void cierreDebitosLocal() throws Exception {
        assertLocal("CIERREDEBITOS", FUENTES + "ec.telconet.wellatec.cierredebitos/dist/cierreDebitos.jar");
    }

    @Test(timeout = 60000)
    public void smsMasivoNoLanzaProceso() throws Exception {
        String salida = ejecutar("SMSMASIVO", "1", "SI", "localhost", PATH);
        assertTrue(salida, salida.contains("Se finaliza la comunicacion"));
        // The absence of any ".jar\n" line shows that no batch jar printed its path.
        assertFalse(salida, salida.contains(".jar\n"));
    }

    @Test(timeout = 60000)
    public void hostInalcanzableSeRegistra() throws Exception {
        // The reserved .invalid domain never resolves. The run must log the IOException and the
        // unreachable-host message, skip the closing message and exit with 1.
        String salida = ejecutar("FACTPDF", "1", "SI", "host.invalid", PATH);
        assertTrue(salida, salida.contains("IOException"));
        assertTrue(salida, salida.contains("El host no es alcanzable"));
        assertFalse(salida, salida.contains("Se finaliza la comunicacion"));
        assertEquals(1, estado);
    }

    @Test
    public void escribirRegistraSoloLosBytesLeidos() throws Exception {
        StringBuilder texto = new StringBuilder();
        // 1024 'a' followed by 76 'b'. If the input were read in 1024-byte chunks and a whole
        // buffer logged each time, stale 'a's would appear after the 'b's and the equality would
        // fail.
        for (int i = 0; i < 1100; i++) {
            texto.append(i < 1024 ? 'a' : 'b');
        }
        final StringBuilder registrado = new StringBuilder();
        AppenderSkeleton captura = new AppenderSkeleton() {
            protected void append(LoggingEvent evento) {
                registrado.append(evento.getRenderedMessage());
            }
            public void close() {
            }
            public boolean requiresLayout() {
                return false;
            }
        };
        // The appender is removed in `finally` so it does not keep collecting messages in later
        // tests.
        Logger logger = Logger.getLogger(WellatecGestionScripts.class);
        logger.addAppender(captura);
        try {
            WellatecGestionScripts.escribir(new BufferedInputStream(
                    new ByteArrayInputStream(texto.toString().getBytes("UTF-8"))));
        } finally {
            logger.removeAppender(captura);
        }
        assertEquals(texto.toString(), registrado.toString());
    }
}
