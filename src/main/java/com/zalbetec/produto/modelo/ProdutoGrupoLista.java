/*
 * Iterates ProdutoGrupo elements by cutting them out of the caller's StringBuilder one at a time.
 * It reuses one ProdutoGrupo instance, so each call to next overwrites the object it returned
 * before.
 */
package com.zalbetec.produto.modelo;

import java.util.Iterator;

public class ProdutoGrupoLista implements Iterator<ProdutoGrupo> {
	private static final String cTAG_INI = "<" + ProdutoGrupo.cXML;
	private static final String cTAG_FIM = "</" + ProdutoGrupo.cXML + ">";
	private StringBuilder lstXML;
	private ProdutoGrupo lProdutoGrupo;

	public ProdutoGrupoLista(StringBuilder pstXML) {
		super();
		lstXML = pstXML;
		lProdutoGrupo = new ProdutoGrupo();
	}

	public boolean hasNext() {
		return (lstXML.indexOf(cTAG_INI)!=-1);
	}

	public ProdutoGrupo next() {
		int lInd = lstXML.indexOf(cTAG_INI);
		int lInd2 = lstXML.indexOf(cTAG_FIM);
		String lErro = lProdutoGrupo.fromXML(lstXML.substring(lInd, lInd2+cTAG_FIM.length()));
		lstXML.delete(lInd, lInd2+cTAG_FIM.length());
		// The element is deleted before this check, so a bad element is already gone and iteration
		// can go on; a null message counts as success.
		if (lErro != null && lErro.length() > 0) {
			throw new IllegalArgumentException(lErro);
		}
		return lProdutoGrupo;
	}
	
	public void remove() {
	}
	
}
