/*
 * Iterates a String of "<ped>…</ped>" entries, creating a new Pedido on each call and keeping only
 * the text after the consumed entry. A non-empty error from fromXML becomes an
 * IllegalArgumentException once that entry has been skipped.
 */
package com.zalbetec.pedido.modelo;

import java.util.Iterator;

public class PedidoLista implements Iterator<Pedido>
{
  private String lstXML;
  
  
  public PedidoLista(String pstXML)
  {
    this.lstXML = pstXML;
  }
  

  @Override
  public boolean hasNext() 
  {
    return this.lstXML.contains("<ped>");
  }

  @Override
  public Pedido next() 
  {
    Pedido lPedido = new Pedido();
    
    int linIni = this.lstXML.indexOf("<ped>");
    int linFim = this.lstXML.indexOf("</ped>");
    
    // The 6 is the length of "</ped>", so the slice includes the closing tag.
    String lstErro = lPedido.fromXML(this.lstXML.substring(linIni, linFim + 6));
    this.lstXML = this.lstXML.substring(linFim + 6);
    
    if (lstErro != null && !lstErro.isEmpty())
      throw new IllegalArgumentException(lstErro);
    return lPedido; 
  }

  @Override
  public void remove() 
  {
  }
}
