/*
 * Holds one marker for a seller and converts it to and from the <vdm> item. The marker passes
 * through XML.normalizar when written and XML.desnormalizar when read.
 */
package com.zalbetec.vendedor.modelo;

import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;

/**
 * Marcador de um vendedor (tabela vendedor_marcador); item <vdm> da sincronização.
 */
public class VendedorMarcador extends ORObject
{
	public static final String cXML = "vdm";
	private static final long serialVersionUID = 1L;

	private int codigoVendedor = Constantes.cNULL_INTEGER;
	private String marcador = "";

	public int getCodigoVendedor()
	{
		return codigoVendedor;
	}

	public void setCodigoVendedor(final int pinCodigoVendedor)
	{
		codigoVendedor = pinCodigoVendedor;
	}

	public String getMarcador()
	{
		return marcador;
	}

	public void setMarcador(final String pstMarcador)
	{
		// Stores null as "", so a marker set here is never null when toXML normalizes it.
		marcador = (pstMarcador == null) ? "" : pstMarcador;
	}

	@Override
	public String toXML()
	{
		String lstXML = "";

		lstXML += "<" + cXML + ">";
		lstXML += "<cvd>" + getCodigoVendedor() + "</cvd>";
		lstXML += "<mar>" + XML.normalizar(getMarcador()) + "</mar>";

		return lstXML + "</" + cXML + ">";
	}

	/**
	 * Devolve "" ou a mensagem do erro. "cvd" é obrigatório.
	 */
	@Override
	public String fromXML(final String pstTag)
	{
		String lstErro = "";

		try
		{
			// mar is read before cvd, so a bad cvd still leaves the new marker paired with the
			// previous item's seller code.
			marcador = XML.desnormalizar(XML.getTagValue(pstTag, "mar"));
			codigoVendedor = Integer.parseInt(XML.getTagValue(pstTag, "cvd").trim());
		}
		catch (Exception e)
		{
			lstErro = e.getMessage();
		}

		return lstErro;
	}
}
