package com.zalbetec.contaReceber.visao;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalbetec.contaReceber.modelo.ContaReceber;
import com.zalbetec.contaReceber.processo.ContaReceberAtualizarDados;
import com.zalbetec.ormob.ORMobContaReceberArrayAdapter;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;

public class ContaReceberTodasActivity extends ListActivity {
	private static final int PAGAR = 1;

	/**
	 * Atualiza ListView de Contas a Receber
	 */
	private void atualizaContaReceberActivity() {
		Configuracao configuracao = new Configuracao();

		ContaReceberAtualizarDados contaReceberProcesso = new ContaReceberAtualizarDados();

		XML.fromFile(configuracao);

		ListView lv = getListView();
		lv.setTextFilterEnabled(false);

		ORMobContaReceberArrayAdapter adaptador = new ORMobContaReceberArrayAdapter(
				this, android.R.layout.simple_list_item_1, contaReceberProcesso
						.obterContas());
		
		// Seta o adapter para a ListActivity
		lv.setAdapter(adaptador);
		// Permitir filtro de texto
		lv.setTextFilterEnabled(true);

		// A long press on a row opens the context menu with the single PAGAR action.
		registerForContextMenu(lv);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.ListActivity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	/**
	 * Atualiza a Activity com as Contas a Receber a cada retorno, para mostrar os pagamentos feitos.
	 */
	public void onResume() {
		super.onResume();
		atualizaContaReceberActivity();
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
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
	 * android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle("Contas a Receber");
		menu.add(0, PAGAR, 0, "Fazer pagamento");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onMenuItemSelected(int,
	 * android.view.MenuItem)
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case PAGAR:

			ListView lv = getListView();

			// The menu info is the adapter kind because the menu was registered on the ListView.
			// Its position is the long-pressed row.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();

			ContaReceber lContaReceber = (ContaReceber) lv
					.getItemAtPosition(info.position);

			// Verifica se a conta não esta zerada (Valor a pagar for igual a
			// zero)
			if (lContaReceber.getValorPagar().doubleValue() == 0) {
				Toast.makeText(
						this,
						"CONTA PAGA!"
								+ "\n"
								+ "Esta parcela já esta foi QUITADA e não pode mais receber pagamentos.",
						Toast.LENGTH_LONG).show();
			} else {
				/* Transferir os dados da Conta a Receber para o XML */
				XML.toFile(lContaReceber);

				/* Cria a Activity ContaReceberPagtoActivity */
				Intent it = new Intent(this, ContaReceberPagtoActivity.class);
				startActivity(it);
			}
			break;
		default:
		}
		// Returns true for every item, handled or not.
		return true;
	}
}
