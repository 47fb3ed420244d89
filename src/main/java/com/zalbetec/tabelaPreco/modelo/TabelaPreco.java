package com.zalbetec.tabelaPreco.modelo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;

/**
 * Classe do objeto Tabela de Preço, que auxilia o aplicativo comercial ao controle das
 * tabelas filtradas para cada cliente na aplicação de vendas!
 */
public class TabelaPreco extends ORObject {
	
	//Atributos
	private static final long serialVersionUID = 1L;
	/**
	 * Element name that wraps one record. TabelaPrecoLista searches for "<tab" and "</tab>" built
	 * from it, so changing it changes the wire format.
	 */
	public static final String cXML		= "tab";
	/**
	 * -1 marks a record with no code, and toXML writes nothing for it.
	 */
	private int codigo						= -1;
	private String nome						= "";
	private String marcador		  			= "";
	private String marcadorEquipe 			= "";
	private Boolean tabelaPadrao 			= false;
	/**
	 * -1 means no rebaixa table. It is stored in SQLite as NULL and is what fromXML sets for a
	 * missing or empty ctr tag.
	 */
	private int codigoTabelaRebaixa			= -1;
	
	/**
	 * Construtor padrão da classe Tabela de Preço
	 */
	public TabelaPreco() {
	}

	/**
	 * Códigos de referência de Tabelas de Preço para o aplicativo comercial
	 * @return int. Retorna o código da Tabela de Preço
	 */
	public int getCodigo() {
		return codigo;
	}

	/**
	 * Códigos de referência de Tabelas de Preço para o aplicativo comercial
	 * @param codigo. Informa o código da Tabela de Preço
	 */
	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	/**
	 * Nome baseado do código de Tabela de Preço utilizado no aplicativo comercial
	 * @return String. Retorna o nome da Tabela de Preço
	 */
	public String getNome() {
		return nome;
	}

	/**
	 * Nome baseado do código de Tabela de Preço utilizado no aplicativo comercial
	 * @param nome. Informa o nome da Tabela de Preço
	 */
	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * Marcador da Tabela de Preço, filtrado pelo aplicativo comercial
	 * @return String. Retorna o marcador da Tabela de Preço
	 */
	public String getMarcador() {
		return marcador;
	}

	/**
	 * Marcador da Tabela de Preço, filtrado pelo aplicativo comercial
	 * @param marcador. Informa o marcador da Tabela de Preço
	 */
	public void setMarcador(String marcador) {
		this.marcador = marcador;
	}

	/**
	 * Marcador da Equipe de Tabela de Preço, filtrado pelo aplicativo comercial
	 * @return String. Retorna o marcador da equipe Tabela de Preço
	 */
	public String getMarcadorEquipe() {
		return marcadorEquipe;
	}

	/**
	 * Marcador da Equipe de Tabela de Preço, filtrado pelo aplicativo comercial
	 * @param marcadorEquipe. Informa o marcador da equipe Tabela de Preço
	 */
	public void setMarcadorEquipe(String marcadorEquipe) {
		this.marcadorEquipe = marcadorEquipe;
	}

	/**
	 * Dita o status se a Tabela de Preço é ou não do tipo padrão para controle do aplicativo comercial
	 * @return Boolean. Retorna o Status se a Tabela de Preço é padrão para o aplicativo comercial
	 */
	public Boolean getTabelaPadrao() {
		return tabelaPadrao;
	}

	/**
	 * Dita o status se a Tabela de Preço é ou não do tipo padrão para controle do aplicativo comercial
	 * @param tabelaPadrao. Informa o Status se a Tabela de Preço é padrão
	 */
	public void setTabelaPadrao(Boolean tabelaPadrao) {
		this.tabelaPadrao = tabelaPadrao;
	}

	/**
	 * Código de referência da Tabela de Preço de rebaixa
	 * @return int. Retorna o código da Tabela de Preço de rebaixa
	 */
	public int getCodigoTabelaRebaixa() {
		return codigoTabelaRebaixa;
	}

