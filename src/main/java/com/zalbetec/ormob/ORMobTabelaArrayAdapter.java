/*
 * Renders each product row of an order's product list. It takes the default ArrayAdapter row,
 * alternates its background, and colors its text1 label by price state: white or green, then
 * yellow if the order already holds the product. The items must be Produto and the order passed to
 * the constructor must be a Pedido, or the casts in getView throw.
 */
package com.zalbetec.ormob;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalbetec.condicaoPagamento.modelo.CondicaoPagamento;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.produto.modelo.Produto;

import java.util.List;

public class ORMobTabelaArrayAdapter extends ArrayAdapter<ORObject>{
	private static final long serialVersionUID = 1L;
	/**
	 * Row backgrounds, picked by position modulo the array length, so adding a color lengthens the
	 * cycle.
	 */
	private int[] colors = new int[]{0x30ffffff,0x30000000};
	private ORObject oPedido;
	private List<ORObject> oListaProduto;

	public ORMobTabelaArrayAdapter(Context pContext, int pResource, List<ORObject> pListaProduto, ORObject pPedido) {
		super(pContext, pResource, pListaProduto);
		this.oPedido = pPedido;
		this.oListaProduto = pListaProduto;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View view = super.getView(position, convertView, parent);

	    // Example: position 5 gives 5 % 2 = 1, the second color, so even and odd rows alternate.
	    int colorPos = position % colors.length;
	    view.setBackgroundColor(colors[colorPos]);
	    CondicaoPagamento lCondicaoPagamento = new CondicaoPagamento();
	    lCondicaoPagamento.fromXML(((Pedido)this.oPedido).getCondicaoPagto());
    	Produto lProduto = (Produto)getItem(position);
        TextView tv=(TextView)view.findViewById(android.R.id.text1);
        // Every branch sets a color, so a recycled convertView never keeps the previous row's
        // color. A tabled price stays white; otherwise green marks a value that differs from the
        // minimum value, compared as doubles.
        if (lProduto.isPrecoTabelado()){
        	tv.setTextColor(Color.WHITE);
        }else{
        	if (lProduto.getValor().doubleValue() == lProduto.getValorMinimo().doubleValue()){
        		tv.setTextColor(Color.WHITE);
        	}else{
        		tv.setTextColor(Color.GREEN);
        	}
        }
	    // Yellow overrides the price color when itemNaLista finds the product, where -1 means
	    // absent; the size checks skip the lookup when either list is empty.
	    if (oListaProduto!=null && oListaProduto.size()>0 && oPedido!=null && ((Pedido)oPedido).getListaItem().size()>0){
	    	int lPos = ((Pedido)oPedido).itemNaLista(lProduto);
	    	if (lPos!=-1){
	    		tv.setTextColor(Color.YELLOW);
	    	}
	    }
	    return view;
	}
}
