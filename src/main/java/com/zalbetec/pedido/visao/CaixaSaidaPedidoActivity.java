/*
 * Lists the orders that obterHaEnviar returns and lets the user start, edit or delete them, or
 * export them as PDF. onCreate loads the shared Configuracao from XML, creates the GPSTracker and
 * wires the floating button. onResume refreshes the GPS position and rebuilds the list, so changes
 * made in PedidoActivity or by a delete show on return. Starting an order passes three gates in
 * turn (GPS fix, data age and Biblioteca.isTimeInRange) before PedidoActivity is opened. The
 * options menu and the context menu both end in onMenuItemSelected.
 */
package com.zalbetec.pedido.visao;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zalbetec.fabricantePrePedido.processo.FabricantePrePedidoAtualizarDados;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORMobArrayAdapter;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.configuracao.persistencia.ConfiguracaoSQLite;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.GPSTracker;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.pedido.processo.PedidoGerarPDF;
import com.zalbetec.pedido.processo.PedidoProcesso;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.subgrupo.modelo.Subgrupo;
import com.zalbetec.vendedor.processo.VendedorMarcadorProcesso;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;

public class CaixaSaidaPedidoActivity extends ListActivity {

	/**
	 * NOVO comes from the options menu and the other three from the list's context menu, but one
	 * switch handles all four, so the ids must stay distinct.
	 */
	private static final int NOVO = Menu.NONE;
	private static final int ALTERAR = Menu.NONE + 1;
	private static final int EXCLUIR = Menu.NONE + 2;
	private static final int PDF = Menu.NONE + 3;
	private Configuracao configuracao;	
	/**
	 * Holds the context item chosen for Excluir, because the confirmation callback runs after
	 * onMenuItemSelected has returned and needs the item's list position then.
	 */
	private MenuItem amiMenuItem;
	private GPSTracker gpsTracker;

