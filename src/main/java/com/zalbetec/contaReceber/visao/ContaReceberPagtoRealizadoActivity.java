/*
 * Lists the payments returned by ContaReceberAtualizarDados.obterPagtos and lets the user
 * long-press one to delete it after confirming. Each onResume, and each successful deletion,
 * builds a new adapter from a fresh query and re-registers the context menu. Selecting "Excluir"
 * saves the menu item in amiMenuItem so the dialog's "Sim" callback can find the row later. It
 * then passes that payment to ContaReceberSQLite.excluir and shows either the returned error text
 * or a success message.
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

import com.zalbetec.contaReceber.modelo.ContaReceberPagto;
import com.zalbetec.contaReceber.persistencia.ContaReceberSQLite;
import com.zalbetec.contaReceber.processo.ContaReceberAtualizarDados;
import com.zalbetec.ormob.ORMobArrayAdapter;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;

public class ContaReceberPagtoRealizadoActivity extends ListActivity {

    /**
     * Id of the single context-menu entry, matched in onMenuItemSelected.
     */
    private static final int EXCLUIR         = 1;
    
    /**
     * Bridges onMenuItemSelected and the later "Sim" click, which needs the item's
     * AdapterContextMenuInfo to know which row was pressed.
     */
    private MenuItem amiMenuItem;
	
	// Carrega a lista de pagamentos realizados
	private void atualizarContaReceberPagtoRealizadoActivity (){
			Configuracao                       configuracao;
			ContaReceberAtualizarDados         contaReceberProcesso;
			ListView                                        lv;
			ORMobArrayAdapter                               adaptador;

			configuracao               = new Configuracao();
			contaReceberProcesso = new ContaReceberAtualizarDados();
	
			XML.fromFile(configuracao); 
	        
			// Construção do array preenchedor
				
			lv = getListView();
			lv.setTextFilterEnabled(false);
			
			// Each refresh queries the payments again, so a deleted payment disappears once this
			// adapter replaces the old one.
			adaptador = new ORMobArrayAdapter(this,android.R.layout.simple_list_item_1,contaReceberProcesso.obterPagtos());
			lv.setAdapter(adaptador);
			
			registerForContextMenu(lv);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume keeps the list current when the user comes back from another
		// screen.
		atualizarContaReceberPagtoRealizadoActivity();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The activity is finished after the default back handling.
		finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Pagamento");
		menu.add(0, EXCLUIR, 0, "Excluir");
	}
	@Override
	public boolean onMenuItemSelected(int intFeatureId,MenuItem mi){
		AlertDialog.Builder alertDialogBuilder;
        AlertDialog alertDialog;

		// Only EXCLUIR leads to the dialog; other ids pass straight to return true.
		switch (mi.getItemId()){
			case EXCLUIR:

				this.amiMenuItem       = mi;

				alertDialogBuilder = new AlertDialog.Builder(this);
                                // The dialog cannot be dismissed by back or by touching outside
                                // it; only "Sim" or "Não" closes it.
                                alertDialogBuilder
					.setMessage("Você deseja EXCLUIR o PAGAMENTO?")
                        .setTitle("Excluir Pagamento")
                        .setCancelable(false).setPositiveButton("Sim",new DialogInterface.OnClickListener() {

                        @Override
					    public void onClick(DialogInterface dialog,int id) {
						    ListView                                lv;
							ContaReceberSQLite                      lContaReceberSQLite;
							String                                  lstErro;
							AdapterView.AdapterContextMenuInfo      info;
                            ContaReceberPagto                       lContaReceberPagto;
								
						    lv                   = getListView();
						    lContaReceberSQLite  = new ContaReceberSQLite();
   							info                 = (AdapterView.AdapterContextMenuInfo) amiMenuItem.getMenuInfo();
							// info.position indexes the long-pressed row, e.g. 0 for the first;
							// the cast assumes the adapter item there is a ContaReceberPagto.
							lContaReceberPagto   = (ContaReceberPagto) lv.getItemAtPosition(info.position);
							lstErro              = lContaReceberSQLite.excluir(lContaReceberPagto);
								
							// An empty string from excluir means success; any other text is an
							// error shown to the user as is.
							if (!lstErro.equals("")){
								Toast.makeText(getApplicationContext(), lstErro, Toast.LENGTH_SHORT).show();
							} else{
								Toast.makeText(getApplicationContext(), "Pagamento foi excluído com sucesso!", Toast.LENGTH_SHORT)
                                        .show();
								// The list is rebuilt only after a successful deletion.
								atualizarContaReceberPagtoRealizadoActivity();

							}
							
						}
	            	})
	            	.setNegativeButton("Não",new DialogInterface.OnClickListener() {
	            		// Choosing "Não" deletes nothing.
	            		@Override
	            		public void onClick(DialogInterface dialog,int id) { 
            		}
				});
				
				alertDialog = alertDialogBuilder.create();
				alertDialog.show();
		}
		// Every selection is reported as handled.
		return true;
	}
}
