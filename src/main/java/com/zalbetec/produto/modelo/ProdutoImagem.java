/*
 * Holds a product code, three image values and an update time, written and read as a fixed
 * five-tag XML element. Every tag is always written, and every tag is required when reading. A
 * missing or non-numeric value stops fromXML, which returns the exception's message and leaves
 * updated the fields read before the failure.
 */
package com.zalbetec.produto.modelo;

import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;

import java.util.Date;

public class ProdutoImagem extends ORObject {
	public static final String cXML = "pdi";
	private static final long serialVersionUID = 1L;
	
	private int codigoProduto = -1;
	/**
	 * These image fields default to -1, while Produto's image fields default to 0.
	 */
	private int img1 = -1;
	private int img2 = -1;
	private int img3 = -1;
	/**
	 * Starts at Constantes.cNULL_DATETIME rather than null; the date is written through
	 * XML.normalizar and read back through XML.desnormalizarData.
	 */
	private Date updatedAt = Constantes.cNULL_DATETIME;
	
	public int getCodigoProduto() { return codigoProduto; }
	public void setCodigoProduto(int codigoProduto) { this.codigoProduto = codigoProduto; }

	public int getImg1() { return img1; }
	public void setImg1(int img1) { this.img1 = img1;  }
	
	public int getImg2() { return img2; }
	public void setImg2(int img2) { this.img2 = img2; }

	public int getImg3() { return img3; }
	public void setImg3(int img3) { this.img3 = img3;  }

	public Date getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(Date updatedAt) { this.updatedAt = updatedAt;  }
    
	// Métodos de representação em XML
	
	public String toXML() {
		String lstXML = "";
		lstXML += "<" + cXML + ">";
		lstXML += "<cod>" + this.getCodigoProduto() + "</cod>" ;
		lstXML += "<im1>" + this.getImg1() + "</im1>" ;
		lstXML += "<im2>" + this.getImg2() + "</im2>" ;
		lstXML += "<im3>" + this.getImg3() + "</im3>" ;
		lstXML += "<upd>" + XML.normalizar(this.getUpdatedAt()) + "</upd>" ;
		lstXML += "</" + cXML + ">";
		return lstXML;
	}

	public String fromXML(String pstTag) {
		String lstErro = "";
		try {
			this.codigoProduto = Integer.parseInt(XML.getTagValue(pstTag, "cod"));
			this.img1 = Integer.parseInt(XML.getTagValue(pstTag, "im1"));
			this.img2 = Integer.parseInt(XML.getTagValue(pstTag, "im2"));
			this.img3 = Integer.parseInt(XML.getTagValue(pstTag, "im3"));
			this.updatedAt = XML.desnormalizarData(XML.getTagValue(pstTag, "upd"));
		} catch (Exception e) {
			lstErro = e.getMessage();
		}
		return lstErro;
	}

}
