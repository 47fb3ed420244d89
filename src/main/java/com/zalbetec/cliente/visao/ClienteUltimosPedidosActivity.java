/*
 * Shows the client last picked in the list tab along with that client's company orders. It reuses
 * the detail layout and its view ids. On every resume it reads the client from the XML client
 * file, completes it through encontrar and lists orders by the client code. A long press on an
 * order opens PedidoEmpresaDetalheActivity with the order as an Intent extra. The options item
 * asks for one GPS fix, which onLocationChanged shows. onDestroy removes the location callbacks.
 */
package com.zalbetec.cliente.visao;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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
import com.zalbetec.ormob.ORMobPedidoEmpresaArrayAdapter;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.pedido.modelo.PedidoEmpresa;
import com.zalbetec.pedido.processo.PedidoEmpresaProcesso;
import com.zalbetec.pedido.visao.PedidoEmpresaDetalheActivity;

public class ClienteUltimosPedidosActivity extends Activity implements LocationListener {
	/**
	 * PEDIDO (Menu.FIRST, which is 1) is the context item and mnuGPS (0) the options item. Both
	 * land in onMenuItemSelected, so the ids must stay distinct.
	 */
	private final static int PEDIDO = Menu.FIRST ;
	private final static int mnuGPS = 0;

	private ListView lstPedido;
	private EditText txtCliente;
	private Cliente lCliente;
	private ClienteAtualizarDados clienteAtualizarDados;
	private PedidoEmpresaProcesso pedidoEmpresaProcesso;
	
	/**
	 * The order query takes the client code as a String, so the numeric code is converted first.
	 */
	private void povoarListaPedido() {
		ORMobPedidoEmpresaArrayAdapter adtPedido = new ORMobPedidoEmpresaArrayAdapter(this, android.R.layout.simple_list_item_1,
						pedidoEmpresaProcesso.obterPorCliente(String.valueOf(lCliente.getCodigo())));
		lstPedido.setAdapter(adtPedido);
	}
	
	private void initInterface() {
		txtCliente = (EditText) findViewById(R.id.txtDetalheCliente);
		// Reuses the receivables list id from the cliente_detalhe layout. Here it holds orders.
		lstPedido = (ListView) findViewById(R.id.lstParcelaCliente);
		lstPedido.setTextFilterEnabled(true);
		registerForContextMenu(lstPedido);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cliente_detalhe);

		lCliente = new Cliente();
		clienteAtualizarDados = new ClienteAtualizarDados();
		pedidoEmpresaProcesso = new PedidoEmpresaProcesso();
		
		initInterface();
	}

	@Override	
	public void onBackPressed() {
	  super.onBackPressed();
	  finish();
	}

	@Override
	protected void onDestroy() {
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Clears the text first so a failed load leaves no earlier client on screen.
		txtCliente.setText("");

		String lstErro = XML.fromFile(lCliente);
		if (!lstErro.equals("")) {
			Toast.makeText(
					this,
					"Você deve escolher um CLIENTE na lista.",
					Toast.LENGTH_SHORT).show();
		} else {
			lstErro = clienteAtualizarDados.encontrar(lCliente);
			// Unlike the detail tab, a failed lookup here shows no message and leaves the list
			// adapter as it was.
			if (lstErro.equals("")) {
				txtCliente.setText(
					lCliente.toString() + "\n" + 
					lCliente.formatarCPFCNPJ() + "\n" + 
					lCliente.getEndereco() + "\n" + 
					lCliente.getCidade()
					+ " / " + lCliente.getUF()
					+ "\n" + lCliente.getTelefone());
				povoarListaPedido();
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Pedido");
		menu.add(0, PEDIDO, 0, "Ver pedido");
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent it = null;
		switch (item.getItemId()) {
			case PEDIDO:
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
						.getMenuInfo();
	
				PedidoEmpresa lPedidoEmpresa = (PedidoEmpresa) lstPedido
						.getItemAtPosition(info.position);
	
				it = new Intent(this, PedidoEmpresaDetalheActivity.class);
				// putExtra only accepts objects such as Serializable or Parcelable, so
				// PedidoEmpresa must be one of these for this call.
				it.putExtra("PedidoEmpresa", lPedidoEmpresa);
	
				startActivity(it);
				break;
			case mnuGPS:
				// Registers this screen's location callbacks for one fix, which onLocationChanged shows.
				((LocationManager) getSystemService(LOCATION_SERVICE)).requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
				break;
			}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, mnuGPS, 0, "Localizar Coordenadas").setIcon(
				android.R.drawable.ic_menu_mylocation);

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
