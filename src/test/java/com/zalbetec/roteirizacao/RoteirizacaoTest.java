/*
 * Exercises the seller login on the configuration screen and the visit workflow of the route tab
 * end to end: check-in, new order, reason for no sale, reschedule and check-out. The app talks to
 * the two HTTP servers that ServidorApi starts on loopback. Each visit action is sent as a context
 * menu item through escolher and confirmed on the latest dialog. It is then checked three ways:
 * the toast text, the row text and color drawn by the list adapter, and the JSON file the server
 * writes for each received record. The helpers share the menu activity, the route controller and
 * the server, which iniciar recreates for each test. linha, visita and escolher read rota, so
 * abrirAba must run first.
 */
package com.zalbetec.roteirizacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalbetec.cliente.processo.ClienteAtualizarDados;
import com.zalbetec.condicaoPagamento.processo.CondicaoPagamentoAtualizarDados;
import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.AppTeste;
import com.zalbetec.ormob.ORMobActivity;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.configuracao.persistencia.ConfiguracaoSQLite;
import com.zalbetec.ormob.configuracao.visao.ConfiguracaoActivity;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.pedido.modelo.PedidoItem;
import com.zalbetec.pedido.visao.PedidoDadosActivity;
import com.zalbetec.pedido.visao.RoteirizacaoPedidoActivity;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.produto.processo.ProdutoAtualizarDados;
import com.zalbetec.roteirizacao.modelo.Roteirizacao;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoCheckIn;
import com.zalbetec.roteirizacao.processo.RoteirizacaoApiProcesso;
import com.zalbetec.roteirizacao.processo.RoteirizacaoProcesso;
import com.zalbetec.token.KeycloakTokenParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import stubs.ServidorApi;

/**
 * Login on Configuração and the day's visits on Pedido → Roteirização, against the REST API and
 * sign-in stand-in (stubs/ServidorApi) started on free ports.
 */
@RunWith(RobolectricTestRunner.class)
public class RoteirizacaoTest {

	/**
	 * These item ids are passed by escolher straight to onMenuItemSelected, so they have to match
	 * the ids the route activity gives its context menu.
	 */
	private static final int cCHECKIN = Menu.FIRST;
	private static final int cNOVO = Menu.FIRST + 1;
	private static final int cCHECKOUT = Menu.FIRST + 2;
	private static final int cMOTIVO = Menu.FIRST + 3;
	private static final int cREAGENDAMENTO = Menu.FIRST + 4;

	/**
	 * The server writes each received visit here as <tipo>-<id>.json, recebido reads it back, and
	 * JUnit removes the folder after each test.
	 */
	@Rule
	public TemporaryFolder recebidos = new TemporaryFolder();

	private ServidorApi servidor;
	private ORMobActivity menu;
	/**
	 * Built by abrirAba and still null in tests that never open the route tab, which parar checks.
	 */
	private ActivityController<RoteirizacaoPedidoActivity> rota;

