/*
 * Container screen for receivables: a TabActivity with four tabs (summary, critical, all, payments
 * made). Each tab runs its own child activity through an Intent, and the summary tab is selected
 * first.
 */
package com.zalbetec.contaReceber.visao;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.zalbetec.ormob.R;

public class ContaReceberActivity extends TabActivity {
	/**
	 * Kept as a field after onCreate, though only onCreate uses it here.
	 */
	TabHost           		tabHost;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conta_receber);
        Resources res = getResources(); // Resource object to get Drawables

        tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab

        // Each tab reuses the same spec and intent variables. The tag string identifies the tab,
        // the indicator supplies its label and icon, and the intent names the child activity
        // hosted as its content.
        intent = new Intent().setClass(this, ContaReceberResumoActivity.class);
	    spec = tabHost.newTabSpec("resumo").setIndicator("Resumo",
	            res.getDrawable(R.drawable.ic_tab_pedido_caixa_saida))
	            .setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(this, ContaReceberCriticoActivity.class);
	    spec = tabHost.newTabSpec("critico").setIndicator("Crítico",
	            res.getDrawable(R.drawable.ic_tab_pedido_enviado))
	            .setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(this, ContaReceberTodasActivity.class);
	    spec = tabHost.newTabSpec("todas").setIndicator("Todas",
	            res.getDrawable(R.drawable.ic_tab_pedido_enviado))
	            .setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(this, ContaReceberPagtoRealizadoActivity.class);
	    spec = tabHost.newTabSpec("pagtos").setIndicator("Pagtos",
	            res.getDrawable(R.drawable.ic_tab_pedido_enviado))
	            .setContent(intent);
        tabHost.addTab(spec);

        // Index 0 is the first tab added, "resumo".
        tabHost.setCurrentTab(0);
    }
}
