/*
 * Holds one accounts-receivable payment record and converts it to and from a compact XML fragment
 * wrapped in the crp tag, plus a multi-line text summary. Fields start at sentinel values (-1,
 * empty string, Constantes.cNULL_DATETIME, zero). toXML writes a tag only for fields that differ
 * from their sentinel, and fromXML sets a field only when its tag has a value, so absent fields
 * keep whatever the instance already held. ContaReceberPagtoLista builds a fresh instance for each
 * crp block and calls fromXML on it, and ContaReceberPagtoLote re-serialises those instances with
 * toXML.
 */
package com.zalbetec.contaReceber.modelo;

import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 *	ContaReceberPagto: representa um pagamento de conta a receber
 */

public class ContaReceberPagto extends ORObject {
	/**
	 * ContaReceberPagtoLista finds records by searching for the opening and closing forms of this
	 * tag, so changing it changes what every list can locate.
	 */
	public static final String cXML = "crp"; 	//accounts receivable payment (tag)
	private static final long serialVersionUID = 1L;	
	
	/**
	 * -1 marks an unset number; toXML writes nothing at all while numero is -1, and every other
	 * int field is written only when it is not -1.
	 */
	private int numero = -1;
	private int numeroContaReceber = -1;
	private int numeroParcela = -1;
	private int numeroPedido = -1;
	private int codigoCliente = -1;
	private String nomeCliente = "";
	private int codigoVendedor = -1;
	private int codigoCobranca = -1;
	private String cobranca = "";
	private String numeroDoc = "";
	/**
	 * Dates use the shared Constantes.cNULL_DATETIME object to mean absent; toXML compares by
	 * reference with !=, so only that exact instance is skipped, and a different Date holding the
	 * same time is still written.
	 */
	private Date vencimento = Constantes.cNULL_DATETIME;
	private Date liberado = Constantes.cNULL_DATETIME;
	private Date faturamento = Constantes.cNULL_DATETIME;
	/**
	 * Zero means absent for amounts, tested with BigDecimal.equals, which also compares scale: a
	 * value such as 0.00 read back from XML is not equal to valueOf(0) and is therefore written
	 * again.
	 */
	private BigDecimal valor = BigDecimal.valueOf(0);
	private BigDecimal valorPago = BigDecimal.valueOf(0);
	private String formaPagto = "";
	/**
	 * Unlike the other dates this starts at construction time, not the null sentinel, so a new
	 * instance writes a dpt tag unless it is set to Constantes.cNULL_DATETIME.
	 */
	private Date dataPagto = new Date();
	private String numDocPagto = "";
	private Date dataDocPagto = Constantes.cNULL_DATETIME;
	private BigDecimal valorPagto = BigDecimal.valueOf(0);	
	private String obsPagto = "";
	
