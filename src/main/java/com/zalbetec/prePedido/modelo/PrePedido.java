package com.zalbetec.prePedido.modelo;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.combo.modelo.Combo;
import com.zalbetec.combo.modelo.ComboGrupo;
import com.zalbetec.fabricantePrePedido.modelo.FabricantePrePedido;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.produto.processo.ProdutoAtualizarDados;
import com.zalbetec.vendedor.processo.VendedorMarcadorProcesso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Pré-pedido (troca, devolução, data crítica, encarte, negociação ou combo), no molde de Pedido.
 * Cliente e condição de pagamento são guardados como fragmentos XML (<cli>, <cpg>), "" quando
 * ausentes. Nem o construtor nem addItem/addBonificacao tocam o banco, porque rodam dentro de
 * cursores e transações abertas (PrePedidoSQLite, PrePedidoLoteSQLite).
 */
public class PrePedido extends ORObject
{
	public static final String cTAGXML = "ppd";
	private static final long serialVersionUID = 1L;

	/**
	 * O ordinal é gravado em pre_pedido.tipo e comparado com rebaixa.tipo; não reordenar.
	 * COMBO fica por último, fora de cTIPO.
	 */
	public enum ETipo
	{
		TROCA("Troca"),
		DEVOLUCAO("Devolução"),
		DATA_CRITICA("Data Crítica"),
		ENCARTE("Encarte"),
		NEGOCIACAO("Negociação"),
		COMBO("Combo");

		private final String descricao;

		ETipo(String pstDescricao)
		{
			descricao = pstDescricao;
		}

		@Override
		public String toString()
		{
			return descricao;
		}
	}

	/** Rótulos do spinner de tipo: a posição i é ETipo.values()[i]. */
	public static final String[] cTIPO = {ETipo.TROCA.toString(), ETipo.DEVOLUCAO.toString(),
			ETipo.DATA_CRITICA.toString(), ETipo.ENCARTE.toString(), ETipo.NEGOCIACAO.toString()};

	private int numero;
	private int numeroLote;
	private Date data;
	private String cliente;
	private String condicaoPagto;
	private String contaReceberAtraso;
	private boolean retirarNaEmpresa;
	private String observacao;
	private String latitude;
	private String longitude;
	private ETipo tipo;
	private int numeroTalao;
	private int numeroDevolucao;
	private String autorizadoPor;
	private Combo combo;
	private List<ORObject> listItem;
	private List<ORObject> listBonificacao;
	private List<ORObject> listFabricantePrePedido;
	private BigDecimal valorTotal;

	public PrePedido()
	{
		super();
		xmlTag = cTAGXML;
		numero = -1;
		numeroLote = -1;
		data = new Date();
		cliente = "";
		condicaoPagto = "";
		contaReceberAtraso = "";
		retirarNaEmpresa = false;
		observacao = "";
		latitude = "";
		longitude = "";
		tipo = ETipo.values()[0];
		numeroTalao = -1;
		numeroDevolucao = -1;
		autorizadoPor = "";
		combo = null;
		listItem = new ArrayList<ORObject>();
		listBonificacao = new ArrayList<ORObject>();
		listFabricantePrePedido = null;
		valorTotal = new BigDecimal(0);
	}

	/** -1 enquanto não gravado. */
	public int getNumero()
	{
		return numero;
	}

	public void setNumero(int pinNumero)
	{
		numero = pinNumero;
	}

	/** -1 enquanto não enviado em lote. */
	public int getNumeroLote()
	{
		return numeroLote;
	}

	public void setNumeroLote(int pinNumeroLote)
	{
		numeroLote = pinNumeroLote;
	}

	public Date getData()
	{
		return data;
	}

	public void setData(Date pdtData)
	{
		data = pdtData;
	}

	/** XML do cliente (<cli>…</cli>) ou "". */
	public String getCliente()
	{
		return cliente;
	}

	public void setCliente(String pstCliente)
	{
		cliente = pstCliente;
	}

	/** XML da condição de pagamento (<cpg>…</cpg>) ou "". */
	public String getCondicaoPagto()
	{
		return condicaoPagto;
	}

	public void setCondicaoPagto(String pstCondicaoPagto)
	{
		condicaoPagto = pstCondicaoPagto;
	}

	public String getContaReceberAtraso()
	{
		return contaReceberAtraso;
	}

