/*
 * Holds the device, seller, login and company settings and converts them to and from a single-line
 * <cfg> element. toXML writes every persisted field each time and fromXML reads them back by tag,
 * so a tag added to one must also be added to the other. fromXML assigns the text fields first,
 * then booleans, addresses and company strings, and parses numbers last. String fields are escaped
 * on write and unescaped on read. obterDadosDataHora and lastTabHost have no tag, so they keep
 * only what was set in memory.
 */
package com.zalbetec.ormob.configuracao.modelo;

import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Configuração do aparelho e do vendedor, gravada por XML.toFile em
 * /data/data/com.zalbetec.ormob/xml/Configuracao.xml. A data/hora da última obtenção de dados
 * fica só em memória (vem da tabela configuracao via ConfiguracaoSQLite.encontrar).
 * Os endereços dos servidores e as chaves da empresa têm valor padrão no construtor; uma tag
 * presente e não vazia no arquivo substitui o padrão.
 */
public class Configuracao extends ORObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * Root element name; the constructor also stores it as the inherited xmlTag.
	 */
	public static final String cXML = "cfg";

	/** Rótulos do filtro da tabela de produtos; a posição + 1 é o valor de filtroTabela (1..5). */
	public static final String[] cFILTRO_TABELA_PRODUTO = {
		"Grupo por nome",
		"Grupo por código",
		"Subgrupo por nome",
		"Subgrupo por código",
		"Por texto"
	};

	// dados do vendedor e do aparelho
	private int     codigoVendedor   = Constantes.cNULL_INTEGER;
	/**
	 * Sent as the device attribute of the seller element that ApiCommon adds to sync requests.
	 */
	private String  deviceID         = Constantes.cNULL_STRING;
	private boolean usarGmail        = false;
	/**
	 * GPS is on by default; a saved ugp tag overrides it.
	 */
	private boolean usarGPS          = true;
	private boolean limparDesconto   = false;
	private boolean limparValor      = false;
	/**
	 * The value 1 selects the first label, "Grupo por nome".
	 */
	private int     filtroTabela     = 1;
	private String  usuario          = Constantes.cNULL_STRING;
	private String  senha            = Constantes.cNULL_STRING;
	/**
	 * Bearer token for the REST clients. ConexaoActivity also tests it: an empty token skips the
	 * route send after Enviar Dados.
	 */
	private String  accessToken      = Constantes.cNULL_STRING;
	private String  refreshToken     = Constantes.cNULL_STRING;
	private String  tokenId          = Constantes.cNULL_STRING;
	/**
	 * Sent as the X-Domain-Id header by the authenticated REST client.
	 */
	private String  domainId         = Constantes.cNULL_STRING;
	private String  userId           = Constantes.cNULL_STRING;
	private String  vendedorId       = Constantes.cNULL_STRING;
	/** XML de um Vendedor (Vendedor.toXML()); gravado escapado. */
	private String  vendedor         = Constantes.cNULL_STRING;
	private String  versaoPrograma   = Constantes.cNULL_STRING;
	/**
	 * Sent as the bd attribute of the seller element; the file replaces it only when the vbd tag
	 * is not empty.
	 */
	private int     versaoBancoDados = Constantes.cNULL_INTEGER;

	// só em memória
	private Date    obterDadosDataHora = Constantes.cNULL_DATETIME;
	/**
	 * Like obterDadosDataHora, never written by toXML, so each new instance starts with it empty.
	 */
	private String  lastTabHost        = Constantes.cNULL_STRING;

	// servidores e chaves da empresa (padrão de fábrica, substituível pelo arquivo)
	private String     host1                      = "http://127.0.0.1:8081/";
	private String     host2                      = "http://127.0.0.1:8082/";
	/**
	 * Base URL of the REST clients; KeycloakApiClient.criar appends a trailing slash when it is
	 * missing.
	 */
	private String     api                        = "http://127.0.0.1:8083/";
	/**
	 * The X-Realm client takes the path segment after "realms/" as the realm, so this default
	 * yields "ormob".
	 */
	private String     keyCloakAPI                = "http://127.0.0.1:8084/realms/ormob/";
	private String     url                        = "ormob";
	private String     logoMiniFileName           = "logo_mini.png";
	private String     versaoEmpresa              = "DS";
	/**
	 * Written with toPlainString, so a value such as 1E+2 is saved as 100.
	 */
	private BigDecimal valorMinimoBoleto          = BigDecimal.ZERO;
	private boolean    bloquearClienteAtraso      = false;
	private boolean    bloquearBoletoCPF          = false;
	private boolean    bloquearMaisMenos          = false;
	private boolean    bloquearProdutoValorMinimo = false;
	private boolean    usarTabelaPreco            = false;
	/** Exige o recadastramento do cliente antes do pedido (lido direto por PedidoDadosActivity). */
	public  boolean    fazerRecadastramento       = false;

	public Configuracao()
	{
		super();
		// Sets the inherited tag name to the same root that toXML writes.
		xmlTag = cXML;
	}

	public int getCodigoVendedor() {return codigoVendedor;}
	public void setCodigoVendedor(int pinCodigoVendedor) {this.codigoVendedor = pinCodigoVendedor;}
	public String getDeviceID() {return deviceID;}
	/**
	 * String setters turn null into "", so the getters used by toXML and the request headers
	 * return non-null text for values set through them.
	 */
	public void setDeviceID(String pstDeviceID) {this.deviceID = pstDeviceID == null ? "" : pstDeviceID;}
	public boolean isUsarGmail() {return usarGmail;}
	public void setUsarGmail(boolean pboUsarGmail) {this.usarGmail = pboUsarGmail;}
	public boolean isUsarGPS() {return usarGPS;}
	public void setUsarGPS(boolean pboUsarGPS) {this.usarGPS = pboUsarGPS;}
	public boolean isLimparDesconto() {return limparDesconto;}
	public void setLimparDesconto(boolean pboLimparDesconto) {this.limparDesconto = pboLimparDesconto;}
	public boolean isLimparValor() {return limparValor;}
	public void setLimparValor(boolean pboLimparValor) {this.limparValor = pboLimparValor;}
	public int getFiltroTabela() {return filtroTabela;}
	/** Fora de 1..5 vira 1, pois a tela usa setSelection(filtroTabela - 1). */
	public void setFiltroTabela(int pinFiltroTabela)
	{
		// With five labels, 3 is kept (Subgrupo por nome), while 0 or 6 becomes 1.
		this.filtroTabela = (pinFiltroTabela >= 1 && pinFiltroTabela <= cFILTRO_TABELA_PRODUTO.length) ? pinFiltroTabela : 1;
	}
	public String getUsuario() {return usuario;}
	public void setUsuario(String pstUsuario) {this.usuario = pstUsuario == null ? "" : pstUsuario;}
	public String getSenha() {return senha;}
	public void setSenha(String pstSenha) {this.senha = pstSenha == null ? "" : pstSenha;}
	public String getAccessToken() {return accessToken;}
	public void setAccessToken(String pstAccessToken) {this.accessToken = pstAccessToken == null ? "" : pstAccessToken;}
	public String getRefreshToken() {return refreshToken;}
	public void setRefreshToken(String pstRefreshToken) {this.refreshToken = pstRefreshToken == null ? "" : pstRefreshToken;}
	public String getTokenId() {return tokenId;}
	public void setTokenId(String pstTokenId) {this.tokenId = pstTokenId == null ? "" : pstTokenId;}
	public String getDomainId() {return domainId;}
	public void setDomainId(String pstDomainId) {this.domainId = pstDomainId == null ? "" : pstDomainId;}
	public String getUserId() {return userId;}
	public void setUserId(String pstUserId) {this.userId = pstUserId == null ? "" : pstUserId;}
	public String getVendedorId() {return vendedorId;}
	public void setVendedorId(String pstVendedorId) {this.vendedorId = pstVendedorId == null ? "" : pstVendedorId;}
	public String getVendedor() {return vendedor;}
	public void setVendedor(String pstVendedor) {this.vendedor = pstVendedor == null ? "" : pstVendedor;}
	public String getVersaoPrograma() {return versaoPrograma;}
	public void setVersaoPrograma(String pstVersaoPrograma) {this.versaoPrograma = pstVersaoPrograma == null ? "" : pstVersaoPrograma;}
	public int getVersaoBancoDados() {return versaoBancoDados;}
	public void setVersaoBancoDados(int pinVersaoBancoDados) {this.versaoBancoDados = pinVersaoBancoDados;}
	public Date getObterDadosDataHora() {return obterDadosDataHora;}
	/**
	 * Unlike the string setters, this one stores null as given.
	 */
	public void setObterDadosDataHora(Date pdtObterDadosDataHora) {this.obterDadosDataHora = pdtObterDadosDataHora;}
	public String getLastTabHost() {return lastTabHost;}
	public void setLastTabHost(String pstLastTabHost) {this.lastTabHost = pstLastTabHost == null ? "" : pstLastTabHost;}
	public String getHost1() {return host1;}
	public String getHost2() {return host2;}
	public String getAPI() {return api;}
	public String getKeyCloakAPI() {return keyCloakAPI;}
	public String getUrl() {return url;}
	public String getLogoMiniFileName() {return logoMiniFileName;}
	public String getVersaoEmpresa() {return versaoEmpresa;}
	public BigDecimal getValorMinimoBoleto() {return valorMinimoBoleto;}
	public boolean isBloquearClienteAtraso() {return bloquearClienteAtraso;}
	public boolean isBloquearBoletoCPF() {return bloquearBoletoCPF;}
	public boolean isBloquearMaisMenos() {return bloquearMaisMenos;}
	public boolean isBloquearProdutoValorMinimo() {return bloquearProdutoValorMinimo;}
	public boolean isUsarTabelaPreco() {return usarTabelaPreco;}

	/**
	 * Uma linha só, tags filhas de três letras e distintas. Strings passam por XML.normalizar,
	 * inclusive o XML do vendedor, que assim não expõe suas tags internas ao getTagValue.
	 */
	@Override
	public String toXML()
	{
		String lstXML = "";
		// Everything is concatenated on one line with no whitespace between tags.
		lstXML += "<" + cXML + ">";
		// The seller code is written even when unset, as the plain int.
		lstXML += "<cvd>" + getCodigoVendedor() + "</cvd>";
		lstXML += "<dvi>" + XML.normalizar(getDeviceID()) + "</dvi>";
		// fromXML treats only the text "1" as true, so the form normalizar gives a boolean and
		// that reader must agree.
		lstXML += "<ugm>" + XML.normalizar(isUsarGmail()) + "</ugm>";
		lstXML += "<ugp>" + XML.normalizar(isUsarGPS()) + "</ugp>";
		lstXML += "<lds>" + XML.normalizar(isLimparDesconto()) + "</lds>";
		lstXML += "<lvl>" + XML.normalizar(isLimparValor()) + "</lvl>";
		lstXML += "<ftb>" + getFiltroTabela() + "</ftb>";
		lstXML += "<usr>" + XML.normalizar(getUsuario()) + "</usr>";
		lstXML += "<snh>" + XML.normalizar(getSenha()) + "</snh>";
		lstXML += "<atk>" + XML.normalizar(getAccessToken()) + "</atk>";
		lstXML += "<rtk>" + XML.normalizar(getRefreshToken()) + "</rtk>";
		lstXML += "<tki>" + XML.normalizar(getTokenId()) + "</tki>";
		lstXML += "<dmi>" + XML.normalizar(getDomainId()) + "</dmi>";
		lstXML += "<uid>" + XML.normalizar(getUserId()) + "</uid>";
		lstXML += "<vdi>" + XML.normalizar(getVendedorId()) + "</vdi>";
		lstXML += "<vpg>" + XML.normalizar(getVersaoPrograma()) + "</vpg>";
		lstXML += "<vbd>" + getVersaoBancoDados() + "</vbd>";
		// Addresses are always written, so once a file is saved it keeps the defaults of that
		// moment even if the built-in defaults later change.
		lstXML += "<hs1>" + XML.normalizar(getHost1()) + "</hs1>";
		lstXML += "<hs2>" + XML.normalizar(getHost2()) + "</hs2>";
		lstXML += "<api>" + XML.normalizar(getAPI()) + "</api>";
		lstXML += "<kca>" + XML.normalizar(getKeyCloakAPI()) + "</kca>";
		lstXML += "<url>" + XML.normalizar(getUrl()) + "</url>";
		lstXML += "<lmf>" + XML.normalizar(getLogoMiniFileName()) + "</lmf>";
		lstXML += "<vem>" + XML.normalizar(getVersaoEmpresa()) + "</vem>";
		// No normalizar here: toPlainString yields only digits, a sign and a point.
		lstXML += "<vmb>" + getValorMinimoBoleto().toPlainString() + "</vmb>";
		lstXML += "<bca>" + XML.normalizar(isBloquearClienteAtraso()) + "</bca>";
		lstXML += "<bbc>" + XML.normalizar(isBloquearBoletoCPF()) + "</bbc>";
		lstXML += "<bmm>" + XML.normalizar(isBloquearMaisMenos()) + "</bmm>";
		lstXML += "<bpv>" + XML.normalizar(isBloquearProdutoValorMinimo()) + "</bpv>";
		lstXML += "<utp>" + XML.normalizar(isUsarTabelaPreco()) + "</utp>";
		// Read from the public field directly, since it has no getter.
		lstXML += "<frc>" + XML.normalizar(fazerRecadastramento) + "</frc>";
		lstXML += "<vdd>" + XML.normalizar(getVendedor()) + "</vdd>";
		lstXML += "</" + cXML + ">";
		return lstXML;
	}

	/**
	 * Campos do usuário recebem o valor da tag ("" quando ausente). Números, chaves e
	 * endereços só mudam quando a tag existe e não está vazia, preservando o padrão.
	 * Retorna "" ou a mensagem do primeiro valor inválido.
	 */
	@Override
	public String fromXML(String pstXML)
	{
		// Unlike Cliente.fromXML, nothing is reset first. A field behind a non-empty check below
		// keeps its current value, either its default or an earlier read, when its tag is missing
		// or empty.
		String lstErro = "";
		String lstValor;
		// One try covers every read, so the first exception ends parsing.
		try
		{
			deviceID     = XML.desnormalizar(XML.getTagValue(pstXML, "dvi"));
			usuario      = XML.desnormalizar(XML.getTagValue(pstXML, "usr"));
			senha        = XML.desnormalizar(XML.getTagValue(pstXML, "snh"));
			accessToken  = XML.desnormalizar(XML.getTagValue(pstXML, "atk"));
			refreshToken = XML.desnormalizar(XML.getTagValue(pstXML, "rtk"));
			tokenId      = XML.desnormalizar(XML.getTagValue(pstXML, "tki"));
			domainId     = XML.desnormalizar(XML.getTagValue(pstXML, "dmi"));
			userId       = XML.desnormalizar(XML.getTagValue(pstXML, "uid"));
			vendedorId   = XML.desnormalizar(XML.getTagValue(pstXML, "vdi"));
			versaoPrograma = XML.desnormalizar(XML.getTagValue(pstXML, "vpg"));
			// vdd holds escaped XML; desnormalizar restores the seller element text for later
			// parsing.
			vendedor     = XML.desnormalizar(XML.getTagValue(pstXML, "vdd"));

			lstValor = XML.getTagValue(pstXML, "ugm");
			// Any present value other than "1", such as "0" or "true", sets false; an empty or
			// missing tag keeps the previous value.
			if (!lstValor.equals("")) usarGmail = "1".equals(lstValor);
			lstValor = XML.getTagValue(pstXML, "ugp");
			if (!lstValor.equals("")) usarGPS = "1".equals(lstValor);
			lstValor = XML.getTagValue(pstXML, "lds");
			if (!lstValor.equals("")) limparDesconto = "1".equals(lstValor);
			lstValor = XML.getTagValue(pstXML, "lvl");
			if (!lstValor.equals("")) limparValor = "1".equals(lstValor);
			lstValor = XML.getTagValue(pstXML, "bca");
			if (!lstValor.equals("")) bloquearClienteAtraso = "1".equals(lstValor);
			lstValor = XML.getTagValue(pstXML, "bbc");
			if (!lstValor.equals("")) bloquearBoletoCPF = "1".equals(lstValor);
			lstValor = XML.getTagValue(pstXML, "bmm");
			if (!lstValor.equals("")) bloquearMaisMenos = "1".equals(lstValor);
			lstValor = XML.getTagValue(pstXML, "bpv");
			if (!lstValor.equals("")) bloquearProdutoValorMinimo = "1".equals(lstValor);
			lstValor = XML.getTagValue(pstXML, "utp");
			if (!lstValor.equals("")) usarTabelaPreco = "1".equals(lstValor);
			lstValor = XML.getTagValue(pstXML, "frc");
			if (!lstValor.equals("")) fazerRecadastramento = "1".equals(lstValor);

			// An empty hs1 keeps the built-in address, so blanking a host in the file cannot clear
			// it.
			lstValor = XML.getTagValue(pstXML, "hs1");
			if (!lstValor.equals("")) host1 = XML.desnormalizar(lstValor);
			lstValor = XML.getTagValue(pstXML, "hs2");
			if (!lstValor.equals("")) host2 = XML.desnormalizar(lstValor);
			lstValor = XML.getTagValue(pstXML, "api");
			if (!lstValor.equals("")) api = XML.desnormalizar(lstValor);
			lstValor = XML.getTagValue(pstXML, "kca");
			if (!lstValor.equals("")) keyCloakAPI = XML.desnormalizar(lstValor);
			lstValor = XML.getTagValue(pstXML, "url");
			if (!lstValor.equals("")) url = XML.desnormalizar(lstValor);
			lstValor = XML.getTagValue(pstXML, "lmf");
			if (!lstValor.equals("")) logoMiniFileName = XML.desnormalizar(lstValor);
			lstValor = XML.getTagValue(pstXML, "vem");
			if (!lstValor.equals("")) versaoEmpresa = XML.desnormalizar(lstValor);

			// números por último: um valor inválido não impede a leitura dos campos acima
			lstValor = XML.getTagValue(pstXML, "cvd");
			// A bad number throws here and the numbers below keep their old values. For example,
			// cvd "12a" leaves ftb, vbd and vmb unread, and lstErro holds the exception message.
			if (!lstValor.equals("")) codigoVendedor = Integer.parseInt(lstValor.trim());
			lstValor = XML.getTagValue(pstXML, "ftb");
			// Goes through the setter, so an out-of-range saved filter such as 9 is read back as
			// 1.
			if (!lstValor.equals("")) setFiltroTabela(Integer.parseInt(lstValor.trim()));
			lstValor = XML.getTagValue(pstXML, "vbd");
			if (!lstValor.equals("")) versaoBancoDados = Integer.parseInt(lstValor.trim());
			lstValor = XML.getTagValue(pstXML, "vmb");
			// BigDecimal accepts "10.50", but a comma decimal such as "10,50" throws.
			if (!lstValor.equals("")) valorMinimoBoleto = new BigDecimal(lstValor.trim());
		}
		catch (Exception e)
		{
			lstErro = e.getMessage();
		}
		// An empty result means every present tag was read without error.
		return lstErro;
	}
}
