/*
 * Runs the Cliente screens under Robolectric over the synced tables plus the receivables that
 * CobrancaTest.contasDeHoje adds. Each test starts in preparar: the app state is wiped, data is
 * synced, receivables are added, and then the main menu is built. Tabs are reached the way a
 * seller reaches them, through AppTeste.abrirAba with cell cCLIENTE. Detalhe and Últ.Ped. show the
 * client that escolher saves as the Cliente XML file. Results are checked on screen, in toasts, in
 * started intents, and by reading the saved data back through ClienteAtualizarDados.
 */
package com.zalbetec.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.cliente.processo.ClienteAtualizarDados;
import com.zalbetec.cliente.visao.ClientePreCadastroActivity;
import com.zalbetec.cliente.visao.ClienteRecadastrarActivity;
import com.zalbetec.contaReceber.CobrancaTest;
import com.zalbetec.contaReceber.modelo.ContaReceber;
import com.zalbetec.contaReceber.visao.ContaReceberPagtoActivity;
import com.zalbetec.ormob.AppTeste;
import com.zalbetec.ormob.ORMobActivity;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.conexao.processo.ApiObterDados;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.pedido.modelo.PedidoEmpresa;
import com.zalbetec.pedido.visao.PedidoActivity;
import com.zalbetec.pedido.visao.PedidoEmpresaDetalheActivity;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.rebaixa.processo.RebaixaProcesso;
import com.zalbetec.subgrupo.modelo.Subgrupo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Cliente from the main menu (cell 2): Resumo, Lista, Detalhe with its installments, Recadastrar and
 * Últ.Ped., over the synced data plus client 101's receivables dated from today.
 */
@RunWith(RobolectricTestRunner.class)
public class ClienteTest {
	/**
	 * Position of the Cliente cell in the main menu's GridView, which abrirAba clicks.
	 */
	private static final int cCLIENTE = 2;
	/**
	 * Built again in every preparar, so no test sees another test's screens.
	 */
	private Activity menu;
	/**
	 * Writable copy of the sync data that obterDados returns; the recadastro test edits its
	 * dados/cli.xml and syncs again.
	 */
	private Path dados;

	@Before
	public void preparar() throws Exception {
		// Wiping comes first, so neither files nor the database helper from an earlier test reach
		// this one's sync.
		AppTeste.limpar();
		dados = AppTeste.obterDados();
		// Runs after the sync, with due dates counted from the day the test runs, so lateness
		// colors and counts don't depend on the calendar.
		CobrancaTest.contasDeHoje();
		// Built last, so its screens read the data set up above.
		menu = Robolectric.buildActivity(ORMobActivity.class).setup().get();
	}

	/** The client the list hands to the other tabs. */
	private static void escolher(int pinCodigo) {
		// Only the code is filled in; Detalhe opened after escolher(101) lists client 101's
		// receivables, as detalheFazPagamento relies on.
		Cliente lobCliente = new Cliente();
		lobCliente.setCodigo(pinCodigo);
		XML.toFile(lobCliente);
	}

