package com.zalbetec.ormob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.TabHost;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.conexao.processo.ApiObterDados;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import stubs.ServidorSincronizacao;

/**
 * Test helper: each test starts from a clean app state, with no files under the app's fixed
 * folders and no database helper left from an earlier test.
 */
public final class AppTeste {

	/** The sync stand-in the last iniciarSincronizacao started, and the copy of stubs/ it serves. */
	private static HttpServer servidorSincronizacao;
	private static Path pastaSincronizacao;

	private AppTeste() {
	}

	public static void limpar() throws Exception {
		apagar(new File(Constantes.cAPP_PATH));
		apagar(new File(Constantes.cTMP_PATH));
		Field lobHelper = DBConexao.class.getDeclaredField("aDbHelper");
		lobHelper.setAccessible(true);
		lobHelper.set(null, null);
		// FileProvider keeps each authority's roots from the first test; each test has its own folders.
		Field lobRaizes = FileProvider.class.getDeclaredField("sCache");
		lobRaizes.setAccessible(true);
		((Map<?, ?>) lobRaizes.get(null)).clear();
	}

	/**
	 * Points the server settings that Configuracao.xml keeps (sync hosts 1 and 2, the REST API, the
	 * Keycloak realm) at stand-ins on this machine.
	 */
	public static void apontarServidores(String pstHost1, String pstHost2, String pstApi, String pstKeyCloak) throws Exception {
		Configuracao configuracao = new Configuracao();
		XML.fromFile(configuracao);
		String lstXML = configuracao.toXML()
				.replaceFirst("<hs1>[^<]*</hs1>", "<hs1>" + pstHost1 + "</hs1>")
				.replaceFirst("<hs2>[^<]*</hs2>", "<hs2>" + pstHost2 + "</hs2>")
				.replaceFirst("<api>[^<]*</api>", "<api>" + pstApi + "</api>")
				.replaceFirst("<kca>[^<]*</kca>", "<kca>" + pstKeyCloak + "</kca>");
		new File(Constantes.cXML_PATH).mkdirs();
		Files.write(Paths.get(Constantes.cXML_PATH + "Configuracao.xml"), lstXML.getBytes());
	}

	/**
	 * Starts the sync stand-in (stubs/ServidorSincronizacao) on a free port over a copy of stubs/dados
	 * under target/, so tests never write into the tracked tree; points sync hosts 1 and 2 at it
	 * (API and Keycloak stay as Configuracao has them) and sets seller 12, the seller of its data, after
	 * the app's start (ORMobActivity, which creates the database).
	 * Returns the copy: a test may change its dados/ files; recebidos() reads what it received.
	 */
	public static Path iniciarSincronizacao() throws Exception {
		if (servidorSincronizacao != null) {
			servidorSincronizacao.stop(0);
		}
		pastaSincronizacao = Files.createTempDirectory(Paths.get("target"), "stubs");
		try (Stream<Path> lobArquivos = Files.walk(Paths.get("stubs", "dados"))) {
			for (Path lobArquivo : (Iterable<Path>) lobArquivos::iterator) {
				Files.copy(lobArquivo, pastaSincronizacao.resolve(Paths.get("stubs").relativize(lobArquivo).toString()));
			}
		}
		servidorSincronizacao = ServidorSincronizacao.iniciar(0, pastaSincronizacao);
		Robolectric.buildActivity(ORMobActivity.class).setup();
		String lstHost = "http://127.0.0.1:" + servidorSincronizacao.getAddress().getPort() + "/";
		Configuracao configuracao = new Configuracao();
		XML.fromFile(configuracao);
		configuracao.setCodigoVendedor(12);
		XML.toFile(configuracao);
		apontarServidores(lstHost, lstHost, configuracao.getAPI(), configuracao.getKeyCloakAPI());
		return pastaSincronizacao;
	}

	/** iniciarSincronizacao, then the app's own Obter Dados: every synced table filled from the stand-in's data. */
	public static Path obterDados() throws Exception {
		Path lobPasta = iniciarSincronizacao();
		assertEquals("", new ApiObterDados().obterDados());
		return lobPasta;
	}

	/** The requests with lots the stand-in stored, oldest first. */
	public static List<String> recebidos() throws IOException {
		List<String> lstRecebidos = new ArrayList<>();
		Path lobPasta = pastaSincronizacao.resolve("recebidos");
		if (Files.isDirectory(lobPasta)) {
			try (Stream<Path> lobArquivos = Files.list(lobPasta).sorted()) {
				for (Path lobArquivo : (Iterable<Path>) lobArquivos::iterator) {
					lstRecebidos.add(new String(Files.readAllBytes(lobArquivo), StandardCharsets.UTF_8));
				}
			}
		}
		return lstRecebidos;
	}

	/** Builds the screen an intent names and takes it to resumed, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity abrir(Intent pIntent) throws Exception {
		Class<? extends Activity> lobClasse = (Class<? extends Activity>) Class.forName(pIntent.getComponent().getClassName());
		return Robolectric.buildActivity(lobClasse, pIntent).setup().get();
	}

	/** Opens each tab of a tab host, by its tag, as the tab host would. */
	public static void abrirAbas(Activity pTela, String... pAbas) throws Exception {
		TabHost lobAbas = ((TabActivity) pTela).getTabHost();
		for (String lstAba : pAbas) {
			TabHost.TabSpec lobAba = shadowOf(lobAbas).getSpecByTag(lstAba);
			assertNotNull(pTela.getClass().getSimpleName() + " " + lstAba, lobAba);
			assertNotNull(abrir(shadowOf(lobAba).getContentAsIntent()).getWindow().getDecorView());
		}
	}

	private static void apagar(File pArquivo) {
		File[] lobFilhos = pArquivo.listFiles();
		if (lobFilhos != null) {
			for (File lobFilho : lobFilhos) {
				apagar(lobFilho);
			}
		}
		pArquivo.delete();
	}
}
