/*
 * Lists products for a pre-order in a tab of a parent TabHost, and hands the product the user taps
 * to another tab. onCreate reads the PrePedido, Produto, Subgrupo and Configuracao intent extras,
 * picks a layout from the filter mode and calls initInterface, which wires either a group or
 * subgroup spinner or a text search box. On each resume the list is rebuilt from rebaixa data for
 * DATA_CRITICA and ENCARTE orders, or from the spinner selection when the price table code
 * changed. Tapping a row copies that product's data into the produto field and switches the parent
 * tab.
 */
package com.zalbetec.prePedido.visao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.grupo.modelo.Grupo;
import com.zalbetec.grupo.processo.GrupoAtualizarDados;
import com.zalbetec.ormob.ORMobTabelaPrePedidoArrayAdapter;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.prePedido.modelo.PrePedido;
import com.zalbetec.prePedido.modelo.PrePedido.ETipo;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.produto.processo.ProdutoAtualizarDados;
import com.zalbetec.rebaixa.modelo.Rebaixa;
import com.zalbetec.subgrupo.modelo.Subgrupo;
import com.zalbetec.subgrupo.processo.SubgrupoAtualizarDados;

import java.util.ArrayList;
import java.util.List;

public class PrePedidoTabelaActivity extends Activity{
	private ListView lstProduto;
	private Spinner spiFiltro;
	private ArrayAdapter<ORObject> adtFiltro;
	private ORMobTabelaPrePedidoArrayAdapter adtProduto;
	/**
	 * Cached price table code. onResume compares it with the client's code so that returning to
	 * this tab does not repeat the product search.
	 */
	private Integer ainCodigoTabelaPreco;
	private EditText edtFiltro; 
	private ImageButton imbSearch; 
	/**
	 * Current product list. A failed "[code]" search leaves it as it was, so the previous list
	 * stays on screen.
	 */
	private List<ORObject> oListaProduto;
	private Produto produto;
	private Subgrupo subgrupo; //Utilizado para saber se a lista de produtos do pedido imprime o código do ítem ou a descrição do subgrupo.
	private PrePedido prePedido; 
	private Configuracao configuracao;
	private Rebaixa rebaixa; 
	
