/*
 * Builds the tabbed editor for one pre-order by reading the Produto, Subgrupo, Configuracao and
 * PrePedido extras from its own intent. Each tab is backed by its own activity, launched with an
 * intent that forwards the extras that activity reads. Which tabs exist depends on the pre-order's
 * lot number and on whether its type is COMBO, and that order fixes the tab indexes the child
 * activities switch to. After all tabs are added, the title text of each tab is shrunk and the
 * first tab is opened.
 */
package com.zalbetec.prePedido.visao;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.prePedido.modelo.PrePedido;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.subgrupo.modelo.Subgrupo;

public class PrePedidoActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The extras are read once here and forwarded unchanged to the tabs. PrePedido must be
		// present, because its lot number and type are read below.
		final Produto produto = (Produto) this.getIntent().getSerializableExtra("Produto");	
		final Subgrupo subgrupo = (Subgrupo) this.getIntent().getSerializableExtra("Subgrupo");	
		final Configuracao configuracao = (Configuracao) this.getIntent().getSerializableExtra("Configuracao");	
		final PrePedido prePedido = (PrePedido) this.getIntent().getSerializableExtra("PrePedido");	

		// The layout is installed before getTabHost, since TabActivity takes the host from the
		// content view.
		this.setContentView(R.layout.pedido);

		Resources		res    = this.getResources();
		TabHost 		tabHost = this.getTabHost();
		TabHost.TabSpec	spec   = null;
		Intent			in     = null;

		in = new Intent().setClass(this, PrePedidoDadosActivity.class);
		// The Dados tab gets only the pre-order and the configuration.
		in.putExtra("PrePedido", prePedido);
		in.putExtra("Configuracao", configuracao);

		// Dados is always added first, so it is index 0: the tab every child activity's back
		// handler returns to and the one opened at the end.
		spec = tabHost.newTabSpec("dados").setIndicator("Dados", res.getDrawable(R.drawable.ic_tab_dados)).setContent(in);
		tabHost.addTab(spec);

		// The editing tabs are added only when the lot number is -1. In that case the tabs are
		// dados(0), tabela(1), produto(2), itens(3), obs(4), and for COMBO dados(0), combo(1),
		// tabela(2) for the bonuses, produto(3), itens(4), bonificacao(5), obs(6). Otherwise they
		// are dados(0), itens(1), (bonificacao(2),) obs.
		if (prePedido.getNumeroLote() == -1) {	
			// The Combo tab is added before Tabela, so Produto lands at index 3 for a COMBO
			// pre-order. That is the index PrePedidoComboActivity jumps to.
			if (prePedido.getTipo().equals(PrePedido.ETipo.COMBO)) {
				in = new Intent().setClass(this, PrePedidoComboActivity.class);
				in.putExtra("PrePedido", prePedido);
				in.putExtra("Produto", produto);
				in.putExtra("Subgrupo", subgrupo);
				in.putExtra("Configuracao", configuracao);

				// The Combo tab reuses the Tabela icon.
				spec = tabHost.newTabSpec("combo").setIndicator("Combo",
						res.getDrawable(R.drawable.ic_tab_tabela))
						.setContent(in);
				tabHost.addTab(spec);
			}
			
			// Every type gets the tabela tab: a COMBO picks its bonus products there.
			{
				in = new Intent().setClass(this, PrePedidoTabelaActivity.class);
				in.putExtra("PrePedido", prePedido);
				in.putExtra("Produto", produto);
				in.putExtra("Subgrupo", subgrupo);
				in.putExtra("Configuracao", configuracao);

				spec = tabHost.newTabSpec("tabela").setIndicator("Tabela",
						res.getDrawable(R.drawable.ic_tab_tabela))
						.setContent(in);
				tabHost.addTab(spec);
			}
	
			in = new Intent().setClass(this, PrePedidoProdutoActivity.class);
			// The Produto tab receives all four extras, like Tabela and Combo.
			in.putExtra("PrePedido", prePedido);
			in.putExtra("Produto", produto);
			in.putExtra("Subgrupo", subgrupo);
			in.putExtra("Configuracao", configuracao);

			spec = tabHost.newTabSpec("produto").setIndicator("Produto", res
					.getDrawable(R.drawable.ic_tab_produto)).setContent(in);
			tabHost.addTab(spec);
		}
		
		in = new Intent().setClass(this, PrePedidoItemActivity.class);
		// The Itens tab is added whatever the lot number, right after the editing tabs or right
		// after Dados.
		in.putExtra("PrePedido", prePedido);
		in.putExtra("Configuracao", configuracao);

		// The tag is "item(ns)", which is not the "itens" name used in the index comment.
		spec = tabHost.newTabSpec("item(ns)").setIndicator("Itens",
				res.getDrawable(R.drawable.ic_tab_item)).setContent(in);
		tabHost.addTab(spec);
		
		// The Bonificação tab depends only on the COMBO type, not on the lot number, and it always
		// follows Itens.
		if (prePedido.getTipo().equals(PrePedido.ETipo.COMBO)) {
			in = new Intent().setClass(this, PrePedidoBonificacaoActivity.class);
			in.putExtra("PrePedido", prePedido);

			spec = tabHost.newTabSpec("bonificacao").setIndicator("Bonificação",
					res.getDrawable(R.drawable.ic_tab_item)).setContent(in);
			tabHost.addTab(spec);
		}
		
		in = new Intent().setClass(this, PrePedidoObservacaoActivity.class);
		in.putExtra("PrePedido", prePedido);

		spec = tabHost.newTabSpec("observacao").setIndicator("Obs",
				res.getDrawable(R.drawable.ic_tab_observacao)).setContent(in);
		tabHost.addTab(spec);

		// This runs after every addTab, so it reaches each indicator. It expects each indicator to
		// contain an android.R.id.title TextView, as the label-and-icon setIndicator form
		// provides.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			((TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title)).setTextSize(9);
		}	
		
		// The screen opens on Dados (index 0) regardless of which tabs were added.
		tabHost.setCurrentTab(0);
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
			
}
