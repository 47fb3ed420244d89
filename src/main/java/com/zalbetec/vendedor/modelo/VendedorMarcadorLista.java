package com.zalbetec.vendedor.modelo;

import java.util.Iterator;

/**
 * Lista de marcadores de vendedor (itens <vdm>). Lê e apaga cada item do próprio StringBuilder
 * recebido, e next() devolve sempre a mesma instância, preenchida de novo.
 */
public class VendedorMarcadorLista implements Iterator<VendedorMarcador>
{
	/** Tag inicial para comparação de itens. */
	private static final String cTAG_INI = "<" + VendedorMarcador.cXML;

	/** Tag final para comparação de itens. */
	private static final String cTAG_FIM = "</" + VendedorMarcador.cXML + ">";

	/** XML que representa a lista. */
	private StringBuilder lstXML;

	/** Objeto reutilizado a cada item lido. */
	private final VendedorMarcador lVendedorMarcador;

	public VendedorMarcadorLista(StringBuilder pstXML)
	{
		lstXML = pstXML;
		lVendedorMarcador = new VendedorMarcador();
	}

	@Override
	public boolean hasNext()
	{
		return lstXML.indexOf(cTAG_INI) != -1;
	}

	@Override
	public VendedorMarcador next()
	{
		int linIni = lstXML.indexOf(cTAG_INI);
		int linFim = lstXML.indexOf(cTAG_FIM);
		String lstErro = lVendedorMarcador.fromXML(lstXML.substring(linIni, linFim + cTAG_FIM.length()));
		lstXML = lstXML.delete(linIni, linFim + cTAG_FIM.length());
		if (lstErro != null && !lstErro.isEmpty())
			throw new IllegalArgumentException(lstErro);
		return lVendedorMarcador;
	}

	@Override
	public void remove() { }
}
