package com.zalbetec.tabelaPreco.modelo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;

/**
 * Classe do objeto Tabela de Preço do Cliente, que relaciona uma Tabela de Preço
 * ao código de um cliente na aplicação de vendas!
 */
public class TabelaPrecoCliente extends ORObject {

	//Atributos
	private static final long serialVersionUID = 1L;
	/**
	 * Element name of one record. TabelaPrecoClienteLista searches for "<tpc" and "</tpc>" built
	 * from it.
	 */
	public static final String cXML	= "tpc";
	private int codigoTabelaPreco 					= -1;
	private int codigoCliente 						= -1;
	
	/**
	 * Construtor padrão da classe Tabela de Preço do Cliente
	 */
	public TabelaPrecoCliente() {
	}

	/**
	 * Códigos de referência de Tabelas de Preço para o aplicativo comercial atrelado ao código do cliente.
	 * @return int. Retorna o código da Tabela de Preço
	 */
	public int getCodigoTabelaPreco() {
		return codigoTabelaPreco;
	}

	/**
	 * Códigos de referência de Tabelas de Preço para o aplicativo comercial atrelado ao código do cliente.
	 * @param codigoTabelaPreco. Informa o código da Tabela de Preço
	 */
	public void setCodigoTabelaPreco(int codigoTabelaPreco) {
		this.codigoTabelaPreco = codigoTabelaPreco;
	}

	/**
	 * Código do cliente utilizado no aplicativo comercial para filtrar a tabela especial do cliente.
	 * @return int. Retorna o código do cliente
	 */
	public int getCodigoCliente() {
		return codigoCliente;
	}

	/**
	 * Código do cliente utilizado no aplicativo comercial para filtrar a tabela especial do cliente.
	 * @param codigoCliente. Informa o código do cliente
	 */
	public void setCodigoCliente(int codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	/**
	 * Converte um objeto de Tabela de Preço do Cliente em um XML
	 * @return String. Retorna uma String XML de um objeto de Tabela de Preço do Cliente
	 */
	@Override
	public String toXML() {
		// Unlike TabelaPreco, the record is always written, even when both codes are still -1.
		String lstXML = "";
		
		lstXML = lstXML +							"<" + cXML + ">";
		lstXML = lstXML +								"<tbp>" + getCodigoTabelaPreco() + "</tbp>";
		lstXML = lstXML +								"<cli>" + getCodigoCliente() + "</cli>";
		lstXML = lstXML +							"</" + cXML + ">";

		return(lstXML);
	}

	/**
	 * Converte um objeto de Tabela de Preço do Cliente de um XML
	 * @param pstTag. Informa como parâmetro um registro em XML para conversão em um objeto de Tabela de Preço do Cliente
	 * @return String. Retorna uma String de Erro
	 */
	@Override
	public String fromXML(String pstTag) {
		// Returns an empty string on success, otherwise the exception message. A missing or
		// non-numeric tbp or cli fails the parse, and codigoTabelaPreco may already be updated
		// when cli fails.
		String lstErro = "";
		
		try	{
			codigoTabelaPreco = Integer.parseInt(XML.getTagValue(pstTag,"tbp"));
			codigoCliente = Integer.parseInt(XML.getTagValue(pstTag,"cli"));
							
		} catch(Exception e) {
			lstErro = e.getMessage();
		}
		return(lstErro);
	}

	/**
	 * Método padrão para comparação dos objetos de Tabela de Preço do Cliente
	 * @return boolean. Retorna se os dois objetos de Tabela de Preço do Cliente são iguais
	 */
	@Override
	public boolean equals(Object obj) {
		boolean resultado = true;
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TabelaPrecoCliente other = (TabelaPrecoCliente) obj;
		// Two links are equal only when both the price table code and the client code match.
		if ((codigoTabelaPreco != other.codigoTabelaPreco)
				|| (codigoCliente != other.codigoCliente))
			return false;
		return resultado;
	}

}
