/*
 * Stand-in for three servers of ORMob, on 127.0.0.1 only, written from the app's callers:
 *  - the company's JSON REST API (ORMobApiInterface, base Configuracao "api"): validate-token,
 *    users/{user_id}, vendedores?codigo=N, vendedores/{vendedor_id}/roteirizacoes?include=cliente and
 *    the visit writes (roteirizacoes/{id}/checkins, .../checkins/{id}/pedido, .../nao-pos,
 *    .../reagendamentos, reagendamentos). It answers only a Bearer token it issued and that has not
 *    expired (401 otherwise), with the user's domain in X-Domain-Id (X-Realm for validate-token).
 *    Each visit POST is written to a file; the same record posted again is refused with the error
 *    body whose detail holds "[ROT1000]" (already registered).
 *  - a plain stand-in for the Keycloak sign-in server (KeycloakApiInterface, base Configuracao "kca"):
 *    POST realms/{realm}/protocol/openid-connect/token, grants "password" (wrong password: 401) and
 *    "refresh_token", for the client and users of its data file; tokens are unsigned JWTs
 *    "header.payload." whose payload has "exp" (seconds).
 *  - the API's product image query (ApiInterface.getImage, ProdutoAtualizarDados.requestImage):
 *    GET querys/qryImgProduto?codigo_produto=N gives the bytes of stubs/dados/imagens/N.jpg, 404 when
 *    absent; repeated slashes in the path are taken as one.
 * Data: stubs/dados/api.txt (format at its top). Received visits: stubs/dados/recebidos-api/<tipo>-<id>.json.
 * Run from the project root: java stubs/ServidorApi.java [apiPort keycloakPort] (defaults 8083 8084).
 * Tests: ServidorApi.iniciar(0, 0, folder) (0 = a free port), getApi(), getKeyCloak(), parar().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorApi
{
	private static final String cDADOS = "stubs/dados/";
	private static final int cVALIDADE_ACESSO = 300;
	private static final int cVALIDADE_RENOVACAO = 1800;

	private final List<String[]> registros = new ArrayList<>();
	private final Map<String, String[]> tokensEmitidos = new ConcurrentHashMap<>();
	private final File recebidos;
	private String[] keycloak;
	private HttpServer servidorApi;
	private HttpServer servidorKeycloak;

	private ServidorApi(File pRecebidos) throws IOException
	{
		recebidos = pRecebidos;
		recebidos.mkdirs();
		for (String lstLinha : Files.readAllLines(new File(cDADOS + "api.txt").toPath(), StandardCharsets.UTF_8))
		{
			if (!lstLinha.isBlank() && !lstLinha.startsWith("#"))
			{
				registros.add(lstLinha.split("\\|", -1));
			}
		}
		keycloak = registro("keycloak", 1, null);
	}

	public static void main(String[] args) throws IOException
	{
		ServidorApi lobServidor = iniciar(args.length > 1 ? Integer.parseInt(args[0]) : 8083,
				args.length > 1 ? Integer.parseInt(args[1]) : 8084, new File(cDADOS + "recebidos-api"));
		System.out.println("ServidorApi: API " + lobServidor.getApi() + ", Keycloak " + lobServidor.getKeyCloak());
	}

	/** Starts the REST API (with the image query) and the sign-in server; port 0 takes a free one. */
	public static ServidorApi iniciar(int pinPortaApi, int pinPortaKeycloak, File pRecebidos) throws IOException
	{
		ServidorApi lobServidor = new ServidorApi(pRecebidos);
		lobServidor.servidorApi = criar(pinPortaApi, lobServidor::atenderApi);
		lobServidor.servidorKeycloak = criar(pinPortaKeycloak, lobServidor::atenderKeycloak);
		return lobServidor;
	}

	/** Base of the REST API, as Configuracao's "api" takes it. */
	public String getApi()
	{
		return "http://127.0.0.1:" + servidorApi.getAddress().getPort() + "/";
	}

	/** Base of the realm, as Configuracao's "kca" takes it. */
	public String getKeyCloak()
	{
		return "http://127.0.0.1:" + servidorKeycloak.getAddress().getPort() + "/realms/" + keycloak[1] + "/";
	}

	public void parar()
	{
		servidorApi.stop(0);
		servidorKeycloak.stop(0);
	}

	private interface Atendimento
	{
		void atender(HttpExchange pTroca, String pstCaminho, String pstCorpo) throws IOException;
	}

	private static HttpServer criar(int pinPorta, Atendimento pAtendimento) throws IOException
	{
		HttpServer lobServidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pinPorta), 0);
		lobServidor.createContext("/", pTroca ->
		{
			try
			{
				String lstCaminho = pTroca.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
				pAtendimento.atender(pTroca, lstCaminho, new String(pTroca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			}
			catch (RuntimeException e)
			{
				responder(pTroca, 500, erro("500", e.toString(), ""));
			}
		});
		lobServidor.start();
		return lobServidor;
	}

	// ---------------------------------------------------------------- Keycloak

	private void atenderKeycloak(HttpExchange pTroca, String pstCaminho, String pstCorpo) throws IOException
	{
		Map<String, String> lobForm = parametros(pstCorpo);
		String[] lobUsuario = null;
		if (!pstCaminho.equals("/realms/" + keycloak[1] + "/protocol/openid-connect/token") || !pTroca.getRequestMethod().equals("POST"))
		{
			responder(pTroca, 404, "{\"error\":\"Unable to find matching target resource method\"}");
			return;
		}
		if (!keycloak[2].equals(lobForm.get("client_id")) || !keycloak[3].equals(lobForm.get("client_secret")))
		{
			responder(pTroca, 401, "{\"error\":\"unauthorized_client\",\"error_description\":\"Invalid client or Invalid client credentials\"}");
			return;
		}
		if ("password".equals(lobForm.get("grant_type")))
		{
			lobUsuario = registro("usuario", 1, lobForm.get("username"));
			if (lobUsuario == null || !lobUsuario[2].equals(lobForm.get("password")))
			{
				responder(pTroca, 401, "{\"error\":\"invalid_grant\",\"error_description\":\"Invalid user credentials\"}");
				return;
			}
		}
		else if ("refresh_token".equals(lobForm.get("grant_type")))
		{
			lobUsuario = usuarioDoToken(lobForm.get("refresh_token"), "Refresh");
			if (lobUsuario == null)
			{
				responder(pTroca, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"Invalid refresh token\"}");
				return;
			}
		}
		else
		{
			responder(pTroca, 400, "{\"error\":\"unsupported_grant_type\",\"error_description\":\"Unsupported grant_type\"}");
			return;
		}
		responder(pTroca, 200, "{\"access_token\":\"" + emitir(lobUsuario, "Bearer", cVALIDADE_ACESSO) + "\",\"expires_in\":" + cVALIDADE_ACESSO
				+ ",\"refresh_expires_in\":" + cVALIDADE_RENOVACAO + ",\"refresh_token\":\"" + emitir(lobUsuario, "Refresh", cVALIDADE_RENOVACAO)
				+ "\",\"token_type\":\"Bearer\",\"not-before-policy\":0,\"session_state\":\"" + UUID.randomUUID() + "\",\"scope\":\"profile email\"}");
	}

	/** An unsigned JWT for the user ("sub" = user_id), kept as issued. */
	private String emitir(String[] pUsuario, String pstTipo, int pinSegundos)
	{
		Base64.Encoder lobBase64 = Base64.getUrlEncoder().withoutPadding();
		String lstPayload = "{\"jti\":\"" + UUID.randomUUID() + "\",\"exp\":" + (System.currentTimeMillis() / 1000 + pinSegundos)
				+ ",\"typ\":\"" + pstTipo + "\",\"sub\":\"" + pUsuario[3] + "\",\"preferred_username\":\"" + pUsuario[1] + "\"}";
		String lstToken = lobBase64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ lobBase64.encodeToString(lstPayload.getBytes(StandardCharsets.UTF_8)) + ".";
		tokensEmitidos.put(lstToken, pUsuario);
		return lstToken;
	}

	/** The user of a token this server issued, of that type and not expired; null otherwise. */
	private String[] usuarioDoToken(String pstToken, String pstTipo)
	{
		String[] lobUsuario = (pstToken == null) ? null : tokensEmitidos.get(pstToken);
		if (lobUsuario == null)
		{
			return null;
		}
		String lstPayload = payload(pstToken);
		boolean lboValido = pstTipo.equals(campo(lstPayload, "typ"))
				&& Long.parseLong(campo(lstPayload, "exp")) * 1000 > System.currentTimeMillis();
		return lboValido ? lobUsuario : null;
	}

	private static String payload(String pstToken)
	{
		return new String(Base64.getUrlDecoder().decode(pstToken.split("\\.")[1]), StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- REST API

	private void atenderApi(HttpExchange pTroca, String pstCaminho, String pstCorpo) throws IOException
	{
		String[] larPartes = pstCaminho.substring(1).split("/");
		Map<String, String> lobQuery = parametros(pTroca.getRequestURI().getRawQuery());
		boolean lboGet = pTroca.getRequestMethod().equals("GET");
		if (pstCaminho.equals("/querys/qryImgProduto"))
		{
			File lobImagem = new File(cDADOS + "imagens/" + lobQuery.get("codigo_produto") + ".jpg");
			if (lobImagem.isFile())
			{
				pTroca.getResponseHeaders().set("Content-Type", "image/jpeg");
				responder(pTroca, 200, Files.readAllBytes(lobImagem.toPath()));
			}
			else
			{
				responder(pTroca, 404, erro("404", "Not Found", "Imagem do produto não encontrada."));
			}
			return;
		}
		String lstAutorizacao = pTroca.getRequestHeaders().getFirst("Authorization");
		String[] lobUsuario = (lstAutorizacao == null || !lstAutorizacao.startsWith("Bearer ")) ? null
				: usuarioDoToken(lstAutorizacao.substring("Bearer ".length()), "Bearer");
		if (lobUsuario == null)
		{
			responder(pTroca, 401, erro("401", "Unauthorized", "Token inválido ou expirado."));
		}
		else if (lboGet && pstCaminho.equals("/validate-token"))
		{
			if (!keycloak[1].equals(pTroca.getRequestHeaders().getFirst("X-Realm")))
			{
				responder(pTroca, 403, erro("403", "Forbidden", "Realm desconhecido."));
				return;
			}
			responder(pTroca, 200, "{\"token_id\":\"" + campo(payload(lstAutorizacao.substring(7)), "jti") + "\",\"domain_id\":\""
					+ lobUsuario[4] + "\",\"user_id\":\"" + lobUsuario[3] + "\"}");
		}
		else if (!lobUsuario[4].equals(pTroca.getRequestHeaders().getFirst("X-Domain-Id")))
		{
			responder(pTroca, 403, erro("403", "Forbidden", "Domínio inválido."));
		}
		else if (lboGet && larPartes.length == 2 && larPartes[0].equals("users"))
		{
			String[] lobUsuarioPedido = registro("usuario", 3, larPartes[1]);
			responder(pTroca, lobUsuarioPedido == null ? 404 : 200, lobUsuarioPedido == null ? erro("404", "Not Found", "Usuário não encontrado.")
					: "{\"user_id\":\"" + lobUsuarioPedido[3] + "\",\"username\":\"" + lobUsuarioPedido[1] + "\",\"codigo_vendedor\":" + lobUsuarioPedido[5] + "}");
		}
		else if (lboGet && pstCaminho.equals("/vendedores"))
		{
			String[] lobVendedor = registro("vendedor", 1, lobQuery.get("codigo"));
			responder(pTroca, 200, "{\"data\":[" + (lobVendedor == null ? "" : "{\"vendedor_id\":\"" + lobVendedor[2] + "\",\"codigo\":"
					+ lobVendedor[1] + ",\"nome\":" + texto(lobVendedor[3]) + "}") + "]}");
		}
		else if (lboGet && larPartes.length == 3 && larPartes[0].equals("vendedores") && larPartes[2].equals("roteirizacoes"))
		{
			responder(pTroca, 200, roteirizacoes(larPartes[1], String.valueOf(lobQuery.get("include")).contains("cliente")));
		}
		else if (!lboGet && (pstCaminho.equals("/reagendamentos") || larPartes[0].equals("roteirizacoes") && larPartes.length >= 3
				&& larPartes[2].equals("checkins")))
		{
			receberVisita(pTroca, pstCaminho, pstCorpo, larPartes);
		}
		else
		{
			responder(pTroca, 404, erro("404", "Not Found", "Recurso não encontrado: " + pstCaminho));
		}
	}

	/** {"data":[…]} of the seller's routes, each with its client when asked. */
	private String roteirizacoes(String pstVendedorId, boolean pboCliente)
	{
		StringBuilder lsbDados = new StringBuilder();
		for (String[] lobRota : registros)
		{
			if (lobRota[0].equals("roteirizacao") && lobRota[2].equals(pstVendedorId))
			{
				lsbDados.append(lsbDados.length() == 0 ? "" : ",").append("{\"roteirizacao_id\":\"").append(lobRota[1])
						.append("\",\"vendedor_id\":\"").append(lobRota[2]).append("\",\"cliente_id\":\"").append(lobRota[8])
						.append("\",\"frequencia\":").append(texto(lobRota[3])).append(",\"dia_semana\":").append(texto(lobRota[4]))
						.append(",\"quinzena\":").append(texto(lobRota[5])).append(",\"dia_mes\":").append(lobRota[6].isEmpty() ? "null" : lobRota[6])
						.append(",\"ordem\":").append(lobRota[7]);
				if (pboCliente)
				{
					lsbDados.append(",\"cliente\":{\"cliente_id\":\"").append(lobRota[8]).append("\",\"codigo\":").append(lobRota[9])
							.append(",\"nome\":").append(texto(lobRota[10])).append(",\"cpf_cnpj\":").append(texto(lobRota[11])).append("}");
				}
				lsbDados.append("}");
			}
		}
		return "{\"data\":[" + lsbDados + "]}";
	}

	/**
	 * Stores a visit POST as &lt;tipo&gt;-&lt;id&gt;.json ("POST path" line, then the body). A record
	 * stored before with the same content is refused with [ROT1000]; a changed one (a check-in
	 * posted again with its check-out) replaces it.
	 */
	private void receberVisita(HttpExchange pTroca, String pstCaminho, String pstCorpo, String[] larPartes) throws IOException
	{
		String lstRoteirizacaoId = (larPartes.length > 1) ? larPartes[1] : campo(pstCorpo, "roteirizacao_id");
		String lstTipo = (larPartes.length == 5) ? larPartes[4] : (larPartes.length == 3) ? "checkin" : larPartes[0];
		String lstId = (larPartes.length == 3) ? campo(pstCorpo, "checkin_id")
				: lstTipo.equals("reagendamentos") ? campo(pstCorpo, "reagendamento_id") : larPartes[3];
		String lstConteudo = "POST " + pstCaminho + "\n" + pstCorpo + "\n";
		File lobArquivo = new File(recebidos, lstTipo + "-" + lstId + ".json");
		if (registro("roteirizacao", 1, lstRoteirizacaoId) == null || lstId.isEmpty() || larPartes.length == 4 || larPartes.length > 5)
		{
			responder(pTroca, 404, erro("404", "Not Found", "Roteirização ou recurso não encontrado: " + pstCaminho));
		}
		else if (larPartes.length == 5 && !new File(recebidos, "checkin-" + larPartes[3] + ".json").isFile())
		{
			responder(pTroca, 404, erro("404", "Not Found", "CheckIn não encontrado: " + larPartes[3]));
		}
		else if (lobArquivo.isFile() && Files.readString(lobArquivo.toPath()).equals(lstConteudo))
		{
			responder(pTroca, 409, "{\"error\":{\"status\":\"409\",\"message\":\"Conflict\",\"detail\":\"[ROT1000] Registro já existe: "
					+ lstTipo + " " + lstId + "\",\"error_code_list\":\"ROT1000\"}}");
		}
		else
		{
			Files.writeString(lobArquivo.toPath(), lstConteudo);
			responder(pTroca, 201, pstCorpo);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The first record of a type whose field pinCampo equals pstValor (any, when pstValor is null). */
	private String[] registro(String pstTipo, int pinCampo, String pstValor)
	{
		for (String[] lobRegistro : registros)
		{
			if (lobRegistro[0].equals(pstTipo) && (pstValor == null || lobRegistro[pinCampo].equals(pstValor)))
			{
				return lobRegistro;
			}
		}
		return null;
	}

	private static String erro(String pstStatus, String pstMensagem, String pstDetalhe)
	{
		return "{\"error\":{\"status\":\"" + pstStatus + "\",\"message\":" + texto(pstMensagem) + ",\"detail\":" + texto(pstDetalhe)
				+ ",\"error_code_list\":\"\"}}";
	}

	/** A JSON string, or null for "". */
	private static String texto(String pstValor)
	{
		return pstValor.isEmpty() ? "null" : "\"" + pstValor.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** A field's value in flat JSON ("" when absent). */
	private static String campo(String pstJson, String pstCampo)
	{
		Matcher lobAchou = Pattern.compile("\"" + pstCampo + "\"\\s*:\\s*\"?([^\",}]*)").matcher(pstJson);
		return lobAchou.find() ? lobAchou.group(1) : "";
	}

	private static Map<String, String> parametros(String pstTexto)
	{
		Map<String, String> lobParametros = new HashMap<>();
		for (String lstPar : (pstTexto == null) ? new String[0] : pstTexto.split("&"))
		{
			String[] larPar = lstPar.split("=", 2);
			lobParametros.put(URLDecoder.decode(larPar[0], StandardCharsets.UTF_8),
					URLDecoder.decode(larPar.length > 1 ? larPar[1] : "", StandardCharsets.UTF_8));
		}
		return lobParametros;
	}

	private static void responder(HttpExchange pTroca, int pinStatus, String pstJson) throws IOException
	{
		pTroca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		responder(pTroca, pinStatus, pstJson.getBytes(StandardCharsets.UTF_8));
	}

	private static void responder(HttpExchange pTroca, int pinStatus, byte[] pCorpo) throws IOException
	{
		pTroca.sendResponseHeaders(pinStatus, pCorpo.length);
		pTroca.getResponseBody().write(pCorpo);
		pTroca.close();
	}
}
