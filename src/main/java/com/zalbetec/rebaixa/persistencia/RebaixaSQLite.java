/*
 * Keeps the local rebaixa and rebaixa_item tables in SQLite. obter reads every header row ordered
 * by numero, povoar replaces the contents of both tables with the records parsed from an XML list
 * inside one transaction, and obterItem looks up the item values for one product. Each method
 * opens the shared connection through DBConexao and closes it before returning. Dates are stored
 * as epoch milliseconds from getTime() and read back with new Date(long), so what povoar writes is
 * what obter rebuilds.
 */
package com.zalbetec.rebaixa.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.rebaixa.modelo.Rebaixa;
import com.zalbetec.rebaixa.modelo.RebaixaItem;
import com.zalbetec.rebaixa.modelo.RebaixaLista;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class RebaixaSQLite {
	/**
	 * Only the seven header columns are set on each Rebaixa, and no item rows are read here; the
	 * list is empty when the table has no rows.
	 */
	public ArrayList<ORObject> obter() {
		ArrayList<ORObject> lasRebaixa = new ArrayList<ORObject>();
		SQLiteDatabase db = DBConexao.open();
		Cursor cursor = db.rawQuery("SELECT numero, data, tipo, valida_ate, codigo_rede_loja, codigo_fabricante, estado FROM rebaixa ORDER BY numero", new String[] {});
	 	if (cursor.moveToFirst()) {
	 		do {
	 			Rebaixa lRebaixa = new Rebaixa();
				// numero is read as text and parsed, so a non-numeric value would throw
				// NumberFormatException and end the read.
				lRebaixa.setNumero(Integer.parseInt(cursor.getString(0)));
				// data and valida_ate hold the millisecond values written by povoar; a stored 0
				// becomes new Date(0).
				lRebaixa.setData(new Date(cursor.getLong(1)));
				lRebaixa.setTipo(cursor.getInt(2));
				lRebaixa.setValidaAte(new Date(cursor.getLong(3)));
				// a rede de loja sem valor é gravada como NULL e representada por -1
				lRebaixa.setCodigoRedeLoja(cursor.isNull(4) ? -1 : Integer.parseInt(cursor.getString(4)));
				lRebaixa.setCodigoFabricante(Integer.parseInt(cursor.getString(5)));
				lRebaixa.setEstado(cursor.getString(6));

				lasRebaixa.add(lRebaixa);
	 		} while (cursor.moveToNext());
	 	}
	 	cursor.close();
	 	DBConexao.close();
		
		return lasRebaixa;
	}
	
	/**
	 * Returns an empty string on success or the exception message wrapped in ERRO tags; on failure
	 * setTransactionSuccessful is never reached, so endTransaction rolls back and the deletes are
	 * undone, leaving the previous rows in place.
	 */
	public String povoar(StringBuilder pstXMLLista) {
		String lstErro = "";
		SQLiteDatabase db = DBConexao.open();
 		try {
 			db.beginTransaction();
 
			// Both tables are emptied first so the incoming list fully replaces local data instead
			// of merging with it.
			db.execSQL("DELETE FROM rebaixa");
    		db.execSQL("DELETE FROM rebaixa_item");

			// RebaixaLista parses the XML and is iterated directly; an empty list still commits,
			// leaving both tables empty.
			Iterator<Rebaixa> lIterator = new RebaixaLista(pstXMLLista);
			if (lIterator.hasNext()) {
				int lintNumero;

				while (lIterator.hasNext()) {
					// The header statement is compiled for each record and closed after its single
					// execute.
					SQLiteStatement sqlInsert = db.compileStatement("INSERT INTO rebaixa(numero, data, tipo, valida_ate, codigo_rede_loja, codigo_fabricante, estado) VALUES(?, ?, ?, ?, ?, ?, ?)");
					Rebaixa lRebaixa = (Rebaixa)lIterator.next();
					// Kept so every item row of this record is bound to its parent numero.
					lintNumero = lRebaixa.getNumero();

					sqlInsert.bindLong(1, lintNumero);
					sqlInsert.bindLong(2, lRebaixa.getData().getTime());
					sqlInsert.bindLong(3, lRebaixa.getTipo());

					// When getValidaAte() is the cNULL_DATETIME constant, 0 is stored in place of
					// a timestamp.
					if (lRebaixa.getValidaAte() == Constantes.cNULL_DATETIME) {
						sqlInsert.bindLong(4, 0);
					} else {
						sqlInsert.bindLong(4, lRebaixa.getValidaAte().getTime());
					}
					if (lRebaixa.getCodigoRedeLoja() == -1) {
						sqlInsert.bindNull(5);
					} else {
						sqlInsert.bindLong(5, lRebaixa.getCodigoRedeLoja());
					}
					sqlInsert.bindLong(6, lRebaixa.getCodigoFabricante());
					sqlInsert.bindString(7, lRebaixa.getEstado());

					sqlInsert.execute();
					sqlInsert.clearBindings();
					sqlInsert.close();

					// One item statement per rebaixa is reused for all its items, rebinding all
					// nine parameters before each execute.
					sqlInsert = db.compileStatement("INSERT INTO rebaixa_item(numero_rebaixa, codigo_produto, validade, valida_ate, valor_custo, valor_tabela_menor, quantidade, valor_rebaixa, saldo_qtd) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)");
					Iterator<ORObject> lIteratorRebaixaItem = lRebaixa.getLstRebaixaItem().iterator();
					while (lIteratorRebaixaItem.hasNext()) {
						RebaixaItem lRebaixaItem = (RebaixaItem)lIteratorRebaixaItem.next();
						sqlInsert.bindLong(1, lintNumero);
						sqlInsert.bindLong(2, lRebaixaItem.getProduto().getCodigo());
						sqlInsert.bindLong(3, lRebaixaItem.getValidade().getTime());
						sqlInsert.bindLong(4, lRebaixaItem.getValidaAte().getTime());
						// BigDecimal values are written as doubles, and obterItem later rebuilds
						// BigDecimals from the stored column text.
						sqlInsert.bindDouble(5, lRebaixaItem.getValorCusto().doubleValue());
						sqlInsert.bindDouble(6, lRebaixaItem.getValorTabelaMenor().doubleValue());
						sqlInsert.bindDouble(7, lRebaixaItem.getQuantidade().doubleValue());
						sqlInsert.bindDouble(8, lRebaixaItem.getValorRebaixa().doubleValue());
						sqlInsert.bindDouble(9, lRebaixaItem.getSaldoQtd().doubleValue());

						sqlInsert.execute();
						sqlInsert.clearBindings();
					}
					sqlInsert.close();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
		} finally {
			// endTransaction runs only while a transaction is open, which also covers the case
			// where beginTransaction itself threw.
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
		// The connection is closed on both the success and the error path, after the transaction
		// has ended.
		DBConexao.close();

		return lstErro;
	}
	
	/**
	 * Returns null when no item has this product code; if several rebaixas list the product, only
	 * the first row returned is used, since the query has no ORDER BY.
	 */
	public RebaixaItem obterItem(int pintProduto) {
    	RebaixaItem lRebaixaItem = null;
		SQLiteDatabase db = DBConexao.open();
		Cursor cursor = db.rawQuery("SELECT valor_custo, valor_tabela_menor, quantidade, valor_rebaixa, saldo_qtd FROM rebaixa_item WHERE codigo_produto = ?", new String[] {String.valueOf(pintProduto)});
	 	if (cursor.moveToFirst()) {
	 		lRebaixaItem = new RebaixaItem();
	 		// Only the product code and the five numeric values are filled; other item fields keep
	 		// whatever the RebaixaItem constructor set.
	 		lRebaixaItem.getProduto().setCodigo(pintProduto);
	 		// Each column is read as text and parsed by BigDecimal; a NULL column makes getString
	 		// return null and the constructor throw.
	 		lRebaixaItem.setValorCusto(new BigDecimal(cursor.getString(0)));
	 		lRebaixaItem.setValorTabelaMenor(new BigDecimal(cursor.getString(1)));
	 		lRebaixaItem.setQuantidade(new BigDecimal(cursor.getString(2)));
	 		lRebaixaItem.setValorRebaixa(new BigDecimal(cursor.getString(3)));
	 		lRebaixaItem.setSaldoQtd(new BigDecimal(cursor.getString(4)));
	 	}
	 	cursor.close();
	 	DBConexao.close();
		
		return lRebaixaItem;
	}	
}
