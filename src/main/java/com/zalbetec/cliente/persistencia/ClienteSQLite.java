/*
 * Moves client data between XML lists and the local SQLite tables cliente, cliente_marcador and
 * cliente_marcador_produto, and reads it back as Cliente and ClienteMarcador objects. The three
 * povoar methods replace a whole table in one transaction, fed by a Lista iterator; sincronizar
 * inserts or updates clients one by one through sync, insert, update and listaArgumentos. Each
 * public method opens its own connection with DBConexao.open and closes it before returning, so
 * encontrar's call to obterClienteMarcador runs after encontrar's own close. The field cliente is
 * overwritten by several methods and only holds the last client handled.
 */
package com.zalbetec.cliente.persistencia;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.cliente.modelo.ClienteLista;
import com.zalbetec.cliente.modelo.ClienteMarcador;
import com.zalbetec.cliente.modelo.ClienteMarcadorLista;
import com.zalbetec.cliente.modelo.ClienteMarcadorProduto;
import com.zalbetec.cliente.modelo.ClienteMarcadorProdutoLista;
import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.Biblioteca;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ClienteSQLite
{
	/**
	 * In povoar and sincronizar this is the one object ClienteLista reuses, so it changes on every
	 * row.
	 */
	private Cliente cliente;

	/**
	 * Descrição: método que atualiza a tabela de clientes.
	 *  
	 * @param pxmlLista: lista de clientes no formato XML.
	 * 
	 * @return mensagem de erro. Em caso de sucesso a mensagem retornada é vazia. 
	 */
	public String povoar(final StringBuilder pxmlLista)
	{
		// Empty means success; any exception comes back as "<ERRO>message</ERRO>".
		String lstErro = "";
		final SQLiteDatabase db = DBConexao.open();
		
		// The delete and every insert share this transaction: if any step throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back the delete too, so the
		// old rows stay.
		db.beginTransaction();
		try
		{
			// With an empty list the delete still commits, leaving the table empty.
			db.execSQL("DELETE FROM cliente");
			
			Iterator<Cliente> lClientes = new ClienteLista(pxmlLista);			
			// The statement is compiled only when there is at least one item, then reused for
			// every row.
			if (lClientes.hasNext())
			{
				// Bind indexes 1 to 16 follow this column order; changing the list means
				// renumbering every bind below.
				SQLiteStatement sqlInsert = db.compileStatement("INSERT INTO \tcliente(codigo, nome, cpf_cnpj, endereco, "
																			+ "codigo_cidade, cidade, uf, cadastro, "
																			+ "saldo_cred, telefone, latitude, longitude, "
																			+ "codigo_rede_loja, "
																			+ "top, "
																			+ "recadastro, email)"
																			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				try
				{

	        	while (lClientes.hasNext())
	        	{
	        		// next throws IllegalArgumentException when an item's fromXML fails, which
	        		// ends the whole load through the catch below.
	        		cliente = lClientes.next();

	        		sqlInsert.bindLong(1, cliente.getCodigo());
	        		
	        		sqlInsert.bindString(2, cliente.getNome());
	        		sqlInsert.bindString(3, cliente.getCpfCnpj());
	    			   
	        		// Endereço vazio é gravado como "?".
	    			if (cliente.getEndereco().equals(""))
	    				sqlInsert.bindString(4, "?");
	    			else	    			
	    				sqlInsert.bindString(4, cliente.getEndereco());
	    					
	                sqlInsert.bindLong(5, cliente.getCodigoCidade());
	    			sqlInsert.bindString(6, cliente.getCidade());
	    			sqlInsert.bindString(7, cliente.getUF());
	    			
	    			// Compared by reference with the constant; such dates are stored as 0.
	    			if (cliente.getDataCadastro() == Constantes.cNULL_DATETIME)
	    				sqlInsert.bindLong(8, 0);
	    			else
	    				sqlInsert.bindLong(8, cliente.getDataCadastro().getTime());
	    		
	        		sqlInsert.bindDouble(9, cliente.getSaldoCredito().doubleValue());
	        		
	        		// Empty phone, latitude and longitude become SQL NULL, which encontrar skips
	        		// when reading back.
	        		if (cliente.getTelefone().equals(""))
	        			sqlInsert.bindNull(10);
	        		else
	            		sqlInsert.bindString(10, cliente.getTelefone());

	        		if (cliente.getLatitude().equals(""))
	        			sqlInsert.bindNull(11);
	        		else
	            		sqlInsert.bindString(11, cliente.getLatitude());
	        		
	        		if (cliente.getLongitude().equals(""))
	        			sqlInsert.bindNull(12);
	        		else
	            		sqlInsert.bindString(12, cliente.getLongitude());

	        		// -1 means no store chain and is stored as NULL; encontrar turns NULL back
	        		// into -1.
	        		if (cliente.getCodigoRedeLoja() == -1)
	        			sqlInsert.bindNull(13);
	        		else
	        			sqlInsert.bindLong(13, cliente.getCodigoRedeLoja());
	        			
	        		sqlInsert.bindString(14, cliente.getTop());

	    			if (cliente.getRecadastro() == Constantes.cNULL_DATETIME)
	    				sqlInsert.bindLong(15, 0);
	    			else
	    				sqlInsert.bindLong(15, cliente.getRecadastro().getTime());
	    			
	    			sqlInsert.bindString(16, cliente.getEmail());
	        		sqlInsert.execute();
		            // Resets the bindings before the next row; every index is bound again on each
		            // pass.
		            sqlInsert.clearBindings();
	        	}
				}
				finally
				{
	        		// Closes the statement even when a row fails, before the transaction ends.
	        		sqlInsert.close();
				}
			}
			
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
		}
		finally
		{
			db.endTransaction();
		}
		
		// Runs after endTransaction, so the commit or rollback has already happened on the open
		// connection.
		DBConexao.close();

		return lstErro;
	}
	
	/**
	 * Descrição: método que atualiza a tabela de cliente marcadores.
	 *  
	 * @param pxmlLista: lista de cliente marcadores no formato XML.
	 * 
	 * @return mensagem de erro. Em caso de sucesso a mensagem retornada é vazia. 
	 */
	public String povoarClienteMarcador(final StringBuilder pxmlLista)
	{
		String lstErro = "";
		final SQLiteDatabase db = DBConexao.open();
		
		db.beginTransaction();
		try
		{
			// Same replace-all pattern as povoar: delete, insert each item, commit only if nothing
			// threw; an empty list still empties the table.
			db.execSQL("DELETE FROM cliente_marcador");
			
			Iterator<ClienteMarcador> lClientesMarcador = new ClienteMarcadorLista(pxmlLista);			
			if (lClientesMarcador.hasNext())
			{
				SQLiteStatement sqlInsert = db.compileStatement("INSERT INTO \tcliente_marcador(codigo_cliente, marcador) " +
																			"VALUES\t(?, ?)");
				try
				{

	        	while (lClientesMarcador.hasNext())
	        	{
	        		ClienteMarcador lClienteMarcador = lClientesMarcador.next();

	        		// Both values come from the one ClienteMarcador the iterator reuses, so they
	        		// are bound before the next call to next.
	        		sqlInsert.bindLong(1, lClienteMarcador.getCodigoCliente());
	                sqlInsert.bindString(2, lClienteMarcador.getMarcador());
	        		
	        		sqlInsert.execute();
		            sqlInsert.clearBindings();
	        	}
				}
				finally
				{
	        		sqlInsert.close();
				}
			}
			
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
		}
		finally
		{
			db.endTransaction();
		}
		
		DBConexao.close();

		return lstErro;
	}
		
	/**
	 * Descrição: método que atualiza a tabela de cliente marcador produtos.
	 *  
	 * @param pxmlLista: lista de cliente marcador produtos no formato XML.
	 * 
	 * @return mensagem de erro. Em caso de sucesso a mensagem retornada é vazia. 
	 */
	public String povoarClienteMarcadorProduto(final StringBuilder pxmlLista)
	{
		String lstErro = "";
		final SQLiteDatabase db = DBConexao.open();
		
		db.beginTransaction();
		try
		{
			// Same replace-all pattern as povoar; a bad item rolls back the delete, an empty list
			// commits an empty table.
			db.execSQL("DELETE FROM cliente_marcador_produto");
			
			Iterator<ClienteMarcadorProduto> lClientesMarcadorProdutos = new ClienteMarcadorProdutoLista(pxmlLista);			
			if (lClientesMarcadorProdutos.hasNext())
			{
				SQLiteStatement sqlInsert = db.compileStatement("INSERT INTO \tcliente_marcador_produto(codigo_cliente, codigo_produto, marcador, pos) " +
																			"VALUES\t(?, ?, ?, ?)");
				try
				{

	        	while (lClientesMarcadorProdutos.hasNext())
	        	{
	        		ClienteMarcadorProduto lClienteMarcadorProduto = lClientesMarcadorProdutos.next();

	        		sqlInsert.bindLong(1, lClienteMarcadorProduto.getCodigoCliente());
	        		sqlInsert.bindLong(2, lClienteMarcadorProduto.getCodigoProduto());
	                sqlInsert.bindString(3, lClienteMarcadorProduto.getMarcador());
	                sqlInsert.bindString(4, lClienteMarcadorProduto.getPos());
	        		
	        		sqlInsert.execute();
		            sqlInsert.clearBindings();
	        	}
				}
				finally
				{
	        		sqlInsert.close();
				}
			}
			
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
		}
		finally
		{
			db.endTransaction();
		}
		
		DBConexao.close();

		return lstErro;
	}
		
	/**
	 * Descrição: método que recupera do SQLite uma lista de clientes filtrados pela cidade/UF.
	 * 
	 * @param pstCidadeUF: o filtro para recuperar os clientes deve ter o formato "cidade/UF".
	 * 
	 * @return lista de clientes.
	 */	
	public ArrayList<ORObject> obter(String pstCidadeUF)
	{
		String lstSQL;
		String[] larParam = new String[0];
		
		ArrayList<ORObject> lasCliente = new ArrayList<ORObject>();
		
		lstSQL = "SELECT codigo, " +
    			 "nome " +
				 "FROM cliente ";

		// An empty filter returns every client; otherwise the text must equal city and UF joined
		// by "/", e.g. "Campinas/SP" for cidade "Campinas" and uf "SP", the form obterCidades
		// returns.
		if (!pstCidadeUF.equals(""))
		{
			lstSQL += "WHERE cidade || '/' || uf = ? ";

			larParam = Biblioteca.addString(larParam, pstCidadeUF);
		}
		
		lstSQL += "ORDER BY nome";
		
		final SQLiteDatabase db = DBConexao.open();
		// With no filter larParam is an empty array, matching a query with no placeholder.
		final Cursor cursor = db.rawQuery(lstSQL, larParam);

		if (cursor.moveToFirst()) 
		{
			do
			{
				// Only code and name are filled; every other field keeps the Cliente defaults.
				cliente = new Cliente();
				cliente.setCodigo(Integer.parseInt(cursor.getString(0)));
				cliente.setNome(cursor.getString(1));
				lasCliente.add(cliente);
			} while (cursor.moveToNext());
		}

		cursor.close();
		DBConexao.close();

		return lasCliente;
	}
		
	/**
	 * Descrição: método que recupera do SQLite uma lista de clientes com encartes.
	 * 
	 * @return lista de clientes.
	 */	
	public List<ORObject> obterPorEncarte()
	{
		String lstSQL;
		String[] larParam = new String[0];
		
		ArrayList<ORObject> lasCliente = new ArrayList<ORObject>();
		
		// Inner join: clients with no matching rebaixa row, or with a NULL codigo_rede_loja, are
		// left out. DISTINCT lists a client once however many rows match.
		lstSQL = "SELECT DISTINCT c.codigo, " +
				 "c.nome " +
				 "FROM cliente c " +
       			 "       INNER JOIN rebaixa r ON c.codigo_rede_loja = r.codigo_rede_loja ";
		
  		lstSQL += "ORDER BY c.nome";
		
		final SQLiteDatabase db = DBConexao.open();
		final Cursor cursor = db.rawQuery(lstSQL, larParam);

		if (cursor.moveToFirst()) 
		{
			do
			{
				// Each row gets a new Cliente with only code and name set, as in obter.
				cliente = new Cliente();
				cliente.setCodigo(Integer.parseInt(cursor.getString(0)));
				cliente.setNome(cursor.getString(1));
				lasCliente.add(cliente);
			} while (cursor.moveToNext());
		}

		cursor.close();
		DBConexao.close();

		return lasCliente;
	}
		
	/**
	 * Descrição: método que recupera do SQLite os dados de um cliente.
	 * 
	 * @param cliente: cliente a ser preenchido, identificado pelo seu código.
	 * 
	 * @return mensagem de erro.
	 */	
	public String encontrar(Cliente cliente)
	{
		// On an unknown code the error is returned, yet the price table and marker lookup below
		// still run on the given client.
		String lstErro = "";
		final SQLiteDatabase db = DBConexao.open();
		
		// The parameter cliente hides the field of the same name; only the caller's object is
		// filled.
		final Cursor cursor = db.rawQuery("SELECT nome, endereco, cpf_cnpj, codigo_cidade, cidade, uf, saldo_cred, telefone, " +
										  "latitude, longitude, " +
										  "top, " +
										  "cadastro, recadastro, " +
										  "codigo_rede_loja, email " +
				 						  "FROM cliente " +
										  "WHERE codigo = ?", 
										  new String[]{String.valueOf(cliente.getCodigo())});

		if (!cursor.moveToFirst())
			lstErro = "ERRO, Cliente não encontrado!";
		else
		{
			cliente.setNome(cursor.getString(0));
			cliente.setEndereco(cursor.getString(1));
			cliente.setCpfCnpj(cursor.getString(2));
			
	        cliente.setCodigoCidade(cursor.getInt(3));
			cliente.setCidade(cursor.getString(4));
			cliente.setUF(cursor.getString(5));
			// saldo_cred was bound as a double by povoar; its text form is parsed into a
			// BigDecimal.
			cliente.setSaldoCredito(new BigDecimal(cursor.getString(6)));
			
			// NULL columns leave the client's current phone, latitude, longitude and email
			// unchanged.
			if (!cursor.isNull(7))
				cliente.setTelefone(cursor.getString(7));
			
			if (!cursor.isNull(8))
				cliente.setLatitude(cursor.getString(8));
			
			if (!cursor.isNull(9))
				cliente.setLongitude(cursor.getString(9));
			
			cliente.setTop(cursor.getString(10));

			// A date stored as 0 by povoar comes back as Constantes.cNULL_DATETIME: the Cliente
			// setters take the epoch date as no date.
			cliente.setDataCadastro(new Date(cursor.getLong(11)));
			cliente.setRecadastro(new Date(cursor.getLong(12)));

			if (!cursor.isNull(13))
				cliente.setCodigoRedeLoja(cursor.getInt(13));
			else
				cliente.setCodigoRedeLoja(-1);

			if (!cursor.isNull(14))
				cliente.setEmail(cursor.getString(14));
		}
		
		cursor.close();
		DBConexao.close();
		// Price table of the first "#TAB#n" marker, else table 1 (the rule the order and pre-order
		// screens apply on a pick), so every client read here carries it in its XML.
		cliente.setCodigoTabelaPreco(1);
		// obterClienteMarcador also sets the client's marcadores text, and opens and closes its
		// own connection.
		for (ORObject lMarcador : obterClienteMarcador(cliente))
		{
			String lstMarcador = ((ClienteMarcador) lMarcador).getMarcador();
			if (lstMarcador.startsWith("#TAB#"))
			{
				try
				{
					// Only digits and dots are kept: "#TAB#3" gives table 3, while "#TAB#" alone
					// leaves an empty string and keeps table 1.
					if (!lstMarcador.replaceAll("[^0-9.]", "").equals(""))
						cliente.setCodigoTabelaPreco(Integer.parseInt(lstMarcador.replaceAll("[^0-9.]", "")));
				}
				catch (NumberFormatException e)
				{
					// A suffix that is not a whole number keeps table 1.
				}
				// The loop ends at the first "#TAB#" marker in query order, even when it yields no
				// number.
				break;
			}
		}
		return lstErro;
	}
	
	/**
	 * Descrição: método que recupera do SQLite uma lista as cidades/UF.
	 * 
	 * @return lista de cidades/UF.
	 */	
	public ArrayList<String> obterCidades()
	{
		String[] larParam = new String[0];
		ArrayList<String> lasCidade = new ArrayList<String>();
		// Each city appears once as "cidade/UF", sorted by that text, in the form obter takes as a
		// filter.
		String lstSQL = "SELECT DISTINCT cidade || '/' || uf FROM cliente ORDER BY 1";
		
		final SQLiteDatabase db = DBConexao.open();
		final Cursor cursor = db.rawQuery(lstSQL, larParam);

		if (cursor.moveToFirst()) 
		{
			do
				lasCidade.add(cursor.getString(0));					
			while (cursor.moveToNext());
		}

		cursor.close();
		DBConexao.close();

		return lasCidade;
	}
		
	/**
	 * Puts only columns that hold a value: empty strings, a -1 city code, cNULL_DATETIME dates and
	 * a cNULL_BIGDECIMAL balance are left out, so update keeps the stored values and insert leaves
	 * the table's defaults. codigo_rede_loja is not written here.
	 */
	private void listaArgumentos(final Cliente cliente, ContentValues lSets)
	{
		// codigo is always written, so an update sets it to the same value it matches on.
		lSets.put("codigo", cliente.getCodigo());
		
		if (!cliente.getNome().equals(""))
			lSets.put("nome", cliente.getNome());
	   
		if (!cliente.getCpfCnpj().equals(""))
			lSets.put("cpf_cnpj", cliente.getCpfCnpj());
	   
		if (!cliente.getEndereco().equals(""))
			lSets.put("endereco", cliente.getEndereco());
	   
		if (cliente.getCodigoCidade() != -1)
			lSets.put("codigo_cidade", cliente.getCodigoCidade());
		
		if (!cliente.getCidade().equals(""))
			lSets.put("cidade", cliente.getCidade());
		
		if (!cliente.getUF().equals(""))
			lSets.put("uf", cliente.getUF());
	   
		if (!cliente.getTop().equals(""))
			lSets.put("top", cliente.getTop());
		
		// As in povoar, the date checks compare references with the constant.
		if (cliente.getDataCadastro() != Constantes.cNULL_DATETIME)
			lSets.put("cadastro", cliente.getDataCadastro().getTime());
		
		if (cliente.getRecadastro() != Constantes.cNULL_DATETIME)
			lSets.put("recadastro", cliente.getRecadastro().getTime());
	   
		if (!cliente.getTelefone().equals(""))
			lSets.put("telefone", cliente.getTelefone());
	   
		if (!cliente.getEmail().equals(""))
			lSets.put("email", cliente.getEmail());
	   
		if (!cliente.getSaldoCredito().equals(Constantes.cNULL_BIGDECIMAL))
			lSets.put("saldo_cred", cliente.getSaldoCredito().doubleValue());

		if (!cliente.getLatitude().equals(""))
			lSets.put("latitude", cliente.getLatitude());

		if (!cliente.getLongitude().equals(""))
			lSets.put("longitude", cliente.getLongitude());
	}
	
	private String insert(final SQLiteDatabase db, final Cliente cliente)
	{
		String lstErro = "";
		ContentValues lSets = new ContentValues();
		
		listaArgumentos(cliente, lSets);
		// SQLiteDatabase.insert returns -1 on failure instead of throwing, so the failure becomes
		// an error text naming the client.
		if (db.insert("cliente", null, lSets) == -1)
		   lstErro = "<ERRO>ERRO! Cliente #" + cliente.getCodigo() + " não foi inserido.</ERRO>";
		
		return lstErro;
	}
	
	private String update(final SQLiteDatabase db, final Cliente cliente)
	{
		String lstErro = "";
		ContentValues lSets = new ContentValues();

		listaArgumentos(cliente, lSets);		
		// Matches the row by codigo; 0 rows changed means the client is not in the table and is
		// reported as an error.
		int linQtdLinhas = db.update("cliente", lSets, "codigo = " + cliente.getCodigo(), null);
		if (linQtdLinhas == 0)
			lstErro = "<ERRO>ERRO! Cliente #" + cliente.getCodigo() + " não foi atualizado.</ERRO>";
			
		return lstErro;
	}
	
	private String sync(final SQLiteDatabase db, final Cliente cliente)
	{
		String lstErro;
		
		// isIns on the client selects insert for a new record and update otherwise.
		if (cliente.isIns())
			lstErro = insert(db, cliente);
		else
			lstErro = update(db, cliente);
		
		return lstErro;
	}
		
	/**
	 * Descrição: método que sincroniza uma lista de clientes, inserindo novos clientes e atualizando os 
	 * clientes existentes.
	 * 
	 * @param pstXMLLista: string com os dados de uma lista de clientes em formato XML.
	 * 
	 * @return mensagem de erro.
	 */	
	public String sincronizar(final String pstXMLLista)
	{
		// Errors from sync come wrapped in <ERRO> tags; an exception's message is returned bare.
		String lstErro = "";
		
		final SQLiteDatabase db = DBConexao.open();
		db.beginTransaction();

		try
		{
			Iterator<Cliente> lClientes = new ClienteLista(new StringBuilder(pstXMLLista));
			if (lClientes.hasNext())
			{
				// The loop stops at the first sync error, but the transaction is still marked
				// successful, so clients handled before it are committed and the rest are not
				// processed.
				while (lstErro.equals("") && lClientes.hasNext())
				{
					cliente = lClientes.next();
					lstErro = sync(db, cliente);
				}

				// With an empty list nothing is marked successful; nothing was written, so the
				// rollback changes nothing.
				db.setTransactionSuccessful();
			}
		}
		catch (Exception e)
		{
			lstErro = e.getMessage();
		}
		finally 
		{
			// An exception, such as a bad item from ClienteLista, skips setTransactionSuccessful,
			// so every change in this call is rolled back here.
			db.endTransaction();
		}
		DBConexao.close();

		return lstErro;
	}

	/**
	 * Descrição: método que recupera do SQLite os marcadores de um cliente.
	 * 
	 * @param pCliente: cliente cujos marcadores serão recuperados; recebe também a lista de marcadores.
	 * 
	 * @return lista de marcadores do cliente.
	 */	
	public ArrayList<ORObject> obterClienteMarcador(Cliente pCliente)
	{
		String lstSQL;
		String[] larParam = new String[0];
		
		ArrayList<ORObject> lasClienteMarcador = new ArrayList<ORObject>();
		
		lstSQL = "SELECT codigo_cliente, " +
    			 "marcador " +
				 "FROM cliente_marcador " +
				 "WHERE codigo_cliente = ? ";
		// The client code is passed as a bound text parameter.
		larParam = Biblioteca.addString(larParam, String.valueOf(pCliente.getCodigo()));
		
		final SQLiteDatabase db = DBConexao.open();
		final Cursor cursor = db.rawQuery(lstSQL, larParam);

		List<String> lstMarcadores = new ArrayList<String>();
		if (cursor.moveToFirst()) 
		{
			do
			{
				// A new object per row, unlike the reused one in ClienteMarcadorLista, so list
				// items stay independent.
				ClienteMarcador lClienteMarcador = new ClienteMarcador();
				lClienteMarcador.setCodigoCliente(Integer.parseInt(cursor.getString(0)));
				lClienteMarcador.setMarcador(cursor.getString(1));
				lstMarcadores.add(cursor.getString(1));

				lasClienteMarcador.add(lClienteMarcador);
			} while (cursor.moveToNext());
		}

		cursor.close();
		DBConexao.close();
		
		// Stores the markers as List.toString text, e.g. "[#TAB#3, VIP]", or "[]" when there are
		// none.
		pCliente.setMarcadores(lstMarcadores.toString());
		
		return lasClienteMarcador;
	}
	
	public String[] obterMarcadores(int codigoCliente)
	{
		
		String lstSQL;
		String[] larParam = new String[0];
		
		lstSQL = "SELECT marcador FROM cliente_marcador WHERE codigo_cliente = ? ";
		larParam = Biblioteca.addString(larParam, String.valueOf(codigoCliente));
		
		final SQLiteDatabase db = DBConexao.open();
		final Cursor cursor = db.rawQuery(lstSQL, larParam);
		// Array sized to the row count; zero rows gives an empty array.
		String[] marcadores = new String[cursor.getCount()];
		
		for(int i = 0; i < cursor.getCount(); i++) {
			// The cursor starts before the first row, so each moveToNext steps onto row i.
			cursor.moveToNext();
			marcadores[i] = cursor.getString(0);
		}
		
		cursor.close();
		DBConexao.close();
		
		return marcadores;
	}
	
	public Boolean isClienteMarcador(Integer codigoCliente, String marcador)
	{
		String lstSQL;
		String[] larParam = new String[0];
		
		// marcador is a LIKE pattern, so callers can pass % or _ wildcards; SQLite's LIKE ignores
		// ASCII case by default.
		lstSQL = "SELECT codigo_cliente FROM cliente_marcador WHERE codigo_cliente = ? AND marcador LIKE ? ";
		larParam = Biblioteca.addString(larParam, String.valueOf(codigoCliente));
		larParam = Biblioteca.addString(larParam, marcador);
		
		final SQLiteDatabase db = DBConexao.open();
		final Cursor cursor = db.rawQuery(lstSQL, larParam);
		
		// True when at least one row matches.
		Boolean isClienteMarcador = cursor.moveToFirst();
		
		cursor.close();
		DBConexao.close();
		
		return isClienteMarcador;
	}
}
