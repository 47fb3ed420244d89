/*
 * Builds the order-editing screen as tabs, each hosting a child activity started from an intent
 * that carries the order plus whichever product, subgroup, settings and route objects that tab
 * needs, all read from this activity's own intent. The data tab is always first. The table,
 * missing-item and product tabs are added only when the order's lot number is -1, and the items
 * and notes tabs follow. After all tabs exist their titles are shrunk and the data tab is
 * selected. A change listener then sends the user back to the data tab whenever the order's client
 * or payment-condition check returns a message.
 */
package com.zalbetec.pedido.visao;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.roteirizacao.modelo.Roteirizacao;
import com.zalbetec.subgrupo.modelo.Subgrupo;

//Essa classe monta o layout do pedido em tab
public class PedidoActivity extends TabActivity {
	/**
	 * Order read from the intent in onCreate; the tab-change listener validates this same
	 * instance, so it is set before the listener is registered.
	 */
	Pedido pedido;
	TabHost tabHost;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// -----------------------------------------------------
		super.onCreate(savedInstanceState);
		// -----------------------------------------------------
		// pegar os dados definidos na tela anterior
		// -----------------------------------------------------
		setContentView(R.layout.pedido);
		// The "Pedido" extra is required, since the lot test below and the listener both call
		// methods on it; the other four extras are only forwarded to the tabs that need them.
		pedido = (Pedido)getIntent().getSerializableExtra("Pedido");
		Produto produto = (Produto)getIntent().getSerializableExtra("Produto");
		Subgrupo subgrupo = (Subgrupo)getIntent().getSerializableExtra("Subgrupo");
		Configuracao configuracao = (Configuracao)getIntent().getSerializableExtra("Configuracao");
		Roteirizacao roteirizacao = (Roteirizacao)getIntent().getSerializableExtra("Roteirizacao");
		// -----------------------------------------------------
		Resources res = getResources();
		// getTabHost returns the host from the pedido layout set just above.
		tabHost = getTabHost();
        // -----------------------------------------------------
        Intent intent;
        TabHost.TabSpec spec;
        // -----------------------------------------------------
        // Dados
        // -----------------------------------------------------
        intent = new Intent().setClass(this, PedidoDadosActivity.class);
        intent.putExtra("Pedido",pedido);
        intent.putExtra("Configuracao",configuracao);
        intent.putExtra("Roteirizacao",roteirizacao);
        spec = tabHost.newTabSpec("dados").setIndicator("Dados",res.getDrawable(R.drawable.ic_tab_dados)).setContent(intent);
        tabHost.addTab(spec);
        // -----------------------------------------------------
        // Abas de tabela, falta e produto apenas para pedido sem lote
        // -----------------------------------------------------
        if (pedido.getNumeroLote() == -1) {
            // -----------------------------------------------------
            // Tabela
            // -----------------------------------------------------
            intent = new Intent().setClass(this, PedidoTabelaActivity.class);
            // Reached only when the lot number is -1. With any other value the screen has three
            // tabs (data, items, notes) instead of six, so every tab index after 0 differs between
            // the two cases.
            intent.putExtra("Pedido",pedido);
            intent.putExtra("Produto",produto);
            intent.putExtra("Subgrupo",subgrupo);
            intent.putExtra("Configuracao",configuracao);
            // Tags such as "tabela" identify tabs to the listener below; only the tag "dados" is
            // compared there, and the labels are display text only.
            spec = tabHost.newTabSpec("tabela").setIndicator("Tab.",res.getDrawable(R.drawable.ic_tab_tabela)).setContent(intent);
            tabHost.addTab(spec);
            // -----------------------------------------------------
            // Falta
            // -----------------------------------------------------
            intent = new Intent().setClass(this, PedidoItemFaltaActivity.class);
            intent.putExtra("Pedido",pedido);
            intent.putExtra("Produto",produto);
            spec = tabHost.newTabSpec("falta").setIndicator("Falta",res.getDrawable(R.drawable.ic_tab_tabela)).setContent(intent);
            tabHost.addTab(spec);
            // -----------------------------------------------------
            // Produto
            // -----------------------------------------------------
            intent = new Intent().setClass(this, PedidoProdutoActivity.class);
            intent.putExtra("Pedido",pedido);
            intent.putExtra("Produto",produto);
            intent.putExtra("Subgrupo",subgrupo);
            intent.putExtra("Configuracao",configuracao);
            spec = tabHost.newTabSpec("produto").setIndicator("Prod.",res.getDrawable(R.drawable.ic_tab_produto)).setContent(intent);
            tabHost.addTab(spec);
        }
        // -----------------------------------------------------
        // Item
        // -----------------------------------------------------
        intent = new Intent().setClass(this, PedidoItemActivity.class);
        intent.putExtra("Pedido",pedido);
        intent.putExtra("Configuracao",configuracao);
        // The tag keeps the literal "(ns)" suffix while the label shows "Itens"; this is the tab
        // index 1 for an order with a lot and index 4 otherwise.
        spec = tabHost.newTabSpec("item(ns)").setIndicator("Itens",res.getDrawable(R.drawable.ic_tab_item)).setContent(intent);
        tabHost.addTab(spec);
        // -----------------------------------------------------
        // Observacao
        // -----------------------------------------------------
        intent = new Intent().setClass(this, PedidoObservacaoActivity.class);
        intent.putExtra("Pedido",pedido);
        spec = tabHost.newTabSpec("observacao").setIndicator("Obs",res.getDrawable(R.drawable.ic_tab_observacao)).setContent(intent);
        tabHost.addTab(spec);
        // -----------------------------------------------------
        // TextSize
        // -----------------------------------------------------
        for(int lLaco=0;lLaco<tabHost.getTabWidget().getChildCount();lLaco++) {
        	// android.R.id.title is the text view inside each default tab indicator. The loop runs
        	// after every addTab call so that all tabs, including the conditional ones, get size
        	// 9.
        	TextView tv = (TextView)tabHost.getTabWidget().getChildAt(lLaco).findViewById(android.R.id.title);
            tv.setTextSize(9);
        }
        // -----------------------------------------------------
        tabHost.setCurrentTab(0);
        // -----------------------------------------------------
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
        	// Runs on every tab switch, including the ones this listener triggers itself.
        	@Override
        	public void onTabChanged(String tabId) {
        		// Both checks return an empty string when the order passes and a message
        		// otherwise.
        		String lstErro = "";
        		// --------------------------------------------------
        		lstErro = pedido.validarCliente();
        		// Switching to any tab other than "dados" while the client check fails returns to
        		// tab 0. That call fires this listener again with "dados", which fails the tab
        		// test, so the listener does not loop.
        		if (!tabId.equals("dados") && !lstErro.equals("")) {
        			tabHost.setCurrentTab(0);
        			Toast.makeText(PedidoActivity.this,lstErro,Toast.LENGTH_LONG).show();
        		}
        		// --------------------------------------------------
        		lstErro = pedido.validarCondicaoPagto();
        		// The payment check runs independently of the client check. When both fail, the
        		// user sees two messages and tab 0 is set twice.
        		if (!tabId.equals("dados") && !lstErro.equals("")) {
        			tabHost.setCurrentTab(0);
        			Toast.makeText(PedidoActivity.this,lstErro,Toast.LENGTH_LONG).show();
        		}
            }
        });
	}
	
	@Override
	public void onDestroy() {
		// -----------------------------------------------------
		super.onDestroy();
		// -----------------------------------------------------
	}
}
