/*
 * Loads combos with their groups and products from the SQLite tables combo, combo_grupo and
 * combo_produto, and rebuilds each of those tables from an XML list. Each method opens the
 * connection through DBConexao at its start and closes it before a normal return. The readers turn
 * rows into model objects. Each loader replaces the whole content of one table inside a single
 * transaction and reports failure as a returned string rather than an exception. The three loaders
 * are independent, so callers refresh each table separately.
 */
package com.zalbetec.combo.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.combo.modelo.Combo;
import com.zalbetec.combo.modelo.ComboGrupo;
import com.zalbetec.combo.modelo.ComboGrupoLista;
import com.zalbetec.combo.modelo.ComboLista;
import com.zalbetec.combo.modelo.ComboProduto;
import com.zalbetec.combo.modelo.ComboProdutoLista;
import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.ORObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComboSQLite {
	
	/**
	 * Returns every combo ordered by codigo, without groups or products; an empty table gives an
	 * empty list.
	 */
	public ArrayList<ORObject> obter() {
		ArrayList<ORObject> lasCombo = new ArrayList<ORObject>();
		Combo lCombo;
		
		SQLiteDatabase db = DBConexao.open();
			
		// Obter os combos
		String lstQuery = "SELECT codigo, nome, valor_bonificacao " +
						  "FROM   combo " +
						  "ORDER BY codigo";
 
        Cursor cursor = db.rawQuery(lstQuery, new String[]{});
        // moveToFirst is false on an empty result, which skips the do-while so no row is read that
        // is not there.
        if (cursor.moveToFirst()) {
            do {
            	lCombo = new Combo();
            	// Columns are read as text and parsed into int and BigDecimal, so a NULL or
            	// non-numeric column makes the parse throw.
            	lCombo.setCodigo(Integer.parseInt(cursor.getString(0)));
            	lCombo.setNome(cursor.getString(1));
            	lCombo.setValorBonificacao(new BigDecimal(cursor.getString(2)));
            	lasCombo.add(lCombo);
            } while (cursor.moveToNext());
        }
        
        cursor.close();
		DBConexao.close();

		return lasCombo;
	}
	
	/**
	 * Returns the combo with the given codigo, filled with its groups ordered by codigo and each
	 * group's products ordered by codigo_produto, or null when no combo row matches.
	 */
	public ORObject obter(int codigo) {
		Combo lCombo = null;
		ComboGrupo comboGrupoProduto;
		ComboProduto comboProduto;

		String lstQuery;
		
		SQLiteDatabase db = DBConexao.open();
			
		// Obter o combo
		lstQuery = "SELECT codigo, nome, valor_bonificacao " +
				   "FROM   combo " +
				   "WHERE  codigo = ?";
 
        Cursor cursor = db.rawQuery(lstQuery, new String[]{String.valueOf(codigo)});
        if (cursor.moveToFirst()) {
        	lCombo = new Combo();
        	lCombo.setCodigo(Integer.parseInt(cursor.getString(0)));
        	lCombo.setNome(cursor.getString(1));
        	lCombo.setValorBonificacao(new BigDecimal(cursor.getString(2)));
            // The combo cursor is closed here because the same variable is reused for the group
            // query.
            cursor.close();

        	// Obter os grupos de produtos do combo
    		lstQuery = "SELECT codigo_combo, codigo, nome, qtd " +
    					"FROM   combo_grupo " +
    					"WHERE  codigo_combo = ? " +
    					"ORDER BY codigo";
     
    		cursor = db.rawQuery(lstQuery, new String[]{String.valueOf(codigo)});
            if (cursor.moveToFirst()) {
                do {
                	comboGrupoProduto = new ComboGrupo();
                	comboGrupoProduto.setCodigoCombo(Integer.parseInt(cursor.getString(0)));
                	comboGrupoProduto.setCodigo(Integer.parseInt(cursor.getString(1)));
                	comboGrupoProduto.setNome(cursor.getString(2));
                	comboGrupoProduto.setQtd(Integer.parseInt(cursor.getString(3)));
	 				// Groups are attached to the combo first so the loop below can walk them
	 				// through getLstComboGrupo.
	 				lCombo.addComboGrupoProduto(comboGrupoProduto);
                } while (cursor.moveToNext());
            }
            cursor.close();
 
            // Obter os produtos de cada grupo
			lstQuery = "SELECT codigo_produto, valor " +
					   "FROM   combo_produto " +
					   "WHERE  codigo_combo = ? AND " +
					   "       codigo_combo_grupo = ? " +
					   "ORDER BY codigo_produto";
			
            // One product query runs per group, keyed by both the combo code and the group code,
            // so a combo with three groups issues three queries.
            for (ORObject lGrupo: lCombo.getLstComboGrupo()) {
            	comboGrupoProduto = (ComboGrupo) lGrupo;
            	
        		cursor = db.rawQuery(lstQuery, new String[]{String.valueOf(comboGrupoProduto.getCodigoCombo()),
        													String.valueOf(comboGrupoProduto.getCodigo())});
                if (cursor.moveToFirst()) {
                    do {
                    	comboProduto = new ComboProduto();
                    	comboProduto.setCodigoProduto(Integer.parseInt(cursor.getString(0)));
                    	comboProduto.setValor(new BigDecimal(cursor.getString(1)));
                    	// The product query does not select the key columns, so the combo and
                    	// group codes are copied from the owning group.
                    	comboProduto.setCodigoCombo(comboGrupoProduto.getCodigoCombo());
                    	comboProduto.setCodigoComboGrupo(comboGrupoProduto.getCodigo());
        	 			comboGrupoProduto.addComboProduto(comboProduto);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }

        cursor.close();
		DBConexao.close();

		return lCombo;
	}
	
	/**
	 * Replaces the whole combo table with the combos parsed from the XML list. It returns an empty
	 * string on success, or the exception message wrapped in ERRO tags. The delete and the inserts
	 * share one transaction, so an exception inside the try leaves the previous rows in place.
	 */
	public String povoar(StringBuilder pstXMLLista) {
		String lstErro = "";
		SQLiteDatabase db = DBConexao.open();
		SQLiteStatement sqlInsert = null;
		
		// Preencher a tabela de acordo fornecida via XML
        try {
        	// Limpar a tabela
        	db.beginTransaction();
        	// All existing rows are deleted before inserting, so an XML list with no combos leaves
        	// the table empty once committed.
        	db.execSQL("DELETE FROM combo");
 	
        	Iterator<Combo> it = new ComboLista(pstXMLLista);
        	// The insert statement is compiled only when at least one combo is present, which is
        	// why the finally block checks it for null.
        	if (it.hasNext()) {
	        	// Ligar ao SQLITE
        		sqlInsert = db.compileStatement("INSERT INTO combo(codigo, nome, valor_bonificacao) " +
		        				                              "VALUES(?, ?, ?)");
	
		        while(it.hasNext()) {
		        	Combo lCombo = it.next();
		        	sqlInsert.bindLong(1, lCombo.getCodigo());
		        	sqlInsert.bindString(2, lCombo.getNome());
		        	// The BigDecimal is bound as a double, so the stored value has double
		        	// precision rather than the exact decimal.
		        	sqlInsert.bindDouble(3, lCombo.getValorBonificacao().doubleValue());
		        	sqlInsert.execute();
		        	// Clearing the bindings lets each row start from unbound parameters while the
		        	// compiled statement is reused.
		        	sqlInsert.clearBindings();
		        }
        	}
        	
        	// Efetivar a transação
        	db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
        	// Ending the transaction without setTransactionSuccessful rolls back the delete and
        	// any inserts already made.
        	if (db.inTransaction()) db.endTransaction();
        	// getMessage may return null, which puts the text null between the tags.
        	lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
        } finally {
        	if (sqlInsert != null) sqlInsert.close();
        }
        DBConexao.close();

		return lstErro;
	}
	
	/**
	 * Follows the same replace-all flow as povoar for combo_grupo, binding codigo_combo, codigo,
	 * nome and qtd for each group, and returns an empty string or an ERRO-tagged message.
	 */
	public String povoarComboGrupoProduto(StringBuilder pstXMLLista) {
		String lstErro = "";
		SQLiteDatabase db = DBConexao.open();
		SQLiteStatement sqlInsert = null;
		
		// Preencher a tabela de acordo fornecida via XML
        try {
        	// Limpar a tabela
        	db.beginTransaction();
        	db.execSQL("DELETE FROM combo_grupo");
 	
        	Iterator<ComboGrupo> it = new ComboGrupoLista(pstXMLLista);
        	if (it.hasNext()) {
	        	// Ligar ao SQLITE
        		sqlInsert = db.compileStatement("INSERT INTO combo_grupo(codigo_combo, codigo, nome, qtd) " +
		        				                             "VALUES(?, ?, ?, ?)");
	
		        while(it.hasNext()) {
		        	ComboGrupo lComboGrupoProduto = it.next();
		        	sqlInsert.bindLong(1, lComboGrupoProduto.getCodigoCombo());
		        	sqlInsert.bindLong(2, lComboGrupoProduto.getCodigo());
		        	sqlInsert.bindString(3, lComboGrupoProduto.getNome());
		        	sqlInsert.bindLong(4, lComboGrupoProduto.getQtd());
		        	sqlInsert.execute();
		        	sqlInsert.clearBindings();
		        }
        	}
        	
        	// Efetivar a transação
        	db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
        	if (db.inTransaction()) db.endTransaction();
        	lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
        } finally {
        	if (sqlInsert != null) sqlInsert.close();
        }
        DBConexao.close();

		return lstErro;
	}
	
	/**
	 * Follows the same replace-all flow for combo_produto; each row stores its combo and group
	 * codes, which obter(int) uses to attach products to their groups.
	 */
	public String povoarComboProduto(StringBuilder pstXMLLista) {
		String lstErro = "";
		SQLiteDatabase db = DBConexao.open();
		SQLiteStatement sqlInsert = null;
		
		// Preencher a tabela de acordo fornecida via XML
        try {
        	// Limpar a tabela
        	db.beginTransaction();
        	db.execSQL("DELETE FROM combo_produto");
 	
        	Iterator<ComboProduto> it = new ComboProdutoLista(pstXMLLista);
        	if (it.hasNext()) {
	        	// Ligar ao SQLITE
        		sqlInsert = db.compileStatement("INSERT INTO combo_produto(codigo_produto, codigo_combo, codigo_combo_grupo, valor) " +
		        				                              "VALUES(?, ?, ?, ?)");

		        while(it.hasNext()) {
		        	ComboProduto lComboProduto = it.next();
		        	sqlInsert.bindLong(1, lComboProduto.getCodigoProduto());
		        	sqlInsert.bindLong(2, lComboProduto.getCodigoCombo());
		        	sqlInsert.bindLong(3, lComboProduto.getCodigoComboGrupo());
		        	// valor is bound as a double, the same way valor_bonificacao is bound in
		        	// povoar.
		        	sqlInsert.bindDouble(4, lComboProduto.getValor().doubleValue());
		        	sqlInsert.execute();
		        	sqlInsert.clearBindings();
		        }
        	}
        	
        	// Efetivar a transação
        	db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
        	if (db.inTransaction()) db.endTransaction();
        	lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
        } finally {
        	if (sqlInsert != null) sqlInsert.close();
        }
        DBConexao.close();

		return lstErro;
	}
	
	public List<ORObject> obterComboGrupoProduto(int codigo) {
		ArrayList<ORObject> lasComboGrupoProduto = new ArrayList<ORObject>();
		
		DBConexao.open();
		DBConexao.close();

		return lasComboGrupoProduto;
	}
}
