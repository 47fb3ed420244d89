package com.zalbetec.cliente.modelo;

import java.util.Iterator;

/**
 * Lista de clientes.
 */
public class ClienteLista implements Iterator<Cliente>
{
	/** Tag inicial para comparação de itens. */
	private static final String cTAG_INI = "<cli";
	
	/** Tag final para comparação de itens. */
	private static final String cTAG_FIM = "</cli>";
	
    /** XML que representa a lista de clientes. */
	private StringBuilder lstXML;
	
	/** Cliente reutilizado a cada item lido. */
	private final Cliente lCliente;
    
    /**
     * Reads and deletes items straight from the given builder, so the caller's StringBuilder
     * shrinks as iteration goes.
     */
    public ClienteLista(StringBuilder pstXML)
    {
    	lstXML = pstXML;
    	lCliente = new Cliente();
    }

    @Override
    public boolean hasNext()
    {
        return lstXML.indexOf(cTAG_INI) != -1;
    }

    /**
     * Always returns the same Cliente, refilled on each call; copy its values before calling
     * again.
     */
    @Override
    public Cliente next()
    {
   		int linIni = lstXML.indexOf(cTAG_INI);
		int linFim = lstXML.indexOf(cTAG_FIM);
		String lstErro = lCliente.fromXML(lstXML.substring(linIni, linFim + cTAG_FIM.length()));
       	lstXML = lstXML.delete(linIni, linFim + cTAG_FIM.length());
       	if (lstErro != null && !lstErro.isEmpty())
       	    throw new IllegalArgumentException(lstErro);
       	return lCliente;
    }

    @Override
    public void remove() { }
}
