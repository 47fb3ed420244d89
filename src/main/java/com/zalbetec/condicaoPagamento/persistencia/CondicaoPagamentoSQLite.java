/*
 * Mirrors the table condicao_pagamento from XML lists and reads it back. povoar replaces all rows,
 * sincronizar patches existing rows, obter lists every row by codigo and encontrar fills one
 * object by codigo. Each method opens DBConexao first and closes it before returning; the field
 * only carries the row currently handled.
 */
package com.zalbetec.condicaoPagamento.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.condicaoPagamento.modelo.CondicaoPagamento;
import com.zalbetec.condicaoPagamento.modelo.CondicaoPagamentoLista;
import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.lib.XML;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

public class CondicaoPagamentoSQLite {

	private CondicaoPagamento lCondicaoPagamento;

	/**
	 * The inner finally always closes the statement and ends the transaction, which commits only
	 * if setTransactionSuccessful was reached, so a failing element restores the previous rows.
	 * The outer catch then turns the exception into "<ERRO>message</ERRO>"; success returns "".
	 */
	public String povoar(StringBuilder pstXMLLista) {
		String lstErro = "";
		SQLiteDatabase lDBConexao;
		Iterator<CondicaoPagamento> lCondicaoPagamentoIterator;
		SQLiteStatement lstmInsertCondicaoPagamento;

		lDBConexao = DBConexao.open();
		lstmInsertCondicaoPagamento = null;
		try {
			lDBConexao.beginTransaction();
			try {
			lDBConexao.execSQL("DELETE FROM condicao_pagamento");
			// An empty list skips the inserts but still commits the delete, leaving the table
			// empty.
			lCondicaoPagamentoIterator = new CondicaoPagamentoLista(pstXMLLista);
			if (lCondicaoPagamentoIterator.hasNext()) {
				lstmInsertCondicaoPagamento = lDBConexao.compileStatement(
						"INSERT INTO condicao_pagamento(codigo, nome, boleto, desconto_tabela, codigo_tabela_preco, valor_minimo, marcador) VALUES(?, ?, ?, ?, ?, ?, ?)");
				while (lCondicaoPagamentoIterator.hasNext()) {
					lCondicaoPagamento = lCondicaoPagamentoIterator.next();
					lstmInsertCondicaoPagamento.bindLong(1, lCondicaoPagamento.getCodigo());
					lstmInsertCondicaoPagamento.bindString(2, lCondicaoPagamento.getNome());
					lstmInsertCondicaoPagamento.bindLong(3, 
						XML.normalizar(lCondicaoPagamento.getBoleto()));
					lstmInsertCondicaoPagamento.bindDouble(4, lCondicaoPagamento.getDescontoTabela().doubleValue());
					lstmInsertCondicaoPagamento.bindLong(5, lCondicaoPagamento.getCodigoTabelaPreco());
					lstmInsertCondicaoPagamento.bindDouble(6, lCondicaoPagamento.getValorMinimo().doubleValue());
					lstmInsertCondicaoPagamento.bindString(7, lCondicaoPagamento.getMarcador());
					lstmInsertCondicaoPagamento.execute();
					// Resets the parameters before the next element binds all seven again.
					lstmInsertCondicaoPagamento.clearBindings();
				}
			}
			lDBConexao.setTransactionSuccessful();
			} finally {
				if (lstmInsertCondicaoPagamento != null) {
					lstmInsertCondicaoPagamento.close();
				}
				lDBConexao.endTransaction();
			}

		} catch(Exception e) {
			lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
		}
		DBConexao.close();
		return lstErro;
	}
	
	/**
	 * Returns every row ordered by codigo, or an empty list for an empty table; a new object per
	 * row keeps list entries distinct although the field is reassigned.
	 */
	public ArrayList<CondicaoPagamento> obter() {
		ArrayList<CondicaoPagamento> lasCondicaoPagamentos = new ArrayList<>();
		SQLiteDatabase lDBConexao = DBConexao.open();
		Cursor lCursorCondicaoPagamento = 
			lDBConexao.rawQuery(
				"SELECT codigo, nome, boleto, desconto_tabela, codigo_tabela_preco, valor_minimo FROM condicao_pagamento ORDER BY codigo", new String[] {});
		
		if (lCursorCondicaoPagamento.moveToFirst()) {
			do {
				this.lCondicaoPagamento = new CondicaoPagamento();
				this.lCondicaoPagamento.setCodigo(lCursorCondicaoPagamento.getInt(0));
				this.lCondicaoPagamento.setNome(lCursorCondicaoPagamento.getString(1));
				// Only a stored 1 maps to true.
				this.lCondicaoPagamento.setBoleto(lCursorCondicaoPagamento.getInt(2) == 1);
				// Values stored as REAL come back as text and are parsed, e.g. 10.0 becomes "10.0"
				// and BigDecimal 10.0.
				this.lCondicaoPagamento.setDescontoTabela(new BigDecimal(lCursorCondicaoPagamento.getString(3)));
				this.lCondicaoPagamento.setCodigoTabelaPreco(lCursorCondicaoPagamento.getInt(4));
				this.lCondicaoPagamento.setValorMinimo(new BigDecimal(lCursorCondicaoPagamento.getString(5)));
				lasCondicaoPagamentos.add(this.lCondicaoPagamento);
			} while (lCursorCondicaoPagamento.moveToNext());
		}
		lCursorCondicaoPagamento.close();
		DBConexao.close();
		return lasCondicaoPagamentos;
	}

