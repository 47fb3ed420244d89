/*
 * Holds the device's SQLite copy of receivables (conta_receber) and of the payments recorded
 * against them (conta_receber_pagto), and groups those payments into numbered batches (pagto_lote)
 * for sending. Receivables arrive as an XML list that replaces the whole table and are then read
 * back with optional filters. Each payment stays unbatched while its numero_lote is NULL, until
 * criar stamps every unbatched payment with a new batch number. recuperarEnviar then marks unsent
 * batches as sent and returns them as XML, and reenviar clears that mark. Each public method opens
 * its own connection with DBConexao.open and closes it before returning.
 */
package com.zalbetec.contaReceber.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.contaReceber.modelo.ContaReceber;
import com.zalbetec.contaReceber.modelo.ContaReceberLista;
import com.zalbetec.contaReceber.modelo.ContaReceberPagto;
import com.zalbetec.contaReceber.modelo.ContaReceberPagtoLista;
import com.zalbetec.contaReceber.modelo.ContaReceberPagtoLote;
import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * Writing methods report failure through the returned string rather than by throwing: an empty
 * string means success. The two fields are scratch objects overwritten by most calls, and
 * obterResumo and both obterResumoPagtos return the field's current object, so a later call on the
 * same instance replaces what the field points to but not an object already returned.
 */
public class ContaReceberSQLite 
{
	/**
	 * Objeto conta a receber usado dentro do modulo SQLite.
	 */
	private ContaReceber lContaReceber;

	/**
	 * Objeto conta a receber pagto usado dentro do modulo SQLite.
	 */
	private ContaReceberPagto lContaReceberPagto;

	/**
	 * Povoa o BD com os dados da lista contas a receber em XML.
	 * 
	 * @param pstXMLLista
	 *            String em formato XML.
	 */
	public String povoar(StringBuilder pstXMLLista)
	{
		// Unlike the other writers, a failure here comes back wrapped in ERRO tags rather than as
		// the bare exception message.
		String lstErro = "";
		SQLiteDatabase db = DBConexao.open();
		SQLiteStatement sqlInsert = null;
		try
		{
			// The DELETE and every INSERT share one transaction, so a failure on any row rolls
			// back the delete too and the previous rows survive.
			db.beginTransaction();
			db.execSQL("DELETE FROM conta_receber");

			// The XML is parsed into ContaReceber objects that are consumed one at a time through
			// the iterator.
			Iterator<ContaReceber> it = new ContaReceberLista(pstXMLLista);
			// The statement is compiled only when there is at least one item; an empty list still
			// commits the DELETE, leaving the table empty.
			if (it.hasNext())
			{
				sqlInsert = db
						.compileStatement("INSERT INTO conta_receber(numero,"
								+ " numero_parcela," + " numero_pedido,"
								+ " codigo_cliente," + " nome_cliente,"
								+ " codigo_vendedor,"
								+ " codigo_tipo_cobranca,"
								+ " nome_tipo_cobranca," + " faturamento,"
								+ " vencimento," + " liberado," + " numero_doc,"
								+ " valor," + " valor_pago,"
								+ " data_ultimo_pagto,"
								+ " valor_juros_acumulado) "
								+ "VALUES(?, ?, ?, ?, ?, ?, ?, ?, "
								+ "       ?, ?, ?, ?, ?, ?, ?, ?)");

				while (it.hasNext())
				{
					lContaReceber = it.next();
					// Bind indexes must follow the column list order exactly: 16 placeholders for
					// 16 columns.
					sqlInsert.bindLong(1, lContaReceber.getNumero());
					sqlInsert.bindLong(2, lContaReceber.getNumeroParcela());
					sqlInsert.bindLong(3, lContaReceber.getNumeroPedido());
					sqlInsert.bindLong(4, lContaReceber.getCodigoCliente());
					sqlInsert.bindString(5, lContaReceber.getNomeCliente());
					sqlInsert.bindLong(6, lContaReceber.getCodigoVendedor());
					sqlInsert.bindLong(7, lContaReceber.getCodigoCobranca());
					sqlInsert.bindString(8, lContaReceber.getCobranca());
					// Dates are stored as epoch milliseconds from getTime, and obterContas
					// rebuilds them with new Date(long).
					sqlInsert.bindLong(9, lContaReceber.getFaturamento()
							.getTime());
					sqlInsert.bindLong(10, lContaReceber.getVencimento()
							.getTime());
					// The == test compares references, so only the shared cNULL_DATETIME instance
					// is stored as NULL; any other Date, whatever its value, is stored as
					// milliseconds.
					if (lContaReceber.getLiberado() == Constantes.cNULL_DATETIME)
						sqlInsert.bindNull(11);
					else
						sqlInsert.bindLong(11, lContaReceber.getLiberado()
								.getTime());
					sqlInsert.bindString(12, lContaReceber.getNumeroDoc());
					// Amounts go in as double; readers later fetch them with getString and build a
					// BigDecimal from that text.
					sqlInsert.bindDouble(13, lContaReceber.getValor()
							.doubleValue());
					sqlInsert.bindDouble(14, lContaReceber.getValorPago()
							.doubleValue());
					if (lContaReceber.getDataUltPagto() == Constantes.cNULL_DATETIME)
						sqlInsert.bindNull(15);
					else
						sqlInsert.bindLong(15, lContaReceber.getDataUltPagto()
								.getTime());
					sqlInsert.bindDouble(16, lContaReceber.getValorJuros()
							.doubleValue());

					sqlInsert.execute();
					sqlInsert.clearBindings();
				}

				sqlInsert.close();
			}

			db.setTransactionSuccessful();
			db.endTransaction();
		}
		catch (Exception e)
		{
			// Leaving the transaction without setTransactionSuccessful rolls back the DELETE and
			// any rows already inserted.
			lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
			if (db.inTransaction())
				db.endTransaction();
			if (sqlInsert != null)
				sqlInsert.close();
		}

		// Runs on both the success and the failure path, since it sits outside the try.
		DBConexao.close();
		return lstErro;
	}

