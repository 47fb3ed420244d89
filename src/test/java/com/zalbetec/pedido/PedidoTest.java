/*
 * Drives the order screens through Robolectric as a seller taps through them. The path runs from
 * the main menu grid to the order list's tabs (caixa_saida, enviados, resumo, recebidos and, when
 * there are visits today, roteirizacao), and from there to an order's tabs (dados, tabela,
 * item(ns), observacao, falta). Before each test, iniciar clears the app, grants location and
 * storage permissions, enables GPS and starts synchronization. obterDados then loads the data,
 * sets a GPS fix and builds the menu. Abas runs a tab host's children the way the platform does,
 * and the helpers type, tap, long-press and read toasts, dialogs and list rows through Robolectric
 * shadows. trocar must run before obterDados, while configurar edits the stored configuration file
 * after it.
 */
package com.zalbetec.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalbetec.ormob.AppTeste;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORMobActivity;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.conexao.processo.ApiObterDados;
import com.zalbetec.ormob.configuracao.persistencia.ConfiguracaoSQLite;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.pedido.modelo.PedidoEmpresa;
import com.zalbetec.pedido.modelo.PedidoItem;
import com.zalbetec.pedido.processo.PedidoProcesso;
import com.zalbetec.pedido.visao.ImageViewerActivity;
import com.zalbetec.pedidoLote.processo.PedidoLoteProcesso;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.roteirizacao.modelo.ClienteResponse;
import com.zalbetec.roteirizacao.modelo.Roteirizacao;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoResponse;
import com.zalbetec.roteirizacao.processo.RoteirizacaoProcesso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The Pedido screen from the main menu, as a seller uses it, on the data Obter Dados brings from
 * the sync stand-in (clients 101-104, products 1001-1005, seller 12).
 */
@RunWith(RobolectricTestRunner.class)
public class PedidoTest {

	/**
	 * The tabs of one tab host, run as its LocalActivityManager runs them: each child knows its
	 * parent and only the shown one is resumed. Under Robolectric getTabHost() (which holds the
	 * tabs) and the layout's tabhost (through which the children switch) are two views; on a phone
	 * they are one, so a switch on either is copied to the other.
	 */
	static class Abas {
		/**
		 * The tab screen; the cast throws ClassCastException if the started activity is not a
		 * TabActivity.
		 */
		final TabActivity pai;
		/**
		 * Child controllers by tab tag, created the first time a tab is shown and reused after
		 * that, so a child keeps its state across switches and tests can reach one directly.
		 */
		final Map<String, ActivityController<? extends Activity>> filhas = new HashMap<>();
		/**
		 * The child on screen, null until the first mostrar; it is paused when a different tab is
		 * shown.
		 */
		ActivityController<? extends Activity> mostrada;

		Abas(Activity pPai) {
			pai = (TabActivity) pPai;
		}

		<T extends Activity> T abrir(String pstTag) throws Exception {
			// The switch is made on getTabHost, and mostrar copies it to the layout's host before
			// showing the child.
			pai.getTabHost().setCurrentTabByTag(pstTag);
			return mostrar();
		}

		/** The tab a child switched to. */
		<T extends Activity> T atual() throws Exception {
			// A tap inside a child switches the layout's host, so its current tab is copied to
			// getTabHost first; produto and ok rely on this to land on Prod. or back on Tab.
			pai.getTabHost().setCurrentTab(((TabHost) pai.findViewById(android.R.id.tabhost)).getCurrentTab());
			return mostrar();
		}

		@SuppressWarnings("unchecked")
		private <T extends Activity> T mostrar() throws Exception {
			((TabHost) pai.findViewById(android.R.id.tabhost)).setCurrentTab(pai.getTabHost().getCurrentTab());
			// The tag is read after both hosts agree, so it names the tab actually shown.
			String lstTag = pai.getTabHost().getCurrentTabTag();
			ActivityController<? extends Activity> lobFilha = filhas.get(lstTag);
			// Only a different child is paused; showing the same tab again leaves its lifecycle
			// alone.
			if (mostrada != null && mostrada != lobFilha) {
				mostrada.pause();
			}
			// On first show the child is built from the tab spec's intent class, given the
			// TabActivity as parent so its getParent() calls reach the tab screen, and set up
			// through create, start and resume.
			if (lobFilha == null) {
				Intent lobIntent = shadowOf(shadowOf(pai.getTabHost()).getSpecByTag(lstTag)).getContentAsIntent();
				lobFilha = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(lobIntent.getComponent().getClassName()), lobIntent);
				shadowOf(lobFilha.get()).setParent(pai);
				lobFilha.setup();
				filhas.put(lstTag, lobFilha);
			} else if (mostrada != lobFilha) {
				// A known child coming back into view is resumed, so whatever its onResume reloads
				// is refreshed.
				lobFilha.resume();
			}
			mostrada = lobFilha;
			return (T) lobFilha.get();
		}

