/*
 * Stand-in for the company's XML sync server: the server ORMob calls at Configuracao's hosts 1 and 2
 * (settings hs1/hs2, defaults http://127.0.0.1:8081/ and http://127.0.0.1:8082/) through
 * ApiInterface.getXML, for the Conexão screen's Obter Dados, Obter Info. Pedidos and Enviar Dados.
 * It also serves the update file that the main menu's "Atualizar Sistema" downloads
 * (http://updates.example/ftp/<Configuracao.getUrl()>/ORMob.apk, reached through a JVM proxy setting).
 *
 * JDK only, on 127.0.0.1 only. From the project root: java stubs/ServidorSincronizacao.java [port1 port2]
 * (defaults 8081 8082, both served by this process). Tests start it with iniciar(0, folder).
 *
 *   POST /pda   body <pda><vendedor codigo=".." device=".." versao=".." bd=".."/><cli/>...</pda>:
 *               the sets named by the empty elements, read from <folder>/dados/<set>.xml, inside
 *               <pda>...</pda>. A body holding lots (<lstLotePedido>, <lstLotePrePedido>,
 *               <lstLotePagto>) is stored as one file in <folder>/recebidos/ and answered <pda></pda>.
 *               A seller code other than the one of dados/upd.xml, or a body it can't read, gets
 *               <ERRO>...</ERRO>. Every reply is base64(AES/ECB/PKCS5(key of Sincronizar,
 *               uint32_be(length of the XML bytes) + zlib(XML bytes))).
 *   GET /ftp/x  the file <folder>/dados/ftp/x; 404 when absent.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ServidorSincronizacao
{
	/** The AES key of the app's Sincronizar.CHAVE. */
	private static final byte[] cCHAVE = "ORMobSync#2024!k".getBytes(StandardCharsets.US_ASCII);

	/** The sets a request may name, one data file each. */
	private static final List<String> cCONJUNTOS = Arrays.asList("upd", "cli", "clm", "cmx", "ctr", "grp", "sbg",
			"fpp", "cpg", "cpc", "prd", "prp", "pdi", "prg", "ped", "itp", "cmb", "cbg", "cbp", "tab", "tpc", "vdm",
			"blq", "reb");

	private static final Pattern cPDA = Pattern.compile("<pda>\\s*<vendedor codigo=\"(-?\\d+)\"[^>]*/>(.*)</pda>",
			Pattern.DOTALL);
	private static final Pattern cCONJUNTO = Pattern.compile("<(\\w+)/>");
	private static final Pattern cCODIGO = Pattern.compile("<cod>\\s*(-?\\d+)\\s*</cod>");

	private static final AtomicInteger contador = new AtomicInteger();

	public static void main(String[] args) throws IOException
	{
		Path lobPasta = Paths.get("stubs");
		int linPorta1 = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		int linPorta2 = args.length > 1 ? Integer.parseInt(args[1]) : 8082;

		iniciar(linPorta1, lobPasta);
		iniciar(linPorta2, lobPasta);
		System.out.println("ServidorSincronizacao: http://127.0.0.1:" + linPorta1 + "/ and http://127.0.0.1:"
				+ linPorta2 + "/, data in " + lobPasta.resolve("dados").toAbsolutePath());
	}

	/** Serves pPasta (holding dados/, and recebidos/ once lots arrive) on 127.0.0.1:pinPorta; 0 = a free port. */
	public static HttpServer iniciar(int pinPorta, Path pPasta) throws IOException
	{
		HttpServer lobServidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pinPorta), 0);
		lobServidor.createContext("/pda", pTroca -> responderPda(pTroca, pPasta));
		lobServidor.createContext("/ftp/", pTroca -> servirArquivo(pTroca, pPasta.resolve("dados").resolve("ftp")));
		lobServidor.start();
		return lobServidor;
	}

	private static void responderPda(HttpExchange pTroca, Path pPasta) throws IOException
	{
		if (!pTroca.getRequestMethod().equals("POST") || !pTroca.getRequestURI().getPath().equals("/pda"))
		{
			responder(pTroca, 404, new byte[0]);
			return;
		}
		String lstPedido = new String(pTroca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		String lstResposta;
		try
		{
			lstResposta = atender(lstPedido, pPasta);
		}
		catch (IOException excecao)
		{
			lstResposta = "<ERRO>Erro ao ler os dados: " + excecao + "</ERRO>";
		}
		responder(pTroca, 200, codificar(lstResposta).getBytes(StandardCharsets.US_ASCII));
	}

	/** The reply XML to one request: the sets it names, "<pda></pda>" for stored lots, or an <ERRO>. */
	private static String atender(String pstPedido, Path pPasta) throws IOException
	{
		Matcher lobPda = cPDA.matcher(pstPedido);
		if (!lobPda.matches())
		{
			return "<ERRO>Requisição inválida</ERRO>";
		}
		String lstVendedor = lobPda.group(1);
		String lstUpd = ler(pPasta, "upd");
		Matcher lobCodigo = cCODIGO.matcher(lstUpd);
		if (!lobCodigo.find() || !lobCodigo.group(1).equals(lstVendedor))
		{
			return "<ERRO>Vendedor " + lstVendedor + " não cadastrado</ERRO>";
		}
		String lstCorpo = lobPda.group(2);
		if (lstCorpo.contains("<lstLote"))
		{
			Path lobRecebidos = pPasta.resolve("recebidos");
			Files.createDirectories(lobRecebidos);
			String lstArquivo = String.format("%1$tY%1$tm%1$td-%1$tH%1$tM%1$tS-%2$04d.xml", LocalDateTime.now(),
					contador.incrementAndGet());
			Files.write(lobRecebidos.resolve(lstArquivo), pstPedido.getBytes(StandardCharsets.UTF_8));
			return "<pda></pda>";
		}
		StringBuilder lsbResposta = new StringBuilder("<pda>");
		Matcher lobConjunto = cCONJUNTO.matcher(lstCorpo);
		int linConjuntos = 0;
		while (lobConjunto.find())
		{
			if (!cCONJUNTOS.contains(lobConjunto.group(1)))
			{
				return "<ERRO>Conjunto desconhecido: " + lobConjunto.group(1) + "</ERRO>";
			}
			lsbResposta.append(ler(pPasta, lobConjunto.group(1)));
			linConjuntos++;
		}
		if (linConjuntos == 0)
		{
			return "<ERRO>Requisição sem conjuntos nem lotes</ERRO>";
		}
		return lsbResposta.append("</pda>").toString();
	}

	private static String ler(Path pPasta, String pstConjunto) throws IOException
	{
		return new String(Files.readAllBytes(pPasta.resolve("dados").resolve(pstConjunto + ".xml")),
				StandardCharsets.UTF_8).trim();
	}

	/** base64(AES(uint32_be(length) + zlib(bytes))), the way ApiObterDados decodes it. */
	private static String codificar(String pstXML) throws IOException
	{
		byte[] lbyXML = pstXML.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream lobSaida = new ByteArrayOutputStream();
		new DataOutputStream(lobSaida).writeInt(lbyXML.length);
		try (DeflaterOutputStream lobZlib = new DeflaterOutputStream(lobSaida))
		{
			lobZlib.write(lbyXML);
		}
		try
		{
			Cipher lobCifra = Cipher.getInstance("AES/ECB/PKCS5Padding");
			lobCifra.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cCHAVE, "AES"));
			return Base64.getEncoder().encodeToString(lobCifra.doFinal(lobSaida.toByteArray()));
		}
		catch (GeneralSecurityException excecao)
		{
			throw new IOException(excecao);
		}
	}

	private static void servirArquivo(HttpExchange pTroca, Path pPasta) throws IOException
	{
		Path lobBase = pPasta.toAbsolutePath().normalize();
		Path lobArquivo = lobBase.resolve(pTroca.getRequestURI().getPath().substring("/ftp/".length())).normalize();
		if (pTroca.getRequestMethod().equals("GET") && lobArquivo.startsWith(lobBase) && Files.isRegularFile(lobArquivo))
		{
			responder(pTroca, 200, Files.readAllBytes(lobArquivo));
		}
		else
		{
			responder(pTroca, 404, new byte[0]);
		}
	}

	private static void responder(HttpExchange pTroca, int pinStatus, byte[] pbyCorpo) throws IOException
	{
		pTroca.sendResponseHeaders(pinStatus, pbyCorpo.length == 0 ? -1 : pbyCorpo.length);
		try (OutputStream lobCorpo = pTroca.getResponseBody())
		{
			lobCorpo.write(pbyCorpo);
		}
	}
}
