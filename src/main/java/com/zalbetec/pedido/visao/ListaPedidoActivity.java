/*
 * Builds the order area as tabs, each running its own activity: an optional route tab, then
 * outbox, sent, summary and received. The configuration is loaded from XML before the tabs are
 * built. Tab order matters because the first tab added is the one shown on open.
 */
package com.zalbetec.pedido.visao;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.roteirizacao.modelo.Roteirizacao;
import com.zalbetec.roteirizacao.processo.RoteirizacaoProcesso;

import java.util.List;

public class ListaPedidoActivity extends TabActivity {
	
	private Configuracao configuracao;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_pedido);     
        
        configuracao = new Configuracao();
		XML.fromFile(configuracao);
        
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab

		RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();

		List<Roteirizacao> lasRoteirizacao = roteirizacaoProcesso.obterRoteirizacaoDia();

		// The route tab is added only when obterRoteirizacaoDia returns entries, and it reuses the
		// outbox icon; when it is absent, every later tab moves down one index.
		if (!lasRoteirizacao.isEmpty()){
			intent = new Intent().setClass(this, RoteirizacaoPedidoActivity.class);
			spec = tabHost.newTabSpec("roteirizacao").setIndicator("Roteirização",
			res.getDrawable(R.drawable.ic_tab_pedido_caixa_saida))
			.setContent(intent);
			tabHost.addTab(spec);
		}

        // Tags stay the same whether or not the route tab exists, unlike the indices.
        intent = new Intent().setClass(this, CaixaSaidaPedidoActivity.class);
        spec = tabHost.newTabSpec("caixa_saida").setIndicator("Caixa de Saída",
                          res.getDrawable(R.drawable.ic_tab_pedido_caixa_saida))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(this, PedidoEnviadoActivity.class);
        spec = tabHost.newTabSpec("enviados").setIndicator("Enviado",
                          res.getDrawable(R.drawable.ic_tab_pedido_enviado))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(this, PedidoResumoActivity.class);
        spec = tabHost.newTabSpec("resumo").setIndicator("Resumo",
                          res.getDrawable(R.drawable.ic_tab_observacao))
                      .setContent(intent);
        tabHost.addTab(spec);           

        intent = new Intent().setClass(this, PedidoEmpresaListaActivity.class);
        spec = tabHost.newTabSpec("recebidos").setIndicator("Receb.",
                          res.getDrawable(R.drawable.ic_tab_pedido_recebido))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        // Index 0 opens the route tab when it was added, otherwise the outbox.
        tabHost.setCurrentTab(0);
    }
}
