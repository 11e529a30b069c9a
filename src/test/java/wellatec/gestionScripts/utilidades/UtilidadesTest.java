/*
 * Checks the static helpers of Utilidades in four groups: SMS text, numbers and lists, dates, and
 * files with properties. Files go into a TemporaryFolder that JUnit creates and deletes for each
 * test. The `getPidSendsms` check starts a real process named sendsms, and the last assertion
 * reads the "accesos" bundle, whose prompt must be "$".
 */
package wellatec.gestionScripts.utilidades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilidadesTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Test
    public void textoSms() throws Exception {
        // The local form 0991234567 loses its leading 0 and gains 593; an already-prefixed number
        // is returned unchanged.
        assertEquals("593991234567", Utilidades.cambiarFormatoNumCelularGSM("0991234567"));
        assertEquals("593991234567", Utilidades.cambiarFormatoNumCelularGSM("593991234567"));
        assertEquals("Hola ACME, pague", Utilidades.reemplazaTokenSMS("Hola %EMPRESA%, pague", '%', "ACME"));
        // A token with no closing delimiter is left as written.
        assertEquals("Hola %EMPRESA, pague", Utilidades.reemplazaTokenSMS("Hola %EMPRESA, pague", '%', "ACME"));
        assertEquals("Hola ACME y ACME", Utilidades.reemplazaTokenSMS("Hola {E} y {E}", "{E}", "ACME"));
        assertTrue(Utilidades.isMensajeCorte("Corte %FECHA%"));
        // A lone '%' does not mark a cut-off message; a delimited token such as %FECHA% does.
        assertFalse(Utilidades.isMensajeCorte("Corte al 100%"));
        // This must run before the fake process starts, and no other sendsms process may be
        // running.
        assertNull(Utilidades.getPidSendsms("masivo"));
        File sendsms = new File(carpeta.getRoot(), "sendsms");
        // A copy of /bin/sleep named sendsms puts a process with that name in the listing for 60
        // s; `finally` destroys it.
        Files.copy(new File("/bin/sleep").toPath(), sendsms.toPath());
        sendsms.setExecutable(true);
        Process proceso = new ProcessBuilder(sendsms.getPath(), "60").start();
        try {
            String pid = Utilidades.getPidSendsms("masivo");
            // The returned pid keeps its trailing newline.
            assertTrue(pid, pid.matches("[0-9]+\n"));
        } finally {
            proceso.destroy();
        }
    }

    @Test
    public void numerosYListas() {
        assertTrue(Utilidades.esNumeroEntero("-42"));
        assertFalse(Utilidades.esNumeroEntero("4.2"));
        assertTrue(Utilidades.isNumeric("42"));
        assertFalse(Utilidades.isNumeric("cuatro"));
        assertEquals("3.14", Utilidades.Redondear(-3.14159));
        // Two decimals: 2.006 comes back as "2.01".
        assertEquals("2.01", Utilidades.Redondear(2.006));
        assertEquals("a,b,c", Utilidades.getString(new ArrayList<String>(Arrays.asList("a", "b", "c")), ","));
        ArrayList<Integer> lista = Utilidades.getStringToArray("1-2-3");
        assertEquals(Arrays.asList(1, 2, 3), lista);
        assertEquals("1-2-3", Utilidades.getStringIntegerList(lista));
        // Seven items in chunks of 3 give [1,2,3], [4,5,6] and a short last chunk [7].
        ArrayList<ArrayList<Integer>> partes = Utilidades.chopped(
                new ArrayList<Integer>(Arrays.asList(1, 2, 3, 4, 5, 6, 7)), 3);
        assertEquals(Arrays.asList(Arrays.asList(1, 2, 3), Arrays.asList(4, 5, 6), Arrays.asList(7)), partes);
    }

    @Test
    public void fechas() {
        // A yyyy-MM-dd string becomes a Timestamp at midnight; "0" means the current time, checked
        // within 5 s.
        assertEquals("2026-12-17 00:00:00.0", Utilidades.getDate("2026-12-17").toString());
        assertTrue(Math.abs(Utilidades.getDate("0").getTime() - System.currentTimeMillis()) < 5000);
        // `getFecha` must match the pattern d-MMM-yyyy with English month names in upper case.
        String hoy = new SimpleDateFormat("d-MMM-yyyy", Locale.ENGLISH).format(new Date()).toUpperCase();
        assertEquals(hoy, new Utilidades().getFecha());
        Timestamp actual = Utilidades.getDateActual();
        assertTrue(actual.toString(), Math.abs(actual.getTime() - System.currentTimeMillis()) < 5000);
    }

    private String ultimaLinea(String contenido) throws Exception {
        File archivo = carpeta.newFile();
        FileOutputStream out = new FileOutputStream(archivo);
        out.write(contenido.getBytes("UTF-8"));
        out.close();
        return new Utilidades().getLastLine(archivo.getPath());
    }

    @Test
    public void archivosYConfiguracion() throws Exception {
        assertEquals("ultima", ultimaLinea("primera\nultima\n"));
        // The last line comes back without "\r\n" or "\n", with or without a final newline; an
        // empty file gives "".
        assertEquals("ultima", ultimaLinea("primera\r\nultima\r\n"));
        assertEquals("ultima", ultimaLinea("primera\nultima"));
        assertEquals("", ultimaLinea(""));

        String ruta = new File(carpeta.getRoot(), "config.properties").getPath();
        // Each write replaces the whole file, so after the second write "puerto" is gone.
        Utilidades.escribirProperties(ruta, new String[] {"host:equipo1", "puerto:22"});
        Utilidades.escribirProperties(ruta, new String[] {"host:equipo2"});
        Properties leidas = Utilidades.leerProperties(ruta);
        assertEquals("equipo2", leidas.getProperty("host"));
        assertNull(leidas.getProperty("puerto"));
        // Only the first ':' separates key from value, so the URL keeps its own colons.
        Utilidades.escribirProperties(ruta, new String[] {"url:http://equipo2:8080"});
        try {
            // An entry without ':' throws ArrayIndexOutOfBoundsException, and the assertion below
            // shows the previous file is still intact.
            Utilidades.escribirProperties(ruta, new String[] {"sinValor"});
            fail("entrada sin ':'");
        } catch (ArrayIndexOutOfBoundsException e) {
            // el archivo anterior queda intacto
        }
        assertEquals("http://equipo2:8080", Utilidades.leerProperties(ruta).getProperty("url"));
        // A missing file gives null instead of an exception.
        assertNull(Utilidades.leerProperties(new File(carpeta.getRoot(), "no-existe").getPath()));

        assertEquals("$", Utilidades.getConectionParams("accesos", "prompt"));
    }
}
