/*
 * Fills the pedido_resumo layout once, in onCreate, with three figures per period read from
 * PrePedidoProcesso. Each figure is formatted with a default-locale number format, and nothing is
 * refreshed while the screen stays open.
 */
package com.zalbetec.prePedido.visao;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zalbetec.ormob.R;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.prePedido.modelo.PrePedido;
import com.zalbetec.prePedido.processo.PrePedidoProcesso;

import java.text.NumberFormat;

/**
 * Read-only summary of pre-orders for the previous month, the current month and up to six weeks.
 * Each period comes back as a PrePedido: cliente feeds the Pos field, numero the quantity, and
 * valorTotal the value.
 */
public class PrePedidoResumoActivity extends Activity {
	//--------------------------------------------------------------------------
	// Evento - onCreate
	//--------------------------------------------------------------------------
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.pedido_resumo );
		
		// This is a default-locale formatter, so grouping and decimal separators follow the device
		// locale; for example, 1234.5 shows as 1,234.5 in US English.
		NumberFormat nf = NumberFormat.getNumberInstance();
		// A single process object serves all eight summary queries.
		PrePedidoProcesso pedidoTrocaProcesso = new PrePedidoProcesso();
		
		// - Mês Anterior - //
		PrePedido prePedido = (PrePedido) pedidoTrocaProcesso.obterResumoMesAnterior();
		TextView txtPosMesAnterior = (TextView) findViewById( R.id.txtPosMesAnterior );
		TextView txtQtdMesAnterior = (TextView) findViewById( R.id.txtQtdMesAnterior );
		TextView txtValMesAnterior = (TextView) findViewById( R.id.txtValMesAnterior );
		
		// cliente must hold an integer string; otherwise Integer.parseInt throws
		// NumberFormatException and onCreate stops here.
		txtPosMesAnterior.setText( nf.format( Integer.parseInt( prePedido.getCliente() ) ) );
		txtQtdMesAnterior.setText( nf.format( prePedido.getNumero() ) );
		// The total goes through Biblioteca.truncCurrency before formatting; the default number
		// format then shows at most three fraction digits.
		txtValMesAnterior.setText( nf.format( Biblioteca.truncCurrency( prePedido.getValorTotal() ) ) );
		
		// - Mês Corrente - //
		prePedido = (PrePedido) pedidoTrocaProcesso.obterResumoMesCorrente();
		TextView txtPosMesCorrente = (TextView) findViewById( R.id.txtPosMesCorrente );
		TextView txtQtdMesCorrente = (TextView) findViewById( R.id.txtQtdMesCorrente );
		TextView txtValMesCorrente = (TextView) findViewById( R.id.txtValMesCorrente );
				
		txtPosMesCorrente.setText( nf.format( Integer.parseInt( prePedido.getCliente() ) ) );
		txtQtdMesCorrente.setText( nf.format( prePedido.getNumero() ) );
		txtValMesCorrente.setText( nf.format( Biblioteca.truncCurrency( prePedido.getValorTotal() ) ) );
		
		// - 1ª Semana - //
		prePedido = (PrePedido) pedidoTrocaProcesso.obterResumoPriSemana();
		TextView txtPosPriSemana = (TextView) findViewById( R.id.txtPosPriSemana );
		TextView txtQtdPriSemana = (TextView) findViewById( R.id.txtQtdPriSemana );
		TextView txtValPriSemana = (TextView) findViewById( R.id.txtValPriSemana );
					
		txtPosPriSemana.setText( nf.format( Integer.parseInt( prePedido.getCliente() ) ) );
		txtQtdPriSemana.setText( nf.format( prePedido.getNumero() ) );
		txtValPriSemana.setText( nf.format( Biblioteca.truncCurrency( prePedido.getValorTotal() ) ) );
		
		// - 2ª Semana - //
		prePedido = (PrePedido) pedidoTrocaProcesso.obterResumoSegSemana();
		TextView txtPosSegSemana = (TextView) findViewById( R.id.txtPosSegSemana );
		TextView txtQtdSegSemana = (TextView) findViewById( R.id.txtQtdSegSemana );
		TextView txtValSegSemana = (TextView) findViewById( R.id.txtValSegSemana );
						
		txtPosSegSemana.setText( nf.format( Integer.parseInt( prePedido.getCliente() ) ) );
		txtQtdSegSemana.setText( nf.format( prePedido.getNumero() ) );
		txtValSegSemana.setText( nf.format( Biblioteca.truncCurrency( prePedido.getValorTotal() ) ) );
		
		// - 3ª Semana - //
		prePedido = (PrePedido) pedidoTrocaProcesso.obterResumoTerSemana();
		TextView txtPosTerSemana = (TextView) findViewById( R.id.txtPosTerSemana );
		TextView txtQtdTerSemana = (TextView) findViewById( R.id.txtQtdTerSemana );
		TextView txtValTerSemana = (TextView) findViewById( R.id.txtValTerSemana );
							
		txtPosTerSemana.setText( nf.format( Integer.parseInt( prePedido.getCliente() ) ) );
		txtQtdTerSemana.setText( nf.format( prePedido.getNumero() ) );
		txtValTerSemana.setText( nf.format( Biblioteca.truncCurrency( prePedido.getValorTotal() ) ) );
		
		// - 4ª Semana - //
		prePedido = (PrePedido) pedidoTrocaProcesso.obterResumoQuaSemana();
		TextView txtPosQuaSemana = (TextView) findViewById( R.id.txtPosQuaSemana );
		TextView txtQtdQuaSemana = (TextView) findViewById( R.id.txtQtdQuaSemana );
		TextView txtValQuaSemana = (TextView) findViewById( R.id.txtValQuaSemana );
									
		txtPosQuaSemana.setText( nf.format( Integer.parseInt( prePedido.getCliente() ) ) );
		txtQtdQuaSemana.setText( nf.format( prePedido.getNumero() ) );
		txtValQuaSemana.setText( nf.format( Biblioteca.truncCurrency( prePedido.getValorTotal() ) ) );
		
		// - 5ª Semana - //
		prePedido = (PrePedido) pedidoTrocaProcesso.obterResumoQuiSemana();
		// The fifth and sixth weeks are optional: when the query returns null, their views are not
		// looked up and keep whatever text the layout gives them.
		if( prePedido != null ) {
			TextView txtPosQuiSemana = (TextView) findViewById( R.id.txtPosQuiSemana );
			TextView txtQtdQuiSemana = (TextView) findViewById( R.id.txtQtdQuiSemana );
			TextView txtValQuiSemana = (TextView) findViewById( R.id.txtValQuiSemana );
										
			txtPosQuiSemana.setText( nf.format( Integer.parseInt( prePedido.getCliente() ) ) );
			txtQtdQuiSemana.setText( nf.format( prePedido.getNumero() ) );
			txtValQuiSemana.setText( nf.format( Biblioteca.truncCurrency( prePedido.getValorTotal() ) ) );
		}
		
		// - 6ª Semana - //
		prePedido = (PrePedido) pedidoTrocaProcesso.obterResumoSexSemana();
		if( prePedido != null ) {
			TextView txtPosSexSemana = (TextView) findViewById( R.id.txtPosSexSemana );
			TextView txtQtdSexSemana = (TextView) findViewById( R.id.txtQtdSexSemana );
			TextView txtValSexSemana = (TextView) findViewById( R.id.txtValSexSemana );
												
			txtPosSexSemana.setText( nf.format( Integer.parseInt( prePedido.getCliente() ) ) );
			txtQtdSexSemana.setText( nf.format( prePedido.getNumero() ) );
			txtValSexSemana.setText( nf.format( Biblioteca.truncCurrency( prePedido.getValorTotal() ) ) );
		}
	}
	
	@Override
	public void onBackPressed() {
		// Runs the default back handling, then calls finish to close this summary screen.
		super.onBackPressed();
		this.finish();
	}
}
