/*
 * Thin service layer over ContaReceberSQLite that turns a named view of receivables (normal,
 * alert, critical, all, per client) into a call with a concrete date window and filters. The
 * windows are built from the current clock with Calendar, with each bound snapped to the first or
 * last millisecond of its day. Constantes.cNULL_DATETIME fills a bound that has no computed date,
 * and -1 fills a seller or client code that has no value. The payment and sync methods only
 * delegate, except that recuperarLoteEnviar wraps the pending batch in an enclosing element.
 */
package com.zalbetec.contaReceber.processo;

import com.zalbetec.contaReceber.modelo.ContaReceber;
import com.zalbetec.contaReceber.persistencia.ContaReceberSQLite;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps a single ContaReceberSQLite that all queries and writes share, created along with each
 * instance.
 */
public class ContaReceberAtualizarDados {
	private ContaReceberSQLite contaReceberSQLite = new ContaReceberSQLite();
	/**
	 * Hands the incoming XML list straight to ContaReceberSQLite.povoar and returns whatever
	 * string it produces.
	 */
	public String atualizar (StringBuilder pstXMLLista) {
		return contaReceberSQLite.povoar(pstXMLLista);
	}

	public ORObject obterResumoContas () {
		return contaReceberSQLite.obterResumo(Constantes.cNULL_DATETIME, Constantes.cNULL_DATETIME, -1);
	}

	
	public ORObject obterResumoContas (int pinCodigoVendedor) {
		return contaReceberSQLite.obterResumo(Constantes.cNULL_DATETIME, Constantes.cNULL_DATETIME, pinCodigoVendedor);
	}

	/**
	 * The lower bound is today at 00:00:00.000 and no upper bound is computed, so only the date
	 * lower bound sets this view apart from the plain per-seller summary.
	 */
	public ORObject obterResumoContasNormal (int pinCodigoVendedor) {
		Calendar lcaDataDe = Calendar.getInstance();
		lcaDataDe.set(Calendar.HOUR_OF_DAY, 0);
		lcaDataDe.set(Calendar.MINUTE, 0);
		lcaDataDe.set(Calendar.SECOND, 0);
		lcaDataDe.set(Calendar.MILLISECOND, 0);
		return contaReceberSQLite.obterResumo(lcaDataDe.getTime(), Constantes.cNULL_DATETIME, pinCodigoVendedor);
	}


	/**
	 * The window runs from midnight cDIAS_TOLERANCIA_ALERTA days back to the last millisecond of
	 * yesterday; with today the 10th and a tolerance of 3, that is the 7th at 00:00:00.000 through
	 * the 9th at 23:59:59.999.
	 */
	public ORObject obterResumoContasAlerta (int pinCodigoVendedor) {
		Calendar lcaDataDe = Calendar.getInstance();
		Calendar lcaDataAte = Calendar.getInstance();
		
		lcaDataDe.add(Calendar.DATE, -ContaReceber.cDIAS_TOLERANCIA_ALERTA);
		lcaDataDe.set(Calendar.HOUR_OF_DAY, 0);
		lcaDataDe.set(Calendar.MINUTE, 0);
		lcaDataDe.set(Calendar.SECOND, 0);
		lcaDataDe.set(Calendar.MILLISECOND, 0);
		lcaDataAte.add(Calendar.DATE, -1);
		lcaDataAte.set(Calendar.HOUR_OF_DAY, 23);
		lcaDataAte.set(Calendar.MINUTE, 59);
		lcaDataAte.set(Calendar.SECOND, 59);
		lcaDataAte.set(Calendar.MILLISECOND, 999);
		
		return contaReceberSQLite.obterResumo(lcaDataDe.getTime(), lcaDataAte.getTime(), pinCodigoVendedor);
	}


	/**
	 * Only an upper bound is computed: the end of the day cDIAS_TOLERANCIA days ago, so with a
	 * tolerance of 5 on the 10th it is the 5th at 23:59:59.999.
	 */
	public ORObject obterResumoContasCritico (int pinCodigoVendedor) {
		Calendar lcaDataAte = Calendar.getInstance();
		
		lcaDataAte.add(Calendar.DATE, -ContaReceber.cDIAS_TOLERANCIA);
		lcaDataAte.set(Calendar.HOUR_OF_DAY, 23);
		lcaDataAte.set(Calendar.MINUTE, 59);
		lcaDataAte.set(Calendar.SECOND, 59);
		lcaDataAte.set(Calendar.MILLISECOND, 999);

		return contaReceberSQLite.obterResumo(Constantes.cNULL_DATETIME, lcaDataAte.getTime(), pinCodigoVendedor);
	}

	
	public ArrayList<ORObject> obterContas () {
		return contaReceberSQLite.obterContas(Constantes.cNULL_DATETIME, Constantes.cNULL_DATETIME, -1, -1, false);
	}

	public ArrayList<ORObject> obterContasPorCliente (int pinCodigoCliente) {
		return contaReceberSQLite.obterContas(Constantes.cNULL_DATETIME, Constantes.cNULL_DATETIME, -1, pinCodigoCliente, false);
	}

