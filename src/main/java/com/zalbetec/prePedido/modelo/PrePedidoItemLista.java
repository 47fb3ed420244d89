/*
 * Iterator over ipp item elements, consuming its XML string as it goes. The constructor first
 * trims the text to the element named by pstTAGXML. Each next call parses the first remaining item
 * and drops everything up to that item's closing tag.
 */
package com.zalbetec.prePedido.modelo;

import java.util.Iterator;

public class PrePedidoItemLista implements Iterator<PrePedidoItem> {
	
	private 
		String 
		    astXML,
		    astTAGXML;
	
	public PrePedidoItemLista(String pstXML, String pstTAGXML) {
		this.astXML = pstXML;
		this.astTAGXML = pstTAGXML;
		int 
	       linIni = this.astXML.indexOf("<" + this.astTAGXML + ">"), 
		   linFim = this.astXML.indexOf("</" + this.astTAGXML + ">");
		
		// The slice ends six characters past the start of the closing tag, the length of a closing
		// tag with a three-letter name.
		this.astXML = this.astXML.substring(linIni, linFim + 6); 
	}

	@Override
	public boolean hasNext() {
		return this.astXML.contains("<" + PrePedidoItem.cTAGXML + ">");
	}

	@Override
	public PrePedidoItem next() {
		PrePedidoItem
		              lPedidoItem = new PrePedidoItem();
		int 
		    linIni = this.astXML.indexOf("<" + PrePedidoItem.cTAGXML + ">"), 
			linFim = this.astXML.indexOf("</" + PrePedidoItem.cTAGXML + ">");

			String lstErro = lPedidoItem.fromXML(this.astXML.substring(linIni, linFim + 6));
		
		this.astXML = this.astXML.substring(linFim + 6);
				
		// The string has already advanced past the failing item before the error is thrown.
		if (lstErro != null && !lstErro.isEmpty())
			throw new IllegalArgumentException(lstErro);
		return lPedidoItem;
	}

	@Override
	public void remove() {
	}

}
