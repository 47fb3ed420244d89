/*
 * Delegates storage of pre-orders to a PrePedidoSQLite object and turns the current time into date
 * ranges for summaries. The find, store and delete calls pass the PrePedido straight through and
 * return the String that persistence yields. The outbox screen reads that String as an error
 * message whenever it is not empty. Each summary method builds two Calendar values from "now": a
 * start at 00:00:00.000 and an end at 23:59:59.999. It then hands both to obterResumo. The week
 * methods split the current month into blocks that end on Sundays, counted from the weekday of day
 * 1.
 */
package com.zalbetec.prePedido.processo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.prePedido.modelo.PrePedido;
import com.zalbetec.prePedido.persistencia.PrePedidoSQLite;

import java.util.ArrayList;
import java.util.Calendar;

public class PrePedidoProcesso {
    /**
     * Created in the constructor and used by every method, so each new PrePedidoProcesso, such as
     * the ones the outbox screen creates per action, opens its own persistence object.
     */
    private PrePedidoSQLite prePedidoSQLite;
	
	public PrePedidoProcesso() {
        prePedidoSQLite = new PrePedidoSQLite();
	}
	
    /**
     * Delegates to obterSemLote; the outbox activity builds its list adapter from this result on
     * every resume and after each successful delete.
     */
    public ArrayList<ORObject> obterHaEnviar() {
        return prePedidoSQLite.obterSemLote();
    }

    /**
     * Returns whatever the persistence layer lists for the given lot object, without touching the
     * argument here.
     */
    public ArrayList<ORObject> obterPrePedidoLote(ORObject pPedidoLote) {
        return prePedidoSQLite.obterPrePedidoLote(pPedidoLote);
    }

    /**
     * The outbox screen treats an empty result as success and shows any other value as a toast
     * instead of opening the editor.
     */
    public String encontrar(PrePedido pPrePedido) {
        return prePedidoSQLite.encontrar(pPrePedido);
    }

    /**
     * Saves through armazenar and returns its String result unchanged.
     */
    public String gravarPedido(PrePedido pPrePedido) {
		return prePedidoSQLite.armazenar(pPrePedido);
    }

    /**
     * The outbox screen reports an empty result as a successful deletion and then requeries its
     * list.
     */
    public String excluirPedido(PrePedido pPrePedido) {
        return prePedidoSQLite.excluir(pPrePedido);
    }

    /**
     * Range covers the whole previous calendar month. Calendar is lenient by default, so in
     * January setting MONTH to current minus one gives -1, which normalizes to December of the
     * previous year.
     */
    public ORObject obterResumoMesAnterior() {
        Calendar lcaDataDe = Calendar.getInstance();
        Calendar lcaDataAte = Calendar.getInstance();

        // Day is forced to 1 before the month step for the same reason given for the end bound: on
        // day 31, stepping into a 30-day month would otherwise roll forward into the current
        // month.
        lcaDataDe.set(Calendar.DAY_OF_MONTH, 1);
        lcaDataDe.set(Calendar.MONTH, lcaDataDe.get(Calendar.MONTH)-1);
        lcaDataDe.set(Calendar.HOUR_OF_DAY, 0);
        lcaDataDe.set(Calendar.MINUTE, 0);
        lcaDataDe.set(Calendar.SECOND, 0);
        lcaDataDe.set(Calendar.MILLISECOND, 0);

        // start from day 1 so a shorter previous month does not roll over into the current one
        lcaDataAte.set(Calendar.DAY_OF_MONTH, 1);
        lcaDataAte.set(Calendar.MONTH, lcaDataAte.get(Calendar.MONTH)-1);
        // getActualMaximum is evaluated after the month change, so it reports the length of the
        // previous month, for example 29 when that month is a leap-year February.
        lcaDataAte.set(Calendar.DAY_OF_MONTH, lcaDataAte.getActualMaximum(Calendar.DAY_OF_MONTH));
        lcaDataAte.set(Calendar.HOUR_OF_DAY, 23);
        lcaDataAte.set(Calendar.MINUTE, 59);
        lcaDataAte.set(Calendar.SECOND, 59);
        lcaDataAte.set(Calendar.MILLISECOND, 999);

        // Prints both bounds to standard output; MONTH is zero-based, hence the +1 for a readable
        // month number.
        System.out.println("DE: "+lcaDataDe.get(Calendar.YEAR)+"-"+(lcaDataDe.get(Calendar.MONTH)+1)+"-"+lcaDataDe.get(Calendar.DAY_OF_MONTH)+" "+
                lcaDataDe.get(Calendar.HOUR_OF_DAY)+":"+lcaDataDe.get(Calendar.MINUTE)+":"+lcaDataDe.get(Calendar.SECOND)+":"+lcaDataDe.get(Calendar.MILLISECOND));
        System.out.println("ATE: "+lcaDataAte.get(Calendar.YEAR)+"-"+(lcaDataAte.get(Calendar.MONTH)+1)+"-"+lcaDataAte.get(Calendar.DAY_OF_MONTH)+" "+
                lcaDataAte.get(Calendar.HOUR_OF_DAY)+":"+lcaDataAte.get(Calendar.MINUTE)+":"+lcaDataAte.get(Calendar.SECOND)+":"+lcaDataAte.get(Calendar.MILLISECOND));

        return prePedidoSQLite.obterResumo(lcaDataDe.getTime(), lcaDataAte.getTime());
    }

