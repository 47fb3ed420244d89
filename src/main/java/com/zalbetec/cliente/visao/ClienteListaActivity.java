/*
 * Lists clients filtered by city. The spinner is filled from obterCidades, and each selection
 * reloads the list through obterPorCidade using the chosen city text. Clicking a client writes it
 * to the XML client file and switches the parent tab host to the detail tab. The detail tab's
 * onResume then reads that file. onCreate must create clienteAtualizarDados before initInterface,
 * because the spinner's cities come from it.
 */
package com.zalbetec.cliente.visao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.cliente.processo.ClienteAtualizarDados;
import com.zalbetec.ormob.ORMobArrayAdapter;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.lib.XML;

public class ClienteListaActivity extends Activity {
	private ListView lstCliente;	
	private Spinner spiFiltro;
	private ClienteAtualizarDados clienteAtualizarDados;
	
	/**
	 * Each selection rebuilds the whole client list for the city at that position.
	 */
	private AdapterView.OnItemSelectedListener spiCidadeOnItemClickListener = new AdapterView.OnItemSelectedListener () {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int pos, long id) {
			povoarListaCliente(pos);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	  };
	
	/**
	 * Order matters here: the client is written to file before the tab switch, so the detail tab's
	 * onResume reads this client.
	 */
	private AdapterView.OnItemClickListener lstClienteOnItemClickListener = 
		new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
				Cliente cliente = (Cliente)lstCliente.getItemAtPosition(pos);
				XML.toFile(cliente);
				// getParent() is the hosting ClienteActivity. Index 2 is its detail tab, so
				// reordering the tabs there breaks this jump.
				TabHost tabHost = (TabHost)getParent().findViewById(android.R.id.tabhost);
				tabHost.setCurrentTab(2);
			}
	};
	
	private void povoarListaCliente(int pos) {
		// Takes the city text from the spinner adapter at that position and passes it as the
		// filter.
		String lstCidade = (String)spiFiltro.getItemAtPosition(pos);
		
		ORMobArrayAdapter adtCliente = new ORMobArrayAdapter(this,
				android.R.layout.simple_list_item_1,
				clienteAtualizarDados.obterPorCidade(lstCidade));
		lstCliente.setAdapter(adtCliente);
	}
	
	private void initInterface() {
		lstCliente = (ListView) findViewById(R.id.lstCliente);
		lstCliente.setTextFilterEnabled(true);
		lstCliente.setOnItemClickListener(lstClienteOnItemClickListener);
		
		ArrayAdapter<String>adtFiltro = 
				new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, 
						clienteAtualizarDados.obterCidades());
		adtFiltro.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		spiFiltro = (Spinner)findViewById(R.id.spiFiltroCidade);
		spiFiltro.setAdapter(adtFiltro);
		spiFiltro.setOnItemSelectedListener(spiCidadeOnItemClickListener);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cliente_lista);
		
		// Must exist before initInterface, which calls obterCidades.
		clienteAtualizarDados = new ClienteAtualizarDados();
		
		initInterface();
	}
	
	@Override	
	public void onBackPressed() {
	  super.onBackPressed();
	  finish();
	}
}