	public ArrayList<ORObject> obterContasNormal (int pinCodigoVendedor) {
		Calendar lcaDataDe = Calendar.getInstance();
		lcaDataDe.set(Calendar.HOUR_OF_DAY, 0);
		lcaDataDe.set(Calendar.MINUTE, 0);
		lcaDataDe.set(Calendar.SECOND, 0);
		lcaDataDe.set(Calendar.MILLISECOND, 0);
		return contaReceberSQLite.obterContas(lcaDataDe.getTime(), Constantes.cNULL_DATETIME, pinCodigoVendedor, -1, false);
	}
	
	public ArrayList<ORObject> obterContasAlerta (int pinCodigoVendedor) {
		Calendar lcaDataDe = Calendar.getInstance();
		Calendar lcaDataAte = Calendar.getInstance();
		
		lcaDataDe.add(Calendar.DATE, -ContaReceber.cDIAS_TOLERANCIA_ALERTA);
		lcaDataDe.set(Calendar.HOUR_OF_DAY, 0);
		lcaDataDe.set(Calendar.MINUTE, 0);
		lcaDataDe.set(Calendar.SECOND, 0);
		lcaDataDe.set(Calendar.MILLISECOND, 0);
		lcaDataAte.add(Calendar.DATE, -1);
		lcaDataAte.set(Calendar.HOUR_OF_DAY, 23);
		lcaDataAte.set(Calendar.MINUTE, 59);
		lcaDataAte.set(Calendar.SECOND, 59);
		lcaDataAte.set(Calendar.MILLISECOND, 999);
		
		return contaReceberSQLite.obterContas(lcaDataDe.getTime(), lcaDataAte.getTime(), pinCodigoVendedor, -1, false);
	}
	
	
	/**
	 * Uses the same upper bound as obterResumoContasCritico, and also passes the client code and
	 * the flag through to the list query.
	 */
	public ArrayList<ORObject> obterContasCritico (int pinCodigoVendedor, int pinCodigoCliente, boolean pboNaoConsiderarLiberadas) {
		Calendar lcaDataAte = Calendar.getInstance();
		
		lcaDataAte.add(Calendar.DATE, -ContaReceber.cDIAS_TOLERANCIA);
		lcaDataAte.set(Calendar.HOUR_OF_DAY, 23);
		lcaDataAte.set(Calendar.MINUTE, 59);
		lcaDataAte.set(Calendar.SECOND, 59);
		lcaDataAte.set(Calendar.MILLISECOND, 999);

		return contaReceberSQLite.obterContas(Constantes.cNULL_DATETIME, lcaDataAte.getTime(), pinCodigoVendedor, pinCodigoCliente, pboNaoConsiderarLiberadas);
	}

	/**
	 * Upper bound is the end of yesterday, so it covers both the critical and the alert ranges in
	 * one list.
	 */
	public ArrayList<ORObject> obterContasCriticoAlerta (int pinCodigoVendedor, int pinCodigoCliente, boolean pboNaoConsiderarLiberadas)  {
		Calendar lcaDataAte = Calendar.getInstance();
		
		lcaDataAte.add(Calendar.DATE, -1);
		lcaDataAte.set(Calendar.HOUR_OF_DAY, 23);
		lcaDataAte.set(Calendar.MINUTE, 59);
		lcaDataAte.set(Calendar.SECOND, 59);
		lcaDataAte.set(Calendar.MILLISECOND, 999);

		return contaReceberSQLite.obterContas(Constantes.cNULL_DATETIME, lcaDataAte.getTime(), pinCodigoVendedor, pinCodigoCliente, pboNaoConsiderarLiberadas);
	}

	public ArrayList<ORObject> obterPagtos () {
		return contaReceberSQLite.obterPagtos();
	}
	/**
	 * A null form of payment selects the no-argument overload; any other value, even an empty
	 * string, goes to the filtered overload.
	 */
	public Object obterResumoPagtos (String pFormaPagto) {
		if (pFormaPagto == null) {
			return contaReceberSQLite.obterResumoPagtos();
		}
		else {
			return contaReceberSQLite.obterResumoPagtos(pFormaPagto);
		}
	}

	/**
	 * An empty result is returned unchanged. Anything else is wrapped in a lstLotePagto element so
	 * the receiver gets a single root around the batch.
	 */
	public String recuperarLoteEnviar () {
		String lstRetorno = contaReceberSQLite.recuperarEnviar();
		if (!lstRetorno.equals(""))
			lstRetorno = "<lstLotePagto>" + lstRetorno + "</lstLotePagto>";
		return lstRetorno;
	}

	public List<ORObject> obterLotePagtoEnviado() {
		return contaReceberSQLite.obterLotePagtoEnviado();
	}

	public String sincronizar(String pstXMLLista) {
		return contaReceberSQLite.sincronizar(pstXMLLista);
	}

}
