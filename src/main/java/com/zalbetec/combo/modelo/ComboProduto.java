/*
 * Models one product entry of a group: the product code, the codes of the combo and group it
 * belongs to, and its value. toXML writes these fields as a cbp block and fromXML reads them back.
 * Equality and hash both rely on the product code and the value.
 */
package com.zalbetec.combo.modelo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;

import java.math.BigDecimal;

public class ComboProduto extends ORObject 
{
	public static final String cXML = "cbp";

	private static final long serialVersionUID = 1L;

	/**
	 * -1 marks a code that has not been set. toXML also treats a codigoProduto of -1 as unset.
	 */
	private int codigoProduto = -1;
	private int codigoCombo = -1;
	private int codigoComboGrupo = -1;
	private BigDecimal valor = new BigDecimal(0);

	public int getCodigoProduto() 
	{
		return codigoProduto;
	}

	public void setCodigoProduto(int codigoProduto) 
	{
		this.codigoProduto = codigoProduto;
	}

	public int getCodigoCombo() 
	{
		return codigoCombo;
	}

	public void setCodigoCombo(int codigoCombo) 
	{
		this.codigoCombo = codigoCombo;
	}

	public int getCodigoComboGrupo()
	{
		return codigoComboGrupo;
	}

	public void setCodigoComboGrupo(int codigoComboGrupo)
	{
		this.codigoComboGrupo = codigoComboGrupo;
	}

	public BigDecimal getValor() 
	{
		return valor;
	}

	public void setValor(BigDecimal valor) 
	{
		this.valor = valor;
	}

	@Override
	public String toString() 
	{
		return this.codigoProduto + " = " + this.valor;
	}

	@Override
	public String toXML() 
	{
		String lstXML = "";

		// An entry is written only if it has a product code and a value above zero. A value of 0
		// or below, including the default, writes nothing.
		if (this.getCodigoProduto() != -1 && this.getValor().doubleValue() > 0)
		{
			lstXML += "<" + ComboProduto.cXML + ">";
			lstXML += "<cdp>" + this.getCodigoProduto() +  "</cdp>";
			lstXML += "<cdc>" + this.getCodigoCombo() +  "</cdc>";
			lstXML += "<cdg>" + this.getCodigoComboGrupo() +  "</cdg>";
			lstXML += "<val>" + this.getValor() + "</val>";
			lstXML += "</" + ComboProduto.cXML + ">";
		}
		
		return lstXML;
	}

	@Override
	public String fromXML(String pstTag) 
	{
		// The result stays "" on success. On failure it holds the exception's message, and the
		// setters that already ran keep their values.
		String lstErro = "";
		
		try
		{
			this.setCodigoProduto(Integer.parseInt(XML.getTagValue(pstTag,"cdp")));
			this.setCodigoCombo(Integer.parseInt(XML.getTagValue(pstTag,"cdc")));
			this.setCodigoComboGrupo(Integer.parseInt(XML.getTagValue(pstTag,"cdg")));
			this.valor = new BigDecimal(XML.getTagValue(pstTag,"val"));
		}
		catch(Exception e)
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
		result = prime * result + this.codigoProduto;
		// BigDecimal.hashCode takes scale into account, the same way equals does, so 4.5 and 4.50
		// can hash differently. For example, codigoProduto 7 gives 31 * 38 = 1178 plus the value's
		// hash.
		result = prime * result + ((this.valor == null) ? 0 : this.valor.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ComboProduto other = (ComboProduto) obj;
		// Equality uses codigoProduto and valor, the latter through BigDecimal.equals, which counts
		// scale: 4.5 and 4.50 differ.
		if (this.codigoProduto != other.codigoProduto)
			return false;
		if (this.valor == null) 
		{
			if (other.valor != null)
				return false;
		} else if (!this.valor.equals(other.valor))
			return false;
		return true;
	}

}
