/*
 * Renders product rows for a pre-order the same way as the order adapter: alternating backgrounds,
 * and a white or green label by price state. The yellow "already added" mark depends on whether
 * the pre-order has a combo. Without a combo the regular item list is searched; with one, only the
 * bonus list is. The order object must be a PrePedido and the items Produto.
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

public class ORMobTabelaPrePedidoArrayAdapter extends ArrayAdapter<ORObject>{
	private static final long serialVersionUID = 1L;
	private int[] colors = new int[]{0x30ffffff,0x30000000};
	private ORObject oPrePedido;
	private List<ORObject> oListaProduto;

	public ORMobTabelaPrePedidoArrayAdapter(Context pContext, int pResource, List<ORObject> pListaProduto, ORObject pPrePedido) {
		super(pContext, pResource, pListaProduto);
		this.oPrePedido = pPrePedido;
		this.oListaProduto = pListaProduto;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View view = super.getView(position, convertView, parent);

	    // Example: position 4 gives 4 % 2 = 0, the first color.
	    int colorPos = position % colors.length;
	    view.setBackgroundColor(colors[colorPos]);
        Produto lProduto = (Produto)getItem(position);
        TextView tv=(TextView)view.findViewById(android.R.id.text1);
        // Each branch assigns a color, which resets recycled views; green appears only for
        // non-tabled products whose value differs from the minimum value.
        if (lProduto.isPrecoTabelado()){
        	tv.setTextColor(Color.WHITE);
        }else{
        	if (lProduto.getValor().doubleValue() == lProduto.getValorMinimo().doubleValue()){
        		tv.setTextColor(Color.WHITE);
        	}else{
        		tv.setTextColor(Color.GREEN);
        	}
        }
	    if (oListaProduto!=null && oListaProduto.size()>0 && oPrePedido!=null){
	    	// A null combo means plain items are searched; any combo switches the check to the
	    	// bonus list, so regular items are then not marked.
	    	if (((PrePedido)oPrePedido).getCombo()==null){
		    	if (((PrePedido)oPrePedido).getListaItem().size()>0){
		    		if (((PrePedido)oPrePedido).itemNaLista(lProduto)!=-1){
		    			tv.setTextColor(Color.YELLOW);
		    		}
		    	}
	    	}else{
	    		// Yellow only when itemNaListaBonificacao finds the product (not -1); an empty
	    		// bonus list skips the lookup.
	    		if (((PrePedido)oPrePedido).getListaBonificacao().size()>0){
	    			if (((PrePedido)oPrePedido).itemNaListaBonificacao(lProduto)!=-1){
    	    			tv.setTextColor(Color.YELLOW);
		    		}
	    		}
	    	}
	    }
	    return view;
	}
}
