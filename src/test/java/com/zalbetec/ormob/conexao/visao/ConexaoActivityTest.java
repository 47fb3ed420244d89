/*
 * Runs the Conexão screen's jobs from the main menu against the sync server started by AppTeste,
 * either directly or through AppTeste.obterDados, whose data files a test can extend first. Each
 * job is a grid tap; executar waits for its wait dialog to close and returns the last Toast.
 * Helpers open screens the way the app does: abrirConexao through the menu grid, aba through a tab
 * host's spec intent, and gravarPedidoEPrePedido through the same process classes the order
 * screens use. Results are checked with COUNT queries, the stored configuration, screen lists and
 * what the server received.
 */
package com.zalbetec.ormob.conexao.visao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.cliente.processo.ClienteAtualizarDados;
import com.zalbetec.condicaoPagamento.processo.CondicaoPagamentoAtualizarDados;
import com.zalbetec.contaReceber.persistencia.ContaReceberSQLite;
import com.zalbetec.contaReceber.processo.ContaReceberAtualizarDados;
import com.zalbetec.contaReceber.visao.ContaReceberPagtoActivity;
import com.zalbetec.contaReceber.visao.ContaReceberPagtoLoteEnviadoActivity;
import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.AppTeste;
import com.zalbetec.ormob.ORMobActivity;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.configuracao.persistencia.ConfiguracaoSQLite;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.pedido.modelo.PedidoItem;
import com.zalbetec.pedido.processo.PedidoProcesso;
import com.zalbetec.pedido.visao.ListaPedidoActivity;
import com.zalbetec.pedido.visao.PedidoActivity;
import com.zalbetec.prePedido.modelo.PrePedido;
import com.zalbetec.prePedido.modelo.PrePedidoItem;
import com.zalbetec.prePedido.processo.PrePedidoProcesso;
import com.zalbetec.prePedido.visao.ListaPrePedidoActivity;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.produto.processo.ProdutoAtualizarDados;
import com.zalbetec.rebaixa.modelo.Rebaixa;
import com.zalbetec.rebaixa.processo.RebaixaProcesso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

