/*
 * Holds one order item: a Produto, a decimal quantity, the table, unit and discount values, and a
 * variation string of percentage discounts. It derives subtotals, the total, minimum sale prices
 * and commission from these values, and converts to and from the "ipd" tag text read by
 * PedidoItemLista. toXML emits nothing unless the product code is set and the quantity and unit
 * price are positive. Equality and hashing depend only on the product.
 */
package com.zalbetec.pedido.modelo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.produto.modelo.Produto;

import java.io.Serializable;
import java.math.BigDecimal;

public class PedidoItem extends ORObject implements Serializable 
{
  public final static String cTAGXML = "ipd"; 
  private static final long serialVersionUID = 1L;
  
  /**
   * The product starts as a new Produto, so the calculations do not hit null unless
   * setProduto(null) is called.
   */
  private Produto produto = new Produto();
  private BigDecimal quantidade = new BigDecimal(1);
  private BigDecimal valorTabela = new BigDecimal(0);
  private BigDecimal valorUnitario = new BigDecimal(0);
  private BigDecimal valorDesconto = new BigDecimal(0);
  private String variacao = "";
  
  
  /**
   * Método construtor...
   */
  public PedidoItem()
  {
  }

  
  /**
   * Retorna o Produto do Item...
   * @return
   */
  public Produto getProduto() {
    return produto;
  }

  
  /**
   * Alimenta o Produto do Item...
   * @param pProduto
   */
  public void setProduto(Produto pProduto) {
    this.produto = pProduto;
  }


  /**
   * Retorna a Quantidades de Itens...
   * @return
   */
  public BigDecimal getQuantidade() {
    return quantidade;
  }

  
  /**
   * Alimenta a quantidades do Item...
   * @param pQuantidade
   */
  public void setQuantidade(BigDecimal pQuantidade) {
    this.quantidade = pQuantidade;
  }

  
  /**
   * Retorna o Valor de desconto do Item...
   * @return
   */
  public BigDecimal getValorDesconto() {
    return valorDesconto;
  }

  
  /**
   * Alimenta o Valor de Desconto do Item
   * @param pValorDesconto
   */
  public void setValorDesconto(BigDecimal pValorDesconto) {
    this.valorDesconto = pValorDesconto;
  }


  public BigDecimal getValorTabela()
  {
    return valorTabela;
  }


  public void setValorTabela(BigDecimal valorTabela)
  {
    this.valorTabela = valorTabela;
  }


  /**
   * Retorna o Valor Unitário do Item...
   * @return
   */
  public BigDecimal getValorUnitario() {
    return valorUnitario;
  }

  
  /**
   * Altera o Valor Unitário do Item...
   * @param pValorUnitario
   */
  public void setValorUnitario(BigDecimal pValorUnitario) {
    this.valorUnitario = pValorUnitario;
  }


  public String getVariacao()
  {
    return variacao;
  }


  public void setVariacao(String variacao)
  {
    this.variacao = variacao;
  }


