/*
 * Thin pass-through over one RebaixaSQLite created in the constructor: obter, atualizar and
 * obterItem return exactly what obter, povoar and obterItem return.
 */
package com.zalbetec.rebaixa.processo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.rebaixa.modelo.RebaixaItem;
import com.zalbetec.rebaixa.persistencia.RebaixaSQLite;

import java.util.ArrayList;

public class RebaixaProcesso {
	private RebaixaSQLite rebaixaSQLite;

	public RebaixaProcesso() {
		rebaixaSQLite = new RebaixaSQLite();
	}

	public ArrayList<ORObject> obter() {
		return rebaixaSQLite.obter();
	}
	
	public String atualizar(StringBuilder xmlLista) {
		return rebaixaSQLite.povoar(xmlLista);
	}
	
	public RebaixaItem obterItem(int pintProduto) {
		return rebaixaSQLite.obterItem(pintProduto);
	}
}
