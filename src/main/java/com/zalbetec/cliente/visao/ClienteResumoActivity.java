package com.zalbetec.cliente.visao;

import android.app.Activity;
import android.os.Bundle;

import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;

/**
 * Shows the cliente_resumo layout, the first tab of ClienteActivity.
 */
public class ClienteResumoActivity extends Activity {
	private final static int RECADASTRAR = 0;
	private final static int CRIAR_PRE_CADASTRO = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cliente_resumo);

		Configuracao configuracao = new Configuracao();
		XML.fromFile(configuracao);
	}

	@Override
	public void onBackPressed() {
	  super.onBackPressed();
	  finish();
	}
}
