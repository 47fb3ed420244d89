/*
 * Holds one numbered group of orders and keeps its orders as a single concatenated XML string,
 * which is parsed on demand through PedidoLista. Setters and addItem fill the object. toXML writes
 * the fields plus each parsed order inside a "lot" tag, and fromXML reads that form back,
 * rebuilding the order string from the parsed orders. Send and creation dates are compared by
 * reference against Constantes.cNULL_DATETIME, so an unsent state must be set with that exact
 * object.
 */
package com.zalbetec.pedidoLote.modelo;

import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.pedido.modelo.PedidoLista;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class PedidoLote extends ORObject {
	private static final String cTAGXML = "lot";
	private static final long serialVersionUID = 1L;
	private int      numero;
	private Date     criado;
	private long     crc;
	private Date     enviado;
	private String   listaItem;
	private String   md5;

	public PedidoLote() {
		// Defaults let toString, toXML and qtdItem run before any setter: cNULL_DATETIME marks
		// both dates unset, crc is -1 and the strings are empty.
		xmlTag = cTAGXML;
		this.criado = Constantes.cNULL_DATETIME;
		this.crc = -1;
		this.enviado = Constantes.cNULL_DATETIME;
		this.listaItem = "";
		this.md5 = "";

	}

	public int getNumero() { return numero; }

	public void setNumero(int numero) { this.numero = numero; }

	private Date getCriado() { return criado; }

	public void setCriado(Date criado) {
		this.criado = criado;
	}
	
	private long getCRC() { return crc; }

	public void setCRC(long crc) {
		this.crc = crc;
	}

	private Date getEnviado() {
		return enviado;
	}

	public void setEnviado(Date enviado) {
		this.enviado = enviado;
	}

	public void setListaItem(String pstListaPedido) { listaItem = pstListaPedido; }

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	/**
	 * Counts by walking a fresh PedidoLista over listaItem, so each call re-parses the whole
	 * string.
	 */
	private int qtdItem() {
		int linQtd = 0;
		PedidoLista itPedidoLista = new PedidoLista(this.listaItem);
		while ( itPedidoLista.hasNext() ) {
			itPedidoLista.next();
			linQtd++;
		}
		return linQtd;
	}

	public String addItem(String pstPedido) {
		String lstErro = "";
		// Appends with no separator or check, so the text must already be order XML that
		// PedidoLista can parse; the returned error is always empty.
		this.listaItem += pstPedido;
		return lstErro;
	}

	@Override
	public String toString() {
		DateFormat df = DateFormat.getDateInstance(
				DateFormat.SHORT,
				Locale.FRANCE);
		String lstRetorno = "#" + this.numero + ", " +
				df.format(this.criado) + " " +
				this.qtdItem() + " pedido(s)";
		// Reference comparison: only the cNULL_DATETIME object itself counts as unsent, and an
		// unsent group gets the banner line prefixed.
		if ( this.getEnviado() != Constantes.cNULL_DATETIME ) {
			lstRetorno += ", enviado em " + df.format(this.getEnviado());
		}
		else {
			lstRetorno = "### R E E N V I A R ###\n" + lstRetorno;
		}
		return lstRetorno;
	}

	public String toXML() {
		String lstXML = "";
		
		PedidoLista itPedidoLista = new PedidoLista(this.listaItem);
		
		lstXML += "<"+this.xmlTag+">";
		lstXML += "<num>" + this.getNumero() + "</num>";
		lstXML += "<dtc>" + XML.normalizar(this.getCriado()) + "</dtc>";
		lstXML += "<crc>" + this.getCRC() + "</crc>";
		lstXML += "<md5>" + this.getMd5() + "</md5>";
		// dte is left out when unsent, and fromXML maps an empty dte back to cNULL_DATETIME.
		if ( this.enviado != Constantes.cNULL_DATETIME ) {
			lstXML += "<dte>" + XML.normalizar(this.getEnviado()) + "</dte>";
		}
		while ( itPedidoLista.hasNext() ) {
			 Pedido lPedido = itPedidoLista.next();
			 lstXML += lPedido.toXML();
		 }
		lstXML += "</"+this.xmlTag+">";

		return lstXML;
	}

	public String fromXML(String pstTag)
	{
		String lstErro;
		// A failure on any field is caught and returned as its message; fields assigned before the
		// failure keep their new values and listaItem stays cleared.
		try {
			lstErro = "";
			this.listaItem = "";
			this.numero = Integer.parseInt(XML.getTagValue(pstTag, "num" ));
			this.criado = XML.desnormalizarData(XML.getTagValue(pstTag, "dtc"));
			this.crc    = Long.parseLong(XML.getTagValue(pstTag, "crc"));
			this.md5    = XML.getTagValue(pstTag, "md5");
			if ( XML.getTagValue(pstTag, "dte").equals("") ) {
				this.enviado = Constantes.cNULL_DATETIME;
			}
			else
				this.enviado = XML.desnormalizarData(XML.getTagValue(pstTag, "dte"));

			// Orders are re-serialized one by one, so listaItem ends up in the same form that
			// addItem builds.
			PedidoLista pedidoLista = new PedidoLista(pstTag);
			Pedido lItem;
			while( pedidoLista.hasNext() ) {
				lItem = pedidoLista.next();
				this.listaItem += lItem.toXML();
			}
		}
		catch(Exception e) {
			lstErro = e.getMessage();
		}
		return lstErro;
	}

}
