/*
 * Walks a StringBuilder of concatenated tpc records as an Iterator, parsing each record into a
 * TabelaPrecoCliente and deleting it from the buffer, so the caller's builder is consumed as it
 * goes. Every call to next returns the same instance with its fields overwritten.
 */
package com.zalbetec.tabelaPreco.modelo;

import java.util.Iterator;

public class TabelaPrecoClienteLista implements Iterator<TabelaPrecoCliente> {

	//Atributos
	private static final String cTAG_INI = "<" + TabelaPrecoCliente.cXML;
	private static final String cTAG_FIM = "</" + TabelaPrecoCliente.cXML + ">";
	private TabelaPrecoCliente lTabelaPrecoCliente;
	private StringBuilder lstXML;
	
	public TabelaPrecoClienteLista(StringBuilder pstXML) {
		lstXML = pstXML;
		lTabelaPrecoCliente = new TabelaPrecoCliente();
	}
	
	@Override
	public boolean hasNext() {
		return(lstXML.indexOf(cTAG_INI)!=-1);
	}

	@Override
	public void remove() {
	}

	@Override
	public TabelaPrecoCliente next() {
		int linIni = lstXML.indexOf(cTAG_INI);
		int linFim = lstXML.indexOf(cTAG_FIM);
		// A parse error still deletes the record before the exception is thrown, so later records
		// can still be reached.
		String lstErro = lTabelaPrecoCliente.fromXML(lstXML.substring(linIni, linFim + cTAG_FIM.length()));
		lstXML = lstXML.delete(linIni, linFim + cTAG_FIM.length());
		if (lstErro != null && !lstErro.isEmpty())
			throw new IllegalArgumentException(lstErro);
		return lTabelaPrecoCliente;
	}
}
