/*
 * Holds one batch of pre-orders: its number, creation time, checksum and send time. The items are
 * kept as one concatenated string of pre-order XML fragments, which qtdItem, toXML and fromXML
 * re-parse through PrePedidoLista whenever they need single items. toXML writes the fields as
 * child tags followed by each item's XML, and fromXML reads the same tags back.
 */
package com.zalbetec.prePedidoLote.modelo;

import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.prePedido.modelo.PrePedido;
import com.zalbetec.prePedido.modelo.PrePedidoLista;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class PrePedidoLote extends ORObject {
	private static final long serialVersionUID = 1L;
	private static final String cTAGXML = "ppl";
	private int numero;
	private Date criado;
	private long crc;
	private Date enviado;
	private String listaItem;

	/**
	 * Defaults mark the batch as unsent, with crc -1 and no items, so toXML omits dte until
	 * setEnviado gives a real date.
	 */
	public PrePedidoLote() {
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

	public void setListaItem(String pstListaPedido) {
		listaItem = pstListaPedido;
	}

	/**
	 * A fresh PrePedidoLista is walked over listaItem on each call, so an empty string counts 0.
	 */
	private int qtdItem() {
		PrePedidoLista itPedidoLista;
		int linQtd;

		linQtd = 0;
		itPedidoLista = new PrePedidoLista(listaItem);

		while (itPedidoLista.hasNext()) {
			itPedidoLista.next();
			linQtd++;
		}
		return linQtd;
	}

	/**
	 * The fragment is appended with no separator, leaving the splitting to PrePedidoLista; the
	 * returned error string is always empty.
	 */
	public String addItem(String pstPedido) {
		String lstErro;

		lstErro = "";
		listaItem = listaItem + pstPedido;
		return lstErro;
	}

	@Override
	public String toString() {
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT,
				Locale.FRANCE);
		String lstRetorno = "#" + numero + ", " + df.format(criado) + " "
				+ qtdItem() + " pedido(s)";

		if (getEnviado() != Constantes.cNULL_DATETIME) {
			lstRetorno += ", enviado em " + df.format(getEnviado());
		} else {
			// An unsent batch gets a banner line in front so it stands out in a list.
			lstRetorno = "### R E E N V I A R ###\n" + lstRetorno;
		}
		return lstRetorno;
	}

	@Override
	public String toXML() {
		String lstXML;
		PrePedidoLista itPrePedidoLista = new PrePedidoLista(listaItem);

		lstXML = "";
		lstXML += "<" + xmlTag + ">";
		lstXML += "<num>" + getNumero() + "</num>";
		lstXML += "<dtc>" + XML.normalizar(getCriado()) + "</dtc>";
		lstXML += "<crc>" + getCRC() + "</crc>";
		if (enviado != Constantes.cNULL_DATETIME) {
			lstXML += "<dte>" + XML.normalizar(getEnviado()) + "</dte>";
		}
		while (itPrePedidoLista.hasNext()) {
			PrePedido lPrePedido;

			lPrePedido = itPrePedidoLista.next();
			lstXML += lPrePedido.toXML();
		}
		lstXML += "</" + xmlTag + ">";

		return lstXML;
	}

	@Override
	public String fromXML(String pstTag) {
		String lstErro;

		try {
			lstErro = "";

			// Cleared first so a reused object keeps no earlier items; on an exception, fields set
			// so far remain and the message is returned.
			listaItem = "";
			numero = Integer.parseInt(XML.getTagValue(pstTag, "num"));
			criado = XML.desnormalizarData(XML.getTagValue(pstTag, "dtc"));
			crc = Long.parseLong(XML.getTagValue(pstTag, "crc"));
			if (XML.getTagValue(pstTag, "dte").equals("")) {
				enviado = Constantes.cNULL_DATETIME;
			} else {
				enviado = XML.desnormalizarData(XML.getTagValue(pstTag, "dte"));
			}

			// Items are parsed from the whole input and re-serialised, so listaItem holds each
			// item's own XML.
			PrePedidoLista pedidoTrocaLista = new PrePedidoLista(pstTag);
			while (pedidoTrocaLista.hasNext()) {
				PrePedido lItem;

				lItem = pedidoTrocaLista.next();
				listaItem = listaItem + lItem.toXML();
			}
		} catch (Exception e) {
			lstErro = e.getMessage();
		}
		return lstErro;
	}

}
