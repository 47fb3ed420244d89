/*
 * Shows a receivables summary screen and lets the user create or view payment lots. The screen
 * covers all accounts, the configured seller's accounts, and that seller's accounts split into
 * normal, alert and critical, each with count, value, amount paid, amount still due and a
 * percentage. Below that it shows payment totals overall and per payment form. onCreate loads the
 * layout and the Configuracao and binds the views. onResume recomputes every figure through
 * atualizarInterface, so the seller code must already be loaded. The floating button's popup and
 * the options menu route the same item ids to the same two handlers.
 */
package com.zalbetec.contaReceber.visao;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zalbetec.contaReceber.modelo.ContaReceber;
import com.zalbetec.contaReceber.modelo.ContaReceberPagto;
import com.zalbetec.contaReceber.persistencia.ContaReceberSQLite;
import com.zalbetec.contaReceber.processo.ContaReceberAtualizarDados;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class ContaReceberResumoActivity extends Activity {
	/**
	 * Menu.FIRST is 1, so the two ids are 1 and 0; the popup and onMenuItemSelected switch on
	 * these ids, so they must stay distinct.
	 */
	private static final int CRIAR_LOTE_PAGTO = Menu.FIRST;
	private static final int VER_LOTE_PAGTO_ENVIADO = 0;

	/**
	 * Populated by XML.fromFile in onCreate; atualizarInterface reads the seller code from it, so
	 * it must be loaded before the first onResume.
	 */
	private Configuracao configuracao;
	/**
	 * Views for the all-accounts row: count, value, paid, still due, and percentage, which is
	 * always 100.
	 */
	private TextView txtQtd;
	private TextView txtValor;
	private TextView txtValorPago;
	private TextView txtValorPagar;
	private TextView txtPercentual;
	/**
	 * Views for the configured seller's row, whose percentage is relative to the overall amount
	 * still due.
	 */
	private TextView txtVendedorQtd;
	private TextView txtVendedorValor;
	private TextView txtVendedorValorPago;
	private TextView txtVendedorValorPagar;
	private TextView txtVendedorPercentual;
	/**
	 * Views for the seller's normal, alert and critical rows, each with the same five columns as
	 * the seller row.
	 */
	private TextView txtVendedorNormalQtd;
	private TextView txtVendedorNormalValor;
	private TextView txtVendedorNormalValorPago;
	private TextView txtVendedorNormalValorPagar;
	private TextView txtVendedorNormalPercentual;
	private TextView txtVendedorAlertaQtd;
	private TextView txtVendedorAlertaValor;
	private TextView txtVendedorAlertaValorPago;
	private TextView txtVendedorAlertaValorPagar;
	private TextView txtVendedorAlertaPercentual;
	private TextView txtVendedorCriticoQtd;
	private TextView txtVendedorCriticoValor;
	private TextView txtVendedorCriticoValorPago;
	private TextView txtVendedorCriticoValorPagar;
	private TextView txtVendedorCriticoPercentual;
	/**
	 * Views for the payment-form rows, each holding a count, a label and the amount paid; the
	 * label is replaced only when the form has data.
	 */
	private TextView txtResumoDinheiroQtd;
	private TextView txtResumoDinheiro;
	private TextView txtResumoDinheiroValorPago;
	private TextView txtResumoChequeQtd;
	private TextView txtResumoCheque;
	private TextView txtResumoChequeValorPago;
	private TextView txtResumoCC1Qtd;
	private TextView txtResumoCC1;
	private TextView txtResumoCC1ValorPago;
	private TextView txtResumoCC2Qtd;
	private TextView txtResumoCC2;
	private TextView txtResumoCC2ValorPago;
	/**
	 * Views for the all-forms payment row, whose label is always set to TOTAL.
	 */
	private TextView txtResumoTotalQtd;
	private TextView txtResumoTotal;
	private TextView txtResumoTotalValorPago;
	/**
	 * Created in initActivity with the device's default locale, so grouping and decimal separators
	 * follow the device settings.
	 */
	private NumberFormat nf;

	/**
	 * Inicializa os campos da tela e o botao com o menu de lotes de pagamento
	 */
	private void initActivity() {
		// Created before any view is bound because atualizarInterface, run from onResume after
		// onCreate, formats every figure with it.
		nf = NumberFormat.getNumberInstance();
		
		txtQtd = (TextView) findViewById(R.id.txtResumoQtd);
		txtValor = (TextView) findViewById(R.id.txtResumoValor);
		txtValorPago = (TextView) findViewById(R.id.txtResumoValorPago);
		txtValorPagar = (TextView) findViewById(R.id.txtResumoValorPagar);
		txtPercentual = (TextView) findViewById(R.id.txtResumoPercentual);
		txtVendedorQtd = (TextView) findViewById(R.id.txtResumoVendedorQtd);
		txtVendedorValor = (TextView) findViewById(R.id.txtResumoVendedorValor);
		txtVendedorValorPago = (TextView) findViewById(R.id.txtResumoVendedorValorPago);
		txtVendedorValorPagar = (TextView) findViewById(R.id.txtResumoVendedorValorPagar);
		txtVendedorPercentual = (TextView) findViewById(R.id.txtResumoVendedorPercentual);
		txtVendedorNormalQtd = (TextView) findViewById(R.id.txtResumoVendedorNormalQtd);
		txtVendedorNormalValor = (TextView) findViewById(R.id.txtResumoVendedorNormalValor);
		txtVendedorNormalValorPago = (TextView) findViewById(R.id.txtResumoVendedorNormalValorPago);
		txtVendedorNormalValorPagar = (TextView) findViewById(R.id.txtResumoVendedorNormalValorPagar);
		txtVendedorNormalPercentual = (TextView) findViewById(R.id.txtResumoVendedorNormalPercentual);
		txtVendedorAlertaQtd = (TextView) findViewById(R.id.txtResumoVendedorAlertaQtd);
		txtVendedorAlertaValor = (TextView) findViewById(R.id.txtResumoVendedorAlertaValor);
		txtVendedorAlertaValorPago = (TextView) findViewById(R.id.txtResumoVendedorAlertaValorPago);
		txtVendedorAlertaValorPagar = (TextView) findViewById(R.id.txtResumoVendedorAlertaValorPagar);
		txtVendedorAlertaPercentual = (TextView) findViewById(R.id.txtResumoVendedorAlertaPercentual);
		txtVendedorCriticoQtd = (TextView) findViewById(R.id.txtResumoVendedorCriticoQtd);
		txtVendedorCriticoValor = (TextView) findViewById(R.id.txtResumoVendedorCriticoValor);
		txtVendedorCriticoValorPago = (TextView) findViewById(R.id.txtResumoVendedorCriticoValorPago);
		txtVendedorCriticoValorPagar = (TextView) findViewById(R.id.txtResumoVendedorCriticoValorPagar);
		txtVendedorCriticoPercentual = (TextView) findViewById(R.id.txtResumoVendedorCriticoPercentual);
		txtResumoDinheiroQtd = (TextView) findViewById(R.id.txtResumoDinheiroQtd);
		txtResumoDinheiro = (TextView) findViewById(R.id.txtResumoDinheiro);
		txtResumoDinheiroValorPago = (TextView) findViewById(R.id.txtResumoDinheiroValorPago);
		txtResumoChequeQtd = (TextView) findViewById(R.id.txtResumoChequeQtd);
		txtResumoCheque = (TextView) findViewById(R.id.txtResumoCheque);
		txtResumoChequeValorPago = (TextView) findViewById(R.id.txtResumoChequeValorPago);
		txtResumoCC1Qtd = (TextView) findViewById(R.id.txtResumoCC1Qtd);
		txtResumoCC1 = (TextView) findViewById(R.id.txtResumoCC1);
		txtResumoCC1ValorPago = (TextView) findViewById(R.id.txtResumoCC1ValorPago);
		txtResumoCC2Qtd = (TextView) findViewById(R.id.txtResumoCC2Qtd);
		txtResumoCC2 = (TextView) findViewById(R.id.txtResumoCC2);
		txtResumoCC2ValorPago = (TextView) findViewById(R.id.txtResumoCC2ValorPago);
		txtResumoTotalQtd = (TextView) findViewById(R.id.txtResumoTotalQtd);
		txtResumoTotal = (TextView) findViewById(R.id.txtResumoTotal);
		txtResumoTotalValorPago = (TextView) findViewById(R.id
				.txtResumoTotalValorPago);
		
		// The layout might not contain this button, hence the null check; the options menu and the
		// long-press on back still reach both actions without it.
		ImageButton fab = (ImageButton) findViewById(R.id.fabContaReceberResumo);
		if (fab != null) {
			fab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A new popup is built on each click and anchored to the tapped button, with
					// the create item ordered before the view-sent item.
					PopupMenu popup = new PopupMenu(
							ContaReceberResumoActivity.this, v);
					popup.getMenu().add(0, CRIAR_LOTE_PAGTO, 0,
							"Criar Lote de Pagamento");
					popup.getMenu().add(0, VER_LOTE_PAGTO_ENVIADO, 1,
							"Ver Lote de Pagamento enviado");
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							// Item ids not listed fall through to return false, leaving the click
							// unhandled.
							switch (item.getItemId()) {
							case VER_LOTE_PAGTO_ENVIADO:
								handleVerLotePagtoEnviado();
								return true;
							case CRIAR_LOTE_PAGTO:
								handleCriarLotePagto();
								return true;
							}
							return false;
						}
					});
					popup.show();
				}
			});
		}
	}

	/**
	 * Atualiza tela com Resumo
	 */
	private void atualizarInterface() {

		// A fresh data object is made on each refresh, and every summary below is queried through
		// it, so each figure reflects the stored data at the time the screen appears.
		ContaReceberAtualizarDados contaRecAtualizaDados = new ContaReceberAtualizarDados();

		// Resumo Geral
		ContaReceber lContaReceberTotal = (ContaReceber) contaRecAtualizaDados
				.obterResumoContas();
		ContaReceber lContaReceberVendedor = (ContaReceber) contaRecAtualizaDados
				.obterResumoContas(configuracao.getCodigoVendedor());
		ContaReceber lContaReceberVendedorNormal = (ContaReceber) contaRecAtualizaDados
				.obterResumoContasNormal(configuracao.getCodigoVendedor());
		ContaReceber lContaReceberVendedorAlerta = (ContaReceber) contaRecAtualizaDados
				.obterResumoContasAlerta(configuracao.getCodigoVendedor());
		ContaReceber lContaReceberVendedorCritico = (ContaReceber) contaRecAtualizaDados
				.obterResumoContasCritico(configuracao.getCodigoVendedor());
		// The overall amount still due is total value minus total paid; it is the base for the
		// seller percentage below.
		BigDecimal lbdValorPagar = lContaReceberTotal.getValor().subtract(
				lContaReceberTotal.getValorPago());

		// Total
		txtQtd.setText(nf.format(lContaReceberTotal.getNumeroPedido()));
		txtValor.setText(nf.format(Biblioteca.truncCurrency(lContaReceberTotal
				.getValor())));
		txtValorPago.setText(nf.format(Biblioteca
				.truncCurrency(lContaReceberTotal.getValorPago())));
		txtValorPagar.setText(nf.format(Biblioteca
				.truncCurrency(lbdValorPagar)));
		// The overall row is the 100 percent reference for the rows beneath it, so its percentage
		// is a constant.
		txtPercentual.setText(nf
				.format(Biblioteca.truncCurrency(100.0)));
		// Vendedor
		BigDecimal lbdVendedorValorPagar = lContaReceberVendedor.getValor()
				.subtract(lContaReceberVendedor.getValorPago());
		// Percentages use integer arithmetic on truncated values. Example: overall due 2500.75
		// becomes 2500, seller due 1000.40 becomes 1000, and 1000*100/2500 gives 40. If the
		// overall due truncates to 0 or less, for instance 0.90, the percentage stays 0 and no
		// division happens.
		int linVendedorPercentual = 0;
		if (lbdValorPagar.intValue() > 0) {
			linVendedorPercentual = (lbdVendedorValorPagar.intValue() * 100)
					/ lbdValorPagar.intValue();
		} 
		txtVendedorQtd
				.setText(nf.format(lContaReceberVendedor.getNumeroPedido()));
		txtVendedorValor.setText(nf.format(Biblioteca
				.truncCurrency(lContaReceberVendedor.getValor())));
		txtVendedorValorPago.setText(nf.format(Biblioteca
				.truncCurrency(lContaReceberVendedor.getValorPago())));
		txtVendedorValorPagar.setText(nf.format(Biblioteca
				.truncCurrency(lbdVendedorValorPagar)));
		// The integer percentage is formatted directly, without passing through truncCurrency.
		txtVendedorPercentual.setText(nf.format(linVendedorPercentual));
		// Vendedor Normal
		BigDecimal lbdVendedorNormalValorPagar = lContaReceberVendedorNormal
				.getValor().subtract(
						lContaReceberVendedorNormal.getValorPago());
		// Normal, alert and critical percentages share the seller's amount still due as their
		// base, not the overall one. Example: seller due 1000, normal due 600 gives 60. If the
		// seller owes nothing, all three stay 0.
		int linVendedorNormalPercentual = 0;
		if (lbdVendedorValorPagar.intValue() > 0) {
			linVendedorNormalPercentual = (lbdVendedorNormalValorPagar
					.intValue() * 100) / lbdVendedorValorPagar.intValue();
		} 
		txtVendedorNormalQtd.setText(nf
				.format(lContaReceberVendedorNormal.getNumeroPedido()));
		txtVendedorNormalValor.setText(nf.format(Biblioteca
				.truncCurrency(lContaReceberVendedorNormal.getValor())));
		txtVendedorNormalValorPago.setText(nf.format(Biblioteca
				.truncCurrency(lContaReceberVendedorNormal.getValorPago())));
		txtVendedorNormalValorPagar.setText(nf.format(Biblioteca
				.truncCurrency(lbdVendedorNormalValorPagar)));
		txtVendedorNormalPercentual.setText(nf.format(linVendedorNormalPercentual));
		// Vendedor Alerta
		BigDecimal lbdVendedorAlertaValorPagar = lContaReceberVendedorAlerta
				.getValor().subtract(
						lContaReceberVendedorAlerta.getValorPago());
		// Same base and zero guard as the normal row, applied to the alert summary.
		int linVendedorAlertaPercentual = 0;
		if (lbdVendedorValorPagar.intValue() > 0) {
			linVendedorAlertaPercentual = (lbdVendedorAlertaValorPagar
					.intValue() * 100) / lbdVendedorValorPagar.intValue();
		} 
		txtVendedorAlertaQtd.setText(nf
				.format(lContaReceberVendedorAlerta.getNumeroPedido()));
		txtVendedorAlertaValor.setText(nf.format(Biblioteca
				.truncCurrency(lContaReceberVendedorAlerta.getValor())));
		txtVendedorAlertaValorPago
				.setText(nf.format(Biblioteca
						.truncCurrency(lContaReceberVendedorAlerta.getValorPago())));
		txtVendedorAlertaValorPagar.setText(nf.format(Biblioteca
				.truncCurrency(lbdVendedorAlertaValorPagar)));
		txtVendedorAlertaPercentual.setText(nf.format(linVendedorAlertaPercentual));
		// Vendedor Critico
		BigDecimal lbdVendedorCriticoValorPagar = lContaReceberVendedorCritico
				.getValor().subtract(
						lContaReceberVendedorCritico.getValorPago());
		// Same base and zero guard as the normal row, applied to the critical summary.
		int linVendedorCriticoPercentual = 0;
		if (lbdVendedorValorPagar.intValue() > 0) {
			linVendedorCriticoPercentual = (lbdVendedorCriticoValorPagar
					.intValue() * 100) / lbdVendedorValorPagar.intValue();
		} 
		txtVendedorCriticoQtd.setText(nf
				.format(lContaReceberVendedorCritico.getNumeroPedido()));
		txtVendedorCriticoValor.setText(nf.format(Biblioteca
				.truncCurrency(lContaReceberVendedorCritico.getValor())));
		txtVendedorCriticoValorPago
				.setText(nf.format(Biblioteca
						.truncCurrency(lContaReceberVendedorCritico.getValorPago())));
		txtVendedorCriticoValorPagar.setText(nf.format(Biblioteca
				.truncCurrency(lbdVendedorCriticoValorPagar)));
		txtVendedorCriticoPercentual.setText(nf.format(linVendedorCriticoPercentual));

		// Obtem descricao das formas de pagamento
		String[] arrFormaPagto = getResources().getStringArray(
				R.array.formaPagto);
		// Passing null yields the summary over every payment form, which feeds the TOTAL row.
		ContaReceberPagto lContaReceberPagto = (ContaReceberPagto) contaRecAtualizaDados
				.obterResumoPagtos(null);
		// The count shown comes from getNumeroPedido, and the amount from getValorPagto, which is
		// formatted without truncCurrency.
		txtResumoTotalQtd.setText(nf.format(lContaReceberPagto.getNumeroPedido()));
		txtResumoTotal.setText("TOTAL");
		txtResumoTotalValorPago.setText(nf.format(lContaReceberPagto.getValorPagto()));
		// Dinheiro
		ContaReceberPagto lContaReceberPagto1 = (ContaReceberPagto) contaRecAtualizaDados
				.obterResumoPagtos(arrFormaPagto[0]);
		// A form with no entries comes back with an empty description. Its row then shows 0 and 0
		// and keeps its name. getNumeroDoc must not be null here.
		if (!lContaReceberPagto1.getNumeroDoc().equals("")) {
			txtResumoDinheiroQtd.setText(nf.format(lContaReceberPagto1.getNumeroPedido()));
			txtResumoDinheiro.setText(lContaReceberPagto1.getNumeroDoc());
			txtResumoDinheiroValorPago.setText(nf.format(lContaReceberPagto1.getValorPagto()));
		} else {
			txtResumoDinheiroQtd.setText(nf.format(0));
			txtResumoDinheiroValorPago.setText(nf.format(0));
		}
		// Cheque
		lContaReceberPagto1 = (ContaReceberPagto) contaRecAtualizaDados
				.obterResumoPagtos(arrFormaPagto[1]);
		// Cheque row, using the second form description and the same empty-description rule as the
		// cash row.
		if (!lContaReceberPagto1.getNumeroDoc().equals("")) {
			txtResumoChequeQtd.setText(nf.format(lContaReceberPagto1.getNumeroPedido()));
			txtResumoCheque.setText(lContaReceberPagto1.getNumeroDoc());
			txtResumoChequeValorPago.setText(nf.format(lContaReceberPagto1.getValorPagto()));
		} else {
			txtResumoChequeQtd.setText(nf.format(0));
			txtResumoChequeValorPago.setText(nf.format(0));
		}
		// Cartao de Credito 1
		lContaReceberPagto1 = (ContaReceberPagto) contaRecAtualizaDados
				.obterResumoPagtos(arrFormaPagto[2]);
		// First credit-card row, using the third form description.
		if (!lContaReceberPagto1.getNumeroDoc().equals("")) {
			txtResumoCC1Qtd.setText(nf.format(lContaReceberPagto1.getNumeroPedido()));
			txtResumoCC1.setText(lContaReceberPagto1.getNumeroDoc());
			txtResumoCC1ValorPago.setText(nf.format(lContaReceberPagto1.getValorPagto()));
		} else {
			txtResumoCC1Qtd.setText(nf.format(0));
			txtResumoCC1ValorPago.setText(nf.format(0));
		}
		// Cartao de Credito 2
		lContaReceberPagto1 = (ContaReceberPagto) contaRecAtualizaDados
				.obterResumoPagtos(arrFormaPagto[3]);
		// Second credit-card row, using the fourth form description.
		if (!lContaReceberPagto1.getNumeroDoc().equals("")) {
			txtResumoCC2Qtd.setText(nf.format(lContaReceberPagto1.getNumeroPedido()));
			txtResumoCC2.setText(lContaReceberPagto1.getNumeroDoc());
			txtResumoCC2ValorPago.setText(nf.format(lContaReceberPagto1.getValorPagto()));
		} else {
			txtResumoCC2Qtd.setText(nf.format(0));
			txtResumoCC2ValorPago.setText(nf.format(0));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initActivity, whose findViewById calls would otherwise
		// return null.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.conta_receber_resumo);
		// The configuration is loaded here once per activity instance; changes made while the
		// screen stays open are not reread by onResume.
		configuracao = new Configuracao();
		XML.fromFile(configuracao);

		// Only the views and listeners are set up here; the figures are filled in onResume, which
		// also runs right after creation.
		initActivity();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	public void onResume() {
		super.onResume();
		// The totals are recomputed on every return to the screen, for example after coming back
		// from the sent-lots screen.
		atualizarInterface();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both items are added with order 0, and the returned true lets the menu be shown.
		super.onCreateOptionsMenu(menu);

		MenuItem mCriarLotePagtoMenu = menu.add(0, CRIAR_LOTE_PAGTO, 0,
				"Criar Lote de Pagamento");
		mCriarLotePagtoMenu.setIcon(android.R.drawable.ic_menu_add);
		MenuItem mVerLotePagtoEnviadoMenu = menu.add(0, VER_LOTE_PAGTO_ENVIADO,
				0, "Ver Lote de Pagamento enviado");
		mVerLotePagtoEnviadoMenu.setIcon(android.R.drawable.ic_menu_search);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyLongPress(int,
	 * android.view.KeyEvent)
	 */
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// A long press on back refreshes the options menu and opens it, giving a menu route on
		// devices without a menu key. Returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			invalidateOptionsMenu();
			openOptionsMenu();
			return true;
		}
		// Other keys get the default long-press handling.
		return super.onKeyLongPress(keyCode, event);
	}

	/**
	 * Inicia a Activity ContaReceberPagtoLoteEnviadoActivity
	 */
	private void handleVerLotePagtoEnviado() {
		// The target activity is started with no extras, so it must obtain what it shows on its
		// own.
		Intent it = new Intent(this, ContaReceberPagtoLoteEnviadoActivity.class);
		startActivity(it);
	}

	/**
	 * Cria Lote de Pagamento apos confirmacao do usuario
	 */
	private void handleCriarLotePagto() {
		// The dialog cannot be dismissed by back or an outside tap, so the user must pick Sim or
		// Não.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Você deseja CRIAR o LOTE de Pagamento?")
				.setTitle("Criar Lote de Pagamento")
				.setCancelable(false)
				.setPositiveButton("Sim",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Cria o lote de pagamento
								ContaReceberSQLite lContaReceberSQLite = new ContaReceberSQLite();
								// criar reports its result as a string: empty means success, and
								// anything else is shown to the user as the error message.
								String lstErro = lContaReceberSQLite.criar();
								if (!lstErro.equals("")) {
									Toast.makeText(getApplicationContext(),
											lstErro, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											getApplicationContext(),
											"Lote de Pagamento foi criado com SUCESSO!",
											Toast.LENGTH_SHORT).show();
									// The figures are reread only after a successful creation, so
									// the summary reflects the new lot.
									atualizarInterface();
								}
							}
						})
				.setNegativeButton("Não",
						new DialogInterface.OnClickListener() {
							// The listener does nothing; the dialog closes on its own when the
							// button is pressed.
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		// The dialog is built and shown each time the action is chosen, from either the popup or
		// the options menu.
		AlertDialog alert = builder.create();
		alert.show();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onMenuItemSelected(int,
	 * android.view.MenuItem)
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// This mirrors the popup's switch so both entry points behave the same.
		switch (item.getItemId()) {
		case VER_LOTE_PAGTO_ENVIADO: {
			handleVerLotePagtoEnviado();
			return true;
		}
		case CRIAR_LOTE_PAGTO: {
			handleCriarLotePagto();
			return true;
		}
		}
		// Returning false for other ids leaves those items to other handlers.
		return false;
	}

}
