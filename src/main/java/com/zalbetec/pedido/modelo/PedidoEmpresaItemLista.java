/*
 * Walks the items held in a caller's StringBuilder by finding the first "<itp" start and the first
 * "</itp>" end, parsing that span, and deleting it from the buffer, so the buffer is consumed as
 * iteration proceeds. next reuses one PedidoEmpresaItem, so every returned reference is the same
 * object and is overwritten by the next call.
 */
package com.zalbetec.pedido.modelo;

import java.util.Iterator;

public class PedidoEmpresaItemLista implements Iterator<PedidoEmpresaItem>
{
  /**
   * There is no ">" in this marker, so it also matches a tag that has attributes.
   */
  private static final String cTAG_INI = "<"+ PedidoEmpresaItem.cXML;
  private static final String cTAG_FIM = "</"+ PedidoEmpresaItem.cXML +">";


  private StringBuilder lstXML;
  private PedidoEmpresaItem lPedidoEmpresaItem;
  
  
  public PedidoEmpresaItemLista(StringBuilder pstXML)
  {
    this.lstXML = pstXML;
    this.lPedidoEmpresaItem = new PedidoEmpresaItem();
  }
  

  @Override
  public boolean hasNext() 
  {
    return this.lstXML.indexOf(cTAG_INI) != -1;
  }

  
  @Override
  public PedidoEmpresaItem next() 
  {
    int linIni = this.lstXML.indexOf(cTAG_INI);
    int linFim = this.lstXML.indexOf(cTAG_FIM);
    
    String lstErro = this.lPedidoEmpresaItem.fromXML(this.lstXML.substring(linIni, linFim + cTAG_FIM.length()));
    
    // The span is deleted before the error check, so a bad item is still consumed. Call next only
    // after hasNext returns true, because otherwise indexOf returns -1 and substring throws.
    this.lstXML.delete(linIni, linFim + cTAG_FIM.length());

    if (lstErro != null && !lstErro.isEmpty())
      throw new IllegalArgumentException(lstErro);
    return this.lPedidoEmpresaItem; 
  }

  @Override
  public void remove() 
  {
  }
}
