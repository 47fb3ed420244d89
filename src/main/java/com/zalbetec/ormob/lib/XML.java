package com.zalbetec.ormob.lib;

import android.os.Environment;

import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.conexao.processo.Sincronizar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Date;
import java.util.Locale;

/**
 * String-based helpers for the hand-built XML of ORObject classes, plus file storage. Most file
 * methods return "" on success and an error text otherwise.
 */
public class XML {
	
	/**
	 * Método pega a próxima tag que comece com '<' e termine com '>', caso não exista tag válida, retorno ela vazia "".
	 * @param pstXML
	 * @return
	 */
	public static String nextTag(String pstXML){
		String lstRetorno = "";
		int linPosIni = 0; 
		int linPosFim = 0;
		// verifica se contém uma tag inicial somente
		linPosIni = pstXML.indexOf("<");
		if (linPosIni != -1){
			// verificar se contém uma tag final somente
			linPosFim = pstXML.indexOf(">");
			if (linPosFim != -1){
				lstRetorno = pstXML.substring(linPosIni, linPosFim);
			}
		}
		return lstRetorno;
	}	

	/**
	 * Método pega uma determinada tag contida no XML, caso não exista tag retorno ela vazia "".
	 * @param pstXML
	 * @param pstTagName
	 * @return
	 */
	public static String getTag(String pstXML, String pstTagName){		
		// teve problema quando tem uma tag acima dela, ele pega a de cima
		String lstRetorno = "";
		int linPos = pstXML.indexOf("<"+pstTagName);
		if (linPos != -1){
			// The end index is the closing tag's position plus 3 + name length, so the result
			// includes the closing tag. For "num", "</num>" is 6 characters.
			lstRetorno = pstXML.substring(linPos, pstXML.indexOf("</"+pstTagName+">") + 3 + pstTagName.length()); 
		}
		return lstRetorno;
	}
	
	/**
	 * Método pega o valor de um determinado atributo customizado da tag, caso não exista tag retorno ela vazia "".
	 * @param pstXML
	 * @param pstAtribName
	 * @return
	 */
	public static String getAtribValue(String pstXML, String pstAtribName){
		String lstRetorno = "";		
		int linPos = pstXML.indexOf(pstAtribName+"=");
		// verificar se contém a tag inicial
		if (linPos != -1){
			// pular a definição do atributo
			linPos = linPos + pstAtribName.length()+ 2;
			// pegar o valor do atributo
			while (pstXML.charAt(linPos) != '\"'){
				lstRetorno = lstRetorno + pstXML.charAt(linPos);
				linPos++;
			}
		}
		return lstRetorno;
	}

	/**
	 * Método pega o valor de uma determinada tag contida no XML, caso não exista tag retorno ela vazia "".
	 * @param pstXML
	 * @param pstTagName
	 * @return
	 */
	public static String getTagValue(String pstXML, String pstTagName){		
		String lstRetorno = "";
		// Only an exact "<name>" without attributes matches. An absent tag gives "", which callers
		// use to detect optional fields.
		int linPos = pstXML.indexOf("<"+pstTagName+">");
		if (linPos != -1){
			// The value starts after "<" and ">". In "<num>12</num>" the start is 0 + 3 + 2 = 5
			// and the value is "12".
			lstRetorno = pstXML.substring(linPos + pstTagName.length() + 2 , 
										pstXML.indexOf("</"+pstTagName+">")); 
		}
		return lstRetorno;
	}
	
	/**
	 * Normalizar boolean para ser transferido via XML, mais sobre integer transfere se true = 1, se false = 0.
	 * @param pXML
	 * @return int
	 */
	public static int normalizar(boolean pXML){
		if (pXML){
			return Constantes.cVERDADEIRO;
		}else{
			return Constantes.cFALSO;
		}
	}
	
	/**
	 * Normalizar string, substituindo caracteres reservados do XML por entidades.
	 * @param pXML
	 * @return
	 */
	public static String normalizar(String pXML){
		// Each character is escaped once as it is read, so the '&' of an inserted entity is never
		// escaped again. An empty input yields "".
		StringBuilder lstXML = new StringBuilder();			
		StringCharacterIterator iterator = new StringCharacterIterator(pXML);
	    char lChar = iterator.current();
	    while(lChar != StringCharacterIterator.DONE){
	      switch(lChar) {
	        case '<'  : lstXML.append("&lt;");     break;
	        case '>'  : lstXML.append("&gt;");     break;
	        case '&'  : lstXML.append("&amp;");    break;
	        case '"'  : lstXML.append("&quot;");   break;
	        case '\'' : lstXML.append("&#039;"); break;
	        default : lstXML.append(lChar);
	      }
	      lChar = iterator.next();
	    }
	    // Leading and trailing whitespace is dropped, so it does not survive a round trip.
	    return lstXML.toString().trim();
	}
	
