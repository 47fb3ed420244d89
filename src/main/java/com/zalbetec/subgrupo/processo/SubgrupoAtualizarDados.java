package com.zalbetec.subgrupo.processo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.subgrupo.persistencia.SubgrupoSQLite;

import java.util.ArrayList;

/**
 * Classe que contém as rotinas de acesso ao banco de dados para efetuar a carga e obtenção dos dados de tabela de Subgrupo.
 */
public class SubgrupoAtualizarDados {
	
	//Objetos Auxiliares
	private SubgrupoSQLite subgrupoSQLite;
	
	/**
	 * Construtor padrão da classe que não possui funcionalidades
	 */
	public SubgrupoAtualizarDados() {
	}
	
	/**
	 * Povoa a tabela de Subgrupo conectando-se ao banco de dados e efetua a carga dos dados contidos em um StringBuilder
	 * @param pstXMLLista. Informa como parâmetro um StringBuilder de adicionar na tabela de Subgrupo
	 * @return String. Retorna uma String de Erro
	 */
	public String atualizar(StringBuilder pstXMLLista){
		// A new SubgrupoSQLite is created on every call, so nothing carries over between loads.
		// The string from povoar is passed back to the caller unchanged.
		subgrupoSQLite = new SubgrupoSQLite();
		return(subgrupoSQLite.povoar(pstXMLLista));
	}

	/**
	 * Obtém os dados da tabela Subgrupo e retorna todos os registros encontrados
	 * @param pboResultadoPorCodigo. Informa como parâmetro a flag de ordenação por código e nome do Subgrupo
	 * @return ArrayList<ORObject>. Array contento os dados de todos os registros obtidos na tabela Subgrupo
	 */
	public ArrayList<ORObject> obter(boolean pboResultadoPorCodigo){
		// Same pattern as atualizar: the flag is passed straight through to SubgrupoSQLite.obter.
		subgrupoSQLite = new SubgrupoSQLite();
		return(subgrupoSQLite.obter(pboResultadoPorCodigo));
	}
}
