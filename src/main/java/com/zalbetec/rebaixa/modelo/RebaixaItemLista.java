/*
 * Walks the rbi blocks in a copied StringBuilder, parsing each into a RebaixaItem and deleting it
 * from the buffer. hasNext turns false once every block is consumed.
 */
package com.zalbetec.rebaixa.modelo;

import java.util.Iterator;

public class RebaixaItemLista implements Iterator<RebaixaItem> {

	private final static String cTAG_INI = "<" + RebaixaItem.cXML;
	private final static String cTAG_FIM = "</" + RebaixaItem.cXML + ">";
	private StringBuilder lstXML;
	
	public RebaixaItemLista(StringBuilder pstXML) {		
		this.lstXML = pstXML;
	}
	
	@Override
	public boolean hasNext() {
		return this.lstXML.indexOf(cTAG_INI) != -1;
	}

	@Override
	public RebaixaItem next() {
		RebaixaItem lRebaixaItem = new RebaixaItem();
		
		// Takes the text from the first opening tag to the first closing tag. Call this only after
		// hasNext returns true, because with no tag indexOf gives -1 and substring throws.
		int linIni = this.lstXML.indexOf(cTAG_INI);
		int linFim = this.lstXML.indexOf(cTAG_FIM);

		String lstErro = lRebaixaItem.fromXML(this.lstXML.substring(linIni, linFim + cTAG_FIM.length()));
		
		// Deletion comes before the error check, so a malformed block is already gone when the
		// exception is thrown.
		this.lstXML = this.lstXML.delete(linIni, linFim + cTAG_FIM.length());
		
		if (lstErro != null && !lstErro.isEmpty())
			throw new IllegalArgumentException(lstErro);
		return lRebaixaItem;
	}

	@Override
	public void remove() {
	}

}
