/*
 * Shows the client last picked in the list tab along with that client's receivables. On every
 * resume it reads the client from its XML file, completes it through
 * ClienteAtualizarDados.encontrar, fills the text box and rebuilds the receivables list. A long
 * press on a receivable offers payment, which writes that receivable to file and opens
 * ContaReceberPagtoActivity. The options menu opens re-registration. Both menus end in
 * onMenuItemSelected. The location callbacks only show toasts.
 */
package com.zalbetec.cliente.visao;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.cliente.processo.ClienteAtualizarDados;
import com.zalbetec.contaReceber.modelo.ContaReceber;
import com.zalbetec.contaReceber.processo.ContaReceberAtualizarDados;
import com.zalbetec.contaReceber.visao.ContaReceberPagtoActivity;
import com.zalbetec.ormob.ORMobContaReceberArrayAdapter;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.lib.XML;

public class ClienteDetalheActivity extends Activity implements LocationListener {
	/**
	 * PAGAR (Menu.FIRST, which is 1) is the context item and mnuRecadastrar (2) the options item.
	 * Both are handled in onMenuItemSelected, so their ids must differ.
	 */
	private final static int PAGAR = Menu.FIRST;
	private final static int mnuGPS = 0;
	private final static int mnuRecadastrar = Menu.FIRST + 1;

	private ListView lstParcela;
	private EditText txtCliente;
	/**
	 * One instance for the activity's life, filled in place on each resume by XML.fromFile and
	 * then encontrar.
	 */
	private Cliente lCliente;
	private ClienteAtualizarDados clienteAtualizarDados;
	private ContaReceberAtualizarDados contaReceberAtualizarDados;

	/**
	 * Builds a new adapter from the receivables of the current client code. lCliente must already
	 * be loaded by onResume.
	 */
	private void povoarListaParcela() {
		ORMobContaReceberArrayAdapter adtParcela = new ORMobContaReceberArrayAdapter(
				this, android.R.layout.simple_list_item_1,
				contaReceberAtualizarDados.obterContasPorCliente(lCliente
						.getCodigo()));
		lstParcela.setAdapter(adtParcela);
	}

	private void initInterface() {
		txtCliente = (EditText) findViewById(R.id.txtDetalheCliente);
		lstParcela = (ListView) findViewById(R.id.lstParcelaCliente);
		lstParcela.setTextFilterEnabled(true);
		// A long press on a receivable row opens onCreateContextMenu.
		registerForContextMenu(lstParcela);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cliente_detalhe);

		lCliente = new Cliente();
		clienteAtualizarDados = new ClienteAtualizarDados();
		contaReceberAtualizarDados = new ContaReceberAtualizarDados();

		initInterface();
	}

	/**
	 * This runs again each time the tab is shown, so the detail follows the client that the list
	 * tab last wrote to file.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Clears the text first so a failed load leaves no earlier client on screen.
		txtCliente.setText("");

		String lstErro = XML.fromFile(lCliente);
		// A non-empty String from XML.fromFile is treated as no client chosen.
		if (!lstErro.equals("")) {
			Toast.makeText(
					this,
					"Você deve escolher um CLIENTE na lista.",
					Toast.LENGTH_SHORT).show();
		} else {
			// Fills the rest of lCliente from the database. An empty return means found.
			lstErro = clienteAtualizarDados.encontrar(lCliente);
			if (lstErro.equals("")) {
				txtCliente.setText(
					lCliente.toString() + "\n" + 
					lCliente.formatarCPFCNPJ() + "\n" + 
					lCliente.getEndereco() + "\n" + 
					lCliente.getCidade()
					+ " / " + lCliente.getUF()
					+ "\n" + lCliente.getTelefone());
				povoarListaParcela();
			} else {
				// Clears the list so a previous client's receivables are not left beside the
				// error.
				lstParcela.setAdapter(null);
				Toast.makeText(this, lstErro, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Contas a Receber");
		menu.add(0, PAGAR, 0, "Fazer pagamento");
	}

	/**
	 * Handles both the context item PAGAR and the options item mnuRecadastrar. It returns true for
	 * any id.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent it = null;
		switch (item.getItemId()) {
		case PAGAR:
			// info.position is the row that was long-pressed.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();

			ContaReceber lContaReceber = (ContaReceber) lstParcela
					.getItemAtPosition(info.position);

			// A remaining value of zero means the receivable is paid, and payment is refused. For
			// example, 0.00 shows the toast, while 15.50 opens the payment screen.
			if (lContaReceber.getValorPagar().doubleValue() == 0) {
				Toast.makeText(
						this,
						"CONTA PAGA!\n"
								+ "Esta parcela já esta foi QUITADA e não pode mais receber pagamentos.",
						Toast.LENGTH_LONG).show();
			} else {
				// Writes the chosen receivable to its XML file before opening the payment screen.
				// This is the same file handoff used for the client.
				XML.toFile(lContaReceber);
				it = new Intent(this, ContaReceberPagtoActivity.class);
				startActivity(it);
			}
			break;
		case mnuRecadastrar:
			it = new Intent(this, ClienteRecadastrarActivity.class);
			startActivity(it);
			break;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, mnuRecadastrar, 0, "Recadastrar Cliente").setIcon(
				android.R.drawable.ic_menu_agenda);

		return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// A long press on Back rebuilds the options menu and opens it instead of leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			invalidateOptionsMenu();
			openOptionsMenu();
			return true;
		}

		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Shows the fix as a toast, for example "LAT, LOG: -23.5, -46.6".
		double lat = location.getLatitude();
		double lng = location.getLongitude();

		Toast.makeText(this,
				"LAT, LOG: " + String.valueOf(lat) + ", " + String.valueOf(lng),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onProviderDisabled(String provider) {
		Toast.makeText(this, "Disabled provider " + provider,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onProviderEnabled(String provider) {
		Toast.makeText(this, "Enabled new provider " + provider,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
