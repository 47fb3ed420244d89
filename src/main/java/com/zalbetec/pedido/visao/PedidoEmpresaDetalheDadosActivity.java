/*
 * Fills the data tab of a company order with the client code and name, the device order's number,
 * date, item count and value (or a fixed message when there is none), the same figures for the
 * company's order, and the summary text. The order comes from the "PedidoEmpresa" extra.
 * initInterface reads both that field and the layout's views, so onCreate calls it only after both
 * are set.
 */
package com.zalbetec.pedido.visao;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zalbetec.ormob.R;
import com.zalbetec.pedido.modelo.PedidoEmpresa;

import java.text.DateFormat;
import java.util.Locale;

public class PedidoEmpresaDetalheDadosActivity extends Activity {
	private PedidoEmpresa pedidoEmpresa;
	
	private void initInterface() {
    	// The French locale's short date style puts the day before the month, and the same
    	// formatter is used for both order dates.
    	DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.FRANCE);
    	
    	TextView txtCliente = (TextView)findViewById(R.id.txtCliente);
    	TextView txtPedido = (TextView)findViewById(R.id.txtPedido);
    	TextView txtPedidoPDA = (TextView)findViewById(R.id.txtPedidoPDA);
    	TextView txtResumo = (TextView)findViewById(R.id.txtResumo);
    	
    	// Code and name go on separate lines of the same view.
    	txtCliente.setText(pedidoEmpresa.getCodigoCliente()+"\n"+pedidoEmpresa.getNomeCliente());

    	// A device order number of -1 selects the fixed message and skips the device date, count
    	// and value, so getDataPDA is not formatted in that case.
    	if (pedidoEmpresa.getNumeroPedidoPDA() == -1) {
    		txtPedidoPDA.setText("Pedidos não foi feito nesse dispositivo.");
    	}
    	else {
        	// The PDA line prints the device order's date, the order line the company's. Quantities and
        	// values are joined with plain string concatenation, without number formatting.
        	txtPedidoPDA.setText("#"+pedidoEmpresa.getNumeroPedidoPDA()+", "+df.format(pedidoEmpresa.getDataPDA())+"\n"+"Qtd Itens: "+pedidoEmpresa.getQtdItemPDA()+"\n"+"Valor: R$ "+pedidoEmpresa.getValorPDA());
    	}

    	txtPedido.setText("#"+pedidoEmpresa.getNumero()+", "+df.format(pedidoEmpresa.getData())+"\n"+"Qtd Itens: "+pedidoEmpresa.getQtdItem()+"\n"+"Valor: R$ "+pedidoEmpresa.getValor());
    	
    	txtResumo.setText(pedidoEmpresa.getResumo());
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // ---------------------------------------------------------
        super.onCreate(savedInstanceState);
        // ---------------------------------------------------------
        pedidoEmpresa = (PedidoEmpresa)getIntent().getSerializableExtra("PedidoEmpresa");
        // ---------------------------------------------------------
        setContentView(R.layout.pedido_empresa_detalhe_dados);
        // ---------------------------------------------------------
        initInterface();
	}
	
	/**
	 * Back finishes this tab's activity after the default handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
