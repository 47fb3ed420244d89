/*
 * Tab container that hosts three activities as tab content, each started by its own Intent: the
 * outbox list (CaixaSaidaPrePedidoActivity), PrePedidoEnviadoActivity and PrePedidoResumoActivity.
 * The outbox tab is selected when the screen opens.
 */
package com.zalbetec.prePedido.visao;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.zalbetec.ormob.R;

public class ListaPrePedidoActivity extends TabActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	   	super.onCreate(savedInstanceState);

	   	setContentView(R.layout.lista_pedido);

	   	Resources res = getResources(); // Resource object to get Drawables
	   	TabHost tabHost = getTabHost();  // The activity TabHost
	   	TabHost.TabSpec spec;  // Reusable TabSpec for each tab
	   	Intent intent;  // Reusable Intent for each tab

	   	// Tabs are indexed in addTab order, so index 0, selected at the end, is this outbox tab;
	   	// the tag strings name each tab inside the TabHost.
	   	intent = new Intent().setClass(this, CaixaSaidaPrePedidoActivity.class);
	    spec = tabHost.newTabSpec("caixa_saida").setIndicator("Caixa de Saída", res.getDrawable(R.drawable.ic_tab_pedido_caixa_saida)).setContent(intent);
	   	tabHost.addTab(spec);

	   	intent = new Intent().setClass(this, PrePedidoEnviadoActivity.class);
	    spec = tabHost.newTabSpec("enviados").setIndicator("Enviados", res.getDrawable(R.drawable.ic_tab_pedido_enviado)).setContent(intent);
	   	tabHost.addTab(spec);

	   	intent = new Intent().setClass(this, PrePedidoResumoActivity.class);
	    spec = tabHost.newTabSpec("resumo").setIndicator("Resumo", res.getDrawable(R.drawable.ic_tab_observacao)).setContent(intent);
	   	tabHost.addTab(spec);

	   	tabHost.setCurrentTab(0);
	}
}
