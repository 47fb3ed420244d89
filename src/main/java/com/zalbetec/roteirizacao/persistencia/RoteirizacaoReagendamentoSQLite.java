/*
 * Writes rescheduling records for route visits to the SQLite table roteirizacao_reagendamento: one
 * method inserts a new record and the other stamps when it was sent. Both open the shared
 * connection through DBConexao, work inside a single transaction and close the connection
 * afterwards. Neither method throws; each returns an empty string on success, otherwise the
 * exception message wrapped as "<ERRO>...</ERRO>".
 */
package com.zalbetec.roteirizacao.persistencia;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.db.DBConexao;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoReagendamento;

public class RoteirizacaoReagendamentoSQLite {
    public String gravarReagendamento(RoteirizacaoReagendamento reagendamento) {
        String	lstErro = "";
        SQLiteDatabase lBase = DBConexao.open();
        SQLiteStatement lSQLInsert = null;

        try {
            // The insert runs in its own transaction and is committed only once
            // setTransactionSuccessful is reached, so an exception leaves no row written.
            lBase.beginTransaction();

            lSQLInsert = lBase.compileStatement("INSERT INTO roteirizacao_reagendamento" +
                    "(reagendamento_id, roteirizacao_id, checkin_id, " +
                    "       data_hora, motivo, para_data, observacao) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?)");

            lSQLInsert.bindString(1, reagendamento.getReagendamentoId().toString());
            lSQLInsert.bindString(2, reagendamento.getRoteirizacaoId().toString());
            // A rescheduling can exist without a check-in, so a null check-in id is stored as SQL
            // NULL instead of calling toString on it.
            if (reagendamento.getCheckInId() == null) {
                lSQLInsert.bindNull(3);
            } else {
                lSQLInsert.bindString(3, reagendamento.getCheckInId().toString());
            }
            // Both dates are stored as epoch milliseconds; the day query in RoteirizacaoSQLite
            // divides data_hora by 1000 to compare it with today's date.
            lSQLInsert.bindLong(4, reagendamento.getDataHora().getTime());
            lSQLInsert.bindString(5, reagendamento.getMotivo().toString());
            lSQLInsert.bindLong(6, reagendamento.getParaDia().getTime());
            // An empty observation is stored as NULL rather than as an empty string.
            if (reagendamento.getObservacao().equals("")) {
                lSQLInsert.bindNull(7);
            } else {
                lSQLInsert.bindString(7, reagendamento.getObservacao());
            }
            lSQLInsert.execute();
            lSQLInsert.clearBindings();

            lSQLInsert.close();

            lBase.setTransactionSuccessful();
            lBase.endTransaction();

        } catch (Exception e) {
            lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
        } finally {
            // On the success path the statement is already closed and the transaction already
            // ended; these checks cover an exception thrown midway, and inTransaction being false
            // after a commit prevents a second endTransaction.
            if (lSQLInsert != null) {
                lSQLInsert.close();
            }
            if (lBase.inTransaction()) {
                lBase.endTransaction();
            }
        }

        // Reached whether or not an error occurred, because the catch swallows the exception.
        DBConexao.close();

        return lstErro;
    }

    public String registrarReagendamentoEnviadoEm(RoteirizacaoReagendamento roteirizacaoReagendamento) {
        String	lstErro = "";
        SQLiteDatabase lBase = DBConexao.open();
        SQLiteStatement lSQLUpdate = null;

        try {
            lBase.beginTransaction();

            // enviado_em receives SQLite's current UTC date as 'YYYY-MM-DD' text, not epoch
            // milliseconds like data_hora and para_data.
            lSQLUpdate = lBase.compileStatement("UPDATE roteirizacao_reagendamento SET " +
                    "   enviado_em = Date('now') WHERE " +
                    " reagendamento_id = ?");

            lSQLUpdate.bindString(1, roteirizacaoReagendamento.getReagendamentoId().toString());
            // If no row has this id, nothing changes and the method still returns an empty string.
            lSQLUpdate.execute();
            lSQLUpdate.clearBindings();
            lSQLUpdate.close();

            lBase.setTransactionSuccessful();
            lBase.endTransaction();

        } catch (Exception e) {
            lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
        } finally {
            if (lSQLUpdate != null) {
                lSQLUpdate.close();
            }
            if (lBase.inTransaction()) {
                lBase.endTransaction();
            }
        }

        DBConexao.close();

        return lstErro;
    }
}
