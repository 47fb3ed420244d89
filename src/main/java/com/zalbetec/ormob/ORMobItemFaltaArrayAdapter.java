/*
 * Adapts a list of order items to rows with alternating translucent backgrounds and white text. A
 * row turns yellow when its product code is also found in the order's item list. For each row it
 * reads the PedidoEmpresaItem at that position, builds a Produto holding only that code and asks
 * the Pedido for its index through itemNaLista.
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
import com.zalbetec.pedido.modelo.PedidoEmpresaItem;
import com.zalbetec.produto.modelo.Produto;

import java.util.List;

public class ORMobItemFaltaArrayAdapter extends ArrayAdapter<ORObject> {
	private static final long serialVersionUID = 1L;
	/**
	 * Translucent white and black at alpha 0x30; position % 2 picks them, so even rows are lighter
	 * and odd rows darker.
	 */
	private int[] colors = new int[] { 0x30FFFFFF, 0x30000000 };  
	private ORObject oPedido;	
	private List<ORObject> oListaFalta;
    /**
     * Every list entry must be a PedidoEmpresaItem and pPedido a Pedido, because getView casts to
     * both.
     */
    public ORMobItemFaltaArrayAdapter(Context pContext, int pResource, List<ORObject> pListaFalta, ORObject pPedido) {
            super(pContext, pResource, pListaFalta);            
            oPedido = pPedido;
            oListaFalta = pListaFalta;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View view =super.getView(position, convertView, parent);
            int colorPos = position % colors.length;        
            view.setBackgroundColor(colors[colorPos]);
            CondicaoPagamento lCondicaoPagamento = new CondicaoPagamento();
            lCondicaoPagamento.fromXML(((Pedido) oPedido).getCondicaoPagto());
            Produto lProduto = new Produto();
            PedidoEmpresaItem lPedidoEmpresaItem =  (PedidoEmpresaItem)getItem(position);
            // Only the product code is set, so itemNaLista has nothing else to match on.
            lProduto.setCodigo(lPedidoEmpresaItem.getCodigoProduto());            
            TextView tv = (TextView)view.findViewById(android.R.id.text1);
            tv.setTextColor(Color.WHITE);
            // Yellow needs a non-empty list, a non-null order that has items, and an index other
            // than -1; for example, a code present in the order gives index 0 or higher and turns
            // the row yellow.
            if ( oListaFalta != null && oListaFalta.size() > 0 &&
            		oPedido != null && 
            		((Pedido) oPedido).getListaItem().size() > 0 && 
            		((Pedido) oPedido).itemNaLista(lProduto) != -1 ) {
              	tv.setTextColor(Color.YELLOW);            	
            }                
            return view;
    }
}