	/**
	 * Obtem o resumo das contas a receber num objeto para exibicao na tela
	 * Resumo das Contas a Receber. Obs.: apenas os campos NUMERO_PEDIDO,
	 * VALOR e VALOR_PAGO sao usados da classe ContaReceber.
	 * 
	 * @return um objeto da classe ContaReceber com os dados do resumo das
	 *         contas.
	 */
	public ORObject obterResumo(Date pdtDataDe, Date pdtDataAte,
			int pinCodigoVendedor)
	{
		// Placeholders are appended to the SQL in the same order as their values are appended
		// here, and the two must stay in step.
		String[] larParam = {};

		// The result reuses ContaReceber as a carrier: numero_pedido holds the installment count,
		// valor the total amount and valor_pago the total already paid.
		lContaReceber = new ContaReceber();
		SQLiteDatabase db = DBConexao.open();

		// The constant condition lets every optional filter below begin with AND.
		String lstSQL = "SELECT COUNT(*) qtd_parcelas,"
				+ "        SUM(cr.valor) valor_total,"
				+ "        SUM(cr.valor_pago) valor_pago_total"
				+ "   FROM conta_receber cr WHERE 0=0 ";

		// Passing the cNULL_DATETIME instance means no lower bound, and -1 for the seller means
		// any seller. With both dates and seller 5, the SQL ends in three AND clauses and the
		// parameters are the two millisecond values and "5".
		if (pdtDataDe != Constantes.cNULL_DATETIME)
		{
			lstSQL += "AND cr.vencimento >= ? ";
			larParam = Biblioteca.addString(larParam,
					String.valueOf(pdtDataDe.getTime()));
		}
		if (pdtDataAte != Constantes.cNULL_DATETIME)
		{
			lstSQL += "AND cr.vencimento <= ? ";
			larParam = Biblioteca.addString(larParam,
					String.valueOf(pdtDataAte.getTime()));
		}
		if  (pinCodigoVendedor != -1)
		{
			lstSQL += "AND cr.codigo_vendedor = ? ";
			larParam = Biblioteca.addString(larParam,
					String.valueOf(pinCodigoVendedor));
		}

		Cursor cursor = db.rawQuery(lstSQL, larParam);
		cursor.getCount();
		// An aggregate with no GROUP BY yields exactly one row; when nothing matches, COUNT is 0
		// and both SUMs are NULL, and those NULLs are turned into zero below.
		if (cursor.moveToFirst())
		{
			lContaReceber.setNumeroPedido(cursor.getInt(0));
			if (cursor.isNull(1))
				lContaReceber.setValor(new BigDecimal(0));
			else
				lContaReceber.setValor(new BigDecimal(cursor.getString(1)));
			if (cursor.isNull(2))
				lContaReceber.setValorPago(new BigDecimal(0));
			else
				lContaReceber.setValorPago(new BigDecimal(cursor.getString(2)));
		}

		cursor.close();
		DBConexao.close();

		return lContaReceber;
	}

