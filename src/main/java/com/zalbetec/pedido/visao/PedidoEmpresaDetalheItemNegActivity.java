/*
 * Lists a company order's items from getListaItemNaoAtendido in the "- Item(ns)" tab. The adapter
 * is built once in onCreate from the "PedidoEmpresa" extra. It is attached to the list only while
 * the screen is resumed: onResume sets it and onPause clears it.
 */
package com.zalbetec.pedido.visao;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.zalbetec.ormob.ORMobArrayAdapter;
import com.zalbetec.ormob.R;
import com.zalbetec.pedido.modelo.PedidoEmpresa;

public class PedidoEmpresaDetalheItemNegActivity extends Activity {
	private ORMobArrayAdapter adtPedidoItem;
	private ListView lstPedidoItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // ---------------------------------------------------------
        super.onCreate(savedInstanceState);
        // ---------------------------------------------------------
        PedidoEmpresa pedidoEmpresa = (PedidoEmpresa)getIntent().getSerializableExtra("PedidoEmpresa");
        // ---------------------------------------------------------
        setContentView(R.layout.pedido_item);
        // ---------------------------------------------------------
        registerForContextMenu(findViewById(R.id.lstPedidoItem));
    	// ---------------------------------------------------------
        adtPedidoItem = new ORMobArrayAdapter(this,android.R.layout.simple_list_item_1,pedidoEmpresa.getListaItemNaoAtendido());
    	// Looked up here so that onResume, which always follows onCreate, can attach the adapter.
    	lstPedidoItem = (ListView)findViewById(R.id.lstPedidoItem);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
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
}
