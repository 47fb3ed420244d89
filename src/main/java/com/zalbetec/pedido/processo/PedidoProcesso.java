/*
 * Sits between callers and PedidoSQLite. Order lookups, saves and deletes pass straight through to
 * the one PedidoSQLite held in a field. The obterResumo methods only build a date range for it.
 * Each range comes from Calendar.getInstance() at call time, in the default time zone, and runs
 * from 00:00:00.000 on its first day to 23:59:59.999 on its last. The ranges cover the previous
 * month, the current month, and up to six weekly slices of the current month. The fifth and sixth
 * slices return null when they start past the month, and are cut at its last day when they run
 * over.
 */
package com.zalbetec.pedido.processo;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.pedido.persistencia.PedidoSQLite;

import java.util.ArrayList;
import java.util.Calendar;

public class PedidoProcesso {
	
	private PedidoSQLite pedidoSQLite = new PedidoSQLite();
	
	public int contarPedido() {
			
		return pedidoSQLite.contar();		
	}
	
	public ArrayList<ORObject> obterHaEnviar() {
		return pedidoSQLite.obterSemLote();		
	}
	
	public ArrayList<ORObject> obterPedidoLote(ORObject pPedidoLote) {
		return pedidoSQLite.obterPedidoLote(pPedidoLote);		
	}	

	/**
	 * The String result is passed back unchanged; the activity code treats an empty string as
	 * success and shows any other text as the error.
	 */
	public String encontrar(Pedido pPedido) {
		return pedidoSQLite.encontrar(pPedido, false);
	}
	
	public String encontrarComSemItens(Pedido pPedido) {
		return pedidoSQLite.encontrarComSemItens(pPedido);
	}	
	
	public String gravarPedido(Pedido pPedido) {
		return pedidoSQLite.armazenar(pPedido);	
	}
	
	public String excluirPedido(Pedido pPedido) {
		return pedidoSQLite.excluir(pPedido);
	}
	
	public Pedido encontrarUltimoPedido(Cliente pCliente){
		return pedidoSQLite.encontrarUltimoPedidoCliente(pCliente);
	}
	
	public ORObject obterResumoMesAnterior() {				
		Calendar lcaDataDe = Calendar.getInstance();
		Calendar lcaDataAte = Calendar.getInstance();			
		
		// Day 1 is set before the month is stepped back so the day cannot overflow: on 31 March in
		// a non-leap year, changing MONTH alone would give 31 February, which the lenient Calendar
		// turns into 3 March.
		lcaDataDe.set(Calendar.DAY_OF_MONTH,01);
		
		// In January MONTH becomes -1, which the lenient Calendar from getInstance rolls into
		// December of the year before.
		lcaDataDe.set(Calendar.MONTH, (lcaDataDe.get(Calendar.MONTH)- 1));	
		
		lcaDataDe.set( Calendar.HOUR_OF_DAY, 00 );
		lcaDataDe.set( Calendar.MINUTE, 00 );
		lcaDataDe.set( Calendar.SECOND, 00 );
		lcaDataDe.set( Calendar.MILLISECOND, 00 );			
		
		// Dia 1 antes de voltar o mes, para nao cair no mes corrente em dias 29-31
		lcaDataAte.set(Calendar.DAY_OF_MONTH,01);
		lcaDataAte.set(Calendar.MONTH, (lcaDataAte.get(Calendar.MONTH)- 1));	
		
		// getActualMaximum is read after the month change, so the end lands on 28, 29, 30 or 31 as
		// that month has.
		lcaDataAte.set(Calendar.DAY_OF_MONTH,lcaDataAte.getActualMaximum(Calendar.DAY_OF_MONTH));				
		
		// With these fields the end bound is the last millisecond of that day.
		lcaDataAte.set( Calendar.HOUR_OF_DAY, 23 );
		lcaDataAte.set( Calendar.MINUTE, 59 );
		lcaDataAte.set( Calendar.SECOND, 59 );
		lcaDataAte.set( Calendar.MILLISECOND, 999 );
		
		// Both bounds are printed to standard output before the query; MONTH is zero-based, hence
		// the +1.
		System.out.println("DE: "+lcaDataDe.get(Calendar.YEAR) + "-" + (lcaDataDe.get(Calendar.MONTH)+1) + "-" + lcaDataDe.get(Calendar.DAY_OF_MONTH) + " " + lcaDataDe.get(Calendar.HOUR_OF_DAY) + ":" + lcaDataDe.get(Calendar.MINUTE) + ":" + lcaDataDe.get(Calendar.SECOND) + ":" + lcaDataDe.get(Calendar.MILLISECOND)    );
		System.out.println("ATE: "+lcaDataAte.get(Calendar.YEAR) + "-" + (lcaDataAte.get(Calendar.MONTH)+1) + "-" + lcaDataAte.get(Calendar.DAY_OF_MONTH) + " " + lcaDataAte.get(Calendar.HOUR_OF_DAY) + ":" + lcaDataAte.get(Calendar.MINUTE) + ":" + lcaDataAte.get(Calendar.SECOND) + ":" + lcaDataAte.get(Calendar.MILLISECOND)    );
					
		return pedidoSQLite.obterResumo(lcaDataDe.getTime(),  lcaDataAte.getTime());		
	}	
	
