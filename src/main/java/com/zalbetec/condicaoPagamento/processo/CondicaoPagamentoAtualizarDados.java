/*
 * Passes payment-condition data between callers and SQLite storage. The two update methods hand an
 * XML list to the povoar method of CondicaoPagamentoSQLite or CondicaoPagamentoClienteSQLite and
 * return its String result, and the two read methods return the stored lists. Each call builds its
 * own persistence object, so the class keeps no state and its methods can be called in any order.
 */
package com.zalbetec.condicaoPagamento.processo;

import com.zalbetec.condicaoPagamento.modelo.CondicaoPagamento;
import com.zalbetec.condicaoPagamento.modelo.CondicaoPagamentoCliente;
import com.zalbetec.condicaoPagamento.persistencia.CondicaoPagamentoClienteSQLite;
import com.zalbetec.condicaoPagamento.persistencia.CondicaoPagamentoSQLite;

import java.util.ArrayList;

public class CondicaoPagamentoAtualizarDados {
	public String atualizar(StringBuilder pstXMLListaCondicaoPagamento) {
		CondicaoPagamentoSQLite condicaoPagamentoSQLite = new CondicaoPagamentoSQLite();
		return condicaoPagamentoSQLite.povoar(pstXMLListaCondicaoPagamento);
	}
	public String atualizarCondPagtoCliente(StringBuilder pstXMLListaCondicaoPagamento) {
		CondicaoPagamentoClienteSQLite condPagtoClienteSQLite = new CondicaoPagamentoClienteSQLite();
		return condPagtoClienteSQLite.povoar(pstXMLListaCondicaoPagamento);
	}
	public ArrayList<CondicaoPagamento> obter() {
		CondicaoPagamentoSQLite condicaoPagtoSQLite = new CondicaoPagamentoSQLite();
		return condicaoPagtoSQLite.obter();
	}
	/**
	 * Only the per-customer read takes a key, and codigoCliente is passed unchanged to
	 * CondicaoPagamentoClienteSQLite.obter.
	 */
	public ArrayList<CondicaoPagamentoCliente> obterCondPagtoCliente(int codigoCliente) {
		CondicaoPagamentoClienteSQLite condPagtoClienteSQLite = new CondicaoPagamentoClienteSQLite();
		return condPagtoClienteSQLite.obter(codigoCliente);
	}
}
