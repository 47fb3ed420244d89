/*
 * Lists company orders and lets the user long-press a row to open that order's detail tabs or
 * generate a PDF of it. Settings are read from file once in onCreate and kept for the PDF
 * generator. The list is rebuilt from pedidoEmpresaProcesso.obter() on every onResume, so
 * returning from the detail screen shows freshly fetched rows. Each menu choice recovers the row's
 * order from the adapter position carried by the context menu info.
 */
package com.zalbetec.pedido.visao;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.zalbetec.ormob.ORMobPedidoEmpresaArrayAdapter;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.pedido.modelo.PedidoEmpresa;
import com.zalbetec.pedido.processo.PedidoEmpresaGerarPDF;
import com.zalbetec.pedido.processo.PedidoEmpresaProcesso;

public class PedidoEmpresaListaActivity extends ListActivity {
    /**
     * Menu.FIRST is 1, so VER is 1 and PDF is 2; onMenuItemSelected switches on these values.
     */
    private static final int VER = Menu.FIRST + 0;
    private static final int PDF = Menu.FIRST + 1;

	private Configuracao configuracao;
    private PedidoEmpresaProcesso pedidoEmpresaProcesso;
    
    private void atualizarInterface() {
		// ---------------------------------------------------------
    	ListView lv = getListView();
    	// Typing on the list does not filter its rows.
    	lv.setTextFilterEnabled(false);
		// ---------------------------------------------------------
        ORMobPedidoEmpresaArrayAdapter adaptador = new ORMobPedidoEmpresaArrayAdapter(this,android.R.layout.simple_list_item_1,pedidoEmpresaProcesso.obter());
        // A new adapter is built on each refresh, replacing the previous one.
        lv.setAdapter(adaptador);
		// ---------------------------------------------------------
        registerForContextMenu(lv);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// ---------------------------------------------------------
        super.onCreate(savedInstanceState);
		// ---------------------------------------------------------
        configuracao = new Configuracao();
        // Fills the new settings object from the stored file; this happens only once per activity
        // instance, so the PDF option keeps using these values until the screen is recreated.
        XML.fromFile(configuracao);
		// ---------------------------------------------------------
        pedidoEmpresaProcesso = new PedidoEmpresaProcesso();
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
    	menu.setHeaderTitle("Pedido Empresa");
    	// ---------------------------------------------------------
    	menu.add(0,VER,0,"Ver");
    	menu.add(0,PDF,0,"Gerar PDF");
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	ListView lv = null;
    	AdapterView.AdapterContextMenuInfo info = null;
    	PedidoEmpresa lPedidoEmpresa = null;
    	
    	switch (item.getItemId()) {
    		case VER:
    			 lv = getListView();
    	    	 info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    	    	 // info.position is the index of the long-pressed row, which maps directly to an
    	    	 // adapter item.
    	    	 lPedidoEmpresa = (PedidoEmpresa)lv.getItemAtPosition(info.position);
    			 Intent it = new Intent(this, PedidoEmpresaDetalheActivity.class);
    			 // The detail screen receives the order under the "PedidoEmpresa" key, which is
    			 // the key it reads.
    			 it.putExtra("PedidoEmpresa", lPedidoEmpresa);
    			 startActivity(it);
    			 break;
    		case PDF:
       			 lv = getListView();
        		 info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        		 lPedidoEmpresa = (PedidoEmpresa)lv.getItemAtPosition(info.position);
       			 PedidoEmpresaGerarPDF pedidoGerarPDF = new PedidoEmpresaGerarPDF(configuracao,this.getApplicationContext(),this.getResources());
       			 // An empty string means the PDF was generated; any other text is appended to a
       			 // fixed heading and shown in a dialog.
       			 String lstError = pedidoGerarPDF.gerarPDF(lPedidoEmpresa);
       			 if (!lstError.isEmpty()) {
                     AlertDialog.Builder builder = new AlertDialog.Builder(this);
                     // Not cancelable, so back or a tap outside does not dismiss it; only OK
                     // closes it.
                     builder.setMessage("Erro ao gerar o PDF\n\n"+lstError)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                       			    @Override
                       			    public void onClick(DialogInterface dialog, int id) {
                       					dialog.cancel();
                       			    }
                       		});
                     AlertDialog showError = builder.create();
                     showError.show();
       			 }
       			 break;
    	}
    	
    	// Returns true for every item id, including ids not handled above.
    	return true;
    }
}
