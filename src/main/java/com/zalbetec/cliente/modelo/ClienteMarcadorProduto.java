/*
 * Marker for a client and product pair plus a position string, written as a "cmx" element holding
 * "ccl", "cpd", "mar" and "pos". ClienteMarcadorProdutoLista splits items by cXML, and
 * ClienteSQLite writes the four fields to cliente_marcador_produto.
 */
package com.zalbetec.cliente.modelo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;

public class ClienteMarcadorProduto extends ORObject
{
	public static final String cXML = "cmx";		
	private static final long serialVersionUID = 1L;
		
	/**
	 * Both codes stay -1 until set or read from XML.
	 */
	private int codigoCliente = -1;
	private int codigoProduto = -1;
	private String marcador = "";
	private String pos = "";
	
	public int getCodigoCliente()
	{
		return codigoCliente;
	}

	public void setCodigoCliente(final int lCodigoCliente)
	{
		codigoCliente = lCodigoCliente;
	}	
	
	public int getCodigoProduto()
	{
		return codigoProduto;
	}

	public void setCodigoProduto(final int lCodigoProduto)
	{
		codigoProduto = lCodigoProduto;
	}	

	public String getMarcador()
	{
		return marcador;
	}

	public void setMarcador(final String lMarcador)
	{
		marcador = lMarcador;
	}	

	public String getPos()
	{
		return pos;
	}

	public void setPos(final String lPos)
	{
		pos = lPos;
	}	
	
	@Override
	public String toXML()
	{
		String lstXML = "";
		
		lstXML += "<" + cXML + ">";		
		
		lstXML += "<ccl>" + getCodigoCliente() + "</ccl>";			
		lstXML += "<cpd>" + getCodigoProduto() + "</cpd>";
		lstXML += "<mar>" + getMarcador() + "</mar>";			
		lstXML += "<pos>" + getPos() + "</pos>";
				
		// Example: client 5, product 9, marker "X", pos "1" gives
		// <cmx><ccl>5</ccl><cpd>9</cpd><mar>X</mar><pos>1</pos></cmx>.
		return lstXML + "</" + cXML + ">";
	}

	@Override
	public String fromXML(final String pstTag)
	{
		// Empty on success, else the exception's message; fields read before the failing tag keep
		// their new values.
		String lstErro = "";

		try
		{
			codigoCliente = Integer.parseInt(XML.getTagValue(pstTag, "ccl"));
			codigoProduto = Integer.parseInt(XML.getTagValue(pstTag, "cpd"));
			marcador = XML.getTagValue(pstTag, "mar");
			pos = XML.getTagValue(pstTag, "pos");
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
		final ClienteMarcadorProduto other = (ClienteMarcadorProduto) obj;
		// Only the marker is compared, by containment, so records for different clients, products
		// or positions can be equal.
		return (marcador.contains(other.marcador));
	}	
}
