/*
 * Works like the group list but for ProdutoImagem elements. hasNext looks for the opening tag
 * prefix, and next cuts the first element out of the shared StringBuilder and parses it into one
 * reused instance.
 */
package com.zalbetec.produto.modelo;

import java.util.Iterator;

public class ProdutoImagemLista implements Iterator<ProdutoImagem> {
	private static final String cTAG_INI = "<" + ProdutoImagem.cXML;
	private static final String cTAG_FIM = "</" + ProdutoImagem.cXML + ">";
	private StringBuilder lstXML;
	private ProdutoImagem lProdutoImagem;

	public ProdutoImagemLista(StringBuilder pstXML) {
		super();
		lstXML = pstXML;
		lProdutoImagem = new ProdutoImagem();
	}

	public boolean hasNext() {
		return (lstXML.indexOf(cTAG_INI)!=-1);
	}

	public ProdutoImagem next() {
		int lInd = lstXML.indexOf(cTAG_INI);
		int lInd2 = lstXML.indexOf(cTAG_FIM);
		String lstErro = lProdutoImagem.fromXML(lstXML.substring(lInd, lInd2+cTAG_FIM.length()));
		lstXML.delete(lInd, lInd2+cTAG_FIM.length());
		// A parse error is thrown only after the element has been removed from the buffer.
		if (lstErro != null && !lstErro.isEmpty())
			throw new IllegalArgumentException(lstErro);
		return lProdutoImagem;
	}
	
	public void remove() {
	}
	
}
