/*
 * Payment entry form for one receivable installment. onCreate reads the installment that the list
 * screen wrote to file with XML.fromFile, then fills the form and puts the remaining balance in
 * the amount field. Pressing OK may first ask the user to confirm a document number given without
 * a date, or with the first payment form. setAtributos then copies the fields into the
 * ContaReceberPagto, and confirmarFormaPagto asks again if the amount is below the balance.
 * confirmarPagto copies the installment's identifying fields onto the payment, stores it through
 * ContaReceberSQLite.armazenar and closes the screen. The date field opens a date picker that
 * writes both the payment's date and the field's text.
 */
package com.zalbetec.contaReceber.visao;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.zalbetec.contaReceber.modelo.ContaReceber;
import com.zalbetec.contaReceber.modelo.ContaReceberPagto;
import com.zalbetec.contaReceber.persistencia.ContaReceberSQLite;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.lib.XML;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ContaReceberPagtoActivity extends Activity {

	/**
	 * Bound in initActivity; the listeners read these views only when they fire, after onCreate
	 * has run.
	 */
	private Spinner  spFormaPagto;
	private EditText edNumDocPagto;
	private EditText edDataDocPagto;
	private EditText edValorPagto;
	private EditText edObsPagto;

	/**
	 * Filled from file in onCreate and read, never changed, while the payment is built.
	 */
	private ContaReceber lContaReceber;
	/**
	 * Built up across the spinner listener, the date picker, setAtributos and confirmarPagto
	 * before it is stored.
	 */
	private ContaReceberPagto lContaReceberPagto;

	/**
	 * Copies the selected form and the current amount into the payment on every selection. An
	 * amount that new BigDecimal cannot read (empty, or a comma as decimal separator) is left
	 * unset here and reported when OK is pressed.
	 */
	private  AdapterView.OnItemSelectedListener spFormaPagtoOnItemClickListener = new AdapterView.OnItemSelectedListener() {
	    @Override
	    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			lContaReceberPagto.setFormaPagto(spFormaPagto.getSelectedItem().toString());
	    	try {
	    		lContaReceberPagto.setValorPagto(new BigDecimal (edValorPagto.getText().toString()));
	    	} catch (NumberFormatException e) {
	    		// Reported when OK is pressed.
	    	}
	    }
	    @Override
	    public void onNothingSelected(AdapterView<?> parent) {
	       //Do nothing.
	    }
	};

	/**
	 * When both checks match, the second message replaces the first. For example, a document
	 * number with no date and the first payment form selected shows only the cash warning.
	 */
	private View.OnClickListener btnOKOnClickListener  = new View.OnClickListener() {
		public void onClick(View v) {
			String lstAlerta = "";
			
			if (!edNumDocPagto.getText().toString().equals("") && edDataDocPagto.getText().toString().equals("")) {
				lstAlerta = "Você preencheu o No.DOC e não preencheu a DATA DOC, confirma esses dados?";
			}
			if (!edNumDocPagto.getText().toString().equals("") && spFormaPagto.getSelectedItemPosition() == 0) 
				lstAlerta = "Você preencheu o No.DOC para um pagamento em DINHEIRO, confirma esses dados?";
			
			// With no warning the payment goes ahead at once. Otherwise "Sim" goes ahead and "Não"
			// leaves the form open for editing.
			if (lstAlerta.equals("")) {
				confirmarFormaPagto ();
			}
			else {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ContaReceberPagtoActivity.this);
				builder.setMessage(lstAlerta).setTitle("Alerta")
				       .setCancelable(false)
				       .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   confirmarFormaPagto();
				           }
				       })
				       .setNegativeButton("Não", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	};


	private View.OnClickListener btnCancelarOnClickListener  = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Must run after lContaReceber is loaded, because it reads toString and getValorPagar from it.
	 */
	private void initActivity () {
		Button 		 btnOK        	= (Button) findViewById(R.id.btnOK);
		Button 		 btnCancelar    = (Button) findViewById(R.id.btnCancelar);
		EditText     edCliente 	  	= (EditText) findViewById(R.id.edCliente);
		spFormaPagto 					= (Spinner) findViewById(R.id.spFormaPagto);
		edNumDocPagto 					= (EditText)findViewById(R.id.edNumDocPagto);
		edDataDocPagto 					= (EditText)findViewById(R.id.edDataDocPagto);
		edValorPagto  					= (EditText)findViewById(R.id.edValorPagto);
		edObsPagto  					= (EditText)findViewById(R.id.edObsPagto);

		ArrayAdapter<CharSequence> adtFormaPagto = ArrayAdapter.createFromResource(this, R.array.formaPagto, android.R.layout.simple_spinner_item);
		adtFormaPagto.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		spFormaPagto.setAdapter (adtFormaPagto);
		spFormaPagto.setOnItemSelectedListener(spFormaPagtoOnItemClickListener);
		
		edCliente.setText(lContaReceber.toString());
		// String.valueOf on the BigDecimal writes it with a dot separator, so new BigDecimal in
		// setAtributos can read the prefilled amount back unchanged.
		edValorPagto.setText(String.valueOf(lContaReceber.getValorPagar()));
		
	    btnOK.setOnClickListener(btnOKOnClickListener);
	    btnCancelar.setOnClickListener(btnCancelarOnClickListener);
	    edDataDocPagto.setOnClickListener(edDataDocPagtoOnClickListener);
	}

	
	/**
	 * The document number and note are set only when non-empty, and the date is parsed with the
	 * same dd/MM/yy pattern the picker writes. A date that fails to parse is only printed, which
	 * leaves any date the picker set before. A bad amount throws NumberFormatException to the
	 * caller after the earlier fields are already set.
	 */
	private void setAtributos () {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.FRANCE);
		if (!edNumDocPagto.getText().toString().equals(""))
			lContaReceberPagto.setNumDocPagto(edNumDocPagto.getText().toString());
		if (!edDataDocPagto.getText().toString().equals("")) {
			try {
				lContaReceberPagto.setDataDocPagto(sdf.parse(edDataDocPagto.getText().toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		lContaReceberPagto.setValorPagto(new BigDecimal (edValorPagto.getText().toString()));
		if (!edObsPagto.getText().toString().equals(""))
			lContaReceberPagto.setObsPagto(edObsPagto.getText().toString());
	}

	/**
	 * Copies the installment's keys and values onto the payment, stores it, and closes this
	 * screen; the list reloads on resume and shows the change.
	 */
	private void confirmarPagto () {
		lContaReceberPagto.setNumeroContaReceber(lContaReceber.getNumero());
		lContaReceberPagto.setNumeroParcela(lContaReceber.getNumeroParcela());
		lContaReceberPagto.setNumeroPedido(lContaReceber.getNumeroPedido());
		lContaReceberPagto.setCodigoCliente(lContaReceber.getCodigoCliente());
		lContaReceberPagto.setNomeCliente(lContaReceber.getNomeCliente());
		lContaReceberPagto.setCodigoVendedor(lContaReceber.getCodigoVendedor());
		lContaReceberPagto.setCodigoCobranca(lContaReceber.getCodigoCobranca());
		lContaReceberPagto.setCobranca(lContaReceber.getCobranca());
		lContaReceberPagto.setFaturamento(lContaReceber.getFaturamento());
		lContaReceberPagto.setVencimento(lContaReceber.getVencimento());
		lContaReceberPagto.setLiberado(lContaReceber.getLiberado());
		lContaReceberPagto.setNumeroDoc(lContaReceber.getNumeroDoc());
		lContaReceberPagto.setValor(lContaReceber.getValor());
		lContaReceberPagto.setValorPago(lContaReceber.getValorPago());
    	ContaReceberSQLite lContaReceberSQLite = new ContaReceberSQLite(); 
		lContaReceberSQLite.armazenar (lContaReceberPagto);
		finish();
	}
	
    /**
     * Request code for the deprecated showDialog, matched again in onCreateDialog.
     */
    private static final int DATE_DIALOG_ID = 999;

    private View.OnClickListener edDataDocPagtoOnClickListener = new View.OnClickListener() {
        @SuppressWarnings("deprecation")
		public void onClick(View v) {
        	showDialog(DATE_DIALOG_ID);
        }
    };
    
    @Override
    protected Dialog onCreateDialog(int id) {
		// The picker opens on today's date. Any id other than DATE_DIALOG_ID gets no dialog.
		Calendar calendario = Calendar.getInstance();
		int ano = calendario.get(Calendar.YEAR);
		int mes = calendario.get(Calendar.MONTH);
		int dia = calendario.get(Calendar.DAY_OF_MONTH);
        switch (id) {
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this, mDateSetListener, ano,mes, dia);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {

			@SuppressWarnings("deprecation")
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.FRANCE);
				// Date(int, int, int) espera o ano menos 1900
				lContaReceberPagto.setDataDocPagto (new Date(year - 1900,monthOfYear,dayOfMonth));
				// Written as dd/MM/yy, so setAtributos parses the field back to the same day when
				// OK is pressed.
				edDataDocPagto.setText(sdf.format(new Date(year - 1900,monthOfYear,dayOfMonth)));
            }

        };

	
	/**
	 * An unreadable amount stops here with an alert and nothing is stored. Otherwise balance minus
	 * amount decides the path: with a balance of 100.00, an amount of 100.00 or 120.00 gives zero
	 * or less and the payment is stored at once, while 60.00 leaves 40 and asks before storing an
	 * underpayment.
	 */
	private void confirmarFormaPagto () { 
		try {
			setAtributos ();
		} catch (NumberFormatException e) {
			new AlertDialog.Builder(this).setTitle("Alerta")
			       .setMessage("Valor pago inválido.")
			       .setPositiveButton("OK", null)
			       .show();
			return;
		}
		BigDecimal lValorPagar = lContaReceber.getValorPagar();
		if ((lValorPagar.subtract (lContaReceberPagto.getValorPagto())).floatValue() <= 0)
			confirmarPagto ();
		else {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("O valor pago foi menor que o valor devido, você confirma o pagamento a menor?")
			       .setTitle("Pagamento menor")
			       .setCancelable(false)
			       .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	    dialog.dismiss();
			        	   confirmarPagto ();
	        			}
			       })
			       .setNegativeButton("Não", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	    dialog.dismiss();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conta_receber_pagto);
		// Both objects must exist before initActivity, since its listeners and the form reads use
		// them.
		lContaReceber = new ContaReceber ();
		lContaReceberPagto = new ContaReceberPagto ();
		XML.fromFile(lContaReceber);
		initActivity ();
		// Sets the payment form from the spinner's initial selection, so a payment saved without
		// touching the spinner still carries one.
		lContaReceberPagto.setFormaPagto(spFormaPagto.getSelectedItem().toString());
	}

}
