/*
 * Loads and reads the subgroup table. povoar replaces the whole table inside one transaction from
 * an XML list, using SubgrupoLista to walk the entries and a single compiled insert. obter reads
 * every row back as new Subgrupo objects, sorted by code or by name. Both open the shared
 * connection and close it again before returning.
 */
package com.zalbetec.subgrupo.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.subgrupo.modelo.Subgrupo;
import com.zalbetec.subgrupo.modelo.SubgrupoLista;

import java.util.ArrayList;
import java.util.Iterator;

public class SubgrupoSQLite {
	
  /**
   * Working slot reused by both methods; it holds no meaning between calls.
   */
  private Subgrupo lSubgrupo; 

//---------------------------------------------------------------------------- 
  //-- Tabela subgrupo - IO ------------------------------------------------
//---------------------------------------------------------------------------- 
  
  public String povoar(StringBuilder pstXMLLista) {
	// Empty means success; on failure the message is returned wrapped in ERRO tags.
	String lstErro = "";
		    
    SQLiteDatabase db = DBConexao.open(); 

    try{
      db.beginTransaction();
      try {
      // The delete sits inside the transaction, so a failed insert rolls back and the old rows
      // remain.
      db.execSQL("DELETE FROM subgrupo");
      
      Iterator<Subgrupo> it = new SubgrupoLista(pstXMLLista);
      // The insert is compiled only when at least one element exists; an empty list just clears
      // the table.
      if (it.hasNext()) {
        SQLiteStatement sqlInsert = db.compileStatement(
    	  "INSERT INTO subgrupo(codigo, nome) VALUES(?, ?)");

        try {
        while (it.hasNext()) {
          // Reusing the iterator's single object works here because its values are bound and
          // executed before the next call.
          lSubgrupo = it.next();

          sqlInsert.bindLong(1, lSubgrupo.getCodigo());
          sqlInsert.bindString(2, lSubgrupo.getNome());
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
      lstErro = "<ERRO>" + e.getMessage() + "</ERRO>"; 
    }
    
    // Reached on both success and failure, since the catch returns nothing early.
    DBConexao.close();

    return lstErro;
  }
  
//---------------------------------------------------------------------------- 
  
  public ArrayList<ORObject> obter(boolean resultadoPorCodigo) {
    ArrayList<ORObject> lasSubgrupo = new ArrayList<ORObject>();
    
    SQLiteDatabase db = DBConexao.open(); 

    Cursor cursor;
    if (resultadoPorCodigo) {
      // The sort column matches the display order that each Subgrupo's toString will use.
      cursor = db.rawQuery("SELECT codigo, nome FROM subgrupo ORDER BY codigo", new String[] { });
    } else {
      cursor = db.rawQuery("SELECT codigo, nome FROM subgrupo ORDER BY nome", new String[] { });
    }
    
    if (cursor.moveToFirst()) {
      do {
        lSubgrupo = new Subgrupo(resultadoPorCodigo);
        // The code is read as text and parsed, so a non-numeric value throws NumberFormatException
        // out of this method.
        lSubgrupo.setCodigo(Integer.parseInt(cursor.getString(0)));
        lSubgrupo.setNome(cursor.getString(1));
          
        lasSubgrupo.add(lSubgrupo);
      } while (cursor.moveToNext());
    } 
    
    cursor.close();
    DBConexao.close();
    
    return lasSubgrupo;  
  }

}
