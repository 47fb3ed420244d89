/*
 * Holds the database name and version together with the SQL scripts that remove and build the app
 * schema: a configuracao table carrying one version row, plus cliente, grupo, subgrupo, produto,
 * condicao_pagamento, pedido, item_pedido, pedido_lote, conta_receber and preco_produto. The two
 * script arrays are package-private, so only classes in com.zalbetec.db can read them. Each array
 * element is exactly one SQL statement.
 */
package com.zalbetec.db;

public class DBConstantes {

    /**
     * Equals the versao value written by the INSERT in cDATABASE_CREATE_SCRIPT, which
     * DBConexao.versaoBancoDados reads back; changing only one of the two makes the stored row and
     * this constant disagree.
     */
    public static final int cDATABASE_VERSION = 1;
    /**
     * Absolute path. backup appends cDATABASE_NAME to it, giving
     * "/data/data/com.zalbetec.ormob/databases/ormob".
     */
    public static final String cDATABASE_PATH = "/data/data/com.zalbetec.ormob/databases/";
    /**
     * DBConexao.backup passes this name to Context.getDatabasePath to find the source file and
     * appends ".db" for the copy. The exported file is therefore called ormob.db, while the
     * database file it copies has no extension.
     */
    public static final String cDATABASE_NAME         = "ormob";

    /**
     * Eleven DROP statements, one for each table built by cDATABASE_CREATE_SCRIPT, so running them
     * all removes the whole schema. IF EXISTS lets each statement succeed when its table is
     * absent, for example on a database where only some creates ran. None of the created tables
     * declares a FOREIGN KEY or REFERENCES clause, so the order of these drops does not matter.
     */
    static final String[] cDATABASE_DROP_SCRIPT = new String[] {
            "DROP TABLE IF EXISTS configuracao",

            "DROP TABLE IF EXISTS cliente",
            "DROP TABLE IF EXISTS grupo",
            "DROP TABLE IF EXISTS subgrupo",
            "DROP TABLE IF EXISTS produto",

            "DROP TABLE IF EXISTS condicao_pagamento",

            "DROP TABLE IF EXISTS pedido",
            "DROP TABLE IF EXISTS item_pedido",
            "DROP TABLE IF EXISTS pedido_lote",
            "DROP TABLE IF EXISTS conta_receber",
            "DROP TABLE IF EXISTS preco_produto",
    };

