package com.zalbetec.ormob.lib;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.vendedor.processo.VendedorMarcadorProcesso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Funções utilitárias estáticas do App: valores monetários, datas, textos, arquivos de rascunho e
 * recursos do aparelho.
 */
public final class Biblioteca
{
	/** Juros simples de atraso por dia: 0,033 % (cerca de 1 % ao mês). */
	private static final BigDecimal cTAXA_JUROS_DIA = new BigDecimal("0.00033");

	private Biblioteca()
	{
	}

	/** Tempo decorrido de pdtIni até pdtFim no formato HH:mm:ss. */
	public static String difData(Date pdtIni, Date pdtFim)
	{
		long llgSegundos = Math.abs(pdtFim.getTime() - pdtIni.getTime()) / Constantes.SECOND_MILLIS;
		return String.format(Locale.US, "%02d:%02d:%02d",
				llgSegundos / 3600, (llgSegundos % 3600) / 60, llgSegundos % 60);
	}

	/** Trunca para centavos (2 casas, para baixo). */
	public static BigDecimal truncCurrency(BigDecimal pbdValor)
	{
		if (pbdValor == null)
		{
			return Constantes.cNULL_BIGDECIMAL.setScale(2);
		}
		return pbdValor.setScale(2, RoundingMode.DOWN);
	}

	/** Trunca para centavos (2 casas, para baixo). */
	public static BigDecimal truncCurrency(double pdoValor)
	{
		return BigDecimal.valueOf(pdoValor).setScale(2, RoundingMode.DOWN);
	}

	/** Arredonda (meio para cima) para pinCasas casas decimais. */
	public static BigDecimal roundCurrency(BigDecimal pbdValor, int pinCasas)
	{
		return pbdValor.setScale(pinCasas, RoundingMode.HALF_UP);
	}

	/** Parte inteira (0 casas, para baixo). */
	public static BigDecimal trunc(BigDecimal pbdValor)
	{
		return pbdValor.setScale(0, RoundingMode.DOWN);
	}

	/** Novo vetor com pstValor acrescentado ao final (parâmetros de rawQuery). */
	public static String[] addString(String[] parValores, String pstValor)
	{
		String[] larRetorno = parValores == null ? new String[1] : Arrays.copyOf(parValores, parValores.length + 1);
		larRetorno[larRetorno.length - 1] = pstValor;
		return larRetorno;
	}

	/** Texto interno de &lt;ERRO&gt;…&lt;/ERRO&gt; da resposta, ou "" quando não há erro. Não altera psbXML. */
	public static String obterErro(StringBuilder psbXML)
	{
		if (psbXML == null)
		{
			return "";
		}
		int linIni = psbXML.indexOf("<ERRO>");
		if (linIni == -1)
		{
			return "";
		}
		linIni += "<ERRO>".length();
		int linFim = psbXML.indexOf("</ERRO>", linIni);
		return psbXML.substring(linIni, linFim == -1 ? psbXML.length() : linFim);
	}

	/** Arquivo de rascunho de uma classe: cOBJ_PATH + nome simples + ".obj". */
	private static File arquivoObjeto(Class<?> pClasse)
	{
		return new File(Constantes.cOBJ_PATH, pClasse.getSimpleName() + ".obj");
	}

	/** Grava o objeto (serialização Java) como rascunho da sua classe. Retorna "" ou o erro. */
	public static String toFile(Object pObjeto)
	{
		String lstErro = "";
		try
		{
			new File(Constantes.cOBJ_PATH).mkdirs();
			ObjectOutputStream loos = new ObjectOutputStream(new FileOutputStream(arquivoObjeto(pObjeto.getClass())));
			try
			{
				loos.writeObject(pObjeto);
			}
			finally
			{
				loos.close();
			}
		}
		catch (Exception e)
		{
			lstErro = e.getMessage() == null ? e.toString() : e.getMessage();
		}
		return lstErro;
	}