	@Test
	public void resumoAbreRecadastroEPreCadastro() throws Exception {
		Activity lobResumo = AppTeste.abrirAba(menu, cCLIENTE, "resumo");

		// Options item 1 starts pre-registration and item 0 re-registration; each
		// getNextStartedActivity takes the intent it returns, so the second check sees only the
		// second click.
		shadowOf(lobResumo).clickMenuItem(1);
		assertEquals(ClientePreCadastroActivity.class.getName(), shadowOf(lobResumo).getNextStartedActivity().getComponent().getClassName());
		shadowOf(lobResumo).clickMenuItem(0);
		assertEquals(ClienteRecadastrarActivity.class.getName(), shadowOf(lobResumo).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listaPorCidadeFiltraELevaAoDetalheComParcelasPorAtraso() throws Exception {
		Activity lobLista = AppTeste.abrirAba(menu, cCLIENTE, "lista");
		Spinner lobCidades = lobLista.findViewById(R.id.spiFiltroCidade);
		// The city spinner lists CAMPINAS/SP before SAO PAULO/SP; selecting position 1 leaves two
		// clients in the list.
		assertEquals("CAMPINAS/SP SAO PAULO/SP", lobCidades.getItemAtPosition(0) + " " + lobCidades.getItemAtPosition(1));
		lobCidades.setSelection(1);
		ListView lobClientes = lobLista.findViewById(R.id.lstCliente);
		assertEquals(2, lobClientes.getCount());
		// Filtering runs off the main thread; the loop idles the main looper every 20 ms, up to
		// 100 times (about 2 s), until one row is left.
		lobClientes.setFilterText("MERC");
		for (int i = 0; i < 100 && lobClientes.getCount() != 1; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("MERCADO BOM PRECO-101", lobClientes.getItemAtPosition(0).toString());

		// A click on a client row switches the tab host to tab 2, the Detalhe tab, as the next
		// assertion checks.
		lobClientes.performItemClick(null, 0, 0);

		assertEquals(2, ((TabHost) lobLista.getParent().findViewById(android.R.id.tabhost)).getCurrentTab());
		// Detalhe is opened again through the menu and shows the client the click chose.
		Activity lobDetalhe = AppTeste.abrirAba(menu, cCLIENTE, "detalhe");
		assertEquals("MERCADO BOM PRECO-101\n12.345.678/0001-95\nRUA DAS FLORES, 100\nSAO PAULO / SP\n11 3333-1001",
				((TextView) lobDetalhe.findViewById(R.id.txtDetalheCliente)).getText().toString());
		ListView lobParcelas = lobDetalhe.findViewById(R.id.lstParcelaCliente);
		String lstParcelas = "";
		// Each row is rendered through the adapter; dates become "data" because they move with
		// today, and the text color is turned into a name.
		for (int i = 0; i < lobParcelas.getCount(); i++) {
			TextView lobLinha = lobParcelas.getAdapter().getView(i, null, lobParcelas).findViewById(android.R.id.text1);
			lstParcelas += lobLinha.getText().toString().replaceAll("\\d\\d/\\d\\d/\\d+", "data").replace("\n", " ") + " "
					+ (lobLinha.getCurrentTextColor() == Color.RED ? "VERMELHO" : lobLinha.getCurrentTextColor() == Color.YELLOW ? "AMARELO" : "BRANCO") + "; ";
		}
		// Rows follow Todas' order (NF4, NF3, NF2, NF1): red for 5 days late, yellow for 4 days
		// late, white for due today and for NF1, which is fully paid (100 of 100) and shows $0.
		assertEquals("CLIENTE 101-101 NF4/1 - data - 5 BOLETO 12 - $300.5[300] VERMELHO; CLIENTE 101-101 NF3/1 - data - 4 BOLETO 12 - $300.4[300] AMARELO; "
				+ "CLIENTE 101-101 NF2/1 - data - 0 BOLETO 12 - $200 BRANCO; CLIENTE 101-101 NF1/1 - data - 10 BOLETO 12 - $0 BRANCO; ", lstParcelas);
	}

	@Test
	public void detalheFazPagamentoMasNaoDeParcelaPaga() throws Exception {
		escolher(101);
		Activity lobDetalhe = AppTeste.abrirAba(menu, cCLIENTE, "detalhe");
		// Clears intents started while opening, so the assertNull below sees only what the context
		// item starts.
		shadowOf(lobDetalhe).clearNextStartedActivities();

		// Row 3 is NF1, whose paid value equals its value, so item 1 shows the "already paid"
		// toast and starts nothing.
		lobDetalhe.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, AppTeste.itemDeContexto(1, 3));
		assertEquals("CONTA PAGA!\nEsta parcela já esta foi QUITADA e não pode mais receber pagamentos.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(lobDetalhe).getNextStartedActivity());

		// On row 0 (NF4), the same item opens the payment screen and saves the chosen account,
		// which is read back from its XML file below.
		lobDetalhe.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, AppTeste.itemDeContexto(1, 0));
		assertEquals(ContaReceberPagtoActivity.class.getName(), shadowOf(lobDetalhe).getNextStartedActivity().getComponent().getClassName());
		ContaReceber lobConta = new ContaReceber();
		XML.fromFile(lobConta);
		assertEquals("NF4/1", lobConta.getNumeroDoc());
	}

	@Test
	public void recadastrarGuardaEmailTelefoneEDataELiberaOPedido() throws Exception {
		// Drops this re-registration date from the synced client file and syncs again, so a client
		// arrives without the date.
		Path lobClientes = dados.resolve("dados/cli.xml");
		Files.write(lobClientes, new String(Files.readAllBytes(lobClientes), StandardCharsets.UTF_8)
				.replace("<rcd>15/01/25 00:00:00</rcd>", "").getBytes(StandardCharsets.UTF_8));
		// An empty string from obterDados means the sync went through.
		assertEquals("", new ApiObterDados().obterDados());
		Configuracao configuracao = new Configuracao();
		XML.fromFile(configuracao);
		// With fazerRecadastramento on, choosing a client on the order screen requires a
		// re-registration date.
		configuracao.fazerRecadastramento = true;
		XML.toFile(configuracao);
		// The order screen is opened directly, with empty order, product and subgroup extras and
		// the changed configuration.
		Activity lobPedido = AppTeste.abrir(new Intent(menu, PedidoActivity.class).putExtra("Pedido", new Pedido())
				.putExtra("Produto", new Produto()).putExtra("Subgrupo", new Subgrupo(false)).putExtra("Configuracao", configuracao));
		Activity lobDados = AppTeste.abrir(shadowOf(shadowOf(((TabActivity) lobPedido).getTabHost()).getSpecByTag("dados")).getContentAsIntent());
		// The dados tab is given the order screen as its parent, as the tab host would.
		shadowOf(lobDados).setParent(lobPedido);
		AutoCompleteTextView lobCliente = lobDados.findViewById(R.id.cmbCliente);
		// The first suggestion (client 103, per the final assertion) is refused with a toast and
		// the field is left empty.
		lobCliente.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals("Cliente não fez o RECADASTRAMENTO, fazer antes do pedido.", ShadowToast.getTextOfLatestToast());
		assertEquals("", lobCliente.getText().toString());

		escolher(103);
		Activity lobDetalhe = AppTeste.abrirAba(menu, cCLIENTE, "detalhe");
		// Options item 2 of Detalhe starts re-registration for client 103, chosen just above.
		shadowOf(lobDetalhe).clickMenuItem(2);
		Activity lobRecadastro = AppTeste.abrir(shadowOf(lobDetalhe).getNextStartedActivity());
		((EditText) lobRecadastro.findViewById(R.id.edEmail)).setText("jose@silva.com.br");
		((EditText) lobRecadastro.findViewById(R.id.edTelefone)).setText("19 99999-0103");
		((EditText) lobRecadastro.findViewById(R.id.edObservacao)).setText("Novo telefone");
		lobRecadastro.findViewById(R.id.btnOK).performClick();

		// Finishing shows that OK accepted and saved the data.
		assertTrue(lobRecadastro.isFinishing());
		Cliente lobJose = new Cliente();
		lobJose.setCodigo(103);
		// Reads client 103 back from storage; the date is compared as dd/MM/yy, so the time of day
		// doesn't matter.
		new ClienteAtualizarDados().encontrar(lobJose);
		SimpleDateFormat lobDia = new SimpleDateFormat("dd/MM/yy");
		assertEquals("jose@silva.com.br 19 99999-0103 " + lobDia.format(new Date()),
				lobJose.getEmail() + " " + lobJose.getTelefone() + " " + lobDia.format(lobJose.getRecadastro()));
		// The same choice on the still-open order screen now passes, because 103 has a
		// re-registration date.
		lobCliente.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals("JOSE DA SILVA-103", lobCliente.getText().toString());
	}

	@Test
	public void ultimosPedidosVerPedidoELocalizarCoordenadas() throws Exception {
		escolher(101);
		Activity lobUltimos = AppTeste.abrirAba(menu, cCLIENTE, "ultimos");
		// Client 101 has one earlier order in the synced data.
		assertEquals(1, ((ListView) lobUltimos.findViewById(R.id.lstParcelaCliente)).getCount());

		// Context item 1 on row 0 opens the order detail with order 5001 as its PedidoEmpresa
		// extra.
		lobUltimos.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, AppTeste.itemDeContexto(1, 0));
		Intent lobPedido = shadowOf(lobUltimos).getNextStartedActivity();
		assertEquals(PedidoEmpresaDetalheActivity.class.getName(), lobPedido.getComponent().getClassName());
		assertEquals(5001, ((PedidoEmpresa) lobPedido.getSerializableExtra("PedidoEmpresa")).getNumero());

		// The permission is granted before options item 0; the simulated fix is then delivered by
		// idling the main looper, and a toast shows its coordinates.
		shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(lobUltimos).clickMenuItem(0);
		Location lobPosicao = new Location(LocationManager.GPS_PROVIDER);
		lobPosicao.setLatitude(-23.5);
		lobPosicao.setLongitude(-46.6);
		shadowOf((LocationManager) menu.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(lobPosicao);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("LAT, LOG: -23.5, -46.6", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clienteLidoTrazEmailTabelaDePrecoEEncarteSemRepetir() throws Exception {
		// Loads two rebaixa records; an empty result means both were accepted.
		assertEquals("", new RebaixaProcesso().atualizar(new StringBuilder("<reb><num>1</num><dat>01/02/25 00:00:00</dat><vde>01/02/25 00:00:00</vde>"
				+ "<vat>31/12/35 23:59:59</vat><tip>1</tip><crl>7</crl><cdf>60</cdf><uf>SP</uf></reb><reb><num>2</num><dat>01/02/25 00:00:00</dat>"
				+ "<vde>01/02/25 00:00:00</vde><vat>31/12/35 23:59:59</vat><tip>1</tip><crl>7</crl><cdf>50</cdf><uf>SP</uf></reb>")));
		ClienteAtualizarDados lobClientes = new ClienteAtualizarDados();
		// Gives client 101 two markers in one call; #TAB#4 shows up below as price table 4.
		assertEquals("", lobClientes.atualizarClienteMarcador(new StringBuilder("<clm><cli>101</cli><mar>#CPC#3</mar></clm>"
				+ "<clm><cli>101</cli><mar>#TAB#4</mar></clm>")));
		Cliente lobMercado = new Cliente();
		lobMercado.setCodigo(101);
		Cliente lobPadaria = new Cliente();
		lobPadaria.setCodigo(102);

		lobClientes.encontrar(lobMercado);
		// Client 102 gets no marker and keeps price table 1.
		lobClientes.encontrar(lobPadaria);

		assertEquals("compras@bompreco.com.br 4", lobMercado.getEmail() + " " + lobMercado.getCodigoTabelaPreco());
		assertTrue(lobMercado.toXML().contains("<eml>compras@bompreco.com.br</eml>") && lobMercado.toXML().contains("<ctp>4</ctp>"));
		assertEquals(1, lobPadaria.getCodigoTabelaPreco());
		// The encarte query returns only client 104, once.
		assertEquals("[SUPERMERCADO REDE UNIDA-104]", lobClientes.obterPorEncarte().toString());
	}
}
