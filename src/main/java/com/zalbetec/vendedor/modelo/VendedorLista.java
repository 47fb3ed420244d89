package com.zalbetec.vendedor.modelo;

import java.util.Iterator;

/**
 * Lista de vendedores (itens <upd>). Lê e apaga cada item do próprio StringBuilder
 * recebido, e next() devolve sempre a mesma instância, preenchida de novo.
 */
public class VendedorLista implements Iterator<Vendedor>
{
	/** Tag inicial para comparação de itens. */
	private static final String cTAG_INI = "<" + Vendedor.cXML;

	/** Tag final para comparação de itens. */
	private static final String cTAG_FIM = "</" + Vendedor.cXML + ">";

	/** XML que representa a lista. */
	private StringBuilder lstXML;

	/** Objeto reutilizado a cada item lido. */
	private final Vendedor lVendedor;

	public VendedorLista(StringBuilder pstXML)
	{
		lstXML = pstXML;
		lVendedor = new Vendedor();
	}

	@Override
	public boolean hasNext()
	{
		return lstXML.indexOf(cTAG_INI) != -1;
	}

	@Override
	public Vendedor next()
	{
		int linIni = lstXML.indexOf(cTAG_INI);
		int linFim = lstXML.indexOf(cTAG_FIM);
		String lstErro = lVendedor.fromXML(lstXML.substring(linIni, linFim + cTAG_FIM.length()));
		lstXML = lstXML.delete(linIni, linFim + cTAG_FIM.length());
		if (lstErro != null && !lstErro.isEmpty())
			throw new IllegalArgumentException(lstErro);
		return lVendedor;
	}

	@Override
	public void remove() { }
}
