/*
 * Drives the main screen's options menu under Robolectric, one test per menu entry. Each test
 * starts from a reset app and a fully set-up ORMobActivity, picks entries by their visible title
 * through escolher, and reads the outcome from the latest Toast, the next started activity, files
 * on disk or the stored configuration. Between picks the tests change shadowed platform state:
 * installed packages, external storage, phone permission, connectivity and secure settings. This
 * lets one test walk several branches in order. The update test also needs the sync server from
 * AppTeste and routes HTTP through JVM proxy properties, which it clears in finally.
 */
package com.zalbetec.ormob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;

import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** The main menu's options menu: each item as a seller picks it. */
@RunWith(RobolectricTestRunner.class)
public class MenuOpcoesTest {

	/**
	 * Rebuilt before every test; escolher and instalar both act on this instance.
	 */
	private ORMobActivity tela;
	/**
	 * Shadow of the application, used to grant permissions and to read intents started from the
	 * application context, such as the share intents below.
	 */
	private ShadowApplication app;

	@Before
	public void limpar() throws Exception {
		// Runs before the activity is built, so the screen starts from the state AppTeste.limpar
		// leaves and not from files written by an earlier test.
		AppTeste.limpar();
		app = shadowOf(RuntimeEnvironment.getApplication());
		// Granted before the activity is built, so anything the screen checks while starting
		// already sees these permissions; READ_PHONE_STATE is not among them.
		app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// setup() takes the activity through create, start and resume, so its views and menu
		// handling are ready when a test begins.
		tela = Robolectric.buildActivity(ORMobActivity.class).setup().get();
	}

	/** Opens the options menu with a long press on Back and picks the item with that text. */
	private void escolher(String pstItem) {
		// Idling the main looper lets any work posted by the long press run before the options
		// menu is read from the shadow.
		tela.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		Menu lobMenu = shadowOf(tela).getOptionsMenu();
		for (int linPos = 0; linPos < lobMenu.size(); linPos++) {
			// Titles must match exactly; the first matching item is the one selected.
			if (lobMenu.getItem(linPos).getTitle().toString().equals(pstItem)) {
				tela.onOptionsItemSelected(lobMenu.getItem(linPos));
				return;
			}
		}
		// The missing title becomes the failure message, so a renamed or removed entry is easy to
		// spot.
		throw new AssertionError(pstItem);
	}

	/**
	 * Registers a package with only a name in the shadow package manager, so the app's lookup for
	 * that package finds it installed.
	 */
	private void instalar(String pstPacote) {
		PackageInfo lobPacote = new PackageInfo();
		lobPacote.packageName = pstPacote;
		shadowOf(tela.getPackageManager()).installPackage(lobPacote);
	}

