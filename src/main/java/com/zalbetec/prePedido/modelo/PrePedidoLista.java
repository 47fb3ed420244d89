/*
 * Iterator over ppd elements in an XML string. Each next call parses the first remaining element
 * into a PrePedido and cuts the string past that element's closing tag, so hasNext turns false
 * once no ppd opening tag remains.
 */
package com.zalbetec.prePedido.modelo;

import java.util.Iterator;

public class PrePedidoLista implements Iterator<PrePedido> {
	
	private 
		String lstXML;
	
	public PrePedidoLista(String pstXML) {
		this.lstXML = pstXML;
	}

	@Override
	public boolean hasNext() {
		return this.lstXML.contains("<ppd>");
	}

	@Override
	public PrePedido next() {
		PrePedido
		    lPrePedido = new PrePedido();
		int linIni = this.lstXML.indexOf("<ppd>"), 
		    linFim = this.lstXML.indexOf("</ppd>");
				 
		String lstErro = lPrePedido.fromXML(this.lstXML.substring(linIni, linFim + 6));
		
		this.lstXML = this.lstXML.substring(linFim + 6);
				
		// The string has already moved past the bad element, so a later call continues with the
		// next one.
		if (lstErro != null && !lstErro.isEmpty())
			throw new IllegalArgumentException(lstErro);
		return lPrePedido;
	}

	@Override
	public void remove() {
	}

}
