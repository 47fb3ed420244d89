package com.zalbetec.vendedor.modelo;

import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;

/**
 * Vendedor do aparelho. Chega do servidor como item <upd> (pedido <upd/>) e fica guardado como XML
 * na Configuracao (setVendedor/getVendedor); não tem tabela no SQLite.
 */
public class Vendedor extends ORObject
{
	public static final String cXML = "upd";
	private static final long serialVersionUID = 1L;

	/** -1: vendedor ainda não recebido; toXML devolve "" nesse caso. */
	private int codigo = Constantes.cNULL_INTEGER;
	private String nome = "";
	private int codigoSupervisor = Constantes.cNULL_INTEGER;

	public Vendedor()
	{
	}

	public int getCodigo()
	{
		return codigo;
	}

	public String getNome()
	{
		return nome;
	}

	public int getCodigoSupervisor()
	{
		return codigoSupervisor;
	}

	@Override
	public String toXML()
	{
		String lstXML = "";

		if (getCodigo() != Constantes.cNULL_INTEGER)
		{
			lstXML += "<" + cXML + ">";
			lstXML += "<cod>" + getCodigo() + "</cod>";
			lstXML += "<nom>" + XML.normalizar(getNome()) + "</nom>";
			if (getCodigoSupervisor() != Constantes.cNULL_INTEGER)
				lstXML += "<sup>" + getCodigoSupervisor() + "</sup>";
			lstXML += "</" + cXML + ">";
		}

		return lstXML;
	}

	/**
	 * Devolve "" ou a mensagem do erro, sem lançar exceção. Os campos voltam ao padrão antes da
	 * leitura, então fromXML("") (vendedor ainda não sincronizado) deixa o vendedor vazio.
	 */
	@Override
	public String fromXML(final String pstTag)
	{
		String lstErro = "";
		String lstValor;

		codigo = Constantes.cNULL_INTEGER;
		nome = "";
		codigoSupervisor = Constantes.cNULL_INTEGER;

		try
		{
			nome = XML.desnormalizar(XML.getTagValue(pstTag, "nom"));

			lstValor = XML.getTagValue(pstTag, "cod").trim();
			if (!lstValor.equals(""))
				codigo = Integer.parseInt(lstValor);

			lstValor = XML.getTagValue(pstTag, "sup").trim();
			if (!lstValor.equals(""))
				codigoSupervisor = Integer.parseInt(lstValor);
		}
		catch (Exception e)
		{
			lstErro = e.getMessage();
		}

		return lstErro;
	}
}