    /**
     * Range runs from day 1 at 00:00:00.000 through the last day of the current month at
     * 23:59:59.999, both bounds inclusive.
     */
    public ORObject obterResumoMesCorrente() {
        Calendar lcaDataDe = Calendar.getInstance();
        Calendar lcaDataAte = Calendar.getInstance();

        lcaDataDe.set(Calendar.DAY_OF_MONTH, 1);
        lcaDataDe.set(Calendar.HOUR_OF_DAY, 0);
        lcaDataDe.set(Calendar.MINUTE, 0);
        lcaDataDe.set(Calendar.SECOND, 0);
        lcaDataDe.set(Calendar.MILLISECOND, 0);

        lcaDataAte.set(Calendar.DAY_OF_MONTH, lcaDataAte.getActualMaximum(Calendar.DAY_OF_MONTH));
        lcaDataAte.set(Calendar.HOUR_OF_DAY, 23);
        lcaDataAte.set(Calendar.MINUTE, 59);
        lcaDataAte.set(Calendar.SECOND, 59);
        lcaDataAte.set(Calendar.MILLISECOND, 999);

        System.out.println("DE: "+lcaDataDe.get(Calendar.YEAR)+"-"+(lcaDataDe.get(Calendar.MONTH)+1)+"-"+lcaDataDe.get(Calendar.DAY_OF_MONTH)+" "+
                lcaDataDe.get(Calendar.HOUR_OF_DAY)+":"+lcaDataDe.get(Calendar.MINUTE)+":"+lcaDataDe.get(Calendar.SECOND)+":"+lcaDataDe.get(Calendar.MILLISECOND));
        System.out.println("ATE: "+lcaDataAte.get(Calendar.YEAR)+"-"+(lcaDataAte.get(Calendar.MONTH)+1)+"-"+lcaDataAte.get(Calendar.DAY_OF_MONTH)+" "+
                lcaDataAte.get(Calendar.HOUR_OF_DAY)+":"+lcaDataAte.get(Calendar.MINUTE)+":"+lcaDataAte.get(Calendar.SECOND)+":"+lcaDataAte.get(Calendar.MILLISECOND));

        return prePedidoSQLite.obterResumo(lcaDataDe.getTime(), lcaDataAte.getTime());
    }

    /**
     * The first block runs from day 1 to the first Sunday after day 1. DAY_OF_WEEK is 1 for Sunday
     * through 7 for Saturday, so adding 8 minus that value lands on that Sunday.
     */
    public ORObject obterResumoPriSemana() {
        Calendar lcaDataDe = Calendar.getInstance();
        Calendar lcaDataAte = Calendar.getInstance();

        lcaDataDe.set(Calendar.DAY_OF_MONTH, 1);
        lcaDataDe.set(Calendar.HOUR_OF_DAY, 0);
        lcaDataDe.set(Calendar.MINUTE, 0);
        lcaDataDe.set(Calendar.SECOND, 0);
        lcaDataDe.set(Calendar.MILLISECOND, 0);

        lcaDataAte.set(Calendar.DAY_OF_MONTH, 1);
        // Example: if day 1 is a Wednesday (4), 8-4 = 4 days are added and the end is day 5, a
        // Sunday; if day 1 is itself a Sunday, 7 days are added and this block ends on day 8.
        lcaDataAte.add(Calendar.DAY_OF_MONTH, 8-lcaDataAte.get(Calendar.DAY_OF_WEEK));
        lcaDataAte.set(Calendar.HOUR_OF_DAY, 23);
        lcaDataAte.set(Calendar.MINUTE, 59);
        lcaDataAte.set(Calendar.SECOND, 59);
        lcaDataAte.set(Calendar.MILLISECOND, 999);

        return prePedidoSQLite.obterResumo(lcaDataDe.getTime(), lcaDataAte.getTime());
    }

