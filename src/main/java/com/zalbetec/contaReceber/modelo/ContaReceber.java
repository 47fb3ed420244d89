/*
 * Holds one receivable installment (document, parcel, order, customer, seller, collection type,
 * dates and amounts) and converts it to and from a flat XML element named "ctr" with short child
 * tags. Day counts from the due date or the last payment up to today feed
 * Biblioteca.calcularValorComJuros, and getValorPagar and toString derive the amount still owed
 * from that result. Unset dates hold the shared Constantes.cNULL_DATETIME instance and are tested
 * by reference. That is why toXML omits them and fromXML restores that same instance when their
 * tags are empty.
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

public class ContaReceber extends ORObject{
	private static final long serialVersionUID = 1L;
	/**
	 * Element name wrapped around every serialized installment; ContaReceberLista scans for it to
	 * split a list.
	 */
	public static final String cXML = "ctr";
	public static final int cALERTA = 1;
	public static final int cCRITICO = 2;
	public static final int cNORMAL = 0;
	/**
	 * The thresholds derive from cDIAS_TOLERANCIA: 5 days of tolerance gives an alert threshold of
	 * 5 - 1 = 4 and a critical one of 4 - 3 = 1.
	 */
	public static final int cDIAS_TOLERANCIA = 5;
	public static final int cDIAS_TOLERANCIA_ALERTA = cDIAS_TOLERANCIA - 1;
	public static final int cDIAS_CRITICO_ALERTA = cDIAS_TOLERANCIA_ALERTA - 3;
	/**
	 * -1 marks an unset number; toXML tests numeroPedido against it to decide whether to write the
	 * npd tag.
	 */
	private int numero             = -1;
	private int numeroParcela      = -1;
	private int numeroPedido       = -1;
	private int codigoCliente      = -1;
	private int codigoVendedor     = -1;
	private int codigoCobranca     = -1;
	private String nomeCliente     = "";
	private String cobranca        = "";
	private String numeroDoc       = "";
	/**
	 * Date fields start as the shared null sentinel, which later code compares by reference, so an
	 * equal but distinct Date would count as a real date.
	 */
	private Date vencimento      = Constantes.cNULL_DATETIME;
	private Date liberado        = Constantes.cNULL_DATETIME;
	private Date faturamento     = Constantes.cNULL_DATETIME;
    private Date dataUltPagto    = Constantes.cNULL_DATETIME;
	/**
	 * valorPago is subtracted from valor to form the open balance, valorJuros is added on top of
	 * computed interest, and valorPagto is a payment taken off at the end by getValorPagar and
	 * toString.
	 */
	private BigDecimal valor       = BigDecimal.valueOf(0);
	private BigDecimal valorJuros  = BigDecimal.valueOf(0);
	private BigDecimal valorPago   = BigDecimal.valueOf(0);
	private BigDecimal valorPagto  = BigDecimal.valueOf(0);

	public int getNumero() {
		return numero;
	}
	public void setNumero(int numero) {
		this.numero = numero;
	}
	public int getNumeroParcela() {
		return numeroParcela;
	}
	public void setNumeroParcela(int numeroParcela) {
		this.numeroParcela = numeroParcela;
	}
	public int getNumeroPedido() {
		return numeroPedido;
	}
	public void setNumeroPedido(int numeroPedido) {
		this.numeroPedido = numeroPedido;
	}
	public int getCodigoCliente() {
		return codigoCliente;
	}
	public void setCodigoCliente(int codigoCliente) {
		this.codigoCliente = codigoCliente;
	}
	public String getNomeCliente() {
		return nomeCliente;
	}
	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}
	public int getCodigoVendedor() {
		return codigoVendedor;
	}
	public void setCodigoVendedor(int codigoVendedor) {
		this.codigoVendedor = codigoVendedor;
	}
	public int getCodigoCobranca() {
		return codigoCobranca;
	}
	public void setCodigoCobranca(int codigoCobranca) {
		this.codigoCobranca = codigoCobranca;
	}
	public String getCobranca() {
		return cobranca;
	}
	public void setCobranca(String cobranca) {
		this.cobranca = cobranca;
	}
	public String getNumeroDoc() {
		return numeroDoc;
	}
	public void setNumeroDoc(String numeroDoc) {
		this.numeroDoc = numeroDoc;
	}
	public Date getVencimento() {
		return vencimento;
	}
	public void setVencimento(Date vencimento) {
		this.vencimento = vencimento;
	}
	public Date getLiberado() {
		return liberado;
	}
	public void setLiberado(Date liberado) {
		this.liberado = liberado;
	}
	public Date getFaturamento() {
		return faturamento;
	}
	public void setFaturamento(Date faturamento) {
		this.faturamento = faturamento;
	}
    public Date getDataUltPagto() {
		return dataUltPagto;
	}
	public void setDataUltPagto(Date dataUltPagto) {
		this.dataUltPagto = dataUltPagto;
	}
	public BigDecimal getValor() {
		return valor;
	}
	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
	public BigDecimal getValorPago() {
		return valorPago;
	}
	public void setValorPago(BigDecimal valorPago) {
		this.valorPago = valorPago;
	}
	public BigDecimal getValorJuros() {
		return valorJuros;
	}
	public void setValorJuros(BigDecimal valorJuros) {
		this.valorJuros = valorJuros;
	}
	private BigDecimal getValorPagto() {
		return valorPagto;
	}
	public void setValorPagto(BigDecimal valorPagto) {
		this.valorPagto = valorPagto;
	}
	// Saldo com juros; sem juros, retorna o próprio saldo
	private BigDecimal getValorComJuros() {
		// The open balance is valor minus valorPago. For example, 100 with 30 paid leaves 70,
		// which goes to calcularValorComJuros with the day count and then gets valorJuros added.
		BigDecimal lbdValor = 
				getValor().
				subtract(getValorPago());
		BigDecimal lbdValorComJuros = Biblioteca.
				calcularValorComJuros(lbdValor, 
										       diasVencimentoComPagto()).
				               add(getValorJuros());
		// The comparison goes through doubleValue, so a zero difference at any scale makes the
		// method return the balance object itself instead of the sum.
		if(lbdValorComJuros.subtract(lbdValor).
								   doubleValue() == 0) lbdValorComJuros = lbdValor;
		return lbdValorComJuros ;
	}
	/**
	 * Starts from getValorComJuros and subtracts valorPagto only when it is positive. With a 70
	 * balance, no interest and valorPagto 20 the result is 50, and a payment larger than the
	 * balance gives a negative result.
	 */
	public BigDecimal getValorPagar(){
		BigDecimal lbdValorPagar = getValorComJuros();
		if(getValorPagto().doubleValue() > 0){
			lbdValorPagar = lbdValorPagar.subtract(getValorPagto());
		}
		return lbdValorPagar;
	}
	/**
	 * Counts from the later of vencimento and dataUltPagto, or from vencimento alone when no last
	 * payment is set. For example, due on day 10 and last paid on day 15 counts from day 15, while
	 * paid on day 5 still counts from day 10.
	 */
	private long diasVencimentoComPagto() {
    	Calendar lcaHoje = new GregorianCalendar();
        Calendar lcaVencimento = new GregorianCalendar();
        if(getDataUltPagto() == Constantes.cNULL_DATETIME){    
        	lcaVencimento.setTime(getVencimento());
        } else{
        	// Se vencimento menor que a data do último pagto
        	// considerar data do último pagto 
        	lcaVencimento.setTime(getDataUltPagto());
        	if(getDataUltPagto().before(getVencimento())){
        		lcaVencimento.setTime(getVencimento());	
        	}
        }       	
        // Hour, minute and second are cleared on both calendars before Biblioteca.diferencaDias
        // compares them.
        lcaVencimento.set(Calendar.HOUR_OF_DAY, 0);
        lcaVencimento.set(Calendar.MINUTE,      0);
        lcaVencimento.set(Calendar.SECOND,      0);
        
        lcaHoje.setTime(new Date());
        lcaHoje.set(Calendar.HOUR_OF_DAY, 0);
        lcaHoje.set(Calendar.MINUTE,      0);
        lcaHoje.set(Calendar.SECOND,      0);
        
        return Biblioteca.diferencaDias(lcaVencimento, lcaHoje);
	}
	/**
	 * Same day count, but always from vencimento regardless of any last payment; public, unlike
	 * the payment-aware version used for interest.
	 */
	public long diasVencimentoSemPagto() {
    	Calendar lcaHoje = new GregorianCalendar();
        Calendar lcaVencimento = new GregorianCalendar();
    	lcaVencimento.setTime(getVencimento());
        lcaVencimento.set(Calendar.HOUR_OF_DAY, 0);
        lcaVencimento.set(Calendar.MINUTE,      0);
        lcaVencimento.set(Calendar.SECOND,      0);
        
        lcaHoje.setTime(new Date());
        lcaHoje.set(Calendar.HOUR_OF_DAY, 0);
        lcaHoje.set(Calendar.MINUTE,      0);
        lcaHoje.set(Calendar.SECOND,      0);
        
        return Biblioteca.diferencaDias(lcaVencimento, lcaHoje);
	}

	@Override
	public String toString() {
		// Builds the customer name and code line when a name is set, then document number, short
		// French-format due date and absolute day count. After that comes the collection
		// description when set, then the seller code with amounts.
		String lstRetorno = "";
		NumberFormat nf = 
				NumberFormat.getNumberInstance(); 
		DateFormat df = 
				DateFormat.getDateInstance(DateFormat.SHORT, Locale.FRANCE);
		if(! getNomeCliente().equals("")){
			lstRetorno += getNomeCliente() + "-" + getCodigoCliente() + "\n";
		}
		
        // Computed once and reused for the interest calculation below.
        long lDiasVencimento = diasVencimentoComPagto();
		lstRetorno +=
				getNumeroDoc() + " - " + 
				df.format(getVencimento()) + " - " + nf.format(Math.abs(diasVencimentoComPagto())) +
				"\n";
		
		if(! cobranca.equals("")){
			lstRetorno += cobranca + "\n";
		}
		
		BigDecimal lbdValor = 
				    getValor().
				    subtract(getValorPago());
		BigDecimal lbdValorComJuros = Biblioteca.
				                              calcularValorComJuros(lbdValor, 
				                            		                lDiasVencimento).
				                              add(getValorJuros());
		// When interest raises the amount, shows the truncated value with interest followed by the
		// truncated plain balance in brackets; otherwise shows only the truncated balance.
		if(lbdValorComJuros.subtract(lbdValor).doubleValue() > 0){		
			lstRetorno += getCodigoVendedor() + " - $" + 
				    nf.format(Biblioteca.truncCurrency(lbdValorComJuros)) +
					"[" + nf.format(Biblioteca.truncCurrency(lbdValor)) + "]";
		}else{
			lstRetorno += getCodigoVendedor() + " - $" + 
				    nf.format(Biblioteca.truncCurrency(lbdValor));	
		}
		// A positive valorPagto adds a "PG" segment, and while something remains to pay it also
		// shows the truncated amount with interest minus that payment.
		if(getValorPagto().doubleValue() > 0){
			if(getValorPagar().doubleValue() > 0){
				lstRetorno += 
					" - PG $" + nf.format(getValorPagto()) + " = " +
					nf.format(Biblioteca.
							truncCurrency(lbdValorComJuros).subtract(getValorPagto()));				
			}else{
				lstRetorno += 
					" - PG $" + nf.format(getValorPagto());
			}
		}		
		if(getLiberado() != null){
			lstRetorno += "*";
		}
		return lstRetorno;
	}
	@Override
	public String toXML() {
		// Returns an empty string when numeroDoc is empty, so an installment without a document
		// number produces no element at all.
		String lstXML = "";
		if(! getNumeroDoc().equals("")){
			lstXML += "<" + cXML + ">"                                           +
						"<" + "ncr" + ">" + getNumero()               + "</" + "ncr" + ">" +
						"<" + "npr" + ">" + getNumeroParcela()         + "</" + "npr" + ">";
			// Optional tags are written only when set: npd when the order number is not -1, ncl
			// when the name is not empty, and lib and upg when the date is not the null sentinel.
			if(getNumeroPedido() != -1){
				lstXML += 			
					    "<" + "npd" + ">" + getNumeroPedido()          + "</" + "npd" + ">";
			}
			lstXML +=			
						"<" + "ccl" + ">" + getCodigoCliente()         + "</" + "ccl" + ">";
						
			if(! getNomeCliente().equals("")){
				lstXML +=
						"<" + "ncl" + ">" + XML.normalizar(getNomeCliente()) + "</" + "ncl" + ">";
			}
			
			lstXML +=						
						"<" + "cvd" + ">" + getCodigoVendedor()        + "</" + "cvd" + ">" +
						"<" + "ccb" + ">" + getCodigoCobranca()        + "</" + "ccb" + ">" +
						"<" + "cbr" + ">" + XML.normalizar(getCobranca())      + "</" + "cbr" + ">" +
						"<" + "fat" + ">" + XML.normalizar(getFaturamento())   + "</" + "fat" + ">" +
						"<" + "vct" + ">" + XML.normalizar(getVencimento())    + "</" + "vct" + ">";						
			if(getLiberado() != Constantes.cNULL_DATETIME){
				lstXML += 
						"<" + "lib" + ">" + XML.normalizar(getLiberado())      + "</" + "lib" + ">";
			}
			if(getDataUltPagto() != Constantes.cNULL_DATETIME){
				lstXML += 
						"<" + "upg" + ">" + XML.normalizar(getDataUltPagto())  + "</" + "upg" + ">";
			}
			// BigDecimal values are written in their toString form, which fromXML reads back
			// through the BigDecimal constructor.
			lstXML += 
						"<" + "ndc" + ">" + XML.normalizar(getNumeroDoc())     + "</" + "ndc" + ">" +
						"<" + "val" + ">" + getValor()                 + "</" + "val" + ">" +
						"<" + "vjr" + ">" + getValorJuros()            + "</" + "vjr" + ">" +
						"<" + "vpg" + ">" + getValorPago()             + "</" + "vpg" + ">" +
						"<" + "vpt" + ">" + getValorPagto()            + "</" + "vpt" + ">" +
			          "</" + cXML  + ">";
		}
		return lstXML;
	}
	@Override
	public String fromXML(String pstTag) {
		// Returns an empty string on success or the exception message on failure, without
		// throwing; fields parsed before the failing tag keep their new values.
		String lstErro = "";
		try{
			// ncr, npr, ccl, cvd, ccb and val are required, since an empty value makes the parse
			// throw and the method return the error.
			numero           = Integer.parseInt(XML.getTagValue(pstTag, "ncr"));
			numeroParcela    = Integer.parseInt(XML.getTagValue(pstTag, "npr"));
			// npd and ncl are assigned only when present; otherwise those fields keep the value
			// they already had.
			if(! XML.getTagValue(pstTag, "npd").equals("")){
				numeroPedido = Integer.parseInt(XML.getTagValue(pstTag, "npd"));
			}
			codigoCliente    = Integer.parseInt(XML.getTagValue(pstTag, "ccl"));
			if(! XML.getTagValue(pstTag, "ncl").equals("")){
				nomeCliente    = XML.desnormalizar(XML.getTagValue(pstTag, "ncl"));
			}
			codigoVendedor   = Integer.parseInt(XML.getTagValue(pstTag, "cvd"));
			codigoCobranca   = Integer.parseInt(XML.getTagValue(pstTag, "ccb"));
			cobranca         = XML.desnormalizar(XML.getTagValue(pstTag, "cbr"));
			faturamento      = XML.desnormalizarData(XML.getTagValue(pstTag, "fat"));
			vencimento       = XML.desnormalizarData(XML.getTagValue(pstTag, "vct"));
			// Empty lib and upg tags restore the shared sentinel instance, so the reference checks
			// in toXML and diasVencimentoComPagto still hold after a round trip.
			if(XML.getTagValue(pstTag, "lib").equals("")){
				liberado     = Constantes.cNULL_DATETIME;
			}else{
				liberado     = XML.desnormalizarData(XML.getTagValue(pstTag, "lib"));
			}
			if(XML.getTagValue(pstTag, "upg").equals("")){
				dataUltPagto = Constantes.cNULL_DATETIME;
			}else{
				dataUltPagto = XML.desnormalizarData(XML.getTagValue(pstTag, "upg"));
			}
			numeroDoc        = XML.desnormalizar(XML.getTagValue(pstTag, "ndc"));
			valor            = new BigDecimal(XML.getTagValue(pstTag, "val"));
			// Empty vjr, vpg and vpt default to zero.
			if(XML.getTagValue(pstTag, "vjr").equals("")){
				valorJuros       = new BigDecimal(0);
			}else{
				valorJuros       = new BigDecimal(XML.getTagValue(pstTag, "vjr"));
			}
			if(XML.getTagValue(pstTag, "vpg").equals("")){
				valorPago        = new BigDecimal(0);
			}else{
				valorPago        = new BigDecimal(XML.getTagValue(pstTag, "vpg"));
			}
			if(XML.getTagValue(pstTag, "vpt").equals("")){
				valorPagto       = new BigDecimal(0);
			}else{
				valorPagto       = new BigDecimal(XML.getTagValue(pstTag, "vpt"));
			}
		}catch(Exception e){
			lstErro = e.getMessage();
		}
		return lstErro;
	}
	
}
