/*
 * Walks a text holding cbg blocks, one per call to next. Each call cuts out the first block,
 * deletes it from the buffer and parses it into a new ComboGrupo, so hasNext turns false once no
 * block is left.
 */
package com.zalbetec.combo.modelo;

import java.util.Iterator;

public class ComboGrupoLista implements Iterator<ComboGrupo>
{
	private static final String cTAG_INI = "<" + ComboGrupo.cXML;
	private static final String cTAG_FIM = "</" + ComboGrupo.cXML + ">";  
	
    private StringBuilder lstXML; 
    private ComboGrupo lComboGrupoProduto;
	
    public ComboGrupoLista(StringBuilder pstXML)
    {
    	this.lstXML = pstXML;
    	this.lComboGrupoProduto = new ComboGrupo();
    }

	@Override
	public boolean hasNext() 
	{
		return this.lstXML.indexOf(ComboGrupoLista.cTAG_INI) != -1;
	}

	@Override
	public ComboGrupo next()
	{
		// Call this only after hasNext returns true. Otherwise linIni is -1 and substring throws.
		int linIni = this.lstXML.indexOf(ComboGrupoLista.cTAG_INI);
		int linFim = this.lstXML.indexOf(ComboGrupoLista.cTAG_FIM);
		
		this.lComboGrupoProduto = new ComboGrupo();
		// The error text from fromXML is thrown, so a bad block is not returned as a group.
		String lstErro = this.lComboGrupoProduto.fromXML(this.lstXML.substring(linIni, linFim + cTAG_FIM.length()));
		// The block is deleted before any error is thrown, so a bad block is still used up and the
		// next call moves past it.
		this.lstXML = this.lstXML.delete(linIni, linFim + cTAG_FIM.length());
		
		if (lstErro != null && !lstErro.isEmpty())
			throw new IllegalArgumentException(lstErro);
		return this.lComboGrupoProduto;
	}

	@Override
	public void remove() {}
}