	/**
	 * Returns one object per installment, filtered like obterResumo plus an optional client and an
	 * option to skip released ones, each with the sum of its payments not yet in a batch, ordered
	 * by client name and then due date.
	 */
	public ArrayList<ORObject> obterContas(Date pdtDataDe, Date pdtDataAte,
			int pinCodigoVendedor, int pinCodigoCliente,
			boolean pboNaoRecuperarLiberadas)
	{
		String[] larParam = {};

		ArrayList<ORObject> lasContaReceber = new ArrayList<ORObject>();

		SQLiteDatabase db = DBConexao.open();
		// The numero_lote IS NULL test sits in the ON clause, not in WHERE, so installments
		// without unbatched payments still appear, with valor_pagto 0 through IFNULL. For example,
		// unbatched payments of 30 and 20 give 50, and once criar batches them the same
		// installment shows 0.
		String lstSQL = "SELECT * FROM ( SELECT	cr.numero,"
				+ " cr.numero_parcela,"
				+ " cr.numero_pedido,"
				+ " cr.codigo_cliente,"
				+ " cr.nome_cliente cliente,"
				+ " cr.codigo_vendedor,"
				+ " cr.codigo_tipo_cobranca, 		cr.nome_tipo_cobranca,"
				+ " cr.faturamento,"
				+ " cr.vencimento,"
				+ " cr.liberado,"
				+ " cr.numero_doc,"
				+ " cr.valor,"
				+ " cr.valor_pago, 		cr.data_ultimo_pagto,"
				+ " cr.valor_juros_acumulado, 		IFNULL(SUM(cpg.valor_pagto), 0) valor_pagto"
				+ " FROM 	conta_receber cr 	"
				+ "LEFT OUTER JOIN conta_receber_pagto cpg ON"
				+ " cpg.numero_lote IS NULL AND" + " cr.numero = cpg.numero_conta_receber AND" 
				+ " cr.numero_parcela = cpg.numero_parcela WHERE  1 = 1 ";

		if (pdtDataDe != Constantes.cNULL_DATETIME)
		{
			lstSQL += "AND cr.vencimento >= ? ";
			larParam = Biblioteca.addString(larParam,
					String.valueOf(pdtDataDe.getTime()));
		}
		if (pdtDataAte != Constantes.cNULL_DATETIME)
		{
			lstSQL += "AND cr.vencimento <= ? ";
			larParam = Biblioteca.addString(larParam,
					String.valueOf(pdtDataAte.getTime()));
		}
		if  (pinCodigoVendedor != -1)
		{
			lstSQL += "AND cr.codigo_vendedor = ? ";
			larParam = Biblioteca.addString(larParam,
					String.valueOf(pinCodigoVendedor));
		}
		if (pinCodigoCliente != -1)
		{
			lstSQL += "AND cr.codigo_cliente = ? ";
			larParam = Biblioteca.addString(larParam,
					String.valueOf(pinCodigoCliente));
		}
		// Keeps only installments whose liberado is NULL.
		if (pboNaoRecuperarLiberadas)
		{
			lstSQL += "AND cr.liberado IS NULL ";
		}

		// Every non-aggregated column is grouped, so each installment (numero, numero_parcela)
		// yields one row; the closing parenthesis ends the inner query that the outer SELECT *
		// wraps, and ORDER BY uses its alias cliente.
		lstSQL += "GROUP BY cr.numero, cr.numero_parcela, cr.numero_pedido,"
				+ " cr.codigo_cliente, cr.nome_cliente, cr.codigo_vendedor,"
				+ " cr.codigo_tipo_cobranca, 	  	 cr.nome_tipo_cobranca,"
				+ " cr.faturamento, cr.vencimento, cr.liberado,"
				+ " cr.numero_doc, cr.valor, cr.valor_pago,"
				+ " 	  	 cr.data_ultimo_pagto, cr.valor_juros_acumulado )"
				+ " ORDER BY cliente, vencimento";

		Cursor cursor = db.rawQuery(lstSQL, larParam);
		cursor.getCount();
		if (cursor.moveToFirst())
		{
			do
			{
				lContaReceber = new ContaReceber();
				// Cursor indexes follow the inner SELECT order, with index 16 being the summed
				// valor_pagto.
				lContaReceber.setNumero(cursor.getInt(0));
				lContaReceber.setNumeroParcela(cursor.getInt(1));
				lContaReceber.setNumeroPedido(cursor.getInt(2));
				lContaReceber.setCodigoCliente(cursor.getInt(3));
				lContaReceber.setNomeCliente(cursor.getString(4));
				lContaReceber.setCodigoVendedor(cursor.getInt(5));
				lContaReceber.setCodigoCobranca(cursor.getInt(6));
				lContaReceber.setCobranca(cursor.getString(7));
				lContaReceber.setFaturamento(new Date(cursor.getLong(8)));
				lContaReceber.setVencimento(new Date(cursor.getLong(9)));
				// When liberado is NULL the setter is skipped, so the object keeps whatever
				// default ContaReceber gives it.
				if (!cursor.isNull(10))
					lContaReceber.setLiberado(new Date(cursor.getLong(10)));
				lContaReceber.setNumeroDoc(cursor.getString(11));
				lContaReceber.setValor(new BigDecimal(cursor.getString(12)));
				lContaReceber.setValorPago(new BigDecimal(cursor.getString(13)));
				if (!cursor.isNull(14))
					lContaReceber.setDataUltPagto(new Date(cursor.getLong(14)));
				lContaReceber.setValorJuros(new BigDecimal(cursor
						.getString(15)));
				lContaReceber.setValorPagto(new BigDecimal(cursor
						.getString(16)));

				lasContaReceber.add(lContaReceber);

			}
			while (cursor.moveToNext());
		}

		cursor.close();
		DBConexao.close();

		return lasContaReceber;
	}

