/*
 * Static helpers for a script-management program: parsing and building numbers, dates and
 * dash-separated lists, filling SMS message tokens, reading the last line of a file, and reading
 * and writing properties files. getDate and getDateActual both build a Timestamp from a year made
 * of the last two digits with a leading "1", which is the year minus 1900 for dates from 2000 to
 * 2099. Most methods are static and keep no state; getLastLine and getFecha need an instance. On
 * failure, most methods print the message and return null or their input instead of throwing.
 */
package wellatec.gestionScripts.utilidades;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;
import java.util.ResourceBundle;

public class Utilidades {
	
	/**
	 * Each constant's value is the same text as its name.
	 */
	public static final String CIERREDEBITOS = "CIERREDEBITOS";
	public static final String FINGEREXCEL = "FINGEREXCEL";
	public static final String FACTPDF = "FACTPDF";
	public static final String SMSMASIVO = "SMSMASIVO";
	public static final String TELCOCOM = "TELCOCOM";
	public static final String DEBITOS = "DEBITOS";
	
	/**
	 * These connection and prompt fields are public, static and not final, so any caller can
	 * replace them at run time and every user of the class sees the change.
	 */
	public static String USER_CONEXTION = "";
	public static String PASS_CONEXTION = "";
	public static String HOST_CONEXTION = "";
	
	public static String PROMPT = "";
	
	
	public static boolean esNumeroEntero(String numero){
		try{
			Integer.parseInt(numero);
			return true;
		}
		catch (NumberFormatException nfe) {
			return false;
		}
	}
	
	public static String cambiarFormatoNumCelularGSM(String numero){
		// An empty string throws here, since charAt(0) has no character to read.
		if(numero.charAt(0)=='0'){
			// Only a leading '0' is replaced: "0991234567" becomes "593991234567"; any other
			// number comes back unchanged.
			return "593".concat(numero.substring(1, numero.length()));
		}
		return numero;
	}
	
	// Lee el archivo desde el final hacia atras hasta encontrar el salto de linea anterior
	public String getLastLine(String ruta){
		File file = new File(ruta);
		RandomAccessFile fileHandler = null;
		  try {
		    fileHandler = new RandomAccessFile( file, "r" );
		    // Index of the last byte; an empty file gives -1, so the loop never runs and "" is
		    // returned.
		    long fileLength = file.length() - 1;
		    StringBuilder sb = new StringBuilder();
		    for( long filePointer = fileLength; filePointer != -1; filePointer-- ){
		      fileHandler.seek( filePointer );
		      int readByte = fileHandler.readByte();
		      if( readByte == 0xA ) {
		        // A newline that is the very last byte is skipped, so a file ending in "\n" still
		        // yields its last text line; any earlier newline ends the scan.
		        if( filePointer == fileLength ) {
		            continue;
		        } else {
		            break;
		         }
		      } else if( readByte == 0xD ) {
		        // A carriage return just before the final byte is skipped so CRLF endings work;
		        // example "a\r\nbc\r\n" reads 'c','b', stops at the '\n' before them and returns
		        // "bc".
		        if( filePointer == fileLength - 1 ) {
		        continue;
		        } else {
		        break;
		         }
		      }
		      // Each byte becomes one char, so the bytes of a multi-byte character are not decoded
		      // together.
		      sb.append( ( char ) readByte );
		    }
		    return sb.reverse().toString();
		  } catch( java.io.FileNotFoundException e ) {
		    System.err.println("Archivo No Encontrado");
		    return null;
		  } catch( java.io.IOException e ) {
			 return null;
		  } finally {
			if (fileHandler != null) {
				try {
					fileHandler.close();
				} catch (IOException e) {
					System.out.println(e.getMessage());
				}
			}
		  }
		}
	
	
	public static String getPidSendsms(String tipo) throws Exception{
		// "masivo", in any letter case, selects the first process name; any other value selects
		// the second.
		Process process = Runtime.getRuntime().exec(tipo.equalsIgnoreCase("masivo")?"pgrep sendsms":"pgrep smsCorteMasivo");
		BufferedInputStream bufferedinputstream = new BufferedInputStream(process.getInputStream());
		byte[] buffer = new byte[1024];
		int count = 0;
		
		// Only one read of up to 1024 bytes is made; if the stream ends with nothing read, null is
		// returned.
		if (((count = bufferedinputstream.read(buffer)) >= 0)) {
			process.destroy();
			return new String(buffer, 0, count, "UTF-8");
		}
		process.destroy();
		return null;
	}
	
