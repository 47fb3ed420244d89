/*
 * Drives the Pré-Pedido screens end to end under Robolectric, as a seller would. Before each test,
 * data is cleared and a sync is run so clients, products and combos exist. The helpers open the
 * main menu, then the pre-order list, then single tabs. Each tab's activity is built from its
 * TabSpec intent and cached in `abertas`, so a tab is created once and afterwards only paused and
 * resumed. Tests type, click, and read toasts and dialogs, then check what was stored through
 * PrePedidoProcesso or COUNT queries. fechar() tears the cached tabs down when a test moves on to
 * another pre-order.
 */
package com.zalbetec.prePedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.cliente.processo.ClienteAtualizarDados;
import com.zalbetec.combo.modelo.Combo;
import com.zalbetec.combo.processo.ComboProcesso;
import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.AppTeste;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORMobActivity;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.conexao.processo.ApiObterDados;
import com.zalbetec.prePedido.modelo.PrePedido;
import com.zalbetec.prePedido.modelo.PrePedido.ETipo;
import com.zalbetec.prePedido.processo.PrePedidoProcesso;
import com.zalbetec.prePedidoLote.processo.PrePedidoLoteProcesso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Every job of the Pré-Pedido screen, reached from the main menu as a seller does, over the data
 * Obter Dados brings from the sync stand-in (stubs/dados).
 */
@RunWith(RobolectricTestRunner.class)
public class PrePedidoTelasTest {

	/**
	 * Static so the static helpers reach it. It is cleared in preparar, so no controller outlives
	 * its test.
	 */
	private static final Map<String, ActivityController<? extends Activity>> abertas = new HashMap<>();

	@Before
	public void preparar() throws Exception {
		// Order matters: clear first, then start the sync, and obterDados must return "" before
		// any screen is opened.
		AppTeste.limpar();
		abertas.clear();
		AppTeste.iniciarSincronizacao();
		assertEquals("", new ApiObterDados().obterDados());
	}

	/** Main menu, Pré-Pedido, one of its tabs. */
	private static Activity listaPrePedido(String pstAba) throws Exception {
		// setup() takes the menu through create, start and resume. The grid item at position 5
		// starts the pre-order list, whose intent is handed to AppTeste.abrir.
		ORMobActivity lobMenu = Robolectric.buildActivity(ORMobActivity.class).setup().get();
		GridView lobGrid = lobMenu.findViewById(R.id.GridView);
		lobGrid.performItemClick(null, 5, 5);
		return aba(AppTeste.abrir(shadowOf(lobMenu).getNextStartedActivity()), pstAba);
	}

