/*
 * Thin access layer for company orders: each method creates a fresh storage or process object and
 * returns its result unchanged, so calls share no state beyond the field holding the last storage
 * object. ultimoPedidoNaoAtendidos chains two lookups: first the customer's latest Pedido, then
 * the company order for it.
 */
package com.zalbetec.pedido.processo;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.pedido.modelo.PedidoEmpresa;
import com.zalbetec.pedido.persistencia.PedidoEmpresaSQLite;
import com.zalbetec.pedido.persistencia.PedidoSQLite;

import java.util.ArrayList;

public class PedidoEmpresaProcesso {

    /**
     * Replaced on each call that uses it and never reused between calls.
     */
    private PedidoEmpresaSQLite pedidoEmpresaSQLite;

    public Pedido ultimoPedidoSemPedidoEmpresa() {
        PedidoSQLite pedidoSQLite = new PedidoSQLite();
        return pedidoSQLite.ultimoPedidoSemPedidoEmpresa();
    }

    public String atualizar(StringBuilder pLista) {
        this.pedidoEmpresaSQLite = new PedidoEmpresaSQLite();
        return this.pedidoEmpresaSQLite.povoar(pLista);
    }

    public String atualizarItem(StringBuilder pLista) {
        this.pedidoEmpresaSQLite = new PedidoEmpresaSQLite();
        return this.pedidoEmpresaSQLite.povoarItem(pLista);
    }

    public ArrayList<ORObject> obter() {
        this.pedidoEmpresaSQLite = new PedidoEmpresaSQLite();
        return this.pedidoEmpresaSQLite.obter();
    }

    public ArrayList<ORObject> obterPorCliente(String pCodigoCliente) {
        this.pedidoEmpresaSQLite = new PedidoEmpresaSQLite();
        return this.pedidoEmpresaSQLite.obterPorCliente(pCodigoCliente);
    }

    /**
     * Returns the storage layer's message as is; gerarPDF treats "" as found and anything else as
     * an error to return.
     */
    public String encontrar(PedidoEmpresa pPedidoEmpresa) {
        this.pedidoEmpresaSQLite = new PedidoEmpresaSQLite();
        return this.pedidoEmpresaSQLite.encontrar(pPedidoEmpresa);
    }

    public PedidoEmpresa ultimoPedidoNaoAtendidos(Cliente pCliente) {
        PedidoEmpresa lPedidoEmpresa = new PedidoEmpresa();

        PedidoProcesso lPedidoProcesso = new PedidoProcesso();
        Pedido lPedido = lPedidoProcesso.encontrarUltimoPedido(pCliente);
        // When there is no last Pedido, the new empty PedidoEmpresa is returned instead of null.
        if (lPedido != null) {
            this.pedidoEmpresaSQLite = new PedidoEmpresaSQLite();
            lPedidoEmpresa = this.pedidoEmpresaSQLite.encontrar(lPedido);
        }

        return lPedidoEmpresa;
    }

}