	/**
	 * Used for both group and subgroup spinners: each selection rebuilds the product list for the
	 * chosen position.
	 */
	private AdapterView.OnItemSelectedListener spiGrupoOnItemClickListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			povoarListaProduto(pos);
		}

		public void onNothingSelected(AdapterView<?> arg0) {}
		
	};
	
	private AdapterView.OnItemClickListener lstProdutoOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// Rows are Produto objects, because every adapter here is built from product lists.
			Produto lProduto = (Produto)lstProduto.getItemAtPosition(pos);
			//Como o prod pode ter sido despojado, uso o fromXml sobre o produto despojado para reanimá-lo.
			produto.fromXML(lProduto.toXML());
			
			// getParent() is the hosting tab activity. The current tab tag is stored in
			// configuracao before switching.
			TabHost tabHost = (TabHost)getParent().findViewById(android.R.id.tabhost);
			configuracao.setLastTabHost(tabHost.getCurrentTabTag());
			
			// Tab 2 is used for a normal order and tab 3 for a combo order.
			if(prePedido.getCombo() == null)
				tabHost.setCurrentTab(2);
			else
				tabHost.setCurrentTab(3);
		}
	};
	
	private View.OnClickListener btnFiltroOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The -1 position is never read. This button is wired only in mode 5, whose branch of
			// povoarListaProduto searches by the typed text.
			povoarListaProduto(-1);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(imbSearch.getApplicationWindowToken(), 0);
			subgrupo.setToStringPorCodigo(true); //Ativo para que ao imprimir o subgrupo, saia o código do item ao invés do subgrupo
			lstProduto.requestFocus();
		}
	};
	
	private View.OnClickListener imbTecladoOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
	        // SHOW_FORCED toggles the keyboard open even when no text field has focus.
	        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 
		}
	};
	
	/**
	 * Loads the products for a DATA_CRITICA or ENCARTE order by the client's store network code
	 * and UF, then replaces the list adapter.
	 */
	private void povoarListaProdutoRebaixa(ETipo aoTipo, Integer aoCodigoRedeLoja, String asUF){
		ProdutoAtualizarDados produtoAtualizarDados = new ProdutoAtualizarDados(configuracao);
		
		oListaProduto = produtoAtualizarDados.obterProdutoPorRebaixa(aoTipo, aoCodigoRedeLoja, asUF);
		
		adtProduto = new ORMobTabelaPrePedidoArrayAdapter(this, android.R.layout.simple_list_item_1, oListaProduto, prePedido);
		
		lstProduto.setAdapter(adtProduto);
	}
	
	/**
	 * Rebuilds the list for the configured filter mode, using the spinner position in modes 1 to
	 * 4. Rebaixa order types return at once because onResume fills their list. Every lookup
	 * failure gives an empty list plus a message, and the messages are shown together in one
	 * toast.
	 */
	private void povoarListaProduto(int aiPos){
		if(prePedido.getTipo().equals(ETipo.DATA_CRITICA) || prePedido.getTipo().equals(ETipo.ENCARTE))
			return;
		
		String lstErro = "";
		
		ProdutoAtualizarDados produtoAtualizarDados = new ProdutoAtualizarDados(configuracao);
		
		// Overwrites the cache with checkTabelaPreco(). If this differs from the client's code,
		// for example 7 against 5, the next onResume sees 7 != 5 and searches again.
		ainCodigoTabelaPreco = prePedido.checkTabelaPreco();
		Cliente cliente = new Cliente();
		cliente.fromXML(prePedido.getCliente());
		
		// Modes 1 and 2 filter by group, 3 and 4 by subgroup. Any other value falls through to the
		// text search.
		if (configuracao.getFiltroTabela() == 1 || configuracao.getFiltroTabela() == 2){ //Filtro por grupo
			Grupo grupo = (Grupo)spiFiltro.getItemAtPosition(aiPos);
			
			//Verifica tb se é um pedido combo que está sendo acessado
			if(prePedido.getCombo() == null) {
				try {
					oListaProduto = produtoAtualizarDados.obterPorGrupo(grupo.getCodigo(), ainCodigoTabelaPreco, false, cliente.getCodigo());
				} catch(Exception e) {
					oListaProduto = new ArrayList<ORObject>();
					lstErro += "\nVocê deve informar o CLIENTE antes de adicionar um item ao pedido.";
				}
			} else {
				try {
					// Combo orders list products through obterPorGrupoFabricante instead of
					// obterPorGrupo.
					oListaProduto = produtoAtualizarDados.obterPorGrupoFabricante(grupo.getCodigo(), ainCodigoTabelaPreco, false, cliente.getCodigo());
				} catch(Exception e) {
					oListaProduto = new ArrayList<ORObject>();
					lstErro += "\nVocê deve informar o CLIENTE antes de adicionar um item ao pedido.";
				}
			}
				
			adtProduto = new ORMobTabelaPrePedidoArrayAdapter(this, android.R.layout.simple_list_item_1, oListaProduto, prePedido);
		} else if (configuracao.getFiltroTabela() == 3 || configuracao.getFiltroTabela() == 4){ //Filtro por subgrupo
			// This local variable shadows the subgrupo field, so the field is not touched here.
			Subgrupo subgrupo = (Subgrupo)spiFiltro.getItemAtPosition(aiPos);
			try {
				oListaProduto = produtoAtualizarDados.obterPorSubgrupo(subgrupo.getCodigo(), ainCodigoTabelaPreco, false, cliente.getCodigo());
			} catch(Exception e) {
				oListaProduto = new ArrayList<ORObject>();
				lstErro += "\nVocê deve informar o CLIENTE antes de adicionar um item ao pedido.";
			}
			adtProduto = new ORMobTabelaPrePedidoArrayAdapter(this, android.R.layout.simple_list_item_1, oListaProduto, prePedido);
		} else {
			// Text that does not start with "[" is passed to obter as a free-text search.
			if(!edtFiltro.getText().toString().startsWith("["))
			{
				try {
					oListaProduto = produtoAtualizarDados.obter(edtFiltro.getText().toString(), ainCodigoTabelaPreco, false, cliente.getCodigo());
				} catch(Exception e) {
					oListaProduto = new ArrayList<ORObject>();
					lstErro += "\nVocê deve informar o CLIENTE antes de adicionar um item ao pedido.";
				}
			} else {
				Produto lProduto = new Produto();
				
				try{
					// A filter like "[123]" is read as an exact product code. The opening bracket
					// and any closing bracket are dropped, giving "123". If that is not a number, or the
					// product is not found, the list shown before is kept.
					CharSequence lstCodigoProduto = edtFiltro.getText().subSequence(1, edtFiltro.getText().length() - (edtFiltro.getText().toString().endsWith("]") ? 1 : 0));
					lProduto.setCodigo(Integer.valueOf(lstCodigoProduto.toString()));
					// The product is listed only when encontrar returns an empty string.
					if(produtoAtualizarDados.encontrar(lProduto).equals("")){
						oListaProduto = new ArrayList<ORObject>();
						oListaProduto.add(lProduto);
					}
				}catch (Exception e) {
					//Código inválido: mantém a lista atual
				}
			}
			// The list is still null when the first search in this mode is an unsuccessful code
			// lookup.
			if(oListaProduto == null)
				oListaProduto = new ArrayList<ORObject>();
			adtProduto = new ORMobTabelaPrePedidoArrayAdapter(this, android.R.layout.simple_list_item_1, oListaProduto, prePedido);
		}
		if(!lstErro.equals(""))
			Toast.makeText(this, lstErro, Toast.LENGTH_LONG).show();
		
        lstProduto.setAdapter(adtProduto);
	}
	
	/**
	 * Builds the spinner adapter for modes 1 to 4, or wires the search button for mode 5. For any
	 * other mode adtFiltro stays null, so neither a spinner nor a search button is set up.
	 */
	private void initInterface(){
		// Filtro por grupo ou subgrupo ou ainda por descrição
		if(configuracao.getFiltroTabela() == 5){ //Sem spinners: a procura dos produtos é feita pelo texto digitado
			edtFiltro = (EditText) findViewById(R.id.edtFiltro);
			imbSearch = (ImageButton) findViewById(R.id.imbSearch);
			imbSearch.setOnClickListener(btnFiltroOnClickListener);
			adtFiltro = null;
		} else {
			switch(configuracao.getFiltroTabela()){
				case 1: // 1 e 2 == grupo
				case 2:{
					GrupoAtualizarDados grpAtualizarDados = new GrupoAtualizarDados();
					
					//Verifica tb se é um pedido combo que está sendo acessado
					if(prePedido.getCombo() == null)
						adtFiltro = new ArrayAdapter<ORObject>(this, android.R.layout.simple_spinner_item, grpAtualizarDados.obter(configuracao.getFiltroTabela() == 2 ? true : false));
					else
						adtFiltro = new ArrayAdapter<ORObject>(this, android.R.layout.simple_spinner_item, grpAtualizarDados.obterCombo(configuracao.getFiltroTabela() == 2 ? true : false, 8));
					break;
				}
				case 3: // 3 e 4 == subgrupo
				case 4:{
					SubgrupoAtualizarDados sbgAtualizarDados = new SubgrupoAtualizarDados();
					// The boolean is true only for mode 4.
					adtFiltro = new ArrayAdapter<ORObject>(this, android.R.layout.simple_spinner_item, sbgAtualizarDados.obter(configuracao.getFiltroTabela() == 4 ? true : false));
					break;
				}
			}
		}
		
		//Configura o spinner
		if(adtFiltro != null) {
			adtFiltro.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			
			spiFiltro = (Spinner)findViewById(R.id.spiFiltro);
			spiFiltro.setAdapter(adtFiltro);
			spiFiltro.setOnItemSelectedListener(spiGrupoOnItemClickListener);
	
			ImageButton imbTeclado = (ImageButton) findViewById(R.id.imbTeclado);
			imbTeclado.setOnClickListener(imbTecladoOnClickListener);
		}
		
		lstProduto = (ListView)findViewById(R.id.lstProduto);
		lstProduto.setOnItemClickListener(lstProdutoOnItemClickListener);
        // Lets the ListView filter its rows as the user types.
        lstProduto.setTextFilterEnabled(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The field is set again from the intent extra on every resume.
		prePedido = (PrePedido)getIntent().getSerializableExtra("PrePedido");
		
		Cliente lCliente = new Cliente();
		lCliente.fromXML(prePedido.getCliente());
		
		// The price table code of the order's client. onResume compares it with the cache to
		// decide whether to reload the list.
		Integer linCodigoTabelaPreco = lCliente.getCodigoTabelaPreco();
		
		//Se tiver data crítica ou encarte, a lista vem das rebaixas...
		if(prePedido.getTipo().equals(ETipo.DATA_CRITICA) || prePedido.getTipo().equals(ETipo.ENCARTE)){
			// Rebaixa order types always reload their list on resume, without checking the cache.
			povoarListaProdutoRebaixa(prePedido.getTipo(), lCliente.getCodigoRedeLoja(), lCliente.getUF());
		} else if(spiFiltro != null){
			if(ainCodigoTabelaPreco == null || !ainCodigoTabelaPreco.equals(linCodigoTabelaPreco)){ //Para quando voltar ao menu principal e seguir para a lista de preço novamente, ele não refaça a procura!
				ainCodigoTabelaPreco = linCodigoTabelaPreco;
				povoarListaProduto(spiFiltro.getSelectedItemPosition());
			}
		}
		
		subgrupo.setToStringPorCodigo(false); //Desativo para que ao imprimir o subgrupo, saia o subgrupo ao invés do código
		
		// adtProduto is null in mode 5 until the first search. Otherwise the rows are redrawn,
		// since the pre-order may have changed in another tab.
		if(adtProduto != null)
			adtProduto.notifyDataSetChanged();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Configuracao must be present, because its filter mode is read right away to pick the
		// layout.
		prePedido = (PrePedido)getIntent().getSerializableExtra("PrePedido");
		produto = (Produto)getIntent().getSerializableExtra("Produto");
		subgrupo = (Subgrupo)getIntent().getSerializableExtra("Subgrupo");
		configuracao = (Configuracao)getIntent().getSerializableExtra("Configuracao");
		
		// Filtro por grupo ou subgrupo ou ainda por descrição
		if(configuracao.getFiltroTabela() == 5)
	        setContentView(R.layout.pedido_tabela_filtro_por_inicial);
		else
			setContentView(R.layout.pedido_tabela);

		// Runs after setContentView, because initInterface looks up views in the chosen layout.
		initInterface();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
	    // Back switches the parent tab host to tab 0 instead of finishing this activity.
	    TabHost tabHost = (TabHost)getParent().findViewById(android.R.id.tabhost);
	    tabHost.setCurrentTab(0);
	}

}
