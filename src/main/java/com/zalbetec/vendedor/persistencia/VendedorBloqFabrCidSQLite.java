/*
 * Keeps the local vendedor_bloq_fabr_cid table of (seller, manufacturer, city) code triples.
 * povoar replaces the whole table from an XML list, obter reads every row, and encontrar reads
 * only the rows matching one manufacturer and city. Each method opens the shared DBConexao
 * connection; povoar and encontrar close it before returning, while obter leaves it open.
 */
package com.zalbetec.vendedor.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.vendedor.modelo.VendedorBloqFabrCid;
import com.zalbetec.vendedor.modelo.VendedorBloqFabrCidLista;

import java.util.ArrayList;
import java.util.Iterator;

public class VendedorBloqFabrCidSQLite {
	/**
	 * Wipes the table and inserts each parsed entry inside one transaction, so a failure leaves
	 * the previous contents in place. Returns "" on success, or the exception message wrapped in
	 * ERRO tags.
	 */
	public String povoar(StringBuilder pstXMLLista) {
		VendedorBloqFabrCid lVendedorBloqFabrCid;

		String lstErro = "";
		SQLiteDatabase db = DBConexao.open();

		try {
			db.beginTransaction();
			try {
			// This is a full replacement: rows missing from the new list disappear, and an empty
			// list leaves the table empty.
			String sql = "DELETE FROM vendedor_bloq_fabr_cid";
			db.execSQL(sql);

			Iterator<VendedorBloqFabrCid> lItrVendedorBloqFabrCid = new VendedorBloqFabrCidLista(pstXMLLista);
			// The insert statement is compiled only when there is at least one entry, and is then
			// reused for every row.
			if (lItrVendedorBloqFabrCid.hasNext()) {
				sql = "INSERT INTO vendedor_bloq_fabr_cid(codigo_vendedor, codigo_fabricante, codigo_cidade) VALUES(?, ?, ?)";
				SQLiteStatement sqlInsert = db.compileStatement(sql);
				try {
				while (lItrVendedorBloqFabrCid.hasNext()) {
					lVendedorBloqFabrCid = lItrVendedorBloqFabrCid.next();
					sqlInsert.bindLong(1, lVendedorBloqFabrCid.getCodigoVendedor());
					sqlInsert.bindLong(2, lVendedorBloqFabrCid.getCodigoFabricante());
					sqlInsert.bindLong(3, lVendedorBloqFabrCid.getCodigoCidade());
					sqlInsert.execute();
					// Bindings are cleared so that each row starts with no leftover parameter
					// values.
					sqlInsert.clearBindings();
				}
				} finally {
					sqlInsert.close();
				}
			}

			// The finally block always ends the transaction; if an insert threw before this mark,
			// the delete and every insert are rolled back.
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		catch(Exception e) {
			// Errors from parsing and from SQL both land here after the transaction has ended, so
			// the connection is still closed below.
			lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
		}

		DBConexao.close();
		return lstErro;
	}

	public ArrayList<ORObject> obter() {
		ArrayList<ORObject> lasVenedorBloqFabrCid = new ArrayList<ORObject>();

		// The shared connection is left open: Pedido() calls this inside other open cursors.
		Cursor cur = DBConexao.open().rawQuery("SELECT codigo_vendedor, codigo_fabricante, codigo_cidade FROM vendedor_bloq_fabr_cid", null);
		while (cur.moveToNext()) {
			VendedorBloqFabrCid lVendedorBloqFabrCid = new VendedorBloqFabrCid();
			lVendedorBloqFabrCid.setCodigoVendedor(cur.getInt(0));
			lVendedorBloqFabrCid.setCodigoFabricante(cur.getInt(1));
			lVendedorBloqFabrCid.setCodigoCidade(cur.getInt(2));
			lasVenedorBloqFabrCid.add(lVendedorBloqFabrCid);
		}
		cur.close();
		return lasVenedorBloqFabrCid;
	}

	public ArrayList<ORObject> encontrar(int codigoFabricante, int codigoCidade) {
		ArrayList<ORObject> lasVenedorBloqFabrCid = new ArrayList<ORObject>();

		SQLiteDatabase db = DBConexao.open();
		Cursor cur = db.rawQuery("SELECT codigo_vendedor, codigo_fabricante, codigo_cidade FROM vendedor_bloq_fabr_cid WHERE codigo_fabricante = ? AND codigo_cidade = ?",
				new String[] { String.valueOf(codigoFabricante), String.valueOf(codigoCidade)});

		// An empty list comes back when no row matches; callers test only its size.
		if (cur.moveToFirst()) {
			do {

				VendedorBloqFabrCid lVendedorBloqFabrCid = new VendedorBloqFabrCid();
				lVendedorBloqFabrCid.setCodigoVendedor(cur.getInt(0));
				lVendedorBloqFabrCid.setCodigoFabricante(cur.getInt(1));
				lVendedorBloqFabrCid.setCodigoCidade(cur.getInt(2));
				lasVenedorBloqFabrCid.add(lVendedorBloqFabrCid);
			} while (cur.moveToNext());
		}
		cur.close();
		DBConexao.close();

		return lasVenedorBloqFabrCid;
	}
}