	public static Timestamp getDate(String fechaComunicacion) {

		if (fechaComunicacion.trim().equalsIgnoreCase("0")) {
			return new java.sql.Timestamp(System.currentTimeMillis());
		}
		String[] dat = fechaComunicacion.split("-");
		// El anio se arma como "1" + dos ultimos digitos, es decir anio - 1900 para el constructor de Timestamp
		return new Timestamp(Integer.parseInt("1" + dat[0].charAt(2)
				+ "" + dat[0].charAt(3)), Integer.parseInt(dat[1]) - 1,
				Integer.parseInt(dat[2]), 0, 0, 0, 0);

	}
	
	public String getFecha() {
		java.util.Date date = new java.util.Date();
		int dia = date.getDate();
		int anio = date.getYear() + 1900;
		int hora = date.getHours();
		int minuto = date.getMinutes();
		int segundo = date.getSeconds();
		int month = date.getMonth() + 1;
		String nomMes = "";
		switch (month) {
		case 1:
			nomMes = "JAN";
			break;
		case 2:
			nomMes = "FEB";
			break;
		case 3:
			nomMes = "MAR";
			break;
		case 4:
			nomMes = "APR";
			break;
		case 5:
			nomMes = "MAY";
			break;
		case 6:
			nomMes = "JUN";
			break;
		case 7:
			nomMes = "JUL";
			break;
		case 8:
			nomMes = "AUG";
			break;
		case 9:
			nomMes = "SEP";
			break;
		case 10:
			nomMes = "OCT";
			break;
		case 11:
			nomMes = "NOV";
			break;
		case 12:
			nomMes = "DEC";
			break;

		default:
			break;

		}
		// The day is not zero-padded.
		return dia + "-" + nomMes + "-" + anio;
	}
	
	public static String getString(ArrayList<String> lista, String discriminador){
		String salida = "";
		int i = 0;
		for(String valor : lista){
			// Every element but the last is followed by the separator: ["a","b","c"] with ","
			// gives "a,b,c"; an empty list gives "".
			if(i < lista.size()-1){
				salida += valor + discriminador;
			}else{
				salida += valor;
			}
			i++;
		}
		return salida;
	}
	
	public static ArrayList<Integer> getStringToArray(String cadena){
		ArrayList<Integer> lista = new ArrayList<Integer>();
		// "3-10-7" gives [3, 10, 7]; any part that is not an int throws NumberFormatException.
		String []s = cadena.split("-");
		for(String ch : s){
			lista.add(Integer.parseInt(ch));
		}
		return lista;
	}
	
	public static String getStringIntegerList(ArrayList<Integer> lista){
		String salida = "";
		int i = 0;
		for(Integer valor : lista){
			// Writes lists in the "3-10-7" form that getStringToArray reads back.
			if(i < lista.size()-1){
				salida += valor + "-";
			}else{
				salida += valor;
			}
			i++;
		}
		return salida;
	}
	
	public static String Redondear( double numero )
	{
		 try{
		        // rint rounds to the nearest hundredth, ties to the even neighbour, and the minus
		        // sign is removed, so -3.456 gives "3.46".
		        return (Math.rint( numero * 100 ) / 100  + "").replace("-", "");
			}catch(Exception e){
				return numero + "";
			}
         
	}
	
	// Reemplaza el texto delimitado por las dos apariciones de character (incluidas) por cadena
	public static String reemplazaTokenSMS(String mensaje, char character, String cadena){
		ArrayList<Integer> indexs = new ArrayList<Integer>();
		for(int i=0; i<mensaje.length(); i++){
			if(mensaje.charAt(i) == character){
				indexs.add(i);
			}
		}
		// Only runs with exactly two occurrences: "Hola %X% ya" with '%' and "Ana" gives "Hola Ana
		// ya"; every copy of that delimited text in the message is replaced.
		if(indexs.size()==2){
			return mensaje.replace(mensaje.substring(indexs.get(0), indexs.get(1)+1), cadena);
		}
		return mensaje;
	}
	
	public static String reemplazaTokenSMS(String mensaje, String token, String cadena){
		try{
			return mensaje.replace(token, cadena);
		}catch(Exception e){
			return mensaje;
		}
	}
	
	public static boolean isMensajeCorte(String mensaje){
		int j = 0;
		for(int i =0; i<mensaje.length(); i++){
			if(mensaje.charAt(i) == '%' ){
				j++;
			}
		}
		// True only for exactly two '%', the same count the char overload of reemplazaTokenSMS
		// needs to replace a token.
		if(j==2){
			return true;
		}
		return false;
	}
	
