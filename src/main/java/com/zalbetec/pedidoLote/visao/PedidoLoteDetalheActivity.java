/*
 * Android screen listing the orders of one batch. onCreate loads the configuration and binds views
 * from the cliente_detalhe layout. onResume reloads the batch from its XML file each time the
 * screen is shown, and only when that load succeeds does it fill the text field and the order list
 * through PedidoProcesso.obterPedidoLote. A long press on a row opens a context menu. One entry
 * looks up the full order and opens PedidoActivity; the other generates a PDF of that order using
 * the configuration loaded in onCreate.
 */
package com.zalbetec.pedidoLote.visao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zalbetec.fabricantePrePedido.processo.FabricantePrePedidoAtualizarDados;
import com.zalbetec.ormob.ORMobArrayAdapter;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.pedido.processo.PedidoGerarPDF;
import com.zalbetec.pedido.processo.PedidoProcesso;
import com.zalbetec.pedido.visao.PedidoActivity;
import com.zalbetec.pedidoLote.modelo.PedidoLote;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.subgrupo.modelo.Subgrupo;

import java.util.List;

public class PedidoLoteDetalheActivity extends Activity {

	/**
	 * Context menu item ids: onCreateContextMenu adds them and onMenuItemSelected switches on
	 * them, so the two values must stay distinct.
	 */
	private static final 
		int VER = 0, PDF = 1;
	
	private 
		PedidoLote lPedidoLote;
	private 
		PedidoProcesso pedidoProcesso;
	private 
		Configuracao configuracao;
		
	private 
		EditText txtPedidoLote;

	private 
		ListView lstPedido;
	
	/**
	 * Rebuilds the adapter from the current batch's orders and registers the list for the context
	 * menu; onResume calls it after every successful batch load.
	 */
	private void povoarListaPedido() {
		ORMobArrayAdapter 
				adtPedido;

		adtPedido = 
                new ORMobArrayAdapter(this, android.R.layout.simple_list_item_1,
                		           pedidoProcesso.obterPedidoLote(this.lPedidoLote));

		this.lstPedido.setAdapter(adtPedido);
		
		registerForContextMenu(this.lstPedido);
	}

	private void initInterface() {
		// These ids belong to the cliente_detalhe layout set in onCreate, so this must run after
		// setContentView.
		this.txtPedidoLote = (EditText) findViewById(R.id.txtDetalheCliente);
		this.lstPedido = (ListView) findViewById(R.id.lstParcelaCliente);
		
		this.lstPedido.setTextFilterEnabled(true);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.cliente_detalhe);
	    this.lPedidoLote = new PedidoLote();
	    this.pedidoProcesso = new PedidoProcesso();
	    this.configuracao = new Configuracao();
	    // Read once here; the PDF action uses this instance, while the VER action reads a fresh
	    // configuration each time.
	    XML.fromFile(this.configuracao);
	    this.initInterface();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		String 
			lstErro;

		// Cleared first so a failed load does not leave the previous batch's description on
		// screen.
		this.txtPedidoLote.setText("");
		
		lstErro = XML.fromFile(this.lPedidoLote);
		// XML.fromFile returns an empty string on success; any other text means no batch could be
		// read, so the user is asked to pick one and the list is not refreshed.
		if (!lstErro.equals("")) {
			Toast.makeText(this, "Você deve escolher um Lote na lista.", Toast.LENGTH_SHORT).show();
		} else {
			this.txtPedidoLote.setText(this.lPedidoLote.toString());
			this.povoarListaPedido();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Pedido");
		menu.add(0, VER, 0, "Ver");
		menu.add(0, PDF, 0, "Gerar PDF");
		
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		PedidoProcesso pedidoProcesso;
		Configuracao lConfiguracao;
		AdapterView.AdapterContextMenuInfo info = null;
		List<ORObject> 
		     listFabricantePrePedido;
		
		switch(item.getItemId()) {
		case VER: {
			this.lstPedido = (ListView) findViewById(R.id.lstParcelaCliente);
			pedidoProcesso = new PedidoProcesso();
			
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			
			FabricantePrePedidoAtualizarDados fabricantePrePedidoAtualizarDados = new FabricantePrePedidoAtualizarDados();
			
			// The manufacturer pre-order list is attached to the row's order before encontrar
			// looks the order up, and an empty error string from encontrar means it was found.
			listFabricantePrePedido = fabricantePrePedidoAtualizarDados.obter();
			
			Pedido lPedido = (Pedido) this.lstPedido.getItemAtPosition(info.position);
			
			lPedido.setListFabricantePrePedido(listFabricantePrePedido);
			
			String lstErro = pedidoProcesso.encontrar(lPedido);

			if (!lstErro.equals("")) {
				Toast.makeText(this, lstErro,
				               Toast.LENGTH_SHORT).show();
			} else {
				lConfiguracao = new Configuracao();
				XML.fromFile(lConfiguracao);
				// PedidoActivity receives the order plus an empty Produto, a Subgrupo built with
				// false, and the freshly read configuration as extras.
				Intent it = new Intent(this, PedidoActivity.class);
				it.putExtra("Pedido", lPedido);
				it.putExtra("Produto", new Produto());
				it.putExtra("Subgrupo", new Subgrupo(false));
				it.putExtra("Configuracao", lConfiguracao);
				this.startActivity(it);
			}
			
		}
			break;
		case PDF : {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// gerarPDF returns error text, empty on success; any error is shown in a dialog that
			// can only be closed with OK.
			String lstErro = new PedidoGerarPDF(this.configuracao, getApplicationContext(), getResources())
					.gerarPDF((Pedido) this.lstPedido.getItemAtPosition(info.position));
			if (!lstErro.isEmpty()) {
				new AlertDialog.Builder(this).setMessage("Erro ao gerar o PDF\n\n" + lstErro).setCancelable(false)
						.setPositiveButton("OK", null).show();
			}
		}
			break;
		}

		// Returns false for every item, including the ones handled above.
		return false;
	}
}
