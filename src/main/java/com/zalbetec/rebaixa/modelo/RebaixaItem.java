/*
 * Holds one line of a Rebaixa, identified by its product code, and converts it to and from an rbi
 * tag block. toXML writes every field in a fixed order, taking only the code from the product.
 * fromXML reads the fields back and sets the code on the existing Produto object. Equality and
 * hash use only that product code.
 */
package com.zalbetec.rebaixa.modelo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.produto.modelo.Produto;

import java.math.BigDecimal;
import java.util.Date;

public class RebaixaItem extends ORObject {
	
	public final static String cXML = "rbi";
	private static final long serialVersionUID = 1L;

	/**
	 * The tag methods write or read only this Produto's code. Any other product data must be set
	 * separately.
	 */
	private Produto produto = new Produto();
	private Date validade = new Date();		
	private Date validaAte = new Date();
	private BigDecimal valorCusto = new BigDecimal(0.00);
	private BigDecimal valorTabelaMenor = new BigDecimal(0.00);
	private BigDecimal quantidade = new BigDecimal(0);
	private BigDecimal valorRebaixa = new BigDecimal(0.00);
	private BigDecimal saldoQtd = new BigDecimal(0);
	
	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public Date getValidade() {
		return validade;
	}

	public void setValidade(Date validade) {
		this.validade = validade;
	}

	public Date getValidaAte() {
		return validaAte;
	}

	public void setValidaAte(Date validaAte) {
		this.validaAte = validaAte;
	}

	public BigDecimal getValorRebaixa() {
		return valorRebaixa;
	}

	public void setValorRebaixa(BigDecimal valorRebaixa) {
		this.valorRebaixa = valorRebaixa;
	}

	public BigDecimal getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public BigDecimal getValorTabelaMenor() {
		return valorTabelaMenor;
	}

	public void setValorTabelaMenor(BigDecimal valorTabelaMenor) {
		this.valorTabelaMenor = valorTabelaMenor;
	}

	public BigDecimal getValorCusto() {
		return valorCusto;
	}

	public void setValorCusto(BigDecimal valorCusto) {
		this.valorCusto = valorCusto;
	}

	public BigDecimal getSaldoQtd() {
		return saldoQtd;
	}

	public void setSaldoQtd(BigDecimal saldoQtd) {
		this.saldoQtd = saldoQtd;
	}
	
	@Override
	public String toString() {
	    // Produces text such as "12-description, 3" for product code 12 and quantity 3.
	    return this.getProduto().getCodigo() + "-" + this.getProduto().getDescricao() + ", " + this.getQuantidade(); 
	}

	@Override
	public String toXML() {
        String lstXML = "";
        
		// Every tag is written whatever the values, so unlike Rebaixa there is no empty output
		// case.
		lstXML = lstXML + "<rbi><cod>" + this.getProduto().getCodigo() + "</cod>"
				+ "<vld>" + this.getValidade() + "</vld><val>" + this.getValidaAte() + "</val>" 				
				+ "<vct>" + this.getValorCusto() + "</vct><vtm>" + this.getValorTabelaMenor() + "</vtm>" 				
				+ "<qtd>" + this.getQuantidade() + "</qtd><vrb>" + this.getValorRebaixa() + "</vrb><sld>" + this.getSaldoQtd() + "</sld></rbi>";
        
		return lstXML;
	}

	@Override
	public String fromXML(String pstTag) {
		// Returns an empty string on success, or the exception message on failure.
		// RebaixaItemLista turns a non-empty message into an IllegalArgumentException.
		String lstErro = "";
		
		try {
			this.getProduto().setCodigo(Integer.parseInt(XML.getTagValue(pstTag, "cod")));
			// An empty vld or val keeps the current value instead of resetting it. For a new item
			// that value is its creation time.
			if (!XML.getTagValue(pstTag, "vld").equals(""))
				this.validade = XML.desnormalizarData(XML.getTagValue(pstTag, "vld"));
			if (!XML.getTagValue(pstTag, "val").equals(""))
				this.validaAte = XML.desnormalizarData(XML.getTagValue(pstTag, "val"));
			
			// The amounts have no fallback: an empty value makes new BigDecimal throw. Fields read
			// before that point stay changed.
			this.valorCusto = new BigDecimal(XML.getTagValue(pstTag, "vct"));
			this.valorTabelaMenor = new BigDecimal(XML.getTagValue(pstTag, "vtm"));
			
			this.quantidade = new BigDecimal(XML.getTagValue(pstTag, "qtd"));
			this.valorRebaixa = new BigDecimal(XML.getTagValue(pstTag, "vrb"));
			this.saldoQtd = new BigDecimal(XML.getTagValue(pstTag, "sld"));
			
		} catch (Exception e) {
			lstErro = e.getMessage();
		}
		
		return lstErro;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only the product code, matching equals: code 12 gives 31 * 1 + 12 = 43.
		result = prime * result + this.getProduto().getCodigo();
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
		RebaixaItem other = (RebaixaItem) obj;
		if (this.getProduto().getCodigo() != other.getProduto().getCodigo())
			return false;
		return true;
	}	
	
}