	/**
	 * Inserts one payment and writes the numero assigned by the table back into the argument.
	 */
	public String armazenar(ContaReceberPagto pContaReceberPagto)
	{
		String lstErro = "";
		SQLiteDatabase db = DBConexao.open();
		SQLiteStatement sqlCmd = null;
		try
		{
			db.beginTransaction();

			// Neither numero nor numero_lote is in the column list, so both take their table
			// values; the other queries treat a payment as unbatched only while numero_lote is
			// NULL.
			sqlCmd = db
					.compileStatement("INSERT INTO conta_receber_pagto("
							+ "numero_conta_receber," + " numero_parcela,"
							+ " numero_pedido," + " codigo_cliente,"
							+ " codigo_vendedor," + " codigo_tipo_cobranca,"
							+ " nome_tipo_cobranca," + " faturamento,"
							+ " vencimento," + " liberado," + " numero_doc,"
							+ " valor," + " valor_pago," + " forma_pagto,"
							+ " data_pagto," + " num_doc_pagto,"
							+ " data_doc_pagto," + " valor_pagto,"
							+ " obs_pagto) "
							+  "VALUES(?, ?, ?, ?, ?, ?, ?, "
							+ "       ?, ?, ?, ?, ?, ?, ?, "
							+ "       ?, ?, ?, ?, ?)");

			sqlCmd.bindLong(1, pContaReceberPagto.getNumeroContaReceber());
			sqlCmd.bindLong(2, pContaReceberPagto.getNumeroParcela());
			sqlCmd.bindLong(3, pContaReceberPagto.getNumeroPedido());
			sqlCmd.bindLong(4, pContaReceberPagto.getCodigoCliente());
			sqlCmd.bindLong(5, pContaReceberPagto.getCodigoVendedor());
			sqlCmd.bindLong(6, pContaReceberPagto.getCodigoCobranca());
			sqlCmd.bindString(7, pContaReceberPagto.getCobranca());
			sqlCmd.bindLong(8, pContaReceberPagto.getFaturamento().getTime());
			sqlCmd.bindLong(9, pContaReceberPagto.getVencimento().getTime());
			if (pContaReceberPagto.getLiberado() == Constantes.cNULL_DATETIME)
				sqlCmd.bindNull(10);
			else
				sqlCmd.bindLong(10, pContaReceberPagto.getLiberado().getTime());
			sqlCmd.bindString(11, pContaReceberPagto.getNumeroDoc());
			sqlCmd.bindDouble(12, pContaReceberPagto.getValor().doubleValue());
			sqlCmd.bindDouble(13, pContaReceberPagto.getValorPago()
					.doubleValue());
			sqlCmd.bindString(14, pContaReceberPagto.getFormaPagto());
			sqlCmd.bindLong(15, pContaReceberPagto.getDataPagto().getTime());
			// An empty document number or note is stored as NULL, and the readers skip NULL
			// columns, so such a value reads back as the model's default rather than as an empty
			// string.
			if (pContaReceberPagto.getNumDocPagto().equals(""))
				sqlCmd.bindNull(16);
			else
				sqlCmd.bindString(16, pContaReceberPagto.getNumDocPagto());
			if (pContaReceberPagto.getDataDocPagto() == Constantes.cNULL_DATETIME)
				sqlCmd.bindNull(17);
			else
				sqlCmd.bindLong(17, pContaReceberPagto.getDataDocPagto()
						.getTime());
			sqlCmd.bindDouble(18, pContaReceberPagto.getValorPagto()
					.doubleValue());
			if (pContaReceberPagto.getObsPagto().equals(""))
				sqlCmd.bindNull(19);
			else
				sqlCmd.bindString(19, pContaReceberPagto.getObsPagto());

			
			// The rowid returned by executeInsert locates the new row so that its numero can be
			// read back inside the same transaction.
			long lRowId = sqlCmd.executeInsert();
			sqlCmd.clearBindings();
			
			Cursor cursor = db.rawQuery("SELECT pg.numero " +
					                     "FROM conta_receber_pagto pg " + 
							             "WHERE pg.rowid = ?",
							             new String[]
							             {String.valueOf(lRowId)});
			// If no row is found, the argument's numero is left unchanged.
			if (cursor.moveToFirst())
				pContaReceberPagto.setNumero(cursor.getInt(0));
			
			cursor.close();

			db.setTransactionSuccessful();
			db.endTransaction();
			sqlCmd.close();
		}
		catch (Exception e)
		{
			// Returns the bare exception message, without the ERRO tags that povoar adds.
			lstErro = e.getMessage();
			if (db.inTransaction())
				db.endTransaction();
			if (sqlCmd != null)
				sqlCmd.close();
		}
		DBConexao.close();
		return lstErro;
	}

	public String excluir(ContaReceberPagto pContaReceberPagto)
	{
		String lstErro = "";
		SQLiteDatabase db = DBConexao.open();
		SQLiteStatement sqlCmd = null;
		try
		{
			db.beginTransaction();

			sqlCmd = db
					.compileStatement("DELETE FROM conta_receber_pagto WHERE numero = ?");

			// Deletes by payment number only, whether or not the payment already belongs to a
			// batch; a number that matches no row still returns an empty string.
			sqlCmd.bindLong(1, pContaReceberPagto.getNumero());

			sqlCmd.execute();
			sqlCmd.clearBindings();

			db.setTransactionSuccessful();
			db.endTransaction();
			sqlCmd.close();
		}
		catch (Exception e)
		{
			lstErro = e.getMessage();
			if (db.inTransaction())
				db.endTransaction();
			if (sqlCmd != null)
				sqlCmd.close();
		}

		DBConexao.close();
		return lstErro;
	}

