/*
 * Loads and reads the tabela_preco_cliente table in the local SQLite database through DBConexao,
 * and each method opens and closes the connection itself. povoar replaces the whole table with the
 * records parsed by TabelaPrecoClienteLista. obter lists every link ordered by price table code.
 * obterTabelaPrecoCliente finds the price table linked to one client whose tabela_preco marker
 * matches a pattern.
 */
package com.zalbetec.tabelaPreco.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.tabelaPreco.modelo.TabelaPrecoCliente;
import com.zalbetec.tabelaPreco.modelo.TabelaPrecoClienteLista;

import java.util.ArrayList;
import java.util.Iterator;

public class TabelaPrecoClienteSQLite {
	
	public TabelaPrecoClienteSQLite() {
	}

	public String povoar(StringBuilder pstXMLLista) {
		String lstErro = "";
		
		SQLiteDatabase db = DBConexao.open();
		try {
			// The delete and all inserts share one transaction. If anything throws, including a
			// parse error raised by the iterator, setTransactionSuccessful is skipped and
			// endTransaction rolls back, so the old rows stay in place.
			db.beginTransaction();
			try {
			
			//Limpa a tabela de Tabela de Preço do Cliente...
			db.execSQL("DELETE FROM tabela_preco_cliente");
			
			//Trata os dados recebidos...
			Iterator<TabelaPrecoCliente> it = new TabelaPrecoClienteLista(pstXMLLista);
			if(it.hasNext()) {
				// The statement is compiled once, and only when at least one record exists, then
				// reused for every row.
				SQLiteStatement sqlInsert = db.compileStatement("INSERT INTO tabela_preco_cliente(codigo_tabela_preco, codigo_cliente) VALUES(?, ?)");
				try {
				while(it.hasNext()) {
					TabelaPrecoCliente lTabelaPrecoCliente = it.next();
				    sqlInsert.bindLong(1,  lTabelaPrecoCliente.getCodigoTabelaPreco());
				    sqlInsert.bindLong(2,  lTabelaPrecoCliente.getCodigoCliente());
				
					sqlInsert.execute();
					sqlInsert.clearBindings();
				}
				} finally {
					sqlInsert.close();
				}
			}					
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			
		} catch (Exception e) {
			// Errors come back wrapped in ERRO tags, and an empty string means success.
			lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
		}
		DBConexao.close();
		
		return(lstErro);	
	}

	public ArrayList<ORObject> obter() {
		
		ArrayList<ORObject> lasTabelaPrecoCliente = new ArrayList<ORObject>();
		SQLiteDatabase db = DBConexao.open();
		Cursor cursor = db.rawQuery("SELECT codigo_tabela_preco, codigo_cliente "
								  + "FROM tabela_preco_cliente "
								  + "ORDER BY codigo_tabela_preco", new String[]{});
	
		if (cursor.moveToFirst()) {
			// Percorrendo todas as linhas e adicionando à lista
			do {
				TabelaPrecoCliente lTabelaPrecoCliente = new TabelaPrecoCliente();
				// Both columns are read as text and parsed, so a non-numeric stored value makes
				// parseInt throw.
				lTabelaPrecoCliente.setCodigoTabelaPreco(Integer.parseInt(cursor.getString(0)));
				lTabelaPrecoCliente.setCodigoCliente(Integer.parseInt(cursor.getString(1)));
				lasTabelaPrecoCliente.add(lTabelaPrecoCliente);
			} while (cursor.moveToNext());
		}
		cursor.close();
		DBConexao.close();

		return(lasTabelaPrecoCliente);
	}
	
	public TabelaPrecoCliente obterTabelaPrecoCliente(int codigoCliente, String marcador){
		
		TabelaPrecoCliente tabelaPrecoCliente = null;
		SQLiteDatabase db = DBConexao.open();
		
		//Busca a tabela de preço do cliente cujo marcador corresponde ao informado
		Cursor cursor = db.rawQuery("SELECT t.codigo_tabela_preco " +
								    "FROM   tabela_preco_cliente t " +
										   "INNER JOIN tabela_preco tp ON tp.codigo = t.codigo_tabela_preco " +
								    "WHERE  t.codigo_cliente = ? AND tp.marcador LIKE ?", new String[] {String.valueOf(codigoCliente), marcador});
		
		// marcador is used as a LIKE pattern, so it may hold % or _ wildcards. Only the first
		// matching row is used, and null is returned when no row matches.
		if (cursor.moveToFirst()) {
			tabelaPrecoCliente = new TabelaPrecoCliente();
			tabelaPrecoCliente.setCodigoTabelaPreco(cursor.getInt(0));
			tabelaPrecoCliente.setCodigoCliente(codigoCliente);
		}
		cursor.close();
		DBConexao.close();
		
		return tabelaPrecoCliente;
	}
}