	/**
	 * Copies the first row with the object's codigo into it and returns ""; when none matches, the
	 * object is unchanged and the error text is returned.
	 */
	public String encontrar(CondicaoPagamento pCondicaoPagamento) {
		String lstErro = "";
		SQLiteDatabase lDB = DBConexao.open();
		Cursor lCursor;
		
		lCursor = lDB.rawQuery("SELECT nome, boleto, desconto_tabela, codigo_tabela_preco, valor_minimo FROM condicao_pagamento WHERE codigo = ?", 
												   new String[] {String.valueOf(pCondicaoPagamento.getCodigo())});
		if (!(lCursor.moveToFirst())) {
			lstErro = "ERRO, Condição de Pagamento não encontrada!";
		} else {
			pCondicaoPagamento.setNome(lCursor.getString(0));
			pCondicaoPagamento.setBoleto(lCursor.getLong(1) == 1);
			pCondicaoPagamento.setDescontoTabela(new BigDecimal(lCursor.getString(2)));
			pCondicaoPagamento.setCodigoTabelaPreco(lCursor.getInt(3));
			pCondicaoPagamento.setValorMinimo(new BigDecimal(lCursor.getString(4)));
		}
		lCursor.close();
		DBConexao.close();
		return lstErro;
	};
	
	/**
	 * One UPDATE per element, all in one transaction; success is marked only when the list was
	 * non-empty and every element ran, so a failure rolls back earlier updates of the same call.
	 * Returns the raw exception message, or "" on success.
	 */
	public String sincronizar(String pstXMLLista) {
		String lstErro = "";
		String lstCmdSQL;
		SQLiteDatabase lDB;
		Iterator<CondicaoPagamento> lCondicaoPagamentoIterator;
		SQLiteStatement lSQL;

		lDB = DBConexao.open();
		lDB.beginTransaction();
		try {
			lCondicaoPagamentoIterator = new CondicaoPagamentoLista(new StringBuilder(pstXMLLista));
			if (lCondicaoPagamentoIterator.hasNext()) {
				while (lCondicaoPagamentoIterator.hasNext()) {
					this.lCondicaoPagamento = lCondicaoPagamentoIterator.next();
					// Empty nome, a discount equal to Constantes.cNULL_BIGDECIMAL and
					// codigo_tabela_preco -1 are left out; boleto is always set. For codigo 7,
					// nome "X" and both others at sentinel: "UPDATE condicao_pagamento SET boleto
					// = <normalized boleto>, nome = ? WHERE codigo = 7".
					lstCmdSQL = "UPDATE condicao_pagamento SET boleto = " 
										+ XML.normalizar(this.lCondicaoPagamento.getBoleto());
					if (!this.lCondicaoPagamento.getNome().equals("")) {
							lstCmdSQL += ", nome = ?";
					}
					if (!this.lCondicaoPagamento.getDescontoTabela().equals(Constantes.cNULL_BIGDECIMAL)) {
							lstCmdSQL += ", desconto_tabela = " 
											+ this.lCondicaoPagamento.getDescontoTabela();
					}
					if (this.lCondicaoPagamento.getCodigoTabelaPreco() != -1) {
							lstCmdSQL += ", codigo_tabela_preco = " 
											 + this.lCondicaoPagamento.getCodigoTabelaPreco();
					}
					lstCmdSQL += " WHERE codigo = " 
							   + this.lCondicaoPagamento.getCodigo();
					// nome is the only placeholder, bound under the same test that appended ",
					// nome = ?", so index 1 always matches.
					lSQL = lDB.compileStatement(lstCmdSQL);
					// the name is bound as a parameter instead of being concatenated into the SQL
					if (!this.lCondicaoPagamento.getNome().equals("")) {
							lSQL.bindString(1, this.lCondicaoPagamento.getNome());
					}
					lSQL.execute();
					lSQL.close();
				}
				lDB.setTransactionSuccessful();
			}
		} catch (Exception e) {
			 lstErro = e.getMessage();
		} finally {
			lDB.endTransaction();
		}
		DBConexao.close();
		return lstErro;
	}
	
}