    /**
     * Twelve statements: the configuracao create, its INSERT of version 1, which must come after
     * that create, then ten more creates. The tabs and spaces padding each string are ordinary SQL
     * whitespace. The numero column of pedido and of pedido_lote uses AUTOINCREMENT, so SQLite
     * never hands out a number again, even after the highest row is deleted. item_pedido and
     * conta_receber have no primary key and accept duplicate rows. preco_produto's composite key
     * allows one row per pair of codigo_produto and codigo_tabela_preco; a second insert for
     * product 5 in table 2 fails unless the first row is replaced.
     */
    static final String[] cDATABASE_CREATE_SCRIPT = new String[] {
            "CREATE TABLE configuracao(\t\t  " +
                      "\t \t\t\t\t\t\t\t\tversao \t \tINTEGER NOT NULL" +
                      "\t\t\t\t\t\t\t\t)" +
                      "\t\t\t\t\t\t\t\t  " +
                      "\t \t\t\t\t\t\t\t",

            "INSERT " +
                      "\t\t\t\t\t\t\t\t\t\t\t\t\t\t" +
                      "INTO \tconfiguracao(versao)" +
                      "\t\t\t\t\t\t\t\t\t" +
                      "VALUES\t(1)" +
                      "\t\t\t\t\t\t\t\t",


            "CREATE TABLE cliente(\t\t\t  " +
                      "\t \t\t\t\t\t\t\t\tcodigo \t \tINTEGER PRIMARY KEY, " +
                      "\t\t\t\t\t\t\t   nome\t \tTEXT\tNOT NULL," +
                      "\t \t\t\t\t\t\t\t   cpf_cnpj \tTEXT    NOT NULL, " +
                      "\t\t\t\t\t\t\t\t   endereco \tTEXT    NOT NULL, " +
                      "\t\t\t\t\t\t\t\t   cidade   \tTEXT    NOT NULL, " +
                      "\t\t\t\t\t\t\t\t   uf         \tTEXT    NOT NULL, " +
                      "\t\t\t\t\t\t\t\t   cadastro   \tINTEGER NOT NULL, " +
                      "\t\t\t\t\t\t\t\t   saldo_cred \tREAL    NOT NULL," +
                      "\t \t\t\t\t\t\t\t   telefone    TEXT                 " +
                      "\t\t\t\t\t\t\t)" +
                      "\t\t\t\t\t\t\t\t  " +
                      "\t \t\t\t\t\t\t\t",

            "CREATE TABLE grupo(\t\t\t  " +
                      "\t \t\t\t\t\t\t\t\tcodigo \tINTEGER PRIMARY KEY,  " +
                      "\t \t\t\t\t\t\t\t   nome\tTEXT\tNOT NULL" +
                      "\t  " +
                      "\t \t\t\t\t\t\t\t)" +
                      "\t\t\t\t\t\t\t\t  " +
                      "\t \t\t\t\t\t\t\t",

            "CREATE TABLE subgrupo(\t\t\t  " +
                    "\t \t\t\t\t\t\t\t\tcodigo \tINTEGER PRIMARY KEY,  " +
                    "\t \t\t\t\t\t\t\t   nome\tTEXT\tNOT NULL" +
                    "\t  " +
                    "\t \t\t\t\t\t\t\t)" +
                    "\t\t\t\t\t\t\t\t  " +
                    "\t \t\t\t\t\t\t\t",

            "CREATE TABLE produto(\t\t\t  " +
                    "\t \t\t\t\t\t\t\t\tcodigo \t   \t  \t INTEGER PRIMARY KEY," +
                    "\t\t\t\t\t\t   descricao  \t  \t TEXT\t NOT NULL," +
                    "\t\t\t\t\t\t\t   quantidade \t  \t INTEGER NOT NULL," +
                    "\t\t\t\t\t\t\t   qtd_embalagem \t INTEGER NOT NULL," +
                    "\t\t\t\t\t  \t\t   valor\t\t  \t REAL\t NOT NULL," +
                    "\t\t\t\t  \t\t\t   valor_minimo  \t REAL\t NOT NULL," +
                    "\t\t\t\t  \t\t\t   valor_min_perm   REAL\t NOT NULL," +
                    "\t\t\t\t  \t\t\t   comissao\t\t REAL\t NOT NULL," +
                    "\t\t\t\t  \t\t\t   codigo_grupo  \t INTEGER NOT NULL," +
                    "\t\t\t\t\t  \t\t   codigo_subgrupo\t INTEGER NOT NULL," +
                    "\t\t\t\t  \t\t\t   codigo_setor\t INTEGER NOT NULL," +
                    "\t\t\t\t  \t\t\t   dias_ult_entrada INTEGER NOT NULL," +
                    "\t\t\t\t\t\t\t   bloq_perd_ganha\t INTEGER NOT NULL" +
                    "\t\t\t\t  \t\t\t)" +
                    "\t\t\t\t\t\t\t " +
                    "\t  \t \t\t\t\t  \t\t\t",

            "CREATE TABLE condicao_pagamento(  " +
                    "\t \t\t\t\t\t\t\t\tcodigo \t\t\t\tINTEGER PRIMARY KEY,  " +
                    "\t \t\t\t\t   nome\t\t\t\tTEXT\tNOT NULL," +
                    "\t  " +
                    "\t \t\t\t\t   boleto\t\t\t\tINTEGER\tNOT NULL" +
                    "\t\t\t\t  \t\t" +
                    ")" +
                    "\t\t\t\t\t\t\t\t  " +
                    "\t \t\t\t\t\t\t\t",


            "CREATE TABLE pedido(\t\t\t  " +
                    "\t \t\t\t\t  \t\t\t\tnumero \t\t\t   INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "\t\t   codigo_cliente\t   INTEGER NOT NULL, " +
                    "\t\t\t\t\t  \t\tdata_hora\t\t   INTEGER NOT NULL," +
                    "\t\t\t\t\t\t   codigo_cond_pagto  INTEGER NOT_NULL," +
                    "\t\t\t\t\t\t   retirar_na_empresa INTEGER NOT NULL," +
                    "\t\t\t\t\t\t\tobservacao\t\t   TEXT," +
                    "\t\t\t\t\t\t\t\t\t\tnumero_lote\t\t   INTEGER" +
                    "\t\t\t\t\t\t\t\t\t)" +
                    "\t\t\t\t\t\t\t\t  " +
                    "\t \t\t\t\t  \t\t\t",

            "CREATE TABLE item_pedido(\t\t  " +
                    "\t \t\t\t\t  \t\t\t\tnumero_pedido\t  INTEGER NOT NULL," +
                    "\t\t\t\t\t\t\t   codigo_produto\t  INTEGER NOT NULL, " +
                    "\t\t\t\t\t  \t   quantidade \t\t  NUMERIC NOT_NULL," +
                    "\t\t\t\t\t\t\t   valor_unitario    NUMERIC NOT NULL" +
                    "\t\t\t\t\t\t\t)" +
                    "\t\t\t\t\t\t\t\t  " +
                    "\t \t\t\t\t  \t\t\t",


            "CREATE TABLE pedido_lote(\t\t  " +
                    "\t \t\t\t\t  \t\t\t\tnumero\t  INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "\t\t\t\t   criado \t  INTEGER NOT NULL," +
                    "\t\t\t\t\t\t\t\t\t   enviado\t  INTEGER" +
                    "\t\t\t\t\t\t \t\t\t\t\t)" +
                    "\t\t\t\t\t\t\t\t  " +
                    "\t \t\t\t\t  \t\t\t",


            "CREATE TABLE conta_receber(\t  " +
                    "\t \t\t\t\t\t\t\t\tnumero_pedido \t\t INTEGER NOT NULL," +
                    "\t\t\t\t\t\t   codigo_cliente\t\t INTEGER NOT NULL," +
                    "\t\t\t\t\t\t   codigo_vendedor\t\t INTEGER NOT NULL," +
                    "\t\t\t\t\t\t   codigo_tipo_cobranca INTEGER NOT NULL," +
                    "\t\t\t\t\t\t   nome_tipo_cobranca \t TEXT NOT NULL," +
                    "\t\t\t\t\t\t\t   faturamento\t\t\t INTEGER NOT NULL," +
                    "\t\t\t\t\t\t   vencimento\t\t\t INTEGER NOT NULL," +
                    "\t\t\t\t\t\t   liberado\t\t\t INTEGER," +
                    "\t\t\t\t\t\t\t\t   numero_doc\t\t\t TEXT NOT NULL," +
                    "\t\t\t\t\t\t\t   valor\t\t\t\t NUMERIC NOT NULL," +
                    "\t\t\t\t\t\t   valor_pago\t\t\t NUMERIC" +
                    "\t\t\t\t\t\t\t\t)" +
                    "\t\t\t\t\t\t\t\t  " +
                    "\t \t\t\t\t\t\t\t",


           "CREATE TABLE preco_produto(\t  " +
                    "\t \t\t\t\t  \t\t\t   codigo_produto\t  \tINTEGER NOT NULL, " +
                    "\t\t\t\t\t  \t   codigo_tabela_preco INTEGER NOT_NULL," +
                    "\t\t\t\t\t\t   valor_unitario    \tNUMERIC NOT NULL," +
                    "\t\t\t\t\t\t   PRIMARY KEY(codigo_produto, codigo_tabela_preco)            )" +
                    "\t\t\t\t\t\t\t\t  " +
                    "\t \t\t\t\t  \t\t\t"
    };
}
