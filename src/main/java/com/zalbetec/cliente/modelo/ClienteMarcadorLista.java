package com.zalbetec.cliente.modelo;

import java.util.Iterator;

/**
 * Lista de cliente marcadores.
 */
public class ClienteMarcadorLista implements Iterator<ClienteMarcador>
{
	/** Tag inicial para comparação de itens. */
	private static final String cTAG_INI = "<" + ClienteMarcador.cXML;
	
	/** Tag final para comparação de itens. */
	private static final String cTAG_FIM = "</" + ClienteMarcador.cXML + ">";
	
    /** XML que representa a lista de cliente marcadores. */
	private StringBuilder lstXML;
	
	/** Marcador reutilizado a cada item lido. */
	private final ClienteMarcador lClienteMarcador;
    
    /**
     * Consumes the given builder in place: each next call deletes the item it returns.
     */
    public ClienteMarcadorLista(StringBuilder pstXML)
    {
    	lstXML = pstXML;
    	lClienteMarcador = new ClienteMarcador();
    }

    @Override
    public boolean hasNext()
    {
        return lstXML.indexOf(cTAG_INI) != -1;
    }

    /**
     * One ClienteMarcador serves every item, so a returned object changes on the following call.
     */
    @Override
    public ClienteMarcador next()
    {
   		int linIni = lstXML.indexOf(cTAG_INI);
		int linFim = lstXML.indexOf(cTAG_FIM);
		String lsErro = lClienteMarcador.fromXML(lstXML.substring(linIni, linFim + cTAG_FIM.length()));
       	lstXML = lstXML.delete(linIni, linFim + cTAG_FIM.length());
       	if (lsErro != null && !lsErro.isEmpty())
       		throw new IllegalArgumentException(lsErro);
       	return lClienteMarcador;
    }

    @Override
    public void remove() { }
}