	public ArrayList<ORObject> obterPagtos()
	{
		String[] larParam = {};

		ArrayList<ORObject> lasPagtos = new ArrayList<ORObject>();

		SQLiteDatabase db = DBConexao.open();
		// Lists only unbatched payments, taking the client name from conta_receber. The alias cr
		// here names the payment table, and the INNER JOIN drops any payment whose installment is
		// no longer in conta_receber, for instance after povoar replaced it, although criar still
		// batches such a payment.
		String lstSQL = "SELECT cr.numero,"
				+ " cr.numero_conta_receber,"
				+ " cr.numero_parcela,"
				+ " cr.numero_pedido,"
				+ " cr.codigo_cliente,"
				+ " c.nome_cliente,"
				+ " cr.codigo_vendedor,"
				+ " cr.codigo_tipo_cobranca,"
				+ " cr.nome_tipo_cobranca," 
				+ " 		 cr.faturamento,"
				+ " cr.vencimento," + " cr.liberado," + " cr.numero_doc,"
				+ " cr.valor," + " cr.valor_pago," + " cr.forma_pagto,"
				+ " cr.data_pagto," + " cr.num_doc_pagto,"
				+ " cr.data_doc_pagto," + " cr.valor_pagto," + " cr.obs_pagto"
				+ " FROM 	 conta_receber_pagto cr"
				+ " INNER JOIN conta_receber c ON c.numero = cr.numero_conta_receber AND c.numero_parcela = cr.numero_parcela"
				+ " WHERE  cr.numero_lote IS NULL" 
				+ " ORDER BY cr.numero	    	";

		Cursor cursor = db.rawQuery(lstSQL, larParam);
		cursor.getCount();
		if (cursor.moveToFirst())
		{
			do
			{
				lContaReceberPagto = new ContaReceberPagto();
				lContaReceberPagto.setNumero(cursor.getInt(0));
				lContaReceberPagto.setNumeroContaReceber(cursor.getInt(1));
				lContaReceberPagto.setNumeroParcela(cursor.getInt(2));
				lContaReceberPagto.setNumeroPedido(cursor.getInt(3));
				lContaReceberPagto.setCodigoCliente(cursor.getInt(4));
				lContaReceberPagto.setNomeCliente(cursor.getString(5));
				lContaReceberPagto.setCodigoVendedor(cursor.getInt(6));
				lContaReceberPagto.setCodigoCobranca(cursor.getInt(7));
				lContaReceberPagto.setCobranca(cursor.getString(8));
				lContaReceberPagto.setFaturamento(new Date(cursor.getLong(9)));
				lContaReceberPagto.setVencimento(new Date(cursor.getLong(10)));
				if (!cursor.isNull(11))
					lContaReceberPagto.setLiberado(new Date(cursor.getLong(11)));
				lContaReceberPagto.setNumeroDoc(cursor.getString(12));
				lContaReceberPagto
						.setValor(new BigDecimal(cursor.getString(13)));
				lContaReceberPagto.setValorPago(new BigDecimal(cursor
						.getString(14)));
				lContaReceberPagto.setFormaPagto(cursor.getString(15));
				lContaReceberPagto
						.setDataPagto(new Date(cursor.getLong(16)));
				if (!cursor.isNull(17))
					lContaReceberPagto.setNumDocPagto(cursor.getString(17));
				if (!cursor.isNull(18))
				{
					lContaReceberPagto.setDataDocPagto(new Date(cursor
							.getLong(18)));
				}
				lContaReceberPagto.setValorPagto(new BigDecimal(cursor
						.getString(19)));
				if (!cursor.isNull(20))
					lContaReceberPagto.setObsPagto(cursor.getString(20));

				lasPagtos.add(lContaReceberPagto);
			}
			while (cursor.moveToNext());
		}

		cursor.close();
		DBConexao.close();

		return lasPagtos;
	}

	public Object obterResumoPagtos()
	{
		// numero_pedido carries the count of unbatched payments, numero_doc the label TOTAL and
		// valor_pagto their sum. With no payments the count is 0, the SUM is NULL and valor_pagto
		// keeps its default.
		lContaReceberPagto = new ContaReceberPagto();
		SQLiteDatabase db = DBConexao.open();

		String lstSQL = "SELECT COUNT(*) qtd_parcelas," 
				+ " SUM(pg.valor_pagto) valor_pago_total" 
				+ " FROM conta_receber_pagto pg"
				+ " WHERE pg.numero_lote IS NULL";

		Cursor cursor = db.rawQuery(lstSQL, null);
		cursor.getCount();
		if (cursor.moveToFirst())
		{
			lContaReceberPagto.setNumeroPedido(cursor.getInt(0));
			lContaReceberPagto.setNumeroDoc("TOTAL");
			if (!cursor.isNull(1))
				lContaReceberPagto.setValorPagto(new BigDecimal(cursor
						.getString(1)));
		}

		cursor.close();
		DBConexao.close();

		return lContaReceberPagto;
	}

	public Object obterResumoPagtos(String pFormaPagto)
	{
		String[] larParam = {};

		lContaReceberPagto = new ContaReceberPagto();
		SQLiteDatabase db = DBConexao.open();

		// Filtering and grouping on the same forma_pagto gives at most one row. When no unbatched
		// payment uses that form there is no row, and unlike the overload above numero_doc is not
		// set either.
		String lstSQL = "SELECT pg.forma_pagto, COUNT(*) qtd_parcelas,"
				+ "        SUM(pg.valor_pagto) valor_pago_total" + " FROM "
				+ " conta_receber_pagto pg" + " WHERE  pg.numero_lote IS NULL AND"
				+ "						 pg.forma_pagto = ?"
				+ "    					GROUP BY pg.forma_pagto     "
				+ "							";

		larParam = Biblioteca.addString(larParam, pFormaPagto);

		Cursor cursor = db.rawQuery(lstSQL, larParam);
		cursor.getCount();
		if (cursor.moveToFirst())
		{
			lContaReceberPagto.setNumeroPedido(cursor.getInt(1));
			lContaReceberPagto.setNumeroDoc(cursor.getString(0));
			lContaReceberPagto.setValorPagto(new BigDecimal(cursor.getString(2)));
		}

		cursor.close();
		DBConexao.close();

		return lContaReceberPagto;
	}

