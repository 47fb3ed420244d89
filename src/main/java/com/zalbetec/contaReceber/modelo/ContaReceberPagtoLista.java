package com.zalbetec.contaReceber.modelo;

import java.util.Iterator;

/**
 *	ContaReceberPagtoLista: percorre os pagamentos contidos em um XML
 *
 *	@see ContaReceberPagtoLote 
 */

public class ContaReceberPagtoLista implements Iterator<ContaReceberPagto> {
	private String lstXML;
	private ContaReceberPagto lContaReceberPagto;
	
	public ContaReceberPagtoLista (String pstXML) {
		lstXML = pstXML;
	}
	
	public boolean hasNext() {
		return lstXML.contains("<"+ContaReceberPagto.cXML+">");
	}

	/**
	 * Returns a new instance per record, so fields absent from a record keep their defaults
	 * instead of carrying over from the previous one.
	 */
	public ContaReceberPagto next() {
		lContaReceberPagto = new ContaReceberPagto();
		int linIni = lstXML.indexOf("<"+ContaReceberPagto.cXML+">"); 
		int linFim = lstXML.indexOf("</"+ContaReceberPagto.cXML+">");
		
		// The +3 covers "</" and ">": with the closing tag at index 40 and cXML of length 3, the
		// cut ends at 46.
		String lstErro = lContaReceberPagto.fromXML(lstXML.substring(linIni, ContaReceberPagto.cXML.length()+linFim+3));
		lstXML = lstXML.substring(ContaReceberPagto.cXML.length()+linFim+3);
		
		if (lstErro != null && !lstErro.isEmpty())
			throw new IllegalArgumentException(lstErro);
		return lContaReceberPagto;
	}

	
	public void remove() {
		
	}
}
