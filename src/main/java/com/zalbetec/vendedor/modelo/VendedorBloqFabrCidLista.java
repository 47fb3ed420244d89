package com.zalbetec.vendedor.modelo;

import java.util.Iterator;

/**
 * Lista de bloqueios de fabricante por cidade (itens <blq>). Lê e apaga cada item do próprio StringBuilder
 * recebido, e next() devolve sempre a mesma instância, preenchida de novo.
 */
public class VendedorBloqFabrCidLista implements Iterator<VendedorBloqFabrCid>
{
	/** Tag inicial para comparação de itens. */
	private static final String cTAG_INI = "<" + VendedorBloqFabrCid.cXML;

	/** Tag final para comparação de itens. */
	private static final String cTAG_FIM = "</" + VendedorBloqFabrCid.cXML + ">";

	/** XML que representa a lista. */
	private StringBuilder lstXML;

	/** Objeto reutilizado a cada item lido. */
	private final VendedorBloqFabrCid lVendedorBloqFabrCid;

	public VendedorBloqFabrCidLista(StringBuilder pstXML)
	{
		lstXML = pstXML;
		lVendedorBloqFabrCid = new VendedorBloqFabrCid();
	}

	@Override
	public boolean hasNext()
	{
		return lstXML.indexOf(cTAG_INI) != -1;
	}

	@Override
	public VendedorBloqFabrCid next()
	{
		int linIni = lstXML.indexOf(cTAG_INI);
		int linFim = lstXML.indexOf(cTAG_FIM);
		String lstErro = lVendedorBloqFabrCid.fromXML(lstXML.substring(linIni, linFim + cTAG_FIM.length()));
		lstXML = lstXML.delete(linIni, linFim + cTAG_FIM.length());
		if (lstErro != null && !lstErro.isEmpty())
			throw new IllegalArgumentException(lstErro);
		return lVendedorBloqFabrCid;
	}

	@Override
	public void remove() { }
}
