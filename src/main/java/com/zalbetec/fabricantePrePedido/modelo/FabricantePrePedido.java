/*
 * Holds one integer code and converts it to and from a one-field XML fragment tagged fpp with a
 * cod child. FabricantePrePedidoLista parses these fragments, and FabricantePrePedidoSQLite stores
 * the codes. Equality and hash depend only on the code.
 */
package com.zalbetec.fabricantePrePedido.modelo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;

public class FabricantePrePedido extends ORObject
{
	private static final long serialVersionUID = 1L;
	
	public static final String cXML = "fpp";

	/**
	 * -1 marks an unset code, and toXML emits nothing while it holds.
	 */
	private int codigoFabricante             = -1;

	
	public int getCodigoFabricante()
	{
		return codigoFabricante;
	}
	public void setCodigoFabricante(final int codigoFabricante)
	{
		this.codigoFabricante = codigoFabricante;
	}
	
	@Override
	public String toString()
	{
		return Integer.toString(codigoFabricante);
	}
	
	@Override
	public String toXML()
	{
		String lstXML = "";

		// An unset code gives the empty string, while code 12 gives <fpp><cod>12</cod></fpp>.
		if (getCodigoFabricante() != -1)
			lstXML += "<"+cXML+"><cod>"+getCodigoFabricante()+"</cod></"+cXML+">";
		
		return lstXML;
	}
	
	@Override
	public String fromXML(final String pstTag)
	{
		// Returns the empty string on success and the exception message on failure, so a missing
		// or non-numeric cod leaves the previous code in place instead of throwing.
		String lstErro = "";
		try
		{
			this.codigoFabricante = Integer.parseInt(XML.getTagValue(pstTag, "cod"));
		}
		catch (Exception e)
		{
			lstErro = e.getMessage();
		}	
		return lstErro;
	}
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + codigoFabricante;
		return result;
	}
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		FabricantePrePedido other = (FabricantePrePedido) obj;
		
		return codigoFabricante == other.codigoFabricante;
	}	
}