	/**
	 * Current month from day 1 at midnight to its last day at 23:59:59.999; the month is never
	 * shifted, so no day-1 step is needed for the end.
	 */
	public ORObject obterResumoMesCorrente() {				
		Calendar lcaDataDe = Calendar.getInstance();
		Calendar lcaDataAte = Calendar.getInstance();			
		
		lcaDataDe.set(Calendar.DAY_OF_MONTH,01);
		
		lcaDataDe.set( Calendar.HOUR_OF_DAY, 00 );
		lcaDataDe.set( Calendar.MINUTE, 00 );
		lcaDataDe.set( Calendar.SECOND, 00 );
		lcaDataDe.set( Calendar.MILLISECOND, 00 );			
		
		lcaDataAte.set(Calendar.DAY_OF_MONTH,lcaDataAte.getActualMaximum(Calendar.DAY_OF_MONTH));				
		
		lcaDataAte.set( Calendar.HOUR_OF_DAY, 23 );
		lcaDataAte.set( Calendar.MINUTE, 59 );
		lcaDataAte.set( Calendar.SECOND, 59 );
		lcaDataAte.set( Calendar.MILLISECOND, 999 );
		
		System.out.println("DE: "+lcaDataDe.get(Calendar.YEAR) + "-" + (lcaDataDe.get(Calendar.MONTH)+1) + "-" + lcaDataDe.get(Calendar.DAY_OF_MONTH) + " " + lcaDataDe.get(Calendar.HOUR_OF_DAY) + ":" + lcaDataDe.get(Calendar.MINUTE) + ":" + lcaDataDe.get(Calendar.SECOND) + ":" + lcaDataDe.get(Calendar.MILLISECOND)    );
		System.out.println("ATE: "+lcaDataAte.get(Calendar.YEAR) + "-" + (lcaDataAte.get(Calendar.MONTH)+1) + "-" + lcaDataAte.get(Calendar.DAY_OF_MONTH) + " " + lcaDataAte.get(Calendar.HOUR_OF_DAY) + ":" + lcaDataAte.get(Calendar.MINUTE) + ":" + lcaDataAte.get(Calendar.SECOND) + ":" + lcaDataAte.get(Calendar.MILLISECOND)    );
					
		return pedidoSQLite.obterResumo(lcaDataDe.getTime(),  lcaDataAte.getTime());		
	}
	
	/**
	 * First slice: from day 1 of the current month to the first Sunday strictly after it.
	 */
	public ORObject obterResumoPriSemana() {				
		Calendar lcaDataDe   = Calendar.getInstance();
		Calendar lcaDataAte  = Calendar.getInstance();
		lcaDataDe.set(Calendar.DAY_OF_MONTH,01);			
		
		lcaDataDe.set( Calendar.HOUR_OF_DAY, 00 );
		lcaDataDe.set( Calendar.MINUTE, 00 );
		lcaDataDe.set( Calendar.SECOND, 00 );
		lcaDataDe.set( Calendar.MILLISECOND, 00 );	
		
		lcaDataAte.set(Calendar.DAY_OF_MONTH,01);
		// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so this adds 8 minus the weekday of
		// day 1: day 1 on a Wednesday (4) adds 4 and ends on Sunday the 5th, while day 1 on a
		// Sunday adds 7 and ends on the 8th.
		lcaDataAte.add(Calendar.DAY_OF_MONTH,(Calendar.SATURDAY - lcaDataAte.get(Calendar.DAY_OF_WEEK)+1));
		lcaDataAte.set( Calendar.HOUR_OF_DAY, 23 );
		lcaDataAte.set( Calendar.MINUTE, 59 );
		lcaDataAte.set( Calendar.SECOND, 59 );
		lcaDataAte.set( Calendar.MILLISECOND, 999 );					
					
		return pedidoSQLite.obterResumo(lcaDataDe.getTime(),  lcaDataAte.getTime());
	}
	
