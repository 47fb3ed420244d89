/*
 * Models a record with an integer code, a name and two BigDecimal limits, and converts it to and
 * from a grp XML fragment with cod, nom, dmx and amx children. On output the name goes through
 * XML.normalizar and both amounts through Biblioteca.truncCurrency; on input the name goes through
 * XML.desnormalizar. Equality and hash use only the code and the name.
 */
package com.zalbetec.grupo.modelo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;

import java.math.BigDecimal;

public class Grupo extends ORObject
{
	private static final long serialVersionUID = 1L;
	
	public static final String cXML = "grp";

	/**
	 * -1 marks an unset record, and toXML then returns the empty string.
	 */
	private int                codigo          = -1;
	private String             nome            = "";
	private BigDecimal         descontoMaximo  = new BigDecimal(0);
	private BigDecimal         acrescimoMaximo = new BigDecimal(0);
        
	/**
	 * Fixed at construction, this chooses the field order used by toString.
	 */
	private final boolean      toStringPorCodigo;
	
	public Grupo (boolean toStringPorCodigo)
	{
	    this.toStringPorCodigo = toStringPorCodigo;
	}
	
	public int getCodigo()
	{
		return codigo;
	}
	public void setCodigo(int codigo)
	{
		this.codigo = codigo;
	}
	public String getNome()
	{
		return nome;
	}
	public void setNome(String nome)
	{
		this.nome = nome;
	}
	public BigDecimal getDescontoMaximo()
	{
		return descontoMaximo;
	}
	public void setDescontoMaximo(BigDecimal descontoMaximo)
	{
		this.descontoMaximo = descontoMaximo;
	}
	public BigDecimal getAcrescimoMaximo()
	{
		return acrescimoMaximo;
	}
	public void setAcrescimoMaximo(BigDecimal acrescimoMaximo)
	{
		this.acrescimoMaximo = acrescimoMaximo;
	}
	
	@Override
	public String toString()
	{
		// For code 5 and name "A", true gives "5-A" and false gives "A-5".
		if (toStringPorCodigo)
			return codigo+"-"+nome;
		else
			return nome+"-"+codigo;
	}

	@Override
	public String toXML()
	{
		String lstXML = "";

		if (getCodigo() != -1)
			lstXML += "<"+cXML+"><cod>"+getCodigo()+"</cod><nom>"+XML.normalizar(getNome())+"</nom><dmx>"+Biblioteca.truncCurrency(getDescontoMaximo())+"</dmx><amx>"+Biblioteca.truncCurrency(getAcrescimoMaximo())+"</amx></"+cXML+">";
		
		return lstXML;
	}
	
	@Override
	public String fromXML(final String pstTag)
	{
		String lstErro = "";
		try
		{
			// Fields are assigned in order, so if a later tag fails, the earlier fields keep their
			// new values and the method returns the exception message instead of throwing.
			this.codigo          = Integer.parseInt(XML.getTagValue(pstTag, "cod"));
			this.nome            = XML.desnormalizar(XML.getTagValue(pstTag, "nom"));
			this.descontoMaximo  = new BigDecimal(XML.getTagValue(pstTag, "dmx"));
			this.acrescimoMaximo = new BigDecimal(XML.getTagValue(pstTag, "amx"));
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
		result = prime * result + codigo;
		// descontoMaximo and acrescimoMaximo are left out, matching equals, so two records that
		// differ only in their limits are equal.
		result = prime * result + ((nome == null) ? 0 : nome.hashCode());
		return result;
	}
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		Grupo other = (Grupo) obj;
		if (codigo != other.codigo) return false;
		if (nome == null)
		{
			if (other.nome != null) return false;
		}
		else if (!nome.equals(other.nome)) return false;
		
		return true;
	}
}
