/*
 * Stores marker strings per seller in vendedor_marcador. povoar replaces the whole table from an
 * XML list inside a transaction. obter returns one seller's markers as model objects, and
 * obterMarcadores returns them as a plain array. encontrar returns one copy of a given marker for
 * every row holding it, whatever the seller. Each method opens the shared DBConexao connection and
 * closes it before returning.
 */
package com.zalbetec.vendedor.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.vendedor.modelo.VendedorMarcador;
import com.zalbetec.vendedor.modelo.VendedorMarcadorLista;

import java.util.ArrayList;
import java.util.Iterator;

public class VendedorMarcadorSQLite {

    /**
     * Returns "" on success, or the exception message in ERRO tags. On any failure the transaction
     * ends without being marked successful, so the earlier contents survive.
     */
    public String povoar(StringBuilder pxmlLista){
        VendedorMarcador         lVendedorMarcador;

        String lstErro = "";
        SQLiteDatabase db = DBConexao.open();

        try{
            db.beginTransaction();

            String sql = "DELETE FROM vendedor_marcador";
            db.execSQL(sql);

            // Any exception thrown while building or walking the list is caught below. By then the
            // delete has run but nothing is committed, so the delete is rolled back.
            Iterator<VendedorMarcador> lVendedorMarcadorLista = new VendedorMarcadorLista(pxmlLista);
            if (lVendedorMarcadorLista.hasNext()) {
                // The tab characters are only whitespace to SQLite and do not change the
                // statement.
                sql = "INSERT INTO \tvendedor_marcador(codigo_vendedor, marcador) VALUES\t(?, ?)";
                SQLiteStatement sqlInsert = db.compileStatement(sql);

                try {
                    while(lVendedorMarcadorLista.hasNext()){
                        lVendedorMarcador = lVendedorMarcadorLista.next();

                        sqlInsert.bindLong  (1, lVendedorMarcador.getCodigoVendedor());
                        // A null marker makes bindString throw, which aborts and rolls back the
                        // whole load.
                        sqlInsert.bindString(2, lVendedorMarcador.getMarcador());

                        sqlInsert.execute();

                        sqlInsert.clearBindings();
                    }
                } finally {
                    sqlInsert.close();
                }
            }

            // The commit mark and endTransaction sit at the end of the try. If anything earlier
            // throws, the catch ends the transaction without the mark.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        catch(Exception e){
            // This ends the transaction only if it is still open, so a failure in beginTransaction
            // or after endTransaction does not trigger a second end.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
        }

        DBConexao.close();

        return lstErro;
    }

    /**
     * Only marcador is selected; codigoVendedor is copied from the argument into each object. The
     * list is empty when the seller has no markers.
     */
    public ArrayList<ORObject> obter(int codigoVendedor){
        String           []larParam;
        VendedorMarcador lVendedorMarcador;

        larParam = new String[] { };

        ArrayList<ORObject> lasVendedorMarcador = new ArrayList<ORObject>();

        String lstSQL = "SELECT marcador " +
                          "FROM vendedor_marcador " +
                         "WHERE codigo_vendedor = ? ";
        larParam = Biblioteca.addString(larParam, String.valueOf(codigoVendedor));

        SQLiteDatabase db = DBConexao.open();

        Cursor cur = db.rawQuery(lstSQL, larParam);
        if (cur.moveToFirst()) {
            do {
                lVendedorMarcador = new VendedorMarcador();
                lVendedorMarcador.setCodigoVendedor(codigoVendedor);
                lVendedorMarcador.setMarcador(cur.getString(0));

                lasVendedorMarcador.add(lVendedorMarcador);
            } while (cur.moveToNext());
        }
        cur.close();
        DBConexao.close();

        return lasVendedorMarcador;
    }

    public String []obterMarcadores(int codigoVendedor){
        String           []larParam;

        larParam = new String[] { };

        String lstSQL = "SELECT marcador " +
                "FROM vendedor_marcador " +
                "WHERE codigo_vendedor = ? ";
        larParam = Biblioteca.addString(larParam, String.valueOf(codigoVendedor));
        SQLiteDatabase db = DBConexao.open();
        Cursor cur = db.rawQuery(lstSQL, larParam);
        // The array is sized to the row count. Each loop step advances the cursor from before the
        // first row, so index i reads row i, and no rows give a zero-length array.
        String []marcadores = new String[cur.getCount()];
        for (int i = 0; i < cur.getCount(); i++){
            cur.moveToNext();
            marcadores[i] = cur.getString(0);
        }
        cur.close();
        DBConexao.close();

        return marcadores;
    }

    /**
     * Matches on the marker text across all sellers and returns one copy per matching row. Callers
     * only check whether the array is empty.
     */
    public String []encontrar(String marcador){
        String           []larParam;

        larParam = new String[] { };

        String lstSQL = "SELECT marcador " +
                "FROM vendedor_marcador " +
                "WHERE marcador = ? ";
        larParam = Biblioteca.addString(larParam, marcador);
        SQLiteDatabase db = DBConexao.open();
        Cursor cur = db.rawQuery(lstSQL, larParam);
        String []marcadores = new String[cur.getCount()];
        for (int i = 0; i < cur.getCount(); i++){
            cur.moveToNext();
            marcadores[i] = cur.getString(0);
        }
        cur.close();
        DBConexao.close();

        return marcadores;
    }

}
