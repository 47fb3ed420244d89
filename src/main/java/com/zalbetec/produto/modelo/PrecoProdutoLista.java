/*
 * Iterator that consumes a StringBuilder of <prp> fragments, parsing each one into a PrecoProduto.
 * Each next() cuts the first fragment out of the caller's builder, so iterating empties it and
 * cannot be restarted.
 */
package com.zalbetec.produto.modelo;

import java.util.Iterator;

public class PrecoProdutoLista implements Iterator<PrecoProduto> {
    private PrecoProduto lPrecoProduto;
    private StringBuilder lstXML;
    private final static String cTAG_INI = "<prp";
    private final static String cTAG_FIM = "</prp>";
    
    public PrecoProdutoLista(StringBuilder pstXML) {
        lstXML = pstXML;
        lPrecoProduto = new PrecoProduto();
    }
    
    public boolean hasNext() {
        return lstXML.indexOf(cTAG_INI) != -1;
    }
    
    public PrecoProduto next() {        
        int linIni = lstXML.indexOf(cTAG_INI);
        int linFim = lstXML.indexOf(cTAG_FIM);        
        // The same PrecoProduto is refilled and returned on every call.
        String lstErro = lPrecoProduto.fromXML( lstXML.substring(linIni, linFim+cTAG_FIM.length()) );
        // Deleted before the error check, so after an exception the bad fragment is gone and
        // hasNext moves on to the next one.
        lstXML.delete(linIni,linFim+cTAG_FIM.length());        
        if (lstErro != null && !lstErro.isEmpty())
            throw new IllegalArgumentException(lstErro);
        return lPrecoProduto;        
    }
    
    /**
     * Does nothing; next() has already removed each consumed entry.
     */
    public void remove() { }
}
