package wellatec.gestionScripts.utilidades;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jcraft.jsch.JSchException;

import org.junit.Test;

/** Contra el host de scripts de stubs/scripts-host.sh, con los accesos del bundle accesos. */
public class CiscoSshTest {

    private static final String USUARIO = Utilidades.getConectionParams("accesos", "user");
    private static final String CLAVE = Utilidades.getConectionParams("accesos", "pass");
    private static final String PROMPT = Utilidades.getConectionParams("accesos", "prompt");

    @Test(timeout = 60000)
    public void paginaHastaElPromptYDesconecta() throws Exception {
        CiscoSsh ssh = new CiscoSsh("127.0.0.1");
        ssh.conectar(USUARIO, CLAVE, PROMPT);
        assertTrue(ssh.estaConectado());
        // La salida se detiene en "--More--" y espera una linea antes de seguir
        ssh.escribir("printf 'uno\\n--Mo%sre--' ''; read x; echo d''os");
        String respuesta = ssh.leerHasta(PROMPT, true);
        assertTrue(respuesta, respuesta.contains("uno\r\n"));
        assertTrue(respuesta, respuesta.contains("dos\r\n"));
        assertFalse(respuesta, respuesta.contains("--More--"));
        ssh.desconectar();
        assertFalse(ssh.estaConectado());
    }

    @Test(timeout = 400000)
    public void leerHastaTerminaAlVencerElTemporizador() throws Exception {
        CiscoSsh ssh = new CiscoSsh("127.0.0.1");
        ssh.conectar(USUARIO, CLAVE, PROMPT);
        // El shell queda callado: a los 300 segundos del temporizador vuelve null
        assertNull(ssh.leerHasta("patron que no llega", false));
        ssh.desconectar();
    }

    @Test(timeout = 60000)
    public void conectarFalla() throws Exception {
        try {
            new CiscoSsh("127.0.0.1").conectar(USUARIO, CLAVE + "x", PROMPT);
            fail("login con clave errada");
        } catch (JSchException e) {
            // esperado
        }
        CiscoSsh sinPing = new CiscoSsh("host.invalid");
        sinPing.habilitarPruebaPing(false);
        try {
            sinPing.conectar(USUARIO, CLAVE, PROMPT);
            fail("host que no resuelve");
        } catch (JSchException e) {
            // sin prueba de ping el error viene de la sesion SSH, no del IOException de alcance
        }
    }
}
