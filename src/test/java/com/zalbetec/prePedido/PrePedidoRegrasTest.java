/*
 * Checks PrePedido's own rules in memory, without any screen. Each test builds a pre-order and
 * feeds it through addItem, addBonificacao, remItem and validar. It compares the exact messages
 * returned, where an empty string means the step was accepted.
 */
package com.zalbetec.prePedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.combo.modelo.Combo;
import com.zalbetec.condicaoPagamento.modelo.CondicaoPagamento;
import com.zalbetec.ormob.AppTeste;
import com.zalbetec.prePedido.modelo.PrePedido;
import com.zalbetec.prePedido.modelo.PrePedido.ETipo;
import com.zalbetec.prePedido.modelo.PrePedidoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/** The rules the pre-order screens rest on: validar() per type, combo group counts and bonus totals. */
@RunWith(RobolectricTestRunner.class)
public class PrePedidoRegrasTest {

	@Before
	public void limpar() throws Exception {
		AppTeste.limpar();
	}

	static PrePedidoItem item(int pinProduto, int pinQuantidade, String pstValor) {
		PrePedidoItem lItem = new PrePedidoItem();
		lItem.getProduto().setCodigo(pinProduto);
		lItem.setQuantidade(new BigDecimal(pinQuantidade));
		lItem.setValorTabela(new BigDecimal(pstValor));
		return lItem;
	}

	@Test
	public void validarCobraOsCamposDeCadaTipo() {
		PrePedido lPrePedido = new PrePedido();
		// Errors come joined in one string, each ending in a newline, with the client error before
		// the item error.
		assertEquals("ERRO! Você deve escolher um cliente.\nERRO! Pedido não possui item.\n", lPrePedido.validar());

		Cliente lCliente = new Cliente();
		lCliente.setCodigo(101);
		lPrePedido.setCliente(lCliente.toXML());
		assertEquals("", lPrePedido.addItem(item(1001, 2, "5.00")));
		assertEquals("", lPrePedido.validar());

		lPrePedido.setTipo(ETipo.DEVOLUCAO);
		assertEquals("ERRO! Você deve informar o número do TALÃO.\n", lPrePedido.validar());
		lPrePedido.setNumeroTalao(55);
		assertEquals("", lPrePedido.validar());

		// Only the prefix is checked, since other errors may follow the payment-condition one.
		for (ETipo lTipo : new ETipo[] {ETipo.DATA_CRITICA, ETipo.ENCARTE, ETipo.NEGOCIACAO}) {
			lPrePedido.setTipo(lTipo);
			assertTrue(lTipo.name(), lPrePedido.validar().startsWith("ERRO! Você deve escolher uma Condição de Pagamento.\n"));
		}
		CondicaoPagamento lCondicao = new CondicaoPagamento();
		lCondicao.setCodigo(1);
		lPrePedido.setCondicaoPagto(lCondicao.toXML());
		// The loop left the type at NEGOCIACAO, which still asks who authorized it once a
		// condition is set.
		assertEquals("ERRO! Você deve informar quem AUTORIZOU a negociação.\n", lPrePedido.validar());
		lPrePedido.setAutorizadoPor("GERENTE");
		assertEquals("", lPrePedido.validar());

		// A lote number marks the pre-order as sent: validar reports it frozen, and remItem
		// refuses with a message that, unlike validar's, has no trailing newline.
		lPrePedido.setNumeroLote(3);
		assertEquals("ERRO! Pedido já foi enviado para empresa\nEste pedido não pode ser mais modificado.\n", lPrePedido.validar());
		assertEquals("ERRO! Você não pode remover um item de um pedido já enviado.", lPrePedido.remItem(0));
	}

	@Test
	public void comboContaOsGruposEBonificaAteOValorDoCombo() {
		Combo lCombo = new Combo();
		// Combo worth 10.00 in bonus: group 1 needs 2 units from products 1001 or 1002, and group
		// 2 needs 1 unit of 1003.
		lCombo.fromXML("<cmb><cod>1</cod><nom>COMBO</nom><vlb>10.00</vlb>"
				+ "<cbg><cdc>1</cdc><cod>1</cod><nom>BISCOITOS</nom><qtd>2</qtd>"
				+ "<cbp><cdp>1001</cdp><cdc>1</cdc><cdg>1</cdg><val>5.00</val></cbp>"
				+ "<cbp><cdp>1002</cdp><cdc>1</cdc><cdg>1</cdg><val>5.00</val></cbp></cbg>"
				+ "<cbg><cdc>1</cdc><cod>2</cod><nom>CHOCOLATES</nom><qtd>1</qtd>"
				+ "<cbp><cdp>1003</cdp><cdc>1</cdc><cdg>2</cdg><val>5.00</val></cbp></cbg></cmb>");
		PrePedido lPrePedido = new PrePedido();
		lPrePedido.setTipo(ETipo.COMBO);
		lPrePedido.setCombo(lCombo);

		assertEquals("ERRO! Produto não faz parte do COMBO.", lPrePedido.addItem(item(1009, 1, "5.00")));
		assertEquals("", lPrePedido.addItem(item(1001, 1, "5.00")));
		assertEquals("", lPrePedido.addItem(item(1002, 1, "5.00")));
		// Group 1 already holds 2 of 2, so its balance is 0 and any further quantity is refused,
		// leaving it at 2/2.
		assertEquals("ERRO! QUANTIDADE acima do saldo do grupo BISCOITOS do COMBO.", lPrePedido.addItem(item(1001, 2, "5.00")));
		// The group's text is "code-name, filled/required", with " OK!" once filled.
		assertEquals("1-BISCOITOS, 2/2 OK!", lCombo.getLstComboGrupo().get(0).toString());
		assertEquals("2-CHOCOLATES, 0/1", lCombo.getLstComboGrupo().get(1).toString());
		assertTrue(lPrePedido.validar().contains("ERRO! O COMBO não está completo.\n"));
		assertEquals("ERRO! A BONIFICAÇÃO só é liberada com o COMBO completo.", lPrePedido.addBonificacao(item(190006, 1, "4.00")));

		assertEquals("", lPrePedido.addItem(item(1003, 1, "5.00")));
		// 2 × 4.00 = 8.00 fits in 10.00; the next 4.00 would make 12.00 and is refused.
		assertEquals("", lPrePedido.addBonificacao(item(190006, 2, "4.00")));
		assertEquals("ERRO! Valor da BONIFICAÇÃO acima do permitido pelo COMBO (R$ 10.00).", lPrePedido.addBonificacao(item(190007, 1, "4.00")));
		assertEquals("", lPrePedido.addBonificacao(item(190006, 1, "4.00")));
		assertEquals("", lPrePedido.addBonificacao(item(190007, 1, "4.00")));
		// These totals only add up if re-adding 190006 replaces its earlier line: 1 × 4.00 + 1 ×
		// 4.00 = 8.00 over 2 lines.
		assertEquals(new BigDecimal("8.00"), lPrePedido.obterValorTotalBonificacao());
		assertEquals(2, lPrePedido.qtdBonificacao());

		// Row 0 is product 1001, so group 1 gets one unit back and drops to 1/2.
		assertEquals("", lPrePedido.remItem(0));
		assertEquals("1-BISCOITOS, 1/2", lCombo.getLstComboGrupo().get(0).toString());
	}
}
