/*
 * Lists the order's missing items and, on a tap, loads the tapped product into the Produto from
 * the intent and switches the parent TabHost to tab 3. The order, product and configuration arrive
 * as serializable extras in onCreate. onResume rebuilds the adapter from the order each time the
 * tab is shown.
 */
package com.zalbetec.pedido.visao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.zalbetec.ormob.ORMobItemFaltaArrayAdapter;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.pedido.modelo.PedidoEmpresaItem;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.produto.processo.ProdutoAtualizarDados;

public class PedidoItemFaltaActivity extends Activity {
	private ORMobItemFaltaArrayAdapter adtFalta;
	private ListView lstFalta;
	private Produto produto;
	private Pedido pedido;
	private Configuracao configuracao;
	
	//EVENTOS
	private AdapterView.OnItemClickListener lstProdutoOnItemClickListener =  new AdapterView.OnItemClickListener() {
		// The list holds PedidoEmpresaItem rows supplied by the adapter built in onResume, so the
		// cast at pos depends on that adapter.
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			ProdutoAtualizarDados lProdutoAtualizarDados = new ProdutoAtualizarDados(configuracao);
			PedidoEmpresaItem lPedidoEmpresaItem = (PedidoEmpresaItem)lstFalta.getItemAtPosition(pos);
			
			// Encontrar dados do produto
			produto.setCodigo(lPedidoEmpresaItem.getCodigoProduto());
			// A quantity other than -1 in qtdFalta makes
			// PedidoProdutoActivity.setAtributosInterface prefill the quantity field with it
			// instead of the item's own quantity.
			produto.setQtdFalta(lPedidoEmpresaItem.getQuantidade());
			// Called only after the code and missing quantity are set on produto, so the lookup
			// uses the tapped item's product.
			lProdutoAtualizarDados.encontrar(produto);
			
			//Redirecionar para tela de produto
			TabHost mainTabHost = (TabHost)getParent().findViewById(android.R.id.tabhost);
			// getParent() must be the tab host activity; started on its own it would be null and
			// the cast chain would throw.
			mainTabHost.setCurrentTab(3);
		}
	};
	//EVENTOS

	//HERDADOS
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extra keys must match the ones the launching intent used, or these fields stay null and
		// onResume fails on pedido.
		pedido = (Pedido)getIntent().getSerializableExtra("Pedido");
		produto = (Produto)getIntent().getSerializableExtra("Produto");
		configuracao = (Configuracao)getIntent().getSerializableExtra("Configuracao");
		
		setContentView(R.layout.pedido_falta);

		lstFalta = (ListView)findViewById(R.id.lstProduto);
		lstFalta.setOnItemClickListener(lstProdutoOnItemClickListener);
		lstFalta.setTextFilterEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume: choosing another client in Dados replaces the order's list.
		// Without a missing-item list adtFalta stays null, and the list shows nothing.
		adtFalta = null;
		if(pedido.getListaItemFalta() != null)
		   adtFalta = new ORMobItemFaltaArrayAdapter(this, android.R.layout.simple_list_item_1, pedido.getListaItemFalta(),pedido);
		lstFalta.setAdapter(adtFalta);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back moves to tab 1 instead of finishing the activity, so the tab set stays open.
		TabHost mainTabHost = (TabHost)getParent().findViewById(android.R.id.tabhost);
		mainTabHost.setCurrentTab(1);
	}
	//HERDADOS
}
