/*
 * Reads products one at a time from an XML buffer by cutting the first "<prd" … "</prd>" fragment
 * off the front of the caller's StringBuilder and parsing it. Every next call fills and returns
 * the same Produto instance.
 */
package com.zalbetec.produto.modelo;

import java.util.Iterator;

public class ProdutoLista implements Iterator<Produto>{
    private StringBuilder lstXML;
    private Produto       lProduto;

    private static final String CTAG_INI = "<prd";
    private static final String cTAG_FIM = "</prd>";
    
    public ProdutoLista(StringBuilder pstXML){
        this.lstXML=pstXML;
        this.lProduto=new Produto();
    }

    @Override
    public boolean hasNext() {
        return lstXML.indexOf(CTAG_INI)!=-1;
    }

    @Override
    public Produto next() {
        int linIni = lstXML.indexOf(CTAG_INI);
        int linFim = lstXML.indexOf(cTAG_FIM);
        // A parse error is thrown only after the fragment has been deleted, so the iteration still
        // moves past the bad fragment.
        String lstErro = lProduto.fromXML(lstXML.substring(linIni,linFim+cTAG_FIM.length()));
        lstXML.delete(linIni,linFim+cTAG_FIM.length());
        if (lstErro != null && !lstErro.isEmpty())
            throw new IllegalArgumentException(lstErro);
        return lProduto;
    }

    @Override
    public void remove() {
    }
}
