/*
 * Lists the payment batches returned by ContaReceberAtualizarDados.obterLotePagtoEnviado and lets
 * the user long-press one to ask for it to be sent again. The list is rebuilt on every onResume
 * and again after a successful resend, each time with a new adapter and a new context-menu
 * registration. Choosing "Reenviar" stores the menu item in amiMenuItem and opens a confirmation
 * dialog. Only its "Sim" button reads that item's row, passes the batch to
 * ContaReceberSQLite.reenviar and shows the returned text, treating an empty string as success.
 */
package com.zalbetec.contaReceber.visao;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zalbetec.contaReceber.modelo.ContaReceberPagtoLote;
import com.zalbetec.contaReceber.persistencia.ContaReceberSQLite;
import com.zalbetec.contaReceber.processo.ContaReceberAtualizarDados;
import com.zalbetec.ormob.ORMobArrayAdapter;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;

public class ContaReceberPagtoLoteEnviadoActivity extends ListActivity {

    /**
     * Id of the only context-menu entry; onMenuItemSelected switches on this value.
     */
    private static final int REENVIAR         = 1;
    
    /**
     * Keeps the chosen menu item from onMenuItemSelected until the dialog's "Sim" callback runs
     * later and reads its AdapterContextMenuInfo to find the row.
     */
    private MenuItem amiMenuItem;
	
	// Carrega a lista de lotes de pagamento enviados
	private void atualizarContaReceberPagtoLoteEnviadoActivity (){
			Configuracao                       configuracao;
			ContaReceberAtualizarDados         contaReceberAtualizarDados;
			ListView                                        lv;
			ORMobArrayAdapter                               adaptador;

			configuracao               = new Configuracao();
			contaReceberAtualizarDados = new ContaReceberAtualizarDados();
	
			XML.fromFile(configuracao); 
	        
			// Construção do array preenchedor
				
			lv = getListView();
			// Typing while the list has focus does not filter its rows.
			lv.setTextFilterEnabled(false);
						
			// A new adapter over a fresh query replaces the old one, so the rows match what is
			// currently stored rather than a cached list.
			adaptador = new ORMobArrayAdapter(this,android.R.layout.simple_list_item_1,contaReceberAtualizarDados.obterLotePagtoEnviado());
			lv.setAdapter(adaptador);
			
			// Long-pressing any row opens the menu built in onCreateContextMenu.
			registerForContextMenu(lv);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Loading here rather than in onCreate reloads the list each time the activity returns to
		// the foreground.
		atualizarContaReceberPagtoLoteEnviadoActivity();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Lote de pagamento");
		menu.add(0, REENVIAR, 0, "Reenviar");
	}
	@Override
	public boolean onMenuItemSelected(int intFeatureId,MenuItem mi) {

		AlertDialog.Builder alertDialogBuilder;
	    AlertDialog         alertDialog;
	    
		// Only REENVIAR opens the dialog; any other id skips the switch and still reaches return
		// true.
		switch (mi.getItemId()) {
		case REENVIAR:
			
			this.amiMenuItem = mi;
			
			alertDialogBuilder = new AlertDialog.Builder(this);
                        // With setCancelable(false) the back key or a touch outside cannot close
                        // the dialog, so the user must choose "Sim" or "Não".
                        alertDialogBuilder
                                .setMessage("Você deseja REENVIAR o LOTE de Pagamento?")
                                .setTitle("Reenviar Lote de Pagamento")
                                .setCancelable(false)
                                .setPositiveButton("Sim",new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,int id) {
                                    ListView lv;
                                    ContaReceberSQLite lContaReceberSQLite;
                                    String lstErro;
                                    AdapterView.AdapterContextMenuInfo info;
                                    ContaReceberPagtoLote lContaReceberPagtoLote;

                                    lv = getListView();
                                    lContaReceberSQLite = new ContaReceberSQLite();
                                    // info.position is the index of the long-pressed row, e.g. 2
                                    // for the third row; the cast on the next line relies on that
                                    // adapter item being a ContaReceberPagtoLote.
                                    info = (AdapterView.AdapterContextMenuInfo) amiMenuItem.getMenuInfo();
                                    lContaReceberPagtoLote = (ContaReceberPagtoLote) lv.getItemAtPosition(info.position);
                                    lstErro = lContaReceberSQLite.reenviar(lContaReceberPagtoLote);

                                    // reenviar reports success with an empty string; any other
                                    // text is shown to the user unchanged as the error.
                                    if (!lstErro.equals("")) {
                                        Toast.makeText(getApplicationContext(), lstErro,Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Lote de Pagamento foi marcado para ser reenviado com sucesso!",Toast.LENGTH_SHORT).show();
                                        // Reloaded only on success, so after an error the list
                                        // stays as it was.
                                        atualizarContaReceberPagtoLoteEnviadoActivity();

                                    }

                                }
                            })
                                .setNegativeButton("Não",new DialogInterface.OnClickListener() {

                                // "Não" changes neither the data nor the list.
                                @Override
                                public void onClick(DialogInterface dialog,int id) {

                                }
                            });

                        alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
			
			
		}
		// Reports every selection as handled, whichever item was chosen.
		return true;
	}
	
}
