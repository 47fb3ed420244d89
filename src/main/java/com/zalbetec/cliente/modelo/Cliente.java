package com.zalbetec.cliente.modelo;

import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Cliente da carteira do vendedor (tabela cliente). Viaja como fragmento XML <cli> dentro dos
 * pedidos e pré-pedidos, e chega do servidor como itens <cli> lidos por ClienteLista.
 * Nenhuma tag filha pode começar com "cli" nem usar nomes que Pedido, PrePedido e os lotes leem
 * na string inteira (num, nlt, dat, ret, ocp, obs, lat, lon, dte, crc, md5).
 */
public class Cliente extends ORObject
{
	public static final String cXML = "cli";
	private static final long serialVersionUID = 1L;

	/** Marcador de cliente que exige ordem de compra no pedido. */
	private static final String cMARCADOR_ORDEM_COMPRA = "#ORDEMCOMPRA#";

	/** -1: cliente não informado; toXML devolve "" nesse caso. */
	private int codigo = Constantes.cNULL_INTEGER;
	private String nome = "";
	/** Somente dígitos: 11 para CPF, 14 para CNPJ. */
	private String cpfCnpj = "";
	private String endereco = "";
	private int codigoCidade = Constantes.cNULL_INTEGER;
	private String cidade = "";
	private String uf = "";
	/** null quando não há data (0 gravado no SQLite). */
	private Date dataCadastro = Constantes.cNULL_DATETIME;
	private BigDecimal saldoCredito = Constantes.cNULL_BIGDECIMAL;
	private String telefone = "";
	private String email = "";
	private String latitude = "";
	private String longitude = "";
	private int codigoRedeLoja = Constantes.cNULL_INTEGER;
	private String top = "";
	/** null quando o cliente não fez o recadastramento. */
	private Date recadastro = Constantes.cNULL_DATETIME;
	/** Texto dos marcadores do cliente, como ClienteSQLite.obterClienteMarcador o monta ("[#TAB#3, ...]"). */
	private String marcadores = "";
	/** Tabela de preço escolhida pelo marcador #TAB#n ao selecionar o cliente; -1 quando não definida. */
	private int codigoTabelaPreco = Constantes.cNULL_INTEGER;
	/** true: ClienteSQLite.sincronizar insere o cliente; false: atualiza. */
	private boolean ins = false;

	public Cliente()
	{
	}

	public int getCodigo()
	{
		return codigo;
	}

	public void setCodigo(final int pinCodigo)
	{
		codigo = pinCodigo;
	}

	public String getNome()
	{
		return nome;
	}

	public void setNome(final String pstNome)
	{
		nome = (pstNome == null) ? "" : pstNome;
	}

	public String getCpfCnpj()
	{
		return cpfCnpj;
	}

	public void setCpfCnpj(final String pstCpfCnpj)
	{
		cpfCnpj = (pstCpfCnpj == null) ? "" : pstCpfCnpj;
	}

	public String getEndereco()
	{
		return endereco;
	}

	public void setEndereco(final String pstEndereco)
	{
		endereco = (pstEndereco == null) ? "" : pstEndereco;
	}

	public int getCodigoCidade()
	{
		return codigoCidade;
	}

	public void setCodigoCidade(final int pinCodigoCidade)
	{
		codigoCidade = pinCodigoCidade;
	}

	public String getCidade()
	{
		return cidade;
	}

	public void setCidade(final String pstCidade)
	{
		cidade = (pstCidade == null) ? "" : pstCidade;
	}

	public String getUF()
	{
		return uf;
	}

	public void setUF(final String pstUF)
	{
		uf = (pstUF == null) ? "" : pstUF;
	}

	public Date getDataCadastro()
	{
		return dataCadastro;
	}

	/**
	 * A data 0 (o "sem data" que ClienteSQLite grava) vira Constantes.cNULL_DATETIME.
	 */
	public void setDataCadastro(final Date pdtDataCadastro)
	{
		dataCadastro = (pdtDataCadastro == null || pdtDataCadastro.getTime() == 0) ? Constantes.cNULL_DATETIME : pdtDataCadastro;
	}

	public BigDecimal getSaldoCredito()
	{
		return saldoCredito;
	}

	public void setSaldoCredito(final BigDecimal pbdSaldoCredito)
	{
		saldoCredito = (pbdSaldoCredito == null) ? Constantes.cNULL_BIGDECIMAL : pbdSaldoCredito;
	}

	public String getTelefone()
	{
		return telefone;
	}