	@Before
	public void iniciar() throws Exception {
		AppTeste.limpar();
		// Port 0 makes each server bind a free port, so the real addresses are read back through
		// getApi and getKeyCloak.
		servidor = ServidorApi.iniciar(0, 0, recebidos.getRoot());
		menu = Robolectric.buildActivity(ORMobActivity.class).setup().get();
		// The last two arguments are the addresses of the servers just started, so the app's login
		// and visit calls reach them.
		AppTeste.apontarServidores("http://127.0.0.1:8081/", "http://127.0.0.1:8082/", servidor.getApi(), servidor.getKeyCloak());
		// Granting fine location and setting a last known GPS fix lets check-in and check-out
		// record -23.5505, -46.6333, which the tests later find in the posted JSON.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location lobPosicao = new Location(LocationManager.GPS_PROVIDER);
		lobPosicao.setLatitude(-23.5505);
		lobPosicao.setLongitude(-46.6333);
		lobPosicao.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) menu.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, lobPosicao);
	}

	@After
	public void parar() {
		if (rota != null) {
			// Runs the route activity's lifecycle through to destroy, and only when a test opened
			// it.
			rota.pause().stop().destroy();
		}
		// Both servers are stopped every time so the next test binds new ones.
		servidor.parar();
	}

	@Test
	public void loginGuardaTokensEIdsEBaixaARoteirizacao() throws Exception {
		// Seller code 12 must match the user's own code on the server; a user whose code differs
		// ends offline, as visitaOfflineEnviadaPorEnviarDados shows.
		ConfiguracaoActivity lobTela = entrar("vendedor", "senha123", "12");
		esperarToast("LOGIN realizado e ROTEIRIZAÇÃO obtida com sucesso!");

		assertEquals("ROTEIRIZAÇÃO OK!", ((TextView) lobTela.findViewById(R.id.statusRoteirizacao)).getText().toString());
		Configuracao configuracao = new Configuracao();
		// Reading the configuration back from its XML file checks what login saved, not what the
		// screen shows.
		XML.fromFile(configuracao);
		assertEquals("senha123", configuracao.getSenha());
		// A token that has not expired shows that login stored a freshly issued one; the server
		// gives access tokens 300 seconds of life.
		assertFalse(new KeycloakTokenParser(configuracao.getAccessToken()).isExpired());
		assertFalse(configuracao.getRefreshToken().isEmpty() || configuracao.getTokenId().isEmpty());
		assertEquals("c55265e5-3cec-5000-8c1c-70e89920cd4f", configuracao.getUserId());
		assertEquals("357f5349-8f90-5ae8-a7b0-ab19b6c17dfe", configuracao.getDomainId());
		assertEquals("c2389cdc-1641-5af9-91ab-79656c8a211a", configuracao.getVendedorId());
		// Login also stores this seller's routes locally, and 28 is the count expected from the
		// server's data file.
		assertEquals(28, new RoteirizacaoProcesso().obter().size());
	}

	@Test
	public void loginRecusadoComAMensagemDeCadaCaso() throws Exception {
		// Empty credentials produce no toast at all, so the looper is idled before counting,
		// letting any posted toast appear first.
		entrar("", "", "12");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		// A missing seller code is refused at once, so the toast is read without waiting.
		entrar("vendedor", "senha123", "");
		assertEquals("Informe o código do vendedor.", ShadowToast.getTextOfLatestToast());

		// A wrong password gets a 401 from the sign-in server, and the route status then reports
		// that no route is configured.
		ConfiguracaoActivity lobTela = entrar("vendedor", "errada", "12");
		esperarToast("ERRO! Verifique se o usuário e senha estão corretos.");
		assertEquals("Não há roteirização configurada!", ((TextView) lobTela.findViewById(R.id.statusRoteirizacao)).getText().toString());
	}

	@Test
	public void abaRoteirizacaoListaAsVisitasDoDia() throws Exception {
		entrarComClientes();
		abrirAba();

		// Only today's visits are listed: four rows, matching the four clients loaded.
		assertEquals(4, rota.get().getListView().getCount());
		assertEquals(0, linha(101));
		TextView lobVisita = visita(101);
		// The line starts with today's weekday taken from Roteirizacao.diaSemanaFromDay, so the
		// assertion holds on any day; the CNPJ 11222333000181 is shown formatted.
		assertEquals(Roteirizacao.diaSemanaFromDay(new Date()) + ", Semanalmente,\nMERCADO BOM PRECO-101,\n11.222.333/0001-81"
				+ "\nSem CheckIn/CheckOut e sem Reagendamento", lobVisita.getText().toString());
		// White marks a visit with no check-in, check-out or reschedule.
		assertEquals(Color.WHITE, lobVisita.getCurrentTextColor());
	}

	@Test
	public void checkInUmDeCadaVez() throws Exception {
		entrarComClientes();
		abrirAba();

		// fazerCheckIn has already waited for the success toast and reloaded the list, so the
		// stored check-in carries its sent time.
		RoteirizacaoCheckIn lobCheckIn = fazerCheckIn(101);
		assertNotNull(lobCheckIn.getCheckInEnviadoEm());
		// The server saved the POST body as checkin-<id>.json, and the coordinates are the GPS fix
		// set in iniciar.
		assertTrue(recebido("checkin-" + lobCheckIn.getCheckInId()).contains("\"checkin_latitude\":-23.5505,\"checkin_longitude\":-46.6333"));
		// sent from a device away from UTC, the time still goes in UTC, as its "Z" says
		new File(recebidos.getRoot(), "checkin-" + lobCheckIn.getCheckInId() + ".json").delete();
		Configuracao configuracao = new Configuracao();
		XML.fromFile(configuracao);
		// The default zone is saved and restored around the call so the JVM's zone is unchanged
		// for later steps.
		TimeZone lobFuso = TimeZone.getDefault();
		ShadowToast.reset();
		TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
		// The same check-in is posted again directly; its file was deleted above because the
		// server answers 409 [ROT1000] to content identical to what it stored.
		new RoteirizacaoApiProcesso(configuracao, rota.get()).registrarCheckIn(lobCheckIn);
		TimeZone.setDefault(lobFuso);
		esperarToast("CHECKIN registrado com sucesso.");
		// The expected time is formatted in UTC with a literal Z, so it matches only if the app
		// converted from the São Paulo zone instead of writing local time.
		SimpleDateFormat lobUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		lobUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertTrue(recebido("checkin-" + lobCheckIn.getCheckInId()).contains("\"checkin_data_hora\":\"" + lobUTC.format(lobCheckIn.getCheckInDataHora()) + "\""));
		// visita redraws the row through the adapter, so its text and green color show the state
		// after check-in.
		assertTrue(visita(101).getText().toString().contains("\nCHECKIN realizado "));
		assertEquals(Color.GREEN, visita(101).getCurrentTextColor());

		// A second client's check-in is refused while 101's is open, and the refusal comes as a
		// dialog message rather than a toast.
		escolher(102, cCHECKIN);
		assertEquals("Você não pode fazer 2 CHECKIN's ao mesmo tempo.", mensagem());
	}

	@Test
	public void novoPedidoTravadoNoClienteERegistradoNaVisita() throws Exception {
		entrarComClientes();
		// "Obter Dados" just done (orders are refused 12 h after it), with a payment term and a product
		new ConfiguracaoSQLite().atualizarObterDadosDataHora(new Date());
		// Payment term 1 and product 1001 are synced straight from XML, so the order can use them
		// without a server call.
		new CondicaoPagamentoAtualizarDados().atualizar(new StringBuilder("<cpg><cod>1</cod><nom>A VISTA</nom><bol>0</bol><ctp>1</ctp></cpg>"));
		Configuracao configuracao = new Configuracao();
		XML.fromFile(configuracao);
		ProdutoAtualizarDados produtoAtualizarDados = new ProdutoAtualizarDados(configuracao);
		produtoAtualizarDados.atualizar(new StringBuilder("<prd><cod>1001</cod><des>AGUA MINERAL 500ML</des><und>UN</und><qtd>100</qtd><val>2.50</val></prd>"));
		abrirAba();
		RoteirizacaoCheckIn lobCheckIn = fazerCheckIn(101);

		escolher(101, cNOVO);
		// The new-order action starts the tabbed order activity, and its "dados" tab intent is
		// then launched on its own to reach that screen.
		TabActivity lobPedidoActivity = (TabActivity) AppTeste.abrir(shadowOf(rota.get()).getNextStartedActivity());
		Intent lobAbaDados = shadowOf(shadowOf(lobPedidoActivity.getTabHost()).getSpecByTag("dados")).getContentAsIntent();
		PedidoDadosActivity lobDados = (PedidoDadosActivity) AppTeste.abrir(lobAbaDados);
		TextView lobCliente = lobDados.findViewById(R.id.cmbCliente);
		// A disabled client field keeps an order started from a visit on that visit's client.
		assertFalse(lobCliente.isEnabled());
		assertTrue(lobCliente.getText().toString().contains("MERCADO BOM PRECO"));

		// the item as the Produto tab adds it to the order the tabs share
		Pedido lobPedido = (Pedido) lobAbaDados.getSerializableExtra("Pedido");
		Produto lobProduto = new Produto();
		lobProduto.setCodigo(1001);
		produtoAtualizarDados.encontrar(lobProduto);
		PedidoItem lobItem = new PedidoItem();
		lobItem.setProduto(lobProduto);
		lobItem.setQuantidade(new BigDecimal(2));
		lobItem.setValorUnitario(lobProduto.getValor());
		// An empty string from addItem means the item was accepted into the order shared by the
		// tabs.
		assertEquals("", lobPedido.addItem(lobItem, null));
		((Spinner) lobDados.findViewById(R.id.spiCondicaoPagto)).setSelection(1);
		// Menu item 0 saves the order; its toast is read at once, while the order's post for the
		// visit is awaited separately.
		shadowOf(lobDados).clickMenuItem(0);
		assertEquals("Pedido gravado com sucesso!", ShadowToast.getTextOfLatestToast());
		esperarToast("PEDIDO registrado com sucesso.");

		// The order number is linked to 101's check-in both locally and in the
		// pedido-<checkinId>.json file the server wrote.
		assertEquals(lobPedido.getNumero(), checkIn(101).getPedidoNumero());
		assertTrue(recebido("pedido-" + lobCheckIn.getCheckInId()).contains("\"pedido_numero\":" + lobPedido.getNumero()));
	}

	@Test
	public void motivoNaoPositivacaoLiberaOCheckOut() throws Exception {
		entrarComClientes();
		abrirAba();
		// Only the check-in id is kept, because it names the server files checked below.
		String lstCheckInId = fazerCheckIn(101).getCheckInId();

		// Right after check-in, check-out is refused until the visit has an order, a reason or a
		// reschedule.
		escolher(101, cCHECKOUT);
		assertEquals("Você não pode fazer o CHECKOUT sem fazer um pedido, não positivar ou reagendar.", mensagem());

		informarMotivo(101);
		esperarToast("NAO_POS registrado com sucesso.");
		// The reason at spinner position 2 is sent as CLIENTE_INADIMPLENTE, with the note typed in
		// the dialog.
		assertTrue(recebido("nao-pos-" + lstCheckInId).contains("\"nao_pos_motivo\":\"CLIENTE_INADIMPLENTE\",\"nao_pos_obs\":\"SEM LIMITE\""));
		assertTrue(visita(101).getText().toString().contains("\nNÃO POSITIVADO, Cliente Inadimplente registrado "));

		escolher(101, cCHECKOUT);
		// Check-out asks for confirmation, and the positive button sends it.
		responder(DialogInterface.BUTTON_POSITIVE);
		esperarToast("CHECKOUT registrado com sucesso.");
		// The check-out goes into the same check-in file, which the server overwrites because the
		// content changed.
		assertTrue(recebido("checkin-" + lstCheckInId).contains("\"checkout_latitude\":-23.5505"));
		assertTrue(visita(101).getText().toString().contains("\nCHECKOUT realizado "));
		// After a no-sale reason and a check-out, the row turns light red, rgb(255, 127, 127).
		assertEquals(Color.rgb(0xFF, 0x7F, 0x7F), visita(101).getCurrentTextColor());

		// a second visit to the client on the same day still gives one row per client
		fazerCheckIn(101);
		assertEquals(4, rota.get().getListView().getCount());
	}

	@Test
	public void reagendamentoSemEComCheckIn() throws Exception {
		entrarComClientes();
		abrirAba();

		// Client 102 has no check-in, so the reschedule goes to the top-level reagendamentos path,
		// with the route id carried in the body.
		reagendar(102);

		// The row's item supplies the reschedule id that names the server file.
		Roteirizacao lobVisita = (Roteirizacao) rota.get().getListView().getItemAtPosition(linha(102));
		assertTrue(recebido("reagendamentos-" + lobVisita.getReagendamento().getReagendamentoId())
				.contains("\"roteirizacao_id\":\"" + lobVisita.getRoteirizacaoId() + "\""));
		String lstTexto = visita(102).getText().toString();
		assertTrue(lstTexto, lstTexto.contains("\nREAGENDAMENTO, motivo Estabelecimento Fechado, reagendado para "));
		assertTrue(lstTexto, lstTexto.endsWith(" mas NÃO APROVADO"));
		// An unapproved reschedule shows in light yellow, rgb(255, 255, 127).
		assertEquals(Color.rgb(0xFF, 0xFF, 0x7F), visita(102).getCurrentTextColor());

		// after a check-in, the reschedule goes under the check-in's path
		String lstCheckInId = fazerCheckIn(101).getCheckInId();
		reagendar(101);
		// Pausing and resuming reloads the list, so the row read next carries the new reschedule.
		rota.pause().resume();
		lobVisita = (Roteirizacao) rota.get().getListView().getItemAtPosition(linha(101));
		// The stored file's first line is the request line, which shows the path nested under the
		// open check-in.
		assertTrue(recebido("reagendamentos-" + lobVisita.getReagendamento().getReagendamentoId())
				.startsWith("POST /roteirizacoes/" + lobVisita.getRoteirizacaoId() + "/checkins/" + lstCheckInId + "/reagendamentos"));

		// the visit's check-in, as its row joins them, keeps the reschedule through its XML
		RoteirizacaoCheckIn lobCheckIn = lobVisita.getCheckIn();
		// The reschedule is attached first so toXML includes it; fromXML returns an empty string
		// on success, and both toString results must match.
		lobCheckIn.setReagendamento(lobVisita.getReagendamento());
		RoteirizacaoCheckIn lobCopia = new RoteirizacaoCheckIn();
		assertEquals("", lobCopia.fromXML(lobCheckIn.toXML()));
		assertEquals(lobCheckIn.toString(), lobCopia.toString());
	}

	@Test
	public void visitaOfflineEnviadaPorEnviarDados() throws Exception {
		entrarComClientes();
		// The supervisor's seller code differs from 12, so the app falls to offline mode and the
		// visits below are kept locally.
		ConfiguracaoActivity lobTela = entrar("supervisor", "senha456", "12");
		esperarToast("ERRO! O código de vendedor do usuário não é o mesmo digitado em configuração.");
		assertEquals("MODO OFFLINE! Faça o LOGIN novamente.", ((TextView) lobTela.findViewById(R.id.statusRoteirizacao)).getText().toString());

		abrirAba();
		// Offline, check-in is only confirmed on the dialog and no success toast is awaited; the
		// empty folder below proves nothing was posted.
		escolher(101, cCHECKIN);
		responder(DialogInterface.BUTTON_POSITIVE);
		informarMotivo(101);
		escolher(101, cCHECKOUT);
		responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, recebidos.getRoot().list().length);

		// Logging in as the seller again restores online mode, and Enviar Dados then posts the
		// stored visit, with its reason and check-out, as one check-in record.
		entrar("vendedor", "senha123", "12");
		esperarToast("LOGIN realizado e ROTEIRIZAÇÃO obtida com sucesso!");
		enviarDados();
		String lstCheckIn = recebido("checkin-" + checkIn(101).getCheckInId());
		assertTrue(lstCheckIn.contains("\"nao_pos_motivo\":\"CLIENTE_INADIMPLENTE\""));
		assertTrue(lstCheckIn.contains("\"checkout_data_hora\""));
		// An empty list of unsent check-ins means the sent marks were saved after the upload.
		assertTrue(new RoteirizacaoProcesso().obterCheckInCheckOutNaoEnviados().isEmpty());

		// the mark lost after the server stored the visit: sent again, [ROT1000] counts as sent
		DBConexao.open().execSQL("UPDATE roteirizacao_checkin SET checkout_enviado_em = NULL");
		// The connection opened for the raw update is closed before the app uses the database
		// again.
		DBConexao.close();
		// The resend matches the stored file exactly, so the server answers 409 with [ROT1000];
		// the list stays empty only if the app counts that reply as sent.
		enviarDados();
		assertTrue(new RoteirizacaoProcesso().obterCheckInCheckOutNaoEnviados().isEmpty());
	}

	@Test
	public void tokenExpiradoRenovadoEAChamadaRepetida() throws Exception {
		entrarComClientes();
		// five minutes later: the access token has expired
		Configuracao configuracao = new Configuracao();
		XML.fromFile(configuracao);
		String lstRenovacao = configuracao.getRefreshToken();
		// The payload {"exp":1} puts expiry one second after the epoch, so the app has to refresh
		// the token before its next call.
		configuracao.setAccessToken("e30." + Base64.getUrlEncoder().withoutPadding().encodeToString("{\"exp\":1}".getBytes()) + ".");
		XML.toFile(configuracao);
		abrirAba();

		// The check-in triggers the refresh: afterwards the saved configuration holds a valid
		// access token and a new refresh token, and the check-in still reaches the server.
		RoteirizacaoCheckIn lobCheckIn = fazerCheckIn(101);
		XML.fromFile(configuracao);
		assertFalse(new KeycloakTokenParser(configuracao.getAccessToken()).isExpired());
		assertNotEquals(lstRenovacao, configuracao.getRefreshToken());
		assertTrue(recebido("checkin-" + lobCheckIn.getCheckInId()).startsWith("POST /roteirizacoes/"));
	}

	/** Configuração: types user, password and seller code and presses Login. */
	private ConfiguracaoActivity entrar(String pstUsuario, String pstSenha, String pstCodigo) throws Exception {
		// Resetting toasts first keeps an earlier message from satisfying a later esperarToast.
		ShadowToast.reset();
		((GridView) menu.findViewById(R.id.GridView)).performItemClick(null, 6, 6);
		// Cell 6 of the main grid opens the configuration screen, and AppTeste.abrir launches the
		// captured intent.
		ConfiguracaoActivity lobTela = (ConfiguracaoActivity) AppTeste.abrir(shadowOf(menu).getNextStartedActivity());
		((EditText) lobTela.findViewById(R.id.edtUsuario)).setText(pstUsuario);
		((EditText) lobTela.findViewById(R.id.edtSenha)).setText(pstSenha);
		((TextView) lobTela.findViewById(R.id.edtCodigoVendedor)).setText(pstCodigo);
		// Login finishes after the click returns, so callers wait for its result toast.
		lobTela.findViewById(R.id.btnLogin).performClick();
		return lobTela;
	}

	/** The seller logged in, with the route's clients as the sync brings them. */
	private void entrarComClientes() throws Exception {
		entrar("vendedor", "senha123", "12");
		esperarToast("LOGIN realizado e ROTEIRIZAÇÃO obtida com sucesso!");
		// Clients are stored after login, and codes 101 to 104 are the ones the route rows are
		// looked up by.
		new ClienteAtualizarDados().atualizar(new StringBuilder(
				"<cli><cod>101</cod><nom>MERCADO BOM PRECO</nom><cfj>11222333000181</cfj></cli>"
				+ "<cli><cod>102</cod><nom>PADARIA PAO QUENTE</nom><cfj>22333444000172</cfj></cli>"
				+ "<cli><cod>103</cod><nom>JOSE DA SILVA</nom><cfj>12345678909</cfj></cli>"
				+ "<cli><cod>104</cod><nom>SUPERMERCADO REDE UNIDA</nom><cfj>33444555000163</cfj></cli>"));
	}

	/** Main menu → Pedido → tab "Roteirização". */
	private void abrirAba() throws Exception {
		((GridView) menu.findViewById(R.id.GridView)).performItemClick(null, 0, 0);
		// The order screen is a TabActivity; the route tab's intent gets its own controller in
		// rota so tests can pause and resume it.
		TabActivity lobLista = (TabActivity) AppTeste.abrir(shadowOf(menu).getNextStartedActivity());
		rota = Robolectric.buildActivity(RoteirizacaoPedidoActivity.class,
				shadowOf(shadowOf(lobLista.getTabHost()).getSpecByTag("roteirizacao")).getContentAsIntent()).setup();
	}

	/** Long-press on the client's visit, then a context menu item. */
	private void escolher(int pinCodigoCliente, int pinItem) {
		// linha returns -1 when the client has no row, and that position is then passed on
		// unchanged.
		final int linPosicao = linha(pinCodigoCliente);
		// Instead of a real long press, the item's getMenuInfo gives an AdapterContextMenuInfo
		// with the row's position, as a long press on that row would.
		rota.get().onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(pinItem) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, linPosicao, linPosicao);
			}
		});
	}

	/** CheckIn confirmed and registered; the list shown again later holds the confirmed check-in. */
	private RoteirizacaoCheckIn fazerCheckIn(int pinCodigoCliente) throws Exception {
		ShadowToast.reset();
		escolher(pinCodigoCliente, cCHECKIN);
		responder(DialogInterface.BUTTON_POSITIVE);
		esperarToast("CHECKIN registrado com sucesso.");
		// Pausing and resuming makes the activity show the list again; checkIn then reads the
		// stored check-in from the database.
		rota.pause().resume();
		return checkIn(pinCodigoCliente);
	}

	/** Reagendamento: "Estabelecimento Fechado", for the next day offered, registered. */
	private void reagendar(int pinCodigoCliente) throws Exception {
		ShadowToast.reset();
		escolher(pinCodigoCliente, cREAGENDAMENTO);
		// The reschedule dialog is the latest one shown, and spinner position 1 is chosen for both
		// the reason and the date.
		Dialog lobDialogo = ShadowDialog.getLatestDialog();
		((Spinner) lobDialogo.findViewById(R.id.spiMotivoReagendamento)).setSelection(1);
		((Spinner) lobDialogo.findViewById(R.id.spiReagendarPara)).setSelection(1);
		lobDialogo.findViewById(R.id.submit_button).performClick();
		esperarToast("REAGENDAMENTO registrado com sucesso.");
	}

	/** Motivo não Positivação: "Cliente Inadimplente" with a note, saved. */
	private void informarMotivo(int pinCodigoCliente) {
		ShadowToast.reset();
		escolher(pinCodigoCliente, cMOTIVO);
		Dialog lobDialogo = ShadowDialog.getLatestDialog();
		((Spinner) lobDialogo.findViewById(R.id.spiMotivoNaoPos)).setSelection(2);
		((EditText) lobDialogo.findViewById(R.id.txtObservacao)).setText("SEM LIMITE");
		// Unlike reagendar, this waits for no toast; callers wait for it themselves, or nothing is
		// sent while offline.
		lobDialogo.findViewById(R.id.submit_button).performClick();
	}

	/** Main menu → Conexão → Enviar Dados, until the visits not sent are reported sent. */
	private void enviarDados() throws Exception {
		((GridView) menu.findViewById(R.id.GridView)).performItemClick(null, 1, 1);
		// Toasts are reset after the Conexão screen is opened, and the second cell of its grid
		// then runs Enviar Dados.
		ShadowToast.reset();
		((GridView) AppTeste.abrir(shadowOf(menu).getNextStartedActivity()).findViewById(R.id.gridView)).performItemClick(null, 1, 1);
		esperarToast("CHECKIN completo registrado com sucesso.");
	}

	private int linha(int pinCodigoCliente) {
		ListView lobLista = rota.get().getListView();
		// Linear scan by client code; it returns -1 when no row has that code.
		for (int linPosicao = 0; linPosicao < lobLista.getCount(); linPosicao++) {
			if (((Roteirizacao) lobLista.getItemAtPosition(linPosicao)).getCodigoCliente() == pinCodigoCliente) {
				return linPosicao;
			}
		}
		return -1;
	}

	/** The visit's row as the list draws it. */
	private TextView visita(int pinCodigoCliente) {
		ListView lobLista = rota.get().getListView();
		// getView with no recycled view draws a fresh row, so its text and color follow the
		// current item.
		return lobLista.getAdapter().getView(linha(pinCodigoCliente), null, lobLista).findViewById(android.R.id.text1);
	}

	private static RoteirizacaoCheckIn checkIn(int pinCodigoCliente) {
		// This reads today's visits from the database, not the list on screen, and returns null
		// when the client has no visit.
		for (Roteirizacao lobVisita : new RoteirizacaoProcesso().obterRoteirizacaoDia()) {
			if (lobVisita.getCodigoCliente() == pinCodigoCliente) {
				return lobVisita.getCheckIn();
			}
		}
		return null;
	}

	private String recebido(String pstNome) throws Exception {
		File lobArquivo = new File(recebidos.getRoot(), pstNome + ".json");
		// A missing file gives an empty string, so contains and startsWith assertions fail instead
		// of throwing.
		return lobArquivo.isFile() ? Files.readString(lobArquivo.toPath()) : "";
	}

	private static String mensagem() {
		// Refusals are shown as alert messages, so this reads the message text of the latest
		// dialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private static void responder(int pinBotao) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(pinBotao).performClick();
		// Idling the main looper runs the work the button click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void esperarToast(String pstTexto) throws Exception {
		// Polls until the latest toast has this text; if the wait ends without it, the
		// assertEquals below reports the actual text.
		AppTeste.esperar(() -> pstTexto.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(pstTexto, ShadowToast.getTextOfLatestToast());
	}
}
