/*
 * Keeps the roteirizacao table, a visit schedule per client, filled from a list of
 * RoteirizacaoResponse objects and reads it back as Roteirizacao objects. povoarLista replaces the
 * whole table in one transaction, and obter returns every row. obterRoteirizacaoDia selects the
 * clients due today by weekday and fortnight and attaches today's check-in and rescheduling.
 * obterRoteirizacaoEmAberto looks for a check-in from the previous day that was never checked out.
 * Each method opens the shared connection from DBConexao and closes it before returning, and NULL
 * optional columns come back as "" for text and -1 for day of month.
 */
package com.zalbetec.roteirizacao.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.roteirizacao.modelo.Roteirizacao;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoCheckIn;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoReagendamento;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class RoteirizacaoSQLite {
    /**
     * Returns an empty string on success or the exception message wrapped in <ERRO> tags; each
     * element needs a non-null cliente because its codigo is copied into codigo_cliente.
     */
    public String povoarLista(List<RoteirizacaoResponse> lista) {
        String	lstErro = "";
        SQLiteDatabase lBase = DBConexao.open();
        SQLiteStatement lSqlIns = null;

        try {
            lBase.beginTransaction();
            // The delete runs inside the transaction, so an exception ends the transaction without
            // marking it successful and the old rows survive. An empty list still commits, which
            // leaves the table empty.
            lBase.execSQL("DELETE FROM roteirizacao");

            Iterator<RoteirizacaoResponse> loIterator = lista.iterator();
            // The statement is compiled only when there is at least one row, then reused for every
            // row with clearBindings between them.
            if (loIterator.hasNext()) {
                lSqlIns = lBase.compileStatement("INSERT INTO roteirizacao(" +
                        "roteirizacao_id, vendedor_id, cliente_id, codigo_cliente, " +
                        "frequencia, dia_semana, quinzena, dia_mes, ordem) VALUES" +
                        "(?, ?, ?, ?, ?, ?, ?, ?, ?)");

                while(loIterator.hasNext()) {
                    RoteirizacaoResponse lRoteirizacao = loIterator.next();

                    lSqlIns.bindString(1, lRoteirizacao.roteirizacao_id);
                    lSqlIns.bindString(2, lRoteirizacao.vendedor_id);
                    lSqlIns.bindString(3, lRoteirizacao.cliente_id);
                    lSqlIns.bindLong(4, lRoteirizacao.cliente.codigo);
                    lSqlIns.bindString(5, lRoteirizacao.frequencia);
                    // dia_semana, quinzena and dia_mes are optional; nulls are bound as SQL NULL,
                    // and the read methods turn them back into "" or -1.
                    if (lRoteirizacao.dia_semana == null) {
                        lSqlIns.bindNull(6);
                    } else {
                        lSqlIns.bindString(6, lRoteirizacao.dia_semana);
                    }
                    if (lRoteirizacao.quinzena == null) {
                        lSqlIns.bindNull(7);
                    } else {
                        lSqlIns.bindString(7, lRoteirizacao.quinzena);
                    }
                    if (lRoteirizacao.dia_mes == null) {
                        lSqlIns.bindNull(8);
                    } else {
                        lSqlIns.bindLong(8, lRoteirizacao.dia_mes);
                    }
                    lSqlIns.bindLong(9, lRoteirizacao.ordem);
                    lSqlIns.execute();
                    lSqlIns.clearBindings();
                }

                lSqlIns.close();
            }

            lBase.setTransactionSuccessful();
            lBase.endTransaction();

        } catch (Exception e) {
            lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
            // This method has no finally block, so the statement and any open transaction are
            // cleaned up here; the success path has already closed both.
            if (lSqlIns != null) {
                lSqlIns.close();
            }
            if (lBase.inTransaction()) {
                lBase.endTransaction();
            }
        }

        DBConexao.close();

        return lstErro;
    }

    /**
     * Returns all stored route rows ordered by client code, or an empty list when the table is
     * empty; client name, check-in and rescheduling are not filled here.
     */
    public ArrayList<ORObject> obter() {
        ArrayList<ORObject> lasRoteirizacao = new ArrayList<ORObject>();
        SQLiteDatabase lBase = DBConexao.open();

        String lstSQL = "SELECT roteirizacao_id, vendedor_id, cliente_id, codigo_cliente, " +
                "           frequencia, dia_semana, quinzena, dia_mes, ordem FROM roteirizacao ORDER BY codigo_cliente";
        Cursor lCursor = lBase.rawQuery(lstSQL, new String[]{});

        if (lCursor.moveToFirst()) {
            do {
                Roteirizacao lRoteirizacao = new Roteirizacao();

                lRoteirizacao.setRoteirizacaoId(lCursor.getString(0));
                lRoteirizacao.setVendedorId(lCursor.getString(1));
                lRoteirizacao.setClienteId(lCursor.getString(2));
                lRoteirizacao.setCodigoCliente(lCursor.getInt(3));
                lRoteirizacao.setFrequencia(lCursor.getString(4));

                // NULL text columns become "" and a NULL day of month becomes -1, so callers test
                // for those values rather than for null.
                if (lCursor.isNull(5)) {
                    lRoteirizacao.setDiaSemana("");
                } else {
                    lRoteirizacao.setDiaSemana(lCursor.getString(5));
                }

                if (lCursor.isNull(6)) {
                    lRoteirizacao.setQuinzena("");
                } else {
                    lRoteirizacao.setQuinzena(lCursor.getString(6));
                }

                if (lCursor.isNull(7)) {
                    lRoteirizacao.setDiaMes(-1);
                } else {
                    lRoteirizacao.setDiaMes(lCursor.getInt(7));
                }

                lRoteirizacao.setOrdem(lCursor.getInt(8));

                lasRoteirizacao.add(lRoteirizacao);

            } while (lCursor.moveToNext());
        }
        lCursor.close();

        DBConexao.close();

        return lasRoteirizacao;
    }

    /**
     * Builds the visit list for the current day. A route qualifies when dia_semana matches today's
     * weekday and, for QUINZENAL frequency only, quinzena also matches today's fortnight. The
     * result holds one Roteirizacao per client code.
     */
    public List<Roteirizacao> obterRoteirizacaoDia() {
        ArrayList<Roteirizacao> lasRoteirizacao = new ArrayList<Roteirizacao>();
        SQLiteDatabase lBase = DBConexao.open();

        // Zeroing hours, minutes and seconds puts hoje.getTime() near local midnight; that value
        // limits the check-in join to check-ins from today onward.
        Date hoje = new Date();
        hoje.setHours(0);
        hoje.setMinutes(0);
        hoje.setSeconds(0);
        // These codes must equal the strings stored in dia_semana and quinzena for the WHERE
        // clause to match.
        String lstDiaSemana = Roteirizacao.diaSemanaFromDay(hoje);
        String lstQuinzena = Roteirizacao.quinzenaFromDay(hoje);

        // The LEFT JOINs keep clients with no check-in or rescheduling today, with those columns
        // NULL. Check-ins are filtered by comparing milliseconds with local midnight, while
        // reschedulings are filtered by the UTC date of data_hora against DATE('now'). In the
        // sort, the large IFNULL default places rows without a checkout first under DESC, followed
        // by the latest checkout. Then comes the earliest check-in, with missing ones last, then
        // the newest rescheduling, with missing ones first, then route order and client name.
        String lstSQL = "SELECT c.codigo, c.nome cliente, c.cpf_cnpj, r.roteirizacao_id, " +
                "       r.vendedor_id, r.cliente_id, r.frequencia, r.dia_semana, r.quinzena, r.dia_mes, r.ordem, " +
                "       rc.checkin_id, rc.checkin_data_hora, rc.checkin_lat, rc.checkin_long, " +
                "       rc.pedido_data_hora, rc.pedido_numero, " +
                "       rc.motivo_nao_pos_data_hora, rc.motivo_nao_pos, rc.motivo_nao_pos_obs, " +
                "       rc.checkout_data_hora, rc.checkout_lat, rc.checkout_long, " +
                "       rc.checkin_enviado_em, rc.pedido_enviado_em, rc.nao_pos_enviado_em, rc.checkout_enviado_em, " +
                "       rr.reagendamento_id, rr.data_hora, rr.motivo, rr.para_data, rr.observacao, rr.aprovado_em, rr.aprovado_por " +
                "FROM roteirizacao r " +
                "       INNER JOIN cliente c ON r.codigo_cliente = c.codigo " +
                "       LEFT JOIN roteirizacao_checkin rc ON rc.codigo_cliente = c.codigo AND rc.checkin_data_hora >= ? " +
                "       LEFT JOIN roteirizacao_reagendamento rr ON rr.roteirizacao_id = r.roteirizacao_id AND " +
                "                                                  DATE(rr.data_hora/1000, 'unixepoch') = DATE('now') " +
                "WHERE r.dia_semana = ? AND " +
                "      ((r.frequencia <> 'QUINZENAL') OR (r.frequencia = 'QUINZENAL' AND r.quinzena = ?)) " +
                "ORDER BY IFNULL(rc.checkout_data_hora, 999999999999999) DESC, " +
                "         IFNULL(rc.checkin_data_hora, 999999999999999), " +
                "        IFNULL(rr.data_hora, 999999999999999) DESC, r.ordem, c.nome";
        // Arguments follow the placeholder order: midnight milliseconds for the check-in join,
        // then weekday, then fortnight.
        Cursor lCursor = lBase.rawQuery(lstSQL, new String[]{String.valueOf(hoje.getTime()), lstDiaSemana, lstQuinzena});

        if (lCursor.moveToFirst()) {
            // A client repeats across rows when it has several check-ins or reschedulings today,
            // and this set keeps only its first row under the ORDER BY. Example: a client checked
            // out at 10:00 and checked in again at 14:00 without a checkout gives two rows. The
            // open 14:00 row sorts first and is the one kept.
            Set<Integer> lobCodigosCliente = new HashSet<>();

            do {
                Roteirizacao lRoteirizacao = new Roteirizacao();

                // add returns false for a code already seen, so later rows for that client are
                // skipped.
                if (lobCodigosCliente.add(lCursor.getInt(0))) {

                    lRoteirizacao.setCodigoCliente(lCursor.getInt(0));
                    lRoteirizacao.setNomeCliente(lCursor.getString(1));
                    lRoteirizacao.setCPFCNPJ(lCursor.getString(2));

                    lRoteirizacao.setRoteirizacaoId(lCursor.getString(3));
                    lRoteirizacao.setVendedorId(lCursor.getString(4));
                    lRoteirizacao.setClienteId(lCursor.getString(5));
                    lRoteirizacao.setFrequencia(lCursor.getString(6));

                    if (lCursor.isNull(7)) {
                        lRoteirizacao.setDiaSemana("");
                    } else {
                        lRoteirizacao.setDiaSemana(lCursor.getString(7));
                    }

                    if (lCursor.isNull(8)) {
                        lRoteirizacao.setQuinzena("");
                    } else {
                        lRoteirizacao.setQuinzena(lCursor.getString(8));
                    }

                    if (lCursor.isNull(9)) {
                        lRoteirizacao.setDiaMes(-1);
                    } else {
                        lRoteirizacao.setDiaMes(lCursor.getInt(9));
                    }
                    lRoteirizacao.setOrdem(lCursor.getInt(10));

                    // No check-in object is attached when checkin_id is NULL, as it is when the
                    // LEFT JOIN found no check-in today.
                    if (!lCursor.isNull(11)) {
                        RoteirizacaoCheckIn lRoteirizacaoCheckIn = new RoteirizacaoCheckIn();

                        lRoteirizacaoCheckIn.setCheckInId(lCursor.getString(11));
                        lRoteirizacaoCheckIn.setRoteirizacaoId(lCursor.getString(3));
                        lRoteirizacaoCheckIn.setCheckInDataHora(new Date(lCursor.getLong(12)));
                        lRoteirizacaoCheckIn.setCheckInLatitude(lCursor.getString(13));
                        lRoteirizacaoCheckIn.setCheckInLongitude(lCursor.getString(14));
                        // Each later stage (order, no-sale reason, checkout and each sent time) is
                        // read only when its own timestamp column is non-NULL, and that column
                        // decides whether the paired columns are read.
                        if (!lCursor.isNull(15)) {
                            lRoteirizacaoCheckIn.setPedidoDataHora(new Date(lCursor.getLong(15)));
                            lRoteirizacaoCheckIn.setPedidoNumero(lCursor.getInt(16));
                        }
                        if (!lCursor.isNull(17)) {
                            lRoteirizacaoCheckIn.setMotivoNaoPosDataHora(new Date(lCursor.getLong(17)));
                            lRoteirizacaoCheckIn.setMotivoNaoPosEnum(lCursor.getString(18));
                            lRoteirizacaoCheckIn.setMotivoNaoPosObs(lCursor.getString(19));
                        }
                        if (!lCursor.isNull(20)) {
                            lRoteirizacaoCheckIn.setCheckOutDataHora(new Date(lCursor.getLong(20)));
                            lRoteirizacaoCheckIn.setCheckOutLatitude(lCursor.getString(21));
                            lRoteirizacaoCheckIn.setCheckOutLongitude(lCursor.getString(22));
                        }
                        if (!lCursor.isNull(23)) {
                            lRoteirizacaoCheckIn.setCheckInEnviadoEm(new Date(lCursor.getLong(23)));
                        }
                        if (!lCursor.isNull(24)) {
                            lRoteirizacaoCheckIn.setPedidoEnviadoEm(new Date(lCursor.getLong(24)));
                        }
                        if (!lCursor.isNull(25)) {
                            lRoteirizacaoCheckIn.setNaoPosEnviadoEm(new Date(lCursor.getLong(25)));
                        }
                        if (!lCursor.isNull(26)) {
                            lRoteirizacaoCheckIn.setCheckOutEnviadoEm(new Date(lCursor.getLong(26)));
                        }

                        lRoteirizacao.setCheckIn(lRoteirizacaoCheckIn);
                    }

                    // The rescheduling is handled the same way: a NULL reagendamento_id means none
                    // today. Otherwise the stored text is parsed back into a UUID, reversing the
                    // toString used when it was written.
                    if (!lCursor.isNull(27)) {
                        RoteirizacaoReagendamento lRoteirizacaoReagenda = new RoteirizacaoReagendamento();

                        lRoteirizacaoReagenda.setReagendamentoId(UUID.fromString(lCursor.getString(27)));
                        lRoteirizacaoReagenda.setDataHora(new Date(lCursor.getLong(28)));
                        lRoteirizacaoReagenda.setMotivo(lCursor.getString(29));
                        lRoteirizacaoReagenda.setParaDia(new Date(lCursor.getLong(30)));
                        lRoteirizacaoReagenda.setObservacao(lCursor.getString(31));
                        // aprovado_em is set only when the column has a value.
                        if (!lCursor.isNull(32)) lRoteirizacaoReagenda.setAprovadoEm(new Date(lCursor.getLong(32)));
                        lRoteirizacaoReagenda.setAprovadoPor(lCursor.getString(33));

                        lRoteirizacao.setReagendamento(lRoteirizacaoReagenda);
                    }

                    lasRoteirizacao.add(lRoteirizacao);
                }

            } while (lCursor.moveToNext());
        }
        lCursor.close();

        DBConexao.close();

        return lasRoteirizacao;
    }

    /**
     * Looks for a visit left open: a check-in whose UTC date is yesterday and that has no
     * checkout, for a client whose route matches today's weekday and fortnight. Returns the first
     * match, or null when there is none.
     */
    public Roteirizacao obterRoteirizacaoEmAberto() {
        Roteirizacao lRoteirizacao = null;
        SQLiteDatabase lBase = DBConexao.open();

        Date hoje = new Date();
        String lstDiaSemana = Roteirizacao.diaSemanaFromDay(hoje);
        String lstQuinzena = Roteirizacao.quinzenaFromDay(hoje);

        // The INNER JOIN keeps only clients with a check-in. Sorting by IFNULL(pedido_numero,
        // 999999999) DESC puts check-ins without an order number first, then the highest order
        // number, then client name, and only that first row is read.
        String lstSQL = "SELECT c.codigo, c.nome cliente, r.roteirizacao_id, r.vendedor_id, " +
                "   r.cliente_id, r.frequencia, r.dia_semana, r.quinzena, r.dia_mes, r.ordem " +
                "FROM roteirizacao r " +
                "       INNER JOIN cliente c ON r.codigo_cliente = c.codigo " +
                "       INNER JOIN roteirizacao_checkin rc ON rc.codigo_cliente = c.codigo " +
                "WHERE r.dia_semana = ? AND " +
                "      ((r.frequencia <> 'QUINZENAL') OR (r.frequencia = 'QUINZENAL' AND r.quinzena = ?)) AND " +
                "       DATE(rc.checkin_data_hora/1000, 'unixepoch') = DATE('now', '-1 day') AND " +
                "       rc.checkin_data_hora IS NOT NULL AND " +
                "      rc.checkout_data_hora IS NULL " +
                "ORDER BY IFNULL(rc.pedido_numero, 999999999) DESC, c.nome";
        Cursor lCursor = lBase.rawQuery(lstSQL, new String[]{lstDiaSemana, lstQuinzena});
        if (lCursor.moveToFirst()) {
            lRoteirizacao = new Roteirizacao();

            lRoteirizacao.setCodigoCliente(lCursor.getInt(0));
            lRoteirizacao.setNomeCliente(lCursor.getString(1));

            lRoteirizacao.setRoteirizacaoId(lCursor.getString(2));
            lRoteirizacao.setVendedorId(lCursor.getString(3));
            lRoteirizacao.setClienteId(lCursor.getString(4));
            lRoteirizacao.setFrequencia(lCursor.getString(5));

            if (lCursor.isNull(6)) {
                lRoteirizacao.setDiaSemana("");
            } else {
                lRoteirizacao.setDiaSemana(lCursor.getString(6));
            }

            if (lCursor.isNull(7)) {
                lRoteirizacao.setQuinzena("");
            } else {
                lRoteirizacao.setQuinzena(lCursor.getString(7));
            }

            if (lCursor.isNull(8)) {
                lRoteirizacao.setDiaMes(-1);
            } else {
                lRoteirizacao.setDiaMes(lCursor.getInt(8));
            }
            lRoteirizacao.setOrdem(lCursor.getInt(9));
        }
        lCursor.close();

        DBConexao.close();

        // Returns null when nothing is open, so callers must check for null before using the
        // result.
        return lRoteirizacao;
    }
}
