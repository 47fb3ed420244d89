package com.zalbetec.pedido.modelo;

import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.XML;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An order exchanged via XML. A numeroPedidoPDA of -1 means the order was not made on this device,
 * and every PDA comparison is skipped then. valor and valorPDA start null and must be set before
 * those comparisons.
 */
public class PedidoEmpresa extends ORObject{

	private static final long serialVersionUID = 1L;

	public static final String cXML = "ped";

	// #=Numero do pedido
	private int numero;
	// o Data
	private Date data;
	// o Cliente
	private int codigoCliente;
	private String nomeCliente;
	private String enderecoCliente;
	private String cidadeUFCliente;
	
	// #=Numero original do pedido na PDA
	private int numeroPedido;
	private int numeroPedidoPDA;
	private Date dataPDA;
	// o Quantidade de Itens no pedido
	private int qtdItem;	
	private List<ORObject> listItem;
	private List<ORObject> listItemNaoAtendido; // O que não teve no estoque
	private BigDecimal valor;	
	// o Valores
	private int qtdItemPDA;
	private BigDecimal valorPDA;
	
	public PedidoEmpresa(){
		this.xmlTag = PedidoEmpresa.cXML;
		//
		this.numero = -1;
		this.data = Constantes.cNULL_DATETIME;
		// o Cliente
		this.codigoCliente = -1;
		this.nomeCliente = "";
		this.enderecoCliente = "";
		this.cidadeUFCliente = "";
		// o Pedido Original
		this.numeroPedido = -1;
		this.numeroPedidoPDA = -1;
		this.dataPDA = Constantes.cNULL_DATETIME;
		// 
		this.qtdItem = -1;
		// o Itens do Pedido
		this.listItem = new ArrayList<ORObject>();		
		this.listItemNaoAtendido = new ArrayList<ORObject>();		
	}

	// pegar a diferença de quantidade de itens do pedido
	private int getDiferencaQtdItem(){
		int lDiferenca = 0;
		// verificar se foi modificado na PDA
		if (this.getNumeroPedidoPDA() != -1){
			// Counts items missing from delivery. For example, qtdItemPDA 10 and qtdItem 8 give 2.
			// qtdItemPDA defaults to 0.
			lDiferenca = this.getQtdItemPDA() - this.getQtdItem();
		}		
		return 	lDiferenca;
	}
	
	// pegar o valor percentual do pedido
	private BigDecimal getPercentual(){
		BigDecimal lPercentual = new BigDecimal(0);
		// verificar se foi modificado na PDA
		if (this.getNumeroPedidoPDA() != -1){
			// Share of the PDA value delivered, rounded up to a whole percent. valor 75.50 and
			// valorPDA 100 give 7550 / 100 = 75.5, shown as 76. A zero valorPDA throws
			// ArithmeticException.
			lPercentual = this.getValor().multiply(new BigDecimal(100));
			lPercentual = lPercentual.divide(this.getValorPDA(), 0, RoundingMode.UP);
		}		
		return 	lPercentual;
	}
	
	
	// o Numero do PedidoEmpresa
	public int getNumero() {
		return numero;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}
	
	// o Data
	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	// o Cliente
	public int getCodigoCliente() {
		return codigoCliente;
	}

	public void setCodigoCliente(int codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	public String getNomeCliente() {
		return nomeCliente;
	}

	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}

	public String getEnderecoCliente() {
		return enderecoCliente;
	}

	public void setEnderecoCliente(String enderecoCliente) {
		this.enderecoCliente = enderecoCliente;
	}

	public String getCidadeUFCliente() {
		return cidadeUFCliente;
	}

	public void setCidadeUFCliente(String cidadeUFCliente) {
		this.cidadeUFCliente = cidadeUFCliente;
	}	
	
	public int getNumeroPedido() {
		return numeroPedido;
	}

	public void setNumeroPedido(int numeroPedido) {
		this.numeroPedido = numeroPedido;
	}

	// o PedidoEmpresa na PDA
	public int getNumeroPedidoPDA() {
		return numeroPedidoPDA;
	}

	public void setNumeroPedidoPDA(int numeroPedidoPDA) {
		this.numeroPedidoPDA = numeroPedidoPDA;
	}
	
	// a Data na PDA
	public Date getDataPDA() {
		return dataPDA;
	}

	public void setDataPDA(Date dataPDA) {
		this.dataPDA = dataPDA;
	}
	
	public String getObservacao() {
		return "IMPLEMENTAR OBSERVACAO";
	}
	
