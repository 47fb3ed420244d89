/*
 * Runs the Cobrança screens under Robolectric over the synced tables plus five receivables that
 * contasDeHoje builds relative to today. contasDeHoje is public because ClienteTest adds the same
 * receivables. Accounts are addressed by their position in Todas. telaPagto saves the chosen
 * account and opens the payment screen, and pagar fills in and confirms that screen. Confirmation
 * dialogs are checked and answered through responder, and texto joins the texts of on-screen views
 * so one assertion covers a group of fields. Results are read back through
 * ContaReceberAtualizarDados and, for the lot's CRC, straight from the pagto_lote table.
 */
package com.zalbetec.contaReceber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalbetec.contaReceber.modelo.ContaReceber;
import com.zalbetec.contaReceber.modelo.ContaReceberPagto;
import com.zalbetec.contaReceber.persistencia.ContaReceberSQLite;
import com.zalbetec.contaReceber.processo.ContaReceberAtualizarDados;
import com.zalbetec.contaReceber.visao.ContaReceberPagtoActivity;
import com.zalbetec.contaReceber.visao.ContaReceberPagtoLoteEnviadoActivity;
import com.zalbetec.db.DBConexao;
import com.zalbetec.ormob.AppTeste;
import com.zalbetec.ormob.ORMobActivity;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.lib.XML;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.zip.CRC32;

/**
 * Cobrança from the main menu (cell 4): Resumo, Crítico, Todas, Pagtos, the payment screen and the
 * payment lots, over the synced data plus receivables dated from today.
 */
@RunWith(RobolectricTestRunner.class)
public class CobrancaTest {
	/**
	 * Position of the Cobrança cell in the main menu's GridView.
	 */
	private static final int cCOBRANCA = 4;
	private Activity menu;

	/**
	 * Client 101's receivables of seller 12, in the order of Todas: 5 days late with 100 paid, 4 days late,
	 * due today, paid; then seller 7's receivable of client 102, 10 days late.
	 */
	public static void contasDeHoje() {
		// Record order NF4, NF3, NF2, NF1, then NF5; an empty result means all five were stored.
		assertEquals("", new ContaReceberAtualizarDados().atualizar(new StringBuilder(conta(4, 101, 12, -5, "400.00", "100.00")
				+ conta(3, 101, 12, -4, "300.00", "0") + conta(2, 101, 12, 0, "200.00", "0") + conta(1, 101, 12, 10, "100.00", "100.00")
				+ conta(5, 102, 7, -10, "50.00", "0"))));
	}

	/**
	 * Builds one <ctr> record: installment 1, charge type 1 (BOLETO), and a fixed invoice date.
	 * For example, conta(4, 101, 12, -5, "400.00", "100.00") gives NF4/1, due five days ago, worth
	 * 400.00 with 100.00 paid.
	 */
	private static String conta(int pinNumero, int pinCliente, int pinVendedor, int pinDias, String pstValor, String pstPago) {
		Calendar lcaVencimento = Calendar.getInstance();
		// A negative pinDias makes the account late and a positive one makes it due later; the
		// date is written with XML.normalizar.
		lcaVencimento.add(Calendar.DATE, pinDias);
		return "<ctr><ncr>" + pinNumero + "</ncr><npr>1</npr><npd>0</npd><ccl>" + pinCliente + "</ccl><ncl>CLIENTE " + pinCliente + "</ncl><cvd>"
				+ pinVendedor + "</cvd><ccb>1</ccb><cbr>BOLETO</cbr><fat>01/01/25 00:00:00</fat><vct>" + XML.normalizar(lcaVencimento.getTime())
				+ "</vct><ndc>NF" + pinNumero + "/1</ndc><val>" + pstValor + "</val><vpg>" + pstPago + "</vpg></ctr>";
	}

	@Before
	public void preparar() throws Exception {
		// Same order as ClienteTest: wipe, sync, add receivables, then build the menu that reads
		// them.
		AppTeste.limpar();
		AppTeste.obterDados();
		contasDeHoje();
		menu = Robolectric.buildActivity(ORMobActivity.class).setup().get();
	}

	/** The payment screen for the account at position pinConta of Todas, as "Fazer pagamento" opens it. */
	private Activity telaPagto(int pinConta) throws Exception {
		// Saves the account as the XML file the payment screen reads; the list is fetched again,
		// so positions reflect the current data.
		XML.toFile(new ContaReceberAtualizarDados().obterContas().get(pinConta));
		return AppTeste.abrir(new Intent(menu, ContaReceberPagtoActivity.class));
	}

