/*
 * Models a combo made of groups, and answers three questions: which group holds a product, what
 * saldo that group has, and whether every group's saldo is zero. The group methods do the work of
 * each answer. toXML nests each group's own XML inside a cmb block. fromXML reads the scalar tags,
 * then passes the same text to ComboGrupoLista, which cuts out each cbg block and turns it into a
 * group.
 */
package com.zalbetec.combo.modelo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Combo extends ORObject 
{
	public static final String cXML = "cmb";

	private static final long serialVersionUID = 1L;

	private int codigo = -1;
	private String nome = "";
	private BigDecimal valorBonificacao = new BigDecimal(0);
	/**
	 * Every method here casts entries to ComboGrupo. getLstComboGrupo returns this same list, so
	 * anything added through it must be a ComboGrupo too.
	 */
	private List<ORObject> lstComboGrupo = new ArrayList<ORObject>();; 
	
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

	public BigDecimal getValorBonificacao() 
	{
		return valorBonificacao;
	}

	public void setValorBonificacao(BigDecimal valorBonificacao) 
	{
		this.valorBonificacao = valorBonificacao;
	}

	public void addComboGrupoProduto(ComboGrupo comboGrupo)
	{
		this.lstComboGrupo.add(comboGrupo);
	}
	
	public List<ORObject> getLstComboGrupo()
	{
		return this.lstComboGrupo;
	}
	
	public ComboGrupo produtoNoCombo(int codigoProduto)
	{
		ComboGrupo comboGrupo = null;
		ComboGrupo comboGrupoAux;
		Iterator<ORObject> i = this.lstComboGrupo.iterator();

		// The scan stops at the first group that holds the product. If no group holds it, or the
		// list is empty, the result stays null.
		while (comboGrupo == null && i.hasNext())
		{
			comboGrupoAux = (ComboGrupo)i.next();
			if (comboGrupoAux.produtoNoComboGrupo(codigoProduto))
				comboGrupo = comboGrupoAux;
		}

		return comboGrupo;
	}
	
	public Boolean comboFechado()
	{
		// Starting at true makes an empty list count as closed. For example, qtd 3 with qtdItem 1
		// gives a saldo of 2, which sets the flag false and ends the loop.
		Boolean lComboFechado = true;
		
		ComboGrupo comboGrupo;
		
		Iterator<ORObject> i = this.lstComboGrupo.iterator();
		
		while (lComboFechado && i.hasNext())
		{
			comboGrupo = (ComboGrupo)i.next();
			lComboFechado = (comboGrupo.getSaldo() == 0);
		}
		
		return lComboFechado;
	}

	public int saldoPorProduto(int codigoProduto)
	{
		// -1 means the product is in no group. A group still at its defaults (qtd -1, qtdItem 0)
		// also has a saldo of -1.
		int saldo = -1;

		ComboGrupo comboGrupo = produtoNoCombo(codigoProduto);
		if (comboGrupo != null)
			saldo = comboGrupo.getSaldo();

		return saldo;
	}
	
	@Override
	public String toXML() 
	{
		String lstXML = "";

		// A combo whose codigo is still -1 writes nothing at all.
		if (this.getCodigo() != -1)
		{
			lstXML += "<" + Combo.cXML + ">";
			lstXML += "<cod>" + this.getCodigo() +  "</cod>";
			
			if (this.nome != null)
				lstXML += "<nom>" + XML.normalizar(this.getNome()) + "</nom>";
			
			lstXML += "<vlb>" + this.getValorBonificacao() + "</vlb>";

			for (ORObject comboGrupo:this.lstComboGrupo)
				lstXML += comboGrupo.toXML();
			
			lstXML += "</" + Combo.cXML + ">";
		}
		
		return lstXML;
	}

	@Override
	public String fromXML(String pstTag) 
	{
		String lstErro;

		try
		{
			lstErro = "";
			
			// Fields are assigned in order, so a failure keeps the ones parsed before it. Groups
			// are appended, so calling this twice adds to the list. The result is "" on success,
			// otherwise the exception's message.
			this.codigo = Integer.parseInt(XML.getTagValue(pstTag,"cod"));
			this.nome = XML.desnormalizar(XML.getTagValue(pstTag,"nom"));
			this.valorBonificacao = new BigDecimal(XML.getTagValue(pstTag,"vlb")); 
			
			//*********************************** Percorrendo as listas
			ComboGrupoLista comboGrupoLista = new ComboGrupoLista(new StringBuilder(pstTag));
			ComboGrupo comboGrupo;
			
			while (comboGrupoLista.hasNext())
	        {
				comboGrupo = comboGrupoLista.next();
	        	this.lstComboGrupo.add(comboGrupo);
	        }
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
		// Matches equals, which compares codigo alone. For example, codigo 5 hashes to 31 + 5 =
		// 36.
		result = prime * result + this.codigo;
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
		Combo other = (Combo) obj;
		if (this.codigo != other.codigo)
			return false;
		
		return true;
	}

}