	public static <T> ArrayList<ArrayList<T>> chopped(ArrayList<T> list, final int L) {
	    ArrayList<ArrayList<T>> parts = new ArrayList<ArrayList<T>>();
	    final int N = list.size();
	    // L must be greater than zero. Five items with L=2 give parts of sizes 2, 2 and 1; each
	    // part is a new list, not a view of the input.
	    for (int i = 0; i < N; i += L) {
	        parts.add(new ArrayList<T>(
	            list.subList(i, Math.min(N, i + L)))
	        );
	    }
	    return parts;
	}
	
	public static boolean isNumeric(String cadena){
		try {
			Integer.parseInt(cadena);
			return true;
		} catch (NumberFormatException nfe){
			return false;
		}
	}
	
	public static Timestamp getDateActual(){
		// Builds a "yyyy-MM-dd HH:mm:ss" text of the current time and parses it back; 2024-03-05
		// 14:07:09 gives year 124, month 2, day 5, 14:07:09.
		java.util.Calendar fecha = new java.util.GregorianCalendar();
		int año = fecha.get(Calendar.YEAR);
		int mes = fecha.get(Calendar.MONTH);
		int dia = fecha.get(Calendar.DAY_OF_MONTH);
		int hora = fecha.get(Calendar.HOUR_OF_DAY);
		int minuto = fecha.get(Calendar.MINUTE);
		int segundo = fecha.get(Calendar.SECOND);
		String mesF = tiempoCompletado((mes + 1));
		String diaF = tiempoCompletado(dia);
		String horaF = tiempoCompletado(hora);
		String minutoF = tiempoCompletado(minuto);
		String segundoF = tiempoCompletado(segundo);
		String fechaComunicacion = año + "-" + mesF + "-" + diaF + " " + horaF + ":" + minutoF + ":" + segundoF;
		try{
			if (fechaComunicacion.trim().equalsIgnoreCase("0")) {
				return new java.sql.Timestamp(System.currentTimeMillis());
			}
			String[] dat = fechaComunicacion.split("-");
			int year = Integer.parseInt("1" + dat[0].charAt(2) + "" + dat[0].charAt(3));
			int month = Integer.parseInt(dat[1]) - 1;
			String []l = dat[2].split(" ");
			int day = Integer.parseInt(l[0]);
			String[] dates = l[1].split(":");
	
			return new Timestamp(year, month, day, Integer.parseInt(dates[0]),
					Integer.parseInt(dates[1]), Integer.parseInt(dates[2]), 0);
		}catch(NumberFormatException e){
			// A parse failure falls back to the current time in milliseconds, keeping fractions of
			// a second that the parsed path sets to zero.
			return new java.sql.Timestamp(System.currentTimeMillis());
		}
	}
	
	private static String tiempoCompletado(int tiempo) {
		// Pads to two digits: 7 gives "07", 12 stays "12".
		return tiempo < 10 ? "0" + tiempo : tiempo + "";
	}
	
	public static void escribirProperties(String propertyName, String[] key) {

		Properties prop = new Properties();
		OutputStream output = null;

		try {
			for(String k : key){
				// Each entry is "key:value", split at the first ':'; an entry without ':' throws
				// out of the method before the file is opened.
				String[] keyValue = k.split(":", 2);
				prop.setProperty(keyValue[0], keyValue[1]);
			}
			// The file is created or overwritten with only the given entries, and store writes no
			// header comment.
			output = new FileOutputStream(propertyName);
			prop.store(output, null);

		} catch (IOException io) {
			System.out.println(io.getMessage());
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					System.out.println(e.getMessage());
				}
			}
		}
	}


		
	public static Properties leerProperties(String propertyName) {
		Properties prope = new Properties();
		InputStream input = null;
		try {
			input = new FileInputStream(propertyName);
			prope.load(input);
			return prope;
		} catch (IOException ex) {
			System.out.println(ex.getMessage());
			// Callers get null when the file cannot be opened or read, so they must check before
			// use.
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					System.out.println(e.getMessage());
				}

			}
		}
	}
	
	public static String getConectionParams(String properties, String key) {
		// The name is a resource bundle base name looked up on the classpath; a missing bundle or
		// key throws MissingResourceException.
		ResourceBundle rb = ResourceBundle.getBundle(properties);
		return rb.getString(key);
	}
	
}
