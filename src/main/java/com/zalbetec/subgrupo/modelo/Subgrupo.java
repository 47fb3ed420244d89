/*
 * Subgroup record with a code and a name, serialised to and from a small XML element and
 * comparable by code and name. The toStringPorCodigo flag only changes how toString orders the two
 * values; equals and hashCode ignore it. A code of -1 marks an unset record, which toXML writes as
 * nothing.
 */
package com.zalbetec.subgrupo.modelo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;

public class Subgrupo extends ORObject {

  private static final long serialVersionUID = 1L;
  /**
   * Element name used by toXML, and by SubgrupoLista to find entries in a list buffer.
   */
  public static final String cXML = "sbg";

  /**
   * -1 means no code was set.
   */
  private int codigo = -1;
  private String nome = "";
  private boolean toStringPorCodigo;
  
//-------------------------------------------------------------------------- 
     
  public Subgrupo(boolean toStringPorCodigo) {
    this.toStringPorCodigo = toStringPorCodigo;
  }

//-------------------------------------------------------------------------- 

  public int getCodigo() {
	return codigo;
  }

//-------------------------------------------------------------------------- 

  public void setCodigo(int codigo) {
	this.codigo = codigo;
  }
  
//-------------------------------------------------------------------------- 

  public String getNome() {
	return nome;
  }

//-------------------------------------------------------------------------- 

  public void setNome(String nome) {
	this.nome = nome;
  }

//-------------------------------------------------------------------------- 

  private boolean isToStringPorCodigo() {
    return toStringPorCodigo;
  }

//-------------------------------------------------------------------------- 

  public void setToStringPorCodigo(boolean toStringPorCodigo) {
	this.toStringPorCodigo = toStringPorCodigo;
  }

//-------------------------------------------------------------------------- 

  @Override
  public String toString() {
    // Example: code 5 and name "Bebidas" give "5-Bebidas" when ordering by code, otherwise
    // "Bebidas-5".
    if (toStringPorCodigo) {
	  return codigo + "-" + nome;
    } else {
      return nome + "-" + codigo;
    }
  }

//-------------------------------------------------------------------------- 

  @Override
  public String toXML() {
    String lstXML = "";

    // An unset record yields an empty string, so it drops out of any concatenated list.
    if (getCodigo() != -1) {
      lstXML += "<" + cXML + ">" +
                  "<cod>" + getCodigo() + "</cod>" +
                  "<nom>" + XML.normalizar(getNome()) + "</nom>" +
                  "<tos>" + XML.normalizar(isToStringPorCodigo()) + "</tos>" +
                "</" + cXML + ">";
    }  

    return lstXML;
  }

//-------------------------------------------------------------------------- 

  @Override
  public String fromXML(String pstTag) {
    // Empty string means success; otherwise it holds the exception message, and any fields
    // assigned before the failure keep their new values.
    String lstErro = "";

    try {
      codigo = Integer.parseInt(XML.getTagValue(pstTag, "cod"));
      nome = XML.desnormalizar(XML.getTagValue(pstTag, "nom"));
      // Only the integer 1 counts as true; a missing or non-numeric tag throws and is reported
      // through the returned message.
      toStringPorCodigo = (Integer.parseInt(XML.getTagValue(pstTag, "tos")) == 1);
    } catch (Exception e) {
      lstErro = e.getMessage();
    }

    return lstErro;
  }
  
//--------------------------------------------------------------------------
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Same value as 31 * 1 + codigo; the name is then mixed in, matching the two fields that
    // equals compares.
    result = prime + codigo;
    result = prime * result + ((nome == null) ? 0 : nome.hashCode());
    
    return result;
  }

//--------------------------------------------------------------------------
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    
    Subgrupo other = (Subgrupo) obj;
    if (codigo != other.codigo) {
      return false;
    }
    if (nome == null) {
      if (other.nome != null) {
        return false;
      }
    } else if (!nome.equals(other.nome)) {
      return false;
    }
    
    return true;
  }
  
}
