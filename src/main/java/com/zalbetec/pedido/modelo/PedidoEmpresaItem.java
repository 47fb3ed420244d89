/*
 * Holds one item of an order (order number, product code, barcode, description, integer quantity
 * and unit price) and converts it to and from the flat "itp" tag text that PedidoEmpresaItemLista
 * cuts out of a buffer. Fields start at -1 or empty to mark them as unset, and toXML writes
 * nothing while the order number is still -1. fromXML fills the fields from child tags and reports
 * failure by returning the exception message instead of throwing. Equality and hashing use only
 * the order number, so two items of the same order with different products compare equal.
 */
package com.zalbetec.pedido.modelo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;

import java.math.BigDecimal;

public class PedidoEmpresaItem extends ORObject 
{
  /**
   * PedidoEmpresaItemLista builds its start and end markers from this value, so it must agree with
   * the literal "<itp>" written by toXML.
   */
  public final static String cXML = "itp";
  private static final long serialVersionUID = 1L;

  private int numeroPedido = -1;
  private int codigoProduto = -1;
  private String codigoBarraProduto = "";
  private String descricaoProduto = "";
  private int quantidade = -1;
  private BigDecimal valorUnitario = new BigDecimal(0);

  
  public PedidoEmpresaItem()
  {
  }
  
  
  public int getNumeroPedido() {
    return numeroPedido;
  }

  
  public void setNumeroPedido(int numeroPedido) {
    this.numeroPedido = numeroPedido;
  }

  
  public int getCodigoProduto() {
    return codigoProduto;
  }

  
  public void setCodigoProduto(int codigoProduto) {
    this.codigoProduto = codigoProduto;
  }

  
  public String getCodigoBarraProduto() {
    return codigoBarraProduto;
  }

  
  public void setCodigoBarraProduto(String codigoBarraProduto) {
    this.codigoBarraProduto = codigoBarraProduto;
  }

  
  public String getDescricaoProduto() {
    return descricaoProduto;
  }

  
  public void setDescricaoProduto(String descricaoProduto) {
    this.descricaoProduto = descricaoProduto;
  }

  
  /**
   * The unit is fixed here; no field backs it, and toXML does not write it.
   */
  public String getUnidadeProduto() {
    return "UND";
  }

  
  public int getQuantidade() {
    return quantidade;
  }

  
  public void setQuantidade(int quantidade) {
    this.quantidade = quantidade;
  }

  
  public BigDecimal getValorUnitario() {
    return valorUnitario;
  }

  
  public void setValorUnitario(BigDecimal valorUnitario) {
    this.valorUnitario = valorUnitario;
  }

  
  /**
   * Example: unit price 2.50 and quantity 3 give 7.50; with quantity still at -1 the result is
   * -2.50.
   */
  public BigDecimal getValorTotal() {
    return valorUnitario.multiply(new BigDecimal(quantidade));
  }


  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() 
  {
    return "#"+ getCodigoProduto() +
           ", "+ getDescricaoProduto() +
           "\n"+ getQuantidade() +" * "+ getValorUnitario() +
           " = "+ (getValorUnitario().multiply(new BigDecimal(getQuantidade())));
  }


  @Override
  public String toXML() 
  {
    String lstXML = "";
    
    // The price is written truncated by truncCurrency, while fromXML reads back whatever text it
    // finds.
    if(getNumeroPedido() != -1)
      lstXML += "<itp>" +
                "<num>" + getNumeroPedido() + "</num>" +
                "<pro>" + getCodigoProduto() + "</pro>" +
                "<bar>" + getCodigoBarraProduto() + "</bar>" +
                "<des>" + getDescricaoProduto() + "</des>" +
                "<qtd>" + getQuantidade() + "</qtd>" +
                "<val>" + Biblioteca.truncCurrency(getValorUnitario()) + "</val>" +
                "</itp>";
    
    return lstXML;
  }


  @Override
  public String fromXML(String pstTag) 
  {
    String lstErro = "";
    
    try {
      // Fields are assigned in order, so if a parse fails partway the earlier fields already hold
      // new values and the later ones keep their old values.
      this.numeroPedido = Integer.parseInt(XML.getTagValue(pstTag, "num"));
      this.codigoProduto = Integer.parseInt(XML.getTagValue(pstTag, "pro"));
      this.codigoBarraProduto = XML.getTagValue(pstTag, "bar");
      this.descricaoProduto = XML.getTagValue(pstTag, "des");
      this.quantidade = Integer.parseInt(XML.getTagValue(pstTag, "qtd"));
      this.valorUnitario = new BigDecimal(XML.getTagValue(pstTag, "val"));
    }
    catch(Exception e) {
      // The returned message is the only failure signal; the list iterators throw
      // IllegalArgumentException when it is non-empty.
      lstErro = e.getMessage();
    }
    
    return lstErro;
  }


  @Override
  public int hashCode() 
  {
    final int prime = 31;
    int result = 1;
    // This always equals 31 + numeroPedido, which stays consistent with equals comparing only that
    // field.
    return prime * result + numeroPedido;
  }


  @Override
  public boolean equals(Object obj) 
  {
    boolean resultado = true;
    
    if (this == obj)
      return true;
    
    if (obj == null)
      return false;
    
    if (getClass() != obj.getClass())
      return false;
    
    PedidoEmpresaItem other = (PedidoEmpresaItem) obj;
    
    if (numeroPedido != other.numeroPedido)
      resultado = false;
    
    return resultado;
  }
}
