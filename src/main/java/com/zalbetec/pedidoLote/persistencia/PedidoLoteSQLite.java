/*
 * Stores order groups in SQLite table pedido_lote, with each row of table pedido linked to a group
 * through numero_lote. criar puts every order without a group into a new numbered group.
 * recuperarEnviar returns unsent groups as XML and stamps them sent. reenviar clears a group's
 * send date so the next recuperarEnviar returns it again, and cancelarx detaches orders from a
 * group. Every method opens DBConexao and closes it before returning; all methods but
 * recuperarEnviados return an error message string instead of throwing.
 */
package com.zalbetec.pedidoLote.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.pedido.persistencia.PedidoSQLite;
import com.zalbetec.pedidoLote.modelo.PedidoLote;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class PedidoLoteSQLite {

	/**
	 * Rows arrive sorted by group number, descending, so rows of one group are adjacent and a new
	 * PedidoLote starts whenever the number changes. The inner join leaves out groups with no
	 * orders. One Pedido object is reused for every row, which works because its XML is taken at
	 * once.
	 */
	public ArrayList<ORObject> recuperarEnviados() {
		PedidoLote lPedidoLote = null;
		Pedido     lPedido     = new Pedido();
		ArrayList<ORObject> listPedidoLote = new ArrayList<ORObject>();
		SQLiteDatabase db = DBConexao.open();
		Cursor cursor = db
				.rawQuery("SELECT l.numero, l.criado, l.enviado, p.numero " +
						"FROM pedido p, pedido_lote l " +
						"WHERE l.numero = p.numero_lote " +
						"ORDER BY l.numero DESC", new String[] {});
		if (cursor.moveToFirst()) {
			do {
				if ( lPedidoLote == null || lPedidoLote.getNumero() != cursor.getInt(0) ) {
					lPedidoLote = new PedidoLote();
					lPedidoLote.setNumero(cursor.getInt(0));
					// Dates are stored as epoch milliseconds.
					lPedidoLote.setCriado(new Date(cursor.getLong(1)));
					if ( cursor.isNull(2) ) {
						lPedidoLote.setEnviado(Constantes.cNULL_DATETIME);
					}
					else {
						lPedidoLote.setEnviado(new Date(cursor.getLong(2)));
					}
					listPedidoLote.add(lPedidoLote);
				}
				
				lPedido.setNumero(cursor.getInt(3));
				lPedidoLote.addItem(lPedido.toXML());
				

			} while (cursor.moveToNext());
		}
		cursor.close();
		DBConexao.close();
		return listPedidoLote;
	}

	public String criar() {
		int linNumeroUltimoLote = 0;
		final long ldtAgora = (new Date()).getTime();
		Configuracao configuracao = new Configuracao();
		XML.fromFile(configuracao);
		
		String lstErro = "";
		SQLiteDatabase db = DBConexao.open();
		try {
			db.beginTransaction();
			Cursor cursor = db.rawQuery("SELECT p.numero FROM pedido p WHERE p.numero_lote IS NULL",new String[] {});
			// If no order is ungrouped, the transaction ends without commit, nothing is created
			// and "" is returned.
			if (!cursor.moveToFirst()) {
				db.endTransaction();
				cursor.close();
			}
			else {
				cursor.close();
				// The new number is MAX+1. MAX on an empty table is NULL, which becomes 0, so the
				// first group is 1; a maximum of 7 gives 8.
				cursor = db.rawQuery("SELECT MAX(numero) FROM pedido_lote",new String[] {});
				if (cursor.moveToFirst()) {
					if ( cursor.isNull(0) ) {
						linNumeroUltimoLote = 0;
					}
					else {
						linNumeroUltimoLote = cursor.getInt(0);
					}
				}
				cursor.close();
				Checksum checksum = new CRC32();
				String  lstCRC;
				byte [] lbytes;
				long    lloChecksum;
				// CRC32 and MD5 are both taken over the same text: the new number, the creation
				// milliseconds and the seller code, joined as digits (for example, 8, the
				// milliseconds, then 42).
				lstCRC = String.valueOf(linNumeroUltimoLote+1)+String.valueOf(ldtAgora)+String.valueOf(configuracao.getCodigoVendedor());
				lbytes = lstCRC.getBytes();
				checksum.update(lbytes, 0, lbytes.length);
				lloChecksum = checksum.getValue();
				String lstMD5 = Biblioteca.md5(String.valueOf(linNumeroUltimoLote+1)+String.valueOf(ldtAgora)+String.valueOf(configuracao.getCodigoVendedor()));
				SQLiteStatement sqlCmd = db.compileStatement("INSERT INTO pedido_lote(numero, criado, crc, md5)" +
						" VALUES (?, ?, ?, ?)");
				sqlCmd.bindLong(1, linNumeroUltimoLote+1);
				sqlCmd.bindLong(2, ldtAgora);
				sqlCmd.bindLong(3, lloChecksum);
				sqlCmd.bindString(4, lstMD5);
				sqlCmd.execute();
				sqlCmd.clearBindings();
				sqlCmd.close();
				// The insert and this update share one transaction, so the group row and the
				// assignment of its orders commit together or not at all.
				SQLiteStatement sqlCmdUpdate = db
						.compileStatement("UPDATE pedido SET numero_lote = ? WHERE numero_lote IS NULL");
				sqlCmdUpdate.bindLong(1, linNumeroUltimoLote + 1);
				sqlCmdUpdate.execute();
				sqlCmdUpdate.close();
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		} catch (Exception e) {
			// Ending without setTransactionSuccessful rolls back both statements.
			if (db.inTransaction()) db.endTransaction();
			lstErro = e.getMessage();
		}
		DBConexao.close();
		
		return lstErro;
	}

	public String recuperarEnviar() {
		PedidoLote lPedidoLote = null;
		List<PedidoLote> listPedidoLote = new ArrayList<PedidoLote>();
		String lstRetorno = "";
		String lstErro = "";
		SQLiteDatabase db = DBConexao.open();
		// The read and the sent stamp share a transaction. On an exception the stamp rolls back,
		// the error is only logged, and the caller receives "".
		db.beginTransaction();
		try {
			Cursor cursor = db
					.rawQuery("SELECT l.numero, l.criado, l.crc, l.md5, p.numero " +
							"FROM pedido p, pedido_lote l " +
							"WHERE l.enviado IS NULL AND l.numero = p.numero_lote " +
							"ORDER BY l.numero", new String[] {});
			if (cursor.moveToFirst()) {
				do {
					// Ascending order here, but it is grouped the same way as in
					// recuperarEnviados.
					if ( lPedidoLote == null || lPedidoLote.getNumero() != cursor.getInt(0) ) {
						lPedidoLote = new PedidoLote();
						lPedidoLote.setNumero(cursor.getInt(0));
						lPedidoLote.setCriado(new Date(cursor.getLong(1)));
						lPedidoLote.setCRC(cursor.getLong(2));
						lPedidoLote.setMd5(cursor.getString(3));
						listPedidoLote.add(lPedidoLote);
					}

					Pedido lPedido = new Pedido();
					lPedido.setNumero(cursor.getInt(4));
					lPedidoLote.addItem(lPedido.toXML());
				} while (cursor.moveToNext());
			}
			cursor.close();
			// Stamps every group whose enviado is NULL with the current milliseconds.
			SQLiteStatement sqlCmd = db.compileStatement("UPDATE pedido_lote SET enviado = ? WHERE enviado IS NULL");
			sqlCmd.bindLong(1, (new Date()).getTime());
			sqlCmd.execute();
			sqlCmd.clearBindings();
			sqlCmd.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			lstErro = e.getMessage();
			Log.e("ORMOB", "recuperarEnviar", e);
		}
		db.endTransaction();
		DBConexao.close();
		// After commit and close, each group's order list is replaced by what
		// PedidoSQLite.encontrarListaPedido returns for the group's number-only XML. The result is
		// the concatenated XML of all groups, or "" when there are none.
		if ( lstErro.equals("") ) {
			PedidoSQLite lPedidoSQLite = new PedidoSQLite();
			for( PedidoLote aListPedidoLote : listPedidoLote ) {
				lPedidoLote = aListPedidoLote;
				String lstListaPedido = lPedidoSQLite.encontrarListaPedido(lPedidoLote.toXML());
				lPedidoLote.setListaItem(lstListaPedido);
				lstRetorno += lPedidoLote.toXML();
			}
		}
		return lstRetorno;
	}

	public String reenviar(PedidoLote pPedidoLote)
	{
		SQLiteStatement sqlCmd = null;
		String lstErro = "";
		SQLiteDatabase db = DBConexao.open();
		try {
			db.beginTransaction();

			// A NULL enviado makes the group eligible for recuperarEnviar again, and
			// recuperarEnviados then loads it with cNULL_DATETIME, so toString shows the resend
			// banner.
			sqlCmd = db.compileStatement("UPDATE pedido_lote SET enviado = NULL WHERE numero = ?");
			sqlCmd.bindLong(1, pPedidoLote.getNumero());
			sqlCmd.execute();
			sqlCmd.clearBindings();
			db.setTransactionSuccessful();
			db.endTransaction();
			sqlCmd.close();
		} catch (Exception e) {
			if (sqlCmd != null) sqlCmd.close();
			if (db.inTransaction()) db.endTransaction();
			lstErro = e.getMessage();
		}
		DBConexao.close();
		return lstErro;
	}

	/**
	 * Runs the same stamping update as recuperarEnviar, but reads and returns nothing.
	 */
	public String marcarReenviado() {
		String lstErro = "";
		SQLiteStatement sqlCmdUpdate = null;
		SQLiteDatabase db = DBConexao.open();
		try {
			db.beginTransaction();

			sqlCmdUpdate = db
					.compileStatement("UPDATE pedido_lote SET enviado = ? WHERE enviado IS NULL");
			sqlCmdUpdate.bindLong(1, (new Date()).getTime());
			sqlCmdUpdate.execute();
			sqlCmdUpdate.clearBindings();
			db.setTransactionSuccessful();
			db.endTransaction();
			sqlCmdUpdate.close();

		} catch (Exception e) {
			if (sqlCmdUpdate != null) sqlCmdUpdate.close();
			if (db.inTransaction()) db.endTransaction();
			lstErro = e.getMessage();
		}
		DBConexao.close();
		return lstErro;
	}

	public String cancelarx(PedidoLote pPedidoLote)
	{
		String lstErro = "";
		SQLiteStatement sqlCmd = null;
		SQLiteDatabase db = DBConexao.open();
		try {
			db.beginTransaction();

			sqlCmd = db
					.compileStatement("UPDATE pedido SET numero_lote = NULL WHERE numero_lote = ?");
			sqlCmd.bindLong(1, pPedidoLote.getNumero());
			sqlCmd.execute();
			sqlCmd.clearBindings();
			db.setTransactionSuccessful();
			db.endTransaction();
			sqlCmd.close();

		} catch (Exception e) {
			if (sqlCmd != null) sqlCmd.close();
			if (db.inTransaction()) db.endTransaction();
			lstErro = e.getMessage();
		}
		DBConexao.close();
		return lstErro;
	}

}