	public int getNumero() {
		return numero;
	}
	public void setNumero(int pintNumero) {
		numero = pintNumero;
	}
	public int getNumeroContaReceber() {
		return numeroContaReceber;
	}
	public void setNumeroContaReceber(int pintNumeroContaReceber) {
		numeroContaReceber = pintNumeroContaReceber;
	}
	public int getNumeroParcela() {
		return numeroParcela;
	}
	public void setNumeroParcela(int pintNumeroParcela) {
		numeroParcela = pintNumeroParcela;
	}
	public int getNumeroPedido() {
		return numeroPedido;
	}
	public void setNumeroPedido(int pintNumeroPedido) {
		numeroPedido = pintNumeroPedido;
	}
	public int getCodigoCliente() {
		return codigoCliente;
	}
	public void setCodigoCliente(int pintCodigoCliente) {
		codigoCliente = pintCodigoCliente;
	}
	/**
	 * Private, yet read by toString and toXML; an empty name suppresses both the first summary
	 * line and the ncl tag.
	 */
	private String getNomeCliente() {
		return nomeCliente;
	}
	public void setNomeCliente(String pstNomeCliente) {
		nomeCliente = pstNomeCliente;
	}
	public int getCodigoVendedor() {
		return codigoVendedor;
	}
	public void setCodigoVendedor(int pintCodigoVendedor) {
		codigoVendedor = pintCodigoVendedor;
	}
	public int getCodigoCobranca() {
		return codigoCobranca;
	}
	public void setCodigoCobranca(int pintCodigoCobranca) {
		codigoCobranca = pintCodigoCobranca;
	}
	public String getCobranca() {
		return cobranca;
	}
	public void setCobranca(String pstCobranca) {
		cobranca = pstCobranca;
	}
	public String getNumeroDoc() {
		return numeroDoc;
	}
	public void setNumeroDoc(String pstNumeroDoc) {
		numeroDoc = pstNumeroDoc;
	}
	public Date getVencimento() {
		return vencimento;
	} 
	public void setVencimento(Date pdatVencimento) {
		vencimento = pdatVencimento;
	}
	public Date getLiberado() {
		return liberado;
	}
	public void setLiberado(Date pdatLiberado) {
		liberado = pdatLiberado;
	}
	public Date getFaturamento() {
		return faturamento;
	}
	public void setFaturamento(Date pdatFaturamento) {
		faturamento = pdatFaturamento;
	}	
	public BigDecimal getValor() {
		return valor;
	}
	public void setValor(BigDecimal pcurValor) {
		valor = pcurValor;
	}
	public BigDecimal getValorPago() {
		return valorPago;
	}
	public void setValorPago(BigDecimal pcurValorPago) {
		valorPago = pcurValorPago;
	}
	public String getFormaPagto() {
		return formaPagto;
	}
	public void setFormaPagto(String pstFormaPagto) {
		formaPagto = pstFormaPagto;
	}
	public Date getDataPagto() {
		return dataPagto;
	}
	public void setDataPagto(Date pdatDataPagto) {
		dataPagto = pdatDataPagto;
	}
	public String getNumDocPagto() {
		return numDocPagto;
	}
	public void setNumDocPagto(String pstNumDocPagto) {
		numDocPagto = pstNumDocPagto;
	}
	public Date getDataDocPagto() {
		return dataDocPagto;
	}
	public void setDataDocPagto(Date pdatDataDocPagto) {
		dataDocPagto = pdatDataDocPagto;
	}
	public BigDecimal getValorPagto() {
		return valorPagto;
	}
	public void setValorPagto(BigDecimal pcurValorPagto) {
		valorPagto = pcurValorPagto;
	}
	public String getObsPagto() {
		return obsPagto;
	}
	public void setObsPagto(String pstObsPagto) {
		obsPagto = pstObsPagto;
	}
	/**
	 * Zeroes hour, minute and second of both the due date and today in the default time zone
	 * before Biblioteca.diferencaDias compares them; toString prints only the absolute value, so
	 * overdue and upcoming due dates look alike.
	 */
	private long diasVencimento() {
		Calendar lcaHoje = new GregorianCalendar();
		Calendar lcaVencimento = new GregorianCalendar();
		
		lcaVencimento.setTime(getVencimento());
		lcaVencimento.set(Calendar.HOUR_OF_DAY,0);
		lcaVencimento.set(Calendar.MINUTE,0);
		lcaVencimento.set(Calendar.SECOND,0);
		lcaHoje.setTime(new java.util.Date());
		lcaHoje.set(Calendar.HOUR_OF_DAY,0);
		lcaHoje.set(Calendar.MINUTE,0);
		lcaHoje.set(Calendar.SECOND,0);
		
		return Biblioteca.diferencaDias(lcaVencimento,lcaHoje);
	}	

	/**
	 * Builds up to six lines: name and client code (only when a name is set), document number with
	 * due date and absolute day distance, the collection text (only when non-empty), seller code
	 * with the open balance valor minus valorPago, payment form, then payment date with payment
	 * amount. Dates use the French short style (day/month/year) and numbers the default-locale
	 * NumberFormat; for example valor 150.00 and valorPago 100.00 give 50.00, passed through
	 * Biblioteca.truncCurrency before formatting.
	 */
	public String toString() {
		String lstRetorno = "";
		NumberFormat nf = NumberFormat.getNumberInstance();
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.FRANCE);
				
		if(!getNomeCliente().equals(""))
			lstRetorno += getNomeCliente()+"-"+getCodigoCliente()+"\n";
		
