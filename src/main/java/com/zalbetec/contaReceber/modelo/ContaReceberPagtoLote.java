/*
 * Holds a batch of payments: a header (number, creation date, crc, send date) plus the
 * concatenated crp fragments of its items, serialised inside an ltp tag. addItem appends fragments
 * as given, qtdItem counts them by parsing through ContaReceberPagtoLista, and fromXML rebuilds
 * the item text by parsing each crp block and calling its toXML. qtdPagto is set separately, shown
 * by toString, and neither derived from the items nor written to XML.
 */
package com.zalbetec.contaReceber.modelo;

import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *	ContaReceberPagtoLote: representa um lote de pagamentos
 *
 *	@see ContaReceberPagto
 */

public class ContaReceberPagtoLote extends ORObject{
	private static final String cTAGXML = "ltp"; 	  //tag xml
	private static final long serialVersionUID = 1L;
	
	private int numero;
	private int qtdPagto;
	private Date criado;
	private long crc;
	private Date enviado;

	private String listaItem;

	public ContaReceberPagtoLote() {
		Configuracao configuracao = new Configuracao();
		XML.fromFile(configuracao);
		// xmlTag is inherited from ORObject; toXML uses it as the wrapper tag.
		xmlTag = cTAGXML;
		criado = Constantes.cNULL_DATETIME;
		crc = -1;
		enviado = Constantes.cNULL_DATETIME;

		listaItem = "";
	}

	public int getNumero() {
		return numero;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}

	private Date getCriado() {
		return criado;
	}

	public void setCriado(Date criado) {
		this.criado = criado;
	}

	private long getCRC() {
		return crc;
	}

	public void setCRC(long crc) {
		this.crc = crc;
	}

	private Date getEnviado() {
		return enviado;
	}

	public void setEnviado(Date enviado) {
		this.enviado = enviado;
	}

	private int getQtdPagto() {
		return qtdPagto;
	}

	public void setQtdPagto(int qtdPagto) {
		this.qtdPagto = qtdPagto;
	}
	
	public void setListaItem(String pstListaItem) {
		this.listaItem = pstListaItem;
	}
	/**
	 * Parses every item instead of counting tags, so a malformed item makes this throw the
	 * IllegalArgumentException raised by ContaReceberPagtoLista.next; an empty list gives 0.
	 */
	public int qtdItem() {
		int linQtd = 0;

		ContaReceberPagtoLista itContaReceberPagtoLista = new ContaReceberPagtoLista(listaItem);
		while (itContaReceberPagtoLista.hasNext()) {
			itContaReceberPagtoLista.next();
			linQtd++;
		}
				
		return linQtd; 		
	}
			
	/**
	 * Appends the text unchecked and always returns an empty error string.
	 */
	public String addItem(String pstContaReceberPagto){
		String lstErro = ""; 
			
		listaItem = listaItem+pstContaReceberPagto;
		
		return lstErro;
	}
	
	public String toString() {
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.FRANCE); 
		
		String lstRetorno = 
		"#"+numero+", "+ 
		df.format(criado)+" "+
		getQtdPagto()+" pagamento(s)";

		if(getEnviado()!= Constantes.cNULL_DATETIME) {
			lstRetorno += ", enviado em "+df.format(getEnviado());
		} else {
			lstRetorno = "### R E E N V I A R ###\n"+lstRetorno; 
		}

		return lstRetorno;
	}
		
	/**
	 * num, dtc and crc are always written, dte only when enviado is not the null sentinel; the
	 * item fragments follow verbatim.
	 */
	public String toXML() {
		String lstXML = "";

		lstXML += "<"+xmlTag+">";
		
		lstXML += "<num>"+getNumero()+"</num>";
		lstXML += "<dtc>"+XML.normalizar(getCriado())+"</dtc>";
		lstXML += "<crc>"+getCRC()+"</crc>";
		if (enviado!= Constantes.cNULL_DATETIME)
			lstXML += "<dte>"+XML.normalizar(getEnviado())+"</dte>";
		lstXML += listaItem;
						
		return lstXML+"</"+xmlTag+">"; 
	}
	
	/**
	 * num, dtc and crc are required, so a missing one makes this return the exception message.
	 * listaItem is cleared first, so after a failure it holds only the items rebuilt before the
	 * error.
	 */
	public String fromXML(String pstTag) {
		String lstErro;
		
		try {
			lstErro = "";
			listaItem = "";

			numero = Integer.parseInt(XML.getTagValue(pstTag,"num"));
			criado = XML.desnormalizarData(XML.getTagValue(pstTag,"dtc"));
			crc = Long.parseLong(XML.getTagValue(pstTag,"crc"));
			if (XML.getTagValue(pstTag,"dte").equals("")) 
				enviado = Constantes.cNULL_DATETIME;
			else 
				enviado = XML.desnormalizarData(XML.getTagValue(pstTag,"dte"));
			
			// Items are re-serialised, so a record without num is dropped, and a tag missing from
			// one record stays empty.
			ContaReceberPagtoLista contaReceberPagtoLista = new ContaReceberPagtoLista(pstTag);
			while (contaReceberPagtoLista.hasNext()) {
				ORObject lItem = contaReceberPagtoLista.next();
				listaItem = listaItem+lItem.toXML();
			}
		} catch (Exception e) {
			lstErro = e.getMessage();
		}
				
		return lstErro; 
	}	
}
