/*
 * Shows a summary screen of order figures for eight periods: the two month results and the six
 * Semana results, all fetched from one PedidoProcesso in onCreate. Each period comes back as a
 * Pedido whose fields are read as three figures: getCliente parsed as an integer, getNumero, and
 * getValorTotal passed through Biblioteca.truncCurrency. Every figure is formatted with the same
 * default-locale NumberFormat into three TextViews for its period. Only the last two periods may
 * be missing.
 */
package com.zalbetec.pedido.visao;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zalbetec.ormob.R;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.pedido.processo.PedidoProcesso;

import java.text.NumberFormat;

public class PedidoResumoActivity extends Activity {

    /* Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedido_resumo);
        
        NumberFormat nf = NumberFormat.getNumberInstance();
		
        PedidoProcesso pedidoProcesso = new PedidoProcesso();

        // exibir information do resumo.
        Pedido pedido = (Pedido) pedidoProcesso.obterResumoMesAnterior();
        // The first six results are dereferenced without a null check, so each of those calls must
        // return a Pedido; each one fills the Pos, Qtd and Val views of its period.
        TextView txtPosMesAnterior = (TextView) findViewById(R.id.txtPosMesAnterior);
        TextView txtQtdMesAnterior = (TextView) findViewById(R.id.txtQtdMesAnterior);
        TextView txtValMesAnterior = (TextView) findViewById(R.id.txtValMesAnterior);
        // Integer.parseInt throws NumberFormatException for any non-integer cliente text, which
        // would abort onCreate before the remaining periods are filled; a value of 42 shows as 42.
        txtPosMesAnterior.setText(nf.format(Integer.parseInt(pedido.getCliente())));        
        txtQtdMesAnterior.setText(nf.format(pedido.getNumero()));
        // The total goes through truncCurrency before formatting, so the shown value is that
        // helper's result, grouped and with the locale's decimal mark.
        txtValMesAnterior.setText(nf.format(Biblioteca.truncCurrency(pedido.getValorTotal())));
        
        // The pedido variable is reused for every period, so each block must finish reading it
        // before the next call overwrites it.
        pedido = (Pedido) pedidoProcesso.obterResumoMesCorrente();
        TextView txtPosMesCorrente = (TextView) findViewById(R.id.txtPosMesCorrente);
        TextView txtQtdMesCorrente = (TextView) findViewById(R.id.txtQtdMesCorrente);
        TextView txtValMesCorrente = (TextView) findViewById(R.id.txtValMesCorrente);
        txtPosMesCorrente.setText(nf.format(Integer.parseInt(pedido.getCliente())));
        txtQtdMesCorrente.setText(nf.format(pedido.getNumero()));
        txtValMesCorrente.setText(nf.format(Biblioteca.truncCurrency(pedido.getValorTotal())));

        pedido = (Pedido) pedidoProcesso.obterResumoPriSemana();
        TextView txtPosPriSemana = (TextView) findViewById(R.id.txtPosPriSemana);
        TextView txtQtdPriSemana = (TextView) findViewById(R.id.txtQtdPriSemana);
        TextView txtValPriSemana = (TextView) findViewById(R.id.txtValPriSemana);
        txtPosPriSemana.setText(nf.format(Integer.parseInt(pedido.getCliente())));
        txtQtdPriSemana.setText(nf.format(pedido.getNumero()));
        txtValPriSemana.setText(nf.format(Biblioteca.truncCurrency(pedido.getValorTotal())));

        pedido = (Pedido) pedidoProcesso.obterResumoSegSemana();
        TextView txtPosSegSemana = (TextView) findViewById(R.id.txtPosSegSemana);
        TextView txtQtdSegSemana = (TextView) findViewById(R.id.txtQtdSegSemana);
        TextView txtValSegSemana = (TextView) findViewById(R.id.txtValSegSemana);
        txtPosSegSemana.setText(nf.format(Integer.parseInt(pedido.getCliente())));
        txtQtdSegSemana.setText(nf.format(pedido.getNumero()));
        txtValSegSemana.setText(nf.format(Biblioteca.truncCurrency(pedido.getValorTotal())));
        
        pedido = (Pedido) pedidoProcesso.obterResumoTerSemana();
        TextView txtPosTerSemana = (TextView) findViewById(R.id.txtPosTerSemana);
        TextView txtQtdTerSemana = (TextView) findViewById(R.id.txtQtdTerSemana);
        TextView txtValTerSemana = (TextView) findViewById(R.id.txtValTerSemana);
        txtPosTerSemana.setText(nf.format(Integer.parseInt(pedido.getCliente())));
        txtQtdTerSemana.setText(nf.format(pedido.getNumero()));
        txtValTerSemana.setText(nf.format(Biblioteca.truncCurrency(pedido.getValorTotal())));
        
        pedido = (Pedido) pedidoProcesso.obterResumoQuaSemana();
        TextView txtPosQuaSemana = (TextView) findViewById(R.id.txtPosQuaSemana);
        TextView txtQtdQuaSemana = (TextView) findViewById(R.id.txtQtdQuaSemana);
        TextView txtValQuaSemana = (TextView) findViewById(R.id.txtValQuaSemana);
        txtPosQuaSemana.setText(nf.format(Integer.parseInt(pedido.getCliente())));
        txtQtdQuaSemana.setText(nf.format(pedido.getNumero()));
        txtValQuaSemana.setText(nf.format(Biblioteca.truncCurrency(pedido.getValorTotal())));
        
        pedido = (Pedido) pedidoProcesso.obterResumoQuiSemana();
        
        // Only these two periods are optional; when a call returns null, its three views keep the
        // text given by the pedido_resumo layout.
        if (pedido != null) {
            TextView txtPosQuiSemana = (TextView) findViewById(R.id.txtPosQuiSemana);
            TextView txtQtdQuiSemana = (TextView) findViewById(R.id.txtQtdQuiSemana);
            TextView txtValQuiSemana = (TextView) findViewById(R.id.txtValQuiSemana);
            txtPosQuiSemana.setText(nf.format(Integer.parseInt(pedido.getCliente())));
            txtQtdQuiSemana.setText(nf.format(pedido.getNumero()));
            txtValQuiSemana.setText(nf.format(Biblioteca.truncCurrency(pedido.getValorTotal())));
        }
        
        pedido = (Pedido) pedidoProcesso.obterResumoSexSemana();
        
        if (pedido != null) {
            TextView txtPosSexSemana = (TextView) findViewById(R.id.txtPosSexSemana);
            TextView txtQtdSexSemana = (TextView) findViewById(R.id.txtQtdSexSemana);
            TextView txtValSexSemana = (TextView) findViewById(R.id.txtValSexSemana);
            txtPosSexSemana.setText(nf.format(Integer.parseInt(pedido.getCliente())));
            txtQtdSexSemana.setText(nf.format(pedido.getNumero()));
            txtValSexSemana.setText(nf.format(Biblioteca.truncCurrency(pedido.getValorTotal())));
        }
    }
    
    @Override
    public void onBackPressed() {
		// The default back handling runs first, and finish() then ends this activity explicitly.
		super.onBackPressed();
		
		this.finish();
	}

}
