/*
 * Runs one named batch job, either locally or on a remote host, and logs what happens. It reads
 * five positional arguments, loads SSH credentials into static fields of Utilidades, and opens a
 * CiscoSsh shell when the host is not "localhost". Each known script name builds two forms of the
 * same java -jar command. The quoted command string is typed into the remote shell. The argument
 * array is started through ProcessBuilder, and its merged output is streamed into the log by
 * escribir. Every path ends in System.exit, with 0 after normal completion and 1 after a caught
 * JSch, IO or interrupt error.
 */
package wellatec.gestionScripts.main;

import com.jcraft.jsch.JSchException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.Loader;

import wellatec.gestionScripts.utilidades.CiscoSsh;
import wellatec.gestionScripts.utilidades.Utilidades;

public class WellatecGestionScripts  {
    
    private static CiscoSsh ssh;
    /**
     * Output depends on the log4j.properties loaded from the classpath at the start of main;
     * before that call, log4j's default configuration applies.
     */
    private static final Logger logger = Logger.getLogger(WellatecGestionScripts.class);

    public static void main(String args[]) throws JSchException, IOException, InterruptedException {
        
        
        try
        {
            URL url  = Loader.getResource("wellatec/gestionScripts/logger/log4j.properties");
            PropertyConfigurator.configure(url);
            logger.info("------------------------------------");
            logger.info("---- Ejecucion App Scripts Wellatec --");
            logger.info("------------------------------------");
            // All five arguments are required in this order. With fewer, the array access throws
            // ArrayIndexOutOfBoundsException, which none of the catch blocks below handle.
            String nombreScript = args[0];
            String parametros = args[1];
            String esperaRespuesta = args[2];
            String hostScripts = args[3];
            String path = args[4];
            
            
            logger.info(" Script : "+nombreScript);
            logger.info(" Params : "+parametros);
            logger.info(" Espera : "+esperaRespuesta);
            logger.info(" Scripts: "+hostScripts);
            logger.info(" Path   : "+path);
        
            // Only the exact, case-sensitive text "SI" means wait for completion. Any other value,
            // such as "si", runs the job in the background.
            boolean waitResponse = esperaRespuesta.equals("SI");
            // The path becomes the last job argument. For example, parametros "a|b" with path
            // "/x/" gives "a|b|/x/", which splits into ["a", "b", "/x/"]. The pipe is escaped
            // because split takes a regular expression.
            parametros = parametros+"|"+path;
            String[] params  = parametros.split("\\|");
            
            // These static values are read again further down: the prompt ends every leerHasta
            // call, and the user and password are used only by conectar.
            Utilidades.USER_CONEXTION = Utilidades.getConectionParams("accesos", "user");
            Utilidades.PASS_CONEXTION = Utilidades.getConectionParams("accesos", "pass");
            Utilidades.PROMPT         = Utilidades.getConectionParams("accesos", "prompt");
    
            // The host name is compared ignoring case, so "LOCALHOST" also runs locally. Only the
            // remote branch sets ssh and HOST_CONEXTION, and the later remote steps rely on both.
            if(!hostScripts.equalsIgnoreCase("localhost"))
            {
                ssh = new CiscoSsh(hostScripts);
                ssh.conectar(Utilidades.USER_CONEXTION, Utilidades.PASS_CONEXTION, Utilidades.PROMPT);
                Utilidades.HOST_CONEXTION = hostScripts;
                logger.info(" Se realiza conexion SSH con host : "+hostScripts);
            }else
            {
                logger.info(" Se realiza ejecucion de Script en : "+hostScripts);
            }
            
            
            // Script names are matched ignoring case. SMSMASIVO and any unknown name launch
            // nothing and go straight to the closing step.
            if(nombreScript.equalsIgnoreCase("FINGEREXCEL"))
            {
                // jarExec and jar are used only for the remote shell command. The cmd array built
                // below is used only for the local ProcessBuilder run.
                String jarExec = waitResponse ? "java -Xmx512m -Xms512m -DentityExpansionLimit=1000000 -jar " : 
                                                "nohup java -Xmx1500m -Xmx1500m -DentityExpansionLimit=1000000 -jar ";
                
                String jar = "/home/scripts-wellatec/md/financiero/sources/generacion-excel-courier-md/dist/archivoImpresionMD.jar ";
                
                String argumentos = "";
                // The size 8 + params.length covers seven fixed entries (indexes 0 to 6), one
                // entry per parameter, and one trailing slot that is filled after the loop.
                String cmd[] = new  String[8+params.length];
                cmd[0]= "nohup";
                cmd[1]= "java";
                cmd[2]= waitResponse ? "-Xmx512m" : "-Xmx1500m";
                cmd[3]= waitResponse ? "-Xmx512m" : "-Xmx1500m";
                cmd[4]= "-DentityExpansionLimit=1000000";
                cmd[5]= "-jar";
                cmd[6]= "/home/scripts-wellatec/md/financiero/sources/generacion-excel-courier-md/dist/archivoImpresionMD.jar";
                int i=7;
                for(String arg : params)
                {
                    // Each argument is wrapped in single quotes for the remote shell, and any
                    // embedded quote becomes '\''. For example, it's becomes 'it'\''s'. The local
                    // cmd entry receives the raw, unquoted text.
                    argumentos +=  "'"+arg.replace("'", "'\\''")+"'"+" ";
                    cmd[i] = arg;
                    i++;
                }            

                cmd[i] = waitResponse ? " " : " & ";          
              
                if(!hostScripts.equalsIgnoreCase("localhost"))
                {
                    // When not waiting, the suffix detaches stdin, appends output to nohup.out and
                    // backgrounds the job, so the prompt returns right away. When waiting,
                    // leerHasta blocks until the prompt reappears after the job ends, or until the
                    // 300 s timer in CiscoSsh fires.
                    ssh.escribir(jarExec+jar+argumentos+(waitResponse? " " : " < /dev/null >> nohup.out 2>&1 &"));
                    ssh.leerHasta(Utilidades.PROMPT, true);
                }else
                {            
                    // redirectErrorStream merges stderr into stdout. escribir drains that single
                    // stream to end-of-file before waitFor, so the child cannot stall on a full
                    // output pipe.
                    Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();

                    InputStream in =  process.getInputStream();
                    escribir(new BufferedInputStream(in));
                    process.waitFor();

                    process.destroy();
                }
            }else if(nombreScript.equalsIgnoreCase("FACTPDF"))
            {
                String jarExec = waitResponse ? "java -Xmx512m -Xms512m -DentityExpansionLimit=1000000 -jar " : 
                                                "nohup java -Xmx1500m -Xmx1500m -DentityExpansionLimit=1000000 -jar ";
                
                // Unlike FINGEREXCEL, the jar location here is built from the path argument, which
                // is also appended to the job's parameters.
                String jar = path+"wellatec/src/telconet/financieroBundle/batch/GenerarcionFacturas.jar ";
                
                String argumentos = "";
                String cmd[] = new  String[8+params.length];
                cmd[0]= "nohup";
                cmd[1]= "java";
                cmd[2]= waitResponse ? "-Xmx512m" : "-Xmx1500m";
                cmd[3]= waitResponse ? "-Xmx512m" : "-Xmx1500m";
                cmd[4]= "-DentityExpansionLimit=1000000";
                cmd[5]= "-jar";                
                cmd[6]= path+"wellatec/src/telconet/financieroBundle/batch/GenerarcionFacturas.jar";
                
                int i=7;
                for(String arg : params)
                {
                    argumentos +=  "'"+arg.replace("'", "'\\''")+"'"+" ";
                    cmd[i] = arg;
                    i++;
                }            

                cmd[i] = waitResponse ? " " : " & ";          
                
                if(!hostScripts.equalsIgnoreCase("localhost"))
                {
                    ssh.escribir(jarExec+jar+argumentos+(waitResponse? " " : " < /dev/null >> nohup.out 2>&1 &"));
                    ssh.leerHasta(Utilidades.PROMPT, true);
                }else
                {            
                    Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();

                    InputStream in =  process.getInputStream();
                    escribir(new BufferedInputStream(in));
                    process.waitFor();

                    process.destroy();
                }
            }
            else if(nombreScript.equalsIgnoreCase("DEBITOS"))
            {
                String jarExec = waitResponse ? "java -Xmx3g -Xms2g -jar " : 
                                                "nohup java -Xmx3g -Xms2g -jar ";

                String jar = " /home/scripts-wellatec/md/financiero/sources/subir-respuesta-debitos/dist/subirRespuestaDebitos.jar ";
                
                String argumentos = "";
                // These two jobs have one fewer fixed JVM option, so the array is 7 +
                // params.length and the parameters start at index 6.
                String cmd[] = new  String[7+params.length];
                cmd[0]= "nohup";
                cmd[1]= "java";
                cmd[2]= "-Xmx3g";
                cmd[3]= "-Xms2g";
                cmd[4]= "-jar";
                cmd[5]= "/home/scripts-wellatec/md/financiero/sources/subir-respuesta-debitos/dist/subirRespuestaDebitos.jar";
                int i=6;
                for(String arg : params)
                {
                    argumentos +=  "'"+arg.replace("'", "'\\''")+"'"+" ";
                    cmd[i] = arg;
                    i++;
                }            

                cmd[i] = waitResponse ? " " : " & ";          
                
                
                if(!hostScripts.equalsIgnoreCase("localhost"))
                {
                    ssh.escribir(jarExec+jar+argumentos+(waitResponse? " " : " < /dev/null >> nohup.out 2>&1 &"));
                    ssh.leerHasta(Utilidades.PROMPT, true);
                }else
                {            
                    Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();

                    InputStream in =  process.getInputStream();
                    escribir(new BufferedInputStream(in));
                    process.waitFor();

                    process.destroy();
                }
            }
            else if(nombreScript.equalsIgnoreCase("SMSMASIVO"))
            {
                // SMSMASIVO no ejecuta ningun proceso
            }
            else if(nombreScript.equalsIgnoreCase("CIERREDEBITOS"))
            {
                String jarExec = waitResponse ? "java -Xmx3g -Xms2g -jar " : 
                                                "nohup java -Xmx3g -Xms2g -jar ";

                String jar = "/home/scripts-wellatec/md/financiero/sources/ec.telconet.wellatec.cierredebitos/dist/cierreDebitos.jar ";
                
                StringBuilder argumentos = new StringBuilder();
                String cmd[] = new  String[7+params.length];
                cmd[0]= "nohup";
                cmd[1]= "java";
                cmd[2]= "-Xmx3g";
                cmd[3]= "-Xms2g";
                cmd[4]= "-jar";
                cmd[5]= "/home/scripts-wellatec/md/financiero/sources/ec.telconet.wellatec.cierredebitos/dist/cierreDebitos.jar";
                int i=6;
                for(String arg : params)
                {
                    argumentos.append( "'"+arg.replace("'", "'\\''")+"'"+" ");
                    cmd[i] = arg;
                    logger.info("Parametros   : "+cmd[i]);
                    i++;
                }            

                cmd[i] = waitResponse ? " " : " & ";          
                if(!hostScripts.equalsIgnoreCase("localhost"))
                {
                   
                    ssh.escribir(jarExec+jar+argumentos.toString()+(waitResponse? " " : " < /dev/null >> nohup.out 2>&1 &"));
                    ssh.leerHasta(Utilidades.PROMPT, true);
                }else
                {            
                    logger.info("Ejecuta else"+cmd.getClass().getName());
                    Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();

                    InputStream in =  process.getInputStream();
                    escribir(new BufferedInputStream(in));
                    process.waitFor();

                    process.destroy();
                }
            }
            
            logger.info(" - Se finaliza la comunicacion - ");
             
            // This matches only when the remote branch assigned HOST_CONEXTION in this run. Typing
            // exit and then reading to the prompt lets the shell end by itself before the session
            // is closed.
            if(hostScripts.equalsIgnoreCase(Utilidades.HOST_CONEXTION))
            {
                // Sale del shell en vez de cortarlo, para que no envie SIGHUP a lo lanzado con NO
                ssh.permitirImprimirBuffer(false);
                ssh.escribir("exit");
                ssh.leerHasta(Utilidades.PROMPT, true);
                ssh.desconectar();
            }
          
            // An explicit exit ends the JVM even if JSch or timer threads are still alive.
            System.exit(0);
        }catch(JSchException e){ 
            logger.error(e);
            logger.info("JSchException Error   : "+e);
            System.exit(1);
        }
        catch(IOException i)
        {
          logger.error(i);
          logger.info(" IOException Error   : "+i);
          System.exit(1);
         
        }
        catch (InterruptedException n)
        {
            logger.error(n);
            logger.info(" InterruptedExceptionError   : "+n);
            System.exit(1);
        }
        
        
    }
    
    /**
     * Reads 1024-byte chunks until read returns -1 at end of stream. Each chunk is decoded as
     * UTF-8 and logged as its own entry, so one log entry can hold several output lines or only
     * part of one.
     */
    public static void escribir(BufferedInputStream flujo)throws IOException
    {
        byte[] buffer = new byte[1024];
        int count = 0;
        while((count = flujo.read(buffer)) >=0)
        {
            String value = new String(buffer, 0, count, "UTF-8");
            logger.info(value);
        }
    }
}