  /**
   * Calcula o Sub-Total (Qtd * (ValMin - Desc)) do Item no Pedido... 
   * @return
   */
  public BigDecimal calcularSubTotal() 
  {
    // This uses the product's minimum value, not valorUnitario or valorTabela. Example: minimum
    // 10.00, discount 1.00 and quantity 3 give 3 × 9.00 = 27.00, rounded to two places.
    BigDecimal ldoValorComDesconto = this.produto.getValorMinimo();
        
    ldoValorComDesconto = ldoValorComDesconto.subtract(this.valorDesconto);
    
    return Biblioteca.roundCurrency( this.quantidade.multiply(ldoValorComDesconto), 2);
  }
  
  
  /**
   * Calcula o sub-total do PedidoItem...
   * @param pehCPF
   * @return
   */
  public BigDecimal calcularSubTotal(boolean pehCPF)
  {
    // When the product's value equals its minimum, the base price comes from
    // calcularValorMinimoVenda. Otherwise the CPF flag raises the minimum by 3%, for example 10.00
    // to about 10.30. new BigDecimal(1.03) carries the double's binary expansion, so the long
    // digits remain until the final rounding.
    BigDecimal ldoValorMinimo;
    
    // compareTo ignores scale, so 10.0 against 10.00 counts as equal.
    if(this.produto.getValor().compareTo(this.produto.getValorMinimo()) == 0)
      ldoValorMinimo = calcularValorMinimoVenda(pehCPF);
    else
    {
      if(pehCPF)
        ldoValorMinimo = this.produto.getValorMinimo().multiply(new BigDecimal(1.03));
      else
        ldoValorMinimo = this.produto.getValorMinimo();
    }
    
    // The discount is subtracted per unit from the adjusted base and then multiplied by the
    // quantity, with the result rounded to two places.
    return Biblioteca.roundCurrency(this.quantidade.multiply(ldoValorMinimo.subtract(this.valorDesconto)),2);
  }
  
  
  /**
   * Calcula o Valor Mínimo de Venda...
   * @param pehCPF
   * @return
   */
  private BigDecimal calcularValorMinimoVenda(boolean pehCPF)
  {
    // Example: minimum 100 becomes 95, then 93.10 with CPF (×0.98) or 90.25 without (×0.95). Each
    // step passes through doubleValue, so the results can carry binary fraction digits because
    // nothing here rounds them.
    BigDecimal lbdValorMinimo = new BigDecimal(this.produto.getValorMinimo().multiply(new BigDecimal(0.95)).doubleValue());
    BigDecimal lbdValorVenda;
    
    if(pehCPF)
      lbdValorVenda = new BigDecimal(lbdValorMinimo.multiply(new BigDecimal(0.98)).doubleValue()); //desconto (-) 2% 
    else
      lbdValorVenda = new BigDecimal(lbdValorMinimo.multiply(new BigDecimal(0.95)).doubleValue()); //desconto (-) 5%
    
    return lbdValorVenda;
  }
  
  
  /**
   * Método que calcula a comissão do vendedor sobre a função de Produto...
   * @return
   */
  public BigDecimal calcularComissaoBruta()
  {
    BigDecimal lbdValorTotal = calcularValorTotal();
    
    // Example: commission 5 and total 200.00 give 10.00. Dividing by 100 always yields a
    // terminating decimal, so divide without a scale cannot throw here.
    return Biblioteca.truncCurrency(this.produto.getComissao().multiply(lbdValorTotal).divide(BigDecimal.valueOf(100)));
  }
  
  
  /**
   * Método que calcula em cima do valor unitário do produto a variação que irá
   * sobre este para composição do novo valor total...
   * @return
   */
  public BigDecimal valorUnitarioComVariacao()
  {
    BigDecimal lbdValorUnitarioComVariacao = calcularVariacao();
    
    // calcularVariacao has already rounded to two places, and this then truncates with
    // truncCurrency.
    return Biblioteca.truncCurrency(lbdValorUnitarioComVariacao);
  }
  

  /**
   * Calcula o Valor Total (Qtd * (Val - Desc)) do Item no Pedido... 
   * @return
   */
  public BigDecimal calcularValorTotal() 
  {
    BigDecimal lbdValorTotal = new BigDecimal(0);

    // The result is zero when the quantity or the unit price is zero or negative. Example: 2 ×
    // (15.00 − 1.50) = 27.00.
    if(this.quantidade.doubleValue() > 0 && this.valorUnitario.doubleValue() > 0)
      lbdValorTotal = this.quantidade.multiply(this.valorUnitario.subtract(this.valorDesconto));

    return Biblioteca.roundCurrency(lbdValorTotal, 2);
  }
  

