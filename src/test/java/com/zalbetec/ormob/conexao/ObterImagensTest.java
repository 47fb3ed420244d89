/*
 * Stores three produto_imagem rows, points the app at a local ServidorApi, then opens Conexão from
 * the main menu and taps its fourth cell. It waits for the result Toast, compares each saved image
 * byte for byte with the server's source file, and checks that the product the server lacks stays
 * pending. It then stops the server and taps again to show that nothing is fetched or marked. The
 * server is stopped in finally, so a failed assertion does not leave it running.
 */
package com.zalbetec.ormob.conexao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.zalbetec.ormob.AppTeste;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORMobActivity;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.produto.processo.ProdutoAtualizarDados;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.ServidorApi;

/**
 * Conexão → "Obter Imagens" downloads the images of the products in produto_imagem from the API's
 * image query (stubs/ServidorApi).
 */
@RunWith(RobolectricTestRunner.class)
public class ObterImagensTest {

	/**
	 * A per-test folder handed to ServidorApi; the rule creates it before each test and deletes it
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder recebidos = new TemporaryFolder();

	@Before
	public void limpar() throws Exception {
		AppTeste.limpar();
	}

	@Test
	public void obterImagensGravaOArquivoDeCadaProduto() throws Exception {
		ServidorApi servidor = ServidorApi.iniciar(0, 0, recebidos.getRoot());
		// Declared outside the try, so the second half can reuse the same Conexão grid and data
		// object after the server stops.
		GridView lobConexao;
		ProdutoAtualizarDados produtoAtualizarDados;
		try {
			ORMobActivity lobMenu = Robolectric.buildActivity(ORMobActivity.class).setup().get();
			// The first two hosts get fixed local addresses, and the remaining two take the
			// started server's addresses.
			AppTeste.apontarServidores("http://127.0.0.1:8081/", "http://127.0.0.1:8082/", servidor.getApi(), servidor.getKeyCloak());
			Configuracao configuracao = new Configuracao();
			XML.fromFile(configuracao);
			configuracao.setCodigoVendedor(12);
			XML.toFile(configuracao);
			produtoAtualizarDados = new ProdutoAtualizarDados(configuracao);
			produtoAtualizarDados.atualizarProdutoImagem(new StringBuilder(
					"<pdi><cod>1001</cod><im1>1</im1><im2>0</im2><im3>0</im3><upd>01/12/25 10:00:00</upd></pdi>"
					+ "<pdi><cod>1002</cod><im1>1</im1><im2>0</im2><im3>0</im3><upd>01/12/25 10:00:00</upd></pdi>"
					+ "<pdi><cod>2060</cod><im1>1</im1><im2>0</im2><im3>0</im3><upd>01/12/25 10:00:00</upd></pdi>"));

			((GridView) lobMenu.findViewById(R.id.GridView)).performItemClick(null, 1, 1);
			lobConexao = AppTeste.abrir(shadowOf(lobMenu).getNextStartedActivity()).findViewById(R.id.gridView);
			// Position 3 is the "Obter Imagens" cell; the job runs off the main thread.
			lobConexao.performItemClick(null, 3, 3);
			// Waits until any Toast appears, which marks the end of the job.
			AppTeste.esperar(() -> ShadowToast.getLatestToast() != null);

			// Only products 1001 and 1002 are counted; 2060 is not.
			assertEquals("2 imagem(ns) obtida(s) com SUCESSO!", ShadowToast.getTextOfLatestToast());
			for (String lstCodigo : new String[] {"1001", "1002"}) {
				assertArrayEquals(Files.readAllBytes(Paths.get("stubs/dados/imagens/" + lstCodigo + ".jpg")),
						Files.readAllBytes(Paths.get(Constantes.cIMG_PATH + lstCodigo + ".jpg")));
			}
			// 2060 has no image on the server: not counted, no file, still to be fetched
			assertFalse(new File(Constantes.cIMG_PATH + "2060.jpg").exists());
			// obterImagens(false) lists products still waiting for an image, and 2060 is the first
			// of them.
			assertEquals(2060, produtoAtualizarDados.obterImagens(false).get(0).getCodigo());
		} finally {
			servidor.parar();
		}

		// with the API down, nothing is obtained nor marked
		ShadowToast.reset();
		lobConexao.performItemClick(null, 3, 3);
		AppTeste.esperar(() -> ShadowToast.getLatestToast() != null);
		assertEquals("0 imagem(ns) obtida(s) com SUCESSO!", ShadowToast.getTextOfLatestToast());
		// The count in the message is 0, and 2060 is still the single pending product, so a failed
		// fetch marks nothing.
		assertEquals(1, produtoAtualizarDados.obterImagens(false).size());
	}
}
