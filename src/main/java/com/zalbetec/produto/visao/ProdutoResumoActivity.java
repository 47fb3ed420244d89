/*
 * Shows the product summary layout and loads the saved configuration from file on creation. The
 * loaded Configuracao lives only in a local variable.
 */
package com.zalbetec.produto.visao;

import android.app.Activity;
import android.os.Bundle;

import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;

public class ProdutoResumoActivity extends Activity {
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.produto_resumo);
        Configuracao configuracao = new Configuracao();
        XML.fromFile(configuracao);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
    
}