	/**
	 * Second slice: the Monday after the first slice ends through the following Sunday, so the
	 * slices meet without gap or overlap.
	 */
	public ORObject obterResumoSegSemana(){
		Calendar lcaDataDe = Calendar.getInstance();
		Calendar lcaDataAte = Calendar.getInstance();		

		lcaDataDe.set(Calendar.DAY_OF_MONTH,01);
		// Adds 9 minus the weekday of day 1: day 1 on a Wednesday (4) gives Monday the 6th, and
		// the end below, 15 minus that weekday, gives Sunday the 12th.
		lcaDataDe.add(Calendar.DAY_OF_MONTH,(Calendar.SUNDAY - lcaDataDe.get(Calendar.DAY_OF_WEEK)+8));
		
		lcaDataDe.set( Calendar.HOUR_OF_DAY, 00 );
		lcaDataDe.set( Calendar.MINUTE, 00 );
		lcaDataDe.set( Calendar.SECOND, 00 );
		lcaDataDe.set( Calendar.MILLISECOND, 00 );		
		
		lcaDataAte.set(Calendar.DAY_OF_MONTH,01);
		lcaDataAte.add(Calendar.DAY_OF_MONTH,(Calendar.SATURDAY - lcaDataAte.get(Calendar.DAY_OF_WEEK)+8));
		
		lcaDataAte.set( Calendar.HOUR_OF_DAY, 23 );
		lcaDataAte.set( Calendar.MINUTE, 59 );
		lcaDataAte.set( Calendar.SECOND, 59 );
		lcaDataAte.set( Calendar.MILLISECOND, 999 );					
					
		return pedidoSQLite.obterResumo(lcaDataDe.getTime(),  lcaDataAte.getTime());	
	}	
	
	/**
	 * Third slice, seven days after the second: offsets 15 and 22 give Monday the 13th to Sunday
	 * the 19th for a month starting on Wednesday.
	 */
	public ORObject obterResumoTerSemana(){
		Calendar lcaDataDe = Calendar.getInstance();
		Calendar lcaDataAte = Calendar.getInstance();		

		lcaDataDe.set(Calendar.DAY_OF_MONTH,01);
		lcaDataDe.add(Calendar.DAY_OF_MONTH,(Calendar.SUNDAY - lcaDataDe.get(Calendar.DAY_OF_WEEK)+15));
		
		lcaDataDe.set( Calendar.HOUR_OF_DAY, 00 );
		lcaDataDe.set( Calendar.MINUTE, 00 );
		lcaDataDe.set( Calendar.SECOND, 00 );
		lcaDataDe.set( Calendar.MILLISECOND, 00 );		
		
		lcaDataAte.set(Calendar.DAY_OF_MONTH,01);
		lcaDataAte.add(Calendar.DAY_OF_MONTH,(Calendar.SATURDAY - lcaDataAte.get(Calendar.DAY_OF_WEEK)+15));
		
		lcaDataAte.set( Calendar.HOUR_OF_DAY, 23 );
		lcaDataAte.set( Calendar.MINUTE, 59 );
		lcaDataAte.set( Calendar.SECOND, 59 );
		lcaDataAte.set( Calendar.MILLISECOND, 999 );					
					
		return pedidoSQLite.obterResumo(lcaDataDe.getTime(),  lcaDataAte.getTime());			
		
	}
	
	/**
	 * Fourth slice, offsets 22 and 29: for a month starting on Wednesday, Monday the 20th to
	 * Sunday the 26th.
	 */
	public ORObject obterResumoQuaSemana(){
		Calendar lcaDataDe = Calendar.getInstance();
		Calendar lcaDataAte = Calendar.getInstance();		

		lcaDataDe.set(Calendar.DAY_OF_MONTH,01);
		lcaDataDe.add(Calendar.DAY_OF_MONTH,(Calendar.SUNDAY - lcaDataDe.get(Calendar.DAY_OF_WEEK)+22));
		
		lcaDataDe.set( Calendar.HOUR_OF_DAY, 00 );
		lcaDataDe.set( Calendar.MINUTE, 00 );
		lcaDataDe.set( Calendar.SECOND, 00 );
		lcaDataDe.set( Calendar.MILLISECOND, 00 );		
		
		lcaDataAte.set(Calendar.DAY_OF_MONTH,01);
		lcaDataAte.add(Calendar.DAY_OF_MONTH,(Calendar.SATURDAY - lcaDataAte.get(Calendar.DAY_OF_WEEK)+22));
		
		lcaDataAte.set( Calendar.HOUR_OF_DAY, 23 );
		lcaDataAte.set( Calendar.MINUTE, 59 );
		lcaDataAte.set( Calendar.SECOND, 59 );
		lcaDataAte.set( Calendar.MILLISECOND, 999 );					
					
		return pedidoSQLite.obterResumo(lcaDataDe.getTime(),  lcaDataAte.getTime());			
		
	}
	
