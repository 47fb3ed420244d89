/*
 * Shows the product table tab of an order inside a parent TabHost and lets the user pick a product
 * for that order. onCreate reads the Pedido, Produto, Subgrupo and Configuracao extras, picks a
 * layout from configuracao.getFiltroTabela() and wires the views in initInterface; onResume then
 * calls povoarListaProduto. That method resolves the price table, queries products by group,
 * subgroup, free text, code or barcode, and installs a new ORMobTabelaArrayAdapter. Tapping a row
 * copies the product into the produto field and switches the parent to tab 3, while the context
 * menu opens the product's catalogue image or requests it.
 */
package com.zalbetec.pedido.visao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.fabricantePrePedido.modelo.FabricantePrePedido;
import com.zalbetec.fabricantePrePedido.processo.FabricantePrePedidoAtualizarDados;
import com.zalbetec.grupo.modelo.Grupo;
import com.zalbetec.grupo.processo.GrupoAtualizarDados;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORMobTabelaArrayAdapter;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.produto.processo.ProdutoAtualizarDados;
import com.zalbetec.subgrupo.modelo.Subgrupo;
import com.zalbetec.subgrupo.processo.SubgrupoAtualizarDados;
import com.zalbetec.tabelaPreco.modelo.TabelaPreco;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PedidoTabelaActivity extends Activity {

	private static final int SELECT_PICTURE = 1;
	/**
	 * Menu.FIRST is 1, so this id is 0; it is both the item added in onCreateContextMenu and the
	 * case matched in onMenuItemSelected.
	 */
	private static final int VER_CATALOGO = Menu.FIRST - 1;
	
	private Configuracao configuracao;
    
    private ArrayAdapter<ORObject> adtFiltro;
    private ORMobTabelaArrayAdapter adtProduto;

	private ListView lstProduto;

    // parametros do sistema
    private int ainCodigoCliente;
    /**
     * Price table code used by the last load: null until povoarListaProduto first runs, and -1
     * when neither the order nor the client has one. onResume compares it to detect a change.
     */
    private Integer ainCodigoTabelaPreco;

    // obj
    private Subgrupo subgrupo;
    private Produto produto;
    private Pedido pedido;
    
    // lista
    private List<ORObject> oListaProduto;
	/**
	 * Manufacturers whose products can be picked only once the order has a client; loaded once in
	 * onCreate.
	 */
	private List<ORObject> lstFabricantePrePedido;

    // EditText
    private EditText edtFiltro;

	// Spinner
    private Spinner spiFiltro;

    // Button
	private ImageButton imbSearch;
	
	// Spinner table
	private OnItemSelectedListener spiGrupoOnItemClickListener = new OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			povoarListaProduto(pos);
		}
		
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private OnItemClickListener lstProdutoOnItemClickListener = new OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			String 					lstErro = ""; 
			Produto					lProduto;
			FabricantePrePedido		lFabricantePrePedido;
			
			lProduto = (Produto) lstProduto.getItemAtPosition(pos);
			lFabricantePrePedido = new FabricantePrePedido();
			// Only the manufacturer code is set, so the contains() test below depends on
			// FabricantePrePedido.equals matching on that code.
			lFabricantePrePedido.setCodigoFabricante(lProduto.getCodigoFabricante());
			
			if(lstFabricantePrePedido.contains(lFabricantePrePedido)) {
				// An empty cliente string means no client is chosen yet; products of manufacturers
				// not in the list pass without a client.
				if (pedido.getCliente().equals("")){
					lstErro += "\nVocê deve informar o CLIENTE antes de adicionar um item ao pedido.";
				}
			}
			
			if(!(lstErro.equals(""))){
				Toast.makeText(PedidoTabelaActivity.this, lstErro, Toast.LENGTH_LONG).show();
			} else {
				// Copies the row into the existing produto object through an XML round trip rather
				// than replacing the reference, and sets qtdFalta to -1 before the tab switch.
				produto.fromXML(lProduto.toXML());
				produto.setQtdFalta(-1);
				// Requires a parent activity whose layout holds android.R.id.tabhost; the target
				// tab index 3 is fixed.
				TabHost tabHost = (TabHost) getParent().findViewById(android.R.id.tabhost);
				tabHost.setCurrentTab( 3 );
			}
		}
	};

	private OnClickListener btnFiltroOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// In the text-filter layout the position is ignored, since povoarListaProduto reads it
			// only in the spinner modes, so -1 is passed.
			povoarListaProduto(-1);
			InputMethodManager imm;
			
		    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard using the search button's window token so the results list
            // is visible.
            imm.hideSoftInputFromWindow(imbSearch.getApplicationWindowToken(), 0);
			
            // Sets the Subgrupo flag that onResume clears again with setToStringPorCodigo(false).
            subgrupo.setToStringPorCodigo(true);
            
			lstProduto.requestFocus();
		}
	};

	private OnClickListener imbTecladoOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			InputMethodManager imm;
			
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	};
	
	private OnClickListener imbFilterOffOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Clears the ListView's type-ahead filter and, in the text-filter layout, the typed
			// query; edtFiltro is null in the spinner modes.
			lstProduto.clearTextFilter();
			
			if (edtFiltro != null) {
				edtFiltro.setText("");
				edtFiltro.requestFocus();
			}
		}
	};
	
	
	/**
	 * Rebuilds oListaProduto and adtProduto from the current filter and installs the adapter on
	 * lstProduto. pos is the spinner position and is read only in filter modes 1 to 4. Every query
	 * failure leaves an empty list and shows the same toast text.
	 */
	private void povoarListaProduto(int pos) {
		String 					lstErro = "";
		ProdutoAtualizarDados 	produtoAtualizarDados = new ProdutoAtualizarDados(configuracao);
		TabelaPreco				tabelaPreco[];
		Cliente lCliente = new Cliente();

		// Checa se existe uma tabela de preços selecionada e pega
		// sua PK. Se não houver (-1), busca a tabela do cliente.

		ainCodigoTabelaPreco = pedido.checkTabelaPreco();

		// Falls back to the first of the client's price tables; with none, the code stays -1 and
		// is passed as is to the queries. For example, no chosen table and client tables [7, 9]
		// gives 7.
		if(ainCodigoTabelaPreco == -1) {
			tabelaPreco = pedido.checkTabelaPrecoPorCliente();
			if(tabelaPreco.length > 0) {
				ainCodigoTabelaPreco = tabelaPreco[0].getCodigo();
			}
		}
		
		// cliente holds XML; the decoded client code is passed to every query below.
		lCliente.fromXML(pedido.getCliente());
		
		if ((configuracao.getFiltroTabela() == 1) || (configuracao.getFiltroTabela() == 2)) {
			// Modes 1 and 2 list Grupo objects in the spinner, and modes 3 and 4 list Subgrupo
			// objects, matching what initInterface loaded.
			Grupo grupo = (Grupo) spiFiltro.getItemAtPosition(pos);
			try {
				oListaProduto = produtoAtualizarDados.obterPorGrupo(grupo.getCodigo(), ainCodigoTabelaPreco, pedido.getAcrescimoCPF(), lCliente.getCodigo() );
			} catch(Exception e){
				oListaProduto = new ArrayList<ORObject>();
				lstErro += "\nVocê deve informar o CLIENTE antes de adicionar um item ao pedido.";
			}

			adtProduto = new ORMobTabelaArrayAdapter(this, android.R.layout.simple_list_item_1, oListaProduto, pedido);
		} else if ((configuracao.getFiltroTabela() == 3) || (configuracao.getFiltroTabela() == 4)) {
			Subgrupo subgrupo = (Subgrupo) spiFiltro.getItemAtPosition(pos);
			try {
				oListaProduto = produtoAtualizarDados.obterPorSubgrupo(subgrupo.getCodigo(), ainCodigoTabelaPreco, pedido.getAcrescimoCPF(), lCliente.getCodigo());
			} catch(Exception e){
				oListaProduto = new ArrayList<ORObject>();
				lstErro += "\nVocê deve informar o CLIENTE antes de adicionar um item ao pedido.";
			}
			
			adtProduto = new ORMobTabelaArrayAdapter(this, android.R.layout.simple_list_item_1, oListaProduto, pedido);
		} else {
			// checa se deve ir ao obj de dados
			if((!edtFiltro.getText().toString().startsWith("[")) && (!edtFiltro.getText().toString().startsWith("."))) {
				try{
					oListaProduto = produtoAtualizarDados.obter(edtFiltro.getText().toString(), ainCodigoTabelaPreco, pedido.getAcrescimoCPF(), lCliente.getCodigo());
				} catch(Exception e) {
					oListaProduto = new ArrayList<ORObject>();
					lstErro += "\nVocê deve informar o CLIENTE antes de adicionar um item ao pedido.";
				}
			} else { 
				if(edtFiltro.getText().toString().startsWith("[")) {
					CharSequence  lstCodigoProduto;
					Produto lProduto = new Produto();				
					
					// Strips the leading "[" and an optional trailing "]": "[123]" has length 5,
					// giving subSequence(1, 4) = "123", and "[123" gives subSequence(1, 4) = "123"
					// as well.
					lstCodigoProduto = edtFiltro.getText().subSequence(1, edtFiltro.getText().length() - (edtFiltro.getText().toString().endsWith("]") ? 1 : 0)); 
					try {
						// A non-numeric code makes Integer.valueOf throw, which lands in the catch
						// below.
						lProduto.setCodigo(Integer.valueOf(lstCodigoProduto.toString()));
						// The list is replaced only when encontrar returns an empty string;
						// otherwise oListaProduto keeps the previous results.
						if(produtoAtualizarDados.encontrar(lProduto).equals("")) {
							oListaProduto = new ArrayList<ORObject>();
							oListaProduto.add(lProduto);
						}
						
					} catch(Exception e) {
						oListaProduto = new ArrayList<ORObject>();
						lstErro += "\nVocê deve informar o CLIENTE antes de adicionar um item ao pedido.";
					}					
				} else {
					CharSequence lstCodigoBarraProduto;
					Produto lProduto = new Produto();
					
					// Drops only the leading ".": ".789" becomes "789".
					lstCodigoBarraProduto = edtFiltro.getText().subSequence(1, edtFiltro.getText().length()); 
					try {
						lProduto.setCodigoBarra(lstCodigoBarraProduto.toString());
						oListaProduto = produtoAtualizarDados.encontrarCodigoBarra(lProduto);
					} catch(Exception e){
						oListaProduto = new ArrayList<ORObject>();
						lstErro += "\nVocê deve informar o CLIENTE antes de adicionar um item ao pedido.";
					}
					
				}
			}
			
			adtProduto = new ORMobTabelaArrayAdapter(this, android.R.layout.simple_list_item_1, oListaProduto, pedido);
		}
		
		if(!(lstErro.equals(""))){
			Toast.makeText(PedidoTabelaActivity.this, lstErro, Toast.LENGTH_LONG).show();
		}

		lstProduto.setAdapter(adtProduto);
	}
	
	/**
	 * Builds the filter controls for configuracao.getFiltroTabela(): a spinner of groups for 1 and
	 * 2, a spinner of subgroups for 3 and 4, or the text field and search button for 5. The text
	 * branch of povoarListaProduto needs edtFiltro, which only mode 5 sets.
	 */
	private void initInterface() {
		GrupoAtualizarDados grpAtualizarDados;
		SubgrupoAtualizarDados sbgAtualizarDados;
		
		switch(configuracao.getFiltroTabela()) {
			case 1:
			case 2:
				grpAtualizarDados = new GrupoAtualizarDados();
				
				adtFiltro = new ArrayAdapter<ORObject>(this, 
						android.R.layout.simple_spinner_item, 
						grpAtualizarDados.obter(configuracao.getFiltroTabela() == 2? true: false));
				break;

			case 3:
			case 4:				
				sbgAtualizarDados = new SubgrupoAtualizarDados();
				
				adtFiltro = new ArrayAdapter<ORObject>(this, 
						android.R.layout.simple_spinner_item, 
						sbgAtualizarDados.obter(configuracao.getFiltroTabela() == 4? true: false));
				break;
				
			case 5:
				edtFiltro = (EditText) findViewById(R.id.edtFiltro);
								
				imbSearch = (ImageButton) findViewById(R.id.imbSearch);
				imbSearch.setOnClickListener(btnFiltroOnClickListener);
				
				// A null adtFiltro leaves spiFiltro unset, which onResume checks before reading a
				// spinner position.
				adtFiltro = null;
				
				break;
				
		}
		
		if(adtFiltro != null) {
			adtFiltro.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
	
			spiFiltro = (Spinner) findViewById(R.id.spiFiltro);
			spiFiltro.setAdapter(adtFiltro);
			spiFiltro.setOnItemSelectedListener(spiGrupoOnItemClickListener);
	
			ImageButton imbTeclado = (ImageButton) findViewById(R.id.imbTeclado);
			imbTeclado.setOnClickListener(imbTecladoOnClickListener);
		}
		
		ImageButton imbTeclado = (ImageButton) findViewById(R.id.imbTeclado);
		imbTeclado.setOnClickListener(imbTecladoOnClickListener);
		
		ImageButton imbFilterOff = (ImageButton) findViewById(R.id.imbFilterOff);
		imbFilterOff.setOnClickListener(imbFilterOffOnClickListener);
		
		// A long press on a product row opens the menu built in onCreateContextMenu.
		registerForContextMenu(findViewById(R.id.lstProduto));
		lstProduto = (ListView) findViewById(R.id.lstProduto);
		lstProduto.setOnItemClickListener(lstProdutoOnItemClickListener);
		// Enables type-ahead filtering of rows, which imbFilterOff clears.
		lstProduto.setTextFilterEnabled(true);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Obter objetos de dados

		pedido = (Pedido) getIntent().getSerializableExtra("Pedido");
		produto = (Produto) getIntent().getSerializableExtra("Produto");
		subgrupo = (Subgrupo) getIntent().getSerializableExtra("Subgrupo");
		// configuracao must be read before setContentView below, because its filter mode chooses
		// the layout.
		configuracao = (Configuracao) getIntent().getSerializableExtra("Configuracao");

		// inicia os parâmetros do sistema

		ainCodigoCliente = -1;
		
        // Carregar a lista de FabricantePrePedido.  
        FabricantePrePedidoAtualizarDados  lFabricantePrePedidoAtualizarDados = new FabricantePrePedidoAtualizarDados();
        // The row click listener checks every tapped product's manufacturer against this list.
        lstFabricantePrePedido = lFabricantePrePedidoAtualizarDados.obter();

		// escolhe o layout conforme o tipo de filtro
		if(configuracao.getFiltroTabela() == 5) {
			setContentView(R.layout.pedido_tabela_filtro_por_inicial);
		} else {
			setContentView(R.layout.pedido_tabela);
		}
		
		// Must follow setContentView, since it looks up views in the chosen layout; the list
		// itself is first filled in onResume.
		initInterface();
	}

	@Override
	public void onResume() {
		super.onResume();
		Integer linCodigoTabelaPreco;
		Cliente lCliente = new Cliente();

		// repovoa a lista quando o cliente ou a tabela de preços mudou

		lCliente.fromXML(pedido.getCliente());
		
		// ainCodigoCliente starts at -1 in onCreate, so the first resume always loads the list at
		// spinner position 0; later resumes reload only when the order's client code has changed.
		if ((ainCodigoCliente == -1) || (ainCodigoCliente != lCliente.getCodigo())){
			ainCodigoCliente = lCliente.getCodigo();
			povoarListaProduto(0);
		}
		
		linCodigoTabelaPreco = pedido.checkTabelaPreco();

		// povoarListaProduto stores the resolved code, possibly the client's table, while this
		// compares the raw checkTabelaPreco value. With no chosen table (-1) and client table 7,
		// the stored 7 differs from -1, so the list is loaded again at the current spinner
		// position, or at -1 in text mode.
		if ( ainCodigoTabelaPreco == null || !ainCodigoTabelaPreco.equals( linCodigoTabelaPreco ) ){
			int lPos = -1;
			ainCodigoTabelaPreco = linCodigoTabelaPreco;
			
			if ( spiFiltro != null )
				lPos = spiFiltro.getSelectedItemPosition();
			povoarListaProduto(lPos);
		}
		
		// Clears the flag that the search button sets on subgrupo.
		subgrupo.setToStringPorCodigo(false);

		// notifica ao objeto de dados que sua informação mudou

		if (adtProduto != null)
			adtProduto.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Back does not finish this activity: super is not called, and the handler only returns
		// the parent TabHost to tab 0.
		TabHost tabHost = (TabHost) getParent().findViewById(android.R.id.tabhost);
		tabHost.setCurrentTab( 0 );
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        menu.setHeaderTitle("Tabela");
        // Adds VER_CATALOGO (0) as the item id, in group 0 at order 0.
        menu.add(0, VER_CATALOGO, 0, "Ver catálogo...");
    }
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    AdapterContextMenuInfo info;
	    Produto lProduto;
	    File aux;
	    
	    switch (item.getItemId()) {
	    case VER_CATALOGO:
	    	ProdutoAtualizarDados produtoDadosAtualizar;
	    	Intent intent;
	    	
	    	info = (AdapterContextMenuInfo) item.getMenuInfo();
	    	lProduto = (Produto) lstProduto.getItemAtPosition(info.position);
	    	// The image file is named after the product code: code 123 maps to
	    	// Constantes.cIMG_PATH + "123.jpg".
	    	aux = new File(Constantes.cIMG_PATH + lProduto.getCodigo() + ".jpg");
	    	
    		// An existing image opens in ImageViewerActivity, with its absolute path in the
    		// "FileName" extra; otherwise requestImageAssync is asked for the file, and the viewer
    		// is not opened here.
    		if(aux.exists()) {
	    		intent = new Intent()
	                .setClass(this, ImageViewerActivity.class);
    			
    			intent.putExtra("FileName", aux.getAbsolutePath());
	    		
    			startActivity(intent);
    		} else {
    			// imagem ainda não baixada: solicita de forma assíncrona
    			produtoDadosAtualizar = new ProdutoAtualizarDados(configuracao);
		    	produtoDadosAtualizar.requestImageAssync(this, aux, lProduto);
    		}
	    // The VER_CATALOGO case has no break and falls into this empty default; every item,
	    // handled or not, returns false below.
	    default:
	    	
	    	break;
	    }
	    
		return false;
	}
}
