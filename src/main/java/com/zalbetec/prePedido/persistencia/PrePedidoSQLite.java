/*
 * Reads and writes pre-orders in the local SQLite database: a header row in pre_pedido plus child
 * rows in pre_pedido_item and pre_pedido_bonificacao keyed by numero_pre_pedido. Each public
 * method opens the shared connection through DBConexao.open() and closes it with DBConexao.close()
 * before returning. encontrar calls the client and payment-condition lookups only after closing
 * its own connection. Client and payment condition travel inside PrePedido as XML strings, and
 * errors come back as returned text, with an empty string meaning success. Writes run in a
 * transaction, and the field lPrePedido is reused as scratch by several methods.
 */
package com.zalbetec.prePedido.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.cliente.persistencia.ClienteSQLite;
import com.zalbetec.combo.modelo.Combo;
import com.zalbetec.combo.persistencia.ComboSQLite;
import com.zalbetec.condicaoPagamento.modelo.CondicaoPagamento;
import com.zalbetec.condicaoPagamento.modelo.CondicaoPagamentoCliente;
import com.zalbetec.condicaoPagamento.persistencia.CondicaoPagamentoClienteSQLite;
import com.zalbetec.condicaoPagamento.persistencia.CondicaoPagamentoSQLite;
import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.prePedido.modelo.PrePedido;
import com.zalbetec.prePedido.modelo.PrePedidoItem;
import com.zalbetec.prePedido.modelo.PrePedidoLista;
import com.zalbetec.prePedidoLote.modelo.PrePedidoLote;
import com.zalbetec.produto.modelo.Produto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class PrePedidoSQLite
{
	/**
	 * Scratch holder assigned by encontrarListaPedido, obterResumo and the list methods;
	 * obterResumo returns it, and the list methods create a fresh instance per row so earlier list
	 * entries are not overwritten.
	 */
	private PrePedido lPrePedido;
	
	/**
	 * Fills the given pre-order, identified by its numero, from the header row, its items and its
	 * bonuses, then resolves client and payment condition through their own SQLite classes;
	 * returns an empty string on success or the accumulated error text.
	 */
	public String encontrar(PrePedido pPrePedido)
	{
		Cliente lCliente = new Cliente();
		CondicaoPagamento lCondicaoPagto = new CondicaoPagamento();
		String lstErro = "";
		// Defaults set before the query: a lot of -1 and empty coordinates remain when the row is
		// missing or those columns are NULL.
		pPrePedido.setNumeroLote(-1);
		pPrePedido.setLatitude("");
		pPrePedido.setLongitude("");
		// The combo with code 1 is loaded before this method opens its connection and is attached
		// only when the pre-order type is COMBO.
		ORObject lCombo = new ComboSQLite().obter(1);
		SQLiteDatabase db = DBConexao.open();
		Cursor cursor = db.rawQuery("SELECT p.data_hora, p.codigo_cliente, p.numero_talao, p.tipo, p.retirar_na_empresa, p.observacao, p.numero_lote, p.latitude, p.longitude, p.autorizado_por, p.codigo_cond_pagto, p.numero_devolucao " + 
									"FROM pre_pedido p " + 
									"WHERE p.numero = ?", new String[] {String.valueOf(pPrePedido.getNumero())});
		// A missing row leaves the error text set, so the later branch only closes the connection
		// and returns without loading items.
		if(! cursor.moveToFirst())
			lstErro = "ERRO, Pré-Pedido não encontrado!";
		else
		{
			pPrePedido.setData(new Date(cursor.getLong(0)));
			lCliente.setCodigo(cursor.getInt(1));
			if (!cursor.isNull(2))
				pPrePedido.setNumeroTalao(cursor.getInt(2));
			// tipo is stored as the enum ordinal (see armazenar), so reordering PrePedido.ETipo
			// would change what existing rows mean.
			pPrePedido.setTipo(PrePedido.ETipo.values()[cursor.getInt(3)]);
			// Only the client code is known here; the full client XML replaces this after
			// ClienteSQLite.encontrar succeeds.
			pPrePedido.setCliente(lCliente.toXML());
			pPrePedido.setRetirarNaEmpresa(cursor.getInt(4)==1);
			pPrePedido.setObservacao(cursor.getString(5));
			if (!cursor.isNull(6))
				pPrePedido.setNumeroLote(cursor.getInt(6));
			if (!cursor.isNull(7))
				pPrePedido.setLatitude(cursor.getString(7));
			if (!cursor.isNull(8))
				pPrePedido.setLongitude(cursor.getString(8));
			if (!cursor.isNull(9))
				pPrePedido.setAutorizadoPor(cursor.getString(9));
			// A NULL payment-condition column leaves lCondicaoPagto untouched, and the later
			// lookup is skipped when its code is -1.
			if (!cursor.isNull(10)) {
				lCondicaoPagto.setCodigo(cursor.getInt(10));
				pPrePedido.setCondicaoPagto(lCondicaoPagto.toXML());
			}
			if (!cursor.isNull(11))
				pPrePedido.setNumeroDevolucao(cursor.getInt(11));
		}//else da condição, Pedido Encontrado
		cursor.close();
		if(! lstErro.equals(""))
			DBConexao.close();
		else
		{
			if (pPrePedido.getTipo().equals(PrePedido.ETipo.COMBO))
				pPrePedido.setCombo((Combo)lCombo);
			Cursor cursor1 = db.rawQuery("SELECT i.codigo_produto, p.descricao, i.quantidade, i.valor_tabela " + 
										 "FROM pre_pedido_item i " + 
										 " LEFT JOIN produto p ON p.codigo = i.codigo_produto " +
										 "WHERE i.numero_pre_pedido = ?", 
										 new String[] {String.valueOf(pPrePedido.getNumero())});
			PrePedidoItem lPrePedidoItem = new PrePedidoItem();
			if (cursor1.moveToFirst())
				do
				{
					lPrePedidoItem.getProduto().setCodigo(cursor1.getInt(0));
					if (cursor1.isNull(1))
						lPrePedidoItem.getProduto().setDescricao("");
					else
						lPrePedidoItem.getProduto().setDescricao(cursor1.getString(1));
					// Quantity and table price are read as text and parsed into BigDecimal; the
					// text returned by addItem is appended to the error string.
					lPrePedidoItem.setQuantidade(new BigDecimal(cursor1.getString(2)));
					lPrePedidoItem.setValorTabela(new BigDecimal(cursor1.getString(3)));
					lstErro += pPrePedido.addItem(lPrePedidoItem);
				}while (cursor1.moveToNext());
			cursor1.close();
			// Bonus rows have the same shape as item rows and go through addBonificacao instead of
			// addItem.
			Cursor cursor2 = db.rawQuery("SELECT i.codigo_produto, p.descricao, i.quantidade, i.valor_tabela " + 
					 					 "FROM pre_pedido_bonificacao i " + 
					 					 " LEFT JOIN produto p ON p.codigo = i.codigo_produto " + 
					 					 "WHERE i.numero_pre_pedido = ?", 
					 					 new String[] {String.valueOf(pPrePedido.getNumero())});
			if (cursor2.moveToFirst())
				do
				{
					lPrePedidoItem.getProduto().setCodigo(cursor2.getInt(0));
					if (cursor2.isNull(1))
						lPrePedidoItem.getProduto().setDescricao("");
					else
						lPrePedidoItem.getProduto().setDescricao(cursor2.getString(1));
					lPrePedidoItem.setQuantidade(new BigDecimal(cursor2.getString(2)));
					lPrePedidoItem.setValorTabela(new BigDecimal(cursor2.getString(3)));
					lstErro += pPrePedido.addBonificacao(lPrePedidoItem);
				}while (cursor2.moveToNext());
			cursor2.close();
			// The connection is closed here, before the client and payment-condition lookups that
			// run their own queries.
			DBConexao.close();
			ClienteSQLite lClienteSQLite = new ClienteSQLite();
			lstErro += lClienteSQLite.encontrar(lCliente);
			// Client and payment condition are resolved only when items, bonuses and the client
			// lookup all returned no error text.
			if (lstErro.equals(""))
			{
				pPrePedido.setCliente(lCliente.toXML());
				if (lCondicaoPagto.getCodigo() != -1)
				{
					CondicaoPagamentoSQLite lCondPagtoSQLite = new CondicaoPagamentoSQLite();
					// Assignment, not append: from here the result is the payment-condition
					// lookup's error text.
					lstErro = lCondPagtoSQLite.encontrar(lCondicaoPagto);
					if (lstErro.equals(""))
						pPrePedido.setCondicaoPagto(lCondicaoPagto.toXML());
					else
					{
						// When the general payment condition is not found, the code is looked up
						// as a client-specific condition; that lookup's error text becomes the
						// result, and the mapped condition is stored on the pre-order either way.
						CondicaoPagamentoClienteSQLite lCondPagtoClienteSQLite = new CondicaoPagamentoClienteSQLite();
						CondicaoPagamentoCliente lCondicaoPagtoCliente = new CondicaoPagamentoCliente();
						lCondicaoPagtoCliente.mapFrom(lCondicaoPagto);
						lstErro = lCondPagtoClienteSQLite.encontrar(lCondicaoPagtoCliente);
						CondicaoPagamento lCondicaoPagtoClienteMapeado = lCondicaoPagtoCliente.mapTo();
						pPrePedido.setCondicaoPagto(lCondicaoPagtoClienteMapeado.toXML());
					}
				}
			}
		}//else da condição, Pedido Encontrado
		return lstErro;
	}

	/**
	 * Parses a lot string into pre-orders with PrePedidoLista, loads each through encontrar and
	 * concatenates their XML; each pre-order is appended whatever text encontrar returned.
	 */
	public String encontrarListaPedido(String pstPedidoLote)
	{
		String lstRetorno = "";
		PrePedidoLista pedidoTrocaLista = new PrePedidoLista(pstPedidoLote);
		while (pedidoTrocaLista.hasNext())
		{
			lPrePedido = pedidoTrocaLista.next();
			encontrar(lPrePedido);
			lstRetorno += lPrePedido.toXML();
		}
		return lstRetorno;
	}
	
	/**
	 * Summarises a date range: count of distinct clients, count of distinct pre-orders and the
	 * total of quantity times table price over their items. A bound equal to
	 * Constantes.cNULL_DATETIME is left out of the query.
	 */
	public ORObject obterResumo(Date pdtDataDe, Date pdtDataAte)
	{
		lPrePedido = new PrePedido();
		String lstSQL = "";
		String [] larParam = new String[0];
		SQLiteDatabase db = DBConexao.open();
		lstSQL = "SELECT COUNT(DISTINCT p.codigo_cliente), " + //Quantidade de Clientes distintos no intervalo de datas
				 "	     COUNT(DISTINCT p.numero), " +
			 	 "	     SUM(i.quantidade * i.valor_tabela) " + 
			 	 "FROM    pre_pedido_item i " +
				 "	     INNER JOIN pre_pedido p ON p.numero = i.numero_pre_pedido ";
		// The date conditions extend the inner join's ON clause, which filters joined rows as a
		// WHERE would; parameters are appended in placeholder order, so with both bounds given
		// larParam holds two millisecond strings, the start first.
		if (pdtDataDe != Constantes.cNULL_DATETIME)
		{
			lstSQL += "AND p.data_hora >= ? ";
			larParam = Biblioteca.addString(larParam, String.valueOf(pdtDataDe.getTime()));
		}
		if (pdtDataAte != Constantes.cNULL_DATETIME)
		{
			lstSQL += "AND p.data_hora <= ? ";
			larParam = Biblioteca.addString(larParam, String.valueOf(pdtDataAte.getTime()));
		}
		Cursor cursor = db.rawQuery(lstSQL, larParam);
		cursor.getCount();
		if (cursor.moveToFirst())
		{
			// The summary reuses PrePedido fields: cliente carries the distinct-client count as
			// text, numero the distinct pre-order count and valorTotal the items' value.
			lPrePedido.setCliente(cursor.getString(0));
			lPrePedido.setNumero(cursor.getInt(1));
			// An aggregate query without GROUP BY still returns one row when nothing matches, with
			// SUM NULL, so the total falls back to zero and both counts are 0.
			lPrePedido.setValorTotal(cursor.isNull(2) ? new BigDecimal(0) : new BigDecimal(cursor.getString(2)));
		}
		cursor.close();
		DBConexao.close();
		return lPrePedido;
	}
	
	/**
	 * Lists pre-orders not yet in a lot, highest number first, filling only numero, tipo and
	 * client code and name; the join with cliente drops pre-orders whose client code has no
	 * cliente row.
	 */
	public ArrayList<ORObject> obterSemLote()
	{
		ArrayList<ORObject> lasPedido = new ArrayList<ORObject>();
		SQLiteDatabase db = DBConexao.open();
		Cursor cursor = db.rawQuery("SELECT p.numero, p.codigo_cliente, c.nome, p.tipo " + 
									"FROM pre_pedido p, cliente c " + 
									"WHERE p.numero_lote IS NULL AND " + 
									"      p.codigo_cliente = c.codigo " + 
									"ORDER BY p.numero DESC", new String[] {});
		Cliente lCliente;
		if (cursor.moveToFirst())
			do
			{
				lPrePedido = new PrePedido();
				lCliente = new Cliente();
				lPrePedido.setNumero(cursor.getInt(0));
				lCliente.setCodigo(cursor.getInt(1));
				lCliente.setNome(cursor.getString(2));
				lPrePedido.setTipo(PrePedido.ETipo.values()[cursor.getInt(3)]);
				lPrePedido.setCliente(lCliente.toXML());
				lasPedido.add(lPrePedido);
			}while (cursor.moveToNext());
		cursor.close();
		DBConexao.close();
		return lasPedido;
	}
	
	/**
	 * Saves the pre-order and its items and bonuses in one transaction, inserting when numero is
	 * -1 and updating otherwise; returns an empty string or the exception message.
	 */
	public String armazenar(PrePedido pPrePedido)
	{
		Cliente lCliente = new Cliente();
		CondicaoPagamento lCondicaoPagto = new CondicaoPagamento();
		String lstErro = "";
		lCliente.fromXML(pPrePedido.getCliente());
		lCondicaoPagto.fromXML(pPrePedido.getCondicaoPagto());
		SQLiteDatabase db = DBConexao.open();
		SQLiteStatement sqlCmd = null;
		try
		{
			db.beginTransaction();
			if (pPrePedido.getNumero() == -1)
			{
				// Optional columns are bound only when set, and an unbound parameter is NULL in
				// SQLite, so empty coordinates, approver or payment condition and a devolution
				// number of -1 are stored as NULL.
				sqlCmd = db.compileStatement("INSERT INTO pre_pedido(data_hora, codigo_cliente, retirar_na_empresa, numero_talao, " + 
											 "                       tipo, observacao, latitude, longitude, autorizado_por, " + 
											 "						 codigo_cond_pagto, numero_devolucao) " + 
											 "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				sqlCmd.bindLong(1, pPrePedido.getData().getTime());
				sqlCmd.bindLong(2, lCliente.getCodigo());
				sqlCmd.bindLong(3, Biblioteca.BooleanToInt(pPrePedido.isRetirarNaEmpresa()));
				sqlCmd.bindLong(4, pPrePedido.getNumeroTalao());
				sqlCmd.bindLong(5, pPrePedido.getTipo().ordinal());
				sqlCmd.bindString(6, pPrePedido.getObservacao());
				if (! pPrePedido.getLatitude().equals(""))
					sqlCmd.bindString(7, pPrePedido.getLatitude());
				if (! pPrePedido.getLongitude().equals(""))
					sqlCmd.bindString(8, pPrePedido.getLongitude());
				if (! pPrePedido.getAutorizadoPor().equals(""))
					sqlCmd.bindString(9, pPrePedido.getAutorizadoPor());
				if (! pPrePedido.getCondicaoPagto().equals(""))
					sqlCmd.bindLong(10, lCondicaoPagto.getCodigo());
				if (pPrePedido.getNumeroDevolucao() != -1)
					sqlCmd.bindLong(11, pPrePedido.getNumeroDevolucao());
				long lRowId = sqlCmd.executeInsert();
				sqlCmd.clearBindings();

				// The generated numero is read back through the rowid that executeInsert returned
				// and written into pPrePedido, which the item and bonus inserts below depend on.
				Cursor cursor = db.rawQuery("SELECT p.numero " + 
											"FROM pre_pedido p " + 
											"WHERE p.rowid = ?", new String [] {String.valueOf(lRowId)});
				if (cursor.moveToFirst())
					pPrePedido.setNumero(cursor.getInt(0));
				cursor.close();
			}//if (pPrePedido.getNumero() == -1)
			else
			{
				// data_hora is not in this UPDATE, so an edit keeps its stored value.
				sqlCmd = db.compileStatement("UPDATE pre_pedido " + 
											 "SET   codigo_cliente = ?, numero_talao = ?, " +
											 "	    tipo = ?, retirar_na_empresa = ?, observacao = ?, " + 
											 "      latitude = ?, longitude = ?, autorizado_por = ?, " +
											 "		codigo_cond_pagto = ?, numero_devolucao = ? " + 
											 "WHERE numero = ?");
				// The same NULL rule applies here, so a field emptied in the object clears the
				// stored column on update.
				sqlCmd.bindLong(1, lCliente.getCodigo());
				sqlCmd.bindLong(2, pPrePedido.getNumeroTalao());
				sqlCmd.bindLong(3, pPrePedido.getTipo().ordinal());
				sqlCmd.bindLong(4, XML.normalizar(pPrePedido.isRetirarNaEmpresa()));
				sqlCmd.bindString(5, pPrePedido.getObservacao());				
				if (! pPrePedido.getLatitude().equals(""))
					sqlCmd.bindString(6, pPrePedido.getLatitude());
				if (! pPrePedido.getLongitude().equals(""))
					sqlCmd.bindString(7, pPrePedido.getLongitude());
				if (! pPrePedido.getAutorizadoPor().equals(""))
					sqlCmd.bindString(8, pPrePedido.getAutorizadoPor());
				if (! pPrePedido.getCondicaoPagto().equals(""))
					sqlCmd.bindLong(9, lCondicaoPagto.getCodigo());
				if (pPrePedido.getNumeroDevolucao() != -1)
					sqlCmd.bindLong(10, pPrePedido.getNumeroDevolucao());
				sqlCmd.bindLong(11, pPrePedido.getNumero());
				sqlCmd.execute();
				sqlCmd.clearBindings();
				// Items and bonuses are deleted and then rewritten from the object's lists below,
				// so after a successful save the stored children match those lists.
				sqlCmd = db.compileStatement("DELETE FROM pre_pedido_item " + 
											 "WHERE numero_pre_pedido = ?");
				sqlCmd.bindLong(1, pPrePedido.getNumero());
				sqlCmd.execute();
				sqlCmd.clearBindings();
				sqlCmd = db.compileStatement("DELETE FROM pre_pedido_bonificacao " + 
											 "WHERE numero_pre_pedido = ?");
				sqlCmd.bindLong(1, pPrePedido.getNumero());
				sqlCmd.execute();
				sqlCmd.clearBindings();
			}//else da condição
			Iterator<ORObject> it = pPrePedido.getListaItem().iterator();
			PrePedidoItem lItem;
			Produto lProduto;
			sqlCmd = db.compileStatement("INSERT INTO pre_pedido_item(numero_pre_pedido, codigo_produto, quantidade, valor_tabela) " + 
										 "VALUES(?, ?, ?, ?)");
			while (it.hasNext())
			{
				lItem = (PrePedidoItem)it.next();
				lProduto = lItem.getProduto();
				sqlCmd.bindLong(1, pPrePedido.getNumero());
				sqlCmd.bindLong(2, lProduto.getCodigo());
				// BigDecimal values are bound as doubles, so digits beyond double precision are
				// not kept.
				sqlCmd.bindDouble(3, lItem.getQuantidade().doubleValue());
				sqlCmd.bindDouble(4, lItem.getValorTabela().doubleValue());
				sqlCmd.execute();
				sqlCmd.clearBindings();
			}//while
			it = pPrePedido.getListaBonificacao().iterator();
			sqlCmd = db.compileStatement("INSERT INTO pre_pedido_bonificacao(numero_pre_pedido, codigo_produto, quantidade, valor_tabela) " + 
					 					 "VALUES(?, ?, ?, ?)");
			while (it.hasNext())
			{
				lItem = (PrePedidoItem)it.next();
				lProduto = lItem.getProduto();
				sqlCmd.bindLong(1, pPrePedido.getNumero());
				sqlCmd.bindLong(2, lProduto.getCodigo());
				sqlCmd.bindDouble(3, lItem.getQuantidade().doubleValue());
				sqlCmd.bindDouble(4, lItem.getValorTabela().doubleValue());
				sqlCmd.execute();
				sqlCmd.clearBindings();
			}//while
			db.setTransactionSuccessful();
		}//try
		catch (Exception e)
		{
			// An exception leaves the transaction unmarked, so endTransaction below rolls back
			// every statement, including a header insert; a number read back may already be set on
			// pPrePedido.
			lstErro = e.getMessage();
		}
		finally
		{
			if (db.inTransaction())
				db.endTransaction();
			if (sqlCmd != null)
				sqlCmd.close();
		}
		DBConexao.close();
		return lstErro;
	}
	
	/**
	 * Removes the pre-order items and bonuses and then the header row within one transaction.
	 */
	public String excluir(PrePedido pPrePedido)
	{
		String lstErro = "";
		SQLiteDatabase db = DBConexao.open();
		SQLiteStatement sqlCmd = null;
		try
		{
			db.beginTransaction();
			// Child rows are deleted before the header row.
			sqlCmd = db.compileStatement("DELETE FROM pre_pedido_item WHERE numero_pre_pedido = ?");
			sqlCmd.bindLong(1, pPrePedido.getNumero());
			sqlCmd.execute();
			sqlCmd.clearBindings();
			sqlCmd = db.compileStatement("DELETE FROM pre_pedido_bonificacao WHERE numero_pre_pedido = ?");
			sqlCmd.bindLong(1, pPrePedido.getNumero());
			sqlCmd.execute();
			sqlCmd.clearBindings();
			sqlCmd = db.compileStatement("DELETE FROM pre_pedido WHERE numero = ?");
			sqlCmd.bindLong(1, pPrePedido.getNumero());
			sqlCmd.execute();
			sqlCmd.clearBindings();
			db.setTransactionSuccessful();
		}//try
		catch (Exception e)
		{
			lstErro = e.getMessage();
		}
		finally
		{
			// Without setTransactionSuccessful, ending the transaction undoes all three deletes.
			if (db.inTransaction())
				db.endTransaction();
			if (sqlCmd != null)
				sqlCmd.close();
		}
		DBConexao.close();
		return lstErro;
	}
	
	/**
	 * Same listing as obterSemLote but for pre-orders in the given lot; the argument must be a
	 * PrePedidoLote or the cast throws ClassCastException.
	 */
	public ArrayList<ORObject> obterPrePedidoLote(ORObject pPrePedidoLote)
	{
		ArrayList<ORObject> lasPrePedido = new ArrayList<ORObject>();
		SQLiteDatabase db = DBConexao.open();
		String lstNumeroPrePedidoLote = String.valueOf(((PrePedidoLote)pPrePedidoLote).getNumero());
		Cursor cursor = db.rawQuery("SELECT p.numero, p.codigo_cliente, c.nome, p.tipo " + 
									"FROM pre_pedido p, cliente c " + 
									"WHERE p.numero_lote = ? AND " + 
									"      p.codigo_cliente = c.codigo " + 
									"ORDER BY p.numero DESC", new String[] {lstNumeroPrePedidoLote});
		Cliente lCliente;
		if (cursor.moveToFirst())
			do
			{
				lPrePedido = new PrePedido();
				lCliente = new Cliente();
				lPrePedido.setNumero(cursor.getInt(0));
				lCliente.setCodigo(cursor.getInt(1));
				lCliente.setNome(cursor.getString(2));
				lPrePedido.setTipo(PrePedido.ETipo.values()[cursor.getInt(3)]);
				lPrePedido.setCliente(lCliente.toXML());
				lasPrePedido.add(lPrePedido);
			}while (cursor.moveToNext());
		cursor.close();
		DBConexao.close();
		return lasPrePedido;
	}
}
