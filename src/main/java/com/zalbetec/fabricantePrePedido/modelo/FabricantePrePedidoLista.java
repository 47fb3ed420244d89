/*
 * Walks a StringBuilder of concatenated fpp fragments. Each next() call parses the first fragment
 * and deletes it from the buffer, so the caller's buffer shrinks until no opening tag is left. The
 * same FabricantePrePedido instance is refilled and returned every time.
 */
package com.zalbetec.fabricantePrePedido.modelo;

import java.util.Iterator;

public class FabricantePrePedidoLista implements Iterator<FabricantePrePedido>
{
	private StringBuilder          lstXML;
	private FabricantePrePedido    lFabricantePrePedido;
	private static final String cTAG_INI = "<"+FabricantePrePedido.cXML;
	private static final String cTAG_FIM = "</"+FabricantePrePedido.cXML+">";

	public FabricantePrePedidoLista(StringBuilder pstXML)
	{
		lstXML       = pstXML;
		// This object is reused by each next(), so a caller that keeps results must copy the code
		// before advancing.
		lFabricantePrePedido = new FabricantePrePedido();
	}

	@Override
	public boolean hasNext()
	{
		return lstXML.indexOf(cTAG_INI) != -1;
	}

	@Override
	public FabricantePrePedido next()
	{
		int linIni = lstXML.indexOf(cTAG_INI);
		int linFim = lstXML.indexOf(cTAG_FIM);
		
		String lstErro = lFabricantePrePedido.fromXML(lstXML.substring(linIni, linFim+cTAG_FIM.length()));
		// The fragment is removed before the error check, so a bad entry is still consumed and the
		// next call moves past it.
		lstXML = lstXML.delete(linIni, linFim+cTAG_FIM.length());
		
		if (lstErro != null && !lstErro.isEmpty())
			throw new IllegalArgumentException(lstErro);
		return lFabricantePrePedido;
	}

	@Override
	public void remove()
	{		
	}
}
