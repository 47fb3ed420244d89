/*
 * Stores and reads pre-order batches in pre_pedido_lote, with each pre_pedido row pointing to its
 * batch through numero_lote. criar puts every unbatched pre-order into a new batch, and
 * recuperarEnviar serialises all unsent batches and stamps them as sent. reenviar clears one
 * batch's send time so it is sent again, and marcarReenviado stamps pending batches without
 * building XML. Each method opens and closes its own DBConexao connection.
 */
package com.zalbetec.prePedidoLote.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.prePedido.modelo.PrePedido;
import com.zalbetec.prePedido.persistencia.PrePedidoSQLite;
import com.zalbetec.prePedidoLote.modelo.PrePedidoLote;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class PrePedidoLoteSQLite {
	/**
	 * Returns batches newest first, and the inner join leaves out batches with no pre-orders. Rows
	 * come grouped by batch number, so a new object starts when the number changes: lots 7,7,6
	 * give two batches, the first with two items. One PrePedido is reused, which is harmless
	 * because addItem keeps only its XML string.
	 */
	public ArrayList<ORObject> recuperarEnviados() {
		SQLiteDatabase db;
		PrePedidoLote lPrePedidoLote;
		PrePedido lPrePedido;
		Cursor cursor;
		ArrayList<ORObject> listPrePedidoLote;

		lPrePedidoLote = null;
		lPrePedido = new PrePedido();
		listPrePedidoLote = new ArrayList<ORObject>();

		db = DBConexao.open();

		cursor = db
				.rawQuery(
						"SELECT l.numero, l.criado, l.enviado, p.numero FROM pre_pedido p, pre_pedido_lote l "
								+ "WHERE l.numero = p.numero_lote "
								+ "ORDER BY l.numero DESC", new String[] {});
		if (cursor.moveToFirst()) {
			do {
				if ((lPrePedidoLote == null)
						|| (lPrePedidoLote.getNumero() != cursor.getInt(0))) {
					lPrePedidoLote = new PrePedidoLote();
					lPrePedidoLote.setNumero(cursor.getInt(0));
					lPrePedidoLote.setCriado(new Date(cursor.getLong(1)));
					// A NULL send time marks a pending batch, which toString then flags for
					// resending.
					if (cursor.isNull(2)) {
						lPrePedidoLote.setEnviado(Constantes.cNULL_DATETIME);
					} else {
						lPrePedidoLote.setEnviado(new Date(cursor.getLong(2)));
					}
					listPrePedidoLote.add(lPrePedidoLote);
				}

				lPrePedido.setNumero(cursor.getInt(3));
				lPrePedidoLote.addItem(lPrePedido.toXML());
			} while (cursor.moveToNext());
		}
		cursor.close();

		DBConexao.close();
		return listPrePedidoLote;
	}

	/**
	 * Cria um novo lote com as prepedidos que não são lote.
	 */
	public String criar() {
		String lstErro;
		SQLiteDatabase db;
		Cursor cursor;
		int linNumeroUltimoLote;
		long ldtAgora;
		Configuracao configuracao;

		linNumeroUltimoLote = 0;
		ldtAgora = (new Date()).getTime();
		// The configuration supplies the seller code used in the checksum.
		configuracao = new Configuracao();
		XML.fromFile(configuracao);

		lstErro = "";
		db = DBConexao.open();

		try {
			db.beginTransaction();
			// Verificando se existem prepedidos
			cursor = db
					.rawQuery(
							"SELECT p.numero FROM pre_pedido p WHERE p.numero_lote IS NULL",
							new String[] {});
			// With nothing to batch, the transaction ends without success, and an empty string is
			// still returned.
			if (!cursor.moveToFirst()) {
				db.endTransaction();
				cursor.close();
			} else {
				cursor.close();

				// Recuperando o último número da LOTE
				cursor = db.rawQuery(
						"SELECT MAX(numero) FROM pre_pedido_lote",
						new String[] {});
				if (cursor.moveToFirst()) {
					// MAX over an empty table gives one NULL row, so the first batch is number 1.
					if (cursor.isNull(0)) {
						linNumeroUltimoLote = 0;
					} else {
						linNumeroUltimoLote = cursor.getInt(0);
					}
				}
				cursor.close();
				// Grava o lote de pedidos
				Checksum checksum = new CRC32();
				String lstCRC;
				long lloChecksum;

				// The CRC32 covers the batch number, the creation time in milliseconds and the
				// seller code, joined as text. For example, batch 3 and seller 12 hash "3" +
				// millis + "12". The value is below 2^32, so it fits bindLong.
				lstCRC = String.valueOf(linNumeroUltimoLote + 1)
						+ String.valueOf(ldtAgora)
						+ String.valueOf(configuracao.getCodigoVendedor());
				byte bytes[] = lstCRC.getBytes();
				checksum.update(bytes, 0, bytes.length);
				lloChecksum = checksum.getValue();

				SQLiteStatement sqlCmd = db
						.compileStatement("INSERT INTO pre_pedido_lote(numero, criado, crc)"
								+ " VALUES (?, ?, ?)");
				sqlCmd.bindLong(1, linNumeroUltimoLote + 1);
				sqlCmd.bindLong(2, ldtAgora);
				sqlCmd.bindLong(3, lloChecksum);
				sqlCmd.execute();
				sqlCmd.clearBindings();
				sqlCmd.close();
				// Atualizando os prepedidos com o número do lote
				sqlCmd = db
						.compileStatement("UPDATE pre_pedido SET numero_lote = ?"
								+ " WHERE numero_lote IS NULL");
				sqlCmd.bindLong(1, linNumeroUltimoLote + 1);
				sqlCmd.execute();
				sqlCmd.close();
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		} catch (Exception e) {
			lstErro = e.getMessage();
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}

		DBConexao.close();
		return lstErro;
	}

	/**
	 * Reading and stamping share one transaction, so a database error rolls both back and the
	 * method returns an empty string. After the connection closes, each batch's XML, whose items
	 * carry only numbers, goes to encontrarListaPedido, and the list it returns replaces the items
	 * before final serialisation.
	 */
	public String recuperarEnviar() {
		String lstErro;
		String lstRetorno;
		SQLiteDatabase db;
		Cursor cursor;
		PrePedidoLote lPrePedidoLote;
		List<PrePedidoLote> listPrePedidoLote;

		lPrePedidoLote = null;
		lstRetorno = "";
		lstErro = "";
		listPrePedidoLote = new ArrayList<PrePedidoLote>();
		db = DBConexao.open();
		db.beginTransaction();

		try {
			// Ordered by lot, so the rows of one lot come consecutively.
			cursor = db
					.rawQuery(
							"SELECT l.numero, l.criado, l.crc, p.numero FROM pre_pedido p, pre_pedido_lote l "
									+ "WHERE l.enviado IS NULL AND l.numero = p.numero_lote "
									+ "ORDER BY l.numero",
							new String[] {});
			if (cursor.moveToFirst()) {
				do {
					if ((lPrePedidoLote == null)
							|| (lPrePedidoLote.getNumero() != cursor.getInt(0))) {
						lPrePedidoLote = new PrePedidoLote();
						lPrePedidoLote.setNumero(cursor.getInt(0));
						lPrePedidoLote.setCriado(new Date(cursor.getLong(1)));
						lPrePedidoLote.setCRC(cursor.getLong(2));
						listPrePedidoLote.add(lPrePedidoLote);
					}

					PrePedido lPrePedido = new PrePedido();
					lPrePedido.setNumero(cursor.getInt(3));
					lPrePedidoLote.addItem(lPrePedido.toXML());
				} while (cursor.moveToNext());
			}
			cursor.close();

			SQLiteStatement sqlCmd;

			// Marca os lotes pendentes com a data de envio
			sqlCmd = db
					.compileStatement("UPDATE pre_pedido_lote SET enviado = ? "
							+ "WHERE enviado IS NULL");
			sqlCmd.bindLong(1, (new Date()).getTime());
			sqlCmd.execute();
			sqlCmd.clearBindings();
			sqlCmd.close();

			db.setTransactionSuccessful();
		} catch (Exception e) {
			lstErro = e.getMessage();
			Log.e("ORMOB", "recuperarEnviar", e);
		}
		// Runs on both paths; without setTransactionSuccessful the work is rolled back.
		db.endTransaction();
		DBConexao.close();
		if (lstErro.equals("")) {
			PrePedidoSQLite lPedidoSQLite;
			lPedidoSQLite = new PrePedidoSQLite();
			for (PrePedidoLote aListPrePedidoLote : listPrePedidoLote) {
				String lstListaPedido;

				lPrePedidoLote = aListPrePedidoLote;
				lstListaPedido = lPedidoSQLite.encontrarListaPedido(lPrePedidoLote
						.toXML());

				lPrePedidoLote.setListaItem(lstListaPedido);
				lstRetorno = lstRetorno + lPrePedidoLote.toXML();
			}
		}
		return lstRetorno;
	}

	/**
	 * A batch number that matches no row changes nothing and still returns an empty string.
	 */
	public String reenviar(PrePedidoLote pPrePedidoLote) {
		String lstErro;
		SQLiteDatabase db;
		SQLiteStatement sqlCmd = null;

		lstErro = "";

		db = DBConexao.open();

		try {
			db.beginTransaction();
			sqlCmd = db
					.compileStatement("UPDATE pre_pedido_lote SET enviado = NULL WHERE numero = ?");
			sqlCmd.bindLong(1, pPrePedidoLote.getNumero());
			sqlCmd.execute();
			sqlCmd.clearBindings();
			db.setTransactionSuccessful();
			db.endTransaction();
			sqlCmd.close();
		} catch (Exception e) {
			lstErro = e.getMessage();
			if (db.inTransaction()) {
				db.endTransaction();
			}
			if (sqlCmd != null) {
				sqlCmd.close();
			}
		}

		DBConexao.close();
		return lstErro;
	}

	/**
	 * This performs the same stamping as recuperarEnviar but reads nothing.
	 */
	public String marcarReenviado() {
		String lstErro;
		SQLiteDatabase db;
		SQLiteStatement sqlCmd = null;

		lstErro = "";

		db = DBConexao.open();

		try {
			db.beginTransaction();
			sqlCmd = db
					.compileStatement("UPDATE pre_pedido_lote SET enviado = ? WHERE enviado IS NULL");
			sqlCmd.bindLong(1, (new Date()).getTime());
			sqlCmd.execute();
			sqlCmd.clearBindings();
			db.setTransactionSuccessful();
			db.endTransaction();
			sqlCmd.close();
		} catch (Exception e) {
			lstErro = e.getMessage();
			if (db.inTransaction()) {
				db.endTransaction();
			}
			if (sqlCmd != null) {
				sqlCmd.close();
			}
		}

		DBConexao.close();
		return lstErro;
	}

}