/**
 * The Conexão screen's jobs, from the main menu, against the sync stand-in (stubs/ServidorSincronizacao)
 * started on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class ConexaoActivityTest {
	/**
	 * Grid positions of the Conexão cells used here; they must follow the screen's cell order.
	 */
	private static final int cOBTER_DADOS = 0;
	private static final int cENVIAR_DADOS = 1;
	private static final int cOBTER_INFO_PEDIDO = 2;

	@Before
	public void limpar() throws Exception {
		AppTeste.limpar();
	}

	@Test
	public void obterDadosPreencheAsTabelasELiberaNovosPedidos() throws Exception {
		// Starts the sync server before the menu or any job is opened.
		AppTeste.iniciarSincronizacao();
		Application lobApp = RuntimeEnvironment.getApplication();
		// Fine location is granted and the GPS provider gets an enabled state and a last known
		// fix, so location reads during the job return these coordinates.
		shadowOf(lobApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lobGPS = (LocationManager) lobApp.getSystemService(Context.LOCATION_SERVICE);
		Location lobPosicao = new Location(LocationManager.GPS_PROVIDER);
		lobPosicao.setLatitude(-23.55);
		lobPosicao.setLongitude(-46.63);
		shadowOf(lobGPS).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lobGPS).setLastKnownLocation(LocationManager.GPS_PROVIDER, lobPosicao);
		// Before any data is obtained, a new order from the outbox is blocked by a dialog saying
		// the last Obter Dados was more than 12h ago.
		Activity lobCaixaSaida = aba(ListaPedidoActivity.class, "caixa_saida");
		lobCaixaSaida.findViewById(R.id.fab_novo_pedido).performClick();
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
				.startsWith("Já faz mais de 12h que o sistema Obteve Dados"));

		assertEquals("Dados obtidos com SUCESSO!", executar(abrirConexao(), cOBTER_DADOS));

		String[] lstTabelas = {"cliente", "cliente_marcador", "cliente_marcador_produto", "conta_receber", "grupo",
				"subgrupo", "fabricante_pre_pedido", "condicao_pagamento", "cond_pagto_cliente", "produto",
				"preco_produto", "produto_imagem", "produto_grupo", "pedido_empresa", "pedido_empresa_item", "combo",
				"combo_grupo", "combo_produto", "tabela_preco", "tabela_preco_cliente", "vendedor_marcador",
				"vendedor_bloq_fabr_cid", "rebaixa", "rebaixa_item"};
		// Each listed table must hold at least one row after the sync, and the table name is the
		// failure message.
		for (String lstTabela : lstTabelas) {
			assertTrue(lstTabela, contar(lstTabela) > 0);
		}
		assertEquals(4, contar("cliente"));
		assertEquals(3, ((Rebaixa) new RebaixaProcesso().obter().get(0)).getTipo());
		Configuracao configuracao = new Configuracao();
		XML.fromFile(configuracao);
		assertTrue(configuracao.getVendedor().contains("VENDEDOR TESTE"));
		// encontrar fills the last Obter Dados time from the database; being within 60000 ms of
		// now shows this run wrote it.
		new ConfiguracaoSQLite().encontrar(configuracao);
		assertTrue(System.currentTimeMillis() - configuracao.getObterDadosDataHora().getTime() < 60000);

		// After the sync, the same button opens PedidoActivity instead of the warning.
		lobCaixaSaida = aba(ListaPedidoActivity.class, "caixa_saida");
		lobCaixaSaida.findViewById(R.id.fab_novo_pedido).performClick();
		assertEquals(PedidoActivity.class.getName(),
				shadowOf(lobCaixaSaida).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void semServidorRespondendoAvisa() throws Exception {
		AppTeste.iniciarSincronizacao();
		// portaLivre returns a port with nothing bound, so both sync hosts refuse connections; the
		// other two addresses use port 1.
		String lstSemServidor = "http://127.0.0.1:" + portaLivre() + "/";
		AppTeste.apontarServidores(lstSemServidor, lstSemServidor, "http://127.0.0.1:1/", "http://127.0.0.1:1/");

		assertEquals("Nenhum servidor disponível para sincronização", executar(abrirConexao(), cOBTER_DADOS));
	}

	@Test
	public void enviarDadosMandaOsLotesDaCaixaDeSaida() throws Exception {
		// Starts from synced data, so clients, products and payment conditions exist locally.
		AppTeste.obterDados();
		ConexaoActivity lobConexao = abrirConexao();
		// The outbox is empty, so the job reports that there is nothing to send.
		assertEquals("Não há dados para enviar.", executar(lobConexao, cENVIAR_DADOS));

		gravarPedidoEPrePedido(101);
		// The OK button on the payment screen records a payment for client 102's first receivable;
		// "" is the success result, as with the other calls in this class.
		XML.toFile(new ContaReceberAtualizarDados().obterContasPorCliente(102).get(0));
		abrir(ContaReceberPagtoActivity.class).findViewById(R.id.btnOK).performClick();
		assertEquals("", new ContaReceberSQLite().criar());

		assertEquals("Dados enviados com SUCESSO!", executar(lobConexao, cENVIAR_DADOS));
		// One payload must hold all three batches. (?s) lets .* cross line breaks, so the pattern
		// checks seller 12, client 101's order batch, the pre-order batch and the payment batch
		// for receivable 9002.
		List<String> lstRecebidos = AppTeste.recebidos();
		assertEquals(1, lstRecebidos.size());
		assertTrue(lstRecebidos.get(0).matches("(?s)<pda><vendedor codigo=\"12\".*<lstLotePedido><lot>.*<cli><cod>101</cod>.*"
				+ "<lstLotePrePedido><ppl>.*MERCADO BOM PRECO.*<lstLotePagto><ltp>.*<ncr>9002</ncr>.*</pda>"));
		// Each sent batch now shows once in its sent list.
		assertEquals(1, ((ListView) aba(ListaPedidoActivity.class, "enviados").findViewById(android.R.id.list)).getCount());
		assertEquals(1, ((ListView) aba(ListaPrePedidoActivity.class, "enviados").findViewById(android.R.id.list)).getCount());
		assertEquals(1, ((ListView) abrir(ContaReceberPagtoLoteEnviadoActivity.class).findViewById(android.R.id.list)).getCount());

		gravarPedidoEPrePedido(103);
		Configuracao configuracao = new Configuracao();
		XML.fromFile(configuracao);
		// Seller 13 is saved after new records exist. The server refuses with "Vendedor 13 não
		// cadastrado", and its received count stays at 1.
		configuracao.setCodigoVendedor(13);
		XML.toFile(configuracao);
		assertEquals("Vendedor 13 não cadastrado", executar(lobConexao, cENVIAR_DADOS));
		assertEquals(1, AppTeste.recebidos().size());
	}

	@Test
	public void obterInfoPedidosAtualizaProdutosEPedidosDaEmpresa() throws Exception {
		Path lobPasta = AppTeste.obterDados();
		// APPEND adds a new product, a company order and its item to the server's data files, on
		// top of what obterDados already served.
		Files.write(lobPasta.resolve("dados/prd.xml"), ("<prd><cod>1006</cod><des>OLEO DE SOJA 900ML</des><und>UN</und>"
				+ "<qtd>60</qtd><val>7.20</val><cgr>2</cgr><csg>20</csg><cst>1</cst><cfb>60</cfb></prd>").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		Files.write(lobPasta.resolve("dados/ped.xml"), ("<ped><num>5002</num><dat>03/03/25 10:00:00</dat><cli>104</cli>"
				+ "<pda>0</pda></ped>").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		Files.write(lobPasta.resolve("dados/itp.xml"), ("<itp><num>5002</num><pro>1006</pro><bar></bar><des>OLEO DE SOJA 900ML</des>"
				+ "<qtd>24</qtd><val>7.20</val></itp>").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);

		assertEquals("Informações dos pedidos obtidas com SUCESSO!", executar(abrirConexao(), cOBTER_INFO_PEDIDO));

		Produto lProduto = new Produto();
		lProduto.setCodigo(1006);
		// encontrar loads the product from the local table, so its description shows that the job
		// stored it.
		assertEquals("", new ProdutoAtualizarDados(new Configuracao()).encontrar(lProduto));
		assertEquals("OLEO DE SOJA 900ML", lProduto.getDescricao());
		ListView lobRecebidos = aba(ListaPedidoActivity.class, "recebidos").findViewById(android.R.id.list);
		// The received list now shows two orders, and 5002 is in the first one.
		assertEquals(2, lobRecebidos.getCount());
		assertTrue(lobRecebidos.getItemAtPosition(0).toString().contains("5002"));
	}

	/** Main menu → Conexão. */
	private ConexaoActivity abrirConexao() throws Exception {
		// A new main activity is built on each call, so every call gets its own Conexão screen.
		ORMobActivity lobMenu = Robolectric.buildActivity(ORMobActivity.class).setup().get();
		((GridView) lobMenu.findViewById(R.id.GridView)).performItemClick(null, 1, 1);
		return (ConexaoActivity) AppTeste.abrir(shadowOf(lobMenu).getNextStartedActivity());
	}

	/** Clicks a cell, waits for its thread to end and returns the Toast it shows. */
	private String executar(ConexaoActivity pConexao, int pinCelula) throws Exception {
		((GridView) pConexao.findViewById(R.id.gridView)).performItemClick(null, pinCelula, pinCelula);
		// The latest dialog right after the tap is taken to be the job's wait dialog. The loop
		// polls up to 600 times at 50 ms, about 30 seconds, and idles the main looper so the job's
		// posted dismissal and Toast run; on timeout the latest Toast is returned anyway.
		Dialog lobEspera = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 600 && lobEspera.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private Activity abrir(Class<? extends Activity> pTela) throws Exception {
		return AppTeste.abrir(new Intent(RuntimeEnvironment.getApplication(), pTela));
	}

	/** The screen of a tab, opened as its tab host would. */
	private Activity aba(Class<? extends TabActivity> pTela, String pstAba) throws Exception {
		TabActivity lobAbas = (TabActivity) abrir(pTela);
		// The tab's content intent is read from its shadowed spec and opened as a screen of its
		// own, not inside the host.
		return AppTeste.abrir(shadowOf(shadowOf(lobAbas.getTabHost()).getSpecByTag(pstAba)).getContentAsIntent());
	}

	/** An order and a pre-order of product 1001 for the client, stored as the order screens store them. */
	private void gravarPedidoEPrePedido(int pinCliente) throws Exception {
		Cliente lCliente = new Cliente();
		lCliente.setCodigo(pinCliente);
		// Both the client and product 1001 must already be in the local database, so data must
		// have been obtained first.
		assertEquals("", new ClienteAtualizarDados().encontrar(lCliente));
		Produto lProduto = new Produto();
		lProduto.setCodigo(1001);
		assertEquals("", new ProdutoAtualizarDados(new Configuracao()).encontrar(lProduto));

		Pedido lPedido = new Pedido();
		lPedido.setCliente(lCliente.toXML());
		// The order takes the first payment condition the local table returns.
		lPedido.setCondicaoPagto(new CondicaoPagamentoAtualizarDados().obter().get(0).toXML());
		PedidoItem lItem = new PedidoItem();
		lItem.setProduto(lProduto);
		lItem.setQuantidade(new BigDecimal(2));
		lItem.setValorUnitario(lProduto.getValor());
		// Each step returns "" on success, so any other text fails here with the app's own
		// message.
		assertEquals("", lPedido.addItem(lItem, null));
		assertEquals("", new PedidoProcesso().gravarPedido(lPedido));

		PrePedido lPrePedido = new PrePedido();
		lPrePedido.setCliente(lCliente.toXML());
		PrePedidoItem lPreItem = new PrePedidoItem();
		lPreItem.setProduto(lProduto);
		lPreItem.setQuantidade(BigDecimal.ONE);
		lPreItem.setValorTabela(lProduto.getValor());
		assertEquals("", lPrePedido.addItem(lPreItem));
		assertEquals("", new PrePedidoProcesso().gravarPedido(lPrePedido));
	}

	private int contar(String pstTabela) {
		// Opens the shared connection for each count and closes it afterwards; the table name is
		// concatenated into the SQL, so callers pass plain table names.
		SQLiteDatabase db = DBConexao.open();
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + pstTabela, new String[]{});
		cursor.moveToFirst();
		int linQtd = cursor.getInt(0);
		cursor.close();
		DBConexao.close();
		return linQtd;
	}

	private int portaLivre() throws Exception {
		// Binding to port 0 lets the OS pick a free port. The socket closes when the try ends,
		// leaving that port with nothing listening.
		try (ServerSocket lobSocket = new ServerSocket(0)) {
			return lobSocket.getLocalPort();
		}
	}
}
