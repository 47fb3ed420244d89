/*
 * Iterator that consumes an XML buffer of subgroup elements, cutting the first element out of the
 * caller's StringBuilder on each next and parsing it. Every call returns the same Subgrupo
 * instance, refilled in place, so a caller must copy the values before calling next again. hasNext
 * only looks ahead and removes nothing.
 */
package com.zalbetec.subgrupo.modelo;

import java.util.Iterator;

public class SubgrupoLista implements Iterator<Subgrupo> {

  /**
   * The opening marker has no closing bracket, so it matches the start of the element even if that
   * element has attributes.
   */
  private static final String cTAG_INI = "<" + Subgrupo.cXML;
  private static final String cTAG_FIM = "</" + Subgrupo.cXML + ">";

  private StringBuilder lstXML;
  private Subgrupo lSubgrupo;
  
//-------------------------------------------------------------------------- 

  public SubgrupoLista(StringBuilder pstXML) {
    lstXML = pstXML;
    
    // Single reused instance; its ordering flag stays true because fromXML reads tos from each
    // element.
    lSubgrupo = new Subgrupo(true);
  }

//-------------------------------------------------------------------------- 
 
  @Override
  public boolean hasNext() {
    return (lstXML.indexOf(cTAG_INI) != -1);
  }

//-------------------------------------------------------------------------- 
 
  @Override
  public Subgrupo next() {
    // Assumes the first end tag closes the first start tag; a missing end tag gives -1 and makes
    // substring throw.
    int linIni = lstXML.indexOf(cTAG_INI);
    int linFim = lstXML.indexOf(cTAG_FIM);

    String lstErro = lSubgrupo.fromXML(lstXML.substring(linIni, linFim + cTAG_FIM.length()));
    // The element is removed before the error check, so a bad entry is skipped and the next call
    // moves on.
    lstXML = lstXML.delete(linIni, linFim + cTAG_FIM.length());
          
    if (lstErro != null && !lstErro.isEmpty())
      throw new IllegalArgumentException(lstErro);
    return lSubgrupo;
  }

//-------------------------------------------------------------------------- 
  
  @Override
  public void remove() {

  }

}