	public void setContaReceberAtraso(String pstContaReceberAtraso)
	{
		contaReceberAtraso = pstContaReceberAtraso;
	}

	public boolean isRetirarNaEmpresa()
	{
		return retirarNaEmpresa;
	}

	public void setRetirarNaEmpresa(boolean pboRetirarNaEmpresa)
	{
		retirarNaEmpresa = pboRetirarNaEmpresa;
	}

	public String getObservacao()
	{
		return observacao;
	}

	/** null vira "" (a coluna observacao pode ser NULL e é gravada com bindString). */
	public void setObservacao(String pstObservacao)
	{
		observacao = (pstObservacao == null) ? "" : pstObservacao;
	}

	public String getLatitude()
	{
		return latitude;
	}

	public void setLatitude(String pstLatitude)
	{
		latitude = pstLatitude;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public void setLongitude(String pstLongitude)
	{
		longitude = pstLongitude;
	}

	public ETipo getTipo()
	{
		return tipo;
	}

	public void setTipo(ETipo pTipo)
	{
		tipo = pTipo;
	}

	/** -1 quando não informado. */
	public int getNumeroTalao()
	{
		return numeroTalao;
	}

	public void setNumeroTalao(int pinNumeroTalao)
	{
		numeroTalao = pinNumeroTalao;
	}

	/** -1 quando não informado. */
	public int getNumeroDevolucao()
	{
		return numeroDevolucao;
	}

	public void setNumeroDevolucao(int pinNumeroDevolucao)
	{
		numeroDevolucao = pinNumeroDevolucao;
	}

	public String getAutorizadoPor()
	{
		return autorizadoPor;
	}

	public void setAutorizadoPor(String pstAutorizadoPor)
	{
		autorizadoPor = pstAutorizadoPor;
	}

	/** null quando o pré-pedido não é combo. */
	public Combo getCombo()
	{
		return combo;
	}

	public void setCombo(Combo pCombo)
	{
		combo = pCombo;
	}

	/** A própria lista (não uma cópia): as abas e os adapters a compartilham. */
	public List<ORObject> getListaItem()
	{
		return listItem;
	}

	public List<ORObject> getListaBonificacao()
	{
		return listBonificacao;
	}

	public void setListFabricantePrePedido(List<ORObject> pListFabricantePrePedido)
	{
		listFabricantePrePedido = pListFabricantePrePedido;
	}

	/** Valor do resumo (PrePedidoSQLite.obterResumo); o pré-pedido usa obterValorTotalItem(). */
	public BigDecimal getValorTotal()
	{
		return valorTotal;
	}

	public void setValorTotal(BigDecimal pbdValorTotal)
	{
		valorTotal = pbdValorTotal;
	}

	public int qtdItem()
	{
		return listItem.size();
	}

	public int qtdBonificacao()
	{
		return listBonificacao.size();
	}

	public BigDecimal obterValorTotalItem()
	{
		BigDecimal lbdTotal = new BigDecimal(0);
		for (ORObject lobItem : listItem)
			lbdTotal = lbdTotal.add(((PrePedidoItem) lobItem).calcularValorTotal());
		return lbdTotal;
	}

	public BigDecimal obterValorTotalBonificacao()
	{
		BigDecimal lbdTotal = new BigDecimal(0);
		for (ORObject lobItem : listBonificacao)
			lbdTotal = lbdTotal.add(((PrePedidoItem) lobItem).calcularValorTotal());
		return lbdTotal;
	}

	/** Posição do primeiro item do produto, ou -1. */
	public int itemNaLista(Produto pProduto)
	{
		for (int linPos = 0; linPos < listItem.size(); linPos++)
			if (pProduto.equals(((PrePedidoItem) listItem.get(linPos)).getProduto()))
				return linPos;
		return -1;
	}

	/** Posição da primeira bonificação do produto, ou -1. */
	public int itemNaListaBonificacao(Produto pProduto)
	{
		for (int linPos = 0; linPos < listBonificacao.size(); linPos++)
			if (pProduto.equals(((PrePedidoItem) listBonificacao.get(linPos)).getProduto()))
				return linPos;
		return -1;
	}

	/** true quando o vendedor tem o marcador "#MDLZ#EQP". */
	public boolean isVendedorMDLZ()
	{
		return new VendedorMarcadorProcesso().isVendedorMDLZ();
	}

	/** Tabela de preço do cliente escolhido ("#TAB#n"), 1 por padrão. */
	public int checkTabelaPreco()
	{
		Cliente lCliente = new Cliente();
		lCliente.fromXML(cliente);
		int linCodigoTabelaPreco = lCliente.getCodigoTabelaPreco();
		return (linCodigoTabelaPreco < 1) ? 1 : linCodigoTabelaPreco;
	}

	/**
	 * Menor valor unitário aceito: valor mínimo do pré-pedido do produto, senão o mínimo permitido,
	 * nunca acima do valor de tabela. No COMBO o valor vem do combo, sem mínimo.
	 */
	public BigDecimal calcularValorMinimo(Produto pProduto, BigDecimal pbdValorTabela)
	{
		BigDecimal lbdValorMinimo = pProduto.getValorMinimoPrePedido();
		if (tipo == ETipo.COMBO)
			return new BigDecimal(0);
		if (lbdValorMinimo.doubleValue() <= 0)
			lbdValorMinimo = pProduto.getValorMinimoPermitido();
		return lbdValorMinimo.min(pbdValorTabela);
	}

	/**
	 * Atualiza o valor dos itens pela tabela de preço do cliente, como em Pedido: só para vendedor
	 * MDLZ, fabricante do pré-pedido ou versão AP. DATA_CRITICA, ENCARTE e COMBO têm o valor da
	 * rebaixa ou do combo e não mudam. Sem preço na tabela, o item fica como está.
	 */
	public void atualizarValorItemPorTabela(int pinCodigoTabelaPreco)
	{
		if (tipo == ETipo.DATA_CRITICA || tipo == ETipo.ENCARTE || tipo == ETipo.COMBO || listItem.isEmpty())
			return;
		Configuracao lConfiguracao = new Configuracao();
		XML.fromFile(lConfiguracao);
		ProdutoAtualizarDados lProdutoAtualizarDados = new ProdutoAtualizarDados(lConfiguracao);
		FabricantePrePedido lFabricantePrePedido = new FabricantePrePedido();
		boolean lboTodos = isVendedorMDLZ() || lConfiguracao.getVersaoEmpresa().equals("AP");
		for (ORObject lobItem : listItem)
		{
			PrePedidoItem lItem = (PrePedidoItem) lobItem;
			lFabricantePrePedido.setCodigoFabricante(lItem.getProduto().getCodigoFabricante());
			if (lboTodos || (listFabricantePrePedido != null && listFabricantePrePedido.contains(lFabricantePrePedido)))
			{
				BigDecimal lbdValor = lProdutoAtualizarDados.encontrarPrecoProduto(lItem.getProduto().getCodigo(), pinCodigoTabelaPreco);
				if (lbdValor != null)
				{
					lItem.getProduto().setValor(lbdValor);
					lItem.getProduto().setValorMinimo(lbdValor);
					lItem.getProduto().setValorMinimoPermitido(lbdValor);
					lItem.setValorTabela(lbdValor);
				}
			}
		}
	}

	/**
	 * Adiciona uma cópia do item (quem chama reaproveita a instância); um item do mesmo produto é
	 * substituído. No COMBO o produto deve estar num grupo e a quantidade do grupo (qtdItem, em
	 * unidades) não pode passar de qtd.
	 * @return "" ou a mensagem de erro
	 */
	public String addItem(PrePedidoItem pPrePedidoItem)
	{
		String lstErro = "";
		String lstXML = pPrePedidoItem.toXML();
		int linPos = itemNaLista(pPrePedidoItem.getProduto());
		int linQtdItem = 0;
		ComboGrupo lComboGrupo = null;

		if (lstXML.equals(""))
			lstErro = "ERRO! Item inválido: informe PRODUTO, QUANTIDADE e VALOR.";
		else if (combo != null)
		{
			lComboGrupo = combo.produtoNoCombo(pPrePedidoItem.getProduto().getCodigo());
			if (lComboGrupo == null)
				lstErro = "ERRO! Produto não faz parte do COMBO.";
			else
			{
				linQtdItem = lComboGrupo.getQtdItem() + pPrePedidoItem.getQuantidade().intValue();
				if (linPos != -1)
					linQtdItem -= ((PrePedidoItem) listItem.get(linPos)).getQuantidade().intValue();
				if (linQtdItem > lComboGrupo.getQtd())
					lstErro = "ERRO! QUANTIDADE acima do saldo do grupo " + lComboGrupo.getNome() + " do COMBO.";
			}
		}

		if (lstErro.equals(""))
		{
			if (lComboGrupo != null)
				lComboGrupo.setQtdItem(linQtdItem);
			PrePedidoItem lItem = new PrePedidoItem();
			lItem.fromXML(lstXML);
			if (linPos == -1)
				listItem.add(lItem);
			else
				listItem.set(linPos, lItem);
		}
		return lstErro;
	}

	/**
	 * Adiciona uma cópia da bonificação, substituindo a do mesmo produto. Só com o COMBO fechado e
	 * com o total das bonificações até o valor de bonificação do combo.
	 * @return "" ou a mensagem de erro
	 */
	public String addBonificacao(PrePedidoItem pPrePedidoItem)
	{
		String lstErro = "";
		String lstXML = pPrePedidoItem.toXML();
		int linPos = itemNaListaBonificacao(pPrePedidoItem.getProduto());

		if (lstXML.equals(""))
			lstErro = "ERRO! Item inválido: informe PRODUTO, QUANTIDADE e VALOR.";
		else if (combo == null || !combo.comboFechado())
			lstErro = "ERRO! A BONIFICAÇÃO só é liberada com o COMBO completo.";
		else
		{
			BigDecimal lbdTotal = obterValorTotalBonificacao().add(pPrePedidoItem.calcularValorTotal());
			if (linPos != -1)
				lbdTotal = lbdTotal.subtract(((PrePedidoItem) listBonificacao.get(linPos)).calcularValorTotal());
			if (lbdTotal.compareTo(combo.getValorBonificacao()) > 0)
				lstErro = "ERRO! Valor da BONIFICAÇÃO acima do permitido pelo COMBO (R$ " + combo.getValorBonificacao() + ").";
		}

		if (lstErro.equals(""))
		{
			PrePedidoItem lItem = new PrePedidoItem();
			lItem.fromXML(lstXML);
			if (linPos == -1)
				listBonificacao.add(lItem);
			else
				listBonificacao.set(linPos, lItem);
		}
		return lstErro;
	}

	/** Remove o item; pré-pedido já enviado não muda. No COMBO devolve a quantidade ao grupo. */
	public String remItem(int pinPosicao)
	{
		String lstErro = "";
		if (numeroLote != -1)
			lstErro = "ERRO! Você não pode remover um item de um pedido já enviado.";
		else
		{
			PrePedidoItem lItem = (PrePedidoItem) listItem.remove(pinPosicao);
			ComboGrupo lComboGrupo = (combo == null) ? null : combo.produtoNoCombo(lItem.getProduto().getCodigo());
			if (lComboGrupo != null)
				lComboGrupo.setQtdItem(lComboGrupo.getQtdItem() - lItem.getQuantidade().intValue());
		}
		return lstErro;
	}

	/** Remove a bonificação; pré-pedido já enviado não muda. */
	public String remBonificacao(int pinPosicao)
	{
		String lstErro = "";
		if (numeroLote != -1)
			lstErro = "ERRO! Você não pode remover um item de um pedido já enviado.";
		else
			listBonificacao.remove(pinPosicao);
		return lstErro;
	}

	/**
	 * Valida o pré-pedido antes de gravar, acumulando as mensagens.
	 * @return "" quando válido
	 */
	public String validar()
	{
		String lstErro = "";
		Configuracao lConfiguracao = new Configuracao();
		XML.fromFile(lConfiguracao);

		if (cliente.equals(""))
			lstErro += "ERRO! Você deve escolher um cliente.\n";
		if (lConfiguracao.isBloquearClienteAtraso() && !contaReceberAtraso.equals(""))
			lstErro += "ERRO! Este cliente esta BLOQUEADO por ter contas em atraso.\n";
		if ((tipo == ETipo.DATA_CRITICA || tipo == ETipo.ENCARTE || tipo == ETipo.NEGOCIACAO) && condicaoPagto.equals(""))
			lstErro += "ERRO! Você deve escolher uma Condição de Pagamento.\n";
		if (tipo == ETipo.NEGOCIACAO && autorizadoPor.trim().equals(""))
			lstErro += "ERRO! Você deve informar quem AUTORIZOU a negociação.\n";
		if (tipo == ETipo.DEVOLUCAO && numeroTalao == -1)
			lstErro += "ERRO! Você deve informar o número do TALÃO.\n";
		if (tipo == ETipo.COMBO && (combo == null || !combo.comboFechado()))
			lstErro += "ERRO! O COMBO não está completo.\n";
		if (listItem.size() == 0)
			lstErro += "ERRO! Pedido não possui item.\n";
		if (numeroLote != -1)
			lstErro += "ERRO! Pedido já foi enviado para empresa\nEste pedido não pode ser mais modificado.\n";
		return lstErro;
	}

	/** Texto das listas: "#12 (Troca), NOME-123". */
	@Override
	public String toString()
	{
		Cliente lCliente = new Cliente();
		lCliente.fromXML(cliente);
		return "#" + numero + " (" + tipo + "), " + lCliente.getNome() + "-" + lCliente.getCodigo();
	}

	/**
	 * As tags próprias vêm primeiro e sempre (getTagValue pega a primeira ocorrência e os
	 * fragmentos <cli>, <cpg> e <prd> têm tags próprias); itens em <lip>, bonificações em <lbp>.
	 */
	@Override
	public String toXML()
	{
		String lstXML = "";

		lstXML += "<" + xmlTag + ">";
			lstXML += "<num>" + numero + "</num>";
			lstXML += "<nlt>" + numeroLote + "</nlt>";
			lstXML += "<dat>" + XML.normalizar(data) + "</dat>";
			lstXML += "<tip>" + tipo.ordinal() + "</tip>";
			lstXML += "<ret>" + XML.normalizar(retirarNaEmpresa) + "</ret>";
			lstXML += "<tal>" + numeroTalao + "</tal>";
			lstXML += "<dev>" + numeroDevolucao + "</dev>";
			lstXML += "<aut>" + XML.normalizar(autorizadoPor) + "</aut>";
			lstXML += "<obs>" + Biblioteca.changeSpecialChars(XML.normalizar(observacao)) + "</obs>";
			lstXML += "<lat>" + XML.normalizar(latitude) + "</lat>";
			lstXML += "<lon>" + XML.normalizar(longitude) + "</lon>";
			lstXML += cliente;
			lstXML += condicaoPagto;
			lstXML += "<lip>";
			for (ORObject lobItem : listItem)
				lstXML += lobItem.toXML();
			lstXML += "</lip>";
			lstXML += "<lbp>";
			for (ORObject lobItem : listBonificacao)
				lstXML += lobItem.toXML();
			lstXML += "</lbp>";
		lstXML += "</" + xmlTag + ">";
		return lstXML;
	}

	/**
	 * Lê o que toXML escreve. O combo não vai no XML: PrePedidoSQLite.encontrar o recarrega.
	 * @return "" ou a mensagem de erro
	 */
	@Override
	public String fromXML(String pstTag)
	{
		String lstErro = "";

		try
		{
			listItem.clear();
			listBonificacao.clear();
			numero = Integer.parseInt(XML.getTagValue(pstTag, "num"));
			numeroLote = Integer.parseInt(XML.getTagValue(pstTag, "nlt"));
			data = XML.desnormalizarData(XML.getTagValue(pstTag, "dat"));
			tipo = ETipo.values()[Integer.parseInt(XML.getTagValue(pstTag, "tip"))];
			retirarNaEmpresa = Integer.parseInt(XML.getTagValue(pstTag, "ret")) == 1;
			numeroTalao = Integer.parseInt(XML.getTagValue(pstTag, "tal"));
			numeroDevolucao = Integer.parseInt(XML.getTagValue(pstTag, "dev"));
			autorizadoPor = XML.desnormalizar(XML.getTagValue(pstTag, "aut"));
			observacao = XML.desnormalizar(XML.getTagValue(pstTag, "obs"));
			latitude = XML.desnormalizar(XML.getTagValue(pstTag, "lat"));
			longitude = XML.desnormalizar(XML.getTagValue(pstTag, "lon"));
			cliente = XML.getTag(pstTag, "cli");
			condicaoPagto = XML.getTag(pstTag, "cpg");

			PrePedidoItemLista lItemLista = new PrePedidoItemLista(pstTag, "lip");
			while (lItemLista.hasNext())
				listItem.add(lItemLista.next());
			lItemLista = new PrePedidoItemLista(pstTag, "lbp");
			while (lItemLista.hasNext())
				listBonificacao.add(lItemLista.next());
		}
		catch (Exception e)
		{
			lstErro = e.getMessage();
		}
		return lstErro;
	}
}