    /**
     * The second block starts the Monday after the first block's Sunday (offset 9 instead of 8)
     * and ends seven days after that Sunday (offset 15). With day 1 on a Wednesday this gives days
     * 6 to 12.
     */
    public ORObject obterResumoSegSemana() {
        Calendar lcaDataDe = Calendar.getInstance();
        Calendar lcaDataAte = Calendar.getInstance();

        lcaDataDe.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is read right after day 1 is set, and get recomputes the fields, so the
        // offset is measured from the weekday of day 1.
        lcaDataDe.add(Calendar.DAY_OF_MONTH, 9-lcaDataDe.get(Calendar.DAY_OF_WEEK));
        lcaDataDe.set(Calendar.HOUR_OF_DAY, 0);
        lcaDataDe.set(Calendar.MINUTE, 0);
        lcaDataDe.set(Calendar.SECOND, 0);
        lcaDataDe.set(Calendar.MILLISECOND, 0);

        lcaDataAte.set(Calendar.DAY_OF_MONTH, 1);
        lcaDataAte.add(Calendar.DAY_OF_MONTH, 15-lcaDataAte.get(Calendar.DAY_OF_WEEK));
        lcaDataAte.set(Calendar.HOUR_OF_DAY, 23);
        lcaDataAte.set(Calendar.MINUTE, 59);
        lcaDataAte.set(Calendar.SECOND, 59);
        lcaDataAte.set(Calendar.MILLISECOND, 999);

        return prePedidoSQLite.obterResumo(lcaDataDe.getTime(), lcaDataAte.getTime());
    }

    /**
     * Same scheme shifted by one more week, with offsets 16 and 22, giving days 13 to 19 when day
     * 1 is a Wednesday.
     */
    public ORObject obterResumoTerSemana() {
        Calendar lcaDataDe = Calendar.getInstance();
        Calendar lcaDataAte = Calendar.getInstance();

        lcaDataDe.set(Calendar.DAY_OF_MONTH, 1);
        lcaDataDe.add(Calendar.DAY_OF_MONTH, 16-lcaDataDe.get(Calendar.DAY_OF_WEEK));
        lcaDataDe.set(Calendar.HOUR_OF_DAY, 0);
        lcaDataDe.set(Calendar.MINUTE, 0);
        lcaDataDe.set(Calendar.SECOND, 0);
        lcaDataDe.set(Calendar.MILLISECOND, 0);

        lcaDataAte.set(Calendar.DAY_OF_MONTH, 1);
        lcaDataAte.add(Calendar.DAY_OF_MONTH, 22-lcaDataAte.get(Calendar.DAY_OF_WEEK));
        lcaDataAte.set(Calendar.HOUR_OF_DAY, 23);
        lcaDataAte.set(Calendar.MINUTE, 59);
        lcaDataAte.set(Calendar.SECOND, 59);
        lcaDataAte.set(Calendar.MILLISECOND, 999);

        return prePedidoSQLite.obterResumo(lcaDataDe.getTime(), lcaDataAte.getTime());
    }

    /**
     * The fourth block uses offsets 23 and 29, giving days 20 to 26 when day 1 is a Wednesday.
     */
    public ORObject obterResumoQuaSemana() {
        Calendar lcaDataDe = Calendar.getInstance();
        Calendar lcaDataAte = Calendar.getInstance();

        lcaDataDe.set(Calendar.DAY_OF_MONTH, 1);
        lcaDataDe.add(Calendar.DAY_OF_MONTH, 23-lcaDataDe.get(Calendar.DAY_OF_WEEK));
        lcaDataDe.set(Calendar.HOUR_OF_DAY, 0);
        lcaDataDe.set(Calendar.MINUTE, 0);
        lcaDataDe.set(Calendar.SECOND, 0);
        lcaDataDe.set(Calendar.MILLISECOND, 0);

        lcaDataAte.set(Calendar.DAY_OF_MONTH, 1);
        lcaDataAte.add(Calendar.DAY_OF_MONTH, 29-lcaDataAte.get(Calendar.DAY_OF_WEEK));
        lcaDataAte.set(Calendar.HOUR_OF_DAY, 23);
        lcaDataAte.set(Calendar.MINUTE, 59);
        lcaDataAte.set(Calendar.SECOND, 59);
        lcaDataAte.set(Calendar.MILLISECOND, 999);

        return prePedidoSQLite.obterResumo(lcaDataDe.getTime(), lcaDataAte.getTime());
    }