		lstRetorno += getNumeroDoc()+" - "+df.format(getVencimento()) +" - "+
					  nf.format(Math.abs(diasVencimento()))+"\n";
		if(!cobranca.equals(""))
			lstRetorno += cobranca+"\n";

		lstRetorno += getCodigoVendedor()+" - "+
					  "$"+nf.format(Biblioteca.truncCurrency(getValor().subtract(getValorPago()))) +"\n"+
					  getFormaPagto()+"\n";

		lstRetorno += df.format(getDataPagto())+" - "+
 		  		      nf.format(Biblioteca.truncCurrency(getValorPagto()));

		return lstRetorno;
	}
	
	/**
	 * Returns an empty string when numero is -1, so an unnumbered payment vanishes from any lot
	 * that re-serialises it. fat, vct and lib are written as epoch milliseconds via getTime, while
	 * dpt and ddp go through XML.normalizar and are read back with XML.desnormalizarData; each
	 * pair must stay matched with fromXML for the round trip to hold.
	 */
	public String toXML() {
		String lstXML = "";
		
		if(getNumero() != -1) {
			lstXML += "<"+cXML+"><num>"+getNumero()+"</num>";
			if(getNumeroContaReceber() != -1)
				lstXML += "<ncr>"+getNumeroContaReceber()+"</ncr>";
			if(getNumeroParcela() != -1)
				lstXML += "<npr>"+getNumeroParcela()+"</npr>";
			if(getNumeroPedido() != -1)
				lstXML += "<npd>"+getNumeroPedido()+"</npd>";
			if(getCodigoCliente() != -1)
				lstXML += "<ccl>"+getCodigoCliente()+"</ccl>";
			if(!getNomeCliente().equals(""))
				lstXML += "<ncl>"+XML.normalizar(getNomeCliente())+"</ncl>";
			if(getCodigoVendedor() != -1)
				lstXML += "<cvd>"+getCodigoVendedor()+"</cvd>";
			if(getCodigoCobranca() != -1)
				lstXML += "<ccb>"+getCodigoCobranca()+"</ccb>";
			if(!getCobranca().equals(""))
				lstXML += "<cbr>"+XML.normalizar(getCobranca())+"</cbr>";
			if(getFaturamento() != Constantes.cNULL_DATETIME)
				lstXML += "<fat>"+getFaturamento().getTime()+"</fat>";
			if(getVencimento() != Constantes.cNULL_DATETIME)
				lstXML += "<vct>"+getVencimento().getTime()+"</vct>";
			if(getLiberado() != Constantes.cNULL_DATETIME)
				lstXML += "<lib>"+getLiberado().getTime()+"</lib>";
			if(!getNumeroDoc().equals(""))
				lstXML += "<ndc>"+XML.normalizar(getNumeroDoc())+"</ndc>";
			if(!getValor().equals(BigDecimal.valueOf(0)))
				lstXML += "<val>"+getValor()+"</val>";
			if(!getValorPago().equals(BigDecimal.valueOf(0)))
				lstXML += "<vpg>"+getValorPago()+"</vpg>";
			if(!getFormaPagto().equals(""))
				lstXML += "<fpt>"+XML.normalizar(getFormaPagto())+"</fpt>";
			if(getDataPagto() != Constantes.cNULL_DATETIME)
				lstXML += "<dpt>"+XML.normalizar(getDataPagto())+"</dpt>";
			// Only ndp and obs pass through Biblioteca.changeSpecialChars on top of
			// XML.normalizar.
			if(!getNumDocPagto().equals(""))
				lstXML += "<ndp>"+Biblioteca.changeSpecialChars(XML.normalizar(getNumDocPagto()))+"</ndp>";
			if(getDataDocPagto() != Constantes.cNULL_DATETIME)
				lstXML += "<ddp>"+XML.normalizar(getDataDocPagto())+"</ddp>";
			if(!getValorPagto().equals(BigDecimal.valueOf(0)))
				lstXML += "<vpt>"+getValorPagto()+"</vpt>";
			if(!getObsPagto().equals(""))
				lstXML += "<obs>"+Biblioteca.changeSpecialChars(XML.normalizar(getObsPagto()))+"</obs>";
			
			lstXML += "</"+cXML+">";
		}
				
		return lstXML; 
	}
	
	/**
	 * Returns an empty string on success or the exception message on failure; num is required,
	 * since Integer.parseInt of an empty value throws NumberFormatException. Fields are assigned
	 * one by one, so after a failure those before the bad tag hold new values and those after keep
	 * their previous ones.
	 */
	public String fromXML(String pstTag) {
		String lstErro = "";

		try {
			numero = Integer.parseInt(XML.getTagValue(pstTag,"num"));
			if(!XML.getTagValue(pstTag,"ncr").equals(""))	
				numeroContaReceber = Integer.parseInt(XML.getTagValue(pstTag,"ncr"));
			if(!XML.getTagValue(pstTag,"npr").equals(""))	
				numeroParcela = Integer.parseInt(XML.getTagValue(pstTag,"npr"));
			if(!XML.getTagValue(pstTag,"npd").equals(""))	
				numeroPedido = Integer.parseInt(XML.getTagValue(pstTag,"npd"));
			if(!XML.getTagValue(pstTag,"ccl").equals(""))	
				codigoCliente = Integer.parseInt(XML.getTagValue(pstTag,"ccl"));
			if(!XML.getTagValue(pstTag,"ncl").equals(""))	
				nomeCliente = XML.desnormalizar(XML.getTagValue(pstTag,"ncl"));
			if(!XML.getTagValue(pstTag,"cvd").equals(""))	
				codigoVendedor = Integer.parseInt(XML.getTagValue(pstTag,"cvd"));
			if(!XML.getTagValue(pstTag,"ccb").equals(""))	
				codigoCobranca = Integer.parseInt(XML.getTagValue(pstTag,"ccb"));
			if(!XML.getTagValue(pstTag,"cbr").equals(""))	
				cobranca = XML.desnormalizar(XML.getTagValue(pstTag,"cbr"));
			if(!XML.getTagValue(pstTag,"fat").equals(""))	
				faturamento = new java.util.Date(Long.parseLong(XML.getTagValue(pstTag,"fat")));		
			if(!XML.getTagValue(pstTag,"vct").equals(""))	
				vencimento = new java.util.Date(Long.parseLong(XML.getTagValue(pstTag,"vct")));		
			if(!XML.getTagValue(pstTag,"lib").equals(""))	
				liberado = new java.util.Date(Long.parseLong(XML.getTagValue(pstTag,"lib")));		
			if(!XML.getTagValue(pstTag,"ndc").equals(""))	
				numeroDoc = XML.desnormalizar(XML.getTagValue(pstTag,"ndc"));		
			if(!XML.getTagValue(pstTag,"val").equals(""))	
				valor = new BigDecimal(XML.getTagValue(pstTag,"val"));		
			if(!XML.getTagValue(pstTag,"vpg").equals(""))	
				valorPago = new BigDecimal(XML.getTagValue(pstTag,"vpg"));		
			if(!XML.getTagValue(pstTag,"fpt").equals(""))	
				formaPagto = XML.desnormalizar(XML.getTagValue(pstTag,"fpt"));	
			if(!XML.getTagValue(pstTag,"dpt").equals(""))	
				dataPagto = XML.desnormalizarData(XML.getTagValue(pstTag,"dpt"));		
			if(!XML.getTagValue(pstTag,"ndp").equals(""))	
				numDocPagto = XML.desnormalizar(XML.getTagValue(pstTag,"ndp"));		
			if(!XML.getTagValue(pstTag,"ddp").equals(""))	
				dataDocPagto = XML.desnormalizarData(XML.getTagValue(pstTag,"ddp"));		
			if(!XML.getTagValue(pstTag,"vpt").equals(""))	
				valorPagto = new BigDecimal(XML.getTagValue(pstTag,"vpt"));		
			if(!XML.getTagValue(pstTag,"obs").equals(""))	
				obsPagto = XML.desnormalizar(XML.getTagValue(pstTag,"obs"));		

		} catch (Exception e) {
			// getMessage can be null for some exceptions, so the result may be null rather than
			// empty; ContaReceberPagtoLista checks for both.
			lstErro = e.getMessage();
		}
		
		return lstErro;
	}	
}