	/**
	 * Código de referência da Tabela de Preço de rebaixa
	 * @param codigoTabelaRebaixa. Informa o código da Tabela de Preço de rebaixa
	 */
	public void setCodigoTabelaRebaixa(int codigoTabelaRebaixa) {
		this.codigoTabelaRebaixa = codigoTabelaRebaixa;
	}

	/**
	 * Converte um objeto de Tabela de Preço para String - com suporte a ArrayAdapter
	 * @return String. Retorna uma String em um formato específico de um objeto de Tabela de Preço
	 */
	@Override
	public String toString() {
		// Produces "nome-codigo", for example "A-3", which is what an ArrayAdapter displays.
		return nome + "-" + codigo;
	}

	/**
	 * Converte um objeto de Tabela de Preço em um XML
	 * @return String. Retorna uma String XML de um objeto de Tabela de Preço
	 */
	@Override
	public String toXML() {
		String lstXML = "";
			
		// A record whose code is still -1 serializes to an empty string, so unset objects drop out
		// of a list.
		if (getCodigo() != -1) {
			lstXML = lstXML +					"<" + cXML + ">" +
												"<cod>" + getCodigo() + "</cod>" +
												"<nom>" + XML.normalizar(getNome()) + "</nom>"+
												"<mar>" + XML.normalizar(getMarcador()) + "</mar>" +
												"<mre>" + XML.normalizar(getMarcadorEquipe()) + "</mre>" +
												"<tpd>" + XML.normalizar(getTabelaPadrao().booleanValue()) + "</tpd>" +
												"<ctr>" + getCodigoTabelaRebaixa() + "</ctr>" +
										"</" + cXML + ">";		
		}
		return(lstXML);
	}

	/**
	 * Converte um objeto de Tabela de Preço de um XML
	 * @param pstTag. Informa como parâmetro um registro em XML para conversão em um objeto de Tabela de Preço
	 * @return String. Retorna uma String de Erro
	 */
	@Override
	public String fromXML(String pstTag) {
		// An empty string means success. A parse failure is returned as the exception message
		// instead of being thrown, and fields assigned before the failure keep their new values.
		String lstErro = "";
		
		try	{
			codigo		= Integer.parseInt(XML.getTagValue(pstTag,"cod"));
			nome			= XML.desnormalizar(XML.getTagValue(pstTag,"nom"));
			marcador 		= XML.desnormalizar(XML.getTagValue(pstTag,"mar"));
			marcadorEquipe 	= XML.desnormalizar(XML.getTagValue(pstTag,"mre"));
			// Any nonzero value gives true; only 0 gives false.
			tabelaPadrao	= Integer.parseInt(XML.getTagValue(pstTag,"tpd"))==0 ? false : true;
			
			// ctr is optional: a missing or empty tag leaves -1 instead of failing the parse.
			if (XML.getTagValue(pstTag,"ctr") == null || XML.getTagValue(pstTag,"ctr").isEmpty()) {
				codigoTabelaRebaixa = -1;
			} else {
				codigoTabelaRebaixa	= Integer.parseInt(XML.getTagValue(pstTag,"ctr"));
			}			
			
		} catch(Exception e) {
			lstErro = e.getMessage();
		}
		return(lstErro);
	}

	/**
	 * Método que efetua o Hash padrão de um objeto de Tabela de Preço
	 * @return int. Retorna um Hash para um objeto de Tabela de Preço
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same fields as equals, codigo and nome. For example, codigo 5 with nome null
		// gives 31 * (31 + 5) + 0 = 1116.
		result = prime * result + codigo;
		result = prime * result + ((nome == null) ? 0 : nome.hashCode());
		return result;
	}

	/**
	 * Método padrão para comparação dos objetos de Tabela de Preço
	 * @return boolean. Retorna se os dois objetos de Tabela de Preço são iguais
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		TabelaPreco other = (TabelaPreco) obj;
		if (codigo != other.codigo)
			return false;
		if (nome == null) {
			if (other.nome != null)
				return false;
		} else if (!nome.equals(other.nome))
			return false;
		
		return true;
	}
}
