/*
 * Holds the same payment condition data as CondicaoPagamento, but reads and writes elements tagged
 * cpc. mapTo and mapFrom copy all seven fields between the two types. Defaults, XML handling and
 * equality on codigo and nome follow that class field for field.
 */
package com.zalbetec.condicaoPagamento.modelo;

import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.lib.XML;

import java.math.BigDecimal;

public class CondicaoPagamentoCliente {
	/**
	 * Element name written by toXML; CondicaoPagamentoClienteLista searches the buffer for the
	 * same name.
	 */
	public static final String cXML = "cpc";
	
	private int codigo;
	private String nome;
	private boolean boleto;
	private BigDecimal descontoTabela;
	private int codigoTabelaPreco;
	private BigDecimal valorMinimo;
	private String marcador;
	
	public CondicaoPagamentoCliente() {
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
	 * Gives the name, a hyphen and the code, so nome Prazo with codigo 7 gives Prazo-7; with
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
	 * Returns an empty string when codigo is -1, and only <cpc><cod>n</cod></cpc> when nome is
	 * empty. Otherwise it writes every field, in the same layout as CondicaoPagamento.toXML apart
	 * from the tag.
	 */
	public String toXML() {
		String lstXML = "";
		
		if (getCodigo() != -1) {
			lstXML += "<" + CondicaoPagamentoCliente.cXML + ">";
			if (getCodigo() != -1)
				lstXML += "<cod>" + getCodigo() + "</cod>";
			if (!getNome().equals(""))
				lstXML += "<nom>" + XML.normalizar(getNome()) + "</nom>" +
						  "<bol>" + XML.normalizar(getBoleto()) + "</bol>" +
						  "<dtb>" + getDescontoTabela() + "</dtb>" +
						  "<ctp>" + getCodigoTabelaPreco() + "</ctp>" +
						  "<vmi>" + getValorMinimo() + "</vmi>" +
						  "<mar>" + XML.normalizar(getMarcador()) + "</mar>";
			lstXML += "</" + CondicaoPagamentoCliente.cXML + ">";
		}
		
		return lstXML;
	}
	
	/**
	 * Fills the fields in tag order and returns an empty string or the exception message. A
	 * failure midway leaves the earlier fields already overwritten.
	 */
	public String fromXML(String pstTag) {
		String lstErro = "";
		
		try {
			codigo = Integer.parseInt(XML.getTagValue(pstTag, "cod"));
			nome = XML.desnormalizar(XML.getTagValue(pstTag, "nom"));
			// Only the integer 1 sets boleto to true; any other number gives false, and
			// non-numeric text fails the parse.
			boleto = Integer.parseInt(XML.getTagValue(pstTag, "bol")) == 1;
			// An empty dtb, and likewise an empty vmi below, becomes zero rather than failing the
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
	 * Builds a new CondicaoPagamento with the same values; the String and BigDecimal references
	 * are shared, and both of those types are immutable.
	 */
	public CondicaoPagamento mapTo() {
		CondicaoPagamento condicaoPagamento = new CondicaoPagamento();
		
		condicaoPagamento.setCodigo(this.getCodigo());
		condicaoPagamento.setNome(this.getNome());
		condicaoPagamento.setBoleto(this.getBoleto());
		condicaoPagamento.setDescontoTabela(this.getDescontoTabela());
		condicaoPagamento.setCodigoTabelaPreco(this.getCodigoTabelaPreco());
		condicaoPagamento.setValorMinimo(this.getValorMinimo());
		condicaoPagamento.setMarcador(this.getMarcador());
		
		return condicaoPagamento;
	}
	
	/**
	 * Overwrites every field from the given condition; a null argument throws at the first getter
	 * call.
	 */
	public void mapFrom(CondicaoPagamento condicaoPagamento) {
		this.setCodigo(condicaoPagamento.getCodigo());
		this.setNome(condicaoPagamento.getNome());
		this.setBoleto(condicaoPagamento.getBoleto());
		this.setDescontoTabela(condicaoPagamento.getDescontoTabela());
		this.setCodigoTabelaPreco(condicaoPagamento.getCodigoTabelaPreco());
		this.setValorMinimo(condicaoPagamento.getValorMinimo());
		this.setMarcador(condicaoPagamento.getMarcador());
	}
	
	/**
	 * Uses only codigo and nome, the same fields that equals compares.
	 */
	@Override
	public int hashCode() {
	   final int prime = 31;
	   int result = 1;
	   result = prime * result + codigo;
	   result = prime * result + ((nome == null) ? 0 : nome.hashCode());
	   return result;
	}

	/**
	 * Because getClass must match, an instance is never equal to a CondicaoPagamento with the same
	 * values; within the type, codigo and nome decide.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
		        return false;
	   if (getClass() != obj.getClass())
		        return false;
	   CondicaoPagamentoCliente other = (CondicaoPagamentoCliente) obj;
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
