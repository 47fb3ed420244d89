/*
 * Lists order lots that were already sent, fetched with obterEnviados on every onResume, and
 * offers two long-press actions per lot. Marking a lot for resending calls reenviar and then
 * rebuilds the list at once. Opening a lot writes it with XML.toFile and starts the lot detail
 * screen with no extras on the intent.
 */
package com.zalbetec.pedido.visao;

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
import com.zalbetec.pedidoLote.modelo.PedidoLote;
import com.zalbetec.pedidoLote.processo.PedidoLoteProcesso;
import com.zalbetec.pedidoLote.visao.PedidoLoteDetalheActivity;

public class PedidoEnviadoActivity extends ListActivity {
    /**
     * Menu.FIRST is 1, so REENVIAR is 1 and ABRIR is 2.
     */
    private static final int REENVIAR = Menu.FIRST + 0;
    private static final int ABRIR = Menu.FIRST + 1;

    private PedidoLoteProcesso pedidoLoteProcesso;
    
    private void atualizarInterface() {
		// ---------------------------------------------------------
    	ListView lv = getListView();
    	lv.setTextFilterEnabled(false);
		// ---------------------------------------------------------
        ORMobArrayAdapter adaptador = new ORMobArrayAdapter(this,android.R.layout.simple_list_item_1,pedidoLoteProcesso.obterEnviados());
        lv.setAdapter(adaptador);
		// ---------------------------------------------------------
        registerForContextMenu(lv);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// ---------------------------------------------------------
        super.onCreate(savedInstanceState);
		// ---------------------------------------------------------
        pedidoLoteProcesso = new PedidoLoteProcesso();
    }

    @Override
    public void onResume() {
    	super.onResume();
    	atualizarInterface();
    }
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu,v,menuInfo);
    	// ---------------------------------------------------------
    	menu.setHeaderTitle("Lote");
    	// ---------------------------------------------------------
    	menu.add(0,REENVIAR,0,"Marcar para reenviar");
    	menu.add(0,ABRIR,0,"Abrir Lote");
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	ListView lv = null;
    	AdapterView.AdapterContextMenuInfo info = null;
    	PedidoLote lPedidoLote = null;
    	
    	switch (item.getItemId()) {
    		case REENVIAR:
    			 lv = getListView();
    	    	 info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    	    	 lPedidoLote = (PedidoLote)lv.getItemAtPosition(info.position);
    	    	 // The list is re-queried right after this call, so the change appears without
    	    	 // leaving the screen.
    	    	 pedidoLoteProcesso.reenviar(lPedidoLote);
    	    	 atualizarInterface();
    			 break;
    		case ABRIR:
   			     lv = getListView();
  	    	     info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
  	    	     lPedidoLote = (PedidoLote)lv.getItemAtPosition(info.position);
  	    	     // The detail intent below carries no extra; the chosen lot is written here just
  	    	     // before that screen is started.
  	    	     XML.toFile(lPedidoLote);
  			     Intent it = new Intent(this, PedidoLoteDetalheActivity.class);
    			 startActivity(it);
    			 break;
    	}
    	
    	// Returns true for every item id.
    	return true;
    }
}
