/*
 * Reads and updates the row of the configuracao table, opening a connection through DBConexao at
 * the start of each method and closing it at the end. Both methods return an error message on
 * failure and an empty string on success.
 */
package com.zalbetec.ormob.configuracao.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;

import java.util.Date;

public class ConfiguracaoSQLite {

    /**
     * Fills the given Configuracao in place from the first row returned, and any further rows are
     * ignored. The timestamp column is read as milliseconds since the epoch, the same form that
     * atualizarObterDadosDataHora writes.
     */
    public String encontrar(Configuracao config) {

        String lstErro = "";

        SQLiteDatabase db = DBConexao.open();

        // lê a configuração do banco de dados
        Cursor cursor = db.rawQuery("SELECT versao, obter_dados_data_hora FROM configuracao", new String[] {});

        // moveToFirst is false when the table has no rows, so the caller gets the not-found
        // message and config keeps its previous values.
        if (!cursor.moveToFirst()) {
            lstErro = "ERRO, Configuracao não encontrada!";
        } else {
            config.setVersaoBancoDados(cursor.getInt(0));
            config.setObterDadosDataHora(new Date(cursor.getLong(1)));
        }
        cursor.close();

        DBConexao.close();

        // retorna a mensagem de erro, vazia se encontrou
        return lstErro;
    }

    /**
     * The UPDATE has no WHERE clause, so it sets the column on every row of the table. Any
     * exception is caught and its message is returned in place of the empty string.
     */
    public String atualizarObterDadosDataHora(Date dataHora) {

        String lstErro = "";

        // recupera a conexão ativa
        SQLiteDatabase db = DBConexao.open();

        try {
            // inicia a transação
            db.beginTransaction();
            try {
                // grava os dados
                SQLiteStatement sqlCmd = db.compileStatement("UPDATE configuracao SET obter_dados_data_hora = ?");
                try {
                    sqlCmd.bindLong(1, dataHora.getTime());
                    sqlCmd.execute();
                    sqlCmd.clearBindings();

                    // grava a transação
                    db.setTransactionSuccessful();
                } finally {
                    sqlCmd.close();
                }
            } finally {
                // endTransaction commits only if setTransactionSuccessful was reached, so an
                // exception from binding or executing rolls the update back.
                db.endTransaction();
            }
        } catch (Exception e) {
            lstErro = e.getMessage();
        }

        // fecha a conexão
        DBConexao.close();

        return lstErro;
    }
}
