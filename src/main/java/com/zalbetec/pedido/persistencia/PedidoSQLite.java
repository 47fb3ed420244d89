/*
 * Reads and writes sales orders (pedido) and their items (item_pedido) in the local SQLite
 * database, converting rows to and from Pedido, PedidoItem, Cliente and CondicaoPagamento objects.
 * Each public method opens a connection through DBConexao, runs its queries and closes it before
 * returning. Errors come back as a returned string, empty on success, rather than as exceptions.
 * The central loader encontrar fills a Pedido in place from its number and is reused by the list
 * and last-order lookups, while getEntities replaces the client and payment-condition codes with
 * full records. Client and payment condition travel inside Pedido as XML strings, so they are
 * decoded with fromXML before use and encoded with toXML when set.
 */
package com.zalbetec.pedido.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.cliente.persistencia.ClienteSQLite;
import com.zalbetec.condicaoPagamento.modelo.CondicaoPagamento;
import com.zalbetec.condicaoPagamento.modelo.CondicaoPagamentoCliente;
import com.zalbetec.condicaoPagamento.persistencia.CondicaoPagamentoClienteSQLite;
import com.zalbetec.condicaoPagamento.persistencia.CondicaoPagamentoSQLite;
import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.pedido.modelo.PedidoItem;
import com.zalbetec.pedido.modelo.PedidoLista;
import com.zalbetec.pedidoLote.modelo.PedidoLote;
import com.zalbetec.produto.modelo.Produto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PedidoSQLite {

    /**
     * Scratch order reused by encontrarListaPedido, obterSemLote, obterPedidoLote and obterResumo;
     * each one overwrites it, so after a call it holds only the last order that call handled.
     */
    private Pedido lPedido;

    /**
     * Walks the orders named by the batch string through PedidoLista, loads each one's basic data
     * and items, and concatenates their XML; with no orders the result is the empty string. The
     * error text returned by encontrar is not checked, so an order that fails to load still
     * contributes its XML.
     */
    public String encontrarListaPedido(String pstPedidoLote) {
        String lstRetorno = "";

        PedidoLista pedidoLista = new PedidoLista(pstPedidoLote);

        while (pedidoLista.hasNext()) {
            lPedido = pedidoLista.next();

            encontrar(lPedido, true);

            lstRetorno += lPedido.toXML();
        }

        return lstRetorno;
    }

    /**
     * Counts all stored orders; -1 means the query failed or gave no row, because any exception is
     * swallowed and the initial value is kept.
     */
    public int contar() {
        SQLiteDatabase db;
        Cursor cursor;
        int linContar = -1;

        try {
            db = DBConexao.open();
            cursor = db.rawQuery("SELECT COUNT(*) FROM pedido", new String[]{});

            if (cursor.moveToFirst())
                linContar = cursor.getInt(0);

            cursor.close();
            db.close();

            DBConexao.close();
        } catch (Exception e) {
        }

        return linContar;
    }

    /**
     * Loads the order with its basic item data, resolves the full client and payment condition,
     * then fills in each item's product description. Each step runs only if the previous one
     * returned no error, so the first failure's message is what the caller gets.
     */
    public String encontrarComSemItens(Pedido pPedido) {
        String lstErro = encontrar(pPedido, true);

        if (lstErro.equals("")) {
            Cliente lCliente = new Cliente();
            CondicaoPagamento lCondicaoPagto = new CondicaoPagamento();

            lCliente.fromXML(pPedido.getCliente());
            lCondicaoPagto.fromXML(pPedido.getCondicaoPagto());

            lstErro = getEntities(pPedido, lCliente, lCondicaoPagto);
        }

        if (lstErro.equals("")) {
            String lstSQL ="";

            SQLiteDatabase db = DBConexao.open();

            List<ORObject> lasPedidoItem = pPedido.getListaItem();

            for(ORObject item : lasPedidoItem) {
                PedidoItem lPedidoItem = (PedidoItem)item;

                Produto produto = lPedidoItem.getProduto();

                // One query per item looks up the description by product code; a code absent from
                // produto gets the fixed text "produto não encontrado!" instead of staying unset.
                lstSQL = "SELECT pd.descricao " +
                         "FROM   produto pd " +
                         "WHERE  pd.codigo = ?";

                Cursor cursor = db.rawQuery(lstSQL, new String[]{String.valueOf(produto.getCodigo())});

                if (cursor.moveToFirst()) {
                    produto.setDescricao(cursor.getString(0));
                } else
                    produto.setDescricao("produto não encontrado!");
                cursor.close();
            }

            DBConexao.close();
        }

        return lstErro;
    }

    // With pboSomenteDadosPedido only the basic item data is loaded; otherwise the full
    // product data is loaded and the client and payment condition are looked up as well.
    public String encontrar(Pedido pPedido, boolean pboSomenteDadosPedido) {
        String lstErro = "";

        SQLiteDatabase db;
        Cursor cursor;
        PedidoItem lPedidoItem;
        String lstSQL;
        Cliente lCliente = new Cliente();
        lPedidoItem = new PedidoItem();
        CondicaoPagamento lCondicaoPagto = new CondicaoPagamento();

        // Both the header query and the item query share this connection, which is closed only
        // after the items are read; the order number is the key for both.
        db = DBConexao.open();

        lstSQL = "SELECT p.data_hora, p.codigo_cliente, p.codigo_cond_pagto, " +
                        "p.retirar_na_empresa, p.observacao, p.numero_lote, " +
                        "p.latitude, p.longitude, p.ordem_compra " +
                 "FROM pedido p " +
                 "WHERE p.numero = ?";

        cursor = db.rawQuery(lstSQL, new String[]{String.valueOf(pPedido.getNumero())});

        // A missing order sets the error text, but execution still goes on to the item query,
        // which then finds no rows for that number.
        if (!cursor.moveToFirst()) {
            lstErro = "ERRO, Pedido não encontrado!";

        } else {
            // Only the codes are known here, so the order receives XML of bare Cliente and
            // CondicaoPagamento objects holding just those codes; getEntities completes them later
            // in full mode.
            lCliente.setCodigo(cursor.getInt(1));
            lCondicaoPagto.setCodigo(cursor.getInt(2));

            // data_hora holds epoch milliseconds, the same value armazenar writes with getTime().
            pPedido.setData(new Date(cursor.getLong(0)));

            pPedido.setCliente(lCliente.toXML());
            pPedido.setCondicaoPagto(lCondicaoPagto.toXML());

            // A stored 1 means true; any other value reads as false.
            pPedido.setRetirarNaEmpresa(cursor.getInt(3) == 1);
            pPedido.setObservacao(cursor.getString(4));

            // A NULL batch number becomes -1 in the model; obterSemLote selects these same orders
            // through numero_lote IS NULL.
            if (cursor.isNull(5))
                pPedido.setNumeroLote(-1);
            else
                pPedido.setNumeroLote(cursor.getInt(5));


            // NULL coordinates and purchase order become empty strings; armazenar reverses this by
            // leaving empty values unbound, which stores NULL.
            if (cursor.isNull(6))
                pPedido.setLatitude("");
            else
                pPedido.setLatitude(cursor.getString(6));

            if (cursor.isNull(7))
                pPedido.setLongitude("");
            else
                pPedido.setLongitude(cursor.getString(7));

            if (cursor.isNull(8))
                pPedido.setOrdemCompra("");
            else
                pPedido.setOrdemCompra(cursor.getString(8));

        }

        cursor.close();

        if (pboSomenteDadosPedido) {
            // Basic mode reads product code, quantity and unit price per item, plus manufacturer
            // and net weight from produto. The stored unit price fills both the table value and
            // the unit value, since item_pedido keeps only one price.
            lstSQL = "SELECT i.codigo_produto, i.quantidade, i.valor_unitario, " +
                            "p.codigo_fabricante, p.peso_liquido " +
                     "FROM   item_pedido i " +
                            "INNER JOIN produto p ON p.codigo = i.codigo_produto " +
                     "WHERE  i.numero_pedido = ?";

            cursor = db.rawQuery(lstSQL, new String[]{String.valueOf(pPedido.getNumero())});

            if (cursor.moveToFirst()) {
                do {
                    lPedidoItem.getProduto().setCodigo(cursor.getInt(0));
                    lPedidoItem.setQuantidade(new BigDecimal(cursor.getString(1)));
                    lPedidoItem.setValorTabela(new BigDecimal(cursor.getString(2)));
                    lPedidoItem.setValorUnitario(new BigDecimal(cursor.getString(2)));

                    lPedidoItem.getProduto().setCodigoFabricante(cursor.getInt(3));
                    lPedidoItem.getProduto().setPesoLiquido(new BigDecimal(cursor.getString(4)));

                    // Any message returned by addItem is appended to the error text rather than
                    // stopping the loop.
                    lstErro += pPedido.addItem(lPedidoItem, null);

                } while (cursor.moveToNext());
            }
        } else {
            // Full mode also joins a price from any price table whose marcador_equipe_vendedor is
            // one of the markers in vendedor_marcador. The LEFT JOIN keeps items without such a
            // price, and ifnull then falls back to the product's own valor, valor_minimo and
            // valor_min_perm; a found price fills all three with the same pp.valor_unitario.
            lstSQL = "SELECT i.codigo_produto, i.quantidade, i.valor_unitario, " +
                             "p.descricao, p.quantidade, p.qtd_embalagem, " +
                             "ifnull(pp.valor_unitario, p.valor), " +
                             "ifnull(pp.valor_unitario, p.valor_minimo), " +
                             "ifnull(pp.valor_unitario, p.valor_min_perm), p.comissao, " +
                             "p.codigo_grupo, p.codigo_subgrupo, p.codigo_setor, " +
                             "p.bloq_perd_ganha, p.codigo_fabricante, p.qtd_emb_unit, " +
                             "p.peso_liquido, p.unidade, p.codigo_barra " +
                     "FROM   item_pedido i " +
                             "INNER JOIN produto p ON p.codigo = i.codigo_produto " +
                             " LEFT JOIN preco_produto pp ON pp.codigo_produto = p.codigo AND " +
                                                    "pp.codigo_tabela_preco IN " +
                                                        "(SELECT tp.codigo " +
                                                         "FROM tabela_preco tp " +
                                                         "WHERE tp.marcador_equipe_vendedor IN " +
                                                                "(SELECT vm.marcador FROM vendedor_marcador vm)) " +
                     "WHERE  i.numero_pedido = ?";

            cursor = db.rawQuery(lstSQL, new String[]{String.valueOf(pPedido.getNumero())});

            if (cursor.moveToFirst()) {
                do {
                    lPedidoItem.getProduto().setCodigo(cursor.getInt(0));
                    // The product code is appended to the description, e.g. description "Parafuso"
                    // with code 123 gives "Parafuso [123]".
                    lPedidoItem.getProduto().setDescricao(cursor.getString(3) + " [" + cursor.getInt(0) + "]");
                    lPedidoItem.getProduto().setQuantidade(cursor.getInt(4));

                    lPedidoItem.getProduto().setQtdEmbalagem(cursor.getInt(5));
                    lPedidoItem.getProduto().setValor(new BigDecimal(cursor.getString(6)));
                    lPedidoItem.getProduto().setValorMinimo(new BigDecimal(cursor.getString(7)));
                    lPedidoItem.getProduto().setValorMinimoPermitido(new BigDecimal(cursor.getString(8)));
                    lPedidoItem.getProduto().setComissao(new BigDecimal(cursor.getString(9)));
                    lPedidoItem.getProduto().setCodigoGrupo(cursor.getInt(10));
                    lPedidoItem.getProduto().setCodigoSubgrupo(cursor.getInt(11));
                    lPedidoItem.getProduto().setCodigoSetor(cursor.getInt(12));
                    lPedidoItem.getProduto().setBloquearPerdeGanha(cursor.getInt(13) == 1);
                    lPedidoItem.getProduto().setCodigoFabricante(cursor.getInt(14));

                    // Quantity and price are read as text and parsed to BigDecimal rather than
                    // read as doubles.
                    lPedidoItem.setQuantidade(new BigDecimal(cursor.getString(1)));
                    lPedidoItem.setValorTabela(new BigDecimal(cursor.getString(2)));
                    lPedidoItem.setValorUnitario(new BigDecimal(cursor.getString(2)));

                    lPedidoItem.getProduto().setQtdEmbUnit(cursor.getInt(15));
                    lPedidoItem.getProduto().setPesoLiquido(new BigDecimal(cursor.getString(16)));
                    lPedidoItem.getProduto().setUnidade(cursor.getString(17));
                    lPedidoItem.getProduto().setCodigoBarra(cursor.getString(18));

                    lstErro += pPedido.addItem(lPedidoItem, null);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        DBConexao.close();

        // Only full mode resolves the client and payment condition, and the result of that lookup
        // becomes the returned error text.
        if (!pboSomenteDadosPedido)
            lstErro = getEntities(pPedido, lCliente, lCondicaoPagto);

        return lstErro;
    }

    /**
     * Completes the order's client and payment condition from their codes. The client must be
     * found first; if its lookup fails, the payment condition is left as it was and the client
     * error is returned.
     */
    private String getEntities(Pedido pPedido, Cliente lCliente, CondicaoPagamento lCondicaoPagto) {
        ClienteSQLite lClienteSQLite = new ClienteSQLite();
        String lstErro = lClienteSQLite.encontrar(lCliente);

        if (lstErro.equals("")) {
            pPedido.setCliente(lCliente.toXML());

            CondicaoPagamentoSQLite lCondPagtoSQLite = new CondicaoPagamentoSQLite();

            lstErro = lCondPagtoSQLite.encontrar(lCondicaoPagto);

            if (lstErro.equals(""))
                pPedido.setCondicaoPagto(lCondicaoPagto.toXML());
            else {
                // Falls back to the client-specific payment conditions
                CondicaoPagamentoClienteSQLite lCondPagtoClienteSQLite = new CondicaoPagamentoClienteSQLite();
                CondicaoPagamentoCliente lCondicaoPagtoCliente = new CondicaoPagamentoCliente();
                // The generic condition's data is copied into the client-specific type for the
                // lookup and mapped back afterwards. The mapped condition is set on the order
                // whether or not that lookup succeeded, and its error text is what the method
                // returns.
                lCondicaoPagtoCliente.mapFrom(lCondicaoPagto);
                lstErro = lCondPagtoClienteSQLite.encontrar(lCondicaoPagtoCliente);
                CondicaoPagamento lCondicaoPagtoClienteMapeado = lCondicaoPagtoCliente.mapTo();
                pPedido.setCondicaoPagto(lCondicaoPagtoClienteMapeado.toXML());
            }
        }

        return lstErro;
    }

    /**
     * Saves the order and all its items in one transaction: a new order is inserted, while an
     * existing one has its header updated and its items replaced. On any exception the transaction
     * ends without being marked successful, so nothing is written, and the exception message is
     * returned.
     */
    public String armazenar(Pedido pPedido) {
        String lstSQL;

        SQLiteDatabase db;
        Cursor cursor;
        SQLiteStatement sqlCmd = null;
        String lstErro = "";

        Cliente lCliente = new Cliente();
        CondicaoPagamento lCondicaoPagamento = new CondicaoPagamento();

        // Client and payment condition are decoded from the order's XML because only their codes
        // are stored in pedido.
        lCliente.fromXML(pPedido.getCliente());
        lCondicaoPagamento.fromXML(pPedido.getCondicaoPagto());

        db = DBConexao.open();

        db.beginTransaction();

        try {
            // Number -1 marks an order not stored yet
            if (pPedido.getNumero() == -1) {
                lstSQL = "INSERT INTO pedido(data_hora, codigo_cliente, codigo_cond_pagto, " +
                        "retirar_na_empresa, observacao, latitude, longitude, ordem_compra) " +
                        "VALUES(?, ?, ?, ?, ?, ?, ?, ?)";

                sqlCmd = db.compileStatement(lstSQL);

                sqlCmd.bindLong(1, pPedido.getData().getTime());
                sqlCmd.bindLong(2, lCliente.getCodigo());
                sqlCmd.bindLong(3, lCondicaoPagamento.getCodigo());
                sqlCmd.bindLong(4, Biblioteca.BooleanToInt(pPedido.isRetirarNaEmpresa()));
                sqlCmd.bindString(5, pPedido.getObservacao());

                // Empty latitude, longitude or purchase order are left unbound. SQLite stores an
                // unbound parameter as NULL, which encontrar reads back as an empty string.
                if (!pPedido.getLatitude().equals(""))
                    sqlCmd.bindString(6, pPedido.getLatitude());

                if (!pPedido.getLongitude().equals(""))
                    sqlCmd.bindString(7, pPedido.getLongitude());

                if (!pPedido.getOrdemCompra().equals(""))
                    sqlCmd.bindString(8, pPedido.getOrdemCompra());

                // executeInsert returns the new row's rowid; the order number is then read back
                // through that rowid and set on pPedido, so the item inserts below use the new
                // number.
                long lRowId = sqlCmd.executeInsert();

                sqlCmd.clearBindings();

                sqlCmd.close();

                lstSQL = "SELECT p.numero " +
                        "FROM pedido p " +
                        "WHERE p.rowid = ?";

                cursor = db.rawQuery(lstSQL, new String[]{String.valueOf(lRowId)});

                if (cursor.moveToFirst())
                    pPedido.setNumero(cursor.getInt(0));

                cursor.close();
            } else {
                // The update leaves data_hora untouched, so an order keeps its original date; here
                // an empty field left unbound overwrites its column with NULL.
                lstSQL = "UPDATE pedido " +
                         "SET codigo_cliente = ?, codigo_cond_pagto = ?, " +
                             "retirar_na_empresa = ?, observacao = ?, " +
                             "latitude = ?, longitude = ?, ordem_compra = ? " +
                         "WHERE numero = ?";

                sqlCmd = db.compileStatement(lstSQL);

                sqlCmd.bindLong(1, lCliente.getCodigo());
                sqlCmd.bindLong(2, lCondicaoPagamento.getCodigo());
                sqlCmd.bindLong(3, XML.normalizar(pPedido.isRetirarNaEmpresa()));
                sqlCmd.bindString(4, pPedido.getObservacao());

                if (!pPedido.getLatitude().equals(""))
                    sqlCmd.bindString(5, pPedido.getLatitude());

                if (!pPedido.getLongitude().equals(""))
                    sqlCmd.bindString(6, pPedido.getLongitude());

                if (!pPedido.getOrdemCompra().equals(""))
                    sqlCmd.bindString(7, pPedido.getOrdemCompra());

                sqlCmd.bindLong(8, pPedido.getNumero());

                sqlCmd.execute();

                sqlCmd.clearBindings();

                sqlCmd.close();

                // All existing items are removed so the loop below can insert the current list; an
                // item dropped from the list is therefore deleted from the database.
                lstSQL = "DELETE FROM item_pedido WHERE numero_pedido = ?";

                sqlCmd = db.compileStatement(lstSQL);

                sqlCmd.bindLong(1, pPedido.getNumero());

                sqlCmd.execute();

                sqlCmd.clearBindings();

                sqlCmd.close();
            }

            Iterator<ORObject> it = pPedido.getListaItem().iterator();

            lstSQL = "INSERT INTO item_pedido(numero_pedido, codigo_produto, quantidade, valor_unitario) " +
                     "VALUES(?, ?, ?, ?)";

            // One compiled insert is reused for every item, with bindings cleared between rows.
            // Quantity and unit price are bound as doubles, so a BigDecimal loses any digits a
            // double cannot hold.
            sqlCmd = db.compileStatement(lstSQL);

            while (it.hasNext()) {
                PedidoItem lItem = (PedidoItem) it.next();

                Produto lProduto =  lItem.getProduto();

                sqlCmd.bindLong(1, pPedido.getNumero());
                sqlCmd.bindLong(2, lProduto.getCodigo());
                sqlCmd.bindDouble(3, lItem.getQuantidade().doubleValue());
                sqlCmd.bindDouble(4, lItem.getValorUnitario().doubleValue());

                sqlCmd.execute();

                sqlCmd.clearBindings();
            }
            // Reached only if every statement succeeded; endTransaction in finally then commits,
            // and in every other case it rolls back.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            lstErro = ex.getMessage();
        } finally {
            if (sqlCmd != null)
                sqlCmd.close();

            db.endTransaction();
        }

        // The connection is closed only after endTransaction, on the error path as well.
        DBConexao.close();

        return lstErro;
    }

    /**
     * Deletes the order's items before the order row, both in one transaction, so either both go
     * or neither does; on failure the exception message is returned.
     */
    public String excluir(Pedido pPedido) {
        String lstSQL;
        String lstErro = "";
        SQLiteDatabase db;
        SQLiteStatement sqlCmd = null;

        db = DBConexao.open();

        db.beginTransaction();

        try {
            lstSQL = "DELETE FROM item_pedido WHERE numero_pedido = ?";
            sqlCmd = db.compileStatement(lstSQL);
            sqlCmd.bindLong(1, pPedido.getNumero());
            sqlCmd.execute();
            sqlCmd.clearBindings();
            sqlCmd.close();
            lstSQL = "DELETE FROM pedido WHERE numero = ?";
            sqlCmd = db.compileStatement(lstSQL);
            sqlCmd.bindLong(1, pPedido.getNumero());
            sqlCmd.execute();
            sqlCmd.clearBindings();
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            lstErro = ex.getMessage();
        } finally {
            if (sqlCmd != null)
                sqlCmd.close();

            db.endTransaction();
        }

        DBConexao.close();

        return lstErro;
    }

    /**
     * Lists orders with no batch number, highest number first, each as a light Pedido holding only
     * its number and client XML with code and name. Because of the join with cliente, an order
     * whose client code has no client row is left out.
     */
    public ArrayList<ORObject> obterSemLote() {
        ArrayList<ORObject> lasPedido = new ArrayList<>();

        SQLiteDatabase db;
        Cursor cursor;

        String lstSQL = "SELECT p.numero, p.codigo_cliente, c.nome " +
                "FROM pedido p, cliente c " +
                "WHERE p.numero_lote IS NULL AND " +
                "p.codigo_cliente = c.codigo " +
                "ORDER BY p.numero DESC";

        db = DBConexao.open();

        cursor = db.rawQuery(lstSQL, new String[]{});

        if (cursor.moveToFirst()) {
            do {
                lPedido = new Pedido();
                Cliente lCliente = new Cliente();

                lPedido.setNumero(cursor.getInt(0));

                lCliente.setCodigo(cursor.getInt(1));
                lCliente.setNome(cursor.getString(2));

                lPedido.setCliente(lCliente.toXML());

                lasPedido.add(lPedido);
            } while (cursor.moveToNext());
        }

        cursor.close();

        DBConexao.close();

        return lasPedido;
    }

    /**
     * Builds the same list as obterSemLote, but for the orders in the given batch. The argument
     * must be a PedidoLote, since it is cast to read its number.
     */
    public ArrayList<ORObject> obterPedidoLote(ORObject pPedidoLote) {
        ArrayList<ORObject> lasPedido = new ArrayList<>();

        SQLiteDatabase db;
        Cursor cursor;

        String lstSQL = "SELECT p.numero, p.codigo_cliente, c.nome " +
                        "FROM pedido p, cliente c " +
                        "WHERE p.numero_lote = ? AND " +
                        "      p.codigo_cliente = c.codigo " +
                        "ORDER BY p.numero DESC";
        db = DBConexao.open();

        String lstNumeroPedidoLote = String.valueOf(((PedidoLote)pPedidoLote).getNumero());

        cursor = db.rawQuery(lstSQL, new String[]{lstNumeroPedidoLote});

        if (cursor.moveToFirst()) {
            do {
                lPedido = new Pedido();
                Cliente lCliente = new Cliente();

                lPedido.setNumero(cursor.getInt(0));

                lCliente.setCodigo(cursor.getInt(1));
                lCliente.setNome(cursor.getString(2));

                lPedido.setCliente(lCliente.toXML());

                lasPedido.add(lPedido);
            } while (cursor.moveToNext());
        }

        cursor.close();

        DBConexao.close();

        return lasPedido;
    }

    // Returns a Pedido holding the client count, order count and total value of the period;
    // Constantes.cNULL_DATETIME leaves the respective bound open.
    public ORObject obterResumo(Date pdtDataDe, Date pdtDataAte) {
        String lstSQL;
        SQLiteDatabase db;
        Cursor cursor;
        String[] larParam;

        lPedido = new Pedido();
        larParam = new String[]{};

        db = DBConexao.open();

        // Sums quantity times unit price over all items of the matching orders, e.g. items of 2 x
        // 10.00 and 3 x 5.00 give 35.00. The join with item_pedido means an order without items
        // adds nothing to either count.
        lstSQL = "SELECT COUNT(DISTINCT p.codigo_cliente), COUNT(DISTINCT p.numero), " +
                        "SUM(i.quantidade * i.valor_unitario) " +
                 "FROM   item_pedido i, pedido p " +
                 "WHERE  p.numero = i.numero_pedido ";

        // The bounds are compared by reference, so only the Constantes.cNULL_DATETIME instance
        // itself leaves a bound open. Each bound that is applied adds one SQL condition and one
        // parameter, in matching order.
        if (pdtDataDe != Constantes.cNULL_DATETIME) {
            lstSQL += "AND p.data_hora >= ? ";
            larParam = Biblioteca.addString(larParam, String.valueOf(pdtDataDe.getTime()));
        }

        if (pdtDataAte != Constantes.cNULL_DATETIME) {
            lstSQL += "AND p.data_hora <= ? ";
            larParam = Biblioteca.addString(larParam, String.valueOf(pdtDataAte.getTime()));
        }

        cursor = db.rawQuery(lstSQL, larParam);

        cursor.getCount();

        if (cursor.moveToFirst()) {
                // The distinct-client count goes into the cliente field as text, not as client
                // XML.
                lPedido.setCliente(cursor.getString(0));
                lPedido.setNumero(cursor.getInt(1));

            // SUM gives NULL when no item matches, and that becomes a total of zero.
            if (cursor.getString(2) == null)
                lPedido.setValorTotal(new BigDecimal(0));
            else
                lPedido.setValorTotal(new BigDecimal(cursor.getString(2)));
        }

        cursor.close();

        DBConexao.close();

        return lPedido;
    }

    /**
     * Finds the lowest-numbered order with no pedido_empresa row matching both its number
     * (numero_pedido_pda) and its client, then loads that order's basic data and items. The error
     * text from encontrar is ignored, so the caller gets the Pedido even when loading failed.
     */
    public Pedido ultimoPedidoSemPedidoEmpresa() {
        Pedido lPedido = new Pedido();

        String lstSQL;
        SQLiteDatabase Conexao;
        Cursor cursor;
        String[] larParam;
        larParam = new String[]{};

        Conexao = DBConexao.open();

        lstSQL = "SELECT MIN(p.numero) " +
                 "FROM   pedido p " +
                        "LEFT JOIN pedido_empresa pe ON pe.numero_pedido_pda = p.numero AND " +
                                                       "pe.codigo_cliente = p.codigo_cliente " +
                 "WHERE  pe.numero_pedido_pda IS NULL";

        cursor = Conexao.rawQuery(lstSQL, larParam);

        if (cursor.moveToFirst()) {
            int lNumeroUltimoPedidoSemPedidoEmpresa = cursor.getInt(0);

            lPedido.setNumero(lNumeroUltimoPedidoSemPedidoEmpresa);

            encontrar(lPedido, true);
        }

        cursor.close();

        DBConexao.close();

        return lPedido;
    }

    /**
     * Returns the client's highest-numbered order loaded with basic data, or null if the client
     * has none. The query filters on a single client, so the distinct count is 0 or 1 and tells
     * whether any order exists, while MAX(numero) gives the number to load.
     */
    public Pedido encontrarUltimoPedidoCliente(Cliente pCliente) {
        String lstSQL;
        Pedido lPedido;
        SQLiteDatabase db;
        Cursor cursor;

        lPedido = null;

        db = DBConexao.open();

        lstSQL = "SELECT COUNT(DISTINCT p.codigo_cliente), MAX(p.numero) " +
                        "FROM   pedido p " +
                        "WHERE  p.codigo_cliente = ?";

        cursor = db.rawQuery(lstSQL, new String[]{String.valueOf(pCliente.getCodigo())});

        cursor.getCount();

        if (cursor.moveToFirst()) {
            if (cursor.getInt(0) > 0) {
                lPedido = new Pedido();

                lPedido.setNumero(cursor.getInt(1));

                encontrar(lPedido, true);
            }
        }

        cursor.close();

        DBConexao.close();

        return lPedido;
    }

}
