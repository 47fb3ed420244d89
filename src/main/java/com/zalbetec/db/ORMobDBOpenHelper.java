/*
 * Builds and migrates the app's SQLite database through Android's SQLiteOpenHelper. A new file
 * gets every statement of a create script from DBConstantes. An existing file is brought forward
 * by a chain of numbered schema steps. The migration ignores the version numbers the framework
 * passes in. Instead it keeps its own counter in the one-column table configuracao, reads it once,
 * and runs each step whose number equals the counter, writing the next number back after the step.
 * The steps are tested in ascending order and each one advances the local counter, so a single
 * call runs every step from the stored number through the last.
 */
package com.zalbetec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database under the name and version held in DBConstantes. The framework calls onCreate
 * when the file has no schema yet and onUpgrade when the file's version is lower than the one
 * passed here.
 */
public class ORMobDBOpenHelper extends SQLiteOpenHelper {

	/**
	 * Only hands the name and version to the superclass, with a null cursor factory so the default
	 * cursors are used. Opening the database is left to callers of the inherited getters, and that
	 * is when onCreate or onUpgrade runs.
	 */
	public ORMobDBOpenHelper(Context context) {
		
		super(context, DBConstantes.cDATABASE_NAME, null, DBConstantes.cDATABASE_VERSION);
		
	}

