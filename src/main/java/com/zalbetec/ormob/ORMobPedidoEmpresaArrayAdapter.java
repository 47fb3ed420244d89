/*
 * Adapts a list of PedidoEmpresa entries to rows with alternating translucent backgrounds. Text
 * colour follows the sign of getDiferencaValor: red when positive, green when negative, and white
 * when it is zero.
 */
package com.zalbetec.ormob;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalbetec.pedido.modelo.PedidoEmpresa;

import java.util.List;

public class ORMobPedidoEmpresaArrayAdapter extends ArrayAdapter<ORObject> {
	private static final long serialVersionUID = 1L;
	/**
	 * Row position % 2 picks the background, so even rows are lighter and odd rows darker.
	 */
	private int[] colors = new int[] { 0x30FFFFFF, 0x30000000 };  
    public ORMobPedidoEmpresaArrayAdapter(Context pContext, int pResource, List<ORObject> pListaPedidoEmpresa) {
            super(pContext, pResource, pListaPedidoEmpresa);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View view =super.getView(position, convertView, parent);
            int colorPos = position % colors.length;        
            view.setBackgroundColor(colors[colorPos]);
            // Every list entry must be a PedidoEmpresa, because it is cast here.
            PedidoEmpresa lPedidoEmpresa =  (PedidoEmpresa)getItem(position);
            TextView tv = (TextView)view.findViewById(android.R.id.text1);
            tv.setTextColor(Color.WHITE);
            // For example, a difference of 12.50 turns the text red and -3.00 turns it green;
            // exactly 0.0 keeps the white set above.
            if (lPedidoEmpresa.getDiferencaValor().doubleValue() > 0.0 ) {
            	tv.setTextColor(Color.RED);            	
            } else if (lPedidoEmpresa.getDiferencaValor().doubleValue() < 0.0 ) {
            	tv.setTextColor(Color.GREEN);                
            }
            return view;
    }
}