		Pedido pedido() {
			// The order the tabs share travels as the "Pedido" extra of the parent's intent, and
			// tests read its client and items here after acting in the children.
			return (Pedido) pai.getIntent().getSerializableExtra("Pedido");
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private Path pasta;
	private ORMobActivity menu;

	@Before
	public void iniciar() throws Exception {
		AppTeste.limpar();
		// Location and storage permissions are granted up front, so the screens never stop on a
		// permission request.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// GPS is reported enabled; novoPedidoPedeGpsEDadosDeMenosDe12Horas removes the fix rather
		// than the provider to reach the GPS refusal.
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		pasta = AppTeste.iniciarSincronizacao();
	}

	/** The stand-in's data set (its copy pPasta), with pstDe replaced by pstPara in its file of pstConjunto. */
	static void trocar(Path pPasta, String pstConjunto, String pstDe, String pstPara) throws Exception {
		Path lobArquivo = pPasta.resolve("dados/" + pstConjunto + ".xml");
		// The whole file is read as UTF-8 and every occurrence of pstDe is replaced literally; if
		// pstDe is absent, the file is rewritten unchanged and nothing fails.
		Files.write(lobArquivo, new String(Files.readAllBytes(lobArquivo), "UTF-8").replace(pstDe, pstPara).getBytes("UTF-8"));
	}

	/** Obter Dados, a GPS fix, and the main menu. */
	private void obterDados() throws Exception {
		assertEquals("", new ApiObterDados().obterDados());
		Location lobLocal = new Location(LocationManager.GPS_PROVIDER);
		lobLocal.setLatitude(-23.55);
		lobLocal.setLongitude(-46.63);
		lobLocal.setTime(System.currentTimeMillis());
		// The last known GPS fix is what a saved order records, for example latitude -23.55 in
		// novoPedidoComSeusItensEGravado.
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, lobLocal);
		// The menu is built after the data and the fix, so it starts with both in place.
		menu = Robolectric.buildActivity(ORMobActivity.class).setup().get();
	}

	private Abas abrirPedido() throws Exception {
		((GridView) menu.findViewById(R.id.GridView)).performItemClick(null, 0, 0);
		// Grid position 0 starts the order list; its intent is opened and wrapped so its tabs can
		// be driven.
		return new Abas(AppTeste.abrir(shadowOf(menu).getNextStartedActivity()));
	}

	/** Caixa de Saída's FAB, then, when pstCliente is given, the client the text finds and payment term pinCondicao. */
	private Abas novoPedido(Abas pLista, String pstCliente, int pinCondicao) throws Exception {
		// The new-order button lives on the Caixa de Saída tab, so that tab is shown first.
		Activity lobCaixa = pLista.abrir("caixa_saida");
		lobCaixa.findViewById(R.id.fab_novo_pedido).performClick();
		Abas lobPedido = new Abas(AppTeste.abrir(shadowOf(lobCaixa).getNextStartedActivity()));
		Activity lobDados = lobPedido.abrir("dados");
		// With a null client the order is left without one, which
		// dadosRecusaOuAvisaClienteConformeAsRegrasEPerguntaAntesDeSair uses to test the refusals.
		if (pstCliente != null) {
			escolherCliente(lobDados, pstCliente);
			((Spinner) lobDados.findViewById(R.id.spiCondicaoPagto)).setSelection(pinCondicao);
		}
		return lobPedido;
	}

	/** Types part of the name in Dados and taps the one suggestion. */
	private static void escolherCliente(Activity pDados, String pstTexto) {
		AutoCompleteTextView lobCliente = pDados.findViewById(R.id.cmbCliente);
		lobCliente.setText(pstTexto);
		// Idling the main looper lets the autocomplete filter run before the suggestions are
		// counted; the text must match exactly one client.
		idle();
		assertEquals(1, lobCliente.getAdapter().getCount());
		// The listener is called directly for position 0, as a tap on the single suggestion would
		// call it.
		lobCliente.getOnItemClickListener().onItemClick(null, null, 0, 0);
	}

	/** Sets a setting that Configuracao.xml keeps and has no setter (tag of Configuracao.toXML). */
	static void configurar(String pstTag, String pstValor) throws Exception {
		Path lobArquivo = new File(Constantes.cXML_PATH + "Configuracao.xml").toPath();
		// replaceFirst changes only the first occurrence of the tag, up to the next '<'. The tag
		// must already exist in the file, or nothing changes. pstValor is a replacement string, so
		// a '$' or '\' in it would be read specially.
		Files.write(lobArquivo, new String(Files.readAllBytes(lobArquivo), "UTF-8")
				.replaceFirst("<" + pstTag + ">[^<]*<", "<" + pstTag + ">" + pstValor + "<").getBytes("UTF-8"));
	}

	/** Tab. (group by position: 0 ALIMENTOS, 1 BEBIDAS) and a tap on the product, which opens Prod. */
	private static Activity produto(Abas pPedido, int pinGrupo, int pinProduto) throws Exception {
		Activity lobTabela = pPedido.abrir("tabela");
		((Spinner) lobTabela.findViewById(R.id.spiFiltro)).setSelection(pinGrupo);
		((ListView) lobTabela.findViewById(R.id.lstProduto)).performItemClick(null, pinProduto, 0);
		// The tap on a product switches the host to Prod., so atual returns that screen.
		return pPedido.atual();
	}

