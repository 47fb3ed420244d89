/*
 * Hosts four client screens as child activities in one tab host: summary, list, detail and last
 * orders. It opens on the summary tab. The tabs share data by position and through the XML client
 * file, not through this class.
 */
package com.zalbetec.cliente.visao;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.zalbetec.ormob.R;

public class ClienteActivity extends TabActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cliente);
		
		Resources res = getResources();
	    TabHost tabHost = getTabHost();  
	    TabHost.TabSpec spec;  
	    Intent intent;  
	    
	    intent = new Intent().setClass(this, ClienteResumoActivity.class);  
	    spec = tabHost.newTabSpec("resumo").setIndicator("Resumo", res.getDrawable(R.drawable.ic_tab_pedido_caixa_saida)).setContent(intent);  
	    tabHost.addTab(spec);  
	    
	    intent = new Intent().setClass(this, ClienteListaActivity.class);  
	    spec = tabHost.newTabSpec("lista").setIndicator("Lista", res.getDrawable(R.drawable.ic_tab_pedido_enviado)).setContent(intent);  
	    tabHost.addTab(spec);  
	    
	    // The detail tab must stay the third tab added (index 2). ClienteListaActivity selects it
	    // by that index after a client is picked.
	    intent = new Intent().setClass(this, ClienteDetalheActivity.class);  
	    spec = tabHost.newTabSpec("detalhe").setIndicator("Detalhe", res.getDrawable(R.drawable.ic_tab_pedido_enviado)).setContent(intent);  
	    tabHost.addTab(spec);  
	    
	    // The last-orders tab reads the same client file as the detail tab, so both show the
	    // client last picked in the list.
	    intent = new Intent().setClass(this, ClienteUltimosPedidosActivity.class);  
	    spec = tabHost.newTabSpec("ultimos").setIndicator("Últ.Ped.", res.getDrawable(R.drawable.ic_tab_pedido_enviado)).setContent(intent);  
	    tabHost.addTab(spec);  
	    
	    // Index 0 is the summary tab added first, so the host always starts there.
	    tabHost.setCurrentTab(0);
	}	
}
