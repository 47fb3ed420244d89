/*
 * Shows the product promotions as a plain text list, loaded once when the activity is created.
 */
package com.zalbetec.produto.visao;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ListView;

import com.zalbetec.ormob.ORMobArrayAdapter;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.produto.processo.ProdutoAtualizarDados;

public class ProdutoPromocaoActivity extends ListActivity {

	private void atualizarListaPromocao() {
		Configuracao configuracao = new Configuracao();
		ProdutoAtualizarDados produtoProcesso = new ProdutoAtualizarDados(configuracao);
    	// The process object keeps the same Configuracao reference. Loading it from file here
    	// still happens before obterPromocao reads it below.
    	XML.fromFile(configuracao);
    	
        ListView lv = getListView();
    	// Filtering stays off while the adapter is swapped in. It is turned on again once the
    	// promotion list is attached.
    	lv.setTextFilterEnabled(false);

    	ORMobArrayAdapter adaptador = new ORMobArrayAdapter(this,
                android.R.layout.simple_list_item_1,
                produtoProcesso.obterPromocao());
    	lv.setAdapter(adaptador);
    	lv.setTextFilterEnabled(true);
        registerForContextMenu(lv);	
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        atualizarListaPromocao();
    }
 
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	

}
