/*
 * Models a sales order: header data, the client and payment condition kept as XML fragments, and a
 * list of PedidoItem, all written to and read from XML under the tag "ped". The constructor loads
 * the configuration from file, the seller from that configuration, and the manufacturer/city block
 * list from SQLite. The seller's markers, looked up again on every check, and the configuration's
 * company version ("AP" or "DS") steer the price-table choice, totals and the boleto minimum.
 * Items enter through addItem, atualizarValorItemPorTabela can reprice them, and atualizarTotais
 * stores totals that validar later reads to build a newline-separated error text, where empty
 * means valid. The field item is a shared cursor that many loops overwrite.
 */
package com.zalbetec.pedido.modelo;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.cliente.modelo.ClienteMarcador;
import com.zalbetec.cliente.persistencia.ClienteSQLite;
import com.zalbetec.cliente.processo.ClienteAtualizarDados;
import com.zalbetec.condicaoPagamento.modelo.CondicaoPagamento;
import com.zalbetec.fabricantePrePedido.modelo.FabricantePrePedido;
import com.zalbetec.grupo.modelo.Grupo;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.produto.processo.ProdutoAtualizarDados;
import com.zalbetec.tabelaPreco.modelo.TabelaPreco;
import com.zalbetec.tabelaPreco.modelo.TabelaPrecoCliente;
import com.zalbetec.tabelaPreco.persistencia.TabelaPrecoSQLite;
import com.zalbetec.tabelaPreco.processo.TabelaPrecoClienteProcesso;
import com.zalbetec.tabelaPreco.processo.TabelaPrecoProcesso;
import com.zalbetec.vendedor.modelo.Vendedor;
import com.zalbetec.vendedor.modelo.VendedorBloqFabrCid;
import com.zalbetec.vendedor.modelo.VendedorMarcador;
import com.zalbetec.vendedor.persistencia.VendedorBloqFabrCidSQLite;
import com.zalbetec.vendedor.persistencia.VendedorMarcadorSQLite;
import com.zalbetec.vendedor.processo.VendedorMarcadorProcesso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Pedido extends ORObject
{
	public static final String cTAGXML = "ped";
	private static final long serialVersionUID = 1L;

	/**
	 * Scratch reference that itemNaLista, verSetor, valorMinimoBoletoPedido, the totals and
	 * discount loops and addItem overwrite; it holds whichever item was visited last, not a
	 * selected item.
	 */
	private PedidoItem item;
	private int numero;
	/**
	 * -1 means the order has not been sent; any other value makes validar report it as already
	 * sent and makes remItem refuse removals.
	 */
	private int numeroLote;
	private Date data;
	/**
	 * Holds the client as an XML fragment, not a code; methods rebuild a Cliente from it with
	 * fromXML each time they need client data, and "" means no client chosen.
	 */
	private String cliente;
	/**
	 * Holds the payment condition as an XML fragment; validar parses it into a CondicaoPagamento
	 * and treats code -1 as none chosen.
	 */
	private String condicaoPagto;
	/**
	 * Any non-empty value blocks the order in validar when the configuration enables
	 * isBloquearClienteAtraso.
	 */
	private String contaReceberAtraso;
	private boolean retirarNaEmpresa;
	private String observacao;
	private String latitude;
	private String longitude;
	private List<ORObject> listItem; // Lista de Itens do Pedido
	
	/**
	 * These six totals are reset and rebuilt only by atualizarTotais, so after items change they
	 * are stale until it runs again.
	 */
	private BigDecimal adbComissaoBruta;
	private BigDecimal adbSubtotal;
	private BigDecimal adbComissaoLiquida;
	private BigDecimal adbDiferenca;
	private BigDecimal adbMaisMenos;
	private BigDecimal adbValorTotal;
	private Vendedor vendedor;
	/**
	 * Filled from file in the constructor; its company version and flags select branches
	 * throughout the class.
	 */
	private Configuracao configuracao;
	/**
	 * Set as a side effect of checkTabelaPreco on the MDLZ branch, from whether the client is a
	 * CPF.
	 */
	private boolean acrescimoCPF;
	/**
	 * Kept trimmed and at most 50 characters when set through setOrdemCompra; "" means none
	 * entered.
	 */
	private String ordemCompra;
	
	/**
	 * Stays null until setListaItemFalta is called; nothing in this class fills it.
	 */
	private List<ORObject> listItemFalta;
	/**
	 * Null until setListFabricantePrePedido is called; atualizarValorItemPorTabela calls indexOf
	 * on it, so it must be set before that method runs.
	 */
	private List<ORObject> listFabricantePrePedido;
	/**
	 * Snapshot of the blocked manufacturer/city pairs, read once at construction; later database
	 * changes are not seen by this instance.
	 */
	private List<ORObject> listBloqFabricanteCidade;
	
	public Pedido ()
	{
		super ();
		xmlTag = cTAGXML;
		// Starts at -1 so a new order has no number yet.
		numero = -1;
		numeroLote = -1;
		data = new Date ();
		cliente = "";
		condicaoPagto = "";
		contaReceberAtraso = "";
		retirarNaEmpresa = false;
		observacao = "";
		latitude = "";
		longitude = "";
		listItem = new ArrayList<>();
		
		adbComissaoBruta = BigDecimal.valueOf (0.0);
		adbSubtotal = BigDecimal.valueOf (0.0);
		adbComissaoLiquida = BigDecimal.valueOf (0.0);
		adbDiferenca = BigDecimal.valueOf (0.0);
		adbMaisMenos = BigDecimal.valueOf (0.0);
		adbValorTotal = BigDecimal.valueOf (0.0);
		vendedor = new Vendedor();
		configuracao = new Configuracao();
		acrescimoCPF = false;
		ordemCompra = "";
		listItemFalta = null;
		listFabricantePrePedido = null;
		// The block list is loaded here because both block checks iterate it and would fail on
		// null.
		VendedorBloqFabrCidSQLite vendedorBloqFabrCidSQLite = new VendedorBloqFabrCidSQLite();
		listBloqFabricanteCidade = vendedorBloqFabrCidSQLite.obter();
		// The configuration must be loaded before the next line, because the seller is parsed from
		// the seller XML stored in it.
		XML.fromFile (configuracao);
		vendedor.fromXML (configuracao.getVendedor());
	}
	
	private boolean isVendedorAlisul() {
		// Queries the seller's markers on every call and reports whether any of them starts with
		// the given prefix; the three methods below differ only in the prefix.
		VendedorMarcadorProcesso vendedorMarcadorProcesso = new VendedorMarcadorProcesso ();
		List<ORObject> lasVendedorMarcador = vendedorMarcadorProcesso.obter (vendedor.getCodigo());
		return posMarcador(lasVendedorMarcador, "#EQP#ALISUL") != -1;
	}
	
	private boolean isVendedorDPA() {
		VendedorMarcadorProcesso vendedorMarcadorProcesso = new VendedorMarcadorProcesso ();
		List<ORObject> lasVendedorMarcador = vendedorMarcadorProcesso.obter (vendedor.getCodigo());
		return posMarcador(lasVendedorMarcador, "#DPA#EQP") != -1;
	}
	
	private boolean isVendedorMDLZ() {
		VendedorMarcadorProcesso vendedorMarcadorProcesso = new VendedorMarcadorProcesso ();
		List<ORObject> lasVendedorMarcador = vendedorMarcadorProcesso.obter (vendedor.getCodigo());
		return posMarcador(lasVendedorMarcador, "#MDLZ#EQP") != -1;
	}
	
	private boolean isVendedorAlpargatas() {
		VendedorMarcadorProcesso vendedorMarcadorProcesso = new VendedorMarcadorProcesso ();
		List<ORObject> lasVendedorMarcador = vendedorMarcadorProcesso.obter (vendedor.getCodigo());
		return posMarcador(lasVendedorMarcador, "#EQP#ALP") != -1;
	}

	private boolean isClientePromoNestle() {
		// Rebuilds the client from the stored fragment and reports whether any of its markers
		// starts with "#NESTLE#20".
		ClienteAtualizarDados clienteAtualizarDados = new ClienteAtualizarDados ();
		Cliente cliente = new Cliente();
		cliente.fromXML(this.cliente);
		List<ORObject> lasClienteMarcador = clienteAtualizarDados.obterClienteMarcador(cliente);
		return posClienteMarcador(lasClienteMarcador, "#NESTLE#20") != -1;
	}
	
	private BigDecimal acrescimoCPF(BigDecimal pbdValor, int percentualAcrescimo){
		// The percentage becomes a factor by exact division by 100, and only the added amount is
		// rounded half-up to 2 decimals; for 10.00 at 3 the factor is 0.03, the increase 0.3000
		// rounds to 0.30, and the result is 10.30.
		BigDecimal lbdFatorAcrescimo = new BigDecimal(percentualAcrescimo).divide(new BigDecimal(100));
		BigDecimal lbdValorDoAcrescimo = pbdValor.multiply(lbdFatorAcrescimo).setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal lbdValorComAcrescimo = pbdValor.add(lbdValorDoAcrescimo);
		return lbdValorComAcrescimo;
	}
	
	private Integer posClienteMarcador(List<ORObject> lasClienteMarcador, String marcador) {
		// Linear search that stops at the first marker starting with the prefix and returns its
		// index, or -1 when none matches or the list is empty; a match at index 0 returns 0, so
		// callers compare against -1.
		Integer lPos = 0;
		Boolean lAchou = false;
		while (!lAchou && lPos < lasClienteMarcador.size()) {
			ClienteMarcador lClienteMarcador = (ClienteMarcador) lasClienteMarcador.get(lPos);
			lAchou = lClienteMarcador.getMarcador().startsWith(marcador);
			if (!lAchou) {
				lPos++;
			}
		}
		if (!lAchou) {
			lPos = -1;
		}
		return lPos;
	}
	
	private Integer posMarcador(List<ORObject> lasVendedorMarcador, String marcador) {
		// Same prefix search as posClienteMarcador, but over seller markers: first matching index,
		// or -1.
		Integer lPos = 0;
		Boolean lAchou = false;
		while (!lAchou && lPos < lasVendedorMarcador.size()) {
			VendedorMarcador lVendedorMarcador = (VendedorMarcador) lasVendedorMarcador.get (lPos);
			lAchou = lVendedorMarcador.getMarcador().startsWith(marcador);
			if (!lAchou) {
				lPos++;
			}
		}
		if (!lAchou) {
			lPos = -1;
		}
		return lPos;
	}

	/**Recupera o numero do pedido
     * @return the numero
     */
    public int getNumero() {
    	return numero;
    }

	/**Altera o numero do pedido
	 * @param numero the numero to set
	 */
    public void setNumero(int numero) {
    	this.numero = numero;
    }
    
	/**Recupera o numero do lote
	 * @return the numeroLote
	 */
    public int getNumeroLote() {
    	return numeroLote;
    }

	/**Altera o numero do lote
	 * @param numeroLote the numeroLote to set
	 */
    public void setNumeroLote(int numeroLote) {
    	this.numeroLote = numeroLote;
    }

	/**Recupera data do pedido
     * @return the data
     */
    public Date getData() {
    	return data;
    }

	/**Altera data do pedido
	 * @param data the data to set
	 */
    public void setData(Date data) {
    	this.data = data;
    }

	/**Recupera o cliente do pedido
	 * @return the cliente
	 */
    public String getCliente() {
    	return cliente;
    }

	/**Altera o cliente do pedido
	 * @param cliente the cliente to set
	 */
    public void setCliente(String cliente) {
    	this.cliente = cliente;
    }

	/**Recupera condicao pagto do pedido
	 * @return the condicaoPagto
	 */
    public String getCondicaoPagto() {
    	return condicaoPagto;
    }

	/**Altera condicao pagto do pedido
	 * @param condicaoPagto the condicaoPagto to set
	 */
    public void setCondicaoPagto(String condicaoPagto) {
    	this.condicaoPagto = condicaoPagto;
    }

    /**Recupera a conta a receber em atraso do cliente
     * @return the contaReceberAtraso
     */
    public String getContaReceberAtraso() {
    	return contaReceberAtraso;
    }

    /**Altera a conta a receber em atraso do cliente
     * @param contaReceberAtraso the contaReceberAtraso to set
     */
    public void setContaReceberAtraso(String contaReceberAtraso) {
    	this.contaReceberAtraso = contaReceberAtraso;
    }
    
    /**Recupera se deve retirar na empresa
     * @return the retirarNaEmpresa
     */
    public boolean isRetirarNaEmpresa() {
    	return retirarNaEmpresa;
    }
    
    /**Altera se deve retirar na empresa
     * @param retirarNaEmpresa the retirarNaEmpresa to set
     */
    public void setRetirarNaEmpresa(boolean retirarNaEmpresa) {
    	this.retirarNaEmpresa = retirarNaEmpresa;
    }
    
    /**Recupera observação do pedido
     * @return the observacao
     */
    public String getObservacao() {
    	return observacao;
    }

    /**Altera observação do pedido
     * @param observacao the observacao to set
     */
    public void setObservacao(String observacao) {
    	this.observacao = observacao;
    }
    
    /**Recupera latitude do GPS
	 * @return the latitude
	 */
	public String getLatitude() {
		return latitude;
	}

	/**Altera latitude do GPS
	 * @param latitude the latitude to set
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**Recupera longitude do GPS
	 * @return the longitude
	 */
	public String getLongitude() {
		return longitude;
	}

	/**Altera em longitude do GPS
	 * @param longitude the longitude to set
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**@return the adbComissaoBruta*/
    public BigDecimal getComissaoBruta() {
    	return adbComissaoBruta;
    }
    
    /**@return the adbSubtotal*/
    public BigDecimal getSubtotal() {
    	return adbSubtotal;
    }
    
    /**@return the adbComissaoLiquida*/
    public BigDecimal getComissaoLiquida() {
    	return adbComissaoLiquida;
    }
    
    /**@return the adbDiferenca*/
    public BigDecimal getDiferenca() {
    	return adbDiferenca;
    }
    
    /**@return the adbMaisMenos*/
    public BigDecimal getMaisMenos() {
    	return adbMaisMenos;
    }

	public void setValorTotal(BigDecimal pdbValorTotal) {
    	adbValorTotal = pdbValorTotal;
	}

	/**Recupera o Valor total
     * @return the adbValorTotal */
    public BigDecimal getValorTotal() {
    	return adbValorTotal;
    }

    /**Recupera a lista de Itens do Pedido
     * @return the listItem
     */
    public List<ORObject> getListaItem() {
    	return listItem;
    }
    
    /**Recupera a quantidade de itens do pedido
     * @return int
     */
    public int qtdItem() {
    	return listItem.size();
    }
    
    public void setListaItemFalta(List<ORObject> pListItemNaoAtendido) {
    	listItemFalta = pListItemNaoAtendido;
    }
    
    public List<ORObject> getListaItemFalta() {
    	return listItemFalta;
    }
    
    /**Altera a lista de fabricante para pre-pedido
     * @param listFabricantePrePedido the listFabricantePrePedido to set
     */
    public void setListFabricantePrePedido(List<ORObject> listFabricantePrePedido) {
    	this.listFabricantePrePedido = listFabricantePrePedido;
    }
    
    /**Recupera a lista de fabricante para pre-pedido
     * @return the listFabricantePrePedido
     */
    public List<ORObject> getListFabricantePrePedido() {
    	return listFabricantePrePedido;
    }
    
    public void setAcrescimoCPF(boolean acrescimoCPF) {
		this.acrescimoCPF = acrescimoCPF;
	}
    
    public boolean getAcrescimoCPF() {
		return this.acrescimoCPF;
	}
    
    public void setOrdemCompra(String ordemCompra) {
		// Null is stored as "", so toXML and validar can call equals on the field without a null
		// check.
		if (ordemCompra == null) {
			this.ordemCompra = "";
			return;
		}
		// Input is trimmed before the 50-character cut, so surrounding spaces never use up the
		// limit; 60 characters keep only the first 50.
		String valor = ordemCompra.trim();
		if (valor.length() > 50) {
			valor = valor.substring(0, 50);
		}
		this.ordemCompra = valor;
	}
    
    public String getOrdemCompra() {
    	return ordemCompra;
    }
    
    /***
     * Obtém as tabelas de preço pelos marcadores do cliente e do vendedor
     */
    public TabelaPreco[] checkTabelaPrecoPorCliente(){
    	// Gathers the client's markers by client code and the seller's markers by the configured
    	// seller code, then lets TabelaPrecoSQLite pick the matching price tables.
    	Cliente lCliente = new Cliente ();
		lCliente.fromXML (getCliente());

    	ClienteSQLite clienteSQLLite = new ClienteSQLite();
    	String[] marcadoresCliente = clienteSQLLite.obterMarcadores(lCliente.getCodigo());
    	
    	VendedorMarcadorSQLite vendedorMarcadorSQLite = new VendedorMarcadorSQLite();
    	String[] marcadoresVendedor  = vendedorMarcadorSQLite.obterMarcadores(configuracao.getCodigoVendedor());
    	
    	TabelaPrecoSQLite tabelaPrecoSQLite = new TabelaPrecoSQLite();
    	return tabelaPrecoSQLite.obterTabelaPrecoPorMarcadores(marcadoresCliente, marcadoresVendedor);
    }

    /***
     * Verifica qual a Tabela de Preco
     */
    public int checkTabelaPreco() {
    	Cliente lCliente = new Cliente ();
		lCliente.fromXML (getCliente());
    	// -1 is returned when no rule below assigns a table.
    	int linCodigoTabelaPreco = -1;
    	// In version "AP" the table comes only from the chosen payment condition and the seller
    	// markers are not consulted.
    	if (configuracao.getVersaoEmpresa().equals ("AP")) {
			CondicaoPagamento condPagto = new CondicaoPagamento ();
			condPagto.fromXML (getCondicaoPagto());
			linCodigoTabelaPreco=condPagto.getCodigoTabelaPreco();
		}else {
			// MDLZ sellers default to table 33 and record whether the client is a CPF, then a
			// client-specific table matching "#MDLZ#%" replaces the default when one is found.
			if (isVendedorMDLZ()) {
				linCodigoTabelaPreco = 33;
				acrescimoCPF = lCliente.ehCPF();
				TabelaPrecoProcesso tabelaPrecoProcesso = new TabelaPrecoProcesso();
				TabelaPreco tabelaPreco = tabelaPrecoProcesso.obterPorCliente(lCliente.getCodigo(), "#MDLZ#%");
				if (tabelaPreco!=null) {
					linCodigoTabelaPreco = tabelaPreco.getCodigo();
				}
			}else {
				// Other sellers get the table of a client price-table link matching "#MDLZ#%", if
				// any, otherwise the value stays -1.
				TabelaPrecoClienteProcesso tabelaPrecoClienteProcesso = new TabelaPrecoClienteProcesso();
				TabelaPrecoCliente tabelaPrecoCliente = tabelaPrecoClienteProcesso.obterTabelaPrecoCliente(lCliente.getCodigo(), "#MDLZ#%");
				if (tabelaPrecoCliente!=null) {
					linCodigoTabelaPreco = tabelaPrecoCliente.getCodigoTabelaPreco();
				}
			}
			// The DPA check runs after the MDLZ branch and overwrites its result: 5 for CPF
			// clients, 3 otherwise, replaced by a client table matching "#TAB#%" when one exists.
			if (isVendedorDPA()) {
				linCodigoTabelaPreco = 5;
				if (!lCliente.ehCPF()){
					linCodigoTabelaPreco = 3;
				}
				TabelaPrecoProcesso tabelaPrecoProcesso = new TabelaPrecoProcesso();
				TabelaPreco tabelaPreco = tabelaPrecoProcesso.obterPorCliente(lCliente.getCodigo(), "#TAB#%");
				if (tabelaPreco!=null) {
					linCodigoTabelaPreco = tabelaPreco.getCodigo();
				}
			}
		}

		return linCodigoTabelaPreco;
    }

    /***
     * Atualiza o valor do item do pedido com base na tabela de preco
     */
    public void atualizarValorItemPorTabela () {
    	// One FabricantePrePedido is reused as a search key; only its manufacturer code is set per
    	// item before indexOf looks for a matching entry using FabricantePrePedido's equals.
    	FabricantePrePedido lFabricantePrePedido = new FabricantePrePedido();
    	Vendedor vendedor = new Vendedor ();
    	vendedor.fromXML(configuracao.getVendedor());
    	Cliente lCliente = new Cliente ();
		lCliente.fromXML (cliente);
		for (ORObject oItem : listItem) {
			item = (PedidoItem) oItem;
			
			lFabricantePrePedido.setCodigoFabricante(item.getProduto().getCodigoFabricante());
			// lPosFab is -1 when the item's manufacturer is not in the pre-order list.
			int lPosFab = listFabricantePrePedido.indexOf(lFabricantePrePedido);
			// Só atualiza para vendedor MDLZ, fabricante do pré-pedido ou versão AP
			if (isVendedorMDLZ() || lPosFab > -1 || configuracao.getVersaoEmpresa().equals ("AP")) {
				ProdutoAtualizarDados lProdutoAtualizarDados = new ProdutoAtualizarDados( configuracao );
				// The table is recomputed for every repriced item, and each call also refreshes
				// the acrescimoCPF field.
				Integer codigoTabelaPreco = checkTabelaPreco();
				BigDecimal lValorProduto = lProdutoAtualizarDados.encontrarPrecoProduto (item.getProduto().getCodigo(), codigoTabelaPreco);
				// When no price is found for the product in that table, the product's current
				// value is kept.
				if (lValorProduto == null) {
					lValorProduto = item.getProduto().getValor();
				}
				// Only MDLZ-manufacturer products sold by an MDLZ seller to a CPF client get the
				// 3% increase; 20.00 becomes 20.60.
				if (isVendedorMDLZ() && lCliente.ehCPF()) {
					if (item.getProduto().getCodigoFabricante() == Constantes.CODIGO_FABRICANTE_MDLZ){
						lValorProduto = acrescimoCPF(lValorProduto, 3);
					};
				}
				// The same price is written to the product value, both minimums, the table value
				// and the unit price, so any earlier manual unit price on a repriced item is
				// replaced.
				item.getProduto().setValor(lValorProduto);
				item.getProduto().setValorMinimo(lValorProduto);
				item.getProduto().setValorMinimoPermitido(lValorProduto);
				item.setValorTabela(lValorProduto);
				item.setValorUnitario(lValorProduto);
			}
		}
    }

    /***
     * Cálculos
     */
	public void atualizarTotais() {
		// Totals start from zero on each call, so repeated calls do not accumulate.
		adbComissaoBruta = BigDecimal.valueOf (0.0);
		adbSubtotal = BigDecimal.valueOf (0.0);
		adbComissaoLiquida = BigDecimal.valueOf (0.0);
		adbDiferenca = BigDecimal.valueOf (0.0);
		adbMaisMenos = BigDecimal.valueOf (0.0);
		adbValorTotal = BigDecimal.valueOf (0.0);
		
		BigDecimal ldbComissaoLiquida;
		
		Cliente oCliente = new Cliente();
		oCliente.fromXML(cliente);
		
		for (ORObject oItem : listItem) {
			item = (PedidoItem) oItem;
			// Version "DS" tells the item whether the client is a CPF when computing its subtotal;
			// other versions use the plain subtotal.
			if (configuracao.getVersaoEmpresa().equals ("DS")) {
				adbSubtotal = adbSubtotal.add(item.calcularSubTotal(oCliente.ehCPF()));
				adbComissaoBruta = adbComissaoBruta.add(item.calcularComissaoBruta());
				adbValorTotal = adbValorTotal.add(item.calcularValorTotal());
			}else {
				adbSubtotal = adbSubtotal.add(item.calcularSubTotal());
				adbComissaoBruta = adbComissaoBruta.add(item.calcularComissaoBruta());
				adbValorTotal = adbValorTotal.add(item.calcularValorTotal());
			}
		}
		// Diferenca is what the items' total adds over their subtotal; subtotal 100 and total 110
		// give 10.
		adbDiferenca = adbValorTotal.subtract(adbSubtotal);
		
		// Net commission adds the difference only when the gross commission is at least the
		// difference: gross 15 with difference 10 gives 25, gross 5 with difference 10 stays 5,
		// and gross 5 with difference -3 gives 2.
		if (adbComissaoBruta.doubleValue () >= adbDiferenca.doubleValue()) {
			adbComissaoLiquida = adbComissaoBruta.add(adbDiferenca);
		}
		else {
			adbComissaoLiquida = adbComissaoBruta;
		}
		boolean isRepresentanteArmazem;
		// Vendedores MDLZ e DPA não calculam o saldo do +/-
		if (isVendedorMDLZ() || isVendedorDPA()) {
			isRepresentanteArmazem = false;
		}else {
			isRepresentanteArmazem = true;
		}
		 // For other sellers the +/- balance is always gross plus difference, even where the net
		 // commission above was left as gross; MDLZ and DPA sellers keep it at zero.
		 if (isRepresentanteArmazem) {
			 ldbComissaoLiquida  = adbComissaoBruta;
			 ldbComissaoLiquida = ldbComissaoLiquida.add(adbDiferenca);
			 // The balance is scaled by 100, passed through Biblioteca.trunc and divided back by
			 // 100; dividing by 100 always terminates, so it cannot throw.
			 adbMaisMenos =  Biblioteca.trunc(ldbComissaoLiquida.multiply (BigDecimal.valueOf (100))).divide(BigDecimal.valueOf (100));
		 }
	}

	/***
     * Estes métodos validam os dados do pedido, retornando as mensagens de erro
     * ou vazio quando não há inconsistência
     */

	public String validarCliente(){
		String lstErro = "";
		// Only the empty string counts as missing; the fragment's content is not checked here.
		if (cliente.equals ("")) {
			lstErro += "ERRO! Você deve escolher um cliente.\n";
		}
		return lstErro;
    }

	public String validarCondicaoPagto(){
		String lstErro = "";
		if (condicaoPagto.equals ("")) {
			lstErro += "ERRO! Você deve escolher uma Condição de Pagamento.\n";
		}
		return lstErro;
    }

	private boolean ordemCompraValida() {
		Cliente cliente = new Cliente();
		cliente.fromXML(this.cliente);
		boolean exigeOrdemCompra = cliente.exigeOrdemCompra();
		// Demands an order number only from clients whose data requires one; otherwise any value,
		// including "", is accepted.
		boolean ordemCompraDigitada = !ordemCompra.equals("");
		return !exigeOrdemCompra || exigeOrdemCompra && ordemCompraDigitada;
	}

    public String validar(){
		// The client is parsed only when one was chosen, so the later CPF/boleto check is skipped
		// for an order without a client.
		Cliente lCliente = null;
		Vendedor vendedor = new Vendedor();
		String lstErro = "";
		vendedor.fromXML(configuracao.getVendedor());
		if (validarCliente().equals("")){
			lCliente = new Cliente ();
			lCliente.fromXML (cliente);
		}
		CondicaoPagamento lCondicaoPagto = new CondicaoPagamento ();
		lCondicaoPagto.fromXML (condicaoPagto);
		// A payment condition with code -1 counts as unchosen, including when the stored fragment
		// is "".
		if (lCondicaoPagto.getCodigo() == -1) {
			lstErro += "ERRO! Você deve escolher uma Condição de Pagamento.\n";
		}
		if (configuracao.isBloquearClienteAtraso() && !contaReceberAtraso.equals ("")) {
			lstErro += "ERRO! Este cliente esta BLOQUEADO por ter contas em atraso.\n";
		}

		// The boleto minimum and the condition minimum read the stored adbValorTotal, so
		// atualizarTotais must have run after the last item change for these checks to see current
		// values.
		if (configuracao.getValorMinimoBoleto().doubleValue() > 0) {
			if (lCondicaoPagto.getBoleto()) {
				BigDecimal ldbValorMinimoBoleto = valorMinimoBoletoPedido();
                // The total is compared through its double value; compareTo ignores scale, so
                // 150.0 and 150 are equal and an order exactly at the minimum passes.
                BigDecimal lbdValorTotal = new BigDecimal(adbValorTotal.doubleValue());
                if (lbdValorTotal.compareTo(ldbValorMinimoBoleto) < 0) {
					lstErro += "ERRO! Pedido no BOLETO só com valor total ACIMA de R$ " + ldbValorMinimoBoleto.doubleValue ()+".\n";
				}
			}
		}
		
		if (lCondicaoPagto.getValorMinimo ().doubleValue() > 0) {
			BigDecimal lbdValorTotal = new BigDecimal(adbValorTotal.doubleValue());
			if (lbdValorTotal.compareTo(lCondicaoPagto.getValorMinimo()) < 0) {
				lstErro += "ERRO! Pedido com valor total ABAIXO do valor mínimo de R$ " + lCondicaoPagto.getValorMinimo () + ".\nPara " + lCondicaoPagto.getNome() + "\n";
			}
		}
		// An order number containing whitespace between tokens is rejected here, even though
		// setOrdemCompra only trims the ends.
		if (!ordemCompra.equals("") && !Biblioteca.hasOnlyOneTokenWhitespace(ordemCompra)) {
			lstErro += "ERRO! digite apenas a ORDEM DE COMPRA sem espaços.\n";
		}

		if (configuracao.isBloquearBoletoCPF()) {
			// Needs both a parsed client and a chosen condition before checking the CPF-on-boleto
			// rule.
			if (lCliente != null && lCondicaoPagto.getCodigo() != -1) {
				if (lCliente.ehCPF() && lCondicaoPagto.getBoleto ()) {
					lstErro += "ERRO! Cliente pessoa física(CPF) não pode comprar no boleto.\n";
				}
			}
		}
		
		// Uses the balance stored by atualizarTotais; it is zero for MDLZ and DPA sellers, so this
		// block never fires for them.
		if (configuracao.isBloquearMaisMenos()) {
			if (adbMaisMenos.doubleValue() < 0) {
				lstErro += "ERRO! Saldo do +/- esta NEGATIVO.\n";
			}
		}
		if (listItem.size () == 0) {
			lstErro += "ERRO! Pedido não possui item.\n";
		}

		// Any lot number other than -1 marks the order as already sent.
		if (numeroLote != -1) {
			lstErro += "ERRO! Pedido já foi enviado para empresa\nEste pedido não pode ser mais modificado.\n";
		}

		if (verBloqueioFabricantePorCidade()) {
			lstErro += "ERRO! Pedido bloqueado por existirem itens de fabricantes bloqueados para cidade desse cliente.\n";
		}

		// All checks run and their messages are appended, so one call can return several errors.
		boolean ordemCompraValida = ordemCompraValida();
		if (!ordemCompraValida) {
			lstErro += "ERRO! Ordem de Compra não informado.\nEsse cliente exige uma de ordem de compra para entrega.\n";
		}

		return lstErro;
    }

	public int itemNaLista(Produto pProduto){
		// Linear search using Produto's equals; returns the first matching index or -1, and leaves
		// the item field pointing at the last item visited.
		int linPos = 0,
			linAchou = -1;
		Produto lProdutoAux;

		while (linAchou == -1 && linPos < listItem.size()){
			item = (PedidoItem) listItem.get(linPos);
			lProdutoAux = item.getProduto();

			if(pProduto.equals (lProdutoAux)){
				linAchou = linPos;
			}
			else{
				linPos++;
			}

		}
		return linAchou;
	}

	private BigDecimal valorMinimoBoletoPedido(){
		// linRetorno never leaves -1, so the loop visits every item and later items and seller
		// markers overwrite earlier choices.
		int linRetorno = -1;
		// With no items the loop does not run and 100 is returned without looking at seller
		// markers.
		BigDecimal lbdValorMinimo = new BigDecimal(100);
		for (int linPos = 0; linRetorno == -1 && linPos < listItem.size(); linPos++) {
			item = (PedidoItem) listItem.get(linPos);
			Produto lProduto = item.getProduto();
			// Any item outside groups 12 and 40 raises the minimum to 150.
			if (lProduto.getCodigoGrupo() != 12 && lProduto.getCodigoGrupo() != 40) {
				lbdValorMinimo = new BigDecimal(150);
			}
			// Seller rules are applied in this order inside the loop, so the last matching one
			// wins: an MDLZ seller always gets 50 as long as the order has at least one item.
			if (isVendedorAlisul()) {
				lbdValorMinimo = new BigDecimal(150);
			}
			if (isVendedorAlpargatas()) {
				lbdValorMinimo = new BigDecimal(100);
			}
			if (isVendedorDPA()) {
				lbdValorMinimo = new BigDecimal(100);
			}
			if (isVendedorMDLZ()) {
				lbdValorMinimo = new BigDecimal(50);
			}
		}
		return lbdValorMinimo;
	}

	private int verSetor() {
		// Returns the sector code of the first item whose sector is not -1, or -1 when no item has
		// a sector or the list is empty.
		int linPos = 0;
		int linRetorno = -1;
		while (linRetorno == -1 && linPos < listItem.size()) {
			item = (PedidoItem) listItem.get(linPos);
			Produto lProduto = item.getProduto();
			if (lProduto.getCodigoSetor() != -1) {
				linRetorno = lProduto.getCodigoSetor();
			}
			else {
				linPos++;
			}
		}
		return linRetorno;
	}

	/**
	 * Rebuilds the client from the given fragment and scans the block list until an entry matches
	 * both the client's city code and the manufacturer; an empty block list means nothing is
	 * blocked.
	 */
	private Boolean verBloqueioFabricantePorCidade(String clienteXML, int codigoFabricante) {
		Cliente cliente = new Cliente();
		cliente.fromXML(clienteXML);
		int codigoCidade = cliente.getCodigoCidade();
		Boolean isBloqueio = false;
		Iterator<ORObject> iLstBloqueio = listBloqFabricanteCidade.iterator();
		while(isBloqueio == false && iLstBloqueio.hasNext()) {
			VendedorBloqFabrCid vendedorBloqFabrCid = (VendedorBloqFabrCid) iLstBloqueio.next();
			isBloqueio = vendedorBloqFabrCid.getCodigoCidade() == codigoCidade
					&& vendedorBloqFabrCid.getCodigoFabricante() == codigoFabricante;
		}
		return isBloqueio;
	}

	/**
	 * Stops at the first item whose manufacturer is blocked for the order's client city; an order
	 * with no items is not blocked.
	 */
	private Boolean verBloqueioFabricantePorCidade() {
		Boolean isBloqueio = false;
		Iterator<ORObject> iLstItem = listItem.iterator();
    	while(isBloqueio == false && iLstItem.hasNext()) {
			PedidoItem item = (PedidoItem) iLstItem.next();
    		isBloqueio = verBloqueioFabricantePorCidade(cliente, item.getProduto().getCodigoFabricante());
		}
	    return isBloqueio;
    }

	/**Trata a adicao de um item na lista, verificando validade dos atributos
     * @param pPedidoItem PedidoItem
     * @return String
     */
    public String addItem(PedidoItem pPedidoItem, Grupo pGrupo){
    	// Errors accumulate with a leading newline each, and the item is stored only when no error
    	// was added.
    	String lstErro="";
    	
    	// A product with an empty description skips every check below and is stored directly.
    	if (!(pPedidoItem.getProduto().getDescricao().equals(""))) {
    		if (configuracao.isBloquearProdutoValorMinimo()) {
    			if (pPedidoItem.getValorUnitario().doubleValue() < pPedidoItem.getProduto().getValorMinimoPermitido().doubleValue()) {
            		lstErro = lstErro + "\nERRO! VALOR ABAIXO do pertimido.";
            	}
    		}
        	
        	// The requested quantity is compared with the product's stock quantity; equal amounts
        	// pass.
        	if (pPedidoItem.getQuantidade().doubleValue() > pPedidoItem.getProduto().getQuantidade()) {
        		lstErro = lstErro + "\nERRO! QUANTIDADE acima da disponível no ESTOQUE.";
        	}
        	
        	// Items without a sector (-1) are always accepted; otherwise the sector must match the
        	// first sector already in the order.
        	if (pPedidoItem.getProduto().getCodigoSetor() != -1) {
            	if (verSetor() != -1 && pPedidoItem.getProduto().getCodigoSetor() != verSetor()) {
                    lstErro = lstErro + "\nERRO! Pedido não pode conter produtos de SETORES DIFERENTES.";
                }
			}
        	
            // A quantity such as 2.5 differs from its int value 2 and is rejected as not whole.
            if (pPedidoItem.getQuantidade().doubleValue() != pPedidoItem.getQuantidade().intValue()) {
				lstErro = lstErro + "\nA QUANTIDADE deve ser INTEIRA.";
			}

			// Uses the same block list as validar, so a blocked manufacturer is refused here
			// before it can reach the order.
			if (verBloqueioFabricantePorCidade(getCliente(), pPedidoItem.getProduto().getCodigoFabricante())) {
				lstErro = lstErro + "\nEste fabricante esta BLOQUEADO para esta cidade.";
            }

        	if (pGrupo != null) {
        		try{
                    // The ceiling is the product value raised by the group's maximum increase:
                    // value 10.00 with 10 gives factor 1.1 and ceiling 11.000, so a unit price of
                    // 11.50 is refused.
                    BigDecimal lbdFator = pGrupo.getAcrescimoMaximo().divide(new BigDecimal(100));
                    BigDecimal lbdFator1 = new BigDecimal(1).add(lbdFator);
                    BigDecimal lbdTetoValorProduto = pPedidoItem.getProduto().getValor().multiply(lbdFator1);
                    if (pPedidoItem.getValorUnitario().compareTo(lbdTetoValorProduto) == 1) {
                        lstErro = lstErro + "\nValor acima do TETO permitido.";
                    } else {
                        BigDecimal lbdFator2 = pGrupo.getDescontoMaximo().divide(new BigDecimal(100));
                        BigDecimal lbdFator3 = new BigDecimal(1).subtract(lbdFator2);
                        BigDecimal lbdPisoValorProduto =  pPedidoItem.getProduto().getValor().multiply(lbdFator3);
                        // The floor is the product value reduced by the group's maximum discount,
                        // lowered to the product's minimum allowed price when that is smaller:
                        // value 10.00 with discount 5 gives 9.500, and a minimum allowed of 9.00
                        // makes the floor 9.00.
                        if (pPedidoItem.getProduto().getValorMinimoPermitido().compareTo(lbdPisoValorProduto) == -1) {
                            lbdPisoValorProduto = pPedidoItem.getProduto().getValorMinimoPermitido();
                        }
                        if (pPedidoItem.getValorUnitario().compareTo(lbdPisoValorProduto) == -1) {
                            lstErro = lstErro + "\nValor abaixo do PISO permitido.";
                        }
                    }
                }catch(Exception e){
                    // Any exception while computing the group limits becomes an error message
                    // instead of propagating, so the item is then not stored.
                    lstErro += "\nVALOR INVÁLIDO " + e.getMessage();
                }
        	}
		}
    	
    	if (lstErro.equals("")) {
    		// A product already in the list is replaced in place rather than duplicated, keyed by
    		// Produto equality.
    		int linPos = itemNaLista(pPedidoItem.getProduto());
    		if (linPos == -1) {
    			PedidoItem lItem = new PedidoItem();
    			// The stored item is built from the caller's item's XML, so the list holds its own
    			// PedidoItem rather than the caller's instance.
    			lItem.fromXML(pPedidoItem.toXML());
    			listItem.add(lItem);
    		}
    		else {
    			item = (PedidoItem) listItem.get(linPos);
    			item.fromXML(pPedidoItem.toXML());
    			listItem.set(linPos, item);
    		}
    		
    	}
    	// Runs whether or not the item was accepted; in version "DS" it zeroes every item's
    	// discount.
    	calcularDescontosFabricantes();
    	return lstErro;
    }
    
	//retorna a quantidade de produtos do pedido que fazem parte do combo passado
	private int qtdProdCmbNoPedido(List<Integer> lstCombo) {
		// Counts items whose product code is in the combo list, one per item regardless of
		// quantity.
		int qtdProdCmbNoPed = 0;
		for (ORObject oItem : listItem) {
			item = (PedidoItem) oItem;
			if (lstCombo.contains(item.getProduto().getCodigo())) {
				qtdProdCmbNoPed ++;
			}
		}
		return qtdProdCmbNoPed;
 	}
	
	/**
	 * 
	 * @param peso
	 * @return percentual de desconto
	 */
	private BigDecimal regraDescontoPesoSupra(double peso) {
		// Thresholds are checked in ascending order and each later match overwrites the earlier
		// one: 150 gives 0, 400 gives 6, and 1200 gives 12.
		BigDecimal percDesconto = new BigDecimal(0);
		if (peso >= 200.0) {
			percDesconto = new BigDecimal(3);
		}
		if (peso >= 350.0) {
			percDesconto = new BigDecimal(6);
		}
		if (peso >= 500.0) {
			percDesconto = new BigDecimal(10);
		}
		if (peso >= 1000.0) {
			percDesconto = new BigDecimal(12);
		}
		return percDesconto;
	}
	
	private void calcularDescontoPesoAlisul() {
		// Only applies in version "DS"; other versions leave discounts untouched.
		if (configuracao.getVersaoEmpresa().equals("DS")) {
			BigDecimal pesoLiqTotal = new BigDecimal(0);
			for (ORObject oItem : listItem) {
				item = (PedidoItem) oItem;
				if (item.getProduto().getCodigoFabricante() == Constantes.CODIGO_FABRICANTE_ALISUL) {
					// Total net weight of Alisul items is quantity times product net weight: 20
					// units at 12.5 give 250, which earns 3%.
					pesoLiqTotal = pesoLiqTotal.add(item.getQuantidade().multiply(item.getProduto().getPesoLiquido()));
				}
			}
			BigDecimal percDesconto = regraDescontoPesoSupra(pesoLiqTotal.doubleValue());
			if (percDesconto.doubleValue() > 0) {
				for (ORObject oItem : listItem) {
					item = (PedidoItem) oItem;
					if (item.getProduto().getCodigoFabricante() == Constantes.CODIGO_FABRICANTE_ALISUL) {
						BigDecimal valorDesconto = item.getValorUnitario();
						// The discount stored is an amount per unit, not a percentage: unit price
						// 10.00 at 3% gives truncCurrency(30.00) / 100 = 0.30.
						valorDesconto = Biblioteca.truncCurrency(valorDesconto.multiply(percDesconto)).divide(new BigDecimal(100));
						item.setValorDesconto(valorDesconto);
					}
				}
			}
		}
	}
	
	/**
	 * In version "DS", sums the quantities of all combo products in the order and, when the total
	 * reaches qtdCombo, gives every combo item a 5% discount of its unit price.
	 */
	private void calcularDescontoComboSupra(List<Integer> lstProdutosCombo, int qtdCombo) {
		if (configuracao.getVersaoEmpresa().equals("DS")) {
			BigDecimal qtd = new BigDecimal(0);
			for (ORObject oItem : listItem) {
				item = (PedidoItem) oItem;
				if (lstProdutosCombo.contains(item.getProduto().getCodigo())) {
					qtd = qtd.add(item.getQuantidade());
				}
			}
			// Quantities of different products add up: combo {1, 2} with quantities 4 and 3
			// reaches a qtdCombo of 6.
			if (qtd.doubleValue() >= qtdCombo) {
				for (ORObject oItem : listItem) {
					item = (PedidoItem) oItem;
					if (lstProdutosCombo.contains(item.getProduto().getCodigo())) {
						BigDecimal valorDesconto = item.getValorUnitario();
						// Same amount rule as the weight discount at a fixed 5%: 10.00 gives 0.50.
						valorDesconto = Biblioteca.truncCurrency(valorDesconto.multiply(new BigDecimal(5))).divide(new BigDecimal(100));
						item.setValorDesconto(valorDesconto);
					}
				}
			}
		}
	}
	
	/**
	 * In version "DS" every item's discount is reset to zero; other versions leave items
	 * unchanged.
	 */
	private void calcularDescontosFabricantes() {
		if (configuracao.getVersaoEmpresa().equals("DS")) {
			for (ORObject oItem : listItem) {
				item = (PedidoItem) oItem;
				item.setValorDesconto(new BigDecimal(0));
			}
	    }
	    
    }
	
	/**Remove o item da lista
     * @param pinPosicao int
     */
    public String remItem (int pinPosicao)
    {
    	String lstErro = "";
    	// Sent orders (lot other than -1) keep their items and get an error message instead.
    	if (numeroLote != -1) {
    		lstErro = "ERRO! Você não pode remover um item de um pedido já enviado.";
    	}
    	else {
    		// Removes by index; an index outside the list makes List.remove throw
    		// IndexOutOfBoundsException, and discounts are reset only after a successful removal.
    		listItem.remove(pinPosicao);
    		calcularDescontosFabricantes();
    	}
    	
    	return lstErro;
    }

	/**Exibição de tabela ou lista do Pedido
     * @return  a descricao do Pedido*/
    @Override
    public String toString(){
    	Cliente lCliente = new Cliente ();
    	lCliente.fromXML (cliente);
      // Produces "#" + number + ", " + client name + "-" + client code, so a new order shows "#-1,
      // ".
      return "#"+ numero + ", " + lCliente.getNome () + "-" + lCliente.getCodigo ();
    }

    /**Converte o objeto em uma string XML
     * @return Retorna XML do objeto*/
    @Override
    public String toXML ()
    {
		String lstXML = "";

		// Children are written in a fixed order: num, nlt, dat, the client and payment fragments,
		// ret, the optional ocp, obs, lat/lon, then each item's own XML.
		lstXML += "<" + xmlTag + ">";
			lstXML += "<num>" + getNumero () + "</num>";
			lstXML += "<nlt>" + getNumeroLote () + "</nlt>";
			lstXML += "<dat>" + XML.normalizar (getData()) + "</dat>";
			// The client and payment condition already hold complete XML fragments, so they are
			// appended without a wrapping tag.
			lstXML += getCliente();
			lstXML += getCondicaoPagto ();
			lstXML += "<ret>" + XML.normalizar(isRetirarNaEmpresa()) + "</ret>";
			// Empty optional fields produce no tag at all.
			if (!getOrdemCompra().equals("")) {
				lstXML += "<ocp>" + XML.normalizar(getOrdemCompra()) + "</ocp>";
			}
			if (!observacao.equals ("")) {
				lstXML += "<obs>" + Biblioteca.changeSpecialChars(XML.normalizar (observacao)) + "</obs>";
			}
			// Longitude is written only together with a non-empty latitude, so a longitude without
			// latitude is lost.
			if (!latitude.equals("")) {
				lstXML += "<lat>" + XML.normalizar(latitude) + "</lat>" +
						  "<lon>" + XML.normalizar(longitude) + "</lon>";
				
			}
			for (ORObject lstItem : listItem) {
				lstXML += lstItem.toXML ();
			}
		lstXML += "</" + xmlTag + ">";
		return lstXML;
    }

    /**Preencha o objeto de uma string XML
     * @param pstTag String
     * @return String com erro, vazio se não ocorreu
     */
    @Override
    public String fromXML (String pstTag){
		PedidoItem lItem = null;
		
		String lstErro = "";
	
		try{
			// Items are cleared first, so a failed parse leaves an empty item list while header
			// fields parsed before the failure keep their new values.
			listItem.clear ();
			numero = Integer.parseInt (XML.getTagValue (pstTag, "num"));
			numeroLote = Integer.parseInt (XML.getTagValue (pstTag, "nlt"));
			data = XML.desnormalizarData (XML.getTagValue (pstTag, "dat"));
			cliente = XML.getTag (pstTag, "cli");
			condicaoPagto = XML.getTag (pstTag, "cpg");
			// Only the value 1 means pick-up at the company; any other integer gives false, and a
			// non-numeric value throws and ends the parse.
			retirarNaEmpresa = Integer.parseInt (XML.getTagValue (pstTag, "ret")) == 1 ? true : false;
			// An empty or missing ocp tag leaves the current order number unchanged, and a value
			// read here is stored without the trim and 50-character cut of setOrdemCompra.
			if (!XML.getTagValue (pstTag, "ocp").equals("")) {
				ordemCompra = XML.desnormalizar(XML.getTagValue (pstTag, "ocp"));
			}
			observacao = XML.desnormalizar (XML.getTagValue (pstTag, "obs"));
			latitude = XML.desnormalizar (XML.getTagValue (pstTag, "lat"));
			longitude = XML.desnormalizar (XML.getTagValue (pstTag, "lon"));

			// PedidoItemLista walks the item entries inside the same XML, and each one is appended
			// in document order.
			PedidoItemLista pedidoItemLista = new PedidoItemLista(pstTag);
			while (pedidoItemLista.hasNext()) {
				lItem = (PedidoItem) pedidoItemLista.next();
				listItem.add (lItem);
			}
		}catch (Exception e)
		{
			// Any parse failure, such as a non-numeric num, is returned as the exception message;
			// an empty result means success.
			lstErro = e.getMessage ();
		}
		return lstErro;
    }
}
