/*
 * Thin process layer that creates a fresh FabricantePrePedidoSQLite for each call and passes the
 * call through. atualizar replaces the stored codes from an XML buffer and returns its error text,
 * and obter returns the stored codes.
 */
package com.zalbetec.fabricantePrePedido.processo;

import com.zalbetec.fabricantePrePedido.persistencia.FabricantePrePedidoSQLite;
import com.zalbetec.ormob.ORObject;

import java.util.ArrayList;

public class FabricantePrePedidoAtualizarDados
{
	private FabricantePrePedidoSQLite fabricantePrePedidoSQLite;
	
	public String atualizar(StringBuilder xmlLista)
	{
		fabricantePrePedidoSQLite = new FabricantePrePedidoSQLite();
		
		return fabricantePrePedidoSQLite.povoar(xmlLista);		
	}
	
	public ArrayList<ORObject> obter()
	{
		fabricantePrePedidoSQLite = new FabricantePrePedidoSQLite();
		
		return fabricantePrePedidoSQLite.obter();		
	}	
}