	/**
	 * Opens PedidoActivity for a new order only when every gate passes; each failing gate shows a
	 * non-cancelable dialog with one OK button and the order screen stays closed.
	 */
	private void iniciarNovoPedido(){
		FabricantePrePedidoAtualizarDados fabricantePrePedidoAtualizarDados = new FabricantePrePedidoAtualizarDados();
		List<ORObject> listFabricantePrePedido = fabricantePrePedidoAtualizarDados.obter();

		ConfiguracaoSQLite configuracaoSQLite = new ConfiguracaoSQLite();
		configuracaoSQLite.encontrar(configuracao);

		// Starts at 24 so that a configuration with no data timestamp fails the more-than-12 check
		// below. The division is integer, so the age is truncated: a value just under 13 units
		// becomes 12 and still passes.
		long diffHours = 24;
		if (configuracao.getObterDadosDataHora() != null) {
			diffHours = (new Date().getTime() - configuracao.getObterDadosDataHora().getTime()) / Constantes.HOUR_MILLIS;
		}

		Log.i("DIFF", "Diff in hours " + diffHours);
		VendedorMarcadorProcesso vendedorMarcadorProcesso = new VendedorMarcadorProcesso();
		
		// Latitude and longitude both exactly 0 are taken as no GPS fix.
		if (gpsTracker.getLatitude() == 0 && gpsTracker.getLongitude() == 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("O GPS esta desligado ou desabilitado,ligue o GPS para liberar os pedidos.")
					.setCancelable(false)
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
	
		}else if (diffHours > 12) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Já faz mais de 12h que o sistema Obteve Dados,favor Obter Dados para liberar os pedidos.")
					.setCancelable(false)
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			// An empty string means the current time is allowed; any other text is shown as the
			// dialog message.
			String msgErro = Biblioteca.isTimeInRange(getApplicationContext(), configuracao, new VendedorMarcadorProcesso(), LocalDateTime.now());

			if (!msgErro.equals("")) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(msgErro)
						.setCancelable(false)
						.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});
				final AlertDialog alert = builder.create();
				alert.show();

			} else {
				final Intent it = new Intent(this, PedidoActivity.class);

				// A Pedido read back from file is reused as is; only a newly built one gets
				// listFabricantePrePedido, loaded at the top of this method.
				Pedido lPedido = (Pedido) Biblioteca.fromFile(Pedido.class);
				
				if (lPedido == null) {						

					lPedido = new Pedido();		
					lPedido.setListFabricantePrePedido(listFabricantePrePedido);

				}		

				// Alterar builds the same four extras; PedidoActivity receives a blank Produto and
				// a Subgrupo built with false alongside the order.
				it.putExtra("Pedido", lPedido);
				it.putExtra("Produto", new Produto());
				it.putExtra("Subgrupo", new Subgrupo(false));
				it.putExtra("Configuracao", configuracao);		
				startActivity(it);					    
			}
		}
	}    	   
	
	
	private void atualizaCaixaSaidaPedidoActivity(){		
		PedidoProcesso pedidoProcesso = new PedidoProcesso();

		final ListView lv = getListView();
		lv.setTextFilterEnabled(false);
		
	    // A new adapter is built on each call, so the list shows a fresh query each time.
	    ORMobArrayAdapter adaptador = new ORMobArrayAdapter(this, android.R.layout.simple_list_item_1, pedidoProcesso.obterHaEnviar());
	    
        lv.setAdapter(adaptador);
        
        // Registering the list is what makes a long press open the Alterar, Excluir and PDF
        // context menu.
        registerForContextMenu(lv);	
	}
	
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caixa_saida_pedido);  
        
        configuracao = new Configuracao();
		XML.fromFile(configuracao);
		

		gpsTracker = new GPSTracker(this);

		// FAB Novo Pedido
		final View fab = findViewById(R.id.fab_novo_pedido);
		if (fab != null) {
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					iniciarNovoPedido();
				}
			});
		}
    }
        
    @Override
    public void onResume() {
        super.onResume();
        
        // Location is only requested when the tracker reports it can get one; iniciarNovoPedido
        // later reads the tracker's latitude and longitude.
        if ( gpsTracker.canGetLocation() ) {
    		gpsTracker.getLocation();
    	} 
        
        atualizaCaixaSaidaPedidoActivity();    
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		// Stops the tracker's GPS use when the activity is destroyed.
		if (gpsTracker != null) {
			gpsTracker.stopUsingGPS();
		}
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	    	
    	finish();
    }    
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);   
        
        menu.add(0, NOVO, 0, "Novo").setIcon(android.R.drawable.ic_menu_add);
            
        return true;
    }
    
	@Override
	public boolean onKeyLongPress(final int keyCode, final KeyEvent event) {
		// A long press on Back rebuilds the options menu and opens it, and returning true consumes
		// the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			invalidateOptionsMenu();
			openOptionsMenu();

			return true;
		} else {
			return super.onKeyLongPress(keyCode, event);
		}
	}
   	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle("Pedido");

		menu.add(0, ALTERAR, 0, "Alterar");
		menu.add(0, EXCLUIR, 0, "Excluir");	
		menu.add(0, PDF, 0, "Gerar PDF");
	}
	
	/**
	 * Context items carry AdapterContextMenuInfo, whose position picks the Pedido from the list;
	 * NOVO has none and only calls iniciarNovoPedido. The method returns false for every item.
	 */
	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {    	
		
		FabricantePrePedidoAtualizarDados fabricantePrePedidoAtualizarDados = new FabricantePrePedidoAtualizarDados();
		List<ORObject> listFabricantePrePedido = fabricantePrePedidoAtualizarDados.obter();
		
		switch (item.getItemId()) {
		
			case NOVO :						
		
				iniciarNovoPedido();
				
				break;
			
			case ALTERAR :									
				final ListView lv = getListView();
				PedidoProcesso pedidoProcesso = new PedidoProcesso();
				
				
				final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();						
				final Pedido lPedido = (Pedido) lv.getItemAtPosition(info.position);
				lPedido.setListFabricantePrePedido(listFabricantePrePedido);
				
				// A non-empty String from encontrar is shown as a toast, and the editor is not
				// opened.
				final String lstErro = pedidoProcesso.encontrar(lPedido);
				
				if (!lstErro.equals("")) {
					
					Toast.makeText(this,lstErro,Toast.LENGTH_SHORT).show();								
					
				} else {
				
					final Intent it = new Intent(this, PedidoActivity.class);
					
					it.putExtra("Pedido", lPedido);
					it.putExtra("Produto", new Produto());
					it.putExtra("Subgrupo", new Subgrupo(false));
					it.putExtra("Configuracao", configuracao);	
							
					startActivity(it);							
				}
				
				break;
				
			case EXCLUIR :
				
				amiMenuItem = item;						
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Você deseja EXCLUIR o PEDIDO?")
				       .setTitle("Excluir Pedido")
				       .setCancelable(false)
				       .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {

								// The list position is read again here, from amiMenuItem, when the
								// user confirms.
								final ListView lv = getListView();
								PedidoProcesso pedidoProcesso = new PedidoProcesso();							
								
								final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) amiMenuItem.getMenuInfo();						
								final Pedido lPedido = (Pedido) lv.getItemAtPosition(info.position);
								
								final String lstErro = pedidoProcesso.excluirPedido(lPedido);
								
								if (!lstErro.equals("")) {
									
									Toast.makeText(getApplicationContext(),lstErro,Toast.LENGTH_SHORT).show();								
									
								} else {
									
									Toast.makeText(getApplicationContext(),"Pedido foi excluído com sucesso!",Toast.LENGTH_SHORT).show();		
									
									// After a successful delete the list is rebuilt so the removed
									// order disappears.
									atualizaCaixaSaidaPedidoActivity();
								}				        	   						
				           }
				       })
				       .setNegativeButton("Não", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				           }
				       });
				
				AlertDialog alert = builder.create();
				alert.show();			
				
				break;
				
			case PDF:
				ListView lv2 = getListView();

				final AdapterView.AdapterContextMenuInfo info2 = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				final Pedido lPedido2 = (Pedido) lv2.getItemAtPosition(info2.position);

				// gerarPDF returns an empty string on success; only a failure is reported, in a
				// dialog that puts a fixed heading before the error text.
				PedidoGerarPDF pedidoGerarPDF = new PedidoGerarPDF(configuracao, getApplicationContext(), getResources());				
				String lstError = pedidoGerarPDF.gerarPDF(lPedido2);

				if (!lstError.isEmpty()){
					
					AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
					builder2.setMessage("Erro ao gerar o PDF\n\n" + lstError)
					       .setCancelable(false)
					       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
					AlertDialog showError = builder2.create();
					showError.show();
					
				}
				break;
		}
		
		return false;
	} 
   	
}
