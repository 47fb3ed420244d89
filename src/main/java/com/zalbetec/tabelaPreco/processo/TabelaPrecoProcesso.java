package com.zalbetec.tabelaPreco.processo;

import com.zalbetec.tabelaPreco.modelo.TabelaPreco;
import com.zalbetec.tabelaPreco.persistencia.TabelaPrecoSQLite;

/**
 * Regras de tabela de preço, sobre TabelaPrecoSQLite.
 */
public class TabelaPrecoProcesso
{
	private TabelaPrecoSQLite tabelaPrecoSQLite;

	public TabelaPrecoProcesso()
	{
		tabelaPrecoSQLite = new TabelaPrecoSQLite();
	}

	/**
	 * Troca todas as tabelas de preço pelos itens <tab> da lista, que são retirados do
	 * StringBuilder. Devolve "" ou "<ERRO>mensagem</ERRO>".
	 */
	public String atualizar(StringBuilder pstXMLLista)
	{
		return tabelaPrecoSQLite.povoar(pstXMLLista);
	}

	/**
	 * Primeira tabela cujo marcador é um marcador do cliente e combina (LIKE) com pstMarcador;
	 * null quando não há.
	 */
	public TabelaPreco obterPorCliente(int pinCodigoCliente, String pstMarcador)
	{
		return tabelaPrecoSQLite.obterPorCliente(pinCodigoCliente, pstMarcador);
	}
}