	/**
	 * Cria o LOTE como filho de CONTA_RECEBER_PAGTO, alimenta com o CRC e
	 * atualiza todos os pagamentos ainda sem lote.
	 */
	public String criar()
	{
		// Only this one timestamp is used, so the batch's criado column and the CRC input share
		// the same millisecond value.
		int linNumeroUltimoLote = 0;
		long ldtAgora = new Date().getTime();
		
		Configuracao configuracao = new Configuracao();
		// Configuration is loaded from file to obtain the seller code that goes into the CRC.
		XML.fromFile(configuracao);
		
		String lstErro = "";
		SQLiteDatabase db = DBConexao.open();
		try
		{
			db.beginTransaction();

			// Vê se existem pagamentos no BD para poder criar um lote.
			Cursor cursor = db.rawQuery("SELECT pg.numero "
					+ "FROM conta_receber_pagto pg "
					+ "WHERE pg.numero_lote IS NULL", new String[]
			{});
			// The check runs inside the transaction, before any batch number is reserved.
			if (cursor.moveToFirst())
			{
				cursor.close();

				// Cria o número para o novo lote (próximo número =
				// máximo+1). Porém antes tem de ver se é a primeira vez.
				cursor = db.rawQuery("SELECT MAX(pl.numero) "
						+ "FROM pagto_lote pl", new String[]
				{});
				// MAX over an empty table returns one row holding NULL, which maps to 0, so the
				// first batch becomes 1; with batches 1 to 3 present, the new one is 4.
				if (cursor.moveToFirst())
				{
					if (cursor.isNull(0))
						linNumeroUltimoLote = 0;
					else
						linNumeroUltimoLote = cursor.getInt(0);
				}

				cursor.close();

				// Calcula o CRC para armazenar na tabela pagto_lote.
				Checksum checksum = new CRC32();
				// The CRC input is the decimal texts joined with no separator: batch 4, timestamp
				// T and seller 12 give the string "4" followed by T followed by "12".
				String lstCRC = String.valueOf(linNumeroUltimoLote + 1) // Numero
																		// do
																		// lote.
				+ String.valueOf(ldtAgora) // Data agora.
						+ String.valueOf(configuracao.getCodigoVendedor()); // Codigo
																			// do
																			// vendedor.
				byte[] lbytes = lstCRC.getBytes();
				checksum.update(lbytes, 0, lbytes.length);
				long lloChecksum = checksum.getValue();

				// Insere o novo lote.
				SQLiteStatement sqlCmd = db
						.compileStatement("INSERT INTO pagto_lote(numero, criado, crc) VALUES (?, ?, ?)");
				// The CRC32 value lies between 0 and 2^32 minus 1, so it fits in the long column
				// without sign loss.
				sqlCmd.bindLong(1, linNumeroUltimoLote + 1);
				sqlCmd.bindLong(2, ldtAgora);
				sqlCmd.bindLong(3, lloChecksum);
				sqlCmd.execute();
				sqlCmd.clearBindings();
				sqlCmd.close();

				// Atualiza o NUMERO_LOTE da tabela CONTA_RECEBER_PAGTO.
				SQLiteStatement sqlCmd2 = db
						.compileStatement("UPDATE conta_receber_pagto SET numero_lote = ? WHERE numero_lote IS NULL");
				// Every payment still unbatched gets the new number in the same transaction as the
				// insert, so the batch row and its payments are committed together.
				sqlCmd2.bindLong(1, linNumeroUltimoLote + 1);
				sqlCmd2.execute();

				db.setTransactionSuccessful();
				db.endTransaction();
				sqlCmd2.close();
			}
			else
			{
				// Nothing has been changed, so ending the transaction without marking it
				// successful only releases it.
				lstErro = "ERRO! Não existem pagamentos para criar um lote.";
				cursor.close();
				db.endTransaction();
			}
		}
		catch (Exception e)
		{
			lstErro = e.getMessage();
			if (db.inTransaction())
				db.endTransaction();
		}
		DBConexao.close();

		return lstErro;
	}

	/**
	 * Collects the unsent batches and their payment numbers, marks every unsent batch as sent,
	 * then reloads each payment's full data and returns all the batches concatenated as XML; with
	 * no unsent batches the result is an empty string.
	 */
	public String recuperarEnviar()
	{
		ContaReceberPagtoLote lContaReceberPagtoLote = null;
		List<ContaReceberPagtoLote> listContaReceberPagtoLote = new ArrayList<ContaReceberPagtoLote>();
		String lstRetorno = "";

		SQLiteDatabase db = DBConexao.open();
		db.beginTransaction();

		// Recupera todos os pagamentos não enviados.
		// Agrupa por LOTE, ou seja, carrega lista de LOTE.
		Cursor cursor = db
				.rawQuery(
						"SELECT l.numero, pg.numero, l.criado, l.crc "
						+ "FROM conta_receber_pagto pg, pagto_lote l "
						+ "WHERE l.enviado IS NULL AND l.numero = pg.numero_lote "
						+ "ORDER BY l.numero",
						new String[]
				{});
		// Rows are ordered by batch number, so the payments of one batch are adjacent and the
		// grouping test below only needs to compare against the previous batch. The inner join
		// leaves out batches with no payments, although the UPDATE below still marks them as sent.
		if (cursor.moveToFirst())
		{
			do
			{
				// Se é lote novo ou já tem lote e o número mudou, então fecha
				// lote atual e abre novo.
				if ((lContaReceberPagtoLote == null)
						|| (lContaReceberPagtoLote.getNumero() != cursor
								.getInt(0)))
				{
					// Fecha lote atual e abre novo.
					lContaReceberPagtoLote = new ContaReceberPagtoLote();
					// A new batch object is started whenever the number changes: rows (4,10),
					// (4,11) and (5,12) give batch 4 with items 10 and 11, and batch 5 with item
					// 12.
					lContaReceberPagtoLote.setNumero(cursor.getInt(0));
					lContaReceberPagtoLote
							.setCriado(new Date(cursor.getLong(2)));
					lContaReceberPagtoLote.setCRC(cursor.getLong(3));
					listContaReceberPagtoLote.add(lContaReceberPagtoLote);
				}

				ContaReceberPagto lContaReceberPagto = new ContaReceberPagto();
				lContaReceberPagto.setNumero(cursor.getInt(1));
				// Only the payment number is set at this point, so each item's XML carries just
				// that number until encontrarListaPagto fills in the rest.
				lContaReceberPagtoLote.addItem(lContaReceberPagto.toXML());

			}
			while (cursor.moveToNext());
		}
		cursor.close();

		// Atualiza todos os lotes como ENVIADOS.
		SQLiteStatement sqlCmd = db
				.compileStatement("UPDATE pagto_lote SET enviado = ? WHERE enviado IS NULL");
		// Every batch with a NULL enviado is stamped with the current time in the same transaction
		// as the read above.
		sqlCmd.bindLong(1, new Date().getTime());
		sqlCmd.execute();
		sqlCmd.clearBindings();

		db.setTransactionSuccessful();
		db.endTransaction();
		sqlCmd.close();
		// The connection is closed before the lookup loop because encontrarPagto opens and closes
		// its own.
		DBConexao.close();

		// The lookups run on a separate instance, whose lContaReceberPagto field is overwritten
		// for each payment.
		ContaReceberSQLite lContaReceberSQLite = new ContaReceberSQLite();
		for (ContaReceberPagtoLote aListContaReceberPagtoLote : listContaReceberPagtoLote)
		{
			lContaReceberPagtoLote = aListContaReceberPagtoLote;
			// The batch XML is parsed back into payments, each one is reloaded from the table, and
			// the batch's item list is replaced by the full XML.
			String lstListaContaReceberPagto = lContaReceberSQLite
					.encontrarListaPagto(lContaReceberPagtoLote.toXML());
			lContaReceberPagtoLote.setListaItem(lstListaContaReceberPagto);
			lstRetorno += lContaReceberPagtoLote.toXML();
		}

		return lstRetorno;
	}

