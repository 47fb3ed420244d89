/*
 * Thin process layer over PrePedidoLoteSQLite. Each method creates a fresh store object and
 * delegates to it, so no state is kept between calls. Only recuperarLoteEnviar adds logic of its
 * own, wrapping the store's output in a list element.
 */
package com.zalbetec.prePedidoLote.processo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.prePedidoLote.modelo.PrePedidoLote;
import com.zalbetec.prePedidoLote.persistencia.PrePedidoLoteSQLite;

import java.util.ArrayList;

public class PrePedidoLoteProcesso {
	public ArrayList<ORObject> obterEnviados() {
        PrePedidoLoteSQLite pedidoTrocaLoteSQLite = new PrePedidoLoteSQLite();
        return pedidoTrocaLoteSQLite.recuperarEnviados();
	}

	public String reenviar(PrePedidoLote pPedidoTrocaLote) {
        PrePedidoLoteSQLite pedidoTrocaLoteSQLite = new PrePedidoLoteSQLite();
        return pedidoTrocaLoteSQLite.reenviar(pPedidoTrocaLote);
	}	
	
	/**
	 * Calls criar() on the store before recuperarEnviar(), in that order. A non-empty result such
	 * as "<x/>" becomes "<lstLotePrePedido><x/></lstLotePrePedido>", while an empty string is
	 * returned unchanged.
	 */
	public String recuperarLoteEnviar() {
	    PrePedidoLoteSQLite prePedidoLoteSQLite = new PrePedidoLoteSQLite();
	    prePedidoLoteSQLite.criar();
	    String lstRetorno = prePedidoLoteSQLite.recuperarEnviar();
	    if( !lstRetorno.equals("") ) {
	        lstRetorno = "<lstLotePrePedido>" + lstRetorno + "</lstLotePrePedido>";
	    }	    	    
	    return lstRetorno;
	}
	
	/**
	 * Returns whatever the store's marcarReenviado returns.
	 */
	public String marcarReenviado() {
        PrePedidoLoteSQLite pedidoTrocaLoteSQLite = new PrePedidoLoteSQLite();
        return pedidoTrocaLoteSQLite.marcarReenviado();
    }
}
