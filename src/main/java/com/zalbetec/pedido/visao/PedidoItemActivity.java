/*
 * Shows the order's items inside the order tab screen and lets the user delete one with a long
 * press. The adapter wraps pedido.getListaItem() and is attached only while the screen is resumed.
 * A successful removal refreshes the list and writes the whole order with Biblioteca.toFile. When
 * remItem returns a message, that message is shown and nothing is saved. Back switches the parent
 * tab host to its first tab instead of leaving.
 */
package com.zalbetec.pedido.visao;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.zalbetec.ormob.ORMobArrayAdapter;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.pedido.modelo.Pedido;

public class PedidoItemActivity extends Activity {
	/**
	 * Id of the single context menu entry, compared in onMenuItemSelected.
	 */
	private static final int EXCLUIR = 0;
	
	private Pedido pedido;
	
	private ORMobArrayAdapter adtPedidoItem;
	private ListView lstPedidoItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // ---------------------------------------------------------
        super.onCreate(savedInstanceState);
        // ---------------------------------------------------------
        pedido = (Pedido)getIntent().getSerializableExtra("Pedido");
        // ---------------------------------------------------------
        setContentView(R.layout.pedido_item);
        // ---------------------------------------------------------
        registerForContextMenu(findViewById(R.id.lstPedidoItem));
    	// ---------------------------------------------------------
        adtPedidoItem = new ORMobArrayAdapter(this,android.R.layout.simple_list_item_1,pedido.getListaItem());
    	// Looked up here so that onResume can attach the adapter after onCreate.
    	lstPedidoItem = (ListView)findViewById(R.id.lstPedidoItem);
	}
	
	@Override
    public void onResume() {
    	super.onResume();
    	// ---------------------------------------------------------
    	lstPedidoItem.setAdapter(adtPedidoItem);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// ---------------------------------------------------------
    	lstPedidoItem.setAdapter(null);
    }
    
    @Override
    public void onBackPressed() {
    	// ---------------------------------------------------------
    	TabHost tabHost = (TabHost)this.getParent().findViewById(android.R.id.tabhost);
    	tabHost.setCurrentTab(0);
    }
	
    @Override
    public void onCreateContextMenu(ContextMenu menu,View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu,v,menuInfo);
    	// ---------------------------------------------------------
    	menu.setHeaderTitle("Item");
    	// ---------------------------------------------------------
    	menu.add(0,EXCLUIR,0,"Excluir");
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	AdapterView.AdapterContextMenuInfo info = null;
    	String lstErro = "";
    	
    	switch (item.getItemId()) {
    		case EXCLUIR:
    			 info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    			 // The long-pressed row's index is passed directly as the item index, so the
    			 // list's row order must match the order's item order.
    			 lstErro = pedido.remItem(info.position);
    			 if (!lstErro.equals("")) {
    				 Toast.makeText(this,lstErro,Toast.LENGTH_SHORT).show();
    			 }
    			 else {
    				Toast.makeText(this,"Item excluído com sucesso!",Toast.LENGTH_SHORT).show();
    				// Asks the list to redraw from the adapter's current data after the removal.
    				adtPedidoItem.notifyDataSetChanged();
    				adtPedidoItem.setNotifyOnChange(false);
    				// Saving happens only on the success path, after the list has been refreshed.
    				Biblioteca.toFile(pedido);
    			 }
    			 break;
    	}
    	
    	// Returns false for every choice, including the handled delete.
    	return false;
    }
}