	@Test
	public void backupCopiaOBancoECompartilhaPeloWhatsApp() {
		// Where the backup copy is expected: ormob.db in the app's external Downloads folder.
		File lobCopia = new File(tela.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ormob.db");

		// No WhatsApp: the copy is made and the backup still reports success, with nothing shared.
		escolher("Backup do sistema");
		assertEquals("BACKUP concluído com SUCESSO!", ShadowToast.getTextOfLatestToast());
		// Equal lengths with the live database file "ormob" show that the whole file was copied.
		assertEquals(tela.getDatabasePath("ormob").length(), lobCopia.length());
		// With no target package installed, no share intent is started even though the backup
		// reports success.
		assertNull(app.getNextStartedActivity());

		// Only WhatsApp Business: it receives the copy.
		instalar("com.whatsapp.w4b");
		escolher("Backup do sistema");
		// getNextStartedActivity removes the intent from the queue, so each pick is checked
		// against only its own intent.
		Intent lobEnvio = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, lobEnvio.getAction());
		assertEquals("com.whatsapp.w4b", lobEnvio.getPackage());
		// The file is shared as a content URI under the app's fileprovider authority, with
		// "downloads" as the path segment, not as a plain file path.
		assertEquals("content://com.zalbetec.ormob.fileprovider/downloads/ormob.db",
				lobEnvio.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		// The database is gone: the copy fails and its error shows.
		tela.getDatabasePath("ormob").delete();
		escolher("Backup do sistema");
		// Only the prefix is fixed; the rest of the message is the text of the failure.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERRO! "));
	}

	@Test
	public void enviarInformacoesVerificaAMemoriaExterna() {
		// With storage unmounted, the action stops with the storage error before anything is sent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		escolher("Enviar informações do sistema");
		assertEquals("ERRO! Problema com a memória externa.\nVerifique se o cartão de memória esta disponível"
				+ " e se tem espaço livre.", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// After storage is mounted again and com.whatsapp is present, the send succeeds and its
		// intent targets that package.
		instalar("com.whatsapp");
		escolher("Enviar informações do sistema");
		assertEquals("Informações enviadas com SUCESSO!", ShadowToast.getTextOfLatestToast());
		assertEquals("com.whatsapp", app.getNextStartedActivity().getPackage());
	}

	@Test
	public void informacoesDoCelularSemPermissaoDoTelefone() {
		// As on a phone where READ_PHONE_STATE was never granted.
		shadowOf((TelephonyManager) tela.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		// Robolectric reports "robolectric" for manufacturer, model and device. No location is
		// set, so the coordinates read 0.0, and without the phone permission the phone fields show
		// "?".
		escolher("Informações sobre o Celular");
		String lstInfo = ShadowToast.getTextOfLatestToast();
		assertTrue(lstInfo, lstInfo.startsWith("Manufacturer: robolectric\nModel      : robolectric\n"));
		assertTrue(lstInfo, lstInfo.contains("Latitude   : 0.0\nLongitude  : 0.0\nDev SoftV  : ?\nLine1 #    : ?\n"));
		assertTrue(lstInfo, lstInfo.endsWith("Device     : robolectric\n"));
	}

	@Test
	public void abrirCatalogo() {
		escolher("Abrir Catálogo");
		// The catalogue entry starts a plain ACTION_VIEW of a fixed web address; nothing else is
		// checked.
		Intent lobIntent = shadowOf(tela).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, lobIntent.getAction());
		assertEquals("https://www.instagram.com/lojaexemplo/", lobIntent.getDataString());
	}

	@Test
	public void limparLoginApagaOsTokens() {
		Configuracao lobConfiguracao = new Configuracao();
		// Loads the stored configuration and writes it back with both tokens set, so "Limpar
		// Login" has something to erase.
		XML.fromFile(lobConfiguracao);
		lobConfiguracao.setAccessToken("acesso");
		lobConfiguracao.setRefreshToken("renovacao");
		XML.toFile(lobConfiguracao);

		escolher("Limpar Login");

		// A new object read from the file shows what was actually saved, not values left in
		// memory.
		lobConfiguracao = new Configuracao();
		XML.fromFile(lobConfiguracao);
		// Cleared tokens read back as empty strings, not null.
		assertEquals("", lobConfiguracao.getAccessToken());
		assertEquals("", lobConfiguracao.getRefreshToken());
	}

	@Test
	public void atualizarSemInternetOuSemFontesDesconhecidas() {
		ConnectivityManager lobConexao = (ConnectivityManager) tela.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored for the second half of the test.
		NetworkInfo lobRede = lobConexao.getActiveNetworkInfo();
		// A null active network is the offline case; the update stops with the connection error
		// and starts nothing.
		shadowOf(lobConexao).setActiveNetworkInfo(null);
		escolher("Atualizar Sistema");
		assertEquals("ERRO! Você NÃO esta CONECTADO a INTERNET.\nVERIFIQUE sua CONEXÃO e tente novamente.",
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tela).getNextStartedActivity());

		shadowOf(lobConexao).setActiveNetworkInfo(lobRede);
		// With INSTALL_NON_MARKET_APPS at 0, the update asks for unknown sources and opens the
		// security settings screen.
		Settings.Secure.putInt(tela.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
		escolher("Atualizar Sistema");
		assertEquals("Configure seu aparelho para instalar o ORMob marcando FONTES DESCONHECIDAS.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(tela).getNextStartedActivity().getAction());
	}

	@Test
	public void atualizarBaixaDoServidorERecusaArquivoQueNaoEOApp() throws Exception {
		// The test places a text file at dados/ftp/ormob/ORMob.apk under the folder from
		// AppTeste.iniciarSincronizacao and expects the update to download it and refuse it.
		Path lobPasta = AppTeste.iniciarSincronizacao();
		Path lobApk = lobPasta.resolve("dados/ftp/ormob/ORMob.apk");
		Files.createDirectories(lobApk.getParent());
		Files.write(lobApk, "não é o ORMob".getBytes(StandardCharsets.UTF_8));
		Configuracao lobConfiguracao = new Configuracao();
		XML.fromFile(lobConfiguracao);
		// updates.example reaches the stand-in through the JVM's HTTP proxy setting.
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The proxy port comes from the configured Host1 URL, so requests to any host name are
		// routed to the local server on that port.
		System.setProperty("http.proxyPort", String.valueOf(new URL(lobConfiguracao.getHost1()).getPort()));
		try {
			// Unknown sources are allowed, so the update goes past that check to the download.
			Settings.Secure.putInt(tela.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
			escolher("Atualizar Sistema");
			ProgressDialog lobDialogo = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertEquals("Obtendo atualização do servidor,\npor favor aguarde...", shadowOf(lobDialogo).getMessage());
			// The download runs off the main thread. This loop polls up to 200 times at 50 ms,
			// about 10 seconds, and idles the main looper each time so posted Toasts and the
			// dialog dismissal can run.
			for (int linVez = 0; linVez < 200 && ShadowToast.getTextOfLatestToast() == null; linVez++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("Arquivo de atualização inválido.", ShadowToast.getTextOfLatestToast());
			// After the refusal the progress dialog is closed and no ORMob.apk is left in the
			// app's external files folder.
			assertFalse(lobDialogo.isShowing());
			assertFalse(new File(tela.getExternalFilesDir(null), "ORMob.apk").exists());
		} finally {
			// Cleared in finally, so a failed assertion does not leave later tests in the same JVM
			// going through the proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
