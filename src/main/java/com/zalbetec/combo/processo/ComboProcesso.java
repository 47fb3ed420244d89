/*
 * Forwards each read and each XML table update to one ComboSQLite instance created in the
 * constructor, adding no logic of its own.
 */
package com.zalbetec.combo.processo;

import com.zalbetec.combo.persistencia.ComboSQLite;
import com.zalbetec.ormob.ORObject;

import java.util.ArrayList;

public class ComboProcesso {
	
	private ComboSQLite comboSQLite;
	
	public ComboProcesso() {
		comboSQLite = new ComboSQLite();
	}
	
	public ArrayList<ORObject> obter() {
		return comboSQLite.obter();
	}
	
	public ORObject obter(int codigo) {
		return comboSQLite.obter(codigo);
	}
	
	/**
	 * Replaces only the combo table; groups and products are refreshed by the two methods below.
	 */
	public String atualizar(StringBuilder xmlLista) {
		return comboSQLite.povoar(xmlLista);
	}
	
	public String atualizarComboGrupoProduto(StringBuilder xmlLista) {
		return comboSQLite.povoarComboGrupoProduto(xmlLista);
	}
	
	public String atualizarComboProduto(StringBuilder xmlLista) {
		return comboSQLite.povoarComboProduto(xmlLista);
	}
}
