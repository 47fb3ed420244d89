/*
 * List of overdue receivables for the configured seller, reloaded on each resume. It is built from
 * obterContasCriticoAlerta, so every item due up to the end of yesterday is shown. A long press
 * opens a context menu whose single action writes the chosen ContaReceber to file with XML.toFile
 * and starts ContaReceberPagtoActivity, which reads that same object back with XML.fromFile. Items
 * already fully paid are refused with a toast.
 */
package com.zalbetec.contaReceber.visao;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalbetec.contaReceber.modelo.ContaReceber;
import com.zalbetec.contaReceber.processo.ContaReceberAtualizarDados;
import com.zalbetec.ormob.ORMobContaReceberArrayAdapter;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;

public class ContaReceberCriticoActivity extends ListActivity {
	/**
	 * Menu item id, matched in onMenuItemSelected.
	 */
	private final static int PAGAR = 1;

	private  void atualizaContaReceberCriticoActivity() {
		Configuracao configuracao = new Configuracao ();
		ContaReceberAtualizarDados contaReceberProcesso = new ContaReceberAtualizarDados();
		// Loads the stored configuration before getCodigoVendedor is read below.
		XML.fromFile (configuracao);
	    ListView lv =  getListView();
	    lv.setTextFilterEnabled(false);
		// Popula as contas a receber vencidas
	    ORMobContaReceberArrayAdapter adaptador = new ORMobContaReceberArrayAdapter(this, 
	        android.R.layout.simple_list_item_1, 
	        contaReceberProcesso.obterContasCriticoAlerta (configuracao.getCodigoVendedor(), -1, false)
	        );
        lv.setAdapter(adaptador);
        // Without this registration a long press on a row would not open the payment menu.
        registerForContextMenu(lv);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reloaded on every resume, so a payment made from this list shows when the user comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		atualizaContaReceberCriticoActivity();
	}

	@Override
	public void onBackPressed() {
	    super.onBackPressed();       
	    finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle ("Contas a Receber");
		menu.add(Menu.NONE, PAGAR, Menu.NONE, "Fazer pagamento");
	}

	@Override
	public boolean onMenuItemSelected (int featureId, MenuItem item) {
	      switch (item.getItemId()) { 
	      	case PAGAR:
    			ListView lv = getListView();
    	        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	        // The cast assumes the adapter's items are ContaReceber objects, and the row is
    	        // found from the position carried in the context menu info.
    	        ContaReceber lContaReceber = (ContaReceber) lv.getItemAtPosition(info.position);
    			// A zero remaining balance means the installment is settled. The toast is shown
    			// and no payment screen opens.
    			if (lContaReceber.getValorPagar().doubleValue() == 0) { 
    		        Toast.makeText (this,  "CONTA PAGA!\n" +
    		        		"Esta parcela já esta foi QUITADA e não pode mais receber pagamentos." 
    		        		, Toast.LENGTH_LONG).show();
    			}
    			else {
					// The payment screen takes the selected account from this file, not from the
					// Intent.
					XML.toFile (lContaReceber);
					Intent it = new Intent (this, ContaReceberPagtoActivity.class);
					startActivity (it);
    			}
			break; 
		}
		// Returns true for every item, so the selection is always reported as handled.
		return true;

	}	
}
