/*
 * Thin process layer over PedidoLoteSQLite. Each method builds a fresh store instance and forwards
 * to it, so no state is kept between calls. recuperarLoteEnviar also calls criar on the store
 * before reading, and wraps any non-empty result in an lstLotePedido element.
 */
package com.zalbetec.pedidoLote.processo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.pedidoLote.modelo.PedidoLote;
import com.zalbetec.pedidoLote.persistencia.PedidoLoteSQLite;

import java.util.ArrayList;

public class PedidoLoteProcesso {

	public ArrayList<ORObject> obterEnviados() {
		PedidoLoteSQLite pedidoLoteSQLite = new PedidoLoteSQLite();
		return pedidoLoteSQLite.recuperarEnviados();
	}

	public String reenviar(PedidoLote pPedidoLote) {
		PedidoLoteSQLite pedidoLoteSQLite = new PedidoLoteSQLite();
		return pedidoLoteSQLite.reenviar(pPedidoLote);
	}
	
	public String recuperarLoteEnviar() {
		String 
		        lstRetorno = "";
		
		PedidoLoteSQLite pedidoLoteSQLite = new PedidoLoteSQLite();
		
		pedidoLoteSQLite.criar();
		
		lstRetorno = pedidoLoteSQLite.recuperarEnviar();

		// An empty result is returned unwrapped, so callers can treat an empty string as nothing
		// to send.
		if (!lstRetorno.equals(""))
			lstRetorno = "<lstLotePedido>" + lstRetorno + "</lstLotePedido>";
		
		return lstRetorno;
	}

	/**
	 * Returns whatever the store's marcarReenviado returns.
	 */
	public String marcarReenviado() {
		PedidoLoteSQLite pedidoLoteSQLite = new PedidoLoteSQLite();
		
		return pedidoLoteSQLite.marcarReenviado();
	}

}
