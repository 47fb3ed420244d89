/*
 * Holds one Rebaixa record with its items and converts it to and from a compact tag string. toXML
 * writes the header tags, then each item's own toXML output, inside a reb element. fromXML reads
 * the header tags, then walks the rbi blocks with RebaixaItemLista to rebuild the item list.
 * Identity rests on numero alone, in both equals and hashCode.
 */
package com.zalbetec.rebaixa.modelo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Rebaixa extends ORObject {
	
	/**
	 * RebaixaLista uses this tag name to find each record block.
	 */
	public final static String cXML = "reb";
	private static final long serialVersionUID = 1L;

	/**
	 * -1 marks an unset number, and toXML writes nothing while it stays -1.
	 */
	private int numero = -1;		
	private Date data = new Date();
	private Date validaDe = new Date();
	private Date validaAte = new Date();
	private int tipo = -1;
	private int codigoRedeLoja = -1;
	private int codigoFabricante = -1;
	private String estado = "";
	
	/**
	 * Items are typed as ORObject so toXML can call each item's toXML. fromXML fills the list only
	 * with RebaixaItem objects.
	 */
	private List<ORObject> lstRebaixaItem = new ArrayList<ORObject>();

	public int getNumero() {
		return numero;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}

	public Date getData() {
		return data;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Date getValidaDe() {
		return validaDe;
	}

	public void setValidaDe(Date validaDe) {
		this.validaDe = validaDe;
	}

	public Date getValidaAte() {
		return validaAte;
	}

	public void setValidaAte(Date validaAte) {
		this.validaAte = validaAte;
	}

	public int getCodigoRedeLoja() {
		return codigoRedeLoja;
	}

	public void setCodigoRedeLoja(int codigoRedeLoja) {
		this.codigoRedeLoja = codigoRedeLoja;
	}

	public int getCodigoFabricante() {
		return codigoFabricante;
	}

	public void setCodigoFabricante(int codigoFabricante) {
		this.codigoFabricante = codigoFabricante;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	
	/**
	 * Returns the live list, so items added through it are written by toXML.
	 */
	public List<ORObject> getLstRebaixaItem() {
		return lstRebaixaItem;
	}

	@Override
	public String toXML() {
	    // A record with numero -1 yields the empty string, not an empty reb element.
	    String lstXML = "";

	    if (this.getNumero() != -1) {
			lstXML = lstXML + "<reb>";
			lstXML = lstXML + "<num>" + this.getNumero() + "</num>";
			lstXML = lstXML + "<dat>" + this.getData() + "</dat>";
			if (this.getValidaDe() != null)
				lstXML = lstXML + "<vde>" + this.getValidaDe() + "</vde>";
			if (this.getValidaAte() != null)
				lstXML = lstXML + "<vat>" + this.getValidaAte() + "</vat>";
			lstXML = lstXML + "<tip>" + this.getTipo() + "</tip>";
			lstXML = lstXML + "<crl>" + this.getCodigoRedeLoja() + "</crl>";
			lstXML = lstXML + "<cdf>" + this.getCodigoFabricante() + "</cdf>";
			if (this.getEstado() != null)
				lstXML = lstXML + "<uf>" + this.getEstado() + "</uf>";
			
			// Item blocks follow the header tags inside the closing reb tag, which is where
			// fromXML looks for them.
			for(ORObject item : this.lstRebaixaItem) {  
				lstXML = lstXML + item.toXML();
			}				

			lstXML = lstXML + "</reb>";
	    }
		
		return lstXML;
	}

	@Override
	public String fromXML(String pstTag) {
		// An empty return means success. On any exception the message is returned instead, and
		// fields set before the failure keep their new values.
		String lstErro = "";
		
		try {
			this.numero = Integer.parseInt(XML.getTagValue(pstTag, "num"));
			this.data =   XML.desnormalizarData(XML.getTagValue(pstTag, "dat"));
			// An empty vde or vat falls back to the current time, an empty crl to -1 and an empty
			// uf to the empty string. num, tip and cdf have no fallback, so an empty value there
			// makes parseInt throw.
			if (!XML.getTagValue(pstTag, "vde").equals(""))
				this.validaDe = XML.desnormalizarData(XML.getTagValue(pstTag, "vde"));
			else
				this.validaDe = new Date();
			if (!XML.getTagValue(pstTag, "vat").equals(""))
				this.validaAte = XML.desnormalizarData(XML.getTagValue(pstTag, "vat"));
			else
				this.validaAte = new Date();
			this.tipo = Integer.parseInt(XML.getTagValue(pstTag, "tip"));
			if (!XML.getTagValue(pstTag, "crl").equals(""))
				this.codigoRedeLoja = Integer.parseInt(XML.getTagValue(pstTag, "crl"));
			else
				this.codigoRedeLoja = -1;
			this.codigoFabricante = Integer.parseInt(XML.getTagValue(pstTag, "cdf"));
			if (!XML.getTagValue(pstTag, "uf").equals(""))
				this.estado = XML.getTagValue(pstTag, "uf");
			else
				this.estado = "";
			
			// The list is replaced, not cleared, so a list obtained earlier through
			// getLstRebaixaItem no longer belongs to this record.
			this.lstRebaixaItem = new ArrayList<ORObject>();
			
			// The iterator gets a copy of the tag and deletes each rbi block as it reads it, so
			// pstTag itself is untouched.
			RebaixaItemLista rebaixaItemLista = new RebaixaItemLista(new StringBuilder(pstTag));
			while (rebaixaItemLista.hasNext()) {
				RebaixaItem lRebaixaItem = rebaixaItemLista.next();
				this.lstRebaixaItem.add(lRebaixaItem);
			}
			
		} catch (Exception e) {
			lstErro = e.getMessage();
		}
		
		return lstErro;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only numero counts: numero 5 gives 31 * 1 + 5 = 36.
		result = prime * result + numero;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Rebaixa other = (Rebaixa) obj;
		if (numero != other.numero)
			return false;
		return true;
	}	
	
}
