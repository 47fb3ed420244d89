/*
 * Lists the pre-order lots that have already been sent, taken from
 * PrePedidoLoteProcesso.obterEnviados. A long-press menu either marks a lot for resending and
 * relists, or writes the lot with XML.toFile and opens PrePedidoLoteDetalheActivity. The list is
 * rebuilt on every resume.
 */
package com.zalbetec.prePedido.visao;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalbetec.ormob.ORMobArrayAdapter;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.prePedidoLote.modelo.PrePedidoLote;
import com.zalbetec.prePedidoLote.processo.PrePedidoLoteProcesso;
import com.zalbetec.prePedidoLote.visao.PrePedidoLoteDetalheActivity;

public class PrePedidoEnviadoActivity extends ListActivity {
	
	/**
	 * The menu item ids are Menu.FIRST (1) and Menu.FIRST + 1 (2).
	 */
	private static final int REENVIAR= Menu.FIRST;
	private static final int ABRIR 	 = Menu.FIRST + 1;

	private PrePedidoLoteProcesso pedidoTrocaLoteProcesso;
	
	/**
	 * Each call builds a new adapter from a fresh obterEnviados result and registers the list for
	 * the context menu.
	 */
	private void atualizarInterface(){
		
        ListView lv = getListView();
        lv.setTextFilterEnabled(false);

        ORMobArrayAdapter adaptador = new ORMobArrayAdapter(this, android.R.layout.simple_list_item_1,
        		pedidoTrocaLoteProcesso.obterEnviados());
        lv.setAdapter(adaptador);        
        this.registerForContextMenu(lv);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only one process object is created per activity, and every list load and resend goes
		// through it.
		pedidoTrocaLoteProcesso = new PrePedidoLoteProcesso();
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		atualizarInterface();
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		
		this.finish();
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
  
        super.onCreateContextMenu(menu, v, menuInfo);
  
        menu.setHeaderTitle("Lote");
        menu.add(0, REENVIAR, Menu.NONE, "Marcar para reenviar");        
        menu.add(0, ABRIR, 	  Menu.NONE, "Abrir Lote");        
    }
   
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent it = null;
		AdapterView.AdapterContextMenuInfo info;
		PrePedidoLote lPedidoTrocaLote;
		ListView lv;
		       
	    switch (item.getItemId()) {

	    case REENVIAR:
	    	
	    	lv = getListView();
	    	info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    	
	    	// The row under the long press is taken as a PrePedidoLote.
	    	lPedidoTrocaLote = (PrePedidoLote) lv.getItemAtPosition(info.position);        
	    	
	    	pedidoTrocaLoteProcesso.reenviar(lPedidoTrocaLote);
	    	
	    	// The list is reloaded so that it reflects the state after reenviar.
	    	atualizarInterface();
	    	
	    	break;	  
	        
	    case ABRIR:
	    	
	    	lv = getListView();
	    	info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    	
	    	lPedidoTrocaLote = (PrePedidoLote) lv.getItemAtPosition(info.position);        
	    	
	    	// The lot is written to file just before the detail activity starts. The intent itself
	    	// carries no extras.
	    	XML.toFile(lPedidoTrocaLote);
	    	
	    	it = new Intent(this, PrePedidoLoteDetalheActivity.class);
	    	startActivity(it);

	    	break;	  
	    }

	    // Returns true for every item id.
	    return true;
	}

}