	public void setTelefone(final String pstTelefone)
	{
		telefone = (pstTelefone == null) ? "" : pstTelefone;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(final String pstEmail)
	{
		email = (pstEmail == null) ? "" : pstEmail;
	}

	public String getLatitude()
	{
		return latitude;
	}

	public void setLatitude(final String pstLatitude)
	{
		latitude = (pstLatitude == null) ? "" : pstLatitude;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public void setLongitude(final String pstLongitude)
	{
		longitude = (pstLongitude == null) ? "" : pstLongitude;
	}

	public int getCodigoRedeLoja()
	{
		return codigoRedeLoja;
	}

	public void setCodigoRedeLoja(final int pinCodigoRedeLoja)
	{
		codigoRedeLoja = pinCodigoRedeLoja;
	}

	public String getTop()
	{
		return top;
	}

	public void setTop(final String pstTop)
	{
		top = (pstTop == null) ? "" : pstTop;
	}

	public Date getRecadastro()
	{
		return recadastro;
	}

	/**
	 * A data 0 (recadastro não feito, como ClienteSQLite grava) vira Constantes.cNULL_DATETIME, que
	 * é o que PedidoDadosActivity testa para exigir o recadastramento.
	 */
	public void setRecadastro(final Date pdtRecadastro)
	{
		recadastro = (pdtRecadastro == null || pdtRecadastro.getTime() == 0) ? Constantes.cNULL_DATETIME : pdtRecadastro;
	}

	public String getMarcadores()
	{
		return marcadores;
	}

	public void setMarcadores(final String pstMarcadores)
	{
		marcadores = (pstMarcadores == null) ? "" : pstMarcadores;
	}

	public int getCodigoTabelaPreco()
	{
		return codigoTabelaPreco;
	}

	public void setCodigoTabelaPreco(final int pinCodigoTabelaPreco)
	{
		codigoTabelaPreco = pinCodigoTabelaPreco;
	}

	public boolean isIns()
	{
		return ins;
	}

	/**
	 * Pessoa física: documento com 11 caracteres (mesma regra de Pedido para o acréscimo do CPF).
	 */
	public boolean ehCPF()
	{
		return getCpfCnpj().trim().length() == Constantes.cTAMANHO_CPF;
	}

	/**
	 * O cliente exige ordem de compra quando tem o marcador cMARCADOR_ORDEM_COMPRA; lê os marcadores
	 * que viajam no XML do cliente (tag mcs).
	 */
	public boolean exigeOrdemCompra()
	{
		return getMarcadores().contains(cMARCADOR_ORDEM_COMPRA);
	}

	/**
	 * CPF como 000.000.000-00, CNPJ como 00.000.000/0000-00; outro conteúdo volta sem mudança.
	 */
	public String formatarCPFCNPJ()
	{
		return Biblioteca.formatarCPFCNPJ(getCpfCnpj());
	}

	/**
	 * Texto das listas e do AutoComplete de clientes, por exemplo "Mercado Silva-123".
	 */
	@Override
	public String toString()
	{
		return getNome() + "-" + getCodigo();
	}

	/**
	 * Devolve "" sem código. Só escreve os campos preenchidos, então um cliente com apenas código e
	 * nome gera <cli><cod>n</cod><nom>nome</nom></cli>.
	 */
	@Override
	public String toXML()
	{
		String lstXML = "";

		if (getCodigo() != Constantes.cNULL_INTEGER)
		{
			lstXML += "<" + cXML + ">";
			lstXML += "<cod>" + getCodigo() + "</cod>";
			if (!getNome().equals(""))
				lstXML += "<nom>" + XML.normalizar(getNome()) + "</nom>";
			if (!getCpfCnpj().equals(""))
				lstXML += "<cfj>" + XML.normalizar(getCpfCnpj()) + "</cfj>";
			if (!getEndereco().equals(""))
				lstXML += "<end>" + XML.normalizar(getEndereco()) + "</end>";
			if (getCodigoCidade() != Constantes.cNULL_INTEGER)
				lstXML += "<ccd>" + getCodigoCidade() + "</ccd>";
			if (!getCidade().equals(""))
				lstXML += "<cid>" + XML.normalizar(getCidade()) + "</cid>";
			if (!getUF().equals(""))
				lstXML += "<uf>" + XML.normalizar(getUF()) + "</uf>";
			if (!getTelefone().equals(""))
				lstXML += "<tel>" + XML.normalizar(getTelefone()) + "</tel>";
			if (!getEmail().equals(""))
				lstXML += "<eml>" + XML.normalizar(getEmail()) + "</eml>";
			if (getSaldoCredito().signum() != 0)
				lstXML += "<sdc>" + getSaldoCredito().toPlainString() + "</sdc>";
			if (!getLatitude().equals(""))
				lstXML += "<ltt>" + XML.normalizar(getLatitude()) + "</ltt>";
			if (!getLongitude().equals(""))
				lstXML += "<lgt>" + XML.normalizar(getLongitude()) + "</lgt>";
			if (!getTop().equals(""))
				lstXML += "<top>" + XML.normalizar(getTop()) + "</top>";
			if (getCodigoRedeLoja() != Constantes.cNULL_INTEGER)
				lstXML += "<crl>" + getCodigoRedeLoja() + "</crl>";
			if (getDataCadastro() != Constantes.cNULL_DATETIME)
				lstXML += "<dtc>" + XML.normalizar(getDataCadastro()) + "</dtc>";
			if (getRecadastro() != Constantes.cNULL_DATETIME)
				lstXML += "<rcd>" + XML.normalizar(getRecadastro()) + "</rcd>";
			if (!getMarcadores().equals(""))
				lstXML += "<mcs>" + XML.normalizar(getMarcadores()) + "</mcs>";
			if (getCodigoTabelaPreco() != Constantes.cNULL_INTEGER)
				lstXML += "<ctp>" + getCodigoTabelaPreco() + "</ctp>";
			if (isIns())
				lstXML += "<ins>" + XML.normalizar(isIns()) + "</ins>";
			lstXML += "</" + cXML + ">";
		}

		return lstXML;
	}

	/**
	 * Devolve "" ou a mensagem do erro, sem lançar exceção. Todos os campos voltam ao valor padrão
	 * antes da leitura (ClienteLista reaproveita a mesma instância), então fromXML("") deixa o
	 * cliente vazio. Só "cod" é obrigatório.
	 */
	@Override
	public String fromXML(final String pstTag)
	{
		String lstErro = "";
		String lstValor;

		codigo = Constantes.cNULL_INTEGER;
		nome = "";
		cpfCnpj = "";
		endereco = "";
		codigoCidade = Constantes.cNULL_INTEGER;
		cidade = "";
		uf = "";
		dataCadastro = Constantes.cNULL_DATETIME;
		saldoCredito = Constantes.cNULL_BIGDECIMAL;
		telefone = "";
		email = "";
		latitude = "";
		longitude = "";
		codigoRedeLoja = Constantes.cNULL_INTEGER;
		top = "";
		recadastro = Constantes.cNULL_DATETIME;
		marcadores = "";
		codigoTabelaPreco = Constantes.cNULL_INTEGER;
		ins = false;

		try
		{
			nome = XML.desnormalizar(XML.getTagValue(pstTag, "nom"));
			cpfCnpj = XML.desnormalizar(XML.getTagValue(pstTag, "cfj"));
			endereco = XML.desnormalizar(XML.getTagValue(pstTag, "end"));
			cidade = XML.desnormalizar(XML.getTagValue(pstTag, "cid"));
			uf = XML.desnormalizar(XML.getTagValue(pstTag, "uf"));
			telefone = XML.desnormalizar(XML.getTagValue(pstTag, "tel"));
			email = XML.desnormalizar(XML.getTagValue(pstTag, "eml"));
			latitude = XML.desnormalizar(XML.getTagValue(pstTag, "ltt"));
			longitude = XML.desnormalizar(XML.getTagValue(pstTag, "lgt"));
			top = XML.desnormalizar(XML.getTagValue(pstTag, "top"));
			marcadores = XML.desnormalizar(XML.getTagValue(pstTag, "mcs"));
			ins = XML.getTagValue(pstTag, "ins").trim().equals("1");

			codigo = Integer.parseInt(XML.getTagValue(pstTag, "cod").trim());

			lstValor = XML.getTagValue(pstTag, "ccd").trim();
			if (!lstValor.equals(""))
				codigoCidade = Integer.parseInt(lstValor);

			lstValor = XML.getTagValue(pstTag, "crl").trim();
			if (!lstValor.equals(""))
				codigoRedeLoja = Integer.parseInt(lstValor);

			lstValor = XML.getTagValue(pstTag, "ctp").trim();
			if (!lstValor.equals(""))
				codigoTabelaPreco = Integer.parseInt(lstValor);

			lstValor = XML.getTagValue(pstTag, "sdc").trim();
			if (!lstValor.equals(""))
				saldoCredito = new BigDecimal(lstValor);

			lstValor = XML.getTagValue(pstTag, "dtc").trim();
			if (!lstValor.equals(""))
				setDataCadastro(XML.desnormalizarData(lstValor));

			lstValor = XML.getTagValue(pstTag, "rcd").trim();
			if (!lstValor.equals(""))
				setRecadastro(XML.desnormalizarData(lstValor));
		}
		catch (Exception e)
		{
			lstErro = e.getMessage();
		}

		return lstErro;
	}
}
