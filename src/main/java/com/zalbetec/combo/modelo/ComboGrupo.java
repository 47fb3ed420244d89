/*
 * Models one group of a combo: qtd is how many items the group needs and qtdItem how many it has,
 * and the saldo is the difference between them. produtoNoComboGrupo checks whether a product code
 * belongs to the group. XML output nests each product's own block inside a cbg block. fromXML
 * hands its text to ComboProdutoLista to rebuild the product list.
 */
package com.zalbetec.combo.modelo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComboGrupo extends ORObject 
{
	public static final String cXML = "cbg";

	private static final long serialVersionUID = 1L;

	private int codigoCombo = -1;
	private int codigo = -1;
	private String nome = "";
	private int qtd = -1;
	/**
	 * toXML never writes qtdItem, so a group rebuilt by fromXML starts again at 0.
	 */
	private int qtdItem = 0;
	
	private List<ORObject> lstComboProduto = new ArrayList<ORObject>();; 
	
	public int getCodigoCombo() 
	{
		return this.codigoCombo;
	}

	public void setCodigoCombo(int codigoCombo) 
	{
		this.codigoCombo = codigoCombo;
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

	public int getQtd() 
	{
		return qtd;
	}

	public void setQtd(int qtd) 
	{
		this.qtd = qtd;
	}

	public int getQtdItem() 
	{
		return qtdItem;
	}

	public void setQtdItem(int qtdItem) 
	{
		this.qtdItem = qtdItem;
	}

	public void addComboProduto(ORObject comboProduto)
	{
		this.lstComboProduto.add(comboProduto);
	}
	
	public int getSaldo()
	{
		// For example, qtd 3 and qtdItem 1 give a saldo of 2. A saldo of 0 means the group is
		// complete, and it goes negative once qtdItem passes qtd.
		return this.qtd - this.qtdItem;
	}

	public Boolean produtoNoComboGrupo(int codigoProduto)
	{
		Boolean achou = false;
		
		ComboProduto comboProduto;
		
		Iterator<ORObject> i = this.lstComboProduto.iterator();
		
		// Each entry is cast to ComboProduto. The loop stops at the first product whose code
		// matches.
		while (!achou && i.hasNext())
		{
			comboProduto = (ComboProduto)i.next();
			achou = comboProduto.getCodigoProduto() == codigoProduto;
		}
		
		return achou;
	}
	
	@Override
	public String toString() 
	{
		// For example, codigo 4, nome "X", qtdItem 2 and qtd 2 give "4-X, 2/2 OK!".
		String lToString = this.getCodigo() + "-" + this.getNome() + ", " + this.getQtdItem() + "/" + this.getQtd();
			
		if (this.getSaldo() == 0)
			lToString += " OK!"; 
		
		return lToString;
	}

	@Override
	public String toXML() 
	{
		String lstXML = "";

		// A group whose qtd is still -1 writes nothing at all.
		if (this.getQtd() != -1)
		{
			lstXML += "<" + ComboGrupo.cXML + ">";
			lstXML += "<cdc>" + this.getCodigoCombo() +  "</cdc>";
			lstXML += "<cod>" + this.getCodigo() +  "</cod>";
			
			// An empty name is left out, so fromXML must cope with a missing nom tag.
			if (!this.nome.equals(""))
				lstXML += "<nom>" + XML.normalizar(this.getNome()) + "</nom>";
			
			lstXML += "<qtd>" + this.getQtd() + "</qtd>";

			for (ORObject comboProduto:this.lstComboProduto)
				lstXML += comboProduto.toXML();
			
			lstXML += "</" + ComboGrupo.cXML + ">";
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
			
			// Fields are assigned in order, so a failure keeps the ones parsed before it. Products
			// are appended, so a second call adds to the existing list. The result is "" or the
			// exception's message.
			this.codigoCombo = Integer.parseInt(XML.getTagValue(pstTag,"cdc"));
			this.codigo = Integer.parseInt(XML.getTagValue(pstTag,"cod"));
			this.nome = XML.desnormalizar(XML.getTagValue(pstTag,"nom"));
			this.qtd = Integer.parseInt(XML.getTagValue(pstTag,"qtd")); 
			
			//*********************************** Percorrendo as listas
			ComboProdutoLista comboProdutoLista = new ComboProdutoLista(new StringBuilder(pstTag));
			ComboProduto comboProduto;
			
			while (comboProdutoLista.hasNext())
	        {
				comboProduto = comboProdutoLista.next();
				this.lstComboProduto.add(comboProduto);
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
		// Matches equals: both use qtd alone. For example, qtd 2 hashes to 33.
		result = prime * result + this.qtd;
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
		ComboGrupo other = (ComboGrupo) obj;
		if (this.qtd != other.qtd)
			return false;
		
		return true;
	}
}
