/*
 * Shows the items of a pre-order in a list and deletes one through a long-press context menu. The
 * adapter wraps the pre-order's item list, is created once in onCreate, and is attached on resume
 * and detached on pause. A removal that remItem accepts refreshes the list and saves the pre-order
 * locally. Back switches the parent tab host to Dados.
 */
package com.zalbetec.prePedido.visao;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.zalbetec.ormob.ORMobArrayAdapter;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.prePedido.modelo.PrePedido;

public class PrePedidoItemActivity extends Activity {
	
	/**
	 * EXCLUIR is Menu.NONE (0), the id added in onCreateContextMenu and checked in
	 * onMenuItemSelected.
	 */
	private static final int EXCLUIR= Menu.NONE;
	private ORMobArrayAdapter adtPedidoItem;
	private ListView lstPrePedidoItem;
	private PrePedido prePedido;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		this.prePedido = (PrePedido) this.getIntent().getSerializableExtra("PrePedido");

		this.setContentView(R.layout.pedido_item);
		
		this.registerForContextMenu(this.findViewById(R.id.lstPedidoItem));
		
		// The adapter is created once, over the list returned by getListaItem.
		this.adtPedidoItem = new ORMobArrayAdapter(this, android.R.layout.simple_list_item_1, this.prePedido.getListaItem());	
		this.lstPrePedidoItem = (ListView) this.findViewById(R.id.lstPedidoItem);
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		this.lstPrePedidoItem.setAdapter(this.adtPedidoItem);
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		
		// With no adapter while paused, the list re-reads its rows when onResume attaches it
		// again.
		this.lstPrePedidoItem.setAdapter(null);
	}
	
	@Override
	public void onBackPressed() {

		// This switches to tab 0 in the hosting tab activity instead of finishing.
		TabHost tabHost = (TabHost) this.getParent().findViewById(android.R.id.tabhost);
		tabHost.setCurrentTab(0);
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
  
        super.onCreateContextMenu(menu, v, menuInfo);
  
        menu.setHeaderTitle("Item");
        menu.add(0, EXCLUIR, Menu.NONE, "Excluir");        
    }
    
   
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

    	AdapterView.AdapterContextMenuInfo info;
		String lstErro;
	    switch (item.getItemId()) {
	    case EXCLUIR:
	    	info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	        
	        // The pressed row's position is used directly as the index into the item list.
	        lstErro = this.prePedido.remItem(info.position);
	        
	        // A non-empty message from remItem is shown and nothing else changes.
	        if (!lstErro.equals("")) {

	        	Toast.makeText(this,
						   lstErro, 
						   Toast.LENGTH_SHORT).show();
	        }
	        else {
	        	
	        	Toast.makeText(this,
						       "Item excluído com sucesso!", 
						       Toast.LENGTH_SHORT).show();
	        	
	        	// The list is refreshed first, and the pre-order is saved afterwards.
	        	this.adtPedidoItem.notifyDataSetChanged();
	        	this.adtPedidoItem.setNotifyOnChange(false);
	        	
	        	//salva o pré-pedido localmente
	        	Biblioteca.toFile(this.prePedido);    	     	
	        }			      	        	        
	        break;
	    }
	    
	    return false;
	}
	
}
