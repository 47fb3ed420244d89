/*
 * Same parsing loop as FabricantePrePedidoLista, for grp fragments. Each next() parses the first
 * fragment into one shared Grupo and deletes it from the caller's buffer. It throws
 * IllegalArgumentException with the parse message if fromXML reported one.
 */
package com.zalbetec.grupo.modelo;

import java.util.Iterator;

public class GrupoLista implements Iterator<Grupo>
{
	private StringBuilder lstXML;
	private Grupo         lGrupo;
	private static final String cTAG_INI = "<"+Grupo.cXML;
	private static final String cTAG_FIM = "</"+Grupo.cXML+">";

	public GrupoLista(StringBuilder pstXML)
	{
		lstXML   = pstXML;
		// This shared instance uses code-first toString, and callers must copy its values before
		// the next call.
		lGrupo   = new Grupo(true);
	}

	@Override
	public boolean hasNext()
	{
		// Matches any text that begins with <grp, not only the exact tag.
		return lstXML.indexOf(cTAG_INI) != -1;
	}

	@Override
	public Grupo next()
	{
		int linIni = lstXML.indexOf(cTAG_INI);
		int linFim = lstXML.indexOf(cTAG_FIM);
		
		String lstErro = lGrupo.fromXML(lstXML.substring(linIni, linFim+cTAG_FIM.length()));
		lstXML = lstXML.delete(linIni, linFim+cTAG_FIM.length());
		
		if (lstErro != null && !lstErro.isEmpty())
			throw new IllegalArgumentException(lstErro);
		return lGrupo;
	}

	@Override
	public void remove()
	{		
	}
}
