/*
 * Reads and rewrites the local SQLite product data: products, their prices per price table,
 * images, groups, and the image download log. The povoar methods take an XML list as a
 * StringBuilder and replace a whole table inside one transaction. The encontrar and obter methods
 * turn cursor rows into Produto objects, and obter resolves each product's price through several
 * price-table joins that depend on the company version held in the Configuracao. Every method
 * opens DBConexao at its start and calls DBConexao.close before it returns. Several methods reuse
 * the produto field as a scratch object while they fill their lists.
 */
package com.zalbetec.produto.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.combo.modelo.ComboGrupo;
import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.prePedido.modelo.PrePedido;
import com.zalbetec.produto.modelo.PrecoProduto;
import com.zalbetec.produto.modelo.PrecoProdutoLista;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.produto.modelo.ProdutoGrupo;
import com.zalbetec.produto.modelo.ProdutoGrupoLista;
import com.zalbetec.produto.modelo.ProdutoImagem;
import com.zalbetec.produto.modelo.ProdutoImagemLista;
import com.zalbetec.produto.modelo.ProdutoLista;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ProdutoSQLite
{
	/**
	 * Scratch object overwritten row by row in povoar, obter, obterProdutosCombo, obterImagens,
	 * obterPromocao, obterUltimasEntradasDosUltimosDias and obterPorRebaixa; after any of them it
	 * holds only the last row, so callers should use the returned list, not this field.
	 */
	private Produto produto;
	/**
	 * Only obter reads it, through getVersaoEmpresa, to choose the "DS" or "AP" query shape and
	 * price joins; it must be non-null before obter is called.
	 */
	private Configuracao configuracao;

	public ProdutoSQLite(Configuracao pconfiguracao)
	{
		configuracao = pconfiguracao;
	}

	/**
	 * Adds percentualAcrescimo percent to pbdValor, rounding only the added part to two decimals
	 * half-up. Example: 10.00 at 3 gives factor 0.03, addition 0.3000 rounded to 0.30, result
	 * 10.30; 12.35 at 3 gives 0.3705, rounded to 0.37, result 12.72. The divide by 100 always
	 * terminates for an integer, so no MathContext is needed.
	 */
	private BigDecimal acrescimoCPF(BigDecimal pbdValor, int percentualAcrescimo)
	{
		BigDecimal lbdFatorAcrescimo, lbdValorDoAcrescimo, lbdValorComAcrescimo;
		
		// Ajusta o percentual. (Exemplo: 5% = 0,05)
		lbdFatorAcrescimo = new BigDecimal(percentualAcrescimo).divide(new BigDecimal(100));
		
		// Calcula o valor do acréscimo
		lbdValorDoAcrescimo = pbdValor.multiply(lbdFatorAcrescimo).setScale(2, BigDecimal.ROUND_HALF_UP);
		
		// Soma o acréscimo ao valor
		lbdValorComAcrescimo = pbdValor.add(lbdValorDoAcrescimo);
		
		return lbdValorComAcrescimo;
	}
	
	/**
	 * Fills the given Produto in place from its codigo and returns an empty string on success or
	 * an "<erro>" string when no row matches; the caller must check the returned text, since no
	 * exception marks the miss.
	 */
	public String encontrar(Produto pProduto)
	{
		String lstErro;
		SQLiteDatabase db;
		String[] larParam;
		Cursor cursor;
		
		lstErro = "";

		db = DBConexao.open();

		larParam = new String[1];
		larParam[0] = String.valueOf(pProduto.getCodigo());
		// The LEFT JOIN keeps products without a fabricante_pre_pedido row; in that case column 12
		// is NULL, and that is what setPrecoTabelado reads below.
		cursor = db.rawQuery("SELECT p.descricao, p.quantidade, p.qtd_embalagem, p.valor, p.valor_minimo, p.valor_min_perm, p.comissao, " +
									"		p.codigo_grupo, p.codigo_subgrupo, p.codigo_setor, p.bloq_perd_ganha, p.codigo_fabricante, " +
		      						"       fpp.codigo_fabricante, p.qtd_minima_venda, p.qtd_multiplo_venda, p.codigo_barra, p.url, " +
		      						"       p.peso_liquido, p.peso_bruto, p.unidade, p.qtd_emb_unit, p.valor_minimo_pre_pedido " +
							 "FROM \tproduto p " + 
							 "LEFT JOIN fabricante_pre_pedido fpp ON fpp.codigo_fabricante = p.codigo_fabricante" + " " +
							 "WHERE codigo = ?", larParam);
		
		// Only the first matching row is read; if codigo repeated, later rows would be ignored.
		if(!cursor.moveToFirst())
			lstErro = "<erro>Produto nao encontrado</erro>";
		else
		{
			pProduto.setDescricao(cursor.getString(0));
			pProduto.setQuantidade(cursor.getInt(1));
			pProduto.setQtdEmbalagem(cursor.getInt(2));
			// Numeric columns are read as text and parsed by BigDecimal, so these columns must be
			// non-null in the table: new BigDecimal(null) throws NullPointerException.
			pProduto.setValor(new BigDecimal(cursor.getString(3)));
			pProduto.setValorMinimo(new BigDecimal(cursor.getString(4)));
			pProduto.setValorMinimoPermitido(new BigDecimal(cursor.getString(5)));
			pProduto.setComissao(new BigDecimal(cursor.getString(6)));
			pProduto.setCodigoGrupo(cursor.getInt(7));
			pProduto.setCodigoSubgrupo(cursor.getInt(8));
			pProduto.setCodigoSetor(cursor.getInt(9));
			pProduto.setBloquearPerdeGanha((cursor.getInt(10) == 1) ? true : false);
			pProduto.setCodigoFabricante(cursor.getInt(11));
			// True exactly when the manufacturer appears in fabricante_pre_pedido, since only then
			// is the joined code non-null.
			pProduto.setPrecoTabelado((!cursor.isNull(12)));
			pProduto.setQtdMinimaVenda(new BigDecimal(cursor.getString(13)));
			pProduto.setQtdMultiploVenda(cursor.getInt(14));
			pProduto.setCodigoBarra(cursor.getString(15));
			pProduto.setURL(cursor.getString(16));
			pProduto.setPesoLiquido(new BigDecimal(cursor.getString(17)));
			pProduto.setPesoBruto(new BigDecimal(cursor.getString(18)));
			pProduto.setUnidade(cursor.getString(19));
			pProduto.setQtdEmbUnit(cursor.getInt(20));
			pProduto.setValorMinimoPrePedido(new BigDecimal(cursor.getString(21)));
		}

		// The cursor is closed before the connection so it does not outlive DBConexao.close.
		cursor.close();
		DBConexao.close();
		
		return lstErro;
	}

	/**
	 * Returns every product whose bar code contains the given text, ordered by description, with
	 * the same columns as encontrar plus codigo at index 0, so every index after it is shifted by
	 * one.
	 */
	public List<ORObject> encontrarCodigoBarra(Produto pProduto)
	{
		List<ORObject> lstProduto;
		SQLiteDatabase db;
		String lstSQL;
		String[] larParam;
		Cursor cursor;
		Produto lProduto;
		
		lstProduto = new ArrayList<ORObject>();

		db = DBConexao.open();

		lstSQL = "SELECT p.codigo, p.descricao, p.quantidade, p.qtd_embalagem, p.valor, p.valor_minimo, p.valor_min_perm, p.comissao, " +
                 "		p.codigo_grupo, p.codigo_subgrupo, p.codigo_setor, p.bloq_perd_ganha, p.codigo_fabricante, " +
                 "       fpp.codigo_fabricante, p.qtd_minima_venda, p.qtd_multiplo_venda, p.codigo_barra, p.url, " +
                 "       p.peso_liquido, p.peso_bruto, p.unidade, p.qtd_emb_unit, p.valor_minimo_pre_pedido " +
                 "FROM \tproduto p " + 
                 "	LEFT JOIN fabricante_pre_pedido fpp ON fpp.codigo_fabricante = p.codigo_fabricante" + " " +
                 "WHERE codigo_barra LIKE ?" +
                 "ORDER BY p.descricao";

		larParam = new String[1];
		// Wrapping the value in % makes this a substring match: "789" matches "17891234". An empty
		// bar code gives "%%", which matches every row with a non-null codigo_barra.
		larParam[0] = "%" + pProduto.getCodigoBarra() + "%";
		cursor = db.rawQuery(lstSQL, larParam);
		
		if (cursor.moveToFirst())
		{			
			do 
			{
				lProduto = new Produto();
				
				lProduto.setCodigo(cursor.getInt(0));
				lProduto.setDescricao(cursor.getString(1));
				lProduto.setQuantidade(cursor.getInt(2));
				lProduto.setQtdEmbalagem(cursor.getInt(3));
				lProduto.setValor(new BigDecimal(cursor.getString(4)));
				lProduto.setValorMinimo(new BigDecimal(cursor.getString(5)));
				lProduto.setValorMinimoPermitido(new BigDecimal(cursor.getString(6)));
				lProduto.setComissao(new BigDecimal(cursor.getString(7)));
				lProduto.setCodigoGrupo(cursor.getInt(8));
				lProduto.setCodigoSubgrupo(cursor.getInt(9));
				lProduto.setCodigoSetor(cursor.getInt(10));
				lProduto.setBloquearPerdeGanha((cursor.getInt(11) == 1) ? true : false);
				lProduto.setCodigoFabricante(cursor.getInt(12));
				lProduto.setPrecoTabelado((!cursor.isNull(13)));
				lProduto.setQtdMinimaVenda(new BigDecimal(cursor.getString(14)));
				lProduto.setQtdMultiploVenda(cursor.getInt(15));
				lProduto.setCodigoBarra(cursor.getString(16));
				lProduto.setURL(cursor.getString(17));
				lProduto.setPesoLiquido(new BigDecimal(cursor.getString(18)));
				lProduto.setPesoBruto(new BigDecimal(cursor.getString(19)));
				lProduto.setUnidade(cursor.getString(20));
				lProduto.setQtdEmbUnit(cursor.getInt(21));
				lProduto.setValorMinimoPrePedido(new BigDecimal(cursor.getString(22)));
				
				// Adiciona o objeto à lista
				lstProduto.add(lProduto);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		DBConexao.close();
		
		return lstProduto;
	}
	
	/**
	 * Returns the unit price of one product in one price table, or null when that pair has no row;
	 * with duplicate rows only the first one is used.
	 */
	public BigDecimal encontrarPrecoProduto(int pCodigoProduto, int pCodigoTabelaPreco)
	{
		BigDecimal lbdPrecoProduto;
		SQLiteDatabase db;
		Cursor cursor;
		
		// Inicializa a variável de retorno.
		lbdPrecoProduto = null;
		
		db = DBConexao.open();

		cursor = db.rawQuery("SELECT valor_unitario " +
							 "FROM \tpreco_produto " + 
							 "WHERE  codigo_produto = ? AND " +
							 "       codigo_tabela_preco = ? ", 
				             new String[] {String.valueOf(pCodigoProduto), String.valueOf(pCodigoTabelaPreco)});
		
		// Callers must handle the null return, which stays null when the cursor is empty.
		if(cursor.moveToFirst())
			lbdPrecoProduto = new BigDecimal((cursor.getString(0)));

		cursor.close();
		DBConexao.close();
		
		return lbdPrecoProduto;
	}

	/**
	 * Lowest unit price of the product across all price tables, or null when it has none.
	 */
	public BigDecimal encontrarMenorPrecoProduto(int pCodigoProduto)
	{
		BigDecimal lbdPrecoProduto;
		SQLiteDatabase db;
		Cursor cursor;
		
		// Inicializa a variável de retorno.
		lbdPrecoProduto = null;
		
		db = DBConexao.open();

		cursor = db.rawQuery("SELECT MIN(valor_unitario) " +
							 "FROM \tpreco_produto " + 
				             "WHERE  codigo_produto = ?",
		                     new String[] {String.valueOf(pCodigoProduto)});

		if (cursor.moveToFirst())
		{
			String valorMinimo  = cursor.getString(0);

	        // MIN always yields one row, even with no matching prices, and then its value is NULL,
	        // so moveToFirst alone cannot detect the empty case; this check keeps new BigDecimal
	        // from receiving null.
	        if (valorMinimo != null)
				lbdPrecoProduto = new BigDecimal(valorMinimo);
		}

		cursor.close();
		DBConexao.close();
		
		return lbdPrecoProduto;
	}

	/**
	 * Replaces the whole produto table with the products parsed from the XML. Delete and inserts
	 * share one transaction, so a failure on any row rolls back the delete too and the old rows
	 * remain. Returns an empty string or an "<ERRO>" text with the exception message; the tag is
	 * upper case here, unlike the lower-case tag in encontrar.
	 */
	public String povoar(StringBuilder pxmlLista)
	{
		String lstErro;
		SQLiteDatabase db;
		Iterator<Produto> lIterator;
		SQLiteStatement sql = null;
		
		lstErro = "";
		
		db = DBConexao.open();
		
		try
		{
			db.beginTransaction();
			
			// The delete runs even when the XML holds no products, so an empty list commits an
			// empty table.
			db.execSQL("DELETE FROM produto");
			
			lIterator = new ProdutoLista(pxmlLista);
			// The statement is compiled only when there is at least one row, which is why the
			// catch block checks sql for null before closing it.
			if(lIterator.hasNext())
			{
				// Cria o objeto para preparar o SQL.
				sql = db.compileStatement("INSERT INTO \tproduto(codigo, descricao, quantidade, qtd_embalagem, valor, valor_minimo, valor_min_perm, comissao," + 
											"		codigo_grupo, codigo_subgrupo, codigo_setor, dias_ult_entrada, bloq_perd_ganha, codigo_fabricante," +
											"       qtd_minima_venda, qtd_multiplo_venda, codigo_barra, url, peso_liquido, peso_bruto, unidade, qtd_emb_unit," +
											"       valor_minimo_pre_pedido)" +
										  	"VALUES\t(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
	
				// One compiled INSERT is reused for all rows; only the bindings change between
				// executions.
				while(lIterator.hasNext())
				{
					// Recupera o objeto atual.
					produto = lIterator.next();

					// Adiciona os parâmetros ao SQL
					sql.bindLong(1, produto.getCodigo());
					sql.bindString(2, produto.getDescricao());
					sql.bindLong(3, produto.getQuantidade());
					sql.bindLong(4, produto.getQtdEmbalagem());
					// Money and quantity values are bound as double, so the stored values carry
					// double precision, not the exact BigDecimal scale; readers parse them back
					// through getString.
					sql.bindDouble(5, produto.getValor().doubleValue());					
					sql.bindDouble(6, produto.getValorMinimo().doubleValue());			
					sql.bindDouble(7, produto.getValorMinimoPermitido().doubleValue());
					sql.bindDouble(8, produto.getComissao().doubleValue());
					sql.bindLong(9, produto.getCodigoGrupo());
					sql.bindLong(10, produto.getCodigoSubgrupo());
					sql.bindLong(11, produto.getCodigoSetor());
					sql.bindLong(12, produto.getDiasUltimaEntrada());
					// The boolean is stored as the long that XML.normalizar returns; readers treat
					// only 1 as true.
					sql.bindLong(13, XML.normalizar(produto.isBloquearPerdeGanha()));
					sql.bindLong(14, produto.getCodigoFabricante());
					sql.bindDouble(15, produto.getQtdMinimaVenda().doubleValue());
					sql.bindLong(16, produto.getQtdMultiploVenda());
					sql.bindString(17, produto.getCodigoBarra());
					sql.bindString(18, produto.getURL());
					sql.bindDouble(19, produto.getPesoLiquido().doubleValue());					
					sql.bindDouble(20, produto.getPesoBruto().doubleValue());					
					sql.bindString(21, produto.getUnidade());
					sql.bindLong(22, produto.getQtdEmbUnit());
					sql.bindDouble(23, produto.getValorMinimoPrePedido().doubleValue());
	
					// Executa o SQL.
					sql.execute();
					// Bindings are cleared so a value from one row cannot remain on a parameter
					// for the next.
					sql.clearBindings();
				}
				
				// Libera o objeto.
				sql.close();
			}

			// Marking success before endTransaction is what commits; endTransaction without it
			// rolls back.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		catch(Exception e)
		{
			// Any exception is turned into the returned text, so nothing is thrown to the caller.
			lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
			if(sql != null)
				sql.close();
			// The transaction is ended here only if it is still open, so the rollback runs once
			// even when the failure happened before or after the transaction work.
			if(db.inTransaction())
				db.endTransaction();
		}				

		DBConexao.close();
		
		return lstErro;
	}
	
	/**
	 * Same replace-all pattern as povoar, for preco_produto rows of product, price table and unit
	 * price; these rows feed encontrarPrecoProduto, encontrarMenorPrecoProduto and the price joins
	 * in obter.
	 */
	public String povoarPrecoProduto(StringBuilder pxmlLista)
	{
		String lstErro;
		SQLiteDatabase db;
		Iterator<PrecoProduto> lIterator;
		SQLiteStatement sql = null;
		
		lstErro = "";
		
		db = DBConexao.open();
		
		try
		{
			db.beginTransaction();
			
			db.execSQL("DELETE FROM preco_produto");
			
			lIterator = new PrecoProdutoLista(pxmlLista);
			if(lIterator.hasNext())
			{
				// Cria o objeto para preparar o SQL.
				sql = db.compileStatement("INSERT INTO \tpreco_produto(codigo_produto, codigo_tabela_preco, valor_unitario) VALUES\t(?, ?, ?)");
	
				while(lIterator.hasNext())
				{
					// Recupera o objeto atual.
					PrecoProduto precoProduto = lIterator.next();
	
					// Adiciona os parâmetros ao SQL
					sql.bindLong(1, precoProduto.getCodigoProduto());
					sql.bindLong(2, precoProduto.getCodigoTabelaPreco());
					sql.bindDouble(3, precoProduto.getValorUnitario().doubleValue());
	
					// Executa o SQL.
					sql.execute();
					sql.clearBindings();
				}
				
				// Libera o objeto.
				sql.close();
			}

			db.setTransactionSuccessful();
			db.endTransaction();
		}
		catch(Exception e)
		{
			lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
			if(sql != null)
				sql.close();
			if(db.inTransaction())
				db.endTransaction();
		}				

		DBConexao.close();
		
		return lstErro;
	}
	
	/**
	 * Same replace-all pattern for produto_imagem; the img values are stored as longs, and obter
	 * later reads img_1 with getInt.
	 */
	public String povoarProdutoImagem(StringBuilder pxmlLista)
	{
		String lstErro;
		SQLiteDatabase db;
		Iterator<ProdutoImagem> lIterator;
		SQLiteStatement sql = null;
		
		lstErro = "";
		
		db = DBConexao.open();
		
		try
		{
			db.beginTransaction();
			
			db.execSQL("DELETE FROM produto_imagem");
			
			lIterator = new ProdutoImagemLista(pxmlLista);
			if(lIterator.hasNext())
			{
				// Cria o objeto para preparar o SQL.
				sql = db.compileStatement("INSERT INTO \tproduto_imagem(codigo_produto, img_1, img_2, img_3, updated_at) VALUES\t(?, ?, ?, ?, ?)");
	
				while(lIterator.hasNext())
				{
					// Recupera o objeto atual.
					ProdutoImagem produtoImagem = lIterator.next();
	
					// Adiciona os parâmetros ao SQL
					sql.bindLong(1, produtoImagem.getCodigoProduto());
					sql.bindLong(2, produtoImagem.getImg1());
					sql.bindLong(3, produtoImagem.getImg2());
					sql.bindLong(4, produtoImagem.getImg3());
					// The time is stored as epoch milliseconds, the same unit
					// updProdutoImagemDownload writes, so obterImagens can compare the two columns
					// directly.
					sql.bindLong(5, produtoImagem.getUpdatedAt().getTime());
	
					// Executa o SQL.
					sql.execute();
					sql.clearBindings();
				}
				
				// Libera o objeto.
				sql.close();
			}

			db.setTransactionSuccessful();
			db.endTransaction();
		}
		catch(Exception e)
		{
			lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
			if(sql != null)
				sql.close();
			if(db.inTransaction())
				db.endTransaction();
		}				

		DBConexao.close();
		
		return lstErro;
	}

	/**
	 * Same replace-all pattern for produto_grupo, which links a product to a group and a sector;
	 * in the "DS" version obter takes codigo_grupo from this table.
	 */
	public String povoarProdutoGrupo(StringBuilder pxmlLista)
	{
		String lstErro;
		SQLiteDatabase lDB;
		Iterator<ProdutoGrupo> lIterator;
		SQLiteStatement lSQL = null;
		
		lstErro = "";
		
		lDB = DBConexao.open();
		
		try
		{
			lDB.beginTransaction();
			
			lDB.execSQL("DELETE FROM produto_grupo");
			
			lIterator = new ProdutoGrupoLista(pxmlLista);
			if(lIterator.hasNext())
			{
				// Cria o objeto para preparar o SQL.
				lSQL = lDB.compileStatement("INSERT INTO \tproduto_grupo(codigo_produto, codigo_grupo, codigo_setor) VALUES\t(?, ?, ?)");
	
				while(lIterator.hasNext())
				{
					// Recupera o objeto atual.
					ProdutoGrupo lProdutoGrupo = lIterator.next();
	
					// Adiciona os parâmetros ao SQL
					lSQL.bindLong(1, lProdutoGrupo.getCodigoProduto());
					lSQL.bindLong(2, lProdutoGrupo.getCodigoGrupo());
					lSQL.bindLong(3, lProdutoGrupo.getCodigoSetor());
	
					// Executa o SQL.
					lSQL.execute();
					lSQL.clearBindings();
				}
				
				// Libera o objeto.
				lSQL.close();
			}

			lDB.setTransactionSuccessful();
			lDB.endTransaction();
		}
		catch(Exception e)
		{
			lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
			if(lSQL != null)
				lSQL.close();
			if(lDB.inTransaction())
				lDB.endTransaction();
		}				

		DBConexao.close();
		
		return lstErro;
	}
	
	/**
	 * Builds the product list for the given filters and flags, resolving each product's price from
	 * the price tables for the given client. Throws when pinCodigoCliente is null and before any
	 * connection is opened. pstFiltro must be non-null, and -1 in pinQtdProdutos or
	 * pinDiasUltimaEntrada turns that limit off.
	 */
	public ArrayList<ORObject> obter(boolean pboOrdenarPorDataUltimaEntrada, int pinQtdProdutos, boolean pboProdutosEmPromocao, 
			                               int pinDiasUltimaEntrada, String pstFiltro, boolean pboOrdernarPorNome, 
										   Integer pinCodigoTabelaPreco, boolean pboCombo, boolean pboCPF, Integer pinCodigoCliente)
														throws Exception
	{
		ArrayList<ORObject> lasProduto;
		String lstSQL;
		String[] larParam;
		SQLiteDatabase db;
		Cursor cursor;

		// Kept apart because it is needed both to pick the surcharge and to fill the product
		// later.
		int codigoFabricante;
		
		// Verifica se o parâmetro foi preenchido. (Ele é fundamental para definir o valor do produto)
		if(pinCodigoCliente == null)
			throw new Exception("Código do cliente não informado");

		
		// Parameters are appended in the same order as their ? marks appear in the SQL text, and
		// placeholders in the joins come before those in WHERE; changing the order of the appends
		// below without the SQL shifts every value into the wrong place.
		larParam = new String[0];
		
		// Cria o objeto
		lasProduto = new ArrayList<ORObject>();

		// DISTINCT removes only rows identical in every selected column; in the "DS" version a
		// product in two groups still gives two rows, because pg.codigo_grupo differs.
		lstSQL = "SELECT DISTINCT p.codigo, p.descricao, p.quantidade, p.qtd_embalagem, p.valor, p.valor_minimo, p.valor_min_perm,";
		
		// "DS" adds the team price join (tpe) as a middle fallback: client table price, then team
		// price, then default price. It also adds four columns at indexes 21 to 24. The INNER JOIN
		// on produto_grupo drops products that have no group row.
		if(configuracao.getVersaoEmpresa().equals("DS"))
			lstSQL += 	"\t\tp.comissao, pg.codigo_grupo, p.codigo_subgrupo, p.codigo_setor, p.bloq_perd_ganha, p.codigo_fabricante, " +
						"\t\tCASE WHEN tpc.valor_unitario IS NULL THEN " + 
						"\t\t\tCASE WHEN tpe.valor_unitario IS NULL THEN tpp.valor_unitario " +
						"\t\t\tELSE tpe.valor_unitario END " +
						"\t\tELSE tpc.valor_unitario END AS valor_unitario, " + 
						"       p.codigo_barra, p.url, p.peso_liquido, p.peso_bruto, p.unidade, p.qtd_emb_unit, pi.img_1, " + 
						"       fpp.codigo_fabricante, p.qtd_minima_venda, p.qtd_multiplo_venda, tpe.valor_minimo_equipe " +
						"FROM   produto p " + 
						"         INNER JOIN produto_grupo pg ON pg.codigo_produto = p.codigo " +
						"         LEFT  JOIN fabricante_pre_pedido fpp ON fpp.codigo_fabricante = p.codigo_fabricante ";
		else
			lstSQL += 	"\t\tp.comissao, p.codigo_grupo, p.codigo_subgrupo, p.codigo_setor, p.bloq_perd_ganha, p.codigo_fabricante, " + 
						"\t\tCASE WHEN tpc.valor_unitario IS NULL THEN tpp.valor_unitario ELSE tpc.valor_unitario END AS valor_unitario, " + 
						"       p.codigo_barra, p.url, p.peso_liquido, p.peso_bruto, p.unidade, p.qtd_emb_unit, pi.img_1 " +
						"FROM   produto p ";					

		// LEFT JOIN so products without images still appear; img_1 then comes back NULL and getInt
		// reads it as 0.
		lstSQL += "LEFT JOIN produto_imagem pi ON pi.codigo_produto = p.codigo ";
		
		// Na versão AP o preço vem da tabela de preço informada.
		//tpp = tabela padrão
		//tpc = tabela por cliente (codigo_tabela_preco)
		//tpe = tabela da equipe
		//tr = tabela da rebaixa
		if(configuracao.getVersaoEmpresa().equals("AP"))
		{
			// In "AP" the INNER JOIN keeps only products priced in the given table, and tpc joins
			// that same table, so valor_unitario always resolves to that table's price. A null
			// pinCodigoTabelaPreco becomes the text "null", which matches no price row, so the
			// list comes back empty.
			lstSQL += "INNER JOIN preco_produto tpp ON tpp.codigo_produto = p.codigo AND tpp.codigo_tabela_preco = ? ";
			// First and second parameters, one for each of the two joins above.
			larParam = Biblioteca.addString(larParam, String.valueOf(pinCodigoTabelaPreco));
			lstSQL += "LEFT JOIN preco_produto tpc ON tpc.codigo_produto = p.codigo AND tpc.codigo_tabela_preco = ? ";
			larParam = Biblioteca.addString(larParam, String.valueOf(pinCodigoTabelaPreco));
		}
		else
		{									
			// Default price: rows from tables with tabela_padrao = 1. The WHERE on the left-joined
			// tp acts as an inner filter, and tp only joins when marcador is not null, so a
			// default table without marcador contributes no price.
			lstSQL += "LEFT JOIN ( " +
					  "			SELECT pp.codigo_produto, pp.codigo_tabela_preco, pp.valor_unitario " +
					  "				FROM   preco_produto pp " +
					  "						 LEFT JOIN tabela_preco tp ON tp.codigo = pp.codigo_tabela_preco AND tp.marcador IS NOT NULL " +
					  "						 LEFT JOIN vendedor_marcador vm ON vm.marcador = tp.marcador " +
					  "			WHERE tp.tabela_padrao = 1) tpp ON tpp.codigo_produto = p.codigo ";

			// Tabela da equipe: o valor mínimo vem da tabela de rebaixa (tr), quando houver.
			lstSQL += "LEFT JOIN ( " +
					  "			SELECT pp.codigo_produto, pp.codigo_tabela_preco, " + 
					  "			     MAX(pp.valor_unitario) valor_unitario," + 
					  "			     CASE WHEN MAX(pr.valor_unitario) IS NULL THEN " +
					  "			      MAX(pp.valor_unitario) ELSE" +
					  "			      MAX(pr.valor_unitario) END valor_minimo_equipe" +
					  "			FROM    tabela_preco tp" +
					  "			      INNER JOIN cliente_marcador cm ON cm.marcador = tp.marcador" +
					  "			      INNER JOIN preco_produto pp ON pp.codigo_tabela_preco = tp.codigo" + 					  
					  "			      INNER JOIN produto pd ON pd.codigo = pp.codigo_produto" +
					  "			      LEFT JOIN tabela_preco tr ON tr.codigo = tp.codigo_tabela_rebaixa" +
					  "			      LEFT JOIN preco_produto pr ON pr.codigo_tabela_preco = tr.codigo AND" +
					  "			                                    pr.codigo_produto = pd.codigo" +
					  "			WHERE  tp.marcador_equipe IS NOT NULL AND " +
					  "			     cm.codigo_cliente = ? AND" +
					  "			     cm.marcador IS NOT NULL " +
					  "           GROUP BY pp.codigo_produto, pp.codigo_tabela_preco) tpe ON tpe.codigo_produto = p.codigo "; 
        	// First client parameter, for the cm.codigo_cliente in the team subquery.
        	larParam = Biblioteca.addString(larParam, String.valueOf(pinCodigoCliente));
			
			// Client price: highest unit price per product and table among non-team tables whose
			// marcador is linked to this client in cliente_marcador; tables without such a link
			// are removed by the WHERE.
			lstSQL += "LEFT JOIN ( " +
					  "			SELECT pp.codigo_produto, pp.codigo_tabela_preco, MAX(pp.valor_unitario) valor_unitario " +
					  "			FROM   preco_produto pp " +
					  "					 LEFT JOIN tabela_preco tp ON tp.codigo = pp.codigo_tabela_preco AND tp.marcador_equipe IS NULL " +
					  "					 LEFT JOIN vendedor_marcador vm ON vm.marcador = tp.marcador " +
					  "					 LEFT JOIN cliente_marcador cm ON cm.marcador = tp.marcador AND cm.codigo_cliente = ? " +
					  "			WHERE cm.marcador IS NOT NULL " +
					  "          GROUP BY pp.codigo_produto, pp.codigo_tabela_preco) tpc ON tpc.codigo_produto = p.codigo ";
        	// Second client parameter, for the tpc subquery, appended after the team one to follow
        	// the SQL order.
        	larParam = Biblioteca.addString(larParam, String.valueOf(pinCodigoCliente));
		}

		// An always-true base so every optional filter below can start with AND.
		lstSQL += "WHERE  1 = 1 ";
		
		if(pboCombo)
		{
			// Restricts the list to the fixed product codes written here; products outside this
			// list are not returned even when they exist in combo tables.
			lstSQL += "AND p.codigo IN (190006, 190007, 190008, 190010, 190011, 190012, 190013, 190014," +
					   				   "190015, 190017, 190018, 190019, 190020, 190057, 190058, 190059," +
					   				   "190009, 190131, 190016, 190183, 190184, 190198, 190199, 190200," +
					   				   "190191, 190193, 190194, 190195, 190196, 190197, 190217, 190218," +
					   				   "190206, 190207) ";
		}

		// Products on promotion are those whose list value differs from their minimum value; rows
		// with either column NULL are also excluded, since the comparison is then not true.
		if(pboProdutosEmPromocao)
			lstSQL += "AND NOT p.valor = p.valor_minimo ";
		
		// -1 means no day limit; any other value keeps products whose last entry is at most that
		// many days old.
		if(pinDiasUltimaEntrada != -1)
		{
			lstSQL += "AND p.dias_ult_entrada <= ? ";
			larParam = Biblioteca.addString(larParam, String.valueOf(pinDiasUltimaEntrada));
		}
		
		// The first character of the filter picks the field: "#12" filters manufacturer 12, "@5"
		// group 5, "$7" subgroup 7, and any other text is a description prefix, so "arroz" becomes
		// LIKE 'arroz%'.
		if(!pstFiltro.equals(""))
		{
			if(pstFiltro.charAt(0) == '#')
			{
				lstSQL += "AND p.codigo_fabricante = ? ";			
				larParam = Biblioteca.addString(larParam, pstFiltro.substring(1));
			}
			else if(pstFiltro.charAt(0) == '@')
			{
				// In "DS" the group comes from produto_grupo, matching the column selected at
				// index 8 in that version.
				if(configuracao.getVersaoEmpresa().equals("DS"))
					lstSQL += "AND pg.codigo_grupo = ? ";
				else
					lstSQL += "AND p.codigo_grupo = ? ";

				larParam = Biblioteca.addString(larParam, pstFiltro.substring(1));									
			}
			else if(pstFiltro.charAt(0) == '$')
			{				
				lstSQL += "AND p.codigo_subgrupo = ? ";				
				larParam = Biblioteca.addString(larParam, pstFiltro.substring(1));									
			}
			else
			{
				// Only a trailing % is added, so this is a prefix match, unlike the substring
				// match in encontrarCodigoBarra.
				lstSQL += "AND p.descricao LIKE ? ";
				larParam = Biblioteca.addString(larParam, pstFiltro + "%");
			}
		}

		// Ordering by last entry takes priority over ordering by name; with neither flag the list
		// is ordered by code.
		if(pboOrdenarPorDataUltimaEntrada)
			lstSQL += "ORDER BY p.dias_ult_entrada, p.descricao ";		
		else if(pboOrdernarPorNome)
			lstSQL += "ORDER BY p.descricao";			
		else
			lstSQL += "ORDER BY p.codigo";

		// The limit is concatenated rather than bound, which is safe for the text only because
		// pinQtdProdutos is an int.
		if(pinQtdProdutos != -1)
			lstSQL += " LIMIT " + pinQtdProdutos;

		// Abre a conexão com o banco de dados.
		db = DBConexao.open();
		
		// Executa o comando SQL e retorna a lista de produtos
		cursor = db.rawQuery(lstSQL, larParam);

		// Verifica se encontrou algum produto.
		if(cursor.moveToFirst())
		{			
			do 
			{
				// Cria o objeto que será adicionado à lista de retorno.
				produto = new Produto();

				produto.setCodigo(cursor.getInt(0));
				// The code is appended to the description for display: a row with description
				// "CAFE 500G" and code 1234 becomes "CAFE 500G [1234]".
				produto.setDescricao(cursor.getString(1) + " [" + cursor.getInt(0) + "]");
				produto.setQuantidade(cursor.getInt(2));
				produto.setQtdEmbalagem(cursor.getInt(3));
				
				// Recupera o código da marca
				codigoFabricante = cursor.getInt(12);

				// Verifica se o produto possui preço tabelado
				if(cursor.isNull(13))
				{
					// No price was resolved from any price table, so the product's own three
					// stored values are used.
					produto.setValor(new BigDecimal(cursor.getString(4)));
					produto.setValorMinimo(new BigDecimal(cursor.getString(5)));
					produto.setValorMinimoPermitido(new BigDecimal(cursor.getString(6)));
				}
				else // Senão, atribui o valor tabelado à todos os valores.
				{
					// A resolved table price replaces all three values, so value, minimum and
					// minimum allowed become equal.
					produto.setValor(new BigDecimal(cursor.getString(13)));
					produto.setValorMinimo(new BigDecimal(cursor.getString(13)));
					produto.setValorMinimoPermitido(new BigDecimal(cursor.getString(13)));

					// Só aplica o acréscimo de 3% se o cliente tiver CPF.					
					if(pboCPF)
					{
						// Verifica a marca e aplica o acréscimo de 3%
						if(codigoFabricante == Constantes.CODIGO_FABRICANTE_MDLZ)
						{
							// The 3% surcharge goes only to table-priced products of the
							// manufacturer code in Constantes, and only for CPF clients; each of
							// the three values is raised and rounded on its own.
							produto.setValor(acrescimoCPF(produto.getValor(), 3));
							produto.setValorMinimo(acrescimoCPF(produto.getValorMinimo(), 3));
							produto.setValorMinimoPermitido(acrescimoCPF(produto.getValorMinimoPermitido(), 3));
						}
					}
				}

				produto.setComissao(new BigDecimal(cursor.getString(7)));
				produto.setCodigoGrupo(cursor.getInt(8));
				produto.setCodigoSubgrupo(cursor.getInt(9));
				produto.setCodigoSetor(cursor.getInt(10));
				produto.setBloquearPerdeGanha((cursor.getInt(11) == 1) ? true : false);
				// Set after the price branch from the local value read above.
				produto.setCodigoFabricante(codigoFabricante);
				produto.setCodigoBarra(cursor.getString(14));
				produto.setURL(cursor.getString(15));
				produto.setPesoLiquido(new BigDecimal(cursor.getString(16)));
				produto.setPesoBruto(new BigDecimal(cursor.getString(17)));
				produto.setUnidade(cursor.getString(18));
				produto.setQtdEmbUnit(cursor.getInt(19));
				// Index 20 is the img_1 column from the image join, present in both versions.
				produto.setImg1(cursor.getInt(20));

				// Versão DS
				if(configuracao.getVersaoEmpresa().equals("DS"))
				{
					// Columns 21 to 24 exist only in the "DS" select list; reading them in the
					// other version would go past the last column.
					produto.setPrecoTabelado((!cursor.isNull(21)));
					produto.setQtdMinimaVenda(new BigDecimal(cursor.getString(22)));
					produto.setQtdMultiploVenda(cursor.getInt(23));
					
					// Valor mínimo da equipe, quando houver
					if(!cursor.isNull(24))
						produto.setValorMinimoEquipe(new BigDecimal(cursor.getString(24)));
				}
				

				// Adiciona o objeto à lista
				lasProduto.add(produto);
			} while (cursor.moveToNext());
		}

		// Every path that reaches here closes both the cursor and the connection; the early throw
		// above opens neither.
		cursor.close();
		DBConexao.close();
		
		return lasProduto;
	}

	/**
	 * Lists the products of one group of one combo, ordered by description; the combo price in
	 * combo_produto.valor becomes all three price values.
	 */
	public ArrayList<ORObject> obterProdutosCombo(ComboGrupo pComboGrupo)
	{
		ArrayList<ORObject> lasProduto;
		String lstSQL;
		String[] larParam;
		SQLiteDatabase db;
		Cursor cursor;
		
		// Combo code first, then group code, matching the two ? marks in the WHERE.
		larParam = new String[2];
		larParam[0] = String.valueOf(pComboGrupo.getCodigoCombo());
		larParam[1] = String.valueOf(pComboGrupo.getCodigo());
		
		// Cria o objeto
		lasProduto = new ArrayList<ORObject>();

		lstSQL = "SELECT p.codigo, p.descricao, p.quantidade, p.qtd_embalagem, p.comissao, p.codigo_grupo, " +
				 "       p.codigo_subgrupo, p.codigo_setor, p.bloq_perd_ganha, p.codigo_fabricante, cp.valor " +
				 "FROM   produto p " +
				 "         INNER JOIN combo_produto cp ON cp.codigo_produto = p.codigo " +
				 "WHERE  cp.codigo_combo = ? AND " + 
				 "       cp.codigo_combo_grupo = ? " +
				 "ORDER BY p.descricao";

		// Abre a conexão com o banco de dados.
		db = DBConexao.open();
		
		// Executa o comando SQL e retorna a lista de produtos
		cursor = db.rawQuery(lstSQL, larParam);

		// Verifica se encontrou algum produto.
		if(cursor.moveToFirst())
		{			
			do 
			{
				// Cria o objeto que será adicionado à lista de retorno.
				produto = new Produto();

				produto.setCodigo(cursor.getInt(0));
				produto.setDescricao(cursor.getString(1) + " [" + cursor.getInt(0) + "]");
				produto.setQuantidade(cursor.getInt(2));
				produto.setQtdEmbalagem(cursor.getInt(3));
				produto.setComissao(new BigDecimal(cursor.getString(4)));
				produto.setCodigoGrupo(cursor.getInt(5));
				produto.setCodigoSubgrupo(cursor.getInt(6));
				produto.setCodigoSetor(cursor.getInt(7));
				produto.setBloquearPerdeGanha((cursor.getInt(8) == 1) ? true : false);
				produto.setCodigoFabricante(cursor.getInt(9));
				// The same text is parsed three times, so the three values are separate BigDecimal
				// objects with equal value.
				produto.setValor(new BigDecimal(cursor.getString(10)));
				produto.setValorMinimo(new BigDecimal(cursor.getString(10)));
				produto.setValorMinimoPermitido(new BigDecimal(cursor.getString(10)));

				lasProduto.add(produto);
			} while (cursor.moveToNext());
		}

		cursor.close();
		DBConexao.close();
		
		return lasProduto;
	}
	
	/**
	 * Records that the product's images were downloaded now, stamping the current time in
	 * milliseconds; obterImagens compares this stamp with produto_imagem.updated_at.
	 */
	public String updProdutoImagemDownload(Produto produto)
	{		
		String lstErro;
		SQLiteDatabase lDB;
		Date updDateTime;
		SQLiteStatement sql = null;

		// Boolean que identifica se o registro está presente na tabela produto_imagem_download
		Boolean achou;
		
		lstErro = "";
		
		// Captura a data e hora atuais
		updDateTime = new Date();
		
		// Inicializa a variável.
		achou = false;
		
		lDB = DBConexao.open();

		// The existence check runs before the transaction starts; it only decides between UPDATE
		// and INSERT.
		Cursor cursor = lDB.rawQuery("SELECT codigo_produto " +
				 					 "FROM \tproduto_imagem_download " + 
				 					 "WHERE  codigo_produto = ?", 
				                     new String[] {String.valueOf(produto.getCodigo())});

		// True when at least one download row exists for the product; the cursor is closed at once
		// because only this flag is needed.
		achou = cursor.moveToFirst();
		
		cursor.close();		
		
		try
		{
			// The single write is done in a transaction so a failure ends it without commit, using
			// the same error path as the povoar methods.
			lDB.beginTransaction();

			if(achou)
			{
				// Cria o objeto para preparar o SQL.
				sql = lDB.compileStatement("UPDATE produto_imagem_download SET updated_at = ? WHERE codigo_produto = ?");

				// Adiciona os parâmetros ao SQL
				sql.bindLong(1, updDateTime.getTime());
				sql.bindLong(2, produto.getCodigo());
					
				// Executa o SQL.
				sql.execute();
				sql.clearBindings();

				// Libera o objeto.
				sql.close();
			}
			else
			{
				// Cria o objeto para preparar o SQL.
				sql = lDB.compileStatement("INSERT INTO produto_imagem_download(codigo_produto, updated_at) VALUES(?, ?)");

				// Adiciona os parâmetros ao SQL
				sql.bindLong(1, produto.getCodigo());
				sql.bindLong(2, updDateTime.getTime());

				// Executa o SQL.
				sql.execute();
				sql.clearBindings();

				// Libera o objeto.
				sql.close();
			}

			// Commits whichever of the two statements ran; sql has already been closed, so the
			// catch only closes it if the failure came earlier.
			lDB.setTransactionSuccessful();
			lDB.endTransaction();
		}
		catch(Exception e)
		{
			lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
			if(sql != null)
				sql.close();
			if(lDB.inTransaction())
				lDB.endTransaction();
		}				
		
		DBConexao.close();
		
		return lstErro;
	}

	/**
	 * Returns Produto objects that carry only codigo; todas must not be null, because it is
	 * unboxed in the test below.
	 */
	public ArrayList<Produto> obterImagens(Boolean todas)
	{
		String lstSQL;
		String[] larParam;
		SQLiteDatabase db;
		Cursor cursor;
		
		larParam = new String[0];
		
		// Cria o objeto
		ArrayList<Produto> lasProduto = new ArrayList<Produto>();
		
		// With todas set, every product with an image row is returned; otherwise only those never
		// downloaded (no download row, so pid.updated_at is NULL) or whose image was updated after
		// the last download, both in milliseconds.
		if(todas)
			lstSQL = "SELECT pi.codigo_produto FROM produto_imagem pi ";
		else
			lstSQL = "SELECT pi.codigo_produto " +
					 "FROM   produto_imagem pi " +
					 "         LEFT JOIN produto_imagem_download pid ON pid.codigo_produto = pi.codigo_produto " +
					 "WHERE  pid.updated_at IS NULL OR " + 
					 "       pi.updated_at > pid.updated_at ";
		
		// Abre a conexão com o banco de dados.
		db = DBConexao.open();
		
		// Executa o comando SQL e retorna a lista de produtos
		cursor = db.rawQuery(lstSQL, larParam);
		
		// Verifica se encontrou algum produto.
		if(cursor.moveToFirst())
		{			
			do 
			{
				// Cria o objeto que será adicionado à lista de retorno.
				produto = new Produto();
				
				// No other fields are read; the caller uses the code to fetch the images.
				produto.setCodigo(cursor.getInt(0));
				
				// Adiciona o objeto à lista
				lasProduto.add(produto);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		DBConexao.close();
		
		return lasProduto;
	}
	
	/**
	 * Products whose value differs from their minimum value, ordered by description, with the
	 * stored prices only; no price-table lookup or surcharge is applied.
	 */
	public ArrayList<ORObject> obterPromocao()
	{
		String lstSQL;
		String[] larParam;
		SQLiteDatabase db;
		Cursor cursor;
		
		larParam = new String[0];
		
		// Cria o objeto
		ArrayList<ORObject> lasProduto = new ArrayList<ORObject>();

		// Same column layout as obterUltimasEntradasDosUltimosDias, so the index mapping below is
		// shared between the two methods.
		lstSQL = "SELECT p.codigo, p.descricao, p.quantidade, p.qtd_embalagem, p.valor, p.valor_minimo, p.valor_min_perm, " +
				 "       p.comissao, p.codigo_grupo, p.codigo_subgrupo, p.codigo_setor, p.bloq_perd_ganha, p.codigo_fabricante, " + 
				 "       p.codigo_barra, p.url, p.peso_liquido, p.peso_bruto, p.unidade, p.qtd_emb_unit " +
				 "FROM   produto p " +
				 "WHERE NOT p.valor = p.valor_minimo " + 
				 "ORDER BY p.descricao";
		
		// Abre a conexão com o banco de dados.
		db = DBConexao.open();
		
		// Executa o comando SQL e retorna a lista de produtos
		cursor = db.rawQuery(lstSQL, larParam);
		
		// Verifica se encontrou algum produto.
		if(cursor.moveToFirst())
		{			
			do 
			{
				// Cria o objeto que será adicionado à lista de retorno.
				produto = new Produto();
				
				produto.setCodigo(cursor.getInt(0));
				produto.setDescricao(cursor.getString(1) + " [" + cursor.getInt(0) + "]");
				produto.setQuantidade(cursor.getInt(2));
				produto.setQtdEmbalagem(cursor.getInt(3));
				produto.setValor(new BigDecimal(cursor.getString(4)));
				produto.setValorMinimo(new BigDecimal(cursor.getString(5)));
				produto.setValorMinimoPermitido(new BigDecimal(cursor.getString(6)));
				produto.setComissao(new BigDecimal(cursor.getString(7)));
				produto.setCodigoGrupo(cursor.getInt(8));
				produto.setCodigoSubgrupo(cursor.getInt(9));
				produto.setCodigoSetor(cursor.getInt(10));
				produto.setBloquearPerdeGanha((cursor.getInt(11) == 1) ? true : false);
				produto.setCodigoFabricante(cursor.getInt(12));
				produto.setCodigoBarra(cursor.getString(13));
				produto.setURL(cursor.getString(14));
				produto.setPesoLiquido(new BigDecimal(cursor.getString(15)));
				produto.setPesoBruto(new BigDecimal(cursor.getString(16)));
				produto.setUnidade(cursor.getString(17));
				produto.setQtdEmbUnit(cursor.getInt(18));
				
				// Adiciona o objeto à lista
				lasProduto.add(produto);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		DBConexao.close();
		
		return lasProduto;
	}
	
	/**
	 * Products whose last entry is within the given number of days, ordered by those days and then
	 * by description, with the stored prices.
	 */
	public ArrayList<ORObject> obterUltimasEntradasDosUltimosDias(int pinDiasUltimaEntrada)
	{
		String lstSQL;
		String[] larParam;
		SQLiteDatabase db;
		Cursor cursor;
		
		larParam = new String[0];
		
		// Cria o objeto
		ArrayList<ORObject> lasProduto = new ArrayList<ORObject>();

		// Rows with a NULL dias_ult_entrada are never returned, even with -1, because comparing
		// NULL gives no true result.
		lstSQL = "SELECT p.codigo, p.descricao, p.quantidade, p.qtd_embalagem, p.valor, p.valor_minimo, p.valor_min_perm, " +
				 "       p.comissao, p.codigo_grupo, p.codigo_subgrupo, p.codigo_setor, p.bloq_perd_ganha, p.codigo_fabricante, " + 
				 "       p.codigo_barra, p.url, p.peso_liquido, p.peso_bruto, p.unidade, p.qtd_emb_unit " +
				 "FROM   produto p " +
				 "WHERE  p.dias_ult_entrada <= ? " +
				 "ORDER BY p.dias_ult_entrada, p.descricao ";
		// -1 é o filtro "TODOS": nenhum limite de dias.
		larParam = Biblioteca.addString(larParam, String.valueOf(pinDiasUltimaEntrada == -1 ? Integer.MAX_VALUE : pinDiasUltimaEntrada));
		
		// Abre a conexão com o banco de dados.
		db = DBConexao.open();
		
		// Executa o comando SQL e retorna a lista de produtos
		cursor = db.rawQuery(lstSQL, larParam);
		
		// Verifica se encontrou algum produto.
		if(cursor.moveToFirst())
		{			
			do 
			{
				// Cria o objeto que será adicionado à lista de retorno.
				produto = new Produto();
				
				produto.setCodigo(cursor.getInt(0));
				produto.setDescricao(cursor.getString(1) + " [" + cursor.getInt(0) + "]");
				produto.setQuantidade(cursor.getInt(2));
				produto.setQtdEmbalagem(cursor.getInt(3));
				produto.setValor(new BigDecimal(cursor.getString(4)));
				produto.setValorMinimo(new BigDecimal(cursor.getString(5)));
				produto.setValorMinimoPermitido(new BigDecimal(cursor.getString(6)));
				produto.setComissao(new BigDecimal(cursor.getString(7)));
				produto.setCodigoGrupo(cursor.getInt(8));
				produto.setCodigoSubgrupo(cursor.getInt(9));
				produto.setCodigoSetor(cursor.getInt(10));
				produto.setBloquearPerdeGanha((cursor.getInt(11) == 1) ? true : false);
				produto.setCodigoFabricante(cursor.getInt(12));
				produto.setCodigoBarra(cursor.getString(13));
				produto.setURL(cursor.getString(14));
				produto.setPesoLiquido(new BigDecimal(cursor.getString(15)));
				produto.setPesoBruto(new BigDecimal(cursor.getString(16)));
				produto.setUnidade(cursor.getString(17));
				produto.setQtdEmbUnit(cursor.getInt(18));
				
				// Adiciona o objeto à lista
				lasProduto.add(produto);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		DBConexao.close();
		
		return lasProduto;
	}

	/**
	 * Lists products from rebaixa items of one type and state, ordered by description; quantity
	 * and price come from the rebaixa item, not from the product.
	 */
	public List<ORObject> obterPorRebaixa(PrePedido.ETipo tipo, Integer codigoRedeLoja, String estado)
	{
		String lstSQL;
		String[] larParam;
		SQLiteDatabase db;
		Cursor cursor;
		
		larParam = new String[2];
		// The type is stored as the enum ordinal, so the order of the constants in PrePedido.ETipo
		// must match the stored values; reordering the enum changes which rows match.
		larParam[0] = String.valueOf(tipo.ordinal());
		larParam[1] = estado;
		
		// Cria o objeto
		ArrayList<ORObject> lasProduto = new ArrayList<ORObject>();

		// Column 2 is the item's remaining quantity, used as the product quantity below, and
		// column 10 is the rebaixa value.
		lstSQL = "SELECT p.codigo, p.descricao, ri.saldo_qtd, p.qtd_embalagem, p.comissao, p.codigo_grupo, " +
				 "       p.codigo_subgrupo, p.codigo_setor, p.bloq_perd_ganha, p.codigo_fabricante, ri.valor_rebaixa " +
				 "FROM   produto p " + 
				 "         INNER JOIN rebaixa_item ri ON ri.codigo_produto = p.codigo " + 
				 "         INNER JOIN rebaixa r ON r.numero = ri.numero_rebaixa " +
				 "WHERE  r.tipo = ? AND r.estado = ? ";
		
		// The store-network filter applies only to ENCARTE, and only when a code is given that is
		// not the -1 sentinel; for other types codigoRedeLoja is ignored.
		if(tipo == PrePedido.ETipo.ENCARTE && codigoRedeLoja != null && codigoRedeLoja != -1)
		{
			lstSQL += "AND r.codigo_rede_loja = ? ";
			larParam = Biblioteca.addString(larParam, String.valueOf(codigoRedeLoja));
		}

		lstSQL += "ORDER BY p.descricao";
		
		// Abre a conexão com o banco de dados.
		db = DBConexao.open();
		
		// Executa o comando SQL e retorna a lista de produtos
		cursor = db.rawQuery(lstSQL, larParam);
		
		// Verifica se encontrou algum produto.
		if(cursor.moveToFirst())
		{			
			do 
			{
				// Cria o objeto que será adicionado à lista de retorno.
				produto = new Produto();
				
				produto.setCodigo(cursor.getInt(0));
				produto.setDescricao(cursor.getString(1) + " [" + cursor.getInt(0) + "]");
				produto.setQuantidade(cursor.getInt(2));
				produto.setQtdEmbalagem(cursor.getInt(3));
				produto.setComissao(new BigDecimal(cursor.getString(4)));
				produto.setCodigoGrupo(cursor.getInt(5));
				produto.setCodigoSubgrupo(cursor.getInt(6));
				produto.setCodigoSetor(cursor.getInt(7));
				produto.setBloquearPerdeGanha((cursor.getInt(8) == 1) ? true : false);
				produto.setCodigoFabricante(cursor.getInt(9));
				// The rebaixa value is used for value, minimum and minimum allowed, so the result
				// cannot be sold below it.
				produto.setValor(new BigDecimal(cursor.getString(10)));
				produto.setValorMinimo(new BigDecimal(cursor.getString(10)));
				produto.setValorMinimoPermitido(new BigDecimal(cursor.getString(10)));
				
				// Adiciona o objeto à lista
				lasProduto.add(produto);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		DBConexao.close();
		
		return lasProduto;
	}
}
