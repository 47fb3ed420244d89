/*
 * Shows the pre-registration layout and inflates its options menu from the
 * activity_pre_cadastro_cliente resource. No item is handled here, so picks fall to Activity's
 * defaults.
 */
package com.zalbetec.cliente.visao;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.zalbetec.ormob.R;

public class ClientePreCadastroActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cliente_pre_cadastro);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_pre_cadastro_cliente, menu);
		return true;
	}

}
