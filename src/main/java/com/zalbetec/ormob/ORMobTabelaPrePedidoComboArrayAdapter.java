/*
 * Renders product rows for choosing items in a pre-order combo. Rows get alternating backgrounds
 * and a white label, which turns yellow when the product is already in the pre-order's item list.
 * Unlike the other adapters, price does not affect the color. The order object must be a
 * PrePedido.
 */
package com.zalbetec.ormob;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalbetec.prePedido.modelo.PrePedido;
import com.zalbetec.produto.modelo.Produto;

import java.util.List;

public class ORMobTabelaPrePedidoComboArrayAdapter extends ArrayAdapter<ORObject>{
	private static final long serialVersionUID = 1L;
	private int[] colors = new int[]{0x30ffffff,0x30000000};
	private ORObject oPrePedido;
	private List<ORObject> oListaProduto;

	public ORMobTabelaPrePedidoComboArrayAdapter(Context pContext, int pResource, List<ORObject> pListaProduto, ORObject pPrePedido) {
		super(pContext, pResource, pListaProduto);
		this.oPrePedido = pPrePedido;
		this.oListaProduto = pListaProduto;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View view = super.getView(position, convertView, parent);

	    // Example: position 7 gives 7 % 2 = 1, the second background.
	    int colorPos = position % colors.length;
	    view.setBackgroundColor(colors[colorPos]);
        Produto lProduto = (Produto)getItem(position);
        TextView tv=(TextView)view.findViewById(android.R.id.text1);
        // White is set first so a recycled view does not keep yellow from another row.
        tv.setTextColor(Color.WHITE);
	    if (oListaProduto!=null && oListaProduto.size()>0 && oPrePedido!=null){
	    	// An empty item list skips the lookup; itemNaLista returns -1 when the product is
	    	// absent, leaving the label white.
	    	if (((PrePedido)oPrePedido).getListaItem().size()>0){
	    		int lPos = ((PrePedido)oPrePedido).itemNaLista(lProduto);
	    		if (lPos!=-1){
	    			tv.setTextColor(Color.YELLOW);
	    		}
	    	}
	    }
	    return view;
	}
}
