/*
 * Client marker record: a client code plus a marker string, written to and read from a "clm"
 * element with inner tags "cli" and "mar". ClienteMarcadorLista finds items by cXML, and
 * ClienteSQLite stores the two fields in cliente_marcador.
 */
package com.zalbetec.cliente.modelo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;

public class ClienteMarcador extends ORObject
{
	public static final String cXML = "clm";
	private static final long serialVersionUID = 1L;
		
	/**
	 * Stays -1 until set or read from XML.
	 */
	private int codigoCliente = -1;
	private String marcador = "";
	
	public int getCodigoCliente()
	{
		return codigoCliente;
	}

	public void setCodigoCliente(final int lCodigoCliente)
	{
		codigoCliente = lCodigoCliente;
	}	

	public String getMarcador()
	{
		return marcador;
	}

	public void setMarcador(final String lMarcador)
	{
		marcador = lMarcador;
	}	
	
	@Override
	public String toXML()
	{
		String lstXML = "";
		
		lstXML += "<" + cXML + ">";		
		
		lstXML += "<cli>" + getCodigoCliente() + "</cli>";			
		lstXML += "<mar>" + getMarcador() + "</mar>";			
				
		return lstXML + "</" + cXML + ">";
	}

	@Override
	public String fromXML(final String pstTag)
	{
		// Returns "" on success, else the exception's message; a failing "mar" read keeps the code
		// already parsed.
		String lstErro = "";

		try
		{
			codigoCliente = Integer.parseInt(XML.getTagValue(pstTag, "cli"));
			marcador = XML.getTagValue(pstTag, "mar");
		}	 
		catch (Exception e)
		{
			lstErro = e.getMessage();
		}		

		return lstErro;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		final ClienteMarcador other = (ClienteMarcador) obj;
		// Equal when this marker contains the other's text: "VIP2" equals "VIP", not the reverse;
		// client codes are not compared.
		return (marcador.contains(other.marcador));
	}	
}