    /**
     * The fifth block uses offsets 30 and 36 and may fall partly or wholly outside the month, so
     * it is checked before querying. With day 1 on a Wednesday the start is day 27 and the end
     * would be day 33, which is clamped to the month's last day.
     */
    public ORObject obterResumoQuiSemana() {
        Calendar lcaDataDe = Calendar.getInstance();
        Calendar lcaDataAte = Calendar.getInstance();

        lcaDataDe.set(Calendar.DAY_OF_MONTH, 1);
        lcaDataDe.add(Calendar.DAY_OF_MONTH, 30-lcaDataDe.get(Calendar.DAY_OF_WEEK));
        lcaDataDe.set(Calendar.HOUR_OF_DAY, 0);
        lcaDataDe.set(Calendar.MINUTE, 0);
        lcaDataDe.set(Calendar.SECOND, 0);
        lcaDataDe.set(Calendar.MILLISECOND, 0);

        lcaDataAte.set(Calendar.DAY_OF_MONTH, 1);
        lcaDataAte.add(Calendar.DAY_OF_MONTH, 36-lcaDataAte.get(Calendar.DAY_OF_WEEK));
        lcaDataAte.set(Calendar.HOUR_OF_DAY, 23);
        lcaDataAte.set(Calendar.MINUTE, 59);
        lcaDataAte.set(Calendar.SECOND, 59);
        lcaDataAte.set(Calendar.MILLISECOND, 999);

        // Returns null when the start already lies in the next month, meaning this month has no
        // such block; callers must handle that null.
        if (lcaDataDe.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            return null;
        } else {
            if (lcaDataAte.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
                // The year is restored from the start before the month is reset, because in
                // December the end rolls into January of the next year; then the day is set to the
                // current month's actual maximum.
                lcaDataAte.set(Calendar.YEAR, lcaDataDe.get(Calendar.YEAR));
                lcaDataAte.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
                lcaDataAte.set(Calendar.DAY_OF_MONTH, lcaDataAte.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
            return prePedidoSQLite.obterResumo(lcaDataDe.getTime(), lcaDataAte.getTime());
        }
    }

    /**
     * The sixth block, with offsets 37 and 43, uses the same null return and clamping as the
     * fifth. For a 31-day month whose day 1 is a Saturday (7), the start is day 31 and the end
     * would be day 37, clamped to day 31. If day 1 is a Sunday, the start is day 37 and null is
     * returned.
     */
    public ORObject obterResumoSexSemana() {
        Calendar lcaDataDe = Calendar.getInstance();
        Calendar lcaDataAte = Calendar.getInstance();

        lcaDataDe.set(Calendar.DAY_OF_MONTH, 1);
        lcaDataDe.add(Calendar.DAY_OF_MONTH, 37-lcaDataDe.get(Calendar.DAY_OF_WEEK));
        lcaDataDe.set(Calendar.HOUR_OF_DAY, 0);
        lcaDataDe.set(Calendar.MINUTE, 0);
        lcaDataDe.set(Calendar.SECOND, 0);
        lcaDataDe.set(Calendar.MILLISECOND, 0);

        lcaDataAte.set(Calendar.DAY_OF_MONTH, 1);
        lcaDataAte.add(Calendar.DAY_OF_MONTH, 43-lcaDataAte.get(Calendar.DAY_OF_WEEK));
        lcaDataAte.set(Calendar.HOUR_OF_DAY, 23);
        lcaDataAte.set(Calendar.MINUTE, 59);
        lcaDataAte.set(Calendar.SECOND, 59);
        lcaDataAte.set(Calendar.MILLISECOND, 999);

        if (lcaDataDe.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            return null;
        } else {
            if (lcaDataAte.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
                lcaDataAte.set(Calendar.YEAR, lcaDataDe.get(Calendar.YEAR));
                lcaDataAte.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
                lcaDataAte.set(Calendar.DAY_OF_MONTH, lcaDataAte.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
            return prePedidoSQLite.obterResumo(lcaDataDe.getTime(), lcaDataAte.getTime());
        }
    }
}