	/** Prod.: quantity and unit price typed (those given), OK; the refusal shown, or "" when OK led to Tab. */
	private static String ok(Abas pPedido, Activity pProduto, String pstQuantidade, String pstValor) throws Exception {
		// null leaves a field as it is, while "" clears it, which is how the missing-quantity and
		// missing-price messages are reached.
		if (pstQuantidade != null) {
			digitar(pProduto, R.id.edtQuantidade, pstQuantidade);
		}
		if (pstValor != null) {
			digitar(pProduto, R.id.edtValUnitario, pstValor);
		}
		// Toasts are reset so an earlier message is not read as this refusal.
		ShadowToast.reset();
		pProduto.findViewById(R.id.btnOK).performClick();
		// If OK leaves Prod. on screen, the item was refused and the latest toast holds the
		// reason; moving to another tab means it was accepted.
		return pPedido.atual() == pProduto ? ShadowToast.getTextOfLatestToast() : "";
	}

	private static void digitar(Activity pTela, int pinId, String pstTexto) {
		EditText lobCampo = pTela.findViewById(pinId);
		// The field gets focus before the text, as a user tapping into it would.
		lobCampo.requestFocus();
		lobCampo.setText(pstTexto);
	}

	private static String texto(Activity pTela, int pinId) {
		return ((TextView) pTela.findViewById(pinId)).getText().toString();
	}