	/**
	 * Normalizar data, transformando em dd/MM/yy HH:mm:ss.
	 * @param pXML
	 * @return
	 */
	public static String normalizar(Date pXML){		
	    // The pattern must match desnormalizarData. It keeps a two-digit year and second
	    // precision, so milliseconds are lost. A new formatter per call avoids sharing a
	    // SimpleDateFormat, which is not thread-safe.
	    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.FRANCE);
	    return sdf.format(pXML.getTime());
	}

	/**
	 * Desnormalizar data, lendo dd/MM/yy HH:mm:ss.
	 * @param pstXML
	 * @return
	 * @throws ParseException 
	 */
	public static Date desnormalizarData(String pstXML) throws ParseException{
	    // Uses the same pattern as normalizar(Date). A "yy" year is placed in the century window
	    // around the current date.
	    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.FRANCE);
	    return sdf.parse(pstXML);
	}	

	/**
	 * Retornar para representação do caractere de XML
	 * @param pstXML
	 * @return
	 */
	public static String desnormalizar(String pstXML){
		// "&lt;" and "&gt;" are replaced before "&amp;", so an escaped literal "&amp;lt;" comes
		// back as "&lt;" and not as "<".
		return pstXML.
					replaceAll("&lt;", "<").replaceAll("&gt;", ">").
				    replaceAll("&quot;", "\"").replaceAll("&#039;", "'").
				    replaceAll("&amp;", "&");
		
	}
	
	public static String delFile(ORObject objeto){
		String lstErro = "";
		// Verificar se o xml não existe
		File file = new File("/data/data/com.zalbetec.ormob/xml/" + objeto.getClass().getSimpleName() + ".xml");
		if (!file.exists()){
			lstErro = "ERRO, arquivo n\u00e3o existe!";
		}else{
			if (!file.delete()){
				lstErro = "ERRO, arquivo n\u00e3o pode ser exclu\u00eddo!";
			}
		}	
		return lstErro;
	}
	
	public static String toFile(ORObject objeto){
		String lstErro = "";
		// Verificar se o diretório não existe
		File dir = new File("/data/data/com.zalbetec.ormob/xml/");
		if (!dir.exists()){
			// The result of mkdirs is not checked. A missing directory surfaces as the exception
			// caught below.
			dir.mkdirs();
		}
		FileOutputStream fos;
		try {
			// Plain copies and encrypted toCodeFile copies share this file name, so each
			// overwrites the other.
			fos = new FileOutputStream("/data/data/com.zalbetec.ormob/xml/" + objeto.getClass().getSimpleName() + ".xml");
			// getBytes uses the platform default charset, as does the InputStreamReader in
			// fromFile.
			fos.write(objeto.toXML().getBytes());
			fos.close();
		} catch (Exception e) {
			lstErro = e.getMessage();
		}
		return lstErro;	
	}	

	public static String toFile(ORObject objeto, String pstNomeArquivo){
		String lstErro = "";
		// Verificar se o diretório não existe
		File dir = new File("/data/data/com.zalbetec.ormob/xml/");
		if (!dir.exists()){
			// criar o diretório
			dir.mkdirs();
		}
		FileOutputStream fos;
		try {
			// pstNomeArquivo replaces the class name as the file name and is appended as given.
			fos = new FileOutputStream("/data/data/com.zalbetec.ormob/xml/" + pstNomeArquivo + ".xml");
			fos.write(objeto.toXML().getBytes());
			fos.close();
		} catch (Exception e) {
			lstErro = e.getMessage();
		}	
		return lstErro;
	}

	public static String toSDFile(String pstValor, String pstNomeArquivo){
		String lstErro = "";
		// Verificar se o diretório não existe
		File dir = new File(Environment.getExternalStorageDirectory() + "/xml");
		if (!dir.exists()){
			// criar o diretório
			dir.mkdirs();
		}
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/xml/" + pstNomeArquivo + ".xml");
			fos.write(pstValor.getBytes());
			fos.close();
		} catch (Exception e) {
			lstErro = e.getMessage();
		}	
		return lstErro;
	}

	
	public static String fromFile(ORObject objeto){
		String lstXML = "";
		String lstErro = "";
		// Verificar se o xml não existe
		String lstNomeArquivo = "/data/data/com.zalbetec.ormob/xml/" + objeto.getClass().getSimpleName() + ".xml";
		File file = new File("/data/data/com.zalbetec.ormob/xml/", objeto.getClass().getSimpleName() + ".xml");
		if (!file.exists()){
			lstErro = "ERRO, arquivo n\u00e3o existe!";
		}else{
			try {
				FileInputStream fis = new FileInputStream(lstNomeArquivo);
				BufferedReader buffer = new BufferedReader(new InputStreamReader(fis));
				String linha;
				// readLine drops line terminators, so a multi-line file becomes one string with
				// its lines joined directly.
				while ((linha = buffer.readLine())!=null) {
	                lstXML += linha;
	            }
				buffer.close();
				fis.close();
				
				objeto.fromXML(lstXML);
			} catch (Exception e) {
				lstErro = e.getMessage();
			}
		}
		return lstErro;	
	}

	public static String fromFile(ORObject objeto, String pstNomeArquivo){
		String lstXML = "";
		String lstErro = "";
		// Verificar se o xml não existe
		String lstNomeArquivo = "/data/data/com.zalbetec.ormob/xml/" + pstNomeArquivo + ".xml";
		File file = new File("/data/data/com.zalbetec.ormob/xml/", pstNomeArquivo + ".xml");
		if (!file.exists()){
			lstErro = "ERRO, arquivo n\ufffdo existe!";
		}else{							
			try {
				FileInputStream fis = new FileInputStream(lstNomeArquivo);
				BufferedReader buffer = new BufferedReader(new InputStreamReader(fis));
				String linha;
				while ((linha = buffer.readLine())!=null) {
	                lstXML += linha;
	            }
				buffer.close();
				fis.close();
				
				objeto.fromXML(lstXML);
			} catch (Exception e) {
				lstErro = e.getMessage();
			}
		}
		return lstErro;	
	}
	