	/** Lê o rascunho gravado por toFile para a classe; null se não existe ou não pode ser lido. */
	public static Object fromFile(Class<?> pClasse)
	{
		File lobArquivo = arquivoObjeto(pClasse);
		if (!lobArquivo.exists())
		{
			return null;
		}
		try
		{
			ObjectInputStream lois = new ObjectInputStream(new FileInputStream(lobArquivo));
			try
			{
				return lois.readObject();
			}
			finally
			{
				lois.close();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** Apaga o rascunho da classe; true se ele não existe mais. */
	public static boolean delFile(Class<?> pClasse)
	{
		File lobArquivo = arquivoObjeto(pClasse);
		return !lobArquivo.exists() || lobArquivo.delete();
	}

	/** true quando o pacote está instalado no aparelho. */
	public static boolean isPackageInstalled(Context pContexto, String pstPacote)
	{
		try
		{
			pContexto.getPackageManager().getPackageInfo(pstPacote, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/** Tempo relativo em português ("agora mesmo", "há 5 minutos", "ontem"...); nunca null. */
	public static String getTimeAgo(long plgMillis)
	{
		long llgAgora = System.currentTimeMillis();
		if (plgMillis <= 0)
		{
			return "";
		}
		long llgDif = llgAgora - plgMillis;
		if (llgDif < Constantes.MINUTE_MILLIS)
		{
			return "agora mesmo";
		}
		else if (llgDif < 2L * Constantes.MINUTE_MILLIS)
		{
			return "há 1 minuto";
		}
		else if (llgDif < Constantes.HOUR_MILLIS)
		{
			return "há " + (llgDif / Constantes.MINUTE_MILLIS) + " minutos";
		}
		else if (llgDif < 2L * Constantes.HOUR_MILLIS)
		{
			return "há 1 hora";
		}
		else if (llgDif < Constantes.DAY_MILLIS)
		{
			return "há " + (llgDif / Constantes.HOUR_MILLIS) + " horas";
		}
		else if (llgDif < 2L * Constantes.DAY_MILLIS)
		{
			return "ontem";
		}
		else if (llgDif < Constantes.WEEK_MILLIS)
		{
			return "há " + (llgDif / Constantes.DAY_MILLIS) + " dias";
		}
		else if (llgDif < 2L * Constantes.WEEK_MILLIS)
		{
			return "há 1 semana";
		}
		else if (llgDif < 4L * Constantes.WEEK_MILLIS)
		{
			return "há " + (llgDif / Constantes.WEEK_MILLIS) + " semanas";
		}
		return "em " + new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(plgMillis));
	}

	/** Remove acentos e cedilha ("ção" → "cao"); mantém os demais caracteres. */
	public static String changeSpecialChars(String pstTexto)
	{
		if (pstTexto == null)
		{
			return "";
		}
		return Normalizer.normalize(pstTexto, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
	}

	/** Posição de pinValor em parValores, ou Constantes.cPOS_NAO_ENCONTRADA. */
	public static int getIntArrayPos(int[] parValores, int pinValor)
	{
		for (int linPos = 0; linPos < parValores.length; linPos++)
		{
			if (parValores[linPos] == pinValor)
			{
				return linPos;
			}
		}
		return Constantes.cPOS_NAO_ENCONTRADA;
	}

	/** Nome do dia da semana em português ("Segunda-feira"...). */
	public static String getDiaSemana(Date pdtData)
	{
		Calendar lcaData = Calendar.getInstance();
		lcaData.setTime(pdtData);
		switch (lcaData.get(Calendar.DAY_OF_WEEK))
		{
			case Calendar.SUNDAY:    return "Domingo";
			case Calendar.MONDAY:    return "Segunda-feira";
			case Calendar.TUESDAY:   return "Terça-feira";
			case Calendar.WEDNESDAY: return "Quarta-feira";
			case Calendar.THURSDAY:  return "Quinta-feira";
			case Calendar.FRIDAY:    return "Sexta-feira";
			default:                 return "Sábado";
		}
	}

	/** Dias inteiros de pcaDe até pcaAte (positivo quando pcaDe é anterior); arredondado por causa do horário de verão. */
	public static long diferencaDias(Calendar pcaDe, Calendar pcaAte)
	{
		return Math.round((pcaAte.getTimeInMillis() - pcaDe.getTimeInMillis()) / (double) Constantes.DAY_MILLIS);
	}

	/** Valor com juros simples de atraso (cTAXA_JUROS_DIA por dia); sem atraso devolve o próprio valor. */
	public static BigDecimal calcularValorComJuros(BigDecimal pbdValor, long plgDias)
	{
		if (plgDias <= 0)
		{
			return pbdValor;
		}
		BigDecimal lbdJuros = pbdValor.multiply(cTAXA_JUROS_DIA).multiply(BigDecimal.valueOf(plgDias));
		return pbdValor.add(lbdJuros).setScale(2, RoundingMode.HALF_UP);
	}

	/** 1 para true, 0 para false. */
	public static int BooleanToInt(boolean pboValor)
	{
		return pboValor ? Constantes.cVERDADEIRO : Constantes.cFALSO;
	}

	/** Parte inteira de um número em texto: "12.000" → "12". */
	public static String truncString(String pstValor)
	{
		String lstValor = pstValor.trim();
		int linPos = lstValor.indexOf('.');
		int linVirgula = lstValor.indexOf(',');
		if (linPos == -1 || (linVirgula != -1 && linVirgula < linPos))
		{
			linPos = linVirgula;
		}
		return linPos == -1 ? lstValor : lstValor.substring(0, linPos);
	}

	/** MD5 (UTF-8) em 32 dígitos hexadecimais minúsculos. */
	public static String md5(String pstTexto)
	{
		try
		{
			byte[] lbyHash = MessageDigest.getInstance("MD5").digest(pstTexto.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, lbyHash));
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/** true quando o texto é uma única palavra, sem espaços internos. */
	public static boolean hasOnlyOneTokenWhitespace(String pstTexto)
	{
		String lstTexto = pstTexto == null ? "" : pstTexto.trim();
		return !lstTexto.isEmpty() && !lstTexto.matches(".*\\s.*");
	}

	/** Máscara de CPF (11 dígitos) ou CNPJ (14 dígitos); outro texto volta inalterado. */
	public static String formatarCPFCNPJ(String pstDocumento)
	{
		if (pstDocumento == null)
		{
			return "";
		}
		if (pstDocumento.matches("\\d{" + Constantes.cTAMANHO_CPF + "}"))
		{
			return pstDocumento.replaceFirst("(\\d{3})(\\d{3})(\\d{3})(\\d{2})", "$1.$2.$3-$4");
		}
		if (pstDocumento.matches("\\d{14}"))
		{
			return pstDocumento.replaceFirst("(\\d{2})(\\d{3})(\\d{3})(\\d{4})(\\d{2})", "$1.$2.$3/$4-$5");
		}
		return pstDocumento;
	}

	/**
	 * "" quando um novo pedido ou pré-pedido é permitido agora, senão a mensagem a mostrar.
	 * Nenhuma regra de horário existe no App (nem nos marcadores do vendedor), então sempre permite.
	 */
	public static String isTimeInRange(Context pContexto, Configuracao pConfiguracao,
			VendedorMarcadorProcesso pVendedorMarcadorProcesso, LocalDateTime pAgora)
	{
		return "";
	}

	/** Imagem dos assets como Bitmap; null se não existe. */
	public static Bitmap getImageFromAssetsFile(Resources pResources, String pstNomeArquivo)
	{
		try
		{
			InputStream lis = pResources.getAssets().open(pstNomeArquivo);
			try
			{
				return BitmapFactory.decodeStream(lis);
			}
			finally
			{
				lis.close();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** Imagem dos assets para o iText; null se não existe. */
	public static ImageData getImageDataFromAssetsFile(Resources pResources, String pstNomeArquivo)
	{
		try
		{
			InputStream lis = pResources.getAssets().open(pstNomeArquivo);
			ByteArrayOutputStream lbos = new ByteArrayOutputStream();
			try
			{
				byte[] lbyBuffer = new byte[8192];
				int linLidos;
				while ((linLidos = lis.read(lbyBuffer)) != -1)
				{
					lbos.write(lbyBuffer, 0, linLidos);
				}
			}
			finally
			{
				lis.close();
			}
			return ImageDataFactory.create(lbos.toByteArray());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** Antigo liga-GPS: desde o Android 4.4 um App não pode ligar o GPS; o chamador já abre as configurações de localização. */
	public static void turnGPSOn(ContentResolver pContentResolver, ContextWrapper pContexto)
	{
	}

	/** Antigo desliga-GPS: sem efeito no Android atual (só o usuário desliga o GPS). */
	public static void turnGPSOff(ContentResolver pContentResolver, ContextWrapper pContexto)
	{
	}

	/** Pasta temporária no armazenamento externo (criada se preciso), ou "" se indisponível. */
	public static String sdCardTempPath()
	{
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			return "";
		}
		File lobDir = new File(Environment.getExternalStorageDirectory(), Constantes.cTMP_PATH);
		if (!lobDir.exists())
		{
			lobDir.mkdirs();
		}
		return (lobDir.isDirectory() && lobDir.canWrite()) ? lobDir.getAbsolutePath() + "/" : "";
	}
}
