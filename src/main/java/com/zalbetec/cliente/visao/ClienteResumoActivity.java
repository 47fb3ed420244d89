/*
 * Shows the client summary layout and loads the Configuracao object from its XML file at creation.
 * The options menu offers re-registration and a new pre-registration. Each opens its activity
 * through onMenuItemSelected.
 */
package com.zalbetec.cliente.visao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;

public class ClienteResumoActivity extends Activity {
	private final static int RECADASTRAR = 0;
	private final static int CRIAR_PRE_CADASTRO = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cliente_resumo);

		Configuracao configuracao = new Configuracao();
		// The return value of fromFile is not checked here.
		XML.fromFile(configuracao);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, RECADASTRAR, 0, "Recadastrar Cliente").setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0, CRIAR_PRE_CADASTRO, 0, "Criar Pré-Cadastro").setIcon(android.R.drawable.ic_menu_add);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Any id other than RECADASTRAR opens pre-registration, so a new menu item needs its own
		// branch here.
		startActivity(new Intent(this, item.getItemId() == RECADASTRAR ? ClienteRecadastrarActivity.class : ClientePreCadastroActivity.class));
		return true;
	}

	@Override
	public void onBackPressed() {
	  super.onBackPressed();
	  finish();
	}
}
