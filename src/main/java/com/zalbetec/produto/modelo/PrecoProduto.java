/*
 * Price of one product in one price table, converted to and from a small XML fragment under the
 * "prp" tag. toXML writes the three fields as child tags, and fromXML reads the same tags back,
 * returning an error message instead of throwing.
 */
package com.zalbetec.produto.modelo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;

import java.math.BigDecimal;

public class PrecoProduto extends ORObject {
    private static final long serialVersionUID = 1L;
    
    /**
     * These defaults of -1, -1 and 0 stay in place until the fields are set or parsed.
     */
    private int codigoProduto = -1;
    private int codigoTabelaPreco = -1;
    private BigDecimal valorUnitario = new BigDecimal(0);

    public final static String cXML = "prp";

    public int getCodigoProduto() {
        return codigoProduto;
    }
    public void setCodigoProduto(int codigoProduto) {
        this.codigoProduto = codigoProduto;
    }
    public int getCodigoTabelaPreco() {
        return codigoTabelaPreco;
    }
    public void setCodigoTabelaPreco(int codigoTabelaPreco) {
        this.codigoTabelaPreco = codigoTabelaPreco;
    }
    public BigDecimal getValorUnitario() {
        return valorUnitario;
    }
    public void setValorUnitario(BigDecimal valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    //
	// Conversao do objeto para XML
	//	
	public String toXML() {
		// Example: product 12, table 3 and value 9.90 give
		// <prp><cpd>12</cpd><ctb>3</ctb><vlu>9.90</vlu></prp>.
		String lstXML = "";
		lstXML += "<prp>";
        lstXML += "<cpd>" + getCodigoProduto() + "</cpd>";
        lstXML += "<ctb>" + getCodigoTabelaPreco() + "</ctb>";
        lstXML += "<vlu>" + getValorUnitario() + "</vlu>";                
        lstXML += "</prp>";
		return lstXML;
	}
	
	//
	// Preencher um objeto a partir do XML
	//	
	public String fromXML(String pstTag) {	    
		String lstErro="";
		try {		    
            // Fields are assigned in order, so if ctb fails to parse, codigoProduto already holds
            // its new value.
            codigoProduto = Integer.parseInt(XML.getTagValue(pstTag, "cpd"));
            codigoTabelaPreco = Integer.parseInt(XML.getTagValue(pstTag, "ctb"));
            valorUnitario = new BigDecimal(XML.getTagValue(pstTag,"vlu"));
		} catch( Exception e ) {
			// getMessage() can be null for some exceptions, so callers must check for null as well
			// as for an empty string.
			lstErro = e.getMessage();
		}
		return lstErro;
	}
}
