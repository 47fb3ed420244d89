/*
 * Holds one payment condition and converts it to and from a small XML element tagged cpg. A new
 * instance has codigo and codigoTabelaPreco set to -1, and toXML and toString treat a codigo of -1
 * as not set. fromXML fills the fields from one element and reports parse failures as a returned
 * message. Equality and hashing use only codigo and nome.
 */
package com.zalbetec.condicaoPagamento.modelo;

import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.lib.XML;

import java.math.BigDecimal;

public class CondicaoPagamento {
	/**
	 * Element name written by toXML; CondicaoPagamentoLista searches the buffer for the same name.
	 */
	public static final String cXML = "cpg";
	
	private int codigo;
	private String nome;
	private boolean boleto;
	private BigDecimal descontoTabela;
	private int codigoTabelaPreco;
	private BigDecimal valorMinimo;
	private String marcador;
	
	public CondicaoPagamento() {
		codigo = -1;
		nome = "";
		boleto = false;
		descontoTabela = Constantes.cNULL_BIGDECIMAL;
		codigoTabelaPreco = -1;
		valorMinimo = Constantes.cNULL_BIGDECIMAL;
		marcador = "";
	}
	
	public int getCodigo() {
		return codigo;
	}
	
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
	
	public String getNome() {
		return nome;
	}
	
	public void setNome(String nome) {
		this.nome = nome;
	}
	
	public boolean getBoleto() {
		return boleto;
	}
	
	public void setBoleto(boolean boleto) {
		this.boleto = boleto;
	}
	
	public BigDecimal getDescontoTabela() {
		return descontoTabela;
	}
	
	public void setDescontoTabela(BigDecimal descontoTabela) {
		this.descontoTabela = descontoTabela;
	}
	
	public int getCodigoTabelaPreco() {
		return codigoTabelaPreco;
	}
	
	public void setCodigoTabelaPreco(int codigoTabelaPreco) {
		this.codigoTabelaPreco = codigoTabelaPreco;
	}
	
	public BigDecimal getValorMinimo() {
		return valorMinimo;
	}
	
	public void setValorMinimo(BigDecimal valorMinimo) {
		this.valorMinimo = valorMinimo;
	}
	
	public String getMarcador() {
		return marcador;
	}
	
	public void setMarcador(String marcador) {
		this.marcador = marcador;
	}
	
	/**
	 * Gives the name, a hyphen and the code, so nome Vista with codigo 3 gives Vista-3; with
	 * codigo -1 only the name is shown.
	 */
	@Override
	public String toString() {
		String lstToString = nome;
		if (codigo != -1)
			lstToString += "-" + codigo;
		return lstToString;
	}
	
	/**
	 * Returns an empty string when codigo is -1. With a code but an empty nome it emits only the
	 * code, so codigo 5 gives <cpg><cod>5</cod></cpg>. Otherwise it writes all seven fields.
	 */
	public String toXML() {
		String lstXML = "";
		
		if (getCodigo() != -1) {
			lstXML += "<" + CondicaoPagamento.cXML + ">";
			if (getCodigo() != -1)
				lstXML += "<cod>" + getCodigo() + "</cod>";
			if (!getNome().equals(""))
				lstXML += "<nom>" + XML.normalizar(getNome()) + "</nom>" +
						  "<bol>" + XML.normalizar(getBoleto()) + "</bol>" +
						  "<dtb>" + getDescontoTabela() + "</dtb>" +
						  "<ctp>" + getCodigoTabelaPreco() + "</ctp>" +
						  "<vmi>" + getValorMinimo() + "</vmi>" +
						  "<mar>" + XML.normalizar(getMarcador()) + "</mar>";
			lstXML += "</" + CondicaoPagamento.cXML + ">";
		}
		
		return lstXML;
	}
	
	/**
	 * Overwrites the fields in tag order and returns an empty string or the exception message.
	 * Fields read before a failing tag keep their new values, so the object can be left partly
	 * updated.
	 */
	public String fromXML(String pstTag) {
		String lstErro = "";
		
		try {
			codigo = Integer.parseInt(XML.getTagValue(pstTag, "cod"));
			nome = XML.desnormalizar(XML.getTagValue(pstTag, "nom"));
			// bol must be an integer, and only 1 means true, so 0 or 2 both give false; text that
			// is not a number fails the parse.
			boleto = Integer.parseInt(XML.getTagValue(pstTag, "bol")) == 1;
			// An empty dtb, and likewise an empty vmi below, becomes zero instead of failing the
			// BigDecimal parse.
			if (XML.getTagValue(pstTag, "dtb").equals(""))
				descontoTabela = new BigDecimal(0);
			else
				descontoTabela = new BigDecimal(XML.getTagValue(pstTag, "dtb"));
			codigoTabelaPreco = Integer.parseInt(XML.getTagValue(pstTag, "ctp"));
			if (XML.getTagValue(pstTag, "vmi").equals(""))
				valorMinimo = new BigDecimal(0);
			else
				valorMinimo = new BigDecimal(XML.getTagValue(pstTag, "vmi"));
			if (XML.getTagValue(pstTag, "mar").equals(""))
				marcador = "";
			else
				marcador = XML.desnormalizar(XML.getTagValue(pstTag, "mar"));
		} catch (Exception e) {
			lstErro = e.getMessage();
		}
		
		return lstErro;
	}
	
	/**
	 * Built only from codigo and nome to match equals, so two conditions with the same code and
	 * name hash alike whatever their other fields hold.
	 */
	@Override
	public int hashCode() {
	   final int prime = 31;
	   int result = 1;
	   result = prime * result + codigo;
	   result = prime * result + ((nome == null) ? 0 : nome.hashCode());
	   return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
		        return false;
	   if (getClass() != obj.getClass())
		        return false;
	   CondicaoPagamento other = (CondicaoPagamento) obj;
	   if (codigo != other.codigo)
		        return false;
	   if (nome == null) {
		        if (other.nome != null)
		           return false;
	   } else {
		        if (!nome.equals(other.nome))
		           return false;
	   }
		   
		return true;
	}
}
