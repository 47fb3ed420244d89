/*
 * Opens screens under Robolectric to show they can be built. The first test taps main-menu cells
 * from position 0 upward, opens each started intent with AppTeste.abrir and, for tab hosts, the
 * listed tabs. The second test stores records from small XML rows through the process classes and
 * then opens internal screens directly with the extras they take. Apart from the two inflated
 * layouts, no values are checked: a screen passes if building it throws nothing.
 */
package com.zalbetec.ormob;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.GridView;


import com.zalbetec.cliente.visao.ClientePreCadastroActivity;
import com.zalbetec.cliente.visao.ClienteRecadastrarActivity;
import com.zalbetec.contaReceber.processo.ContaReceberAtualizarDados;
import com.zalbetec.contaReceber.visao.ContaReceberPagtoActivity;
import com.zalbetec.contaReceber.visao.ContaReceberPagtoLoteEnviadoActivity;
import com.zalbetec.grupo.processo.GrupoAtualizarDados;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.pedido.processo.PedidoEmpresaProcesso;
import com.zalbetec.pedido.visao.ImageViewerActivity;
import com.zalbetec.pedido.visao.PedidoActivity;
import com.zalbetec.pedido.visao.PedidoEmpresaDetalheActivity;
import com.zalbetec.pedidoLote.visao.PedidoLoteDetalheActivity;
import com.zalbetec.prePedido.modelo.PrePedido;
import com.zalbetec.prePedido.visao.PrePedidoActivity;
import com.zalbetec.prePedidoLote.visao.PrePedidoLoteDetalheActivity;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.subgrupo.modelo.Subgrupo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Walks the app from its start: each main-menu cell opens its screen and each tab of a tab host
 * opens its own.
 */
@RunWith(RobolectricTestRunner.class)
public class TelasTest {

	@Before
	public void limpar() throws Exception {
		AppTeste.limpar();
	}

	@Test
	public void cadaCelulaAbreSuaTela() throws Exception {
		ORMobActivity lobMenu = Robolectric.buildActivity(ORMobActivity.class).setup().get();
		// Seller code 12 is saved before any cell is tapped, so cells that need a seller open
		// their screen instead of turning to configuration, as ORMobActivityTest shows for cell 0.
		Configuracao configuracao = new Configuracao();
		XML.fromFile(configuracao);
		configuracao.setCodigoVendedor(12);
		XML.toFile(configuracao);
		// One row per tapped cell, in grid order; seven rows, so positions 0 to 6 are tapped. Each
		// row lists the tab tags to open, and an empty row opens no tabs.
		String[][] lstAbas = {
			{"caixa_saida", "enviados", "resumo", "recebidos"},
			{},
			{"resumo", "lista", "detalhe", "ultimos"},
			{"resumo", "entrada", "promocao", "galeria"},
			{"resumo", "critico", "todas", "pagtos"},
			{"caixa_saida", "enviados", "resumo"},
			{}
		};

		GridView lobGrid = lobMenu.findViewById(R.id.GridView);
		for (int i = 0; i < lstAbas.length; i++) {
			// The intent is read from the menu's shadow and built into a real activity by
			// AppTeste.abrir.
			lobGrid.performItemClick(null, i, i);
			Activity lobTela = AppTeste.abrir(shadowOf(lobMenu).getNextStartedActivity());
			// Only tab hosts have their tabs opened; the tags in lstAbas must match the tags their
			// hosts register.
			if (lobTela instanceof TabActivity) {
				AppTeste.abrirAbas(lobTela, lstAbas[i]);
			}
		}
	}

	@Test
	public void telasInternasAbrem() throws Exception {
		// The started main activity serves as the context for the intents and the inflater below.
		Context lobApp = Robolectric.buildActivity(ORMobActivity.class).setup().get();
		Configuracao configuracao = new Configuracao();
		XML.fromFile(configuracao);
		// Stores one group from an XML row, so group data is present when the order screens open.
		new GrupoAtualizarDados().atualizar(new StringBuilder("<grp><cod>1</cod><nom>BEBIDAS</nom><dmx>5</dmx><amx>10</amx></grp>"));

		// The order screen gets an empty order, product and subgroup plus the loaded configuration
		// as extras, and then each listed tab is opened in turn.
		AppTeste.abrirAbas(AppTeste.abrir(new Intent(lobApp, PedidoActivity.class).putExtra("Pedido", new Pedido())
				.putExtra("Produto", new Produto()).putExtra("Subgrupo", new Subgrupo(false)).putExtra("Configuracao", configuracao)),
				"dados", "tabela", "falta", "produto", "item(ns)", "observacao");
		AppTeste.abrirAbas(AppTeste.abrir(new Intent(lobApp, PrePedidoActivity.class).putExtra("PrePedido", new PrePedido())
				.putExtra("Produto", new Produto()).putExtra("Subgrupo", new Subgrupo(false)).putExtra("Configuracao", configuracao)),
				"dados", "tabela", "produto", "item(ns)", "observacao");
		PedidoEmpresaProcesso pedidoEmpresaProcesso = new PedidoEmpresaProcesso();
		// The company order and its item are stored through PedidoEmpresaProcesso and read back.
		// get(0) passes the first stored one to the detail screen and throws if none was stored.
		pedidoEmpresaProcesso.atualizar(new StringBuilder("<ped><num>7</num><dat>01/12/26 10:00:00</dat><cli>1</cli><pda>1</pda></ped>"));
		pedidoEmpresaProcesso.atualizarItem(new StringBuilder("<itp><num>7</num><pro>1</pro><des>AGUA</des><qtd>2</qtd><val>3.50</val></itp>"));
		AppTeste.abrirAbas(AppTeste.abrir(new Intent(lobApp, PedidoEmpresaDetalheActivity.class).putExtra("PedidoEmpresa", pedidoEmpresaProcesso.obter().get(0))),
				"dados", "item(ns)");
		ContaReceberAtualizarDados contaReceberAtualizarDados = new ContaReceberAtualizarDados();
		// A receivable is stored and the first one is written to its XML file before
		// ContaReceberPagtoActivity is opened in the loop below.
		contaReceberAtualizarDados.atualizar(new StringBuilder("<ctr><ncr>5</ncr><npr>1</npr><ccl>1</ccl><cvd>12</cvd><ccb>1</ccb>"
				+ "<cbr>BOLETO</cbr><fat>01/12/26 00:00:00</fat><vct>10/12/26 00:00:00</vct><ndc>5/1</ndc><val>100.00</val></ctr>"));
		XML.toFile(contaReceberAtualizarDados.obterContas().get(0));
		// These screens are opened with bare intents, with no extras.
		for (Class<?> lobTela : new Class<?>[] {ClienteRecadastrarActivity.class, ClientePreCadastroActivity.class,
				ContaReceberPagtoActivity.class, ContaReceberPagtoLoteEnviadoActivity.class, PedidoLoteDetalheActivity.class,
				PrePedidoLoteDetalheActivity.class, ImageViewerActivity.class}) {
			AppTeste.abrir(new Intent(lobApp, lobTela));
		}
		LayoutInflater lobInflater = LayoutInflater.from(lobApp);
		// These layouts are inflated rather than opened as screens; finding their spinners shows
		// that the layout and id resources resolve.
		assertNotNull(lobInflater.inflate(R.layout.motivo_nao_pos, null).findViewById(R.id.spiMotivoNaoPos));
		assertNotNull(lobInflater.inflate(R.layout.reagendamento, null).findViewById(R.id.spiReagendarPara));
	}
}
