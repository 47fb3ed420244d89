/*
 * Iterates a String of "<ipd>…</ipd>" items, creating a fresh PedidoItem on each call and then
 * keeping only the text after the consumed item, so the caller's String is left untouched. A parse
 * failure is raised as IllegalArgumentException after that item has been skipped.
 */
package com.zalbetec.pedido.modelo;

import java.util.Iterator;

class PedidoItemLista implements Iterator<PedidoItem>
{
  private String lstXML;
  
  
  public PedidoItemLista(String pstXML)
  {
    this.lstXML = pstXML;
  }
  

  @Override
  public boolean hasNext() 
  {
    return this.lstXML.contains("<ipd>");
  }

  @Override
  public PedidoItem next() 
  {
    PedidoItem lPedidoItem = new PedidoItem();
    
    int linIni = this.lstXML.indexOf("<ipd>");
    int linFim = this.lstXML.indexOf("</ipd>");
    
    // The 6 is the length of "</ipd>". Call this only after hasNext returns true, because
    // otherwise indexOf returns -1 and substring throws.
    String lstErro = lPedidoItem.fromXML(this.lstXML.substring(linIni, linFim + 6));
    this.lstXML = this.lstXML.substring(linFim + 6);
    
    if (lstErro != null && !lstErro.isEmpty())
      throw new IllegalArgumentException(lstErro);
    return lPedidoItem; 
  }

  @Override
  public void remove() 
  {
  }
}
