package com.zalbetec.cliente.modelo;

import java.util.Iterator;

/**
 * Lista de cliente marcador produtos.
 */
public class ClienteMarcadorProdutoLista implements Iterator<ClienteMarcadorProduto>
{
	/** Tag inicial para comparação de itens. */
	private static final String cTAG_INI = "<" + ClienteMarcadorProduto.cXML;
	
	/** Tag final para comparação de itens. */
	private static final String cTAG_FIM = "</" + ClienteMarcadorProduto.cXML + ">";
	
    /** XML que representa a lista de cliente marcador produtos. */
	private StringBuilder lstXML;
	
	/** Item reutilizado a cada leitura. */
	private final ClienteMarcadorProduto lClienteMarcadorProduto;
    
    /**
     * Works on the caller's builder directly; each next deletes the returned item from it.
     */
    public ClienteMarcadorProdutoLista(StringBuilder pstXML)
    {
    	lstXML = pstXML;
    	lClienteMarcadorProduto = new ClienteMarcadorProduto();
    }

    @Override
    public boolean hasNext()
    {
        return lstXML.indexOf(cTAG_INI) != -1;
    }

    /**
     * The same ClienteMarcadorProduto is refilled and returned each time, so keep its values, not
     * the reference.
     */
    @Override
    public ClienteMarcadorProduto next()
    {
   		int linIni = lstXML.indexOf(cTAG_INI);
		int linFim = lstXML.indexOf(cTAG_FIM);
		String lstErro = lClienteMarcadorProduto.fromXML(lstXML.substring(linIni, linFim + cTAG_FIM.length()));
       	lstXML = lstXML.delete(linIni, linFim + cTAG_FIM.length());
       	if (lstErro != null && !lstErro.isEmpty())
       	    throw new IllegalArgumentException(lstErro);
       	return lClienteMarcadorProduto;
    }

    @Override
    public void remove() { }
}