	/** Pays the amount due, or more, of the account at position pinConta of Todas through the payment screen. */
	private void pagar(int pinConta, int pinForma, String pstValor, String pstObs) throws Exception {
		Activity lobPagto = telaPagto(pinConta);
		((Spinner) lobPagto.findViewById(R.id.spFormaPagto)).setSelection(pinForma);
		((EditText) lobPagto.findViewById(R.id.edValorPagto)).setText(pstValor);
		((EditText) lobPagto.findViewById(R.id.edObsPagto)).setText(pstObs);
		// Needs a value of at least the amount due: a smaller one raises a confirmation dialog,
		// and the isFinishing check would fail.
		lobPagto.findViewById(R.id.btnOK).performClick();
		assertTrue(lobPagto.isFinishing());
	}

	/** Amount due of the account at position pinConta of Todas. */
	private static String aPagar(int pinConta) {
		// Reads the current value from storage on every call, so it shows the effect of payments
		// and lots.
		return ((ContaReceber) new ContaReceberAtualizarDados().obterContas().get(pinConta)).getValorPagar().toString();
	}

	/** Checks the message of the dialog on screen and answers it. */
	private static void responder(String pstMensagem, int pinBotao) {
		AlertDialog lobDialogo = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(pstMensagem, ((TextView) lobDialogo.findViewById(android.R.id.message)).getText().toString());
		// Idling after the click runs the app's reaction to the answer before the next assertion.
		lobDialogo.getButton(pinBotao).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String texto(Activity pTela, int... pIds) {
		String lstTexto = "";
		for (int linId : pIds) {
			// Texts are joined with single spaces; trim removes the last one.
			lstTexto += ((TextView) pTela.findViewById(linId)).getText() + " ";
		}
		return lstTexto.trim();
	}

	@Test
	public void resumoSomaPorEstadoEPorFormaDePagto() throws Exception {
		// Position 2 is NF2 (200 due today), paid in cash (form 0); position 1 is NF3, paid by
		// cheque (form 1), for 300.40.
		pagar(2, 0, "200.00", "");
		pagar(1, 1, "300.40", "");

		Activity lobResumo = AppTeste.abrirAba(menu, cCOBRANCA, "resumo");

		// Totals: 5 accounts, 400+300+200+100+50 = 1,050 in value, 100+100 = 200 paid, and 1,050 −
		// 200 = 850 to pay; the two new payments don't change these figures.
		assertEquals("5 1,050 200 850 100", texto(lobResumo, R.id.txtResumoQtd, R.id.txtResumoValor, R.id.txtResumoValorPago,
				R.id.txtResumoValorPagar, R.id.txtResumoPercentual));
		// Seller 12 has four accounts and 300+300+200+0 = 800 to pay, about 94% of 850.
		assertEquals("4 800 94", texto(lobResumo, R.id.txtResumoVendedorQtd, R.id.txtResumoVendedorValorPagar, R.id.txtResumoVendedorPercentual));
		// The 800 splits into normal (NF2 and NF1, 200, 25%), alert (NF3, 300) and critical (NF4,
		// 400 − 100 = 300), each about 37%.
		assertEquals("2 200 25 1 300 37 1 300 37", texto(lobResumo, R.id.txtResumoVendedorNormalQtd, R.id.txtResumoVendedorNormalValorPagar,
				R.id.txtResumoVendedorNormalPercentual, R.id.txtResumoVendedorAlertaQtd, R.id.txtResumoVendedorAlertaValorPagar,
				R.id.txtResumoVendedorAlertaPercentual, R.id.txtResumoVendedorCriticoQtd, R.id.txtResumoVendedorCriticoValorPagar,
				R.id.txtResumoVendedorCriticoPercentual));
		// Payments by form: one cash payment of 200 and one cheque of 300.4, for a total of 2
		// payments and 500.4.
		assertEquals("1 Dinheiro 200 1 Cheque 300.4 2 TOTAL 500.4", texto(lobResumo, R.id.txtResumoDinheiroQtd, R.id.txtResumoDinheiro,
				R.id.txtResumoDinheiroValorPago, R.id.txtResumoChequeQtd, R.id.txtResumoCheque, R.id.txtResumoChequeValorPago,
				R.id.txtResumoTotalQtd, R.id.txtResumoTotal, R.id.txtResumoTotalValorPago));
	}

	@Test
	public void criticoETodasPagamAtualizandoOSaldo() throws Exception {
		ListActivity lobCritico = (ListActivity) AppTeste.abrirAba(menu, cCOBRANCA, "critico");
		ListActivity lobTodas = (ListActivity) AppTeste.abrirAba(menu, cCOBRANCA, "todas");
		// Crítico lists only two of the five accounts.
		assertEquals(2, lobCritico.getListView().getAdapter().getCount());
		assertEquals(5, lobTodas.getListView().getAdapter().getCount());

		// Item 1 on row 1 of Crítico opens the payment screen; paying 100 when more is due
		// requires confirming a short payment.
		lobCritico.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, AppTeste.itemDeContexto(1, 1));
		Activity lobPagto = AppTeste.abrir(shadowOf(lobCritico).getNextStartedActivity());
		((EditText) lobPagto.findViewById(R.id.edValorPagto)).setText("100.00");
		lobPagto.findViewById(R.id.btnOK).performClick();
		responder("O valor pago foi menor que o valor devido, você confirma o pagamento a menor?", DialogInterface.BUTTON_POSITIVE);
		assertTrue(lobPagto.isFinishing());

		// Pausing and resuming makes both lists reload; row 1 (NF3) then shows 300.40 − 100 =
		// 200.40 due.
		AppTeste.voltar(lobCritico);
		AppTeste.voltar(lobTodas);
		assertEquals("200.40", ((ContaReceber) lobCritico.getListView().getAdapter().getItem(1)).getValorPagar().toString());
		assertEquals("200.40", ((ContaReceber) lobTodas.getListView().getAdapter().getItem(1)).getValorPagar().toString());
		lobTodas.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, AppTeste.itemDeContexto(1, 1));
		assertEquals(ContaReceberPagtoActivity.class.getName(), shadowOf(lobTodas).getNextStartedActivity().getComponent().getClassName());
		// The payment screen opened for it is pre-filled with the remaining 200.40.
		assertEquals("200.40", texto(AppTeste.abrir(new Intent(menu, ContaReceberPagtoActivity.class)), R.id.edValorPagto));
	}

	@Test
	public void pagamentoPedeAsConfirmacoes() throws Exception {
		Activity lobPagto = telaPagto(0);
		// NF4 opens pre-filled with its amount due, 300.50.
		assertEquals("300.50", texto(lobPagto, R.id.edValorPagto));
		((EditText) lobPagto.findViewById(R.id.edValorPagto)).setText("100,00");
		lobPagto.findViewById(R.id.btnOK).performClick();
		responder("Valor pago inválido.", DialogInterface.BUTTON_POSITIVE);
		((EditText) lobPagto.findViewById(R.id.edNumDocPagto)).setText("123");
		((EditText) lobPagto.findViewById(R.id.edValorPagto)).setText("100.00");
		lobPagto.findViewById(R.id.btnOK).performClick();
		// Form 0 (cash) with a document number needs confirmation; answering no keeps the screen
		// open without saving.
		responder("Você preencheu o No.DOC para um pagamento em DINHEIRO, confirma esses dados?", DialogInterface.BUTTON_NEGATIVE);
		((Spinner) lobPagto.findViewById(R.id.spFormaPagto)).setSelection(1);
		lobPagto.findViewById(R.id.btnOK).performClick();
		// Cheque with a number but no document date needs confirmation too; answering no again,
		// nothing has been saved yet.
		responder("Você preencheu o No.DOC e não preencheu a DATA DOC, confirma esses dados?", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, new ContaReceberAtualizarDados().obterPagtos().size());

		lobPagto.findViewById(R.id.edDataDocPagto).performClick();
		DatePickerDialog lobData = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based in updateDate, so 2025, 2, 5 shows as 05/03/25.
		lobData.updateDate(2025, 2, 5);
		lobData.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("05/03/25", texto(lobPagto, R.id.edDataDocPagto));
		lobPagto.findViewById(R.id.btnOK).performClick();
		// With the date filled in, only the short-payment question is left; answering yes saves
		// the cheque.
		responder("O valor pago foi menor que o valor devido, você confirma o pagamento a menor?", DialogInterface.BUTTON_POSITIVE);

		assertTrue(lobPagto.isFinishing());
		ContaReceberPagto lobPagamento = (ContaReceberPagto) new ContaReceberAtualizarDados().obterPagtos().get(0);
		assertEquals("Cheque 123 05/03/25 100", lobPagamento.getFormaPagto() + " " + lobPagamento.getNumDocPagto() + " "
				+ new SimpleDateFormat("dd/MM/yy").format(lobPagamento.getDataDocPagto()) + " " + lobPagamento.getValorPagto());
	}

	@Test
	public void pagtosExcluiPagamento() throws Exception {
		pagar(2, 0, "200.00", "");
		Activity lobResumo = AppTeste.abrirAba(menu, cCOBRANCA, "resumo");
		// The cash payment from pagar shows up in the Resumo before it is deleted.
		assertEquals("1 Dinheiro 200", texto(lobResumo, R.id.txtResumoDinheiroQtd, R.id.txtResumoDinheiro, R.id.txtResumoDinheiroValorPago));
		ListActivity lobPagtos = (ListActivity) AppTeste.abrirAba(menu, cCOBRANCA, "pagtos");
		assertEquals(1, lobPagtos.getListView().getAdapter().getCount());

		// Item 1 on row 0 of Pagtos deletes the payment once confirmed.
		lobPagtos.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, AppTeste.itemDeContexto(1, 0));
		responder("Você deseja EXCLUIR o PAGAMENTO?", DialogInterface.BUTTON_POSITIVE);

		assertEquals("Pagamento foi excluído com sucesso!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, lobPagtos.getListView().getAdapter().getCount());
		// Resuming Resumo recalculates it, and the cash and total lines drop back to zero.
		AppTeste.voltar(lobResumo);
		assertEquals("0 Dinheiro 0 0 TOTAL 0", texto(lobResumo, R.id.txtResumoDinheiroQtd, R.id.txtResumoDinheiro,
				R.id.txtResumoDinheiroValorPago, R.id.txtResumoTotalQtd, R.id.txtResumoTotal, R.id.txtResumoTotalValorPago));
	}

	@Test
	public void criarLoteLevaOsPagamentosComCRCSemRepetirCampos() throws Exception {
		Activity lobResumo = AppTeste.abrirAba(menu, cCOBRANCA, "resumo");
		shadowOf(lobResumo).clickMenuItem(1);
		// Creating a lot with no payments fails with an error toast and creates nothing.
		responder("Você deseja CRIAR o LOTE de Pagamento?", DialogInterface.BUTTON_POSITIVE);
		assertEquals("ERRO! Não existem pagamentos para criar um lote.", ShadowToast.getTextOfLatestToast());

		pagar(2, 0, "200.00", "RECIBO 7");
		pagar(1, 1, "300.40", "");
		// While the payments are pending, NF3's amount due reads 0.00; once they are in a lot, it
		// reads 300.40 again.
		assertEquals("0.00", aPagar(1));
		shadowOf(lobResumo).clickMenuItem(1);
		responder("Você deseja CRIAR o LOTE de Pagamento?", DialogInterface.BUTTON_POSITIVE);

		assertEquals("Lote de Pagamento foi criado com SUCESSO!", ShadowToast.getTextOfLatestToast());
		// The payments moved into the lot leave no pending total in the Resumo.
		assertEquals("0", texto(lobResumo, R.id.txtResumoTotalQtd));
		assertEquals("300.40", aPagar(1));
		Cursor lobLote = DBConexao.open().rawQuery("SELECT numero, criado, crc FROM pagto_lote", null);
		lobLote.moveToFirst();
		CRC32 lobCRC = new CRC32();
		// The CRC covers the lot number, its creation time and the seller code 12 set by the sync,
		// joined as decimal text: for lot 1 created at time t, the bytes of "1" + t + "12".
		lobCRC.update((lobLote.getInt(0) + "" + lobLote.getLong(1) + "12").getBytes());
		assertEquals(lobCRC.getValue(), lobLote.getLong(2));
		lobLote.close();
		DBConexao.close();
		String lstLote = new ContaReceberAtualizarDados().recuperarLoteEnviar();
		assertTrue(lstLote, lstLote.contains("<crc>" + lobCRC.getValue() + "</crc>"));
		// Splitting on a tag and subtracting one counts its occurrences: one <crp> per payment,
		// and a single <obs> because only the first payment has an observation.
		assertEquals(2, lstLote.split("<crp>").length - 1);
		assertEquals(1, lstLote.split("<obs>").length - 1);
	}

	@Test
	public void verLoteEnviadoEReenviar() throws Exception {
		pagar(2, 0, "200.00", "");
		// An empty result from criar means the lot was created; fetching it for sending makes it
		// appear in the sent list.
		assertEquals("", new ContaReceberSQLite().criar());
		new ContaReceberAtualizarDados().recuperarLoteEnviar();
		Activity lobResumo = AppTeste.abrirAba(menu, cCOBRANCA, "resumo");
		shadowOf(lobResumo).clickMenuItem(0);
		ListActivity lobLotes = (ListActivity) AppTeste.abrir(shadowOf(lobResumo).getNextStartedActivity());
		assertEquals(ContaReceberPagtoLoteEnviadoActivity.class, lobLotes.getClass());
		// The row for lot #1 shows one payment and when it was sent.
		assertTrue(lobLotes.getListView().getAdapter().getItem(0).toString().matches("#1, \\S+ 1 pagamento\\(s\\), enviado em \\S+"));

		// Item 1 on row 0, once confirmed, marks the lot for sending again and prefixes its row
		// with the REENVIAR banner.
		lobLotes.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, AppTeste.itemDeContexto(1, 0));
		responder("Você deseja REENVIAR o LOTE de Pagamento?", DialogInterface.BUTTON_POSITIVE);

		assertEquals("Lote de Pagamento foi marcado para ser reenviado com sucesso!", ShadowToast.getTextOfLatestToast());
		assertTrue(lobLotes.getListView().getAdapter().getItem(0).toString().startsWith("### R E E N V I A R ###\n#1, "));
	}
}
