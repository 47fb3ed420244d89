/*
 * For a COMBO pre-order, lets the user pick one of the combo's groups in a spinner and lists that
 * group's products. Selecting a group calls povoarListaProduto, which loads the products through
 * ProdutoAtualizarDados into a new adapter. Tapping a product copies it into the produto received
 * from the intent, records the current tab in the configuration, and switches to the Produto tab.
 * onResume rebuilds the views each time, keeps the chosen group, and reloads the product list only
 * when the client's price table code has changed since the last load.
 */
package com.zalbetec.prePedido.visao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.combo.modelo.ComboGrupo;
import com.zalbetec.ormob.ORMobTabelaPrePedidoComboArrayAdapter;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.prePedido.modelo.PrePedido;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.produto.processo.ProdutoAtualizarDados;

import java.util.List;

public class PrePedidoComboActivity extends Activity {
	
	private ArrayAdapter<ORObject>						adtFiltro;
	private ORMobTabelaPrePedidoComboArrayAdapter		adtComboGrupoProduto;
	/**
	 * The price table code the product list was last loaded for. It is null until the first load
	 * in onResume.
	 */
	private Integer										ainCodigoTabelaPreco;
	private Configuracao 								configuracao;
	private Spinner 									spiFiltro;
	private ImageButton									imbTeclado;
	private ListView 									lstComboGrupoProduto;
	private List<ORObject> 								oListaComboGrupoProduto;	
	private PrePedido 									prePedido;
	private Produto										produto;


	/**
	 * Any spinner selection reloads the product list for the group at that position.
	 */
	private AdapterView.OnItemSelectedListener spiGrupoOnItemClickListener = new AdapterView.OnItemSelectedListener() {
	        
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        	
        	povoarListaProduto(pos);
        }
 
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    private AdapterView.OnItemClickListener lstProdutoOnItemClickListener =
    		new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view,
		                                int pos, long id) {
		        	
			        	// The tapped row's item is taken as a Produto.
			        	Produto lProduto = (Produto) PrePedidoComboActivity.this.lstComboGrupoProduto.getItemAtPosition(pos);
		        		// The fields are copied through an XML round trip into the existing
		        		// produto object, so the reference received from the intent is kept rather
		        		// than replaced.
		        		PrePedidoComboActivity.this.produto.fromXML(lProduto.toXML());
			        	
			    		TabHost tabHost = (TabHost) getParent().findViewById(android.R.id.tabhost);
			    		
			    		// The tag saved is the current tab's, which is "combo" for this activity,
			    		// and it is saved before leaving.
			    		PrePedidoComboActivity.this.configuracao.setLastTabHost(tabHost.getCurrentTabTag());
			    		
			    		// Index 3 is "produto" in the lot -1 layout: dados, combo, tabela, produto.
			    		tabHost.setCurrentTab(3);
		        }
    };
	private View.OnClickListener imbTecladoOnClickListener = new View.OnClickListener() {
	
	    @Override
	    public void onClick(View v) {
	    	
	    	//alterna a exibição do teclado
	        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// With SHOW_FORCED, each tap shows or hides the soft keyboard.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	    }
	};

	/**
	 * pos is a spinner position. The item there is cast to ComboGrupo, since the spinner lists the
	 * combo's groups.
	 */
	private void povoarListaProduto(int pos) {

        ComboGrupo comboGrupoProduto = (ComboGrupo) this.spiFiltro.getItemAtPosition(pos);

		// Each call creates a new loader with the current configuration and replaces both the
		// product list and its adapter.
		ProdutoAtualizarDados produtoAtualizarDados = new ProdutoAtualizarDados(this.configuracao);

		this.oListaComboGrupoProduto = produtoAtualizarDados.obterProdutoPorComboGrupoProduto(comboGrupoProduto);

		// The adapter also receives the pre-order, alongside the product list.
		this.adtComboGrupoProduto = new ORMobTabelaPrePedidoComboArrayAdapter(this, android.R.layout.simple_list_item_1, this.oListaComboGrupoProduto, this.prePedido);
		
		this.lstComboGrupoProduto.setAdapter(this.adtComboGrupoProduto);
	}
    
    /**
     * Called from every onResume, so the spinner adapter, the listeners and the view references
     * are recreated each time the tab is shown.
     */
    private void initInterface() {
    	
		// The spinner items come from getCombo().getLstComboGrupo(), so the pre-order must carry a
		// combo.
		this.adtFiltro = new ArrayAdapter<ORObject>(this, android.R.layout.simple_spinner_item, this.prePedido.getCombo().getLstComboGrupo());
    	this.adtFiltro.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		
		this.spiFiltro = (Spinner) this.findViewById(R.id.spiFiltro);
		this.spiFiltro.setAdapter(this.adtFiltro);
		this.spiFiltro.setOnItemSelectedListener(this.spiGrupoOnItemClickListener);
		
		this.imbTeclado = (ImageButton) this.findViewById(R.id.imbTeclado);
    	this.imbTeclado.setOnClickListener(imbTecladoOnClickListener);
					
    	this.lstComboGrupoProduto = (ListView) this.findViewById(R.id.lstProduto);    
		this.lstComboGrupoProduto.setOnItemClickListener(lstProdutoOnItemClickListener);
		this.lstComboGrupoProduto.setTextFilterEnabled(true);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		this.prePedido = (PrePedido) this.getIntent().getSerializableExtra("PrePedido");	
		this.produto = (Produto) this.getIntent().getSerializableExtra("Produto");
		this.configuracao = (Configuracao) this.getIntent().getSerializableExtra("Configuracao");	
		
		// This reuses the pedido_tabela layout, which supplies spiFiltro, imbTeclado and
		// lstProduto.
		this.setContentView(R.layout.pedido_tabela);			
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// The client is kept on the pre-order as XML and is rebuilt here only to read its price
		// table code.
		Cliente lCliente = new Cliente();
		lCliente.fromXML(this.prePedido.getCliente());
		
		Integer linCodigoTabelaPreco = lCliente.getCodigoTabelaPreco();
		
		// The selected group is saved before initInterface replaces the spinner's adapter. On the
		// first resume spiFiltro is still null, so position 0 is used.
		int linPos = 0;

		if (this.spiFiltro != null)
			linPos = this.spiFiltro.getSelectedItemPosition();
		
		this.initInterface();
		
		// This restores the group the user had chosen before the views were rebuilt.
		this.spiFiltro.setSelection(linPos);
		
		// The product list is reloaded only on the first resume or when the code changes. Example:
		// the first resume has null stored and code 5, so it loads and stores 5. A later resume
		// with 5 skips the load, and one with 7 reloads and stores 7.
		if (this.spiFiltro != null &&
				(this.ainCodigoTabelaPreco == null ||
				!this.ainCodigoTabelaPreco.equals(linCodigoTabelaPreco))) {

			this.ainCodigoTabelaPreco = linCodigoTabelaPreco;
			
			this.povoarListaProduto(this.spiFiltro.getSelectedItemPosition());
		}
		
		// Even without a reload, the rows are redrawn so they reflect the current pre-order.
		if (this.adtComboGrupoProduto != null)
			this.adtComboGrupoProduto.notifyDataSetChanged();
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {

		TabHost tabHost = (TabHost) this.getParent().findViewById(android.R.id.tabhost);
		tabHost.setCurrentTab(0);
	}

}
