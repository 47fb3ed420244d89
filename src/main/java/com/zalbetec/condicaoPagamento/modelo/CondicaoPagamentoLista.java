/*
 * Walks the cpg elements of an XML buffer, deleting each one from the caller's StringBuilder as it
 * is read. Each next call refills and returns one shared CondicaoPagamento, so callers that keep
 * items must copy them.
 */
package com.zalbetec.condicaoPagamento.modelo;

import java.util.Iterator;

public class CondicaoPagamentoLista implements Iterator<CondicaoPagamento> {
	private static final String cTAG_INI = "<cpg";
	private static final String cTAG_FIM = "</cpg>";
	
    private StringBuilder lstXML;
    private CondicaoPagamento lCondicaoPagamento;

    public CondicaoPagamentoLista(StringBuilder pstXML) {
    	lstXML = pstXML;
 	   	lCondicaoPagamento = new CondicaoPagamento();
    }
    
    public boolean hasNext() {
    	return (lstXML.indexOf(cTAG_INI) != -1);
    }
 
	/**
	 * A parse error is thrown after the element has been removed, so the next call continues with
	 * the following element.
	 */
	public CondicaoPagamento next() {
		int linIni = lstXML.indexOf(cTAG_INI);
		int linFim = lstXML.indexOf(cTAG_FIM);
		
		String lstErro = lCondicaoPagamento.fromXML(lstXML.substring(linIni, linFim + cTAG_FIM.length()));
		lstXML = lstXML.delete(linIni, linFim + cTAG_FIM.length());
		
		if (lstErro != null && !lstErro.isEmpty())
			throw new IllegalArgumentException(lstErro);
		return lCondicaoPagamento;
    }
 
    public void remove() {
    }
}
