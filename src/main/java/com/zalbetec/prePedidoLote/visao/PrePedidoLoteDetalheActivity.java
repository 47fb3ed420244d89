/*
 * Screen that shows one pre-order lot and the pre-orders in it, reusing the cliente_detalhe
 * layout. onCreate builds an empty lot and a process object and binds the views. Every onResume
 * reloads the lot through XML.fromFile, shows it in the text field and fills the list from
 * obterPrePedidoLote. A long press on a row opens a context menu whose single "Ver" item looks up
 * that pre-order and, if it is found, opens PrePedidoActivity with it.
 */
package com.zalbetec.prePedidoLote.visao;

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

import com.zalbetec.ormob.ORMobArrayAdapter;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.prePedido.modelo.PrePedido;
import com.zalbetec.prePedido.processo.PrePedidoProcesso;
import com.zalbetec.prePedido.visao.PrePedidoActivity;
import com.zalbetec.prePedidoLote.modelo.PrePedidoLote;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.subgrupo.modelo.Subgrupo;

public class PrePedidoLoteDetalheActivity extends Activity {
    /**
     * Bound to txtDetalheCliente in the reused layout; it holds the lot's toString text and is
     * cleared on each resume.
     */
    private EditText txtPedidoTrocaLote;
    private ListView lstPedidoTroca;
    /**
     * Created empty in onCreate and refilled from file on every onResume; its contents decide
     * which pre-orders the list shows.
     */
    private PrePedidoLote aPedidoTrocaLote;
    private PrePedidoProcesso aPedidoTrocaProcesso;
    
    /**
     * Item id used both when the menu entry is added and when it is matched in onMenuItemSelected.
     */
    private static final int VER = 0;
    
    private void povoarListaPedido() {
        ORMobArrayAdapter adtPedidoTroca = new ORMobArrayAdapter(this,
                android.R.layout.simple_list_item_1,
                aPedidoTrocaProcesso.obterPrePedidoLote( aPedidoTrocaLote ) );
        lstPedidoTroca.setAdapter( adtPedidoTroca );       
        // The list gets its context menu only on this path, which runs only after a lot has loaded
        // without error.
        this.registerForContextMenu(lstPedidoTroca);
    }

    private void initInterface() {       
    	txtPedidoTrocaLote = (EditText)findViewById(R.id.txtDetalheCliente );
        lstPedidoTroca     = (ListView)findViewById(R.id.lstParcelaCliente);        
        lstPedidoTroca.setTextFilterEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_detalhe);
        aPedidoTrocaLote = new PrePedidoLote();
        aPedidoTrocaProcesso = new PrePedidoProcesso();        
        initInterface();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Cleared first so that a failed load leaves no text from an earlier lot on screen.
    	txtPedidoTrocaLote.setText("");
        // An empty return is treated as success; any other value counts as an error and means no
        // lot was chosen.
        String lstErro = XML.fromFile( aPedidoTrocaLote );
        if( !lstErro.equals("") ) {
            Toast.makeText(this, "Você deve escolher um Lote na lista.", Toast.LENGTH_SHORT).show();
        } else {
        	txtPedidoTrocaLote.setText( aPedidoTrocaLote.toString() );
        	povoarListaPedido();
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Pedido");
        menu.add(0, VER, 0, "Ver");
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	switch (item.getItemId()) {
    	case VER: {
    		lstPedidoTroca = (ListView)findViewById(R.id.lstParcelaCliente);
    		PrePedidoProcesso pedidoTrocaProcesso = new PrePedidoProcesso();
    		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        
    		// info.position is the long-pressed row, so this is the PrePedido the adapter holds at
    		// that row.
    		PrePedido lPedidoTroca = (PrePedido) lstPedidoTroca.getItemAtPosition(info.position);
    		// A non-empty message from encontrar is shown as a toast; the pre-order is opened only
    		// when it returns an empty string.
    		String lstErro = pedidoTrocaProcesso.encontrar( lPedidoTroca );
    		if( !lstErro.equals("") ) {
    			Toast.makeText(this, lstErro, Toast.LENGTH_SHORT).show();
    		} else {
    			Configuracao lConfiguracao = new Configuracao();
    			// The configuration is loaded from file into a new object and passed along with
    			// blank Produto and Subgrupo(false) extras.
    			XML.fromFile( lConfiguracao );
    	        Intent it = new Intent(PrePedidoLoteDetalheActivity.this, PrePedidoActivity.class);
    	        it.putExtra("PrePedido", lPedidoTroca);
    	        it.putExtra("Produto", new Produto() );
    	        it.putExtra("Subgrupo", new Subgrupo(false) );
    	        it.putExtra("Configuracao", lConfiguracao );
    	        startActivity(it);
    		}
    		break;
    	}
    	}
    	// Returns false for every item, including Ver.
    	return false;
    }
}
