/*
 * Forwards every client query and update to one ClienteSQLite instance, which the constructor
 * creates, so the screens can build this class with no arguments. The atualizar methods and
 * sincronizar pass XML on and return the String the persistence layer gives back. The obter
 * methods return lists of objects or city names. Views treat an empty String from encontrar and
 * sincronizar as success.
 */
package com.zalbetec.cliente.processo;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.cliente.persistencia.ClienteSQLite;
import com.zalbetec.ormob.ORObject;

import java.util.ArrayList;
import java.util.List;

public class ClienteAtualizarDados {
	private ClienteSQLite clienteSQLite;

	public ClienteAtualizarDados() {
		super();
		clienteSQLite = new ClienteSQLite();
	}

	public String atualizar(StringBuilder xmlLista) {
		return clienteSQLite.povoar(xmlLista);
	}

	public String atualizarClienteMarcador(StringBuilder xmlLista) {
		return clienteSQLite.povoarClienteMarcador(xmlLista);
	}

	public String atualizarClienteMarcadorProduto(StringBuilder xmlLista) {
		return clienteSQLite.povoarClienteMarcadorProduto(xmlLista);
	}
	
    public String encontrar(Cliente cliente) {
    	return clienteSQLite.encontrar(cliente);
    }
	
	public ArrayList<ORObject> obter() {
		// Uses the same query as obterPorCidade, but with an empty city string instead of a city
		// name.
		return clienteSQLite.obter("");
	}

	public ArrayList<ORObject> obterPorCidade(String pstCidade) {
		return clienteSQLite.obter(pstCidade);
	}

	public List<ORObject> obterPorEncarte() {
		return clienteSQLite.obterPorEncarte();
	}

	public ArrayList<String> obterCidades() {
		return clienteSQLite.obterCidades();
	}
	
	public ArrayList<ORObject> obterClienteMarcador(Cliente pCliente) {
		return clienteSQLite.obterClienteMarcador(pCliente);
	}

	public String sincronizar(String pstXMLLista) {
		return clienteSQLite.sincronizar(pstXMLLista);
	}
}
