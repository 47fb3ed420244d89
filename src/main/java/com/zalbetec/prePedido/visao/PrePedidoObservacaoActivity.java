/*
 * Edits the pre-order's observation text. onResume copies the text into the field, and onPause
 * writes it back after Biblioteca.changeSpecialChars. Back switches the parent tab host to Dados.
 */
package com.zalbetec.prePedido.visao;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TabHost;

import com.zalbetec.ormob.R;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.prePedido.modelo.PrePedido;

public class PrePedidoObservacaoActivity extends Activity {

	private EditText 	edtObservacao;
	private PrePedido 	prePedido;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		this.prePedido = (PrePedido) this.getIntent().getSerializableExtra("PrePedido");

		this.setContentView(R.layout.pedido_observacao);
		
		//inicializa o campo de observação
		this.edtObservacao = (EditText) this.findViewById(R.id.txtObservacao);
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
						
		// Reloaded on every resume, so the field always shows the text currently stored on the
		// pre-order.
		this.edtObservacao.setText(this.prePedido.getObservacao());
	}
	
	@Override
	public void onPause() {
		
		super.onPause();

		// The text is stored on the pre-order object only. No file is written here.
		this.prePedido.setObservacao(Biblioteca.changeSpecialChars(this.edtObservacao.getText().toString()));
	}
	
	@Override
	public void onBackPressed() {

		TabHost tabHost = (TabHost) this.getParent().findViewById(android.R.id.tabhost);
		tabHost.setCurrentTab(0);
	}

}