	/** Shows a tab of a tab activity, as the tab host would: started the first time, resumed again after. */
	@SuppressWarnings("unchecked")
	private static Activity aba(Activity pTela, String pstAba) throws Exception {
		((TabHost) pTela.findViewById(android.R.id.tabhost)).setCurrentTabByTag(pstAba);
		// The key joins the tab activity's identity with the tag, so the same tag on two pre-order
		// screens gets two controllers.
		String lstChave = System.identityHashCode(pTela) + pstAba;
		ActivityController<? extends Activity> lobControle = abertas.get(lstChave);
		if (lobControle != null) {
			// A tab seen before is paused and resumed, so its resume logic runs again as on a real
			// tab switch.
			return lobControle.pause().resume().get();
		}
		// The spec's content intent names the activity class the tab hosts. Building the tab from
		// that intent also hands it the extras.
		Intent lobIntent = shadowOf(shadowOf(((TabActivity) pTela).getTabHost()).getSpecByTag(pstAba)).getContentAsIntent();
		lobControle = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(lobIntent.getComponent().getClassName()), lobIntent);
		// The parent is set before setup, so the tab's create code can already reach the tab
		// activity.
		shadowOf(lobControle.get()).setParent(pTela);
		abertas.put(lstChave, lobControle);
		return lobControle.setup().get();
	}

	/** The tab activity finished: its tabs are destroyed (Dados drops the draft). */
	private static void fechar() {
		for (ActivityController<? extends Activity> lobControle : abertas.values()) {
			// Lifecycle order is kept: pause, stop, destroy.
			lobControle.pause().stop().destroy();
		}
		abertas.clear();
	}

	/**
	 * Opens a pre-order's tab activity and checks its tabs, in order. Under Robolectric
	 * TabActivity.getTabHost() is not the layout's TabHost, which the tabs switch through: the
	 * layout's gets the same tabs, as on a phone.
	 */
	private static Activity tela(Intent pIntent, String... pAbas) throws Exception {
		Activity lobTela = AppTeste.abrir(pIntent);
		TabHost lobAbas = ((TabActivity) lobTela).getTabHost();
		TabHost lobLayout = lobTela.findViewById(android.R.id.tabhost);
		// Selecting each tag on the activity's TabHost must land on index i, which proves the tabs
		// come in the listed order. Each spec is then copied to the layout's TabHost.
		for (int i = 0; i < pAbas.length; i++) {
			lobAbas.setCurrentTabByTag(pAbas[i]);
			assertEquals(pAbas[i], i, lobAbas.getCurrentTab());
			lobLayout.addTab(shadowOf(lobAbas).getSpecByTag(pAbas[i]));
		}
		// Index pAbas.length is one past the list; expecting no current tag there checks that
		// there is no extra tab.
		lobAbas.setCurrentTab(pAbas.length);
		assertNull(lobAbas.getCurrentTabTag());
		// Every list used starts with "dados", so the layout host is left on Dados.
		lobLayout.setCurrentTab(0);
		return lobTela;
	}

	private static final String[] cABAS = {"dados", "tabela", "produto", "item(ns)", "observacao"};
	/**
	 * The combo screen adds "combo" after Dados and "bonificacao" after the items. A sent
	 * pre-order opens with three tabs only.
	 */
	private static final String[] cABAS_COMBO = {"dados", "combo", "tabela", "produto", "item(ns)", "bonificacao", "observacao"};

	/** FAB of the outbox: a new pre-order. */
	private static Activity novoPrePedido() throws Exception {
		// The FAB belongs to the "caixa_saida" tab, and the screen it starts must show the plain
		// tab list.
		Activity lobCaixa = listaPrePedido("caixa_saida");
		lobCaixa.findViewById(R.id.fab_novo_pre_pedido).performClick();
		return tela(shadowOf(lobCaixa).getNextStartedActivity(), cABAS);
	}

	/** Picks an item of the outbox's options menu, by its id and title. */
	private static Intent opcaoDaCaixaSaida(int pinId, String pstTitulo) throws Exception {
		Activity lobCaixa = listaPrePedido("caixa_saida");
		// The menu is filled by the activity itself. Asserting the title first makes sure the id
		// picked is the option meant, e.g. 0 "Novo Pré-Pedido" and 3 "Novo Pré-Pedido Combo".
		RoboMenu lobMenu = new RoboMenu(lobCaixa);
		lobCaixa.onCreateOptionsMenu(lobMenu);
		assertEquals(pstTitulo, lobMenu.findItem(pinId).getTitle());
		lobCaixa.onMenuItemSelected(0, lobMenu.findItem(pinId));
		return shadowOf(lobCaixa).getNextStartedActivity();
	}

	private static PrePedido prePedido(Activity pTela) {
		return (PrePedido) pTela.getIntent().getSerializableExtra("PrePedido");
	}

	private static String abaAtual(Activity pTela) {
		return ((TabHost) pTela.findViewById(android.R.id.tabhost)).getCurrentTabTag();
	}

	/** Taps the client's row in the client box's list, as the drop-down does. */
	private static void escolherCliente(Activity pDados, int pinCodigo) {
		AutoCompleteTextView lobCliente = pDados.findViewById(R.id.cmbCliente);
		// Looks for the adapter position holding the client code and calls the click listener
		// directly. A code not offered, such as any other than 104 on type position 3, leaves the
		// client unchanged without failing.
		for (int i = 0; i < lobCliente.getAdapter().getCount(); i++) {
			if (((Cliente) lobCliente.getAdapter().getItem(i)).getCodigo() == pinCodigo) {
				lobCliente.getOnItemClickListener().onItemClick(null, null, i, i);
				return;
			}
		}
	}

	/** Types into a field the way the keyboard does: the field has the focus. */
	private static void digitar(Activity pTela, int pinCampo, String pstTexto) {
		EditText lobCampo = pTela.findViewById(pinCampo);
		lobCampo.requestFocus();
		lobCampo.setText(pstTexto);
	}

	private static String texto(Activity pTela, int pinCampo) {
		return ((TextView) pTela.findViewById(pinCampo)).getText().toString();
	}

	/** Picks a row of a product list tab, types the quantity in Produto and presses OK. */
	private static void adicionar(Activity pTela, String pstLista, int pinLinha, String pstQuantidade) throws Exception {
		((ListView) aba(pTela, pstLista).findViewById(R.id.lstProduto)).performItemClick(null, pinLinha, pinLinha);
		// A row click moves the screen to Produto. After OK it goes back: to tabela or combo in
		// the tests.
		assertEquals("produto", abaAtual(pTela));
		Activity lobProduto = aba(pTela, "produto");
		digitar(lobProduto, R.id.edtQuantidade, pstQuantidade);
		lobProduto.findViewById(R.id.btnOK).performClick();
	}

	/** A context-menu item on the row at pinPosicao. */
	private static MenuItem itemContexto(int pinId, int pinPosicao) {
		// Row position serves as both position and id, and the view is null. The overridden
		// getMenuInfo is how the activity learns which row the menu item was for.
		final AdapterView.AdapterContextMenuInfo lobInfo = new AdapterView.AdapterContextMenuInfo(null, pinPosicao, pinPosicao);
		return new RoboMenuItem(pinId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return lobInfo;
			}
		};
	}

	/** The message of the dialog on screen. */
	private static String mensagem() {
		// Reads the newest dialog's message view, which is the standard AlertDialog message id.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private static void responder(int pinBotao) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(pinBotao).performClick();
		// Idling the main looper lets the work posted by the click run before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int contar(String pstTabela) {
		// Only called with fixed table names. The cursor and the connection are both closed so
		// later screens open their own.
		Cursor lobCursor = DBConexao.open().rawQuery("SELECT COUNT(*) FROM " + pstTabela, new String[] {});
		lobCursor.moveToFirst();
		int linQtd = lobCursor.getInt(0);
		lobCursor.close();
		DBConexao.close();
		return linQtd;
	}

	/** A valid pre-order of the type, for the jobs that start from stored ones (a COMBO gets its lines). */
	private static PrePedido montar(ETipo pTipo, int pinCliente, int pinProduto, int pinQuantidade, String pstValor) {
		PrePedido lPrePedido = new PrePedido();
		lPrePedido.setTipo(pTipo);
		// Talão 10 is always set, so a DEVOLUCAO passes validar.
		lPrePedido.setNumeroTalao(10);
		Cliente lCliente = new Cliente();
		lCliente.setCodigo(pinCliente);
		lPrePedido.setCliente(lCliente.toXML());
		if (pTipo == ETipo.COMBO) {
			lPrePedido.setCombo((Combo) new ComboProcesso().obter(1));
			assertEquals("", lPrePedido.addItem(PrePedidoRegrasTest.item(1002, 2, "2.30")));
			assertEquals("", lPrePedido.addItem(PrePedidoRegrasTest.item(1004, 1, "8.10")));
			assertEquals("", lPrePedido.addBonificacao(PrePedidoRegrasTest.item(1002, 1, "2.30")));
		} else {
			assertEquals("", lPrePedido.addItem(PrePedidoRegrasTest.item(pinProduto, pinQuantidade, pstValor)));
		}
		return lPrePedido;
	}

	/** Stores it as Salvar does. */
	private static PrePedido gravar(PrePedido pPrePedido) {
		// gravarPedido returns "" on success. The same object comes back so tests can read the
		// number it got.
		assertEquals("", new PrePedidoProcesso().gravarPedido(pPrePedido));
		return pPrePedido;
	}

	@Test
	public void novoPrePedidoMostraOsCamposDeCadaTipoEOCliente() throws Exception {
		Path lobConfiguracao = Paths.get(Constantes.cXML_PATH + "Configuracao.xml");
		// Switches the stored <bca> setting from 0 to 1 before the screen reads the configuration.
		Files.write(lobConfiguracao, new String(Files.readAllBytes(lobConfiguracao), "UTF-8").replace("<bca>0</bca>", "<bca>1</bca>").getBytes("UTF-8"));
		Activity lobTela = tela(opcaoDaCaixaSaida(0, "Novo Pré-Pedido"), cABAS);
		Activity lobDados = aba(lobTela, "dados");
		PrePedido lPrePedido = prePedido(lobTela);

		Spinner lobTipo = lobDados.findViewById(R.id.spiTipoPrePedido);
		AutoCompleteTextView lobCliente = lobDados.findViewById(R.id.cmbCliente);
		// Fields are checked in this order: devolução number, talão, payment condition, authorized
		// by.
		int[] linCampos = {R.id.edtNumeroDevolucao, R.id.edtNumeroTalao, R.id.spiCondicaoPagto, R.id.edtAutorizadoPor};
		// One string per type position; e.g. "0011" at position 4 shows the payment condition and
		// who authorized.
		String[] lstVisiveis = {"1000", "0100", "0010", "0010", "0011"};
		for (int i = 0; i < lstVisiveis.length; i++) {
			lobTipo.setSelection(i);
			String lstVisivel = "";
			for (int linCampo : linCampos) {
				lstVisivel += lobDados.findViewById(linCampo).getVisibility() == View.VISIBLE ? "1" : "0";
			}
			assertEquals(PrePedido.cTIPO[i], lstVisiveis[i], lstVisivel);
			// With type position 3 selected, every client offered must be code 104.
			for (int j = 0; i == 3 && j < lobCliente.getAdapter().getCount(); j++) {
				assertEquals(104, ((Cliente) lobCliente.getAdapter().getItem(j)).getCodigo());
			}
		}
		assertEquals(4, lobCliente.getAdapter().getCount());

		// Client 102 is refused with a toast and not set on the pre-order, while validar reports
		// the block.
		escolherCliente(lobDados, 102);
		assertEquals("Cliente BLOQUEADO por atraso nas parcelas.", ShadowToast.getTextOfLatestToast());
		assertEquals("", lPrePedido.getCliente());
		assertTrue(lPrePedido.validar().contains("ERRO! Este cliente esta BLOQUEADO por ter contas em atraso.\n"));

		escolherCliente(lobDados, 101);
		assertTrue(texto(lobDados, R.id.txtCliente).startsWith("RUA DAS FLORES, 100\nSAO PAULO / SP\n"));
		Spinner lobCondicao = lobDados.findViewById(R.id.spiCondicaoPagto);
		assertEquals(4, lobCondicao.getCount());
		// The payment condition at position 3 is stored as its XML, with code 3.
		lobCondicao.setSelection(3);
		assertTrue(lPrePedido.getCondicaoPagto().startsWith("<cpg><cod>3</cod>"));
		digitar(lobDados, R.id.edtAutorizadoPor, "GERENTE");
		assertEquals("GERENTE", lPrePedido.getAutorizadoPor());

		// Leaving position 4 asks first: No keeps NEGOCIACAO. Choosing position 1 and answering
		// Yes switches to DEVOLUCAO and clears the client.
		lobTipo.setSelection(0);
		assertEquals("O pedido sera reiniciado, você deseja realmente mudar o tipo do Pedido? ", mensagem());
		responder(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(ETipo.NEGOCIACAO, lPrePedido.getTipo());
		lobTipo.setSelection(1);
		responder(AlertDialog.BUTTON_POSITIVE);
		assertEquals(ETipo.DEVOLUCAO, lPrePedido.getTipo());
		assertEquals("", lPrePedido.getCliente());
	}

	@Test
	public void tabelaEProdutoConferemEIncluemOItemQueItensRemove() throws Exception {
		Activity lobTela = novoPrePedido();
		escolherCliente(aba(lobTela, "dados"), 101);
		ListView lobLista = aba(lobTela, "tabela").findViewById(R.id.lstProduto);
		assertEquals(2, lobLista.getCount());
		lobLista.performItemClick(null, 0, 0);
		assertEquals("produto", abaAtual(lobTela));

		Activity lobProduto = aba(lobTela, "produto");
		assertEquals("24.90", texto(lobProduto, R.id.edtValUnitario));
		// Each case holds quantity, unit price and expected toast. The last one is one cent under
		// 24.90, to hit the minimum price.
		String[][] lstCasos = {{"", "24.90", "Você deve informar a QUANTIDADE."}, {"0", "24.90", "A QUANTIDADE deve ser MAIOR que ZERO."},
				{"2.5", "24.90", "A QUANTIDADE deve ser INTEIRA."}, {"3", "", "Você deve informar o VALOR UNITÁRIO."},
				{"3", "24.89", "Valor abaixo do\nVALOR MÍNIMO PERTIMIDO"}};
		for (String[] lstCaso : lstCasos) {
			digitar(lobProduto, R.id.edtQuantidade, lstCaso[0]);
			digitar(lobProduto, R.id.edtValUnitario, lstCaso[1]);
			lobProduto.findViewById(R.id.btnOK).performClick();
			assertEquals(lstCaso[2], ShadowToast.getTextOfLatestToast());
		}
		// Quantity is still "3" from the last case, so restoring the price lets OK add the item
		// and return to tabela.
		digitar(lobProduto, R.id.edtValUnitario, "24.90");
		lobProduto.findViewById(R.id.btnOK).performClick();
		assertEquals("tabela", abaAtual(lobTela));

		Activity lobItens = aba(lobTela, "item(ns)");
		ListView lobItensLista = lobItens.findViewById(R.id.lstPedidoItem);
		assertEquals(1, lobItensLista.getCount());
		// 3 × 24.90 = 74.70.
		assertTrue(lobItensLista.getItemAtPosition(0).toString().endsWith("3 * 24.90 = 74.70"));
		// Context id 0 on row 0 removes the item.
		lobItens.onMenuItemSelected(0, itemContexto(0, 0));
		assertEquals("Item excluído com sucesso!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, lobItensLista.getCount());

		// Data Crítica and Encarte list their own markdowns (Encarte the client's chain), at its price and balance
		Activity lobDados = aba(lobTela, "dados");
		// Each row holds type, client, rows listed, label of the last row, a quantity over its
		// balance, and the locked price. E.g. Data Crítica for client 101 lists 1 row, 31 units is
		// refused, and the price stays 7.20, not editable.
		Object[][] lobRebaixas = {{ETipo.DATA_CRITICA, 101, 1, "REFRIGERANTE COLA 2L [1001]", "31", "7.20"},
				{ETipo.ENCARTE, 104, 2, "FEIJAO CARIOCA 1KG [1004]", "101", "7.40"}};
		for (Object[] lobRebaixa : lobRebaixas) {
			((Spinner) lobDados.findViewById(R.id.spiTipoPrePedido)).setSelection(((ETipo) lobRebaixa[0]).ordinal());
			// Yes confirms the type change, which resets the pre-order, so the client is chosen
			// afterwards.
			responder(AlertDialog.BUTTON_POSITIVE);
			escolherCliente(lobDados, (Integer) lobRebaixa[1]);
			lobLista = aba(lobTela, "tabela").findViewById(R.id.lstProduto);
			assertEquals(lobRebaixa[2], lobLista.getCount());
			int linLinha = lobLista.getCount() - 1;
			assertTrue(lobLista.getItemAtPosition(linLinha).toString().startsWith((String) lobRebaixa[3]));
			adicionar(lobTela, "tabela", linLinha, (String) lobRebaixa[4]);
			assertEquals("A QUANTIDADE deve ser MENOR ou IGUAL a quantidade disponível.", ShadowToast.getTextOfLatestToast());
			Activity lobProdutoRebaixa = aba(lobTela, "produto");
			assertEquals(lobRebaixa[5], texto(lobProdutoRebaixa, R.id.edtValUnitario));
			assertTrue(!lobProdutoRebaixa.findViewById(R.id.edtValUnitario).isEnabled());
		}
	}

	@Test
	public void salvarValidaATrocaContraADevolucaoEOfereceOGPS() throws Exception {
		Context lobApp = RuntimeEnvironment.getApplication();
		// Permission, an enabled provider and a last known fix are all set up. This gives the
		// coordinates offer after saving a value to store.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lobGPS = (LocationManager) lobApp.getSystemService(Context.LOCATION_SERVICE);
		Location lobLocal = new Location(LocationManager.GPS_PROVIDER);
		lobLocal.setLatitude(-22.9);
		lobLocal.setLongitude(-47.06);
		lobLocal.setTime(System.currentTimeMillis());
		shadowOf(lobGPS).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lobGPS).setLastKnownLocation(LocationManager.GPS_PROVIDER, lobLocal);

		Activity lobTela = novoPrePedido();
		Activity lobDados = aba(lobTela, "dados");
		((Spinner) lobDados.findViewById(R.id.spiTipoPrePedido)).setSelection(ETipo.DEVOLUCAO.ordinal());
		escolherCliente(lobDados, 103);
		// Menu item 0 of Dados is Salvar. Here it fails on both the missing talão and the missing
		// items.
		shadowOf(lobDados).clickMenuItem(0);
		assertEquals("ERRO! Você deve informar o número do TALÃO.\nERRO! Pedido não possui item.\n", ShadowToast.getTextOfLatestToast());
		digitar(lobDados, R.id.edtNumeroTalao, "55");
		adicionar(lobTela, "tabela", 0, "2");
		Activity lobObs = aba(lobTela, "observacao");
		digitar(lobObs, R.id.txtObservacao, "ENTREGAR CEDO");
		// The Observação tab is paused before Salvar, as leaving it would be. The stored
		// observation is checked below.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(lobObs);
		shadowOf(lobDados).clickMenuItem(0);
		assertEquals("Pré-Pedido gravado com sucesso!", ShadowToast.getTextOfLatestToast());
		// Client 103 has no coordinates. Yes stores the fix on the client and on the pre-order,
		// and closes the screen.
		assertTrue(mensagem().startsWith("Esse cliente ainda não tem as coordenadas de localização"));
		responder(AlertDialog.BUTTON_POSITIVE);
		assertTrue(lobDados.isFinishing());
		Cliente lCliente = new Cliente();
		lCliente.setCodigo(103);
		new ClienteAtualizarDados().encontrar(lCliente);
		assertEquals("-22.9", lCliente.getLatitude());
		PrePedido lDevolucao = new PrePedido();
		// The stored devolução is reloaded by its number.
		lDevolucao.setNumero(prePedido(lobTela).getNumero());
		assertEquals("", new PrePedidoProcesso().encontrar(lDevolucao));
		assertEquals(55, lDevolucao.getNumeroTalao());
		assertEquals("ENTREGAR CEDO", lDevolucao.getObservacao());
		assertEquals("-22.9", lDevolucao.getLatitude());
		fechar();

		// The default type asks for a devolução number and checks the troca against that
		// devolução's client and value.
		lobTela = novoPrePedido();
		lobDados = aba(lobTela, "dados");
		escolherCliente(lobDados, 101);
		digitar(lobDados, R.id.edtNumeroDevolucao, String.valueOf(lDevolucao.getNumero()));
		adicionar(lobTela, "tabela", 1, "1");
		shadowOf(lobDados).clickMenuItem(0);
		assertEquals("ERRO!\nPedido de TROCA deve ser do mesmo cliente da Devolução.", ShadowToast.getTextOfLatestToast());
		escolherCliente(lobDados, 103);
		// 6 units of row 1 exceed the devolução's value; 5 units are accepted.
		adicionar(lobTela, "tabela", 1, "6");
		shadowOf(lobDados).clickMenuItem(0);
		assertEquals("ERRO!\no Valor do pedido de TROCA deve ser menor ou igual ao de Devolução.", ShadowToast.getTextOfLatestToast());
		adicionar(lobTela, "tabela", 1, "5");
		shadowOf(lobDados).clickMenuItem(0);
		assertEquals("Pré-Pedido gravado com sucesso!", ShadowToast.getTextOfLatestToast());
		assertTrue(lobDados.isFinishing());
		// Both the devolução and the troca are stored.
		assertEquals(2, contar("pre_pedido"));
	}

	@Test
	public void comboMostraOsGruposEBonifica() throws Exception {
		Activity lobTela = tela(opcaoDaCaixaSaida(3, "Novo Pré-Pedido Combo"), cABAS_COMBO);
		assertEquals("ic_menu_combo", lobTela.getResources().getResourceEntryName(R.drawable.ic_menu_combo));
		Activity lobDados = aba(lobTela, "dados");
		// The combo screen hides the type spinner.
		assertEquals(View.GONE, lobDados.findViewById(R.id.spiTipoPrePedido).getVisibility());
		escolherCliente(lobDados, 101);

		Activity lobCombo = aba(lobTela, "combo");
		Spinner lobGrupos = lobCombo.findViewById(R.id.spiFiltro);
		// The synced combo has BEBIDAS needing 2 and ALIMENTOS needing 1. Adding 2 of row 0
		// completes BEBIDAS, and the screen stays on the combo tab.
		assertEquals("1-BEBIDAS, 0/2", lobGrupos.getItemAtPosition(0).toString());
		assertEquals("2-ALIMENTOS, 0/1", lobGrupos.getItemAtPosition(1).toString());
		adicionar(lobTela, "combo", 0, "2");
		assertEquals("combo", abaAtual(lobTela));
		assertEquals("1-BEBIDAS, 2/2 OK!", lobGrupos.getItemAtPosition(0).toString());
		// Choosing group 2 filters the product list to that group.
		lobGrupos.setSelection(1);
		ListView lobProdutos = lobCombo.findViewById(R.id.lstProduto);
		assertTrue(lobProdutos.getItemAtPosition(1).toString().startsWith("FEIJAO CARIOCA 1KG [1004]"));

		// On the combo screen the tabela list feeds bonuses, which are refused until every group
		// is filled.
		adicionar(lobTela, "tabela", 0, "1");
		assertEquals("ERRO! A BONIFICAÇÃO só é liberada com o COMBO completo.", ShadowToast.getTextOfLatestToast());
		adicionar(lobTela, "combo", 1, "1");
		adicionar(lobTela, "tabela", 0, "2");
		// The allowance is shown as stored, "R$ 5". Two units go over it; one at 3.61 fits.
		assertEquals("ERRO! Valor da BONIFICAÇÃO acima do permitido pelo COMBO (R$ 5).", ShadowToast.getTextOfLatestToast());
		adicionar(lobTela, "tabela", 0, "1");
		assertEquals("tabela", abaAtual(lobTela));
		ListView lobBonificacoes = aba(lobTela, "bonificacao").findViewById(R.id.lstPedidoItem);
		assertTrue(lobBonificacoes.getItemAtPosition(0).toString().endsWith("1 * 3.61 = 3.61"));

		lobDados = aba(lobTela, "dados");
		// Dados shows 2 item lines, 1 bonus line and the bonus total.
		assertEquals("2", texto(lobDados, R.id.txtQtdItem));
		assertEquals("1", texto(lobDados, R.id.txtQtdItemBono));
		assertEquals("3.61", texto(lobDados, R.id.txtValorTotalBono));
		shadowOf(lobDados).clickMenuItem(0);
		assertEquals("Pré-Pedido gravado com sucesso!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, contar("pre_pedido_bonificacao"));
	}

	@Test
	public void alterarReabreComItensEBonificacoesEExcluirApaga() throws Exception {
		// Four pre-orders: two devoluções, a troca tied to the first one, and a combo. The outbox
		// lists the newest first, so #4 is on top.
		PrePedido lDevolucao = gravar(montar(ETipo.DEVOLUCAO, 101, 1001, 2, "8.90"));
		PrePedido lDevolucao2 = gravar(montar(ETipo.DEVOLUCAO, 101, 1001, 3, "8.90"));
		PrePedido lTroca = montar(ETipo.TROCA, 101, 1001, 1, "8.90");
		lTroca.setNumeroDevolucao(lDevolucao.getNumero());
		gravar(lTroca);
		gravar(montar(ETipo.COMBO, 101, 0, 0, null));

		Activity lobCaixa = listaPrePedido("caixa_saida");
		ListView lobLista = lobCaixa.findViewById(android.R.id.list);
		assertEquals(4, lobLista.getCount());
		assertEquals("#4 (Combo), MERCADO BOM PRECO-101", lobLista.getItemAtPosition(0).toString());
		// Context id 1 opens the pre-order for change. The combo's group counts are rebuilt from
		// its stored lines, and its XML places 1004 in group 2.
		lobCaixa.onMenuItemSelected(0, itemContexto(1, 0));
		Activity lobTela = tela(shadowOf(lobCaixa).getNextStartedActivity(), cABAS_COMBO);
		PrePedido lCombo = prePedido(lobTela);
		assertEquals(2, lCombo.qtdItem());
		assertEquals(1, lCombo.qtdBonificacao());
		assertEquals("1-BEBIDAS, 2/2 OK!", lCombo.getCombo().getLstComboGrupo().get(0).toString());
		assertTrue(lCombo.getCombo().toXML().contains("<cbp><cdp>1004</cdp><cdc>1</cdc><cdg>2</cdg>"));

		// Row 1 is the troca. Idling with no dialog shown proves reopening doesn't ask about a
		// type change.
		lobCaixa.onMenuItemSelected(0, itemContexto(1, 1));
		lobTela = tela(shadowOf(lobCaixa).getNextStartedActivity(), cABAS);
		Activity lobDados = aba(lobTela, "dados");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("MERCADO BOM PRECO-101", texto(lobDados, R.id.cmbCliente));
		assertEquals(View.VISIBLE, lobDados.findViewById(R.id.edtNumeroDevolucao).getVisibility());
		assertEquals(String.valueOf(lDevolucao.getNumero()), texto(lobDados, R.id.edtNumeroDevolucao));
		// Linking the troca to the second devolução and saving updates the stored troca.
		digitar(lobDados, R.id.edtNumeroDevolucao, String.valueOf(lDevolucao2.getNumero()));
		shadowOf(lobDados).clickMenuItem(0);
		assertEquals("Pré-Pedido gravado com sucesso!", ShadowToast.getTextOfLatestToast());
		PrePedido lTrocaGravada = new PrePedido();
		lTrocaGravada.setNumero(lTroca.getNumero());
		new PrePedidoProcesso().encontrar(lTrocaGravada);
		assertEquals(lDevolucao2.getNumero(), lTrocaGravada.getNumeroDevolucao());

		// Context id 2 deletes after confirmation. Row 0 is the combo, so its bonus row goes with
		// it.
		lobCaixa.onMenuItemSelected(0, itemContexto(2, 0));
		assertEquals("Você deseja EXCLUIR o PRÉ-PEDIDO?", mensagem());
		responder(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Pré-Pedido foi excluído com sucesso!", ShadowToast.getTextOfLatestToast());
		assertEquals(3, lobLista.getCount());
		assertEquals(0, contar("pre_pedido_bonificacao"));
	}

	@Test
	public void lotesEnviadosReenviamEAbremSeusPrePedidos() throws Exception {
		gravar(montar(ETipo.DEVOLUCAO, 101, 1001, 2, "8.90"));
		gravar(montar(ETipo.TROCA, 102, 1003, 1, "24.90"));
		// Both stored pre-orders go into lote #1.
		new PrePedidoLoteProcesso().recuperarLoteEnviar();

		Activity lobEnviados = listaPrePedido("enviados");
		ListView lobLista = lobEnviados.findViewById(android.R.id.list);
		assertTrue(lobLista.getItemAtPosition(0).toString().matches("#1, \\S+ 2 pedido\\(s\\), enviado em \\S+"));
		// Context id 1 marks the lote for resending, which shows as a prefix on its row.
		lobEnviados.onMenuItemSelected(0, itemContexto(1, 0));
		assertTrue(lobLista.getItemAtPosition(0).toString().startsWith("### R E E N V I A R ###\n#1, "));
		// Context id 2 opens the lote's pre-orders, newest first.
		lobEnviados.onMenuItemSelected(0, itemContexto(2, 0));
		Activity lobDetalhe = AppTeste.abrir(shadowOf(lobEnviados).getNextStartedActivity());
		ListView lobPrePedidos = lobDetalhe.findViewById(R.id.lstParcelaCliente);
		assertEquals("#2 (Troca), PADARIA PAO QUENTE-102", lobPrePedidos.getItemAtPosition(0).toString());
		assertEquals("#1 (Devolução), MERCADO BOM PRECO-101", lobPrePedidos.getItemAtPosition(1).toString());

		// Row 1 is #1, which opens with three tabs only.
		lobDetalhe.onMenuItemSelected(0, itemContexto(0, 1));
		Activity lobTela = tela(shadowOf(lobDetalhe).getNextStartedActivity(), "dados", "item(ns)", "observacao");
		Activity lobItens = aba(lobTela, "item(ns)");
		// Removing an item of a sent pre-order is refused, and the item stays.
		lobItens.onMenuItemSelected(0, itemContexto(0, 0));
		assertEquals("ERRO! Você não pode remover um item de um pedido já enviado.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, prePedido(lobTela).qtdItem());
	}

	@Test
	public void resumoContaClientesPrePedidosEValoresPorMes() throws Exception {
		gravar(montar(ETipo.TROCA, 101, 1001, 2, "8.90"));
		gravar(montar(ETipo.TROCA, 102, 1002, 4, "2.50"));
		PrePedido lAnterior = montar(ETipo.TROCA, 101, 1003, 1, "24.90");
		// Day 1 minus one day always lands on the previous month's last day.
		Calendar lcaMesAnterior = Calendar.getInstance();
		lcaMesAnterior.set(Calendar.DAY_OF_MONTH, 1);
		lcaMesAnterior.add(Calendar.DATE, -1);
		lAnterior.setData(lcaMesAnterior.getTime());
		gravar(lAnterior);

		Activity lobResumo = listaPrePedido("resumo");
		// Formatted with the default locale, as the screen's values are expected to be.
		NumberFormat nf = NumberFormat.getNumberInstance();
		// Current month: 2 clients, 2 pre-orders, 2 × 8.90 + 4 × 2.50 = 17.80 + 10.00 = 27.80.
		assertEquals("2 2 " + nf.format(new BigDecimal("27.80")), texto(lobResumo, R.id.txtPosMesCorrente) + " "
				+ texto(lobResumo, R.id.txtQtdMesCorrente) + " " + texto(lobResumo, R.id.txtValMesCorrente));
		assertEquals("1 1 " + nf.format(new BigDecimal("24.90")), texto(lobResumo, R.id.txtPosMesAnterior) + " "
				+ texto(lobResumo, R.id.txtQtdMesAnterior) + " " + texto(lobResumo, R.id.txtValMesAnterior));
	}
}