	/** A long press on row pinPos and the context item pinId, as the window hands it to the screen. */
	private static void contexto(Activity pTela, int pinId, int pinPos) {
		// A context item sent with FEATURE_CONTEXT_MENU reaches the screen's
		// onContextItemSelected; the overridden getMenuInfo supplies the row as both position and
		// id.
		pTela.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(pinId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, pinPos, pinPos);
			}
		});
	}

	private static String dialogo() {
		// Reads the message text of the latest dialog, or null when none was shown.
		Dialog lobDialogo = ShadowDialog.getLatestDialog();
		return lobDialogo == null ? null : ((TextView) lobDialogo.findViewById(android.R.id.message)).getText().toString();
	}

	private static void sim() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the positive button posts, such as the delete and its toast.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String linha(ListActivity pTela, int pinPos) {
		// A row's text is its adapter item's toString.
		return pTela.getListView().getAdapter().getItem(pinPos).toString();
	}

	/** Today's visit route: client 101 on today's weekday. */
	private static void rotaDeHoje() {
		RoteirizacaoResponse lobRota = new RoteirizacaoResponse();
		// A weekly route for client 101 whose dia_semana is computed from today, so the app counts
		// it as one of today's visits.
		lobRota.roteirizacao_id = "4f7c1a52-0c6e-4a8e-9d53-2b6f3f0f6a11";
		lobRota.cliente_id = "c101";
		lobRota.vendedor_id = "v12";
		lobRota.frequencia = "SEMANAL";
		lobRota.dia_semana = Roteirizacao.diaSemanaFromDay(new Date());
		lobRota.ordem = 1L;
		lobRota.cliente = new ClienteResponse();
		lobRota.cliente.codigo = 101;
		// povoar returns "" when it stores the route.
		assertEquals("", new RoteirizacaoProcesso().povoar(Collections.singletonList(lobRota)));
	}

	/** A PDF file the generators write (order and company order share the folder). */
	private File pdf(String pstNome) {
		// Both generators write into the app's external DOWNLOADS folder, named by number or by
		// "sugestaoPedido#" plus number.
		return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), pstNome + ".pdf");
	}

	private static void assertPdf(File pArquivo) throws Exception {
		assertTrue(pArquivo.getPath(), pArquivo.exists());
		// ISO-8859-1 maps each byte to one char, so the first four chars are the file's raw header
		// bytes.
		assertEquals("%PDF", new String(Files.readAllBytes(pArquivo.toPath()), 0, 4, "ISO-8859-1"));
	}

	private void instalarWhatsApp() {
		PackageInfo lobPacote = new PackageInfo();
		lobPacote.packageName = "com.whatsapp";
		// Registering this package gives the share intent a target; without it, the screens show
		// the not-installed error.
		shadowOf(app.getPackageManager()).installPackage(lobPacote);
	}

	private static void assertCompartilhado(Intent pIntent) {
		// A share is an ACTION_SEND of a PDF aimed at the registered package, with the file passed
		// as a URI from the app's FileProvider authority.
		assertEquals(Intent.ACTION_SEND, pIntent.getAction());
		assertEquals("application/pdf", pIntent.getType());
		assertEquals("com.whatsapp", pIntent.getPackage());
		assertEquals("com.zalbetec.ormob.fileprovider", ((android.net.Uri) pIntent.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
	}

	@Test
	public void pedidoAbreSuasAbasComRoteirizacaoQuandoHaVisitasHoje() throws Exception {
		obterDados();
		Abas lobLista = abrirPedido();
		// Without a route for today the list opens on Caixa de Saída and has no roteirizacao tab.
		assertEquals("caixa_saida", lobLista.pai.getTabHost().getCurrentTabTag());
		assertNull(shadowOf(lobLista.pai.getTabHost()).getSpecByTag("roteirizacao"));
		// Each other tab opens, and caixa_saida comes last so the list ends where it started.
		for (String lstAba : new String[] {"enviados", "resumo", "recebidos", "caixa_saida"}) {
			lobLista.abrir(lstAba);
			assertEquals(lstAba, lobLista.pai.getTabHost().getCurrentTabTag());
		}

		rotaDeHoje();
		// The list is opened again after the route is stored, since the tabs are only chosen when
		// the list starts.
		lobLista = abrirPedido();
		assertEquals("roteirizacao", lobLista.pai.getTabHost().getCurrentTabTag());
		assertEquals("Roteirização", shadowOf(shadowOf(lobLista.pai.getTabHost()).getSpecByTag("roteirizacao")).getIndicatorLabel());
	}

	@Test
	public void novoPedidoComSeusItensEGravado() throws Exception {
		obterDados();
		Abas lobLista = abrirPedido();
		// "bom pre" must match only client 101, and payment-term position 1 is selected for it.
		Abas lobPedido = novoPedido(lobLista, "bom pre", 1);
		Activity lobDados = lobPedido.abrir("dados");
		// An unsaved order prints number -1 in the "#number, name-code" form.
		assertEquals("#-1, MERCADO BOM PRECO-101", lobPedido.pedido().toString());
		assertEquals(4, ((Spinner) lobDados.findViewById(R.id.spiCondicaoPagto)).getCount());

		Activity lobProduto = produto(lobPedido, 0, 0);
		// Product 0 of group 0 with quantity 12 is accepted at its own price: 12 × 24.90 = 298.80.
		assertEquals("", ok(lobPedido, lobProduto, "12", null));
		assertEquals("298.80", texto(lobProduto, R.id.edtValTotal));
		assertEquals("tabela", lobPedido.pai.getTabHost().getCurrentTabTag());
		ListView lobItens = lobPedido.<Activity>abrir("item(ns)").findViewById(R.id.lstPedidoItem);
		assertEquals(1, lobItens.getCount());
		assertTrue(lobItens.getAdapter().getItem(0).toString().endsWith("12 * 24.90 = 298.80"));
		((EditText) lobPedido.<Activity>abrir("observacao").findViewById(R.id.txtObservacao)).setText("entregar cedo");
		lobDados = lobPedido.abrir("dados");
		assertEquals("298.80", texto(lobDados, R.id.txtValorTotal));
		// Menu item 0 on Dados saves the order, which shows the success toast and finishes the
		// screen.
		shadowOf(lobDados).clickMenuItem(0);

		assertEquals("Pedido gravado com sucesso!", ShadowToast.getTextOfLatestToast());
		assertTrue(lobDados.isFinishing());
		Pedido lobGravado = new Pedido();
		lobGravado.setNumero(1);
		// The stored order is reloaded by number 1, the first number given, to check what was
		// written.
		assertEquals("", new PedidoProcesso().encontrar(lobGravado));
		assertEquals("#1, MERCADO BOM PRECO-101", lobGravado.toString());
		assertEquals("entregar cedo", lobGravado.getObservacao());
		assertEquals("-23.55", lobGravado.getLatitude());
		assertEquals(1, lobGravado.getListaItem().size());
		// Pausing and resuming the outbox child runs its onResume, which reloads the list with the
		// new order.
		lobLista.filhas.get("caixa_saida").pause().resume();
		assertEquals("#1, MERCADO BOM PRECO-101", linha((ListActivity) lobLista.mostrada.get(), 0));
	}

	@Test
	public void novoPedidoPedeGpsEDadosDeMenosDe12Horas() throws Exception {
		obterDados();
		// Removing the fix makes the new-order action stop on the GPS dialog.
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		Activity lobCaixa = abrirPedido().abrir("caixa_saida");
		// Menu item 0 on Caixa de Saída is the new-order action, and no activity is started after
		// the refusal.
		shadowOf(lobCaixa).clickMenuItem(0);
		assertEquals("O GPS esta desligado ou desabilitado,ligue o GPS para liberar os pedidos.", dialogo());
		assertNull(shadowOf(lobCaixa).getNextStartedActivity());

		obterDados();
		// The last Obter Dados time is set 13 hours back, past the 12-hour limit, after a fresh
		// run gave a valid time.
		new ConfiguracaoSQLite().atualizarObterDadosDataHora(new Date(System.currentTimeMillis() - 13 * 3600 * 1000L));
		lobCaixa = abrirPedido().abrir("caixa_saida");
		shadowOf(lobCaixa).clickMenuItem(0);
		assertEquals("Já faz mais de 12h que o sistema Obteve Dados,favor Obter Dados para liberar os pedidos.", dialogo());
		assertNull(shadowOf(lobCaixa).getNextStartedActivity());
	}

	@Test
	public void dadosRecusaOuAvisaClienteConformeAsRegrasEPerguntaAntesDeSair() throws Exception {
		// The client data is edited before loading so the record with crl 7 lacks its dtc and rcd
		// elements.
		trocar(pasta, "cli", "<crl>7</crl><dtc>01/08/21 00:00:00</dtc><rcd>15/01/25 00:00:00</rcd>", "<crl>7</crl>");
		obterDados();
		configurar("frc", "1");
		rotaDeHoje();
		Abas lobPedido = novoPedido(abrirPedido(), null, 0);
		// Opening Tab. with no client sends the host back to Dados with the choose-a-client error.
		Activity lobDados = lobPedido.abrir("tabela");
		assertEquals("dados", lobPedido.pai.getTabHost().getCurrentTabTag());
		assertTrue(ShadowToast.showedToast("ERRO! Você deve escolher um cliente.\n"));

		// Client 101 is on today's route, so choosing it here is refused and the order keeps an
		// empty client.
		escolherCliente(lobDados, "bom pre");
		assertEquals("Cliente na ROTEIRIZAÇÃO!\nVocê deve fazer o pedido através da roteirização.", ShadowToast.getTextOfLatestToast());
		assertEquals("", lobPedido.pedido().getCliente());
		escolherCliente(lobDados, "rede unida");
		assertEquals("Cliente não fez o RECADASTRAMENTO, fazer antes do pedido.", ShadowToast.getTextOfLatestToast());
		assertEquals("", lobPedido.pedido().getCliente());
		escolherCliente(lobDados, "pao quente");
		// This client is only warned about overdue installments and is kept on the order.
		assertEquals("ATENÇÃO! Cliente possui parcelas em atraso!", ShadowToast.getTextOfLatestToast());
		assertTrue(lobPedido.pedido().getCliente().contains("<cod>102</cod>"));

		// Back on Dados asks before leaving unsaved, and the positive button closes the screen.
		lobDados.onBackPressed();
		assertEquals("Você deseja sair sem salvar o Pedido?", dialogo());
		sim();
		assertTrue(lobDados.isFinishing());

		// With bca set to 1, the same overdue client is blocked instead of warned.
		configurar("bca", "1");
		lobPedido = novoPedido(abrirPedido(), null, 0);
		escolherCliente(lobPedido.abrir("dados"), "pao quente");
		assertEquals("Cliente BLOQUEADO por atraso nas parcelas.", ShadowToast.getTextOfLatestToast());
		assertEquals("", lobPedido.pedido().getCliente());
	}

	/**
	 * An order stored as Salvar stores it, as setup for the outbox, lot and summary screens:
	 * client, payment term code and items as PedidoRegrasTest.pedido takes them.
	 */
	private static void gravar(int pinCliente, int pinCondicao, int... pinItens) throws Exception {
		// The stored payment term carries only its code, and items follow the triples of
		// PedidoRegrasTest.pedido.
		assertEquals("", new PedidoProcesso().gravarPedido(PedidoRegrasTest.pedido(pinCliente, "<cpg><cod>" + pinCondicao + "</cod></cpg>", pinItens)));
	}

	/** The product codes Tab. lists. */
	private static String produtos(Activity pTabela) {
		ListView lobLista = pTabela.findViewById(R.id.lstProduto);
		String lstCodigos = "";
		for (int i = 0; i < lobLista.getCount(); i++) {
			// Codes are joined with spaces in list order, so the assertions also check the order
			// of the rows.
			lstCodigos += " " + ((Produto) lobLista.getItemAtPosition(i)).getCodigo();
		}
		return lstCodigos.trim();
	}

	@Test
	public void tabelaListaPorGrupoSubgrupoTextoCodigoECodigoDeBarrasEMostraAImagem() throws Exception {
		obterDados();
		Abas lobPedido = novoPedido(abrirPedido(), "bom pre", 1);
		Activity lobTabela = lobPedido.abrir("tabela");
		// Group 0 is selected by default; group 1 lists its products in the order shown, not by
		// code.
		assertEquals("1003 1004", produtos(lobTabela));
		((Spinner) lobTabela.findViewById(R.id.spiFiltro)).setSelection(1);
		assertEquals("1002 1005 1001", produtos(lobTabela));

		// The ftb setting is read when an order screen opens, so a new order is started after each
		// change.
		configurar("ftb", "4");
		lobTabela = novoPedido(abrirPedido(), "bom pre", 1).abrir("tabela");
		((Spinner) lobTabela.findViewById(R.id.spiFiltro)).setSelection(1);
		assertEquals("1003 1004", produtos(lobTabela));

		configurar("ftb", "5");
		lobTabela = novoPedido(abrirPedido(), "bom pre", 1).abrir("tabela");
		// Each pair is the text typed in the search field and the codes it must list: a name part,
		// a code in brackets and a barcode prefixed with a dot.
		String[][] lstBuscas = {{"ARROZ", "1003"}, {"[1002]", "1002"}, {".7891000100400", "1004"}};
		for (String[] lstBusca : lstBuscas) {
			((EditText) lobTabela.findViewById(R.id.edtFiltro)).setText(lstBusca[0]);
			lobTabela.findViewById(R.id.imbSearch).performClick();
			assertEquals(lstBusca[0], lstBusca[1], produtos(lobTabela));
		}

		// A 40 × 30 JPEG named after product 1004, the first row after the barcode search, is
		// written into the app's files folder.
		File lobImagem = new File(Constantes.cAPP_PATH + "files/1004.jpg");
		lobImagem.getParentFile().mkdirs();
		try (FileOutputStream lobSaida = new FileOutputStream(lobImagem)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, lobSaida);
		}
		// Context item 0 on row 0 opens the image viewer with that file's path.
		contexto(lobTabela, 0, 0);
		Intent lobVisor = shadowOf(lobTabela).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), lobVisor.getComponent().getClassName());
		assertEquals(lobImagem.getAbsolutePath(), lobVisor.getStringExtra("FileName"));
		// An intrinsic width of 40 shows the viewer decoded the file written above.
		assertEquals(40, ((ImageView) AppTeste.abrir(lobVisor).findViewById(R.id.imageView)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void produtoRecusaQuantidadeEValorForaDasRegrasDoItem() throws Exception {
		// The product, sector and block data are edited before loading to set up the refusals
		// tested below.
		trocar(pasta, "prd", "<qmv>1</qmv><qxv>1</qxv><psl>0.350", "<qmv>6</qmv><qxv>6</qxv><psl>0.350");
		trocar(pasta, "prd", "<cst>1</cst><cfb>50</cfb><due>12</due>", "<cst>2</cst><cfb>50</cfb><due>12</due>");
		trocar(pasta, "blq", "</blq>", "</blq>\n<blq><cvd>12</cvd><cfb>70</cfb><cci>1</cci></blq>");
		obterDados();
		configurar("bpv", "1");
		Abas lobPedido = novoPedido(abrirPedido(), "bom pre", 1);

		// Row 2 of group 1 is the product whose item rules are tested first.
		Activity lobProduto = produto(lobPedido, 1, 2);
		assertEquals("REFRIGERANTE COLA 2L", texto(lobProduto, R.id.edtProduto).replaceAll(" \\[.*", ""));
		assertEquals("\nVocê deve informar a QUANTIDADE.", ok(lobPedido, lobProduto, "", null));
		assertEquals("\nA QUANTIDADE deve ser INTEIRA.\nA QUANTIDADE deve ser múltiplo de 1.", ok(lobPedido, lobProduto, "2.5", null));
		assertEquals("\nVocê deve informar o VALOR UNITÁRIO.", ok(lobPedido, lobProduto, "12", ""));
		assertEquals("\nERRO! QUANTIDADE acima da disponível no ESTOQUE.", ok(lobPedido, lobProduto, "300", "8.90"));
		assertEquals("\nValor acima do TETO permitido.", ok(lobPedido, lobProduto, "12", "9.80"));
		assertEquals("\nERRO! VALOR ABAIXO do pertimido.\nValor abaixo do PISO permitido.", ok(lobPedido, lobProduto, "12", "8.00"));
		// At 8.90 the item is within the stock, ceiling and floor limits, so it is accepted.
		assertEquals("", ok(lobPedido, lobProduto, "12", "8.90"));

		// The product in row 0 of group 1 belongs to another sector than the item already added,
		// so it is refused.
		assertEquals("\nERRO! Pedido não pode conter produtos de SETORES DIFERENTES.", ok(lobPedido, produto(lobPedido, 1, 0), "12", null));
		lobProduto = produto(lobPedido, 1, 1);
		// Both the minimum and the multiple-of messages come from one OK on the same quantity.
		assertEquals("\nA QUANTIDADE MÍNIMA deve ser de 6.0.\nA QUANTIDADE deve ser múltiplo de 6.", ok(lobPedido, lobProduto, "4", null));
		assertEquals("\nEste fabricante esta BLOQUEADO para esta cidade.", ok(lobPedido, lobProduto, "12", null));
		Activity lobItens = lobPedido.abrir("item(ns)");
		assertEquals(1, ((ListView) lobItens.findViewById(R.id.lstPedidoItem)).getCount());
		// Context item 0 on row 0 deletes the only item, leaving the list empty.
		contexto(lobItens, 0, 0);
		assertEquals("Item excluído com sucesso!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) lobItens.findViewById(R.id.lstPedidoItem)).getCount());
	}

	@Test
	public void faltaTrazOsItensNaoAtendidosDoUltimoPedidoDoCliente() throws Exception {
		// The pda tag of the order data is changed before loading so the company-order data lines
		// up with the orders stored on the device.
		trocar(pasta, "ped", "<pda>0</pda>", "<pda>1</pda>");
		obterDados();
		// Order 1 for client 101 is stored first, so its unserved items can show up in a later
		// order for that client.
		gravar(101, 1, 1001, 12, 0, 1002, 6, 0, 1003, 3, 0);
		Abas lobPedido = novoPedido(abrirPedido(), "pao quente", 1);
		ListView lobFalta = lobPedido.<Activity>abrir("falta").findViewById(R.id.lstProduto);
		// Client 102 has no unserved items, so the falta list starts empty.
		assertEquals(0, lobFalta.getCount());

		// Switching the same order to client 101 warns and fills the falta list, which is the same
		// ListView read again.
		escolherCliente(lobPedido.abrir("dados"), "bom pre");
		assertEquals("Este Cliente possui itens que não foram atendidos no último pedido!", ShadowToast.getTextOfLatestToast());
		lobPedido.abrir("falta");
		assertEquals(1, lobFalta.getCount());
		assertTrue(lobFalta.getItemAtPosition(0).toString().startsWith("#1002, AGUA MINERAL 500ML\n6 * "));
		lobFalta.performItemClick(null, 0, 0);
		Activity lobProduto = lobPedido.atual();
		assertEquals("6", texto(lobProduto, R.id.edtQuantidade));
		// The falta tap pre-fills quantity 6, and OK with nothing typed adds the item with that
		// quantity.
		assertEquals("", ok(lobPedido, lobProduto, null, null));
		assertEquals(6, ((PedidoItem) lobPedido.pedido().getListaItem().get(0)).getQuantidade().intValue());

		lobPedido.<Activity>abrir("falta");
		lobFalta.performItemClick(null, 0, 0);
		// A second falta tap adds 24 for the same product; opening the product from Tab. then
		// shows 24, the quantity now on the order.
		assertEquals("", ok(lobPedido, lobPedido.atual(), "24", null));
		lobProduto = produto(lobPedido, 1, 2);
		assertEquals("24", texto(lobProduto, R.id.edtQuantidade));
	}

	@Test
	public void caixaDeSaidaAlteraGeraPdfEExcluiOPedido() throws Exception {
		obterDados();
		gravar(101, 1, 1001, 12, 0, 1003, 3, 0);
		// Two stored orders; the outbox lists the newest first.
		gravar(102, 2, 1002, 48, 0);
		ListActivity lobCaixa = abrirPedido().abrir("caixa_saida");
		assertEquals("#2, PADARIA PAO QUENTE-102", linha(lobCaixa, 0));
		assertEquals("#1, MERCADO BOM PRECO-101", linha(lobCaixa, 1));

		// Context item 1 on row 1 opens order 1 for editing in a new tab screen.
		contexto(lobCaixa, 1, 1);
		Abas lobPedido = new Abas(AppTeste.abrir(shadowOf(lobCaixa).getNextStartedActivity()));
		assertEquals("181.50", texto(lobPedido.abrir("dados"), R.id.txtValorTotal));
		assertEquals(2, ((ListView) lobPedido.<Activity>abrir("item(ns)").findViewById(R.id.lstPedidoItem)).getCount());

		// Context item 3 writes both the order PDF and the suggestion PDF before the share fails
		// for lack of the target app.
		contexto(lobCaixa, 3, 1);
		assertEquals("Erro ao gerar o PDF\n\nWhatsApp ou WhatsApp Business não instalado", dialogo());
		assertPdf(pdf("1"));
		assertPdf(pdf("sugestaoPedido#1"));
		instalarWhatsApp();
		// With the package installed, the same item sends the share intent.
		contexto(lobCaixa, 3, 1);
		assertCompartilhado(shadowOf(app).getNextStartedActivity());

		// Context item 2 on row 0 asks before deleting order 2, and the list then holds only order
		// 1.
		contexto(lobCaixa, 2, 0);
		assertEquals("Você deseja EXCLUIR o PEDIDO?", dialogo());
		sim();
		assertEquals("Pedido foi excluído com sucesso!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, lobCaixa.getListView().getCount());
		assertEquals("#1, MERCADO BOM PRECO-101", linha(lobCaixa, 0));
	}

	@Test
	public void resumoContaClientesPedidosEValorDoMesEDaSemana() throws Exception {
		obterDados();
		gravar(101, 1, 1001, 12, 0);
		gravar(102, 1, 1002, 48, 0);
		// Three orders from two clients in the current month, with 301.50 as their total.
		gravar(101, 2, 1003, 3, 0);
		Activity lobResumo = abrirPedido().abrir("resumo");
		assertEquals("0", texto(lobResumo, R.id.txtQtdMesAnterior));
		assertEquals("2", texto(lobResumo, R.id.txtPosMesCorrente));
		assertEquals("3", texto(lobResumo, R.id.txtQtdMesCorrente));
		assertEquals(NumberFormat.getNumberInstance().format(new BigDecimal("301.50")), texto(lobResumo, R.id.txtValMesCorrente));
		String lstSemanas = "";
		for (int lin : new int[] {R.id.txtQtdPriSemana, R.id.txtQtdSegSemana, R.id.txtQtdTerSemana, R.id.txtQtdQuaSemana,
				R.id.txtQtdQuiSemana, R.id.txtQtdSexSemana}) {
			lstSemanas += texto(lobResumo, lin);
		}
		// The six week counts are joined, and exactly one '3' character must appear, so all three
		// orders fall in the same week.
		assertEquals(lstSemanas, 1, lstSemanas.replaceAll("[^3]", "").length());
	}

	@Test
	public void enviadoMostraLotesMarcaParaReenviarEAbreOLoteComSeusPedidos() throws Exception {
		obterDados();
		gravar(101, 1, 1001, 12, 0);
		gravar(102, 1, 1002, 48, 0);
		// Building the send payload puts the two stored orders into lot 1, which the Enviados tab
		// then lists.
		assertTrue(new PedidoLoteProcesso().recuperarLoteEnviar().startsWith("<lstLotePedido><lot><num>1</num>"));
		ListActivity lobEnviado = abrirPedido().abrir("enviados");
		// Short dates in the French locale give the day/month/year form the rows use.
		String lstHoje = DateFormat.getDateInstance(DateFormat.SHORT, Locale.FRANCE).format(new Date());
		assertEquals("#1, " + lstHoje + " 2 pedido(s), enviado em " + lstHoje, linha(lobEnviado, 0));
		// Context item 1 marks the lot for resending, which changes its row text.
		contexto(lobEnviado, 1, 0);
		assertEquals("### R E E N V I A R ###\n#1, " + lstHoje + " 2 pedido(s)", linha(lobEnviado, 0));

		// Context item 2 opens the lot, whose list shows its orders newest first.
		contexto(lobEnviado, 2, 0);
		Activity lobLote = AppTeste.abrir(shadowOf(lobEnviado).getNextStartedActivity());
		ListView lobPedidos = lobLote.findViewById(R.id.lstParcelaCliente);
		assertEquals("#2, PADARIA PAO QUENTE-102", lobPedidos.getItemAtPosition(0).toString());
		assertEquals("#1, MERCADO BOM PRECO-101", lobPedidos.getItemAtPosition(1).toString());
		// Context item 0 on row 1 opens order 1, already sent, so it has no tabela tab and rejects
		// changes.
		contexto(lobLote, 0, 1);
		Abas lobPedido = new Abas(AppTeste.abrir(shadowOf(lobLote).getNextStartedActivity()));
		assertNull(shadowOf(lobPedido.pai.getTabHost()).getSpecByTag("tabela"));
		contexto(lobPedido.abrir("item(ns)"), 0, 0);
		assertEquals("ERRO! Você não pode remover um item de um pedido já enviado.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, lobPedido.pedido().getListaItem().size());
		shadowOf(lobPedido.<Activity>abrir("dados")).clickMenuItem(0);
		assertEquals("ERRO! Pedido já foi enviado para empresa\nEste pedido não pode ser mais modificado.\n", ShadowToast.getTextOfLatestToast());

		// Context item 1 on the lot's row 1 writes that order's suggestion PDF, and the share then
		// fails as before.
		contexto(lobLote, 1, 1);
		assertEquals("Erro ao gerar o PDF\n\nWhatsApp ou WhatsApp Business não instalado", dialogo());
		assertPdf(pdf("sugestaoPedido#1"));
	}

	@Test
	public void recebidosMostraOPedidoDaEmpresaContraODoAparelhoSeuDetalheESeuPdf() throws Exception {
		trocar(pasta, "ped", "<pda>0</pda>", "<pda>1</pda>");
		obterDados();
		gravar(101, 1, 1001, 12, 0, 1002, 6, 0, 1003, 3, 0);
		ListActivity lobRecebidos = abrirPedido().abrir("recebidos");
		DateFormat lobData = DateFormat.getDateInstance(DateFormat.SHORT, Locale.FRANCE);
		// The row sets the company order against the device order: 196.5 − 186.3 = 10.2 missing,
		// and 186.3 / 196.5 is about 0.948, shown as 95%.
		assertEquals("#5001, " + lobData.format(new GregorianCalendar(2025, 1, 20).getTime()) + "\n101-MERCADO BOM PRECO\nRUA DAS FLORES, 100\nSAO PAULO/SP\n"
				+ "E #3, R$ 196.5\nR #2, R$ 186.3\nDiferença 1 item(ns)\nR$ 10.2(95%)", linha(lobRecebidos, 0));

		contexto(lobRecebidos, 1, 0);
		// Context item 1 opens the detail tabs for the row.
		Abas lobDetalhe = new Abas(AppTeste.abrir(shadowOf(lobRecebidos).getNextStartedActivity()));
		Activity lobDados = lobDetalhe.abrir("dados");
		assertTrue(texto(lobDados, R.id.txtPedidoPDA).startsWith("#1, " + lobData.format(new Date()) + "\nQtd Itens: 3"));
		assertTrue(texto(lobDados, R.id.txtPedido).startsWith("#5001, " + lobData.format(new GregorianCalendar(2025, 1, 20).getTime()) + "\nQtd Itens: 2"));
		// the order the tabs share keeps its values and items through its XML
		PedidoEmpresa lobPedido = (PedidoEmpresa) lobDados.getIntent().getSerializableExtra("PedidoEmpresa");
		// A copy built from the shared order's XML must print the same and hold an equal total;
		// compareTo ignores BigDecimal scale.
		PedidoEmpresa lobCopia = new PedidoEmpresa();
		assertEquals("", lobCopia.fromXML(lobPedido.toXML()));
		assertEquals(lobPedido.toString(), lobCopia.toString());
		assertEquals(0, lobPedido.getValorTotalPedido().compareTo(lobCopia.getValorTotalPedido()));
		assertEquals(2, ((ListView) lobDetalhe.<Activity>abrir("item(ns)").findViewById(R.id.lstPedidoItem)).getCount());
		// The item(ns)- tab lists the unserved item, product 1002.
		ListView lobNaoAtendidos = lobDetalhe.<Activity>abrir("item(ns)-").findViewById(R.id.lstPedidoItem);
		assertTrue(lobNaoAtendidos.getItemAtPosition(0).toString().startsWith("#1002, AGUA MINERAL 500ML"));
		assertEquals(1, lobNaoAtendidos.getCount());

		instalarWhatsApp();
		// Context item 2 writes the company order's PDF, named by its number, and shares it.
		contexto(lobRecebidos, 2, 0);
		assertPdf(pdf("5001"));
		assertCompartilhado(shadowOf(app).getNextStartedActivity());
	}
}
