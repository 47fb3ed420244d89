/*
 * Links a product code to a group code and a sector code, and converts that triple to and from a
 * fixed three-tag XML element. toXML always writes all three values, -1 included, and fromXML
 * requires all three, returning the exception message instead of throwing.
 */
package com.zalbetec.produto.modelo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;

public class ProdutoGrupo extends ORObject {
	public static final String cXML = "prg";
	private static final long serialVersionUID = 1L;
	
	private int codigoProduto = -1;
	private int codigoGrupo = -1;
	private int codigoSetor = -1;
	
	public int getCodigoProduto() { return codigoProduto; }
	public void setCodigoProduto(int codigoProduto) { this.codigoProduto = codigoProduto; }
	
	public int getCodigoGrupo() { return codigoGrupo; }
	public void setCodigoGrupo(int codigoGrupo) { this.codigoGrupo = codigoGrupo; }
	
	public int getCodigoSetor() { return codigoSetor; }
	public void setCodigoSetor(int codigoSetor) { this.codigoSetor = codigoSetor; }

	// Métodos de representação em XML
	
	public String toXML() {
		String lstXML = "";
		lstXML += "<" + cXML + ">";
		lstXML += "<cpd>" + this.getCodigoProduto() + "</cpd>" ;
		lstXML += "<cgr>" + this.getCodigoGrupo() + "</cgr>" ;
		lstXML += "<cst>" + this.getCodigoSetor() + "</cst>" ;
		lstXML += "</" + cXML + ">";
		return lstXML;
	}

	public String fromXML(String pstTag) {
		String lstErro = "";
		try {
			// Tags are read in the order cpd, cgr, cst, so a failure on a later tag leaves the
			// earlier fields already updated.
			this.codigoProduto = Integer.parseInt(XML.getTagValue(pstTag, "cpd"));
			this.codigoGrupo = Integer.parseInt(XML.getTagValue(pstTag, "cgr"));
			this.codigoSetor = Integer.parseInt(XML.getTagValue(pstTag, "cst"));
		} catch (Exception e) {
			lstErro = e.getMessage();
		}
		return lstErro;
	}

}
