/*
 * Lets the user update a client's e-mail and phone. initActivity loads the client from the XML
 * client file, completes it from the database and shows name, address and city in one box, with
 * e-mail and phone in editable fields. OK copies the typed values and today's date into the same
 * object and sends its XML to ClienteAtualizarDados.sincronizar. The screen closes only on an
 * empty result. Cancel closes without saving.
 */
package com.zalbetec.cliente.visao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.cliente.persistencia.ClienteSQLite;
import com.zalbetec.cliente.processo.ClienteAtualizarDados;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.lib.XML;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClienteRecadastrarActivity extends Activity {
	/**
	 * Created empty in onCreate and filled in place by initActivity. The OK listener edits and
	 * sends this same object.
	 */
	private Cliente cliente;
	private Button btnOK;
	private Button btnCancelar;
	private EditText edCliente;
	private EditText edEmail;
	private EditText edTelefone;
	private EditText edObservacao;
	
	/**
	 * Needs setContentView done first, since it looks up the views by id.
	 */
	private void initActivity() {
		btnOK = (Button) findViewById(R.id.btnOK);
		btnCancelar = (Button) findViewById(R.id.btnCancelar);
		
		edCliente = (EditText) findViewById(R.id.edCliente);
		edEmail = (EditText) findViewById(R.id.edEmail);
		edTelefone = (EditText) findViewById(R.id.edTelefone);
		edObservacao = (EditText) findViewById(R.id.edObservacao);
		
		// Fills cliente from the file written when a client was picked, then from the database
		// through encontrar.
		XML.fromFile(cliente);
		ClienteSQLite clienteSQLLite = new ClienteSQLite();
		clienteSQLLite.encontrar(cliente);
		
		String dadosCliente = cliente.toString() + "\n";
		dadosCliente += cliente.getEndereco() + "\n";
		// "\\" in Java is a single backslash, so this line reads, for example, Cidade\UF.
		dadosCliente += cliente.getCidade() + "\\" + cliente.getUF();
		
		edCliente.setText(dadosCliente);
		edEmail.setText(cliente.getEmail());
		edTelefone.setText(cliente.getTelefone());
		
		btnOK.setOnClickListener(btnOKOnClickListener);
		btnCancelar.setOnClickListener(btnCancelarOnClickListener);
	}
	
	private void setAtributos() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.FRANCE);
	}
	
	private void confirmarPagto() {
		finish();
	}
	
	private void confirmarFormaPagto() {
		setAtributos();
	}
	
	private AdapterView.OnItemSelectedListener spFormaPagtoOnItemClickListener = new AdapterView.OnItemSelectedListener () {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	  };	
	
	private View.OnClickListener btnOKOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Keeps the typed e-mail and phone on the client, re-registered today. The cliente table has
			// no column for the note.
			cliente.setEmail(edEmail.getText().toString());
			cliente.setTelefone(edTelefone.getText().toString());
			cliente.setRecadastro(new Date());
			// A new ClienteAtualizarDados is built on each click. An empty return closes the
			// screen. Any other text is shown as a toast and the form stays open for another try.
			String lstErro = new ClienteAtualizarDados().sincronizar(cliente.toXML());
			if (lstErro.equals(""))
				finish();
			else
				Toast.makeText(ClienteRecadastrarActivity.this, lstErro, Toast.LENGTH_SHORT).show();
		}
	};
	
	private View.OnClickListener btnCancelarOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener edDataDocPagtoOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(DATE_DIALOG_ID);
		}
	};
	
	private static final int DATE_DIALOG_ID = 999;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cliente_recadastrar);
		
		// Must exist before initActivity, which fills this object in place.
		cliente = new Cliente();
		
		initActivity();
	}
}
