/*
 * Replaces and reads the fabricante_pre_pedido table through DBConexao. povoar deletes all rows
 * and inserts one row per fragment from the XML buffer, all inside one transaction. obter returns
 * every stored code in ascending order. Each method opens the connection and closes it before
 * returning.
 */
package com.zalbetec.fabricantePrePedido.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.db.DBConexao;
import com.zalbetec.fabricantePrePedido.modelo.FabricantePrePedido;
import com.zalbetec.fabricantePrePedido.modelo.FabricantePrePedidoLista;
import com.zalbetec.ormob.ORObject;

import java.util.ArrayList;
import java.util.Iterator;

public class FabricantePrePedidoSQLite
{
	private FabricantePrePedido lFabricantePrePedido;
	
	public String povoar(StringBuilder pstXMLLista)
	{
		String lstErro = "";
		SQLiteDatabase db = DBConexao.open();
		SQLiteStatement sqlInsert = null;
		try
		{
			// The DELETE and the INSERTs share one transaction, so a failure on any entry rolls
			// back to the previous table contents instead of leaving the table half filled.
			db.beginTransaction();
			db.execSQL("DELETE FROM fabricante_pre_pedido");

			Iterator<FabricantePrePedido> it = new FabricantePrePedidoLista(pstXMLLista);
			
			// The statement is compiled only when at least one fragment exists, so an empty buffer
			// just empties the table.
			if (it.hasNext())
			{
				sqlInsert = db.compileStatement("INSERT INTO fabricante_pre_pedido(codigo_fabricante) VALUES(?)");
			
				while (it.hasNext())
				{
					lFabricantePrePedido = it.next();
					sqlInsert.bindLong(1, lFabricantePrePedido.getCodigoFabricante());
					sqlInsert.execute();
					sqlInsert.clearBindings();				
				}
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		catch (Exception e)
		{
			// Errors are returned wrapped in ERRO tags, and success returns the empty string.
			lstErro = "<ERRO>"+e.getMessage()+"</ERRO>";
		}
		finally
		{
			if (sqlInsert != null) sqlInsert.close();
			// Ends the transaction only if the try block stopped before doing so; because
			// setTransactionSuccessful was not reached, this rolls the transaction back.
			if (db.inTransaction()) db.endTransaction();
		}
		
		DBConexao.close();

		return lstErro;
	}
	
	public ArrayList<ORObject> obter()
	{
		ArrayList<ORObject>	lasFabricantePrePedido = new ArrayList<ORObject>();
		
		SQLiteDatabase db = DBConexao.open();
		
		Cursor cursor = db.rawQuery("SELECT codigo_fabricante FROM fabricante_pre_pedido ORDER BY codigo_fabricante", new String[]{});
		
		if (cursor.moveToFirst())
		{
			do
			{
				lFabricantePrePedido = new FabricantePrePedido();
				// A new object is built for each row because the list keeps every one.
				lFabricantePrePedido.setCodigoFabricante(Integer.parseInt(cursor.getString(0)));
				
				lasFabricantePrePedido.add(lFabricantePrePedido);
			}
			while (cursor.moveToNext());		
		}

		cursor.close();
		
		DBConexao.close();			
		
		return lasFabricantePrePedido;
	}
}
