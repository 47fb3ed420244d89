package com.zalbetec.tabelaPreco.processo;

import com.zalbetec.tabelaPreco.modelo.TabelaPrecoCliente;
import com.zalbetec.tabelaPreco.persistencia.TabelaPrecoClienteSQLite;

/**
 * Regras das tabelas de preço por cliente, sobre TabelaPrecoClienteSQLite.
 */
public class TabelaPrecoClienteProcesso
{
	private TabelaPrecoClienteSQLite tabelaPrecoClienteSQLite;

	public TabelaPrecoClienteProcesso()
	{
		tabelaPrecoClienteSQLite = new TabelaPrecoClienteSQLite();
	}

	/**
	 * Troca todas as ligações tabela/cliente pelos itens <tpc> da lista, que são retirados do
	 * StringBuilder. Devolve "" ou "<ERRO>mensagem</ERRO>".
	 */
	public String atualizar(StringBuilder pstXMLLista)
	{
		return tabelaPrecoClienteSQLite.povoar(pstXMLLista);
	}

	/**
	 * Primeira tabela de preço ligada ao cliente cujo marcador combina (LIKE) com pstMarcador;
	 * null quando não há.
	 */
	public TabelaPrecoCliente obterTabelaPrecoCliente(int pinCodigoCliente, String pstMarcador)
	{
		return tabelaPrecoClienteSQLite.obterTabelaPrecoCliente(pinCodigoCliente, pstMarcador);
	}
}
