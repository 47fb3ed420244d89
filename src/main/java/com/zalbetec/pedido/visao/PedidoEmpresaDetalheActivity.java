/*
 * Shows one company order in three tabs: its data, its full item list, and its unfulfilled item
 * list. The order arrives as the "PedidoEmpresa" extra and is passed to encontrar on a new process
 * object. It is then forwarded under the same key to each tab's activity, and the data tab at
 * index 0 is shown first.
 */
package com.zalbetec.pedido.visao;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.zalbetec.ormob.R;
import com.zalbetec.pedido.modelo.PedidoEmpresa;
import com.zalbetec.pedido.processo.PedidoEmpresaProcesso;

public class PedidoEmpresaDetalheActivity extends TabActivity {
	public static final int VER = 0;
	
	private PedidoEmpresaProcesso pedidoEmpresaProcesso;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ---------------------------------------------------------
        super.onCreate(savedInstanceState);
        // ---------------------------------------------------------
        PedidoEmpresa lPedidoEmpresa = (PedidoEmpresa)getIntent().getSerializableExtra("PedidoEmpresa");
        // ---------------------------------------------------------
        PedidoEmpresaProcesso lPedidoEmpresaProcesso = new PedidoEmpresaProcesso();
        // Called on the received order before any tab is built, so every tab intent below carries
        // the object as it stands after this call.
        lPedidoEmpresaProcesso.encontrar(lPedidoEmpresa);
        // ---------------------------------------------------------
        setContentView(R.layout.pedido_empresa_detalhe);
        // ---------------------------------------------------------
        Resources res = getResources();
        // Host comes from the pedido_empresa_detalhe layout set just above.
        TabHost tabHost = getTabHost();
        // ---------------------------------------------------------
        Intent intent;
        TabHost.TabSpec spec;
        // ---------------------------------------------------------
        // Dados
        // ---------------------------------------------------------
        intent = new Intent().setClass(this, PedidoEmpresaDetalheDadosActivity.class);
        intent.putExtra("PedidoEmpresa",lPedidoEmpresa);
        spec = tabHost.newTabSpec("dados").setIndicator("Dados",res.getDrawable(R.drawable.ic_tab_dados)).setContent(intent);
        tabHost.addTab(spec);
        // ---------------------------------------------------------
        // Item(ns)+
        // ---------------------------------------------------------
        intent = new Intent().setClass(this, PedidoEmpresaDetalheItemPosActivity.class);
        intent.putExtra("PedidoEmpresa",lPedidoEmpresa);
        // The "+" tab shows the order's full item list through
        // PedidoEmpresaDetalheItemPosActivity.
        spec = tabHost.newTabSpec("item(ns)").setIndicator("+ Item(ns)",res.getDrawable(R.drawable.ic_tab_item)).setContent(intent);
        tabHost.addTab(spec);
        // ---------------------------------------------------------
        // Item(ns)-
        // ---------------------------------------------------------
        intent = new Intent().setClass(this, PedidoEmpresaDetalheItemNegActivity.class);
        intent.putExtra("PedidoEmpresa",lPedidoEmpresa);
        // The tag differs from the previous tab's only by a trailing minus, which keeps the two
        // item tabs' tags distinct.
        spec = tabHost.newTabSpec("item(ns)-").setIndicator("- Item(ns)",res.getDrawable(R.drawable.ic_tab_item)).setContent(intent);
        tabHost.addTab(spec);
        // ---------------------------------------------------------
        tabHost.setCurrentTab(0);
    }
}
