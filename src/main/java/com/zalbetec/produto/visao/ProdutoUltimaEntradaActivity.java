/*
 * Lists products by their most recent entries within a period the user picks in a spinner. Each
 * selection builds a new ProdutoAtualizarDados with the activity's Configuracao. The list adapter
 * is then replaced with the result for the matching number of days.
 */
package com.zalbetec.produto.visao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalbetec.ormob.ORMobArrayAdapter;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.produto.processo.ProdutoAtualizarDados;

public class ProdutoUltimaEntradaActivity extends Activity {
    
	private Configuracao configuracao;
	/**
	 * These are the spinner labels. Each position lines up with the same index in
	 * cDIAS_ULTIMA_ENTRADA, so both arrays must keep the same length and order.
	 */
	private static final String[] cFILTRO_ULTIMA_ENTRADA = {"ULTIMO DIA", "A TRES DIAS", 
		"ULTIMA SEMANA", "DUAS ULTIMAS SEMANAS", "ULTIMO MES", "TODOS"};
	private static final int[] cDIAS_ULTIMA_ENTRADA = {1, 3, 7, 14, 30, -1};
	
	private void initInterface() {
        ArrayAdapter<String> adtFiltro = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cFILTRO_ULTIMA_ENTRADA);
        adtFiltro.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        Spinner spiFiltro = (Spinner) findViewById(R.id.spiFiltroDias);
        spiFiltro.setAdapter(adtFiltro);
        // The spinner also reports its initial selection to this listener. That fills the list for
        // position 0, one day, when the screen opens.
        spiFiltro.setOnItemSelectedListener(this.spiDiasOnItemClickListener);
	}

    private AdapterView.OnItemSelectedListener spiDiasOnItemClickListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			povoarListaProduto(pos);
		}
	
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
    };    	

	/**
	 * Runs on every selection, so the query runs again and the previous adapter is dropped each
	 * time.
	 */
	private void povoarListaProduto(int pos){
		ProdutoAtualizarDados produtoAtualizarDados = new ProdutoAtualizarDados(configuracao);
        ORMobArrayAdapter adtProduto = new ORMobArrayAdapter(this, android.R.layout.simple_list_item_1,
        				produtoAtualizarDados.obterUltimasEntradasDosUltimosDias(cDIAS_ULTIMA_ENTRADA[pos]));
        ListView lstProduto = (ListView) findViewById(R.id.lstProduto);
        lstProduto.setAdapter(adtProduto);
        lstProduto.setTextFilterEnabled(true);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.configuracao = new Configuracao();
        setContentView(R.layout.produto_ultima_entrada);
        initInterface();
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	
}