	public ORObject obterResumoQuiSemana(){
		Calendar lcaDataDe = Calendar.getInstance();
		Calendar lcaDataAte = Calendar.getInstance();		

		lcaDataDe.set(Calendar.DAY_OF_MONTH,01);
		// The start lands between day 24 and day 30, depending on the weekday of day 1; add
		// carries past the month end rather than capping.
		lcaDataDe.add(Calendar.DAY_OF_MONTH,(Calendar.SUNDAY - lcaDataDe.get(Calendar.DAY_OF_WEEK)+29));
		
		lcaDataDe.set( Calendar.HOUR_OF_DAY, 00 );
		lcaDataDe.set( Calendar.MINUTE, 00 );
		lcaDataDe.set( Calendar.SECOND, 00 );
		lcaDataDe.set( Calendar.MILLISECOND, 00 );		
		
		lcaDataAte.set(Calendar.DAY_OF_MONTH,01);
		lcaDataAte.add(Calendar.DAY_OF_MONTH,(Calendar.SATURDAY - lcaDataAte.get(Calendar.DAY_OF_WEEK)+29));
		
		lcaDataAte.set( Calendar.HOUR_OF_DAY, 23 );
		lcaDataAte.set( Calendar.MINUTE, 59 );
		lcaDataAte.set( Calendar.SECOND, 59 );
		lcaDataAte.set( Calendar.MILLISECOND, 999 );					
			
		// Only MONTH is compared, against a fresh Calendar.getInstance(). A 28-day February
		// starting on Monday (2) gives a start of day 29, which is 1 March, so null is returned
		// and no query runs.
		if (lcaDataDe.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)){
			return null;
		} else {
			
			// Semana passa do fim do mes: limita ao ultimo dia do mes corrente
			if (lcaDataAte.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)){
				// Year and month are reset before the day, so getActualMaximum reads the current
				// month. In a 31-day month starting on Wednesday, the end is day 33; it rolls to
				// the 2nd of next month and is pulled back to the 31st.
				lcaDataAte.set(Calendar.YEAR,Calendar.getInstance().get(Calendar.YEAR));
				lcaDataAte.set(Calendar.MONTH,Calendar.getInstance().get(Calendar.MONTH));
				lcaDataAte.set(Calendar.DAY_OF_MONTH,lcaDataAte.getActualMaximum(Calendar.DAY_OF_MONTH));	
				
			}
				
		}
					
		return pedidoSQLite.obterResumo(lcaDataDe.getTime(),  lcaDataAte.getTime());
	}
	
	public ORObject obterResumoSexSemana(){
		Calendar lcaDataDe = Calendar.getInstance();
		Calendar lcaDataAte = Calendar.getInstance();		

		lcaDataDe.set(Calendar.DAY_OF_MONTH,01);
		// Sixth slice, offset 36: it starts on day 37 minus the weekday of day 1, so it falls
		// inside the month only when the month starts late. For example, a 31-day month starting
		// on Saturday (7) gives a start on Monday the 31st.
		lcaDataDe.add(Calendar.DAY_OF_MONTH,(Calendar.SUNDAY - lcaDataDe.get(Calendar.DAY_OF_WEEK)+36));
		
		lcaDataDe.set( Calendar.HOUR_OF_DAY, 00 );
		lcaDataDe.set( Calendar.MINUTE, 00 );
		lcaDataDe.set( Calendar.SECOND, 00 );
		lcaDataDe.set( Calendar.MILLISECOND, 00 );		
		
		lcaDataAte.set(Calendar.DAY_OF_MONTH,01);
		lcaDataAte.add(Calendar.DAY_OF_MONTH,(Calendar.SATURDAY - lcaDataAte.get(Calendar.DAY_OF_WEEK)+36));
		
		lcaDataAte.set( Calendar.HOUR_OF_DAY, 23 );
		lcaDataAte.set( Calendar.MINUTE, 59 );
		lcaDataAte.set( Calendar.SECOND, 59 );
		lcaDataAte.set( Calendar.MILLISECOND, 999 );					
			
		// Same null and clamp rules as the fifth slice; in the Saturday example the end, day 37,
		// is cut back to the 31st.
		if (lcaDataDe.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)){
			return null;
		} else {
			
			// Semana passa do fim do mes: limita ao ultimo dia do mes corrente
			if (lcaDataAte.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)){
				lcaDataAte.set(Calendar.YEAR,Calendar.getInstance().get(Calendar.YEAR));
				lcaDataAte.set(Calendar.MONTH,Calendar.getInstance().get(Calendar.MONTH));
				lcaDataAte.set(Calendar.DAY_OF_MONTH,lcaDataAte.getActualMaximum(Calendar.DAY_OF_MONTH));	
				
			}
				
		}
					
		return pedidoSQLite.obterResumo(lcaDataDe.getTime(),  lcaDataAte.getTime());
		
	}		
}
