/*
 * Iterates over the cbp blocks in a text. ComboGrupo.fromXML uses it to rebuild a group's product
 * list from the group's own XML.
 */
package com.zalbetec.combo.modelo;

import java.util.Iterator;

/**
 * Consumes a StringBuilder by cutting out each cbp block in order. A parse error from fromXML is
 * thrown as an IllegalArgumentException.
 */
public class ComboProdutoLista implements Iterator<ComboProduto>
{
	private static final String cTAG_INI = "<" + ComboProduto.cXML;
	private static final String cTAG_FIM = "</" + ComboProduto.cXML + ">";  
	
    private StringBuilder lstXML; 
    private ComboProduto lComboProduto;
	
    public ComboProdutoLista(StringBuilder pstXML)
    {
    	// The builder is kept and changed in place, so the caller's StringBuilder shrinks as next
    	// runs. ComboGrupo passes in a fresh copy of its text.
    	this.lstXML = pstXML;
    	this.lComboProduto = new ComboProduto();
    }

	@Override
	public boolean hasNext() 
	{
		return this.lstXML.indexOf(ComboProdutoLista.cTAG_INI) != -1;
	}

	@Override
	public ComboProduto next()
	{
		// Call this only after hasNext returns true. Otherwise linIni is -1 and substring throws.
		int linIni = this.lstXML.indexOf(ComboProdutoLista.cTAG_INI);
		int linFim = this.lstXML.indexOf(ComboProdutoLista.cTAG_FIM);
		
		this.lComboProduto = new ComboProduto();
		String lstErro = this.lComboProduto.fromXML(this.lstXML.substring(linIni, linFim + cTAG_FIM.length()));
		// The block is deleted before the error check, so each call removes one block even when
		// parsing fails.
		this.lstXML = this.lstXML.delete(linIni, linFim + cTAG_FIM.length());
		
		if (lstErro != null && !lstErro.isEmpty())
			throw new IllegalArgumentException(lstErro);
		return this.lComboProduto;
	}

	@Override
	public void remove() {}
}