	/**
	 * Runs the create script one statement at a time, in array order, because execSQL takes a
	 * single statement per call. Any statement that depends on an earlier one must come after it
	 * in the array. A failing statement throws and stops the loop.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		for (int linPos = 0; linPos < DBConstantes.cDATABASE_CREATE_SCRIPT.length; linPos++)  {
			
			db.execSQL(DBConstantes.cDATABASE_CREATE_SCRIPT[linPos]);
			
		}
		
	}

	/**
	 * Migrates by the counter stored in configuracao rather than by oldVersion and newVersion. It
	 * runs only when the framework sees a lower file version, but the work it does depends solely
	 * on the stored counter. For example, a stored 19 runs the 19 and 20 blocks inside the else,
	 * then the 21 through 52 blocks below it, and leaves 53 stored.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// -1 marks that configuracao has no row yet. No step number matches it.
		int 	linVersaoBancoDados = -1;
		
		// Creates the counter table when it is missing so the SELECT below cannot fail on a file
		// that never had it. When the table already exists this does nothing.
		db.execSQL("CREATE TABLE IF NOT EXISTS configuracao" +
				   "(versao INTEGER NOT NULL)");
		
		// Only the first row is read; the later UPDATEs have no WHERE clause and rewrite every row
		// alike.
		Cursor cursor = db.rawQuery("SELECT versao FROM configuracao", new String[] {});

		// With an empty table moveToFirst returns false and the counter stays -1.
		if (cursor.moveToFirst()) {
			linVersaoBancoDados = cursor.getInt(0);
		}
		
		// The cursor is closed before any step runs, so no open result set is left while the ALTER
		// and CREATE statements execute.
		cursor.close();
			
		// First pass: the row is seeded with 1 and produto gets its new column. The local counter
		// stays -1 here, so no numbered block below runs during this call. The stored 1 is read on
		// the next upgrade, which then starts at the 1 block.
		if (linVersaoBancoDados == -1) {
			
			db.execSQL("INSERT INTO configuracao(versao) VALUES(1)");
		
			// SQLite allows a NOT NULL column to be added only with a non-null default. Existing
			// produto rows therefore get 0. produto must already exist or execSQL throws.
			db.execSQL("ALTER TABLE produto " +
					     "ADD dias_ult_entrada INTEGER NOT NULL DEFAULT 0");
			
		} else {
		
			// Each block follows the same pattern: run the DDL, store N+1, and set the local
			// counter to N+1 so the next if matches in this same call. If a statement throws, the
			// store for that block never runs.
			if (linVersaoBancoDados == 1) {
				
				// ADD without the COLUMN keyword is accepted by SQLite. Existing pedido_lote rows
				// get crc 0.
				db.execSQL("ALTER TABLE pedido_lote ADD crc INTEGER NOT NULL DEFAULT 0");
			
				db.execSQL("UPDATE configuracao SET versao = 2");

				linVersaoBancoDados = 2;
				
			}
				
			if (linVersaoBancoDados == 2) {
				
				db.execSQL("ALTER TABLE condicao_pagamento ADD desconto_tabela NUMERIC NOT NULL DEFAULT 0");
			
				db.execSQL("UPDATE configuracao SET versao = 3");

				linVersaoBancoDados = 3;
				
			}
			
			if (linVersaoBancoDados == 3) {
				
				db.execSQL("ALTER TABLE condicao_pagamento ADD codigo_tabela_preco INTEGER NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE grupo " +
						   "ADD desconto_maximo  NUMERIC NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE grupo " +
						   "ADD acrescimo_maximo NUMERIC NOT NULL DEFAULT 0");				
				// The composite key allows one valor_unitario per product per price table. The
				// trailing tabs and spaces in this and later statements are whitespace that SQLite
				// ignores.
				db.execSQL("CREATE TABLE IF NOT EXISTS preco_produto( " +  
						   "		    codigo_produto	  	INTEGER NOT NULL, " +
						   "		    codigo_tabela_preco INTEGER NOT NULL, " +
						   "		    valor_unitario    	NUMERIC NOT NULL,  " +
						   "		    PRIMARY KEY(codigo_produto, codigo_tabela_preco) " +
						   "		)\t\t\t\t\t\t\t\t  \t \t  \t\t\t ");				
				
				db.execSQL("UPDATE configuracao SET versao = 4");

				linVersaoBancoDados = 4;

			}
			
			if (linVersaoBancoDados == 4) {
				
				// Both columns are NOT NULL with default 0, so existing conta_receber rows read 0
				// for numero and numero_parcela.
				db.execSQL("ALTER TABLE conta_receber ADD numero NUMERIC NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE conta_receber ADD numero_parcela NUMERIC NOT NULL DEFAULT 0");
					
			    // IF NOT EXISTS lets this run without error when the table is already there, but
			    // the ALTERs just above it would throw on a column that already exists.
			    db.execSQL("CREATE TABLE IF NOT EXISTS conta_receber_pagto" +
				 				"(" +
				 				" numero 			   	 INTEGER PRIMARY KEY AUTOINCREMENT," +
				 				"	numero_conta_receber INTEGER NOT NULL," +
				 				"	numero_parcela 		 INTEGER NOT NULL," +
				 				"	numero_pedido 		 INTEGER NOT NULL," +
				 				"   codigo_cliente		 INTEGER NOT NULL," +
				 				"   codigo_vendedor		 INTEGER NOT NULL," +
				 				"   codigo_tipo_cobranca INTEGER NOT NULL," +
				 				"   nome_tipo_cobranca 	 TEXT NOT NULL," +
				 				"   faturamento			 INTEGER NOT NULL," +
				 				"   vencimento			 INTEGER NOT NULL," +
				 				"   liberado			 INTEGER," +
				 				"   numero_doc			 TEXT NOT NULL," +
				 				"   valor				 NUMERIC NOT NULL," +
				 				"   valor_pago			 NUMERIC," +
				 				"	forma_pagto		 	 TEXT NOT NULL," +
				 				"   data_pagto			 INTEGER NOT NULL," +
				 				"   num_doc_pagto		 TEXT," +
				 				"   data_doc_pagto		 INTEGER," +
				 				"   valor_pagto			 NUMERIC NOT NULL," +
				 				"   obs_pagto			 TEXT," +
				 				"	numero_lote		   	 INTEGER" +
				 				")\t\t\t\t\t\t\t\t  \t \t  \t\t\t\t\t");				
				
			    // AUTOINCREMENT makes SQLite never reuse a numero, even after the rows with the
			    // highest numbers are deleted.
			    db.execSQL("CREATE TABLE IF NOT EXISTS pagto_lote" +
		 						"(" +				  							
		 						" 		numero			  INTEGER PRIMARY KEY AUTOINCREMENT," +
		 						"		criado 			  INTEGER NOT NULL," +
		 						"		enviado			  INTEGER," +
		 						" 		crc 			  INTEGER NOT NULL" +
		 						")\t\t\t\t\t\t\t\t  \t \t\t\t\t  \t\t");			    
				
				db.execSQL("UPDATE configuracao SET versao = 5");

				linVersaoBancoDados = 5;

			}
			
			if (linVersaoBancoDados == 5) {
				
				db.execSQL("ALTER TABLE produto ADD codigo_fabricante NUMERIC NOT NULL DEFAULT 0");
				
				db.execSQL("UPDATE configuracao SET versao = 6");

				linVersaoBancoDados = 6;
			}
			
			if (linVersaoBancoDados == 6) {
				
				// REAL columns with no NOT NULL and no default, so existing clients and orders
				// read NULL coordinates until they are filled.
				db.execSQL("ALTER TABLE cliente " +
						     "ADD latitude  REAL");
				db.execSQL("ALTER TABLE cliente " +
					       "ADD longitude REAL");
				
				db.execSQL("ALTER TABLE pedido " +
					       "ADD latitude  REAL");
				db.execSQL("ALTER TABLE pedido " +
					       "ADD longitude REAL");
				
				db.execSQL("UPDATE configuracao SET versao = 7");

				linVersaoBancoDados = 7;
			}
			
			if (linVersaoBancoDados == 7) {
				
				db.execSQL("ALTER TABLE conta_receber ADD data_ultimo_pagto     INTEGER");
				db.execSQL("ALTER TABLE conta_receber ADD valor_juros_acumulado NUMERIC");
				
				db.execSQL("UPDATE configuracao SET versao = 8");

				linVersaoBancoDados = 8;
				
			}
			
			if (linVersaoBancoDados == 8) {

				// The key is product plus group, so codigo_setor is one value per pair and is not
				// part of uniqueness.
				db.execSQL("CREATE TABLE IF NOT EXISTS produto_grupo(" +
							"	    codigo_produto INTEGER NOT NULL," +
							" 		codigo_grupo   INTEGER NOT NULL," +
							"		codigo_setor   INTEGER NOT NULL," +
							"		PRIMARY KEY(codigo_produto, codigo_grupo)" +
							")\t\t\t\t\t\t\t\t  \t \t      ");					
								
				db.execSQL("UPDATE configuracao SET versao = 9");

				linVersaoBancoDados = 9;
				
			}
			
			if (linVersaoBancoDados == 9) {

				db.execSQL("CREATE TABLE IF NOT EXISTS fabricante_pre_pedido(" +
							"		codigo_fabricante INTEGER NOT NULL,\t      " +
							"		PRIMARY KEY(codigo_fabricante) " +
							")\t\t\t\t\t\t\t\t  \t \t           ");					
								
				db.execSQL("UPDATE configuracao SET versao = 10");

				linVersaoBancoDados = 10;
				
			}

			if (linVersaoBancoDados == 10) {

				// One row per client and marker text; inserting the same pair twice breaks the
				// primary key.
				db.execSQL("CREATE TABLE IF NOT EXISTS cliente_marcador(" +
							"       codigo_cliente INTEGER NOT NULL," +
							"       marcador TEXT NOT NULL," +
							"       PRIMARY KEY(codigo_cliente, marcador)" +
							")\t\t\t\t\t      \t                  ");					
								
				db.execSQL("UPDATE configuracao SET versao = 11");

				linVersaoBancoDados = 11;
				
			}
			
			if (linVersaoBancoDados == 11) {

				db.execSQL("CREATE TABLE IF NOT EXISTS pedido_empresa(" +
							"       numero            INTEGER NOT NULL," +
							"       data              INTEGER NOT NULL," +
							"       codigo_cliente    INTEGER NOT NULL," +
							"       numero_pedido_pda INTEGER NOT NULL," +
							"       PRIMARY KEY(numero)" +
							"		    )\t\t\t\t\t      \t            ");		
				
				// The key lets each product appear once per company order. A second line for the
				// same product must update the existing row instead of inserting.
				db.execSQL("CREATE TABLE IF NOT EXISTS pedido_empresa_item(" +
							"       numero_pedido   INTEGER NOT NULL," +
							"       codigo_produto  INTEGER NOT NULL," +
							"       quantidade 		NUMERIC NOT NULL,\t   " +
							"   	valor_unitario  REAL    NOT NULL,\t" +
							"       PRIMARY KEY(numero_pedido, codigo_produto)" +
							"		)\t\t\t\t\t      \t                   ");						
								
				db.execSQL("UPDATE configuracao SET versao = 12");

				linVersaoBancoDados = 12;
				
			}		
			
			if (linVersaoBancoDados == 12) {

				// The three troca tables created in this block are dropped again in the 13 block.
				// A database that passes through both blocks in one call ends with none of them.
				db.execSQL("CREATE TABLE IF NOT EXISTS pre_pedido_troca_lote(     " + 		
						   "	 numero	  INTEGER PRIMARY KEY AUTOINCREMENT," +
						   "    criado 	  INTEGER NOT NULL," +
						   "	crc       INTEGER NOT NULL," +
						   "        enviado	  INTEGER" +
						   "	 )\t\t\t\t\t\t\t\t  \t \t\t\t ");
				
				db.execSQL("CREATE TABLE IF NOT EXISTS pre_pedido_troca(" +		
						   "       numero             INTEGER NOT NULL," +		
						   "       data_hora          INTEGER NOT NULL," +		
						   "       codigo_cliente     INTEGER NOT NULL," +		
						   "       numero_talao       INTEGER NOT NULL," +		
						   "       retirar_na_empresa INTEGER NOT NULL," + 
						   " 	   numero_lote		   INTEGER," +
						   "	   observacao		   TEXT," +
						   "	    latitude           REAL," +		
						   "       longitude          REAL," +		
						   " 		   PRIMARY KEY(numero)" +
						   "		    )\t\t\t\t\t      \t             ");				
				
				db.execSQL("CREATE TABLE IF NOT EXISTS pre_pedido_troca_item(" +		
						   "       numero_pre_pedido_troca INTEGER NOT NULL," +		
						   "       codigo_produto      	INTEGER NOT NULL," +		
						   "       quantidade 		    	NUMERIC NOT NULL,\t   " +		
						   "   	   valor_tabela        	REAL    NOT NULL,\t" +			
						   "       PRIMARY KEY(numero_pre_pedido_troca, codigo_produto)" +		
						   "		)\t\t\t\t\t      \t                             ");				
					
				db.execSQL("UPDATE configuracao SET versao = 13");

				linVersaoBancoDados = 13;
				
			}		
			
			if (linVersaoBancoDados == 13) {

				db.execSQL("CREATE TABLE IF NOT EXISTS pre_pedido_lote(   " + 		
						   "	 numero	  INTEGER PRIMARY KEY AUTOINCREMENT," +
						   "    criado 	  INTEGER NOT NULL," +
						   "	crc       INTEGER NOT NULL," +
						   "        enviado	  INTEGER" +
						   "	 )\t\t\t\t\t\t\t\t  \t \t\t ");
				
				// Unlike pre_pedido_troca, numero here is AUTOINCREMENT, so SQLite assigns it when
				// an insert leaves it out.
				db.execSQL("CREATE TABLE IF NOT EXISTS pre_pedido(" +		
						   "       numero             INTEGER PRIMARY KEY AUTOINCREMENT," +		
						   "       data_hora          INTEGER NOT NULL," +		
						   "       codigo_cliente     INTEGER NOT NULL," +		
						   "       numero_talao       INTEGER NOT NULL," +		
						   "       tipo               INTEGER NOT NULL," +		
						   "       retirar_na_empresa INTEGER NOT NULL," + 
						   " 	   numero_lote		   INTEGER," +
						   "	   observacao		   TEXT," +
						   "	    latitude           REAL," +		
						   "       longitude          REAL" +		
						   "		    )\t\t\t\t\t      \t          ");				
				
				db.execSQL("CREATE TABLE IF NOT EXISTS pre_pedido_item(" +		
						   "       numero_pre_pedido INTEGER NOT NULL," +		
						   "       codigo_produto    INTEGER NOT NULL," +		
						   "       quantidade 	   NUMERIC NOT NULL,\t   " +		
						   "   	   valor_tabela      REAL    NOT NULL,\t" +			
						   "       PRIMARY KEY(numero_pre_pedido, codigo_produto)" +		
						   "		)\t\t\t\t\t      \t                    ");				

				// The drops run after the new pre_pedido tables are created. IF EXISTS keeps them
				// from failing when the tables are already gone.
				db.execSQL("DROP TABLE IF EXISTS pre_pedido_troca_item");
				db.execSQL("DROP TABLE IF EXISTS pre_pedido_troca");
				db.execSQL("DROP TABLE IF EXISTS pre_pedido_troca_lote");
				
				db.execSQL("UPDATE configuracao SET versao = 14");

				linVersaoBancoDados = 14;
				
			}
			
			if (linVersaoBancoDados == 14) {
				
				// Nullable TEXT with no default, so existing clients read NULL.
				db.execSQL("ALTER TABLE cliente ADD top TEXT");

				db.execSQL("UPDATE configuracao SET versao = 15");

				linVersaoBancoDados = 15;
				
			}

			if (linVersaoBancoDados == 15) {
				
				db.execSQL("ALTER TABLE conta_receber ADD nome_cliente TEXT");
				// This needs pre_pedido, which the 13 block creates in the same chain.
				db.execSQL("ALTER TABLE pre_pedido ADD autorizado_por TEXT");

				db.execSQL("UPDATE configuracao SET versao = 16");

				linVersaoBancoDados = 16;
				
			}

			if (linVersaoBancoDados == 16) {
				
				db.execSQL("ALTER TABLE pre_pedido ADD codigo_cond_pagto INTEGER");
				
				db.execSQL("UPDATE configuracao SET versao = 17");

				linVersaoBancoDados = 17;
				
			}			
			
			if (linVersaoBancoDados == 17) {

				db.execSQL("CREATE TABLE IF NOT EXISTS combo(" +		
						   	" codigo            INTEGER NOT NULL," +		
						   	" nome              TEXT    NOT NULL," +		
						   	" valor_bonificacao REAL    NOT NULL," +		
						   	" PRIMARY KEY(codigo)" +	
						   " " +		
						   ")\t\t\t\t\t                 ");
				
				db.execSQL("CREATE TABLE IF NOT EXISTS combo_grupo(" +	
							"   codigo       INTEGER NOT NULL," +	
							"   codigo_combo INTEGER NOT NULL," +	
							"   nome         TEXT    NOT NULL," +	
							"   qtd          INTEGER NOT NULL," +	
							"   PRIMARY KEY(codigo, codigo_combo)," +
							"   FOREIGN KEY(codigo_combo) REFERENCES combo(codigo)" +
							")\t\t\t\t\t                                ");					
				
				// The two-column foreign key matches the composite primary key of combo_grupo,
				// which SQLite requires of a parent key.
				db.execSQL("CREATE TABLE IF NOT EXISTS combo_produto(" +
							"    codigo_produto     INTEGER NOT NULL," +
							"    codigo_combo       INTEGER NOT NULL," +
							"    codigo_combo_grupo INTEGER NOT NULL," +
							"    valor              REAL NOT NULL," +
							"    PRIMARY KEY(codigo_produto, codigo_combo, codigo_combo_grupo)," +
							"    FOREIGN KEY(codigo_combo_grupo, codigo_combo) REFERENCES combo_grupo(codigo, codigo_combo)" +
							")\t\t\t\t\t                                                                        ");					
				
				// This has the same shape as pre_pedido_item, with one row per order and product.
				db.execSQL("CREATE TABLE IF NOT EXISTS pre_pedido_bonificacao(" +
						   "    numero_pre_pedido INTEGER NOT NULL," +		
						   "    codigo_produto    INTEGER NOT NULL," +		
						   "    quantidade 	   NUMERIC NOT NULL,\t   " +		
						   "   	valor_tabela      REAL    NOT NULL,\t" +			
						   "    PRIMARY KEY(numero_pre_pedido, codigo_produto)" +		
						   "		)\t\t\t\t\t      \t                    ");				
									
				db.execSQL("UPDATE configuracao SET versao = 18");

				linVersaoBancoDados = 18;
				
			}	
			
			if (linVersaoBancoDados == 18) {
				
				// Existing products get 0 for both the minimum and the multiple.
				db.execSQL("ALTER TABLE produto ADD qtd_minima_venda INTEGER NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE produto ADD qtd_multiplo_venda REAL NOT NULL DEFAULT 0");
				
				db.execSQL("UPDATE configuracao SET versao = 19");

				linVersaoBancoDados = 19;
				
			}
			
			if (linVersaoBancoDados == 19) {
				
				db.execSQL("ALTER TABLE pedido ADD numero_ordem_compra INTEGER");
				
				db.execSQL("UPDATE configuracao SET versao = 20");

				linVersaoBancoDados = 20;
				
			}			
			
			if (linVersaoBancoDados == 20) {
				
				// One row per vendedor, cidade and fabricante: a fabricante may be blocked in
				// several cidades.
				db.execSQL("CREATE TABLE IF NOT EXISTS vendedor_bloq_fabr_cid(" +
							"	codigo_vendedor   INTEGER NOT NULL," +
							"	codigo_cidade     INTEGER NOT NULL," +
							"	codigo_fabricante INTEGER NOT NULL," +
							"   PRIMARY KEY(codigo_vendedor, codigo_cidade, codigo_fabricante) " +
							"	 )\t\t\t\t\t      \t         ");				

				// Existing clients get cidade 0 until the column is filled.
				db.execSQL("ALTER TABLE cliente ADD codigo_cidade INTEGER NOT NULL DEFAULT 0");
				
				db.execSQL("UPDATE configuracao SET versao = 21");
	
				linVersaoBancoDados = 21;
				
			}
	
		}

		// From here on the blocks sit outside the else. The -1 path leaves the counter at -1, so
		// none of them runs on that pass.
		if (linVersaoBancoDados == 21) {
			
			// marcador and marcador_equipe are nullable. Only the code is required.
			db.execSQL("CREATE TABLE IF NOT EXISTS tabela_preco(" +
						"codigo   		 INTEGER NOT NULL," +
						"nome     		 TEXT, " +
						"marcador 		 TEXT," +
						"marcador_equipe TEXT," +
						"PRIMARY KEY(codigo)" +
						")");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS vendedor_marcador(" +
						"codigo_vendedor INTEGER NOT NULL," + 
						"marcador TEXT NOT NULL," +
						"PRIMARY KEY(codigo_vendedor, marcador)" +
						")");
			
			// This links price tables to clients, with one row per pair.
			db.execSQL("CREATE TABLE IF NOT EXISTS tabela_preco_cliente(" +
						"codigo_tabela_preco INTEGER NOT NULL," +
						"codigo_cliente      INTEGER NOT NULL," +
						"PRIMARY KEY(codigo_tabela_preco, codigo_cliente)" +
						")");
			
			db.execSQL("UPDATE configuracao SET versao = 22");

			linVersaoBancoDados = 22;
		}

		if (linVersaoBancoDados == 22) {
			
			// The added column references pre_pedido itself. SQLite accepts a REFERENCES clause on
			// an added column only when its default is NULL, as it is here, since no default is
			// given.
			db.execSQL("ALTER TABLE pre_pedido ADD COLUMN numero_devolucao INTEGER REFERENCES pre_pedido(numero)");
			
			db.execSQL("UPDATE configuracao SET versao = 23");

			linVersaoBancoDados = 23;
		}

		if (linVersaoBancoDados == 23) {
			
			// Both columns are nullable with no default, so existing products read NULL.
			db.execSQL("ALTER TABLE produto ADD COLUMN codigo_barra TEXT");
			db.execSQL("ALTER TABLE produto ADD COLUMN url TEXT");
			
			db.execSQL("UPDATE configuracao SET versao = 24");

			linVersaoBancoDados = 24;
		}

		if (linVersaoBancoDados == 24) {
			
			db.execSQL("ALTER TABLE produto ADD COLUMN unidade TEXT");
			
			db.execSQL("UPDATE configuracao SET versao = 25");

			linVersaoBancoDados = 25;
		}
		
		if (linVersaoBancoDados == 25) {
			
			// Existing payment conditions get valor_minimo 0.
			db.execSQL("ALTER TABLE condicao_pagamento ADD valor_minimo REAL NOT NULL DEFAULT 0");
			
			db.execSQL("UPDATE configuracao SET versao = 26");

			linVersaoBancoDados = 26;
		}
		
		if (linVersaoBancoDados == 26) {
			
			db.execSQL("ALTER TABLE produto ADD COLUMN peso_liquido REAL");
			db.execSQL("ALTER TABLE produto ADD COLUMN peso_bruto REAL");
			
			db.execSQL("UPDATE configuracao SET versao = 27");

			linVersaoBancoDados = 27;
		}
		
		if (linVersaoBancoDados == 27) {
			
			db.execSQL("ALTER TABLE produto ADD COLUMN qtd_emb_unit INTEGER");
			
			db.execSQL("UPDATE configuracao SET versao = 28");

			linVersaoBancoDados = 28;
		}
		
		if (linVersaoBancoDados == 28) {
			
			// One image row per product, and all three img columns are required on insert.
			db.execSQL("CREATE TABLE IF NOT EXISTS produto_imagem(" +
						"codigo_produto INTEGER NOT NULL," +
						"img_1          INTEGER NOT NULL," +
						"img_2          INTEGER NOT NULL," +
						"img_3          INTEGER NOT NULL," +
						"PRIMARY KEY(codigo_produto)" +
						")");
			
			db.execSQL("UPDATE configuracao SET versao = 29");

			linVersaoBancoDados = 29;
		}
		
		if (linVersaoBancoDados == 29) {
			
			// Existing products get 0.
			db.execSQL("ALTER TABLE produto " +
						 "ADD COLUMN valor_minimo_pre_pedido REAL NOT NULL DEFAULT 0");
			
			db.execSQL("UPDATE configuracao SET versao = 30");

			linVersaoBancoDados = 30;
		}
		
		if (linVersaoBancoDados == 30) {
			
			// The key is client, product and marker, so pos holds a single value per triple.
			db.execSQL("CREATE TABLE IF NOT EXISTS cliente_marcador_produto(" +
						"         codigo_cliente INTEGER NOT NULL," +
						"		  codigo_produto INTEGER NOT NULL," +
						"         marcador TEXT NOT NULL," +
						"         pos TEXT NOT NULL," +
						"         PRIMARY KEY(codigo_cliente, codigo_produto, marcador)" +
						")");
			
			db.execSQL("UPDATE configuracao SET versao = 31");

			linVersaoBancoDados = 31;
		}
		
		if (linVersaoBancoDados == 31) {
			
			// Existing image rows get updated_at 0, which the download table's updated_at can be
			// compared against.
			db.execSQL("ALTER TABLE produto_imagem ADD COLUMN updated_at INTEGER NOT NULL DEFAULT 0");
		
			db.execSQL("CREATE TABLE IF NOT EXISTS produto_imagem_download(" +
						"codigo_produto INTEGER NOT NULL," +
						"updated_at     INTEGER NOT NULL," +
						"PRIMARY KEY(codigo_produto)" +
						")");		
			
			db.execSQL("UPDATE configuracao SET versao = 32");

			linVersaoBancoDados = 32;
		}		
		
		if (linVersaoBancoDados == 32) {
			
			db.execSQL("ALTER TABLE tabela_preco ADD COLUMN marcador_equipe_vendedor TEXT");
				
			db.execSQL("UPDATE configuracao SET versao = 33");

			linVersaoBancoDados = 33;
		}
		
		if (linVersaoBancoDados == 33) {
			
			db.execSQL("ALTER TABLE pedido_lote ADD COLUMN md5 TEXT");
				
			db.execSQL("UPDATE configuracao SET versao = 34");

			linVersaoBancoDados = 34;
		}

		if (linVersaoBancoDados == 34) {
			
			// This adds a column to the counter table itself. The UPDATEs that follow set only
			// versao, so the new column stays NULL.
			db.execSQL("ALTER TABLE configuracao ADD COLUMN obter_dados_data_hora INTEGER");
				
			db.execSQL("UPDATE configuracao SET versao = 35");

			linVersaoBancoDados = 35;
		}
		
		if (linVersaoBancoDados == 35) {
			
			// Nullable with no default; existing clients read NULL.
			db.execSQL("ALTER TABLE cliente ADD COLUMN recadastro INTEGER");
				
			db.execSQL("UPDATE configuracao SET versao = 36");

			linVersaoBancoDados = 36;
		}

		if (linVersaoBancoDados == 36) {
			
			db.execSQL("ALTER TABLE cliente ADD COLUMN email TEXT");
			db.execSQL("ALTER TABLE cliente ADD COLUMN visita_frequencia TEXT");
				
			db.execSQL("UPDATE configuracao SET versao = 37");

			linVersaoBancoDados = 37;
		}

		if (linVersaoBancoDados == 37) {
			
			// Nullable, so existing price tables read NULL.
			db.execSQL("ALTER TABLE tabela_preco ADD COLUMN tabela_padrao INTEGER");
				
			db.execSQL("UPDATE configuracao SET versao = 38");

			linVersaoBancoDados = 38;
		}
		
		if (linVersaoBancoDados == 38) {
			
			db.execSQL("ALTER TABLE tabela_preco ADD COLUMN codigo_tabela_rebaixa INTEGER");
				
			db.execSQL("UPDATE configuracao SET versao = 39");

			linVersaoBancoDados = 39;
		}

		if (linVersaoBancoDados == 39) {
			
			// rebaixa_item keys each product once per rebaixa number.
			db.execSQL("CREATE TABLE IF NOT EXISTS rebaixa( " +
						" numero            INTEGER NOT NULL," +
						" data              INTEGER NOT NULL," +
						" valida_ate        INTEGER NOT NULL," +
						" codigo_fabricante INTEGER NOT NULL," +
						" PRIMARY KEY(numero)" +
						")" 
						 );
			
			db.execSQL("CREATE TABLE IF NOT EXISTS rebaixa_item( " +
						" numero_rebaixa     INTEGER NOT NULL," +
						" codigo_produto     INTEGER NOT NULL," +
						" valor_custo        REAL NOT NULL," +
						" valor_tabela_menor REAL NOT NULL," +
						" quantidade         REAL NOT NULL," +
						" valor_rebaixa      REAL NOT NULL," +
						" PRIMARY KEY(numero_rebaixa, codigo_produto)" +
						") " 
						 );				
			
			db.execSQL("UPDATE configuracao SET versao = 40");

			linVersaoBancoDados = 40;
		}
		
		if (linVersaoBancoDados == 40) {
			
			// tipo defaults to 0 for existing rows. The other three columns are nullable.
			db.execSQL("ALTER TABLE rebaixa ADD COLUMN tipo INTEGER NOT NULL DEFAULT 0");
			db.execSQL("ALTER TABLE rebaixa ADD COLUMN codigo_rede_loja INTEGER");
			db.execSQL("ALTER TABLE rebaixa_item ADD COLUMN validade INTEGER");
			db.execSQL("ALTER TABLE rebaixa_item ADD COLUMN valida_ate INTEGER");
				
			db.execSQL("UPDATE configuracao SET versao = 41");

			linVersaoBancoDados = 41;
		}
		
		if (linVersaoBancoDados == 41) {
			
			db.execSQL("ALTER TABLE cliente ADD COLUMN codigo_rede_loja INTEGER");
				
			db.execSQL("UPDATE configuracao SET versao = 42");

			linVersaoBancoDados = 42;
		}
		
		if (linVersaoBancoDados == 42) {
			
			// Existing items read NULL.
			db.execSQL("ALTER TABLE rebaixa_item ADD COLUMN saldo_qtd INTEGER");
				
			db.execSQL("UPDATE configuracao SET versao = 43");

			linVersaoBancoDados = 43;
		}
		
		if (linVersaoBancoDados == 43) {
			
			// The key allows one row per client, frequency and day.
			db.execSQL("CREATE TABLE IF NOT EXISTS roteirizacao( " +
							" codigo_cliente    INTEGER NOT NULL," +
							" frequencia        INTEGER NOT NULL," +
							" dia               INTEGER NOT NULL," +
							" semana            INTEGER NOT NULL," +
							" sequencia		   INTEGER NOT NULL," +
							" PRIMARY KEY(codigo_cliente, frequencia, dia)" +
							")" 
							 );
			
			db.execSQL("UPDATE configuracao SET versao = 44");

			linVersaoBancoDados = 44;			
		}		
		
		if (linVersaoBancoDados == 44) {
			
			// The id is TEXT, so the code that inserts rows must supply it; no value is generated.
			db.execSQL("CREATE TABLE IF NOT EXISTS roteirizacao_checkin_checkout( " +
					  		  " id     			     TEXT NOT NULL," +
							  " codigo_cliente           INTEGER NOT NULL," +
							  " checkin_data_hora        INTEGER NOT NULL," +
							  " checkin_lat              REAL NOT NULL," +
							  " checkin_long             REAL NOT NULL," +
							  " pedido_data_hora         INTEGER," +
							  " pedido_numero		     INTEGER," +
							  " motivo_nao_pos_data_hora INTEGER," +
							  " motivo_nao_pos			 TEXT," +
							  " motivo_nao_pos_obs       TEXT," +
							  " checkout_data_hora       INTEGER," +
							  " checkout_lat             REAL," +
							  "checkout_long            REAL," +
							  "PRIMARY KEY(id)" +
							  ")" 
							 );
			
			db.execSQL("UPDATE configuracao SET versao = 45");

			linVersaoBancoDados = 45;		
		}	
		
		if (linVersaoBancoDados == 45) {

			// One cursor variable is reused for both lookups, and it is closed after each one.
			Cursor cc;

			// Keeps the old tables aside under a new name before recreating them
			cc = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='roteirizacao_checkin_checkout'", null);
			// ALTER TABLE RENAME throws on a missing table. The sqlite_master count guards each
			// rename, so files that lack the table skip it.
			if (cc.getCount() == 1) {
				db.execSQL("ALTER TABLE roteirizacao_checkin_checkout RENAME TO zzz_roteirizacao_checkin_checkout");
			}
			cc.close();

			cc = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='roteirizacao'", null);
			if (cc.getCount() == 1) {
				db.execSQL("ALTER TABLE roteirizacao RENAME TO zzz_roteirizacao");
			}
			cc.close();

			// IF NOT EXISTS does create here, because the old names were freed by the renames. No
			// rows are copied from the zzz_ tables, so the new tables start empty.
			db.execSQL("CREATE TABLE IF NOT EXISTS roteirizacao( " +
							"roteirizacao_id TEXT NOT NULL PRIMARY KEY," +
							"vendedor_id     TEXT NOT NULL, " +
							"cliente_id      TEXT NOT NULL, " +
							"codigo_cliente  INTEGER NOT NULL," +
							"frequencia      INTEGER NOT NULL," +
							"dia             INTEGER NOT NULL," +
							"semana          INTEGER NOT NULL," +
							"sequencia		   INTEGER NOT NULL" +
							")"
							 );

			db.execSQL("CREATE TABLE IF NOT EXISTS roteirizacao_checkin( " +
							  " checkin_id     			      TEXT NOT NULL PRIMARY KEY," +
							  " roteirizacao_id           TEXT NOT NULL," +
							  " codigo_cliente            INTEGER NOT NULL," +
							  " checkin_data_hora         INTEGER NOT NULL," +
							  " checkin_lat               REAL NOT NULL," +
							  " checkin_long              REAL NOT NULL," +
							  " pedido_data_hora          INTEGER," +
							  " pedido_numero		      INTEGER," +
							  " motivo_nao_pos_data_hora  INTEGER," +
							  " motivo_nao_pos			  TEXT," +
							  " motivo_nao_pos_obs        TEXT," +
							  " checkout_data_hora        INTEGER," +
							  " checkout_lat              REAL," +
							  "checkout_long             REAL" +
							  ")"
							 );

			// These FOREIGN KEY clauses point at the two tables created just above. The 47 block
			// replaces this table with one that declares none.
			db.execSQL("CREATE TABLE IF NOT EXISTS roteirizacao_reagendamento( " +
							"reagendamento_id TEXT    NOT NULL," +
							"roteirizacao_id  TEXT    NOT NULL," +
							"checkin_id       TEXT," +
							"data_hora        INTEGER NOT NULL," +
							"motivo	          TEXT    NOT NULL," +
							"para_data        INTEGER NOT NULL," +
							"observacao       TEXT," +
							"aprovado_em	  INTEGER," +
							"aprovado_por	  TEXT," +
							"PRIMARY KEY(reagendamento_id)," +
							"FOREIGN KEY(roteirizacao_id) REFERENCES roteirizacao(roteirizacao_id)," +
							"FOREIGN KEY(checkin_id) REFERENCES roteirizacao_checkin(checkin_id)" +
							")"
							 );

			// Steps 46 and 47 rely on the three tables created here.
			db.execSQL("UPDATE configuracao SET versao = 46");

			linVersaoBancoDados = 46;
		}	
		
		if (linVersaoBancoDados == 46) {
			
			// Nullable timestamps, so existing check-ins read NULL for each enviado_em.
			db.execSQL("ALTER TABLE roteirizacao_checkin ADD COLUMN checkin_enviado_em INTEGER");
			db.execSQL("ALTER TABLE roteirizacao_checkin ADD COLUMN pedido_enviado_em INTEGER");
			db.execSQL("ALTER TABLE roteirizacao_checkin ADD COLUMN nao_pos_enviado_em INTEGER");
			db.execSQL("ALTER TABLE roteirizacao_checkin ADD COLUMN checkout_enviado_em INTEGER");
			
			// Existing rescheduling rows read NULL.
			db.execSQL("ALTER TABLE roteirizacao_reagendamento ADD COLUMN enviado_em INTEGER");
			
			db.execSQL("UPDATE configuracao SET versao = 47");

			linVersaoBancoDados = 47;		
		}
		
		if (linVersaoBancoDados == 47) {

			// Unlike the 45 block, these renames are unguarded and throw if a table is missing.
			// All three come from the 45 block.
			db.execSQL("ALTER TABLE roteirizacao_reagendamento RENAME TO zzzz_roteirizacao_reagendamento");
			db.execSQL("ALTER TABLE roteirizacao_checkin RENAME TO zzzz_roteirizacao_checkin");
			db.execSQL("ALTER TABLE roteirizacao RENAME TO zzzz_roteirizacao");

			// frequencia changes from INTEGER to TEXT, and dia, semana and sequencia give way to
			// dia_semana, quinzena, dia_mes and ordem. No rows are copied from the zzzz_ tables,
			// so the new tables start empty.
			db.execSQL("CREATE TABLE IF NOT EXISTS roteirizacao( " +
					   		"roteirizacao_id TEXT NOT NULL PRIMARY KEY," +
							"vendedor_id     TEXT NOT NULL, " +
							"cliente_id      TEXT NOT NULL, " +
							"codigo_cliente  INTEGER NOT NULL," +
							"frequencia      TEXT NOT NULL," +
							"dia_semana      TEXT," +
							"quinzena        TEXT," +
							"dia_mes         INTEGER," +
							"ordem   		 INTEGER NOT NULL" +
							")"
							 );

			// The four enviado_em columns that the 46 block added by ALTER are declared here
			// directly.
			db.execSQL("CREATE TABLE IF NOT EXISTS roteirizacao_checkin( " +
						  " checkin_id     			      TEXT NOT NULL PRIMARY KEY," +
						  " roteirizacao_id           TEXT NOT NULL," +
						  " codigo_cliente            INTEGER NOT NULL," +
						  " checkin_data_hora         INTEGER NOT NULL," +
						  " checkin_lat               REAL NOT NULL," +
						  " checkin_long              REAL NOT NULL," +
						  " pedido_data_hora          INTEGER," +
						  " pedido_numero		      INTEGER," +
						  " motivo_nao_pos_data_hora  INTEGER," +
						  " motivo_nao_pos			  TEXT," +
						  " motivo_nao_pos_obs        TEXT," +
						  " checkout_data_hora        INTEGER," +
						  " checkout_lat              REAL," +
						  "checkout_long             REAL," +

						  "checkin_enviado_em 	  INTEGER," +
						  "pedido_enviado_em        INTEGER," +
						  "nao_pos_enviado_em       INTEGER," +
						  "checkout_enviado_em      INTEGER" +
						  ")"
						 );

			// This version carries enviado_em in its definition and declares no FOREIGN KEY
			// clauses.
			db.execSQL("CREATE TABLE IF NOT EXISTS roteirizacao_reagendamento( " +
								"reagendamento_id TEXT    NOT NULL," +
								"roteirizacao_id  TEXT    NOT NULL," +
								"checkin_id       TEXT," +
								"data_hora        INTEGER NOT NULL," +
								"motivo	          TEXT    NOT NULL," +
								"para_data        INTEGER NOT NULL," +
								"observacao       TEXT," +
								"aprovado_em	  INTEGER," +
								"aprovado_por	  TEXT," +
								"enviado_em       INTEGER," +
								"PRIMARY KEY(reagendamento_id)" +
								")"
								 );

			db.execSQL("UPDATE configuracao SET versao = 48");

			linVersaoBancoDados = 48;
		}	
		
		if (linVersaoBancoDados == 48) {

			// This drops every renamed copy from the 45 and 47 blocks. IF EXISTS covers the 45
			// block renames that were skipped for a missing table.
			db.execSQL("DROP TABLE IF EXISTS zzz_roteirizacao");
			db.execSQL("DROP TABLE IF EXISTS zzzz_roteirizacao");
			db.execSQL("DROP TABLE IF EXISTS zzz_roteirizacao_checkin_checkout");
			db.execSQL("DROP TABLE IF EXISTS zzzz_roteirizacao_checkin");
			db.execSQL("DROP TABLE IF EXISTS zzzz_roteirizacao_reagendamento");

			db.execSQL("UPDATE configuracao SET versao = 49");

			linVersaoBancoDados = 49;
		}
		
		if (linVersaoBancoDados == 49) {

			// Nullable, so existing payment conditions read NULL.
			db.execSQL("ALTER TABLE condicao_pagamento ADD COLUMN marcador TEXT");

			db.execSQL("UPDATE configuracao SET versao = 50");

			linVersaoBancoDados = 50;			
		}
		
		if (linVersaoBancoDados == 50) {

			db.execSQL("ALTER TABLE rebaixa ADD COLUMN estado TEXT");

			db.execSQL("UPDATE configuracao SET versao = 51");

			linVersaoBancoDados = 51;			
		}		
		
		if (linVersaoBancoDados == 51) {

			// The defaults fill desconto_tabela, codigo_tabela_preco and valor_minimo when an
			// insert leaves them out. nome, boleto and marcador have no default and must be given.
			db.execSQL("CREATE TABLE IF NOT EXISTS cond_pagto_cliente( " +
							"codigo              INTEGER NOT NULL," +
							"nome                TEXT    NOT NULL," +
							"boleto              INTEGER NOT NULL," +
							"desconto_tabela     INTEGER NOT NULL DEFAULT 0," +
							"codigo_tabela_preco INTEGER NOT NULL DEFAULT 1," +
							"valor_minimo        NUMERIC NOT NULL DEFAULT 0," +
							"marcador            TEXT    NOT NULL," +
							"PRIMARY KEY(codigo)" +
							")"
							 );

			db.execSQL("UPDATE configuracao SET versao = 52");

			linVersaoBancoDados = 52;			
		}

		if (linVersaoBancoDados == 52) {
			
			// The new TEXT column takes a copy of numero_ordem_compra. Under TEXT affinity an
			// integer 123 is stored as '123', and NULL stays NULL.
			db.execSQL("ALTER TABLE pedido ADD ordem_compra TEXT");
			db.execSQL("UPDATE pedido SET ordem_compra = numero_ordem_compra");

			// The local counter is not advanced here, and nothing after this block reads it.
			db.execSQL("UPDATE configuracao SET versao = 53");

            //Sempre deve ser a ultima versao
		}
	}

}