	// Quantidade de Itens
	public int getQtdItem(){
		return this.qtdItem;
	}
	
	public void setQtdItem(int qtdItem){
		this.qtdItem = qtdItem;
	}
	
	// o valor Total Original
	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
	
	// Quantidade de Itens na PDA
	public int getQtdItemPDA(){
		return this.qtdItemPDA;
	}
	
	public void setQtdItemPDA(int qtdItemPDA){
		this.qtdItemPDA = qtdItemPDA;
	}

	// o valor Total na PDA
	public BigDecimal getValorPDA() {
		return valorPDA;
	}

	public void setValorPDA(BigDecimal valorPDA) {
		this.valorPDA = valorPDA;
	}
	
//==============================================================================================	
	
	// Lista de Itens da empresa
	public List<ORObject> getListaItem(){
		return this.listItem;
	}
	
	// Lista de Itens da empresa que não teve no estoque
	public List<ORObject> getListaItemNaoAtendido(){
		return this.listItemNaoAtendido;
	}	
	
	// pegar quantidade de itens no pedido
	public int qtdItem(){
		return this.listItem.size();
	}
	
	// pegar quantidade de itens no pedido que não teve no estoque
	public int qtdItemNaoAtendido(){
		return this.listItemNaoAtendido.size();
	}	
	
	// pegar Valor Total do pedido
	public BigDecimal getValorTotalPedido(){
		BigDecimal lValorTotal = BigDecimal.ZERO;
		// somar todo itens
		for(ORObject lstItem:this.listItem){
			// Every entry must be a PedidoEmpresaItem; any other ORObject makes this cast throw
			// ClassCastException.
			PedidoEmpresaItem pedidoItem = (PedidoEmpresaItem) lstItem;
			lValorTotal = lValorTotal.add(pedidoItem.getValorTotal());
		}
		return lValorTotal;		
	}	
		
	public String addItem(PedidoEmpresaItem pPedidoEmpresaItem){
		String lstErro = "";
		PedidoEmpresaItem lItem = new PedidoEmpresaItem();
		// clonar o item transferindo através do xml
		lItem.fromXML(pPedidoEmpresaItem.toXML());
		listItem.add(lItem);
		return lstErro;
	}

	public String addItemNaoAtendido(PedidoEmpresaItem pPedidoEmpresaItem){
		String lstErro = "";
		PedidoEmpresaItem lItem = new PedidoEmpresaItem();
		// clonar o item transferindo através do xml
		lItem.fromXML(pPedidoEmpresaItem.toXML());
		listItemNaoAtendido.add(lItem);
		return lstErro;
	}

	// retornar valor que não foi atendido
	public BigDecimal getDiferencaValor(){
		BigDecimal lDiferenca = BigDecimal.ZERO;
		
		// verificar se foi modificado na PDA
		if (this.getNumeroPedidoPDA() != -1){
			// Positive when the PDA value exceeds the recorded value. It stays zero when the order
			// was not made on this device.
			lDiferenca = this.getValorPDA().subtract(this.getValor());
		}		
		return 	lDiferenca;
						
	}
	
	public String getResumo(){
		BigDecimal lDiferencaValor = this.getDiferencaValor();
		// Each step overwrites the last. A positive difference replaces the whole message, and a
		// negative one appends to "atendido 100%", since the difference is nonzero only when
		// numeroPedidoPDA is set. For example, 2 items and R$ 24.50 missing of 100 give "Diferença
		// 2 item(ns)\nR$ 24.50(76%)".
		String lMensagem = "Pedidos n\u00e3o foi feito nesse dispositivo."; 
		
		// verificar se foi modificado na PDA
		if (this.getNumeroPedidoPDA() != -1){
			lMensagem = "Pedidos atendido 100%";
		}

		if (lDiferencaValor.doubleValue() > 0 ){
			lMensagem = "Diferen\u00e7a " + this.getDiferencaQtdItem() + " item(ns)\nR$ " + lDiferencaValor  + "(" + this.getPercentual() + "%)";			
		}else if (lDiferencaValor.doubleValue() < 0){
			lMensagem += ", mas com modifica\u00e7\u00e3o no armaz\u00e9m.";
		}
		
		return lMensagem;
	}
	
	
	public String toString(){
		// Locale.FRANCE short date gives dd/MM/yy. getValor prints "null" if it was never set.
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT,
	               Locale.FRANCE);

