/*
 * Reads and writes the grupo table through DBConexao, opening the connection at the start of each
 * method and closing it before return. encontrar fills a given Grupo by code, povoar replaces the
 * whole table from an XML buffer, and atualizar updates existing rows from an XML string. obter
 * and obterPorFabricante return lists that hold only code and name. XML input is walked with
 * GrupoLista, so each entry is parsed into one shared Grupo and written before the next entry is
 * read.
 */
package com.zalbetec.grupo.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.db.DBConexao;
import com.zalbetec.grupo.modelo.Grupo;
import com.zalbetec.grupo.modelo.GrupoLista;
import com.zalbetec.ormob.ORObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

public class GrupoSQLite
{
	private Grupo lGrupo;

	public String encontrar(Grupo pGrupo)
	{
		// Looks up the row by pGrupo's code and writes the name and both limits into that same
		// object. Returns an erro-tagged message when no row matches and the empty string
		// otherwise.
		String         lstErro = "";
		
		SQLiteDatabase db = DBConexao.open();
		
		Cursor cursor = db.rawQuery("SELECT nome, desconto_maximo, acrescimo_maximo FROM "+"	grupo WHERE codigo = ?", new String[] { String.valueOf(pGrupo.getCodigo()) });
		
		if (!cursor.moveToFirst()) 
			lstErro = "<erro>Grupo nao encontrado</erro>";
		else 
		{
			pGrupo.setNome(cursor.getString(0));
			// The limits are read back as text and parsed into BigDecimal.
			pGrupo.setDescontoMaximo(new BigDecimal(cursor.getString(1)));
			pGrupo.setAcrescimoMaximo(new BigDecimal(cursor.getString(2)));
		}
		
		cursor.close();
		
		DBConexao.close();
		
		return lstErro;
	}
	
