/*
 * Consumes a StringBuilder of tab records as an Iterator, parsing the first remaining record into
 * one reused TabelaPreco and deleting it, so hasNext turns false once no opening tag is left.
 */
package com.zalbetec.tabelaPreco.modelo;

import java.util.Iterator;

public class TabelaPrecoLista implements Iterator<TabelaPreco> {

	//Atributos
	private static final String cTAG_INI = "<" + TabelaPreco.cXML;
	private static final String cTAG_FIM = "</" + TabelaPreco.cXML + ">";
	private TabelaPreco lTabelaPreco;
	private StringBuilder lstXML;
	
	public TabelaPrecoLista(StringBuilder pstXML) {
		lstXML = pstXML;
		lTabelaPreco = new TabelaPreco();
	}
	
	@Override
	public boolean hasNext() {
		return(lstXML.indexOf(cTAG_INI)!=-1);
	}

	@Override
	public void remove() {
	}

	@Override
	public TabelaPreco next() {
		int linIni = lstXML.indexOf(cTAG_INI);
		int linFim = lstXML.indexOf(cTAG_FIM);
		// The slice runs from the first opening tag through the end of the first closing tag.
		String lstErro = lTabelaPreco.fromXML(lstXML.substring(linIni, linFim + cTAG_FIM.length()));
		lstXML = lstXML.delete(linIni, linFim + cTAG_FIM.length());
		if (lstErro != null && !lstErro.isEmpty())
			throw new IllegalArgumentException(lstErro);
		return lTabelaPreco;
	}
}