		String lToString = "#" + numero + ", "+ df.format(data) + "\n" +
						codigoCliente + "-" + nomeCliente + "\n" +
						enderecoCliente + "\n" +
						cidadeUFCliente + "\n";

		if (this.getNumeroPedidoPDA() != -1){
			lToString+= "E " + "#" + this.getQtdItemPDA() + ", R$ " + this.getValorPDA() + "\n";
		}
		lToString+= "R " + "#" + this.getQtdItem() + ", R$ " + this.getValor() + "\n" +
					this.getResumo(); 
		
		return lToString;
	}
	
	@Override
	public String toXML() {
		String lstXML = "";
		// Only these fields are written. numeroPedido, the PDA date and the not-attended list are
		// lost on any XML round trip or file save.
		lstXML+="<"+this.xmlTag+">";
		lstXML+="<num>"+this.getNumero()+"</num>";
		lstXML+="<dat>"+XML.normalizar(this.getData())+"</dat>";
		lstXML+="<cli>"+this.getCodigoCliente()+"</cli>";
		// Empty text fields are omitted. fromXML then keeps the object's previous value instead of
		// clearing it.
		if (!this.getNomeCliente().equals("")){
			lstXML+="<nom>"+this.getNomeCliente()+"</nom>";
		}
		if (!this.getEnderecoCliente().equals("")){
			lstXML+="<end>"+this.getEnderecoCliente()+"</end>";
		}		
		if (!this.getCidadeUFCliente().equals("")){
			lstXML+="<cid>"+this.getCidadeUFCliente()+"</cid>";
		}
		lstXML+="<pda>"+this.getNumeroPedidoPDA()+"</pda>";		
		lstXML+="<qti>"+this.getQtdItem()+"</qti>";
		lstXML+="<qtp>"+this.getQtdItemPDA()+"</qtp>";
		if (this.getValor() != null){
			lstXML+="<vlr>"+this.getValor()+"</vlr>";
		}
		if (this.getValorPDA() != null){
			lstXML+="<vlp>"+this.getValorPDA()+"</vlp>";
		}

		for (ORObject lstItem:this.listItem){
			lstXML+=lstItem.toXML();
		}		
		lstXML+="</"+this.xmlTag+">";

		return lstXML;
	}

	@Override
	public String fromXML(String pstTag) {
		String lstErro = "";
		try{		
			// Cleared first so that parsing into an existing object does not duplicate items.
			// listItemNaoAtendido is left as it is.
			this.listItem.clear();
			// These tags are required. A missing one yields "", and parseInt throws
			// NumberFormatException, which is caught below.
			this.numero = Integer.parseInt(XML.getTagValue(pstTag, "num"));
			this.data = XML.desnormalizarData(XML.getTagValue(pstTag, "dat"));
			this.codigoCliente = Integer.parseInt(XML.getTagValue(pstTag, "cli"));
			if (!XML.getTagValue(pstTag, "nom").equals("")){
				this.nomeCliente = XML.getTagValue(pstTag, "nom");
			}
			if (!XML.getTagValue(pstTag, "end").equals("")){
				this.enderecoCliente = XML.getTagValue(pstTag, "end");
			}
			if (!XML.getTagValue(pstTag, "cid").equals("")){
				this.cidadeUFCliente = XML.getTagValue(pstTag, "cid");
			}	
			this.numeroPedidoPDA = Integer.parseInt(XML.getTagValue(pstTag, "pda"));			
			// The server's orders carry no quantities or values; toXML writes them.
			if (!XML.getTagValue(pstTag, "qti").equals("")){
				this.qtdItem = Integer.parseInt(XML.getTagValue(pstTag, "qti"));
				this.qtdItemPDA = Integer.parseInt(XML.getTagValue(pstTag, "qtp"));
			}
			if (!XML.getTagValue(pstTag, "vlr").equals("")){
				this.valor = new BigDecimal(XML.getTagValue(pstTag, "vlr"));
			}
			if (!XML.getTagValue(pstTag, "vlp").equals("")){
				this.valorPDA = new BigDecimal(XML.getTagValue(pstTag, "vlp"));
			}
			
			PedidoEmpresaItemLista pedidoItemLista = new PedidoEmpresaItemLista(new StringBuilder(pstTag));
			while(pedidoItemLista.hasNext()){
				this.addItem(pedidoItemLista.next());
			}					
		}catch (Exception e){
			// On failure, the fields parsed so far stay changed and the exception message is
			// returned.
			lstErro = e.getMessage();
		}
		return lstErro;
	}	
		
}
