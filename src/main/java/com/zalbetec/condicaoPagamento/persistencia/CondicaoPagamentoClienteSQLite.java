/*
 * Keeps the local SQLite table cond_pagto_cliente in step with XML lists of payment conditions and
 * reads it back. povoar replaces the whole table, sincronizar patches existing rows, obter lists
 * the conditions linked to one client through the marcador column of cliente_marcador, and
 * encontrar fills one object by codigo. Each method opens DBConexao first and closes it before
 * returning.
 */
package com.zalbetec.condicaoPagamento.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.condicaoPagamento.modelo.CondicaoPagamentoCliente;
import com.zalbetec.condicaoPagamento.modelo.CondicaoPagamentoClienteLista;
import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.lib.XML;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

public class CondicaoPagamentoClienteSQLite {

	/**
	 * Working slot for the row being built or written; it is reassigned on every row and carries
	 * nothing that a later call reads.
	 */
	private CondicaoPagamentoCliente lCondicaoPagamento;
	
	/**
	 * The delete and all inserts share one transaction, so a bad element rolls the delete back and
	 * the old rows survive. Returns "" on success or the message wrapped as <ERRO>...</ERRO>.
	 */
	public String povoar(StringBuilder pstXMLLista) {
		String lstErro = "";
		Iterator<CondicaoPagamentoCliente> lCondicaoPagamentoLista;
		SQLiteDatabase lDB = DBConexao.open();
		SQLiteStatement lSQL = null;
		
		try {
			lDB.beginTransaction();
			lDB.execSQL("DELETE FROM cond_pagto_cliente");
			lCondicaoPagamentoLista = new CondicaoPagamentoClienteLista(pstXMLLista);
			if (lCondicaoPagamentoLista.hasNext()) {
				// Compiled once and reused for each element; clearBindings resets it before the
				// next element binds all seven parameters again.
				lSQL = lDB.compileStatement("INSERT INTO cond_pagto_cliente(codigo, nome, boleto, desconto_tabela, codigo_tabela_preco, valor_minimo, marcador) VALUES(?, ?, ?, ?, ?, ?, ?)");
				while (lCondicaoPagamentoLista.hasNext()) {
					lCondicaoPagamento = lCondicaoPagamentoLista.next();
					lSQL.bindLong(1, lCondicaoPagamento.getCodigo());
					lSQL.bindString(2, 
										  lCondicaoPagamento.getNome());
					lSQL.bindLong(3, 
										  XML.normalizar(lCondicaoPagamento.getBoleto()));
					lSQL.bindDouble(4, 
												  lCondicaoPagamento.getDescontoTabela().doubleValue());
					lSQL.bindLong(5, 
												lCondicaoPagamento.getCodigoTabelaPreco());
					lSQL.bindDouble(6, 
												  lCondicaoPagamento.getValorMinimo().doubleValue());
					lSQL.bindString(7, lCondicaoPagamento.getMarcador());
					
					lSQL.execute();
					lSQL.clearBindings();
				}
				lSQL.close();
			}
			// An empty list still reaches this point, so the table is committed empty.
			lDB.setTransactionSuccessful();
			lDB.endTransaction();
		} catch(Exception e) {
			lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
			if (lSQL != null) {
				lSQL.close();
			}
		} finally {
			// Ends the transaction only on the exception path; since success was never marked
			// there, this rolls back. The check avoids a second endTransaction after the normal
			// commit.
			if (lDB.inTransaction()) {
				lDB.endTransaction();
			}
		}
		DBConexao.close();
		return lstErro;
	}

