/*
 * Loads and queries the tabela_preco table through DBConexao, and each method opens and closes the
 * connection itself. povoar replaces every row with the records parsed by TabelaPrecoLista inside
 * one transaction. obter reads them back, mapping NULL rebaixa codes to -1, the value povoar
 * leaves unbound. obterPorCliente and obterTabelaPrecoPorMarcadores select tables by marker: the
 * first goes through the client's markers in cliente_marcador, and the second uses an explicit
 * list of markers.
 */
package com.zalbetec.tabelaPreco.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.tabelaPreco.modelo.TabelaPreco;
import com.zalbetec.tabelaPreco.modelo.TabelaPrecoLista;

import java.util.ArrayList;
import java.util.Iterator;

public class TabelaPrecoSQLite {
	
	//Objetos Auxiliares
	private TabelaPreco lTabelaPreco;
	
	public TabelaPrecoSQLite() {
	}

	//Monta a lista de parâmetros da cláusula IN, um para cada marcador
	private String montarParametros(String[] marcadores) {
		
		// Builds one placeholder per element, separated by commas. For three markers the result is
		// ?,?,? and for an empty array it is an empty string.
		String listaMarcadores = "";
		
		for (int i = 0; i < marcadores.length; i++) {
			listaMarcadores += "?";
			if (i < marcadores.length - 1) {
				listaMarcadores += ",";
			}
		}
		return listaMarcadores;
	}
	
	public String povoar(StringBuilder pstXMLLista) {
		String lstErro = "";
		
		SQLiteDatabase db = DBConexao.open();
		SQLiteStatement sqlInsert = null;
		try {
			db.beginTransaction();
			
			//Limpa a tabela de Tabela de Preço...
			db.execSQL("DELETE FROM tabela_preco");
			
			//Trata os dados recebidos...
			Iterator<TabelaPreco> it = new TabelaPrecoLista(pstXMLLista);
			if(it.hasNext()) {
				// Compiled only when the list has at least one record, then reused for each row.
				sqlInsert = db.compileStatement("INSERT INTO tabela_preco(codigo, nome, marcador, marcador_equipe, tabela_padrao, codigo_tabela_rebaixa) VALUES(?, ?, ?, ?, ?, ?)");
				while(it.hasNext()) {
					lTabelaPreco = it.next();
				    sqlInsert.bindLong(1,  lTabelaPreco.getCodigo());
				    sqlInsert.bindString(2,  lTabelaPreco.getNome());
				    	
				    // Empty or null markers are left unbound, and SQLite stores an unbound
				    // parameter as NULL.
				    if ((lTabelaPreco.getMarcador() != null) && (!lTabelaPreco.getMarcador().isEmpty())){
				    	sqlInsert.bindString(3,  lTabelaPreco.getMarcador());	
				    }
				    if ((lTabelaPreco.getMarcadorEquipe() != null) && (!lTabelaPreco.getMarcadorEquipe().isEmpty())){
				    	sqlInsert.bindString(4,  lTabelaPreco.getMarcadorEquipe());		    	
				    }
				    sqlInsert.bindLong(5,  lTabelaPreco.getTabelaPadrao() == true ? 1L : 0L);
				    // A rebaixa code of -1 means none, so it is likewise left NULL.
				    if (lTabelaPreco.getCodigoTabelaRebaixa() != -1) {
				    	sqlInsert.bindLong(6,  lTabelaPreco.getCodigoTabelaRebaixa());
				    }
					sqlInsert.execute();
					// clearBindings is needed because columns 3, 4 and 6 are bound only under a
					// condition. Without it, a row with no marker would keep the previous row's
					// value.
					sqlInsert.clearBindings();
				}
			}					
			// Reached only when every insert succeeded. The catch ends the transaction without
			// marking it successful, which also rolls back the delete, and the error is returned
			// wrapped in ERRO tags.
			db.setTransactionSuccessful();
			db.endTransaction();
			
		} catch (Exception e) {
			lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
			if (db.inTransaction()) {
				db.endTransaction();
			}
		} finally {
			if (sqlInsert != null) {
				sqlInsert.close();
			}
		}
		DBConexao.close();
		
		return(lstErro);	
	}

