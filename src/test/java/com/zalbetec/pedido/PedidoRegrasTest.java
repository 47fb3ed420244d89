/*
 * Checks the order rules on Pedido objects built in code, with no screens involved. iniciar clears
 * the app and starts synchronization before each test. Each test then runs Obter Dados so the
 * client, product, payment-term and manufacturer data is stored locally. The static pedido builder
 * looks up the client and each product through their AtualizarDados classes, adds the items and
 * recomputes the totals that validar, the commission getters and checkTabelaPreco read. PedidoTest
 * reuses pedido for its stored orders, and this class reuses PedidoTest.configurar and trocar to
 * change settings and source data.
 */
package com.zalbetec.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.cliente.processo.ClienteAtualizarDados;
import com.zalbetec.fabricantePrePedido.processo.FabricantePrePedidoAtualizarDados;
import com.zalbetec.ormob.AppTeste;
import com.zalbetec.ormob.conexao.processo.ApiObterDados;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.pedido.modelo.PedidoItem;
import com.zalbetec.produto.processo.ProdutoAtualizarDados;
import com.zalbetec.vendedor.processo.VendedorMarcadorProcesso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.nio.file.Path;

/**
 * The rules the order screens rest on: validar()'s messages, totals and commission, and the
 * choice of price table, on the data Obter Dados brings from the sync stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PedidoRegrasTest {

	/**
	 * Folder returned by iniciarSincronizacao; trocar edits its data files, and an edit only
	 * reaches the app when it is made before obterDados.
	 */
	private Path pasta;

	@Before
	public void iniciar() throws Exception {
		AppTeste.limpar();
		pasta = AppTeste.iniciarSincronizacao();
	}

	private void obterDados() throws Exception {
		// Obter Dados returns "" on success, so any other string is its error message and shows up
		// in the assertion failure.
		assertEquals("", new ApiObterDados().obterDados());
	}

	/**
	 * An order as the screens build it: the client found by code, the payment term's XML, then
	 * for each item product code, quantity and unit price in cents (0: the product's price).
	 */
	static Pedido pedido(int pinCliente, String pstCondicao, int... pinItens) {
		Pedido lobPedido = new Pedido();
		lobPedido.setListFabricantePrePedido(new FabricantePrePedidoAtualizarDados().obter());
		lobPedido.setCliente(cliente(pinCliente));
		lobPedido.setCondicaoPagto(pstCondicao);
		// Items come in triples of code, quantity and cents, so 1002, 10, 200 is product 1002,
		// quantity 10, unit price 2.00; a length that is not a multiple of three throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pinItens.length; i += 3) {
			PedidoItem lobItem = new PedidoItem();
			lobItem.getProduto().setCodigo(pinItens[i]);
			// The lookup fills the product from its code, and it must come before the next lines,
			// which read the product's price.
			new ProdutoAtualizarDados(null).encontrar(lobItem.getProduto());
			lobItem.setQuantidade(new BigDecimal(pinItens[i + 1]));
			// movePointLeft(2) turns cents into the currency unit, so 950 becomes 9.50; 0 keeps
			// the price the lookup loaded.
			lobItem.setValorUnitario(pinItens[i + 2] == 0 ? lobItem.getProduto().getValor() : new BigDecimal(pinItens[i + 2]).movePointLeft(2));
			// addItem returns "" when it accepts the item, so any refusal fails the test here.
			assertEquals("", lobPedido.addItem(lobItem, null));
		}
		// Totals are computed once after all items are added, so every total getter sees the full
		// list.
		lobPedido.atualizarTotais();
		return lobPedido;
	}

	private static String cliente(int pinCodigo) {
		Cliente lobCliente = new Cliente();
		lobCliente.setCodigo(pinCodigo);
		new ClienteAtualizarDados().encontrar(lobCliente);
		// The order holds its client as XML, so the looked-up client is serialized here.
		return lobCliente.toXML();
	}

	@Test
	public void validarDaUmaMensagemPorLinhaParaCadaRegraQueOPedidoFere() throws Exception {
		obterDados();
		PedidoTest.configurar("vmb", "50");
		PedidoTest.configurar("bca", "1");
		PedidoTest.configurar("bbc", "1");
		PedidoTest.configurar("bmm", "1");
		// An empty order breaks two rules, and validar joins one message per broken rule, each
		// ending in a newline, in a fixed order.
		assertEquals("ERRO! Você deve escolher uma Condição de Pagamento.\nERRO! Pedido não possui item.\n", new Pedido().validar());

		String lstTrintaDias = "<cpg><cod>2</cod><nom>30 DIAS</nom><bol>1</bol><dtb>0</dtb><ctp>1</ctp><vmi>100.00</vmi><mar></mar></cpg>";
		Pedido lobPedido = pedido(101, lstTrintaDias, 1002, 10, 200, 1005, 10, 300);
		// The client is switched after building, and the totals are recomputed because they depend
		// on the client (see the CPF case in totaisComissaoEMaisMenosDoPedido).
		lobPedido.setCliente(cliente(103));
		lobPedido.atualizarTotais();
		// The overdue list, the space in the ordem de compra and the lot number lead to the
		// overdue, ordem-de-compra and already-sent messages below.
		lobPedido.setContaReceberAtraso("[9003]");
		lobPedido.setOrdemCompra("OC 77");
		lobPedido.setNumeroLote(1);
		assertEquals("ERRO! Este cliente esta BLOQUEADO por ter contas em atraso.\n"
				+ "ERRO! Pedido no BOLETO só com valor total ACIMA de R$ 150.0.\n"
				+ "ERRO! Pedido com valor total ABAIXO do valor mínimo de R$ 100.00.\nPara 30 DIAS\n"
				+ "ERRO! digite apenas a ORDEM DE COMPRA sem espaços.\n"
				+ "ERRO! Cliente pessoa física(CPF) não pode comprar no boleto.\n"
				+ "ERRO! Saldo do +/- esta NEGATIVO.\n"
				+ "ERRO! Pedido já foi enviado para empresa\nEste pedido não pode ser mais modificado.\n"
				+ "ERRO! Pedido bloqueado por existirem itens de fabricantes bloqueados para cidade desse cliente.\n",
				lobPedido.validar());
	}

	/** Totals: value, subtotal at minimum price (+3% for a CPF client), difference, commissions and +/-. */
	private static String totais(Pedido pPedido) {
		// The six values are joined with spaces so one assertion checks them all; each value
		// prints as BigDecimal.toString, so +/- shows 15.9 with no trailing zero.
		return pPedido.getValorTotal() + " " + pPedido.getSubtotal() + " " + pPedido.getDiferenca() + " "
				+ pPedido.getComissaoBruta() + " " + pPedido.getComissaoLiquida() + " " + pPedido.getMaisMenos();
	}

	@Test
	public void totaisComissaoEMaisMenosDoPedido() throws Exception {
		obterDados();
		assertEquals("114.00 96.00 18.00 3.42 3.42 21.42", totais(pedido(101, "", 1001, 12, 950)));
		assertEquals("378.00 370.80 7.20 8.70 15.90 15.9", totais(pedido(101, "", 1001, 12, 950, 1003, 12, 2200)));
		assertEquals("98.88", pedido(103, "", 1001, 12, 950).getSubtotal().toString());
	}

	@Test
	public void tabelaDePrecoPelaVersaoPeloVendedorEPeloCliente() throws Exception {
		// The mar tags of clients 103 and 104 are changed in the source data before obterDados, so
		// the stored clients carry the changed marker.
		PedidoTest.trocar(pasta, "clm", "<cli>103</cli><mar>#TAB#1</mar>", "<cli>103</cli><mar>#XYZ#1</mar>");
		PedidoTest.trocar(pasta, "clm", "<cli>104</cli><mar>#TAB#1</mar>", "<cli>104</cli><mar>#XYZ#1</mar>");
		obterDados();
		Pedido lobPedido = pedido(101, "");
		// Before any seller marker is stored, checkTabelaPreco returns -1 while the per-client
		// check still finds table 1.
		assertEquals(-1, lobPedido.checkTabelaPreco());
		assertEquals(1, lobPedido.checkTabelaPrecoPorCliente()[0].getCodigo());

		// A seller marker is stored directly, and each later order picks its table from the marker
		// and the client.
		new VendedorMarcadorProcesso().povoar(new StringBuilder("<vdm><mar>#DPA#EQP</mar><cvd>12</cvd></vdm>"));
		assertEquals(1, pedido(101, "").checkTabelaPreco());
		assertEquals(5, pedido(103, "").checkTabelaPreco());
		assertEquals(3, pedido(104, "").checkTabelaPreco());

		new VendedorMarcadorProcesso().povoar(new StringBuilder("<vdm><mar>#MDLZ#EQP</mar><cvd>12</cvd></vdm>"));
		lobPedido = pedido(103, "");
		assertEquals(33, lobPedido.checkTabelaPreco());
		assertTrue(lobPedido.getAcrescimoCPF());
		lobPedido = pedido(101, "");
		assertEquals(33, lobPedido.checkTabelaPreco());
		assertFalse(lobPedido.getAcrescimoCPF());

		// With the vem setting equal to the payment term's name, the table comes from the term:
		// nom AP with ctp 7 gives 7.
		PedidoTest.configurar("vem", "AP");
		assertEquals(7, pedido(101, "<cpg><cod>9</cod><nom>AP</nom><bol>0</bol><dtb>0</dtb><ctp>7</ctp><vmi>0</vmi><mar></mar></cpg>")
				.checkTabelaPreco());
	}
}