//***************************************************************************************************	
	public static String fromSDFile(String pstNomeArquivo){
		String lstXML = "";
		String lstErro = "";
		String lstRetorno = "";
		// Verificar se o xml não existe
		String lstNomeArquivo = Environment.getExternalStorageDirectory() + "/xml/" + pstNomeArquivo + ".xml";
		File file = new File(Environment.getExternalStorageDirectory() + "/xml", pstNomeArquivo + ".xml");
		if (!file.exists()){
			lstErro = "ERRO, arquivo n\u00e3o existe!";
		}else{
			try {
				FileInputStream fis = new FileInputStream(lstNomeArquivo);
				BufferedReader buffer = new BufferedReader(new InputStreamReader(fis));
				String linha;
				while ((linha = buffer.readLine())!=null) {
	                lstXML += linha;
	            }
				buffer.close();
				fis.close();				
				lstRetorno = lstXML;
			} catch (Exception e) {
				lstErro = e.getMessage();
			}
		}
		// File content and error text share the return value, so callers cannot tell them apart by
		// type. An empty file returns "".
		if (!lstErro.equals("")){
			return lstErro;
		}else{
			return lstRetorno;
		}
	}	
//***************************************************************************************************

	
	public static String toCodeFile(ORObject objeto){
		String lstErro = "";
		// Verificar se o diretório não existe
		File dir = new File("/data/data/com.zalbetec.ormob/xml/");
		if (!dir.exists()){
			dir.mkdirs();
		}
		FileOutputStream fos;
		try {
			// encriptar
			byte[] lbyXML = objeto.toXML().getBytes();
			// Encrypted with Sincronizar.CHAVE. fromCodeFile must decrypt with the same key.
			String lstCryptXML = Sincronizar.encriptar(Sincronizar.CHAVE, lbyXML);
			
			fos = new FileOutputStream("/data/data/com.zalbetec.ormob/xml/" + objeto.getClass().getSimpleName() + ".xml");
			fos.write(lstCryptXML.getBytes());
			fos.close();
		} catch (Exception e) {
			lstErro = e.getMessage();
		}
		return lstErro;	
	}

	public static String fromCodeFile(ORObject objeto){
		String lstXML = "";
		String lstErro = "";
		// Verificar se o xml não existe
		String lstNomeArquivo = "/data/data/com.zalbetec.ormob/xml/" + objeto.getClass().getSimpleName() + ".xml";
		File file = new File("/data/data/com.zalbetec.ormob/xml/", objeto.getClass().getSimpleName() + ".xml");
		if (!file.exists()){
			lstErro = "ERRO, arquivo n\u00e3o existe!";
		}else{
			try {
				FileInputStream fis = new FileInputStream(lstNomeArquivo);
				BufferedReader buffer = new BufferedReader(new InputStreamReader(fis));
				String linha;
				// Line breaks in the stored text are dropped before decryption.
				while ((linha = buffer.readLine())!=null) {
	                lstXML += linha;
	            }
				buffer.close();
				fis.close();	
				// decriptar
				byte[] lbyXML = Sincronizar.decriptar(Sincronizar.CHAVE, lstXML);								
				// new String uses the default charset, matching getBytes in toCodeFile.
				objeto.fromXML(new String(lbyXML));
			} catch (Exception e) {
				lstErro = e.getMessage();
			}
		}
		return lstErro;	
	}
	
}
