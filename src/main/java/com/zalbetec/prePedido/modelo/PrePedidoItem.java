/*
 * Serializable pre-order line holding a product, a quantity, a table price and a variation text.
 * It converts to and from XML under the ipp tag, and its equality and hash depend on the product
 * alone. The constructor starts with quantity 1 and price 0, so a new item is left out of toXML
 * until a positive price is set.
 */
package com.zalbetec.prePedido.modelo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.produto.modelo.Produto;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrePedidoItem extends ORObject implements Serializable {

	private static final 
		long serialVersionUID = 1L;
	/**
	 * Also used by PrePedidoItemLista to find and cut item elements.
	 */
	public static final 
		String cTAGXML = "ipp";

	private 
		Produto produto;
	private 
		BigDecimal quantidade;
	private 
		BigDecimal valorTabela;
	private 
		String variacao;
	
	public PrePedidoItem() {
		this.produto = new Produto();
		this.quantidade = new BigDecimal(1);
		this.valorTabela = new BigDecimal(0);
		this.variacao = "";
	}
	
	public Produto getProduto() {
		return produto;
	}
	
	public void setProduto(Produto produto) {
		this.produto = produto;
	}
	
	public BigDecimal getQuantidade() {
		return quantidade;
	}
	
	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}
	
	public BigDecimal getValorTabela() {
		return valorTabela;
	}
	
	public void setValorTabela(BigDecimal valorTabela) {
		this.valorTabela = valorTabela;
	}
	
	private String getVariacao() {
		return variacao;
	}

	public void setVariacao(String variacao) {
		this.variacao = variacao;
	}

	/**
	 * Returns zero unless both quantity and price are positive; for example, quantity 3 and price
	 * 12.50 multiply to 37.50, which is then passed to Biblioteca.roundCurrency with 2 decimal
	 * places.
	 */
	public BigDecimal calcularValorTotal() {
		BigDecimal lbdValorTotal = 
						new BigDecimal(0);
		
		if (this.quantidade.doubleValue() > 0 &&
			this.valorTabela.doubleValue() > 0) {
			
			lbdValorTotal = this.quantidade.multiply(this.valorTabela);
		}
		
		return Biblioteca.roundCurrency(lbdValorTotal, 2);
	}

	@Override
	public String toString() {
		// Unlike calcularValorTotal, this product is unrounded and is computed for any sign.
		return this.produto.toString() 
				+ "\n" 
				+ this.quantidade 
				+ " * " 
				+ this.valorTabela 
				+ " = " 
				+ this.quantidade.multiply(this.valorTabela);
	}
	
	@Override
	public String toXML() {
		String 
			lstXML = "";
		
		// An item with product code -1, or with a quantity or price not above zero, yields an
		// empty string and so drops out of any enclosing XML.
		if (this.getProduto().getCodigo() != -1 &&
			this.getQuantidade().doubleValue() > 0 &&
		    this.getValorTabela().doubleValue() > 0) {

			lstXML += "<" + PrePedidoItem.cTAGXML + ">";
			lstXML += this.getProduto().toXML();
			lstXML += "<qtv>" + this.getQuantidade() + "</qtv>";
			lstXML += "<vlt>" + this.getValorTabela() + "</vlt>";
			lstXML += "<var>" + this.getVariacao() + "</var>";
			lstXML += "</" + PrePedidoItem.cTAGXML + ">";
		}
		
		return lstXML;
	}
	
	/**
	 * A missing or non-numeric qtv or vlt makes BigDecimal throw; the message is returned instead
	 * of thrown, and fields assigned before the failure keep their new values.
	 */
	@Override
	public String fromXML(String pstTag) {
		String 
			lstErro = "";
			
		try {
		
			this.produto.fromXML(XML.getTag(pstTag, "prd"));
			this.quantidade = new BigDecimal(XML.getTagValue(pstTag, "qtv"));
            this.valorTabela = new BigDecimal(XML.getTagValue(pstTag, "vlt"));
            this.variacao = XML.getTagValue(pstTag, "var");
		
		} catch (Exception e) {
			lstErro = e.getMessage();
		}
		
		return lstErro;
	}
	
	@Override
	public int hashCode() {
		final int 
		    prime = 31;
		int 
		    result = 1;
		
		// Only the product is hashed, matching equals, so items with the same product but
		// different quantities count as equal.
		result = prime * result + ((produto == null) ? 0 : produto.hashCode());
		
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
		PrePedidoItem other = (PrePedidoItem) obj;
		if (produto == null) {
			if (other.produto != null
					)
				return false;
		} else if (!produto.equals(other.produto))
			return false;
		
		return true;
	}

}