	public ArrayList<ORObject> obter() {
		
		ArrayList<ORObject> lasTabelaPreco = new ArrayList<ORObject>();
		SQLiteDatabase db = DBConexao.open();
		Cursor cursor = db.rawQuery("SELECT codigo, nome, marcador, marcador_equipe, tabela_padrao, codigo_tabela_rebaixa "
								  + "FROM tabela_preco "
								  + "ORDER BY codigo", new String[]{});
	
		if (cursor.moveToFirst()) {
			// Percorrendo todas as linhas e adicionando à lista
			do {
				lTabelaPreco = new TabelaPreco();
				lTabelaPreco.setCodigo(cursor.getInt(0));
				lTabelaPreco.setNome(cursor.getString(1));
				lTabelaPreco.setMarcador(cursor.getString(2));
				lTabelaPreco.setMarcadorEquipe(cursor.getString(3));
				lTabelaPreco.setTabelaPadrao(cursor.getInt(4) != 0 ? true : false);
				// A NULL in codigo_tabela_rebaixa becomes -1, the same value povoar skips when
				// binding.
				lTabelaPreco.setCodigoTabelaRebaixa(cursor.isNull(5) ? -1 : cursor.getInt(5));
				
				lasTabelaPreco.add(lTabelaPreco);
			} while (cursor.moveToNext());
		}
		cursor.close();
		DBConexao.close();

		return(lasTabelaPreco);
	}
	
	public TabelaPreco obterPorCliente(Integer codigoCliente, String marcador){

		TabelaPreco tabelaPreco = null;
		SQLiteDatabase db = DBConexao.open();

		//Busca a tabela de preço pelos marcadores do cliente
		Cursor cursor = db.rawQuery("SELECT t.codigo, t.nome, t.marcador, t.marcador_equipe, t.tabela_padrao, t.codigo_tabela_rebaixa " +
				"FROM   tabela_preco t " +
				"          INNER JOIN cliente_marcador cm ON cm.marcador = t.marcador " +
				"WHERE  cm.codigo_cliente = ? AND t.marcador LIKE ?", new String[] {String.valueOf(codigoCliente), marcador});

		// The LIKE pattern may carry wildcards. Only the first row is turned into a TabelaPreco,
		// and null means no match.
		if (cursor.moveToFirst()) {
			tabelaPreco = new TabelaPreco();
			tabelaPreco.setCodigo(Integer.parseInt(cursor.getString(0)));
			tabelaPreco.setNome(cursor.getString(1));
			tabelaPreco.setMarcador(cursor.getString(2));
			tabelaPreco.setMarcadorEquipe(cursor.getString(3));
			tabelaPreco.setTabelaPadrao(cursor.getInt(4) != 0 ? true : false);
			tabelaPreco.setCodigoTabelaRebaixa(cursor.getInt(5));
		}
		cursor.close();
		DBConexao.close();

		return tabelaPreco;
	}
	
	public TabelaPreco[] obterTabelaPrecoPorMarcadores(String[] marcadoresCliente, String[] marcadoresEquipe){
		
		SQLiteDatabase db = DBConexao.open();

		// Marker values go in as bound arguments, and only the placeholder list enters the SQL
		// text. For the markers A and B the clause becomes IN (?,?) with arguments A and B.
		String marcadorCliente = montarParametros(marcadoresCliente);
		String[] argumentos = new String[marcadoresCliente.length];
		for (int i = 0; i < marcadoresCliente.length; i++) {
			argumentos[i] = marcadoresCliente[i];
		}

		String query = "SELECT t.codigo, t.nome, t.marcador, t.marcador_equipe, t.tabela_padrao, t.codigo_tabela_rebaixa " +
					   "FROM   tabela_preco t " +
					   "WHERE  t.marcador IN (" + marcadorCliente + ") ";

		//Busca as tabelas de preço cujo marcador está entre os marcadores do cliente
		Cursor cursor = db.rawQuery(query, argumentos);

		// The array is sized from the row count and filled by position, so its order is the
		// cursor's order. When no row matches, the result is an empty array.
		TabelaPreco[] tabelasPreco = new TabelaPreco[cursor.getCount()];
		
		for(int i = 0 ; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);	
			TabelaPreco tabelaPreco = new TabelaPreco();
			tabelaPreco.setCodigo(Integer.parseInt(cursor.getString(0)));
			tabelaPreco.setNome(cursor.getString(1));
			tabelaPreco.setMarcador(cursor.getString(2));
			tabelaPreco.setMarcadorEquipe(cursor.getString(3));
			tabelaPreco.setTabelaPadrao(cursor.getInt(4) != 0 ? true : false);
			tabelaPreco.setCodigoTabelaRebaixa(cursor.getInt(5));
			
			tabelasPreco[i] = tabelaPreco;
		}

		cursor.close();
		DBConexao.close();

		return tabelasPreco;
	}	
}