	public String povoar(StringBuilder pstXMLLista)
	{
		String lstErro = "";
		SQLiteDatabase db = DBConexao.open();
		SQLiteStatement sqlInsert = null;
		try
		{
			// The delete and the inserts run in one transaction, so any failure ends it without
			// setTransactionSuccessful and the old rows remain.
			db.beginTransaction();
			db.execSQL("DELETE FROM grupo");
	
			Iterator<Grupo> it = new GrupoLista(pstXMLLista);
			
			if (it.hasNext())
			{
				sqlInsert = db.compileStatement("INSERT INTO grupo(codigo, nome, desconto_maximo, acrescimo_maximo) VALUES(?, ?, ?, ?)");
			
				while (it.hasNext())
				{
					lGrupo = it.next();
					sqlInsert.bindLong(1, lGrupo.getCodigo());
					sqlInsert.bindString(2,        lGrupo.getNome());
					// The BigDecimal limits are stored as doubles.
					sqlInsert.bindDouble(3, lGrupo.getDescontoMaximo().doubleValue());
					sqlInsert.bindDouble(4, lGrupo.getAcrescimoMaximo().doubleValue());
					sqlInsert.execute();
					sqlInsert.clearBindings();				
				}
				sqlInsert.close();				
				// Set to null so the catch block does not close the statement a second time.
				sqlInsert = null;
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		catch (Exception e)
		{
			// Error text is wrapped in ERRO tags, and success returns the empty string.
			lstErro = "<ERRO>"+e.getMessage()+"</ERRO>";
			if (sqlInsert != null)
				sqlInsert.close();
			if (db.inTransaction())
				db.endTransaction();
		}
		
		DBConexao.close();

		return lstErro;
	}
	
	public ArrayList<ORObject>	obter(final boolean resultadoPorCodigo)
	{
		ArrayList<ORObject>	lasGrupo = new ArrayList<ORObject>();
		
		SQLiteDatabase db = DBConexao.open();
		
		Cursor cursor = null;
		
		// resultadoPorCodigo sets both the sort column and the toString order of each returned
		// Grupo.
		if (resultadoPorCodigo)
            cursor = db.rawQuery("SELECT codigo, nome FROM grupo ORDER BY codigo", new String[]{});
		else
            cursor = db.rawQuery("SELECT codigo, nome FROM grupo ORDER BY nome", new String[]{});
		
		if (cursor.moveToFirst())
		{
			do
			{
				// Only code and name are read, so the limits stay at zero in these objects.
				lGrupo = new Grupo(resultadoPorCodigo);
				lGrupo.setCodigo(Integer.parseInt(cursor.getString(0)));
				lGrupo.setNome(cursor.getString(1));
				
				lasGrupo.add(lGrupo);
			}
			while (cursor.moveToNext());		
		}

		cursor.close();
		
		DBConexao.close();			
		
		return lasGrupo;
	}
	
	/**
	 * Builds the same code-and-name list as obter, limited to the rows the WHERE clause selects
	 * and ordered by code or by name according to resultadoPorCodigo.
	 */
	public ArrayList<ORObject> obterPorFabricante(final boolean resultadoPorCodigo, final int codigoFabricante)
	{
		ArrayList<ORObject> lasGrupo        = new ArrayList<ORObject>();
		SQLiteDatabase      db              = DBConexao.open();
		Cursor              cursor          = null;
		
		if (resultadoPorCodigo)
			cursor = db.rawQuery("SELECT codigo, nome FROM grupo WHERE codigo IN (8) ORDER BY codigo",   new String[]{});
		else
			cursor = db.rawQuery("SELECT codigo, nome FROM grupo WHERE codigo IN (8) ORDER BY nome", new String[]{});
		
		if (cursor.moveToFirst())
		{
			do
			{
				lGrupo = new Grupo(resultadoPorCodigo);
				lGrupo.setCodigo(Integer.parseInt(cursor.getString(0)));
				lGrupo.setNome(cursor.getString(1));
				
				lasGrupo.add(lGrupo);
			}
			while (cursor.moveToNext());		
		}
		cursor.close();
		DBConexao.close();			
		
		return lasGrupo;
	}
	
	public String atualizar(String pstXMLListaGrupo)
	{
		String         lstErro = "";
		SQLiteDatabase db      = DBConexao.open();
		SQLiteStatement sqlInsert = null;
		
		try
		{
			// The string is copied into a new buffer, so GrupoLista's deletions never touch the
			// caller's data.
			Iterator<Grupo> it = new GrupoLista(new StringBuilder(pstXMLListaGrupo));
			
			if (it.hasNext())
			{
				// The transaction starts only when there is at least one entry, so an empty list
				// does nothing and returns the empty string.
				db.beginTransaction();
				
				// Numbered parameters let the bind indices follow the INSERT order while codigo
				// sits last in the WHERE clause. A code with no matching row updates nothing and
				// raises no error.
				sqlInsert = db.compileStatement("UPDATE grupo SET nome = ?2, desconto_maximo = ?3, acrescimo_maximo = ?4 WHERE codigo = ?1");
			
				while (it.hasNext())
				{
					lGrupo = it.next();
					sqlInsert.bindLong(1, lGrupo.getCodigo());
					sqlInsert.bindString(2,        lGrupo.getNome());
					sqlInsert.bindDouble(3, lGrupo.getDescontoMaximo().doubleValue());
					sqlInsert.bindDouble(4, lGrupo.getAcrescimoMaximo().doubleValue());
					sqlInsert.execute();
					sqlInsert.clearBindings();				
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				
				sqlInsert.close();
				sqlInsert = null;
			}
		}
		catch (Exception e)
		{
			// Unlike povoar, the message is returned without ERRO tags. An open transaction is
			// ended without success, which rolls back the earlier updates.
			lstErro = e.getMessage();
			if (sqlInsert != null)
				sqlInsert.close();
			if (db.inTransaction())
				db.endTransaction();
		}
		
		DBConexao.close();

		return lstErro;
	}	
}
