/*
 * Holds one blocking of a manufacturer in a city for a seller, and converts it to and from the
 * <blq> item with the tags cvd, cfb and cci. Every code starts at cNULL_INTEGER until it is set or
 * read.
 */
package com.zalbetec.vendedor.modelo;

import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;

/**
 * Bloqueio de um fabricante numa cidade para o vendedor (tabela vendedor_bloq_fabr_cid); item
 * <blq> da sincronização.
 */
public class VendedorBloqFabrCid extends ORObject
{
	public static final String cXML = "blq";
	private static final long serialVersionUID = 1L;

	private int codigoVendedor = Constantes.cNULL_INTEGER;
	private int codigoFabricante = Constantes.cNULL_INTEGER;
	private int codigoCidade = Constantes.cNULL_INTEGER;

	public int getCodigoVendedor()
	{
		return codigoVendedor;
	}

	public void setCodigoVendedor(final int pinCodigoVendedor)
	{
		codigoVendedor = pinCodigoVendedor;
	}

	public int getCodigoFabricante()
	{
		return codigoFabricante;
	}

	public void setCodigoFabricante(final int pinCodigoFabricante)
	{
		codigoFabricante = pinCodigoFabricante;
	}

	public int getCodigoCidade()
	{
		return codigoCidade;
	}

	public void setCodigoCidade(final int pinCodigoCidade)
	{
		codigoCidade = pinCodigoCidade;
	}

	@Override
	public String toXML()
	{
		String lstXML = "";

		// All three codes are written without checking for cNULL_INTEGER, so an unset code is
		// written as its numeric value.
		lstXML += "<" + cXML + ">";
		lstXML += "<cvd>" + getCodigoVendedor() + "</cvd>";
		lstXML += "<cfb>" + getCodigoFabricante() + "</cfb>";
		lstXML += "<cci>" + getCodigoCidade() + "</cci>";

		return lstXML + "</" + cXML + ">";
	}

	/**
	 * Devolve "" ou a mensagem do erro. As três tags são obrigatórias.
	 */
	@Override
	public String fromXML(final String pstTag)
	{
		String lstErro = "";

		try
		{
			// The codes are parsed in order and each is assigned as soon as it parses. If cfb
			// fails, codigoVendedor already holds the new value, while codigoFabricante and
			// codigoCidade keep the values from the previous item, and only the error message is
			// returned.
			codigoVendedor = Integer.parseInt(XML.getTagValue(pstTag, "cvd").trim());
			codigoFabricante = Integer.parseInt(XML.getTagValue(pstTag, "cfb").trim());
			codigoCidade = Integer.parseInt(XML.getTagValue(pstTag, "cci").trim());
		}
		catch (Exception e)
		{
			lstErro = e.getMessage();
		}

		return lstErro;
	}
}
