/*
 * Walks a StringBuilder holding consecutive "ctr" elements and yields one parsed ContaReceber per
 * element. Each element is deleted from the builder once read, so the caller's builder empties as
 * iteration proceeds. hasNext and next search from the start for the first tags every time.
 */
package com.zalbetec.contaReceber.modelo;

import java.util.Iterator;

public class ContaReceberLista implements Iterator<ContaReceber>{
	private static final  String cTAG_INI  = "<" + ContaReceber.cXML;
	private static final  String cTAG_FIM  = "</" + ContaReceber.cXML + ">";
	
	private StringBuilder           lstXML;
	private ContaReceber            lContaReceber;

	public ContaReceberLista (StringBuilder pstXML){
		lstXML        = pstXML;
		lContaReceber = new ContaReceber();
	}
	@Override
	public boolean hasNext() {
		// Matches "<ctr" without the closing bracket.
		return lstXML.indexOf(cTAG_INI) != -1;
	}
	@Override
	public ContaReceber next() {
		int linIni = lstXML.indexOf(cTAG_INI);
		int linFim = lstXML.indexOf(cTAG_FIM);
		
		// The end offset is extended by the closing tag's length so the substring given to fromXML
		// includes that tag.
		String lstErro = lContaReceber.fromXML(lstXML.substring(linIni, linFim + cTAG_FIM.length()));

		lstXML = lstXML.delete(linIni, linFim + cTAG_FIM.length());
		
		// The same instance is returned on every call and overwritten by the next one; a fromXML
		// error is thrown.
		if (lstErro != null && !lstErro.isEmpty())
			throw new IllegalArgumentException(lstErro);
		return lContaReceber;
	}
	@Override
	public void remove() {		
	}
}
