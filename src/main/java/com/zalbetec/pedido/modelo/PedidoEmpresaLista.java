/*
 * Reads order entries from a caller's StringBuilder the same way: cut out the first
 * "<ped".."</ped>" span, parse it into a single reused PedidoEmpresa, and then delete that span
 * from the buffer. Each returned reference is the same object, which the following call
 * overwrites.
 */
package com.zalbetec.pedido.modelo;

import java.util.Iterator;

public class PedidoEmpresaLista implements Iterator<PedidoEmpresa>
{
  /**
   * This marker has no closing ">", so "<ped>" and "<ped ...>" both match it.
   */
  private static final String cTAG_INI = "<ped";
  private static final String cTAG_FIM = "</ped>";


  private StringBuilder lstXML;
  private PedidoEmpresa lPedidoEmpresa;
  
  
  public PedidoEmpresaLista(StringBuilder pstXML)
  {
    this.lstXML = pstXML;
    this.lPedidoEmpresa = new PedidoEmpresa();
  }
  

  @Override
  public boolean hasNext() 
  {
    return this.lstXML.indexOf(cTAG_INI) != -1;
  }

  
  @Override
  public PedidoEmpresa next() 
  {
    int linIni = this.lstXML.indexOf(cTAG_INI);
    int linFim = this.lstXML.indexOf(cTAG_FIM);
    
    String lstErro = this.lPedidoEmpresa.fromXML(this.lstXML.substring(linIni, linFim + cTAG_FIM.length()));
    
    // The span is removed even when parsing failed, so the thrown exception does not leave the
    // same entry at the front of the buffer.
    this.lstXML.delete(linIni, linFim + cTAG_FIM.length());

    if (lstErro != null && !lstErro.isEmpty())
      throw new IllegalArgumentException(lstErro);
    return this.lPedidoEmpresa; 
  }

  
  @Override
  public void remove() 
  {
  }
}
