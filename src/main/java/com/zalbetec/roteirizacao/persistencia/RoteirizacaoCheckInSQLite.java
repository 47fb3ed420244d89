/*
 * Stores the life of a visit in the local SQLite table roteirizacao_checkin: an insert at
 * check-in, then updates for the order, the no-sale reason, check-out, cancelling a check-out, and
 * a "sent on" date for each event. Each write method opens the connection through DBConexao, runs
 * one statement in its own transaction and closes the connection. It returns an empty string on
 * success or the exception message wrapped in <ERRO></ERRO> on failure. The two readers return the
 * open check-in of a client, and the checked-out rows whose check-out has not yet been marked as
 * sent.
 */
package com.zalbetec.roteirizacao.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.db.DBConexao;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoCheckIn;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RoteirizacaoCheckInSQLite {

    /**
     * Inserts a row with only the check-in columns filled. The order, no-sale and check-out
     * columns are set later by updates keyed on checkin_id. While checkout_data_hora stays NULL,
     * obterCheckInEmAberto treats the row as open.
     */
    public String gravarCheckIn(RoteirizacaoCheckIn pRoteirizacaoCheckIn) {
        String lstErro = "";
        SQLiteDatabase db = DBConexao.open();

        SQLiteStatement sqlInsertCheckIn = null;
        try {
            db.beginTransaction();

            sqlInsertCheckIn = db.compileStatement(
                    "INSERT INTO" +
                            "   roteirizacao_checkin" +
                            "(" +
                            "   checkin_id," +
                            "   roteirizacao_id," +
                            "   codigo_cliente," +
                            "       " +
                            "   checkin_data_hora," +
                            "   checkin_lat," +
                            "   checkin_long" +
                            ")" +
                            "VALUES" +
                            "(?, ?, ?, ?, ?, ?)");
            // Android's bindString throws IllegalArgumentException on a null value. That exception
            // is caught below and returned as an <ERRO> string, so a check-in without an id or
            // coordinate is not stored.
            sqlInsertCheckIn.bindString(1, pRoteirizacaoCheckIn.getCheckInId());
            sqlInsertCheckIn.bindString(2, pRoteirizacaoCheckIn.getRoteirizacaoId());
            sqlInsertCheckIn.bindLong(3, pRoteirizacaoCheckIn.getCodigoCliente());

            // Timestamps are stored as epoch milliseconds from getTime() and read back with new
            // Date(getLong(...)), unlike the Date('now') text used by the "sent on" columns.
            sqlInsertCheckIn.bindLong(4, pRoteirizacaoCheckIn.getCheckInDataHora().getTime());
            sqlInsertCheckIn.bindString(5, pRoteirizacaoCheckIn.getCheckInLatitude());
            sqlInsertCheckIn.bindString(6, pRoteirizacaoCheckIn.getCheckInLongitude());
            sqlInsertCheckIn.execute();

            sqlInsertCheckIn.clearBindings();
            sqlInsertCheckIn.close();

            // The transaction must be marked successful before endTransaction; otherwise ending it
            // rolls the insert back.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            // The statement is closed and an open transaction is ended without being marked
            // successful, which rolls back the write.
            lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
            if (sqlInsertCheckIn != null) {
                sqlInsertCheckIn.close();
            }
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        // Runs on both the success and the failure path, so the connection is closed whether or
        // not the write worked.
        DBConexao.close();
        return lstErro;
    }

    /**
     * Records the order time and number on an existing check-in. An unknown checkin_id changes no
     * rows and still returns an empty string, because execute() does not report how many rows were
     * updated.
     */
    public String gravarPedido(RoteirizacaoCheckIn pRoteirizacaoCheckIn) {
        String lstErro = "";
        SQLiteDatabase db = DBConexao.open();

        SQLiteStatement sqlUpdateCheckIn = null;
        try {
            db.beginTransaction();

            sqlUpdateCheckIn = db.compileStatement(
                    "UPDATE roteirizacao_checkin" +
                            " SET pedido_data_hora = ?, pedido_numero = ?" +
                            " WHERE checkin_id = ?"
            );

            sqlUpdateCheckIn.bindLong(1, pRoteirizacaoCheckIn.getPedidoDataHora().getTime());
            sqlUpdateCheckIn.bindLong(2, pRoteirizacaoCheckIn.getPedidoNumero());

            sqlUpdateCheckIn.bindString(3, pRoteirizacaoCheckIn.getCheckInId());

            sqlUpdateCheckIn.execute();

            sqlUpdateCheckIn.clearBindings();
            sqlUpdateCheckIn.close();

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
            if (sqlUpdateCheckIn != null) {
                sqlUpdateCheckIn.close();
            }
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        DBConexao.close();
        return lstErro;
    }

    /**
     * Records when and why no sale was made for a check-in, with an optional note. The reason is
     * written as text so that obterCheckInCheckOutNaoEnviados can rebuild it.
     */
    public String gravarMotivoNaoPos(RoteirizacaoCheckIn pRoteirizacaoCheckIn) {
        String lstErro = "";
        SQLiteDatabase db = DBConexao.open();

        SQLiteStatement sqlUpdateCheckIn = null;
        try {
            db.beginTransaction();

            sqlUpdateCheckIn = db.compileStatement(
                    "UPDATE roteirizacao_checkin" +
                            " SET motivo_nao_pos_data_hora = ?, motivo_nao_pos = ?, motivo_nao_pos_obs = ?" +
                            " WHERE checkin_id = ?"
            );

            sqlUpdateCheckIn.bindLong(1, pRoteirizacaoCheckIn.getMotivoNaoPosDataHora().getTime());
            // Stored as the text of getMotivoNaoPos(). obterCheckInCheckOutNaoEnviados passes that
            // text back to setMotivoNaoPosEnum.
            sqlUpdateCheckIn.bindString(2, pRoteirizacaoCheckIn.getMotivoNaoPos().toString());
            // An empty note is written as NULL, and the reader then leaves the note unset. A null
            // note makes equals throw, which is returned as an <ERRO> string.
            if ( !pRoteirizacaoCheckIn.getMotivoNaoPosObs().equals("")) {
                sqlUpdateCheckIn.bindString(3, pRoteirizacaoCheckIn.getMotivoNaoPosObs());
            } else {
                sqlUpdateCheckIn.bindNull(3);
            }

            sqlUpdateCheckIn.bindString(4, pRoteirizacaoCheckIn.getCheckInId());

            sqlUpdateCheckIn.execute();

            sqlUpdateCheckIn.clearBindings();
            sqlUpdateCheckIn.close();

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
            if (sqlUpdateCheckIn != null) {
                sqlUpdateCheckIn.close();
            }
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        DBConexao.close();
        return lstErro;
    }

    /**
     * Writing a non-null checkout_data_hora closes the visit. The row drops out of
     * obterCheckInEmAberto and appears in obterCheckInCheckOutNaoEnviados until
     * registrarCheckOutEnviadoEm marks it.
     */
    public String gravarCheckOut(RoteirizacaoCheckIn pRoteirizacaoCheckIn) {
        String lstErro = "";
        SQLiteDatabase db = DBConexao.open();

        SQLiteStatement sqlUpdateCheckIn = null;
        try {
            db.beginTransaction();

            sqlUpdateCheckIn = db.compileStatement(
                    "UPDATE" +
                            "   roteirizacao_checkin" +
                            " SET" +
                            "   checkout_data_hora   = ?," +
                            "   checkout_lat         = ?," +
                            "   checkout_long        = ?" +
                            " WHERE" +
                            "   checkin_id = ?"
            );

            sqlUpdateCheckIn.bindLong(1, pRoteirizacaoCheckIn.getCheckOutDataHora().getTime());

            sqlUpdateCheckIn.bindString(2, pRoteirizacaoCheckIn.getCheckOutLatitude());
            sqlUpdateCheckIn.bindString(3, pRoteirizacaoCheckIn.getCheckOutLongitude());

            sqlUpdateCheckIn.bindString(4, pRoteirizacaoCheckIn.getCheckInId());

            sqlUpdateCheckIn.execute();

            sqlUpdateCheckIn.clearBindings();
            sqlUpdateCheckIn.close();

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
            if (sqlUpdateCheckIn != null) {
                sqlUpdateCheckIn.close();
            }
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        DBConexao.close();
        return lstErro;
    }

    /**
     * Returns the first row of the client that has no check-out, or null if there is none. With
     * several open rows the query has no ORDER BY, so which one is returned is not fixed. Only the
     * check-in columns are loaded; order, no-sale and check-out data stay unset on the returned
     * object.
     */
    public RoteirizacaoCheckIn obterCheckInEmAberto(int codigoCliente) {
        List<RoteirizacaoCheckIn> lasRoteirizacao = new ArrayList<>();

        SQLiteDatabase db = DBConexao.open();

        // The client code is passed as a string argument and compared with codigo_cliente, the
        // column gravarCheckIn fills with bindLong.
        Cursor cursor = db.rawQuery("SELECT" +
                        " checkin_id, roteirizacao_id, codigo_cliente," +
                        "           " +
                        " checkin_data_hora, checkin_lat, checkin_long" +
                        " FROM " +
                        " roteirizacao_checkin" +
                        " WHERE codigo_cliente = ? AND" +
                        "      " +
                        " checkout_data_hora IS NULL", new String[]{String.valueOf(codigoCliente)});

        RoteirizacaoCheckIn lRoteirizacaoCheckIn = null;
        if (cursor.moveToFirst()) {
            lRoteirizacaoCheckIn = new RoteirizacaoCheckIn();
            lRoteirizacaoCheckIn.setCheckInId(cursor.getString(0));
            lRoteirizacaoCheckIn.setRoteirizacaoId(cursor.getString(1));
            lRoteirizacaoCheckIn.setCodigoCliente(cursor.getInt(2));
            lRoteirizacaoCheckIn.setCheckInDataHora(new Date(cursor.getLong(3)));

            lRoteirizacaoCheckIn.setCheckInLatitude(cursor.getString(4));
            lRoteirizacaoCheckIn.setCheckInLongitude(cursor.getString(5));
         }

         // The cursor is closed before the connection it reads from.
         cursor.close();

        DBConexao.close();

        return lRoteirizacaoCheckIn;
    }

    /**
     * Sets the three check-out columns back to NULL, so obterCheckInEmAberto sees the row as open
     * again. Order, no-sale data and any "sent on" dates already set are left as they are.
     */
    public String cancelarCheckOut(RoteirizacaoCheckIn pRoteirizacaoCheckIn) {
        String lstErro = "";
        SQLiteDatabase db = DBConexao.open();

        SQLiteStatement sqlUpdateCheckIn = null;
        try {
            db.beginTransaction();

            sqlUpdateCheckIn = db.compileStatement(
                    "UPDATE" +
                            "   roteirizacao_checkin" +
                            " SET" +
                            "   checkout_data_hora   = NULL," +
                            "   checkout_lat         = NULL," +
                            "   checkout_long        = NULL" +
                            " WHERE" +
                            "   checkin_id = ?"
            );

            sqlUpdateCheckIn.bindString(1, pRoteirizacaoCheckIn.getCheckInId());

            sqlUpdateCheckIn.execute();

            sqlUpdateCheckIn.clearBindings();
            sqlUpdateCheckIn.close();

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
            if (sqlUpdateCheckIn != null) {
                sqlUpdateCheckIn.close();
            }
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        DBConexao.close();
        return lstErro;
    }

    /**
     * Marks the check-in as sent. Date('now') stores the current UTC date as YYYY-MM-DD text, with
     * no time of day.
     */
    public String registrarCheckInEnviadoEm(RoteirizacaoCheckIn pRoteirizacaoCheckIn) {
        String lstErro = "";
        SQLiteDatabase db = DBConexao.open();

        SQLiteStatement sqlUpdateCheckIn = null;
        try {
            db.beginTransaction();

            sqlUpdateCheckIn = db.compileStatement(
                    "UPDATE" +
                            "   roteirizacao_checkin" +
                            " SET" +
                            "   checkin_enviado_em = Date('now')" +
                            " WHERE" +
                            "   checkin_id = ?"
            );

            sqlUpdateCheckIn.bindString(1, pRoteirizacaoCheckIn.getCheckInId());

            sqlUpdateCheckIn.execute();

            sqlUpdateCheckIn.clearBindings();
            sqlUpdateCheckIn.close();

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
            if (sqlUpdateCheckIn != null) {
                sqlUpdateCheckIn.close();
            }
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        DBConexao.close();
        return lstErro;
    }

    /**
     * Marks the order as sent, with the same UTC date text as registrarCheckInEnviadoEm.
     */
    public String registrarPedidoEnviadoEm(RoteirizacaoCheckIn pRoteirizacaoCheckIn) {
        String lstErro = "";
        SQLiteDatabase db = DBConexao.open();

        SQLiteStatement sqlUpdateCheckIn = null;
        try {
            db.beginTransaction();

            sqlUpdateCheckIn = db.compileStatement(
                    "UPDATE" +
                            "   roteirizacao_checkin" +
                            " SET" +
                            "   pedido_enviado_em = Date('now')" +
                            " WHERE" +
                            "   checkin_id = ?"
            );

            sqlUpdateCheckIn.bindString(1, pRoteirizacaoCheckIn.getCheckInId());

            sqlUpdateCheckIn.execute();

            sqlUpdateCheckIn.clearBindings();
            sqlUpdateCheckIn.close();

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
            if (sqlUpdateCheckIn != null) {
                sqlUpdateCheckIn.close();
            }
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        DBConexao.close();
        return lstErro;
    }

    /**
     * Marks the no-sale reason as sent, with the same UTC date text.
     */
    public String registrarNaoPosEnviadoEm(RoteirizacaoCheckIn pRoteirizacaoCheckIn) {
        String lstErro = "";
        SQLiteDatabase db = DBConexao.open();

        SQLiteStatement sqlUpdateCheckIn = null;
        try {
            db.beginTransaction();

            sqlUpdateCheckIn = db.compileStatement(
                    "UPDATE" +
                            "   roteirizacao_checkin" +
                            " SET" +
                            "   nao_pos_enviado_em = Date('now')" +
                            " WHERE" +
                            "   checkin_id = ?"
            );

            sqlUpdateCheckIn.bindString(1, pRoteirizacaoCheckIn.getCheckInId());

            sqlUpdateCheckIn.execute();

            sqlUpdateCheckIn.clearBindings();
            sqlUpdateCheckIn.close();

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
            if (sqlUpdateCheckIn != null) {
                sqlUpdateCheckIn.close();
            }
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        DBConexao.close();
        return lstErro;
    }

    /**
     * checkout_enviado_em is the column obterCheckInCheckOutNaoEnviados filters on, so after this
     * call the row no longer appears in that list.
     */
    public String registrarCheckOutEnviadoEm(RoteirizacaoCheckIn pRoteirizacaoCheckIn) {
        String lstErro = "";
        SQLiteDatabase db = DBConexao.open();

        SQLiteStatement sqlUpdateCheckIn = null;
        try {
            db.beginTransaction();

            sqlUpdateCheckIn = db.compileStatement(
                    "UPDATE" +
                            "   roteirizacao_checkin" +
                            " SET" +
                            "   checkout_enviado_em = Date('now')" +
                            " WHERE" +
                            "   checkin_id = ?"
            );

            sqlUpdateCheckIn.bindString(1, pRoteirizacaoCheckIn.getCheckInId());

            sqlUpdateCheckIn.execute();

            sqlUpdateCheckIn.clearBindings();
            sqlUpdateCheckIn.close();

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
            if (sqlUpdateCheckIn != null) {
                sqlUpdateCheckIn.close();
            }
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        DBConexao.close();
        return lstErro;
    }

    /**
     * Loads every checked-out row whose check-out has not been marked as sent, with all event
     * columns. This method alone reads the order, no-sale and check-out columns back. An empty
     * list means there is nothing to send, or that the read failed before the first row.
     */
    public List<RoteirizacaoCheckIn> obterCheckInCheckOutNaoEnviados() {
        ArrayList<RoteirizacaoCheckIn> lasRoteirizacao = new ArrayList<>();

        // The connection is opened inline and closed in the finally block below, together with the
        // cursor.
        Cursor cursor = DBConexao.open().rawQuery("SELECT " +
                        "  checkin_id, roteirizacao_id, codigo_cliente," +
                        "     " +
                        "  checkin_data_hora, checkin_lat, checkin_long," +
                        "     " +
                        "  pedido_data_hora, pedido_numero," +
                        "     " +
                        "  motivo_nao_pos_data_hora, motivo_nao_pos, motivo_nao_pos_obs," +
                        "     " +
                        "  checkout_data_hora, checkout_lat, checkout_long" +
                        " FROM " +
                        "  roteirizacao_checkin" +
                        " WHERE checkout_data_hora IS NOT NULL AND" +
                        "       checkout_enviado_em IS NULL"
                , null);

        try {
            while (cursor.moveToNext()) {
                RoteirizacaoCheckIn lRoteirizacaoCheckIn = new RoteirizacaoCheckIn();
                lRoteirizacaoCheckIn.setCheckInId(cursor.getString(0));
                lRoteirizacaoCheckIn.setRoteirizacaoId(cursor.getString(1));
                lRoteirizacaoCheckIn.setCodigoCliente(cursor.getInt(2));
                lRoteirizacaoCheckIn.setCheckInDataHora(new Date(cursor.getLong(3)));

                lRoteirizacaoCheckIn.setCheckInLatitude(cursor.getString(4));
                lRoteirizacaoCheckIn.setCheckInLongitude(cursor.getString(5));

                // The order number is read only when its time is set, since gravarPedido always
                // writes both columns together.
                if (!cursor.isNull(6)) {
                    lRoteirizacaoCheckIn.setPedidoDataHora(new Date(cursor.getLong(6)));
                    lRoteirizacaoCheckIn.setPedidoNumero(cursor.getInt(7));
                }

                // The no-sale reason and note are read only when the reason time is set. The note
                // is checked separately because gravarMotivoNaoPos stores an empty note as NULL.
                if (!cursor.isNull(8)) {
                    lRoteirizacaoCheckIn.setMotivoNaoPosDataHora(new Date(cursor.getLong(8)));
                    lRoteirizacaoCheckIn.setMotivoNaoPosEnum(cursor.getString(9));

                    if (!cursor.isNull(10)) {
                        lRoteirizacaoCheckIn.setMotivoNaoPosObs(cursor.getString(10));
                    }
                }

                // The check-out fields are copied whenever checkout_data_hora is set, which the
                // WHERE clause already requires for every row.
                if (!cursor.isNull(11)) {
                    lRoteirizacaoCheckIn.setCheckOutDataHora(new Date(cursor.getLong(11)));
                    lRoteirizacaoCheckIn.setCheckOutLatitude(cursor.getString(12));
                    lRoteirizacaoCheckIn.setCheckOutLongitude(cursor.getString(13));
                }

                lasRoteirizacao.add(lRoteirizacaoCheckIn);
            }
        } catch (Exception e) {
        } finally {
            // Runs after the loop ends or after any exception is caught. The rows read so far are
            // returned, and the cursor and connection are closed.
            cursor.close();

            DBConexao.close();
        }

        return lasRoteirizacao;
    }
}
