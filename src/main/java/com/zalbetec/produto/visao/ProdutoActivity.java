/*
 * Builds the product screen as a tab host with four tabs: summary, last entries, promotions and
 * gallery. Each tab embeds its own activity, started by the tab host through an explicit intent.
 * Tabs are added in display order, their title text is then shrunk, and the first tab is selected.
 */
package com.zalbetec.produto.visao;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalbetec.ormob.R;

public class ProdutoActivity extends TabActivity {
    

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.produto);

        Resources res = getResources(); 	// Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab

        // Each tab pairs a string tag, an indicator label with an icon, and an intent naming the
        // activity to embed. The last three tabs share one icon.
        intent = new Intent().setClass(this, ProdutoResumoActivity.class);
        spec = tabHost.newTabSpec("resumo").setIndicator("Resumo", res.getDrawable(R.drawable.ic_tab_pedido_caixa_saida)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, ProdutoUltimaEntradaActivity.class);
        spec = tabHost.newTabSpec("entrada").setIndicator("Entrada", res.getDrawable(R.drawable.ic_tab_pedido_enviado)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, ProdutoPromocaoActivity.class);
        spec = tabHost.newTabSpec("promocao").setIndicator("Promo", res.getDrawable(R.drawable.ic_tab_pedido_enviado)).setContent(intent);
        tabHost.addTab(spec);
 
        intent = new Intent().setClass(this, ProdutoGaleriaActivity.class);
        spec = tabHost.newTabSpec("galeria").setIndicator("Galeria", res.getDrawable(R.drawable.ic_tab_pedido_enviado)).setContent(intent);
        tabHost.addTab(spec);

    	// Runs after all four addTab calls, so the widget has one child per tab. The cast expects
    	// each default indicator to hold a TextView with android.R.id.title, and that text is set
    	// to 12 scaled pixels.
    	for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) {
    		TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
    		tv.setTextSize(12);
    	}   

        // Index 0 is the Resumo tab, the first one added.
        tabHost.setCurrentTab(0);
    }
    
    
}
