/*
 * Walks the reb blocks in the caller's own StringBuilder, parsing each into a Rebaixa and deleting
 * it, so the caller's buffer is consumed.
 */
package com.zalbetec.rebaixa.modelo;

import java.util.Iterator;

public class RebaixaLista implements Iterator<Rebaixa> {

	private final static String cTAG_INI = "<" + Rebaixa.cXML; 
	private final static String cTAG_FIM = "</" + Rebaixa.cXML + ">";
	private StringBuilder lstXML;
	/**
	 * One Rebaixa per iterator is refilled by every next call, so each call returns the same
	 * object. Callers must copy a record before calling next again.
	 */
	private Rebaixa lRebaixa;

	public RebaixaLista(StringBuilder pstXML) {
		this.lstXML = pstXML;
		lRebaixa = new Rebaixa();
	}
	
	@Override
	public boolean hasNext() {
		return this.lstXML.indexOf(cTAG_INI) != -1;
	}

	@Override
	public Rebaixa next() {

		int linIni = this.lstXML.indexOf(cTAG_INI);
		int linFim = this.lstXML.indexOf(cTAG_FIM);

		String lstErro = this.lRebaixa.fromXML(this.lstXML.substring(linIni, linFim + cTAG_FIM.length()));
		
		this.lstXML = this.lstXML.delete(linIni, linFim + cTAG_FIM.length());
		
		if (lstErro != null && lstErro.length() > 0) {
			throw new IllegalArgumentException(lstErro);
		}
		
		return lRebaixa;
	}

	@Override
	public void remove() {
	}

}