	/**
	 * A condition appears once per cliente_marcador row of this client carrying its marker, sorted
	 * by codigo; an empty list when nothing matches.
	 */
	public ArrayList<CondicaoPagamentoCliente> obter(int pCodigoCliente) {
		ArrayList<CondicaoPagamentoCliente> lasCondicaoPagamento = new ArrayList<>();
		SQLiteDatabase lDBConexao = DBConexao.open();
		Cursor lCursorCondicaoPagamento = lDBConexao.rawQuery("SELECT cp.codigo, cp.nome, cp.boleto, cp.desconto_tabela, cp.codigo_tabela_preco, cp.valor_minimo FROM cond_pagto_cliente cp       INNER JOIN cliente_marcador cm ON cm.marcador = cp.marcador WHERE cm.codigo_cliente = ? ORDER BY cp.codigo", 
																					 new String[] { String.valueOf(pCodigoCliente) });
		if (lCursorCondicaoPagamento.moveToFirst()) {
			do {
				lCondicaoPagamento = new CondicaoPagamentoCliente();
				lCondicaoPagamento.setCodigo(lCursorCondicaoPagamento.getInt(0));
				lCondicaoPagamento.setNome(lCursorCondicaoPagamento.getString(1));
				// Only a stored 1 gives true.
				lCondicaoPagamento.setBoleto(lCursorCondicaoPagamento.getInt(2) == 1);
				// The REAL written by povoar is read as text and parsed, e.g. 2.5 becomes "2.5"
				// and BigDecimal 2.5.
				lCondicaoPagamento.setDescontoTabela(new BigDecimal(lCursorCondicaoPagamento.getString(3)));
				lCondicaoPagamento.setCodigoTabelaPreco(lCursorCondicaoPagamento.getInt(4));
				lCondicaoPagamento.setValorMinimo(new BigDecimal(lCursorCondicaoPagamento.getString(5)));
				lasCondicaoPagamento.add(lCondicaoPagamento);
			} while (lCursorCondicaoPagamento.moveToNext());
		}
		lCursorCondicaoPagamento.close();
		DBConexao.close();
		return lasCondicaoPagamento;
	}

	/**
	 * Copies the matching row into the passed object; when no row has its codigo, the object is
	 * left as it was and the error text is returned.
	 */
	public String encontrar(CondicaoPagamentoCliente pCondicaoPagamento) {
		String lstErro = "";
		SQLiteDatabase lDB = DBConexao.open();
		Cursor lCursor;

		lCursor = lDB.rawQuery("SELECT nome, boleto, desconto_tabela, codigo_tabela_preco, valor_minimo FROM cond_pagto_cliente WHERE codigo = ?", 
												  new String[] { String.valueOf(pCondicaoPagamento.getCodigo()) });
		if (!lCursor.moveToFirst()) {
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
	}

	/**
	 * Only changes rows already present and never touches valor_minimo or marcador. Success is
	 * marked only for a non-empty list with no failure; errors return the bare message, unlike
	 * povoar.
	 */
	public String sincronizar(String pstXMLLista) {
		String lstErro = "";
		String lstCmdSQL;
		SQLiteDatabase lDB = DBConexao.open();
		Iterator<CondicaoPagamentoCliente> lCondicaoPagamentoLista;
		SQLiteStatement lSQL;
		
		lDB.beginTransaction();
		try {
				lCondicaoPagamentoLista = new CondicaoPagamentoClienteLista(new StringBuilder(pstXMLLista));
				if (lCondicaoPagamentoLista.hasNext()) {
					while (lCondicaoPagamentoLista.hasNext()) {
						lCondicaoPagamento = lCondicaoPagamentoLista.next();
						// boleto is always set; other columns are added only when not at their
						// sentinel. Example: codigo 5, empty nome, default discount, price table 3
						// gives "UPDATE cond_pagto_cliente SET boleto = <normalized boleto>,
						// codigo_tabela_preco = 3 WHERE codigo = 5".
						lstCmdSQL = "UPDATE cond_pagto_cliente SET boleto = " 
																			 + XML.normalizar(lCondicaoPagamento.getBoleto());
						if (!lCondicaoPagamento.getNome().equals("")) {
								lstCmdSQL += ", nome = ?";
						}
						if (!lCondicaoPagamento.getDescontoTabela().equals(Constantes.cNULL_BIGDECIMAL)) {
								lstCmdSQL += ", desconto_tabela = " 
										   + lCondicaoPagamento.getDescontoTabela();
						}
						if (lCondicaoPagamento.getCodigoTabelaPreco() != -1) {
								lstCmdSQL += ", codigo_tabela_preco = " 
										   + lCondicaoPagamento.getCodigoTabelaPreco();
						}
						lstCmdSQL += " WHERE codigo = " 
											 + lCondicaoPagamento.getCodigo();
						// Compiled per element because the SET list varies; nome is the only
						// placeholder, so it is always index 1.
						lSQL = lDB.compileStatement(lstCmdSQL);
						// the name is bound as a parameter instead of being concatenated into the SQL
						if (!lCondicaoPagamento.getNome().equals("")) {
								lSQL.bindString(1, lCondicaoPagamento.getNome());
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
