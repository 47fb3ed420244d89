/*
 * Walks a text holding cmb blocks, one per call to next. Each call cuts out the first block,
 * deletes it and turns it into a new Combo. Because the buffer shrinks, hasNext ends the iteration
 * on its own.
 */
package com.zalbetec.combo.modelo;

import java.util.Iterator;

public class ComboLista implements Iterator<Combo>
{
	private static final String cTAG_INI = "<" + Combo.cXML;
	private static final String cTAG_FIM = "</" + Combo.cXML + ">";  
	
    private StringBuilder lstXML; 
    private Combo lCombo;
	
    public ComboLista(StringBuilder pstXML)
    {
    	this.lstXML = pstXML;
    	this.lCombo = new Combo();
    }

	@Override
	public boolean hasNext() 
	{
		return this.lstXML.indexOf(ComboLista.cTAG_INI) != -1;
	}

	@Override
	public Combo next()
	{
		// Call this only after hasNext returns true, since a missing tag leaves -1 here.
		int linIni = this.lstXML.indexOf(ComboLista.cTAG_INI);
		int linFim = this.lstXML.indexOf(ComboLista.cTAG_FIM);
		
		this.lCombo = new Combo();
		String lstErro = this.lCombo.fromXML(this.lstXML.substring(linIni, linFim + cTAG_FIM.length()));
		// Deletion comes before the error check, so a failing block is still removed from the
		// buffer.
		this.lstXML = this.lstXML.delete(linIni, linFim + cTAG_FIM.length());
		
		if (lstErro != null && !lstErro.isEmpty())
			throw new IllegalArgumentException(lstErro);
		return this.lCombo;
	}

	@Override
	public void remove() {}
}