  public BigDecimal calcularVariacao()
  {
    int linPos;
    int linPosIni = 0;
    String lstErro = "";
    // The variation is a "+"-separated list of percentages applied in sequence to valorTabela,
    // each one to the already reduced value. Example: "10+5" on 200 gives 180, then 171.00.
    String lstVariacao = this.variacao;
    BigDecimal lbdValorUnitario = this.valorTabela;
   
    //identifica as variações do preço se houver...
    for( linPos = lstVariacao.indexOf("+", linPosIni); 
         lstErro.equals("") && linPos != -1; 
         linPos = lstVariacao.indexOf("+", linPosIni))
    {
      // Processed text is cut off the front of lstVariacao, so each segment starts at index 0.
      linPosIni = 0;
      
      try {
        String lstDesconto = lstVariacao.subSequence(linPosIni, linPos).toString();
        BigDecimal lbdDesconto = new BigDecimal(lstDesconto);
        BigDecimal lbdValorDesconto = lbdValorUnitario.multiply(lbdDesconto).divide(BigDecimal.valueOf(100));

        lbdValorUnitario = lbdValorUnitario.subtract(lbdValorDesconto);
      }
      catch(Exception e) {
        // An unparsable segment ends the loop after the cut below, and the final segment is then
        // skipped, so only the earlier percentages are applied.
        lstErro = e.getMessage();
      }

      //remove a variação já processada
      lstVariacao = lstVariacao.subSequence(linPos + 1, lstVariacao.length()).toString();
    }
    
    //calcula última variação...
    if(lstErro.equals(""))
    {
      linPosIni = 0;
      // The segment after the last "+" is the whole string when there is no "+". An empty segment
      // makes new BigDecimal throw, and the exception is swallowed, which leaves the value
      // unchanged.
      linPos = lstVariacao.length();
      
      if(linPosIni <= linPos)
      {
        try {
          lstVariacao = lstVariacao.subSequence(linPosIni, linPos).toString();
  
          BigDecimal lbdDesconto = new BigDecimal(lstVariacao);
          BigDecimal lbdValorDesconto = lbdValorUnitario.multiply(lbdDesconto).divide(BigDecimal.valueOf(100));
  
          lbdValorUnitario = lbdValorUnitario.subtract(lbdValorDesconto);
        }
        catch(Exception e) {
        }
      }
    }
    
    return Biblioteca.roundCurrency(lbdValorUnitario,2);
  }

  
  
  
  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override 
  public String toString() 
  {
    String lstPedidoItem = this.produto.toString() + 
        "\n"+ this.quantidade +" * "+ Biblioteca.truncCurrency(this.valorUnitario) +" = "+ Biblioteca.truncCurrency(this.quantidade.multiply(this.valorUnitario));
    
    // The discount part appears only for a positive discount.
    if(this.valorDesconto.doubleValue() > 0)
      lstPedidoItem += " - "+ Biblioteca.truncCurrency(this.quantidade.multiply(this.valorDesconto)) +" = "+ calcularValorTotal();
    
    return lstPedidoItem;     
  }


  @Override
  public String toXML()
  {
    String lstXML = "";
    
    if(getProduto().getCodigo() != -1 && getQuantidade().doubleValue() > 0 && getValorUnitario().doubleValue() > 0)
    {
      lstXML += "<ipd>";
      // The product is nested inside the item; fromXML reads it back through the "prd" tag.
      lstXML += getProduto().toXML();
      lstXML += "<qtv>" + getQuantidade() + "</qtv>";
      lstXML += "<vlt>" + getValorTabela() + "</vlt>";
      lstXML += "<vlv>" + getValorUnitario() + "</vlv>";
      lstXML += "<vld>" + getValorDesconto() + "</vld>";
      lstXML += "<var>" + getVariacao() + "</var>";
      lstXML += "</ipd>";
    }
    
    return lstXML;
  }


  @Override
  public String fromXML(String pstTag)
  {
    String lstErro = "";
    
    try {
      // This fills the existing Produto in place rather than replacing it. As in other fromXML
      // methods, a failure partway leaves the earlier fields already updated.
      this.produto.fromXML(XML.getTag(pstTag, "prd"));
      this.quantidade = new BigDecimal(XML.getTagValue(pstTag, "qtv"));
      this.valorTabela = new BigDecimal(XML.getTagValue(pstTag, "vlt"));
      this.valorUnitario = new BigDecimal(XML.getTagValue(pstTag, "vlv"));
      this.valorDesconto = new BigDecimal(XML.getTagValue(pstTag, "vld"));
      this.variacao = XML.getTagValue(pstTag, "var");
    }
    catch(Exception e) {
      lstErro = e.getMessage();
    }
    
    return lstErro;
  }


  @Override
  public int hashCode() 
  {
    final int prime = 31;
    int result = 1;
    // This is 31 plus the product's hash, so items of the same product with different quantities
    // or prices hash and compare equal.
    return prime * result + ((produto == null) ? 0 : produto.hashCode());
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
    
    PedidoItem other = (PedidoItem) obj;
    
    if (produto == null) 
    {
      if (other.produto != null)
        return false;
    } 
    else if (!produto.equals(other.produto))
      return false;
    
    return true;
  }
}
