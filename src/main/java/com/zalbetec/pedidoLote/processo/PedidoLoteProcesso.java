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
	
	/**
	 * Wraps the pending lots in lstLotePedido tags. An empty result stays empty, so callers can
	 * test for "" instead of getting an empty wrapper.
	 */
	public String recuperarLoteEnviar() {
		String 
		        lstRetorno = "";
		
		PedidoLoteSQLite pedidoLoteSQLite = new PedidoLoteSQLite();
		
		pedidoLoteSQLite.criar();
		
		lstRetorno = pedidoLoteSQLite.recuperarEnviar();

		if (!lstRetorno.equals(""))
			lstRetorno = "<lstLotePedido>" + lstRetorno + "</lstLotePedido>";
		
		return lstRetorno;
	}

	/**
	 * Always returns an empty string, so the outcome of the marking is never reported to the
	 * caller.
	 */
	public String marcarReenviado() {
		String 
		        lstRetorno = "";
		
		PedidoLoteSQLite pedidoLoteSQLite = new PedidoLoteSQLite();
		
		pedidoLoteSQLite.marcarReenviado();
		
		return lstRetorno;
	}

}
