/*
 * Keeps local SQLite copies of company orders and their items in pedido_empresa and
 * pedido_empresa_item, and reads them back joined with client, product and the device's own
 * orders. The two populate methods replace a whole table from an XML list inside one transaction,
 * while obter, obterPorCliente and both encontrar overloads only read. Each public method opens
 * the connection through DBConexao at its start and closes it before returning. In the summary
 * queries a company order is tied to a device order when both numero_pedido_pda and the client
 * code match.
 */
package com.zalbetec.pedido.persistencia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.pedido.modelo.PedidoEmpresa;
import com.zalbetec.pedido.modelo.PedidoEmpresaItem;
import com.zalbetec.pedido.modelo.PedidoEmpresaItemLista;
import com.zalbetec.pedido.modelo.PedidoEmpresaLista;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class PedidoEmpresaSQLite {
    /**
     * Replaces every row of pedido_empresa with the orders parsed from pstXMLLista. Returns an
     * empty string on success, or the exception message wrapped in ERRO tags on failure. The
     * delete, the parsing and the inserts all share one transaction, so any failure rolls the
     * table back to its earlier rows.
     */
    public String povoar(StringBuilder pstXMLLista) {
        String lstErro = "";
        SQLiteDatabase db = DBConexao.open();

        try {
            db.beginTransaction();
            try {
            // The delete runs before the list is read, so an XML list with no orders still commits
            // an empty table.
            db.execSQL("DELETE FROM pedido_empresa");
            Iterator<PedidoEmpresa> it = new PedidoEmpresaLista(pstXMLLista);
            // The insert statement is compiled only when there is at least one order, and the loop
            // reuses it for every row.
            if (it.hasNext()) {
                SQLiteStatement sqlInsert = db.compileStatement("INSERT INTO pedido_empresa(numero, data, codigo_cliente, numero_pedido_pda) VALUES(?, ?, ?, ?)");
                try {
                while(it.hasNext()) {
                    PedidoEmpresa lPedidoEmpresa = it.next();
                    sqlInsert.bindLong(1, lPedidoEmpresa.getNumero());
                    // The date is stored as epoch milliseconds, the same form the read methods
                    // turn back into a Date with getLong.
                    sqlInsert.bindLong(2, lPedidoEmpresa.getData().getTime());
                    sqlInsert.bindLong(3, lPedidoEmpresa.getCodigoCliente());
                    sqlInsert.bindLong(4, lPedidoEmpresa.getNumeroPedidoPDA());
                    sqlInsert.execute();
                    sqlInsert.clearBindings();
                }
                } finally {
                    sqlInsert.close();
                }
            }
            // Reached only if every insert succeeded. Without it, endTransaction rolls everything
            // back, including the delete.
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            // If getMessage() returns null, the concatenation yields "<ERRO>null</ERRO>".
            lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
        }
        // Every Exception is caught above, so the connection is closed on both the success path
        // and the error path.
        DBConexao.close();
        return lstErro;
    }

    /**
     * Follows the same replace-all pattern as povoar, for pedido_empresa_item, with errors
     * reported the same way.
     */
    public String povoarItem(StringBuilder pstXMLLista) {
        String lstErro = "";
        SQLiteDatabase db = DBConexao.open();

        try {
            db.beginTransaction();
            try {
            db.execSQL("DELETE FROM pedido_empresa_item");
            Iterator<PedidoEmpresaItem> it = new PedidoEmpresaItemLista(pstXMLLista);
            if (it.hasNext()) {
                SQLiteStatement sqlInsert = db.compileStatement("INSERT INTO pedido_empresa_item(numero_pedido, codigo_produto, quantidade, valor_unitario) VALUES(?, ?, ?, ?)");
                try {
                while(it.hasNext()) {
                    PedidoEmpresaItem lPedidoEmpresaItem = it.next();
                    sqlInsert.bindLong(1, lPedidoEmpresaItem.getNumeroPedido());
                    sqlInsert.bindLong(2, lPedidoEmpresaItem.getCodigoProduto());
                    sqlInsert.bindLong(3, lPedidoEmpresaItem.getQuantidade());
                    // The unit value is bound as a double, so it is stored as a REAL, and later
                    // reads get it back as decimal text through getString.
                    sqlInsert.bindDouble(4, lPedidoEmpresaItem.getValorUnitario().doubleValue());
                    sqlInsert.execute();
                    sqlInsert.clearBindings();
                }
                } finally {
                    sqlInsert.close();
                }
            }
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            lstErro = "<ERRO>" + e.getMessage() + "</ERRO>";
        }
        DBConexao.close();
        return lstErro;
    }

    /**
     * Lists every company order, highest number first, with client details and the item count and
     * total from its own items. When they exist, it adds the linked device order's number, date,
     * item count and total.
     */
    public ArrayList<ORObject> obter() {
        ArrayList<ORObject> lasPedidoEmpresa = new ArrayList<>();

        SQLiteDatabase db = DBConexao.open();
        // Worked example: company order 7 with items (2 × 10.5) and (1 × 4) gives qtd_item 2 and
        // valor_pedido 25.0. The INNER JOIN on the item aggregate drops orders with no items. The
        // LEFT JOINs keep an order whose client or device order is absent, leaving those columns
        // null.
        Cursor cursor = db.rawQuery(
            "SELECT pe.numero, pe.data, pe.codigo_cliente, c.nome, c.endereco, c.cidade, c.uf," +
                    " ipe.qtd_item, ipe.valor_pedido, p.numero, p.data_hora, ip.qtd_item, ip.valor_pedido" +
                    " FROM   pedido_empresa pe" +
                    "          INNER JOIN (" +
                    "            SELECT ipe.numero_pedido, COUNT(*) qtd_item, SUM(ipe.quantidade * ipe.valor_unitario) valor_pedido" +
                    "            FROM   pedido_empresa_item ipe" +
                    "            GROUP BY ipe.numero_pedido" +
                    "          ) ipe ON ipe.numero_pedido = pe.numero" +
                    "          LEFT JOIN cliente c ON c.codigo = pe.codigo_cliente" +
                    "          LEFT JOIN pedido p ON p.numero = pe.numero_pedido_pda AND p.codigo_cliente = pe.codigo_cliente" +
                    "          LEFT JOIN (" +
                    "            SELECT ip.numero_pedido, COUNT(*) qtd_item, SUM(ip.quantidade * ip.valor_unitario) valor_pedido" +
                    "            FROM    item_pedido ip" +
                    "            GROUP BY ip.numero_pedido" +
                    "            ) ip ON ip.numero_pedido = p.numero" +
                    " ORDER BY pe.numero DESC " , new String[]{
        });
        if (cursor.moveToFirst()) {
            do {
                PedidoEmpresa lPedidoEmpresa = new PedidoEmpresa();
                lPedidoEmpresa.setNumero(Integer.parseInt(cursor.getString(0)));
                lPedidoEmpresa.setData(new Date(cursor.getLong(1)));
                lPedidoEmpresa.setCodigoCliente(Integer.parseInt(cursor.getString(2)));
                lPedidoEmpresa.setNomeCliente(cursor.getString(3));
                lPedidoEmpresa.setEnderecoCliente(cursor.getString(4));
                // With no matching client row, both parts are null and the concatenation produces
                // the text "null/null".
                lPedidoEmpresa.setCidadeUFCliente(cursor.getString(5) + "/" + cursor.getString(6));
                lPedidoEmpresa.setQtdItem(Integer.parseInt(cursor.getString(7)));
                // The BigDecimal is built from the text of the SUM, so it keeps the digits SQLite
                // returns instead of parsing a Java double.
                lPedidoEmpresa.setValor(new BigDecimal(cursor.getString(8)));
                // Column 9 is null when no device order matched on both number and client. In that
                // case the PDA fields are left untouched.
                if (!cursor.isNull(9)) {
                    lPedidoEmpresa.setNumeroPedidoPDA(Integer.parseInt(cursor.getString(9)));
                    lPedidoEmpresa.setDataPDA(new Date(cursor.getLong(10)));
                    // Column 11 is null when the device order exists but has no rows in
                    // item_pedido, so only its number and date are set.
                    if (!cursor.isNull(11)) {
                        lPedidoEmpresa.setQtdItemPDA(Integer.parseInt(cursor.getString(11)));
                        lPedidoEmpresa.setValorPDA(new BigDecimal(cursor.getString(12)));
                    }
                }
                lasPedidoEmpresa.add(lPedidoEmpresa);
            } while(cursor.moveToNext());
        }
        cursor.close();
        DBConexao.close();

        return lasPedidoEmpresa;
    }

    /**
     * Uses the same query and row mapping as obter, restricted to one client. codigoCliente is
     * bound as text and compared with pe.codigo_cliente.
     */
    public ArrayList<ORObject> obterPorCliente(String codigoCliente) {
        ArrayList<ORObject> lasPedidoEmpresa = new ArrayList<>();

        SQLiteDatabase db = DBConexao.open();
        Cursor cursor = db.rawQuery(
            "SELECT pe.numero, pe.data, pe.codigo_cliente, c.nome, c.endereco, c.cidade, c.uf," +
                    " ipe.qtd_item, ipe.valor_pedido, p.numero, p.data_hora, ip.qtd_item, ip.valor_pedido" +
                    " FROM   pedido_empresa pe" +
                    "          INNER JOIN (" +
                    "            SELECT ipe.numero_pedido, COUNT(*) qtd_item, SUM(ipe.quantidade * ipe.valor_unitario) valor_pedido" +
                    "            FROM   pedido_empresa_item ipe" +
                    "            GROUP BY ipe.numero_pedido" +
                    "          ) ipe ON ipe.numero_pedido = pe.numero" +
                    "          LEFT JOIN cliente c ON c.codigo = pe.codigo_cliente" +
                    "          LEFT JOIN pedido p ON p.numero = pe.numero_pedido_pda AND p.codigo_cliente = pe.codigo_cliente" +
                    "          LEFT JOIN (" +
                    "            SELECT ip.numero_pedido, COUNT(*) qtd_item, SUM(ip.quantidade * ip.valor_unitario) valor_pedido" +
                    "            FROM    item_pedido ip" +
                    "            GROUP BY ip.numero_pedido" +
                    "            ) ip ON ip.numero_pedido = p.numero" +
                    " WHERE  pe.codigo_cliente = ?" +
                    "ORDER BY pe.numero DESC " , new String[]{
            codigoCliente
        });
        if (cursor.moveToFirst()) {
            do {
                PedidoEmpresa lPedidoEmpresa = new PedidoEmpresa();
                lPedidoEmpresa.setNumero(Integer.parseInt(cursor.getString(0)));
                lPedidoEmpresa.setData(new Date(cursor.getLong(1)));
                lPedidoEmpresa.setCodigoCliente(Integer.parseInt(cursor.getString(2)));
                lPedidoEmpresa.setNomeCliente(cursor.getString(3));
                lPedidoEmpresa.setEnderecoCliente(cursor.getString(4));
                lPedidoEmpresa.setCidadeUFCliente(cursor.getString(5) + "/" + cursor.getString(6));
                lPedidoEmpresa.setQtdItem(Integer.parseInt(cursor.getString(7)));
                lPedidoEmpresa.setValor(new BigDecimal(cursor.getString(8)));
                if (!cursor.isNull(9)) {
                    lPedidoEmpresa.setNumeroPedidoPDA(Integer.parseInt(cursor.getString(9)));
                    lPedidoEmpresa.setDataPDA(new Date(cursor.getLong(10)));
                    if (!cursor.isNull(11)) {
                        lPedidoEmpresa.setQtdItemPDA(Integer.parseInt(cursor.getString(11)));
                        lPedidoEmpresa.setValorPDA(new BigDecimal(cursor.getString(12)));
                    }
                }
                lasPedidoEmpresa.add(lPedidoEmpresa);
            } while(cursor.moveToNext());
        }
        cursor.close();
        DBConexao.close();

        return lasPedidoEmpresa;
    }

    /**
     * Loads one company order by the number already set on pPedidoEmpresa. It fills the header
     * fields, the order's items, and the device-order items not covered by any company order
     * linked to that device order. Returns "ERRO, Pedido não encontrado!" when the number is
     * absent. Otherwise it returns the strings from addItem and addItemNaoAtendido joined
     * together.
     */
    public String encontrar(PedidoEmpresa pPedidoEmpresa) {
        // Clearing first keeps repeated calls on the same object from accumulating duplicate
        // items.
        pPedidoEmpresa.getListaItem().clear();
        pPedidoEmpresa.getListaItemNaoAtendido().clear();
        String lstErro = "";

        SQLiteDatabase db = DBConexao.open();
        // This query adds pe.numero_pedido_pda as column 9, so every later column index is one
        // higher than in obter.
        Cursor cursor = db.rawQuery(
            "SELECT pe.numero, pe.data, pe.codigo_cliente, c.nome, c.endereco, c.cidade, c.uf," +
                    " ipe.qtd_item, ipe.valor_pedido, pe.numero_pedido_pda, p.numero, p.data_hora, ip.qtd_item, ip.valor_pedido" +
                    " FROM   pedido_empresa pe" +
                    "          INNER JOIN (" +
                    "            SELECT ipe.numero_pedido, COUNT(*) qtd_item, SUM(ipe.quantidade * ipe.valor_unitario) valor_pedido" +
                    "            FROM   pedido_empresa_item ipe" +
                    "            GROUP BY ipe.numero_pedido" +
                    "          ) ipe ON ipe.numero_pedido = pe.numero" +
                    "          LEFT JOIN cliente c ON c.codigo = pe.codigo_cliente" +
                    "          LEFT JOIN pedido p ON p.numero = pe.numero_pedido_pda AND p.codigo_cliente = pe.codigo_cliente" +
                    "          LEFT JOIN (" +
                    "            SELECT ip.numero_pedido, COUNT(*) qtd_item, SUM(ip.quantidade * ip.valor_unitario) valor_pedido" +
                    "            FROM    item_pedido ip" +
                    "            GROUP BY ip.numero_pedido" +
                    "            ) ip ON ip.numero_pedido = p.numero" +
                    " WHERE  pe.numero = ?", new String[]{
            String.valueOf(pPedidoEmpresa.getNumero())
        });
        if (!cursor.moveToFirst())
        {
            lstErro = "ERRO, Pedido não encontrado!";
        } else {
            pPedidoEmpresa.setNumero(Integer.parseInt(cursor.getString(0)));
            pPedidoEmpresa.setData(new Date(cursor.getLong(1)));
            pPedidoEmpresa.setCodigoCliente(Integer.parseInt(cursor.getString(2)));
            pPedidoEmpresa.setNomeCliente(cursor.getString(3));
            pPedidoEmpresa.setEnderecoCliente(cursor.getString(4));
            pPedidoEmpresa.setCidadeUFCliente(cursor.getString(5) + "/" + cursor.getString(6));
            pPedidoEmpresa.setQtdItem(Integer.parseInt(cursor.getString(7)));
            pPedidoEmpresa.setValor(new BigDecimal(cursor.getString(8)));
            // The stored link number is kept through setNumeroPedido even when no device order
            // matched it.
            pPedidoEmpresa.setNumeroPedido(Integer.parseInt(cursor.getString(9)));
            if (!cursor.isNull(10)) {
                pPedidoEmpresa.setNumeroPedidoPDA(Integer.parseInt(cursor.getString(10)));
                pPedidoEmpresa.setDataPDA(new Date(cursor.getLong(11)));
                if (!cursor.isNull(12)) {
                    pPedidoEmpresa.setQtdItemPDA(Integer.parseInt(cursor.getString(12)));
                    pPedidoEmpresa.setValorPDA(new BigDecimal(cursor.getString(13)));
                }
            }
            // The cursor is closed here because the variable is reassigned to the next query
            // below.
            cursor.close();

            // The INNER JOIN with produto leaves out any item whose product code has no row in
            // produto.
            cursor = db.rawQuery(
                "SELECT i.codigo_produto, p.codigo_barra, p.descricao, i.quantidade, i.valor_unitario" +
                        " FROM   pedido_empresa_item i" +
                        "          INNER JOIN produto p ON p.codigo = i.codigo_produto" +
                        " WHERE  i.numero_pedido = ?", new String[]{
                String.valueOf(pPedidoEmpresa.getNumero())
            });
            if (cursor.moveToFirst()) {
                do {
                    PedidoEmpresaItem lPedidoEmpresaItem = new PedidoEmpresaItem();
                    lPedidoEmpresaItem.setNumeroPedido(pPedidoEmpresa.getNumero());
                    lPedidoEmpresaItem.setCodigoProduto(cursor.getInt(0));
                    lPedidoEmpresaItem.setCodigoBarraProduto(cursor.getString(1));
                    lPedidoEmpresaItem.setDescricaoProduto(cursor.getString(2));
                    lPedidoEmpresaItem.setQuantidade(cursor.getInt(3));
                    lPedidoEmpresaItem.setValorUnitario(new BigDecimal(cursor.getString(4)));
                    lstErro += pPedidoEmpresa.addItem(lPedidoEmpresaItem);
                } while(cursor.moveToNext());
            }
            cursor.close();

            // Selects the device order's items whose product appears in no company order linked to
            // that same device order number, whichever company order it is. Example: device order
            // 40 holds products 1, 2 and 3, and company orders 7 and 9 both link to 40 and hold
            // products 1 and 3 between them. Only product 2 is returned.
            cursor = db.rawQuery(
                "SELECT i.codigo_produto, p.codigo_barra, p.descricao, i.quantidade, i.valor_unitario" +
                        " FROM   item_pedido i " +
                        "          INNER JOIN produto p ON p.codigo = i.codigo_produto" +
                        " WHERE  i.numero_pedido = ? AND" +
                        "        i.codigo_produto NOT IN (" +
                        "           SELECT pei.codigo_produto" +
                        "           FROM  pedido_empresa_item pei" +
                        "                    INNER JOIN pedido_empresa pe ON pe.numero = pei.numero_pedido" +
                        "           WHERE pe.numero_pedido_pda = i.numero_pedido) ", new String[]{
                String.valueOf(pPedidoEmpresa.getNumeroPedidoPDA())
            });
            if (cursor.moveToFirst()) {
                do {
                    PedidoEmpresaItem lPedidoEmpresaItem = new PedidoEmpresaItem();
                    // These items carry the device order number rather than the company order
                    // number.
                    lPedidoEmpresaItem.setNumeroPedido(pPedidoEmpresa.getNumeroPedidoPDA());
                    lPedidoEmpresaItem.setCodigoProduto(cursor.getInt(0));
                    lPedidoEmpresaItem.setCodigoBarraProduto(cursor.getString(1));
                    lPedidoEmpresaItem.setDescricaoProduto(cursor.getString(2));
                    lPedidoEmpresaItem.setQuantidade(cursor.getInt(3));
                    lPedidoEmpresaItem.setValorUnitario(new BigDecimal(cursor.getString(4)));
                    lstErro += pPedidoEmpresa.addItemNaoAtendido(lPedidoEmpresaItem);
                } while(cursor.moveToNext());
            }
        }
        // In the not-found branch this closes the first cursor. Otherwise it closes the third one,
        // since the first two were already closed.
        cursor.close();
        DBConexao.close();

        return lstErro;
    }

    /**
     * Finds a company order linked to the given device order number and loads it fully, or returns
     * null when none links to it. Only the first matching row is used, and the error text from the
     * nested encontrar is discarded.
     */
    public PedidoEmpresa encontrar(Pedido pPedido) {
        PedidoEmpresa lPedidoEmpresa = null;

        SQLiteDatabase db = DBConexao.open();
        Cursor cursor = db.rawQuery("SELECT pe.numero FROM pedido_empresa pe WHERE pe.numero_pedido_pda = ?", new String[]{
            String.valueOf(pPedido.getNumero())
        });
        if (cursor.moveToFirst())
        {
            lPedidoEmpresa = new PedidoEmpresa();
            lPedidoEmpresa.setNumero(cursor.getInt(0));
            // The nested call opens and closes DBConexao on its own while this method's cursor is
            // still open.
            encontrar(lPedidoEmpresa);
        }
        cursor.close();
        DBConexao.close();

        return lPedidoEmpresa;
    }

}