	/**
	 * The return value of encontrarPagto is not used here, so a payment missing from the table is
	 * still appended with whatever the parsed item already held.
	 */
	private String encontrarListaPagto(String pstContaReceberPagtoLote)
	{
		String lstRetorno = "";

		ContaReceberPagtoLista contaReceberPagtoLista = new ContaReceberPagtoLista(
				pstContaReceberPagtoLote);
		while (contaReceberPagtoLista.hasNext())
		{
			lContaReceberPagto = contaReceberPagtoLista.next();
			encontrarPagto(lContaReceberPagto);
			lstRetorno += lContaReceberPagto.toXML();
		}

		return lstRetorno;
	}

	private String encontrarPagto(ContaReceberPagto pContaReceberPagto)
	{
		String[] larParam = {};

		String lstErro = "";
		SQLiteDatabase db = DBConexao.open();
		try
		{
			// Column positions differ from obterPagtos: there is no numero or nome_cliente, so
			// index 0 is numero_conta_receber and index 17 is valor_pagto.
			String lstSQL = "SELECT pg.numero_conta_receber, pg.numero_parcela,"
					+ " pg.numero_pedido, pg.codigo_cliente, pg.codigo_vendedor,"
					+ " 		 pg.codigo_tipo_cobranca, pg.nome_tipo_cobranca,"
					+ " pg.faturamento, pg.vencimento, pg.liberado, pg.numero_doc,"
					+ " 		 pg.valor, pg.valor_pago, pg.forma_pagto, pg.data_pagto,"
					+ " pg.num_doc_pagto, data_doc_pagto, pg.valor_pagto, pg.obs_pagto"
					+ " FROM 	 conta_receber_pagto pg"
					+ " WHERE  pg.numero = ? ";

			larParam = Biblioteca.addString(larParam,
					String.valueOf(pContaReceberPagto.getNumero()));

			Cursor cursor = db.rawQuery(lstSQL, larParam);
			cursor.getCount();
			// When no row matches, the argument is left untouched and only the message reports it.
			if (!cursor.moveToFirst())
			{
				lstErro = "ERRO! Pagamento não encontrado.";
			}
			else
			{
				pContaReceberPagto.setNumeroContaReceber(cursor.getInt(0));
				pContaReceberPagto.setNumeroParcela(cursor.getInt(1));
				pContaReceberPagto.setNumeroPedido(cursor.getInt(2));
				pContaReceberPagto.setCodigoCliente(cursor.getInt(3));
				pContaReceberPagto.setCodigoVendedor(cursor.getInt(4));
				pContaReceberPagto.setCodigoCobranca(cursor.getInt(5));
				pContaReceberPagto.setCobranca(cursor.getString(6));
				pContaReceberPagto.setFaturamento(new Date(cursor.getLong(7)));
				pContaReceberPagto.setVencimento(new Date(cursor.getLong(8)));
				if (!cursor.isNull(9))
					pContaReceberPagto
							.setLiberado(new Date(cursor.getLong(9)));
				pContaReceberPagto.setNumeroDoc(cursor.getString(10));
				pContaReceberPagto.setValor(new BigDecimal(cursor
						.getString(11)));
				pContaReceberPagto.setValorPago(new BigDecimal(cursor
						.getString(12)));
				pContaReceberPagto.setFormaPagto(cursor.getString(13));
				pContaReceberPagto
						.setDataPagto(new Date(cursor.getLong(14)));
				if (!cursor.isNull(15))
					pContaReceberPagto.setNumDocPagto(cursor.getString(15));
				if (!cursor.isNull(16))
				{
					pContaReceberPagto.setDataDocPagto(new Date(cursor
							.getLong(16)));
				}
				pContaReceberPagto.setValorPagto(new BigDecimal(cursor
						.getString(17)));
				if (!cursor.isNull(18))
					pContaReceberPagto.setObsPagto(cursor.getString(18));
			}

			cursor.close();
		}
		catch (Exception e)
		{
			lstErro = e.getMessage();
		}

		DBConexao.close();
		return lstErro;
	}

