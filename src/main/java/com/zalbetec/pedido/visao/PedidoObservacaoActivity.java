/*
 * Edits the order's free-text observation. onResume copies it from the Pedido into the text field,
 * and onPause writes the field back after Biblioteca.changeSpecialChars.
 */
package com.zalbetec.pedido.visao;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TabHost;

import com.zalbetec.ormob.R;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.pedido.modelo.Pedido;

public class PedidoObservacaoActivity extends Activity {
	private EditText edtObservacao;
	private Pedido pedido;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		pedido = (Pedido)getIntent().getSerializableExtra("Pedido");

        setContentView(R.layout.pedido_observacao);

        edtObservacao = (EditText)findViewById(R.id.txtObservacao);
	}
	
    @Override
    public void onResume() {
        super.onResume();

        edtObservacao.setText(pedido.getObservacao());
    }
    
    @Override
    public void onPause() {
    	super.onPause();

    	// Saving on every pause stores the text however the tab is left, and onResume re-reads it,
    	// so field and order stay in step.
    	pedido.setObservacao(Biblioteca.changeSpecialChars(edtObservacao.getText().toString()));
    }
    
	@Override
	public void onBackPressed() {
        // Back switches to tab 0 instead of closing the activity.
        TabHost mainTabHost = (TabHost)getParent().findViewById(android.R.id.tabhost);
        mainTabHost.setCurrentTab(0);
	}
}