	/**
	 * Clearing enviado makes the next recuperarEnviar include this batch again; its payments keep
	 * their numero_lote. A batch number that matches no row still returns an empty string.
	 */
	public String reenviar(ContaReceberPagtoLote pContaReceberPagtoLote)
	{
		String lstErro = "";
		SQLiteDatabase db = DBConexao.open();
		SQLiteStatement sqlCmd = null;
		try
		{
			db.beginTransaction();

			sqlCmd = db
					.compileStatement("UPDATE pagto_lote SET enviado = NULL WHERE numero = ?");

			sqlCmd.bindLong(1, pContaReceberPagtoLote.getNumero());

			sqlCmd.execute();
			sqlCmd.clearBindings();

			db.setTransactionSuccessful();
			db.endTransaction();
			sqlCmd.close();
		}
		catch (Exception e)
		{
			lstErro = e.getMessage();
			if (db.inTransaction())
				db.endTransaction();
			if (sqlCmd != null)
				sqlCmd.close();
		}

		DBConexao.close();
		return lstErro;
	}

	/**
	 * Obtem a lista de lotes de pagamento com a quantidade de pagamentos de
	 * cada lote.
	 * 
	 * @return ArrayList de ORObject com ContaReceberPagtoLote.
	 */
	public List<ORObject> obterLotePagtoEnviado()
	{
		// Returns every batch that has at least one payment, sent or not, newest first, with
		// qtd_pagto holding the number of payments in each; the inner join leaves out empty
		// batches.
		String[] larParam = {};

		ArrayList<ORObject> lasLotePagto = new ArrayList<ORObject>();

		SQLiteDatabase db = DBConexao.open();
		String lstSQL = "SELECT pl.numero, pl.criado, pl.enviado, pl.crc, "
				+ "			 COUNT(*) qtd_pagto "
				+ " 					   "
				+ "	FROM 	 pagto_lote pl, conta_receber_pagto pg "
				+ "    	WHERE  pl.numero = pg.numero_lote"
				+ "				   	GROUP BY pl.numero, pl.criado, pl.enviado, pl.crc "
				+ "ORDER BY pl.numero DESC" + " 		"
				+ "		  		 		  "
				+ "		  		   			  	";

		Cursor cursor = db.rawQuery(lstSQL, larParam);
		cursor.getCount();
		if (cursor.moveToFirst())
		{
			do
			{
				ContaReceberPagtoLote lContaReceberPagtoLote = new ContaReceberPagtoLote();
				lContaReceberPagtoLote.setNumero(cursor.getInt(0));
				lContaReceberPagtoLote.setCriado(new Date(cursor.getLong(1)));
				// A NULL enviado is mapped to the cNULL_DATETIME instance, the same reference that
				// the == checks in this class test for.
				if (cursor.isNull(2))
					lContaReceberPagtoLote
							.setEnviado(Constantes.cNULL_DATETIME);
				else
					lContaReceberPagtoLote.setEnviado(new Date(cursor
							.getLong(2)));
				lContaReceberPagtoLote.setCRC(cursor.getLong(3));
				lContaReceberPagtoLote.setQtdPagto(cursor.getInt(4));

				lasLotePagto.add(lContaReceberPagtoLote);
			}
			while (cursor.moveToNext());
		}

		cursor.close();
		DBConexao.close();

		return lasLotePagto;
	}

	/**
	 * Percorre a lista de contas em XML e executa um UPDATE na tabela
	 * CLIENTE para o numero de cada conta.
	 * 
	 * @param pstXMLLista
	 *            String em formato XML.
	 */
	public String sincronizar(String pstXMLLista)
	{
		SQLiteStatement sqlUpdate = null;
		String lstErro = "";
		SQLiteDatabase db = DBConexao.open();
		db.beginTransaction();
		try
		{
			// The XML string is wrapped in a StringBuilder because that is the type the list
			// parser receives in povoar.
			Iterator<ContaReceber> it = new ContaReceberLista(new StringBuilder(
					pstXMLLista));
			if (it.hasNext())
			{
				while (it.hasNext())
				{
					lContaReceber = it.next();

					// The statement assigns numero to itself, so matching rows in cliente keep the
					// same values.
					String lstCmdSQL = "UPDATE cliente SET numero = numero";

					// The account number is joined directly into the SQL text instead of being
					// bound, so a new statement is compiled for every item.
					lstCmdSQL += " WHERE numero = " + lContaReceber.getNumero();

					// The previous item's statement is closed before the next one is compiled.
					if (sqlUpdate != null)
						sqlUpdate.close();
					sqlUpdate = db.compileStatement(lstCmdSQL);
					sqlUpdate.execute();
				}

				sqlUpdate.close();
				// The commit happens only when the list has at least one item; an empty list ends
				// the transaction uncommitted and returns an empty string.
				db.setTransactionSuccessful();
			}
		}
		catch (Exception e)
		{
			lstErro = e.getMessage();
		}
		finally
		{
			// The finally block ends the transaction exactly once on every path, rolling it back
			// whenever setTransactionSuccessful was not reached.
			db.endTransaction();
		}

		DBConexao.close();
		return lstErro;
	}
}
