/*
 * Screen for entering one product into a pre-order: it receives the order, the product and the
 * settings as Intent extras, prices a PrePedidoItem in onResume, and lets the user edit the
 * quantity and, for some order types, the unit price. A TextWatcher keeps the item's quantity,
 * price and shown total in step while the user types. The watcher is attached in onResume after
 * the fields are filled and detached in onPause. OK validates the typed values, adds the item as a
 * regular item or as a bonus, saves the order with Biblioteca.toFile and switches the parent
 * TabHost's tab, while Cancel and Back only switch tabs.
 */
package com.zalbetec.prePedido.visao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.zalbetec.combo.modelo.ComboGrupo;
import com.zalbetec.grupo.modelo.Grupo;
import com.zalbetec.grupo.processo.GrupoAtualizarDados;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.prePedido.modelo.PrePedido;
import com.zalbetec.prePedido.modelo.PrePedido.ETipo;
import com.zalbetec.prePedido.modelo.PrePedidoItem;
import com.zalbetec.produto.modelo.Produto;

import java.math.BigDecimal;

public class PrePedidoProdutoActivity extends Activity {
	//--------------------------------------------------------------------------
	private Configuracao configuracao;
	/**
	 * Order received as the PrePedido extra; the item is added to this instance, and this instance
	 * is what Biblioteca.toFile writes after a successful OK.
	 */
	private PrePedido prePedido;
	/**
	 * Created once in onCreate and re-priced on every onResume, so its quantity carries over
	 * between visits unless setAtributosInterface overwrites it from qtdFalta.
	 */
	private PrePedidoItem prePedidoItem;
	private Produto produto;
	/**
	 * Reused across resumes; only its code is changed before each lookup in onResume.
	 */
	private Grupo grupo;
	private EditText edtProduto;
	private EditText edtEstoque;
	private EditText edtQuantidade;
	private EditText edtValUnitario;
	private EditText edtValTotal;
	private Button btnOK;

	//--------------------------------------------------------------------------
	private void limparInterfaceUsuario() {
		// Blanks the fields and disables editing until setAtributosInterface refills them; the
		// unit price is blanked only when the settings ask for it.
		edtProduto.setText("");
		edtEstoque.setText("");
		edtQuantidade.setText("");
		if( configuracao.isLimparValor() ) {
			edtValUnitario.setText("");
		}
		edtValTotal.setText("");
		edtQuantidade.setEnabled( false );
		edtValUnitario.setEnabled( false );
		btnOK.setEnabled( false );
	}
	
	//--------------------------------------------------------------------------
	private void setAtributosInterface() {
		// Copies product and item values into the fields; it runs before addChangedListener, so
		// these setText calls do not reach the watcher.
		edtProduto.setText( produto.toString() );
		edtEstoque.setText( String.valueOf( produto.getQuantidade() ) );
		// A qtdFalta of -1 keeps the item's own quantity; any other value becomes both the shown
		// and the item quantity, e.g. qtdFalta 12 sets the item to 12.
		if( produto.getQtdFalta() == -1 ) {
			edtQuantidade.setText( String.valueOf( prePedidoItem.getQuantidade() ) );
		} else {
			edtQuantidade.setText( String.valueOf( produto.getQtdFalta() ) );
			prePedidoItem.setQuantidade( new BigDecimal( String.valueOf( produto.getQtdFalta() ) ) );
		}
		edtValUnitario.setText( String.valueOf( prePedidoItem.getValorTabela() ) );
		edtValTotal.setText( prePedidoItem.calcularValorTotal().toString() );
		edtQuantidade.setEnabled( true );
		// Unit price is editable only for non-MDLZ sellers on orders that are not COMBO, ENCARTE
		// or DATA_CRITICA; otherwise the price set in onResume stands.
		edtValUnitario.setEnabled( !prePedido.isVendedorMDLZ() &&
								   !prePedido.getTipo().equals( PrePedido.ETipo.COMBO ) && 
								   !prePedido.getTipo().equals( PrePedido.ETipo.ENCARTE ) &&
								   !prePedido.getTipo().equals( PrePedido.ETipo.DATA_CRITICA ) );
		btnOK.setEnabled( true );
	}

	//--------------------------------------------------------------------------
	private void addChangedListener() {
		// Both editable numeric fields share one watcher, which tells them apart by focus.
		edtQuantidade.addTextChangedListener( mTextEditorWatcher );
		edtValUnitario.addTextChangedListener( mTextEditorWatcher );
	}

	//--------------------------------------------------------------------------
	private void removeChangedListener() {
		// Mirrors addChangedListener; onPause calls this so the next onResume does not register
		// the same watcher twice.
		edtQuantidade.removeTextChangedListener( mTextEditorWatcher );
		edtValUnitario.removeTextChangedListener( mTextEditorWatcher );
	}

	//--------------------------------------------------------------------------
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		grupo = new Grupo( false );
		prePedidoItem = new PrePedidoItem();
		super.onCreate( savedInstanceState );
		// The caller must supply all three extras under these keys, since onResume dereferences
		// each without a null check.
		prePedido = (PrePedido) getIntent().getSerializableExtra( "PrePedido" );
		produto = (Produto) getIntent().getSerializableExtra( "Produto" );
		configuracao = (Configuracao) getIntent().getSerializableExtra( "Configuracao" );
		
		setContentView( R.layout.pre_pedido_produto );
		
		//----------------------------------------------------------------------
		edtProduto      = (EditText) findViewById( R.id.edtProduto      );
		edtEstoque      = (EditText) findViewById( R.id.edtEstoque      );
		edtQuantidade   = (EditText) findViewById( R.id.edtQuantidade   );
		edtValUnitario  = (EditText) findViewById( R.id.edtValUnitario  );
		edtValTotal     = (EditText) findViewById( R.id.edtValTotal     );

		// btnOK is kept as a field because the clear and fill methods toggle it; Cancel needs no
		// field.
		btnOK = (Button) findViewById( R.id.btnOK );
		Button btnCancelar = (Button) findViewById( R.id.btnCancelar );

		btnOK.setOnClickListener( btnOKOnClickListener );
		btnCancelar.setOnClickListener( btnCancelarOnClickListener );
	}

	//--------------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();
		// Clearing first, before the watcher is attached, resets the screen from any earlier visit
		// without firing the watcher.
		limparInterfaceUsuario();

		// Loads the product's data into the item's own Produto through the product's XML form.
		prePedidoItem.getProduto().fromXML( produto.toXML() );
		GrupoAtualizarDados grupoAtualizarDados = new GrupoAtualizarDados();
		grupo.setCodigo( produto.getCodigoGrupo() );
		// The table price is taken from the product only when the group lookup returns an empty
		// string.
		if( grupoAtualizarDados.encontrar( grupo ).equals( "" ) ) {
			if( configuracao.isUsarTabelaPreco() ) {
				prePedidoItem.setValorTabela( produto.getValor() );
			} else {
				prePedidoItem.setValorTabela( produto.getValor() );
			}
		}
		
		// For an order with a combo, the minimum value replaces any price set above. Example for a
		// product outside the combo whose valor equals valorMinimo, say 10.00: 10.00 × 0.95 × 0.95
		// = 9.025, then rounded to two places by Biblioteca.roundCurrency.
		if( prePedido.getCombo() != null ) {
			prePedidoItem.setValorTabela( produto.getValorMinimo() );
			ComboGrupo comboGrupo = prePedido.getCombo().produtoNoCombo( produto.getCodigo() );
			if( comboGrupo == null && produto.getValor().doubleValue() ==
					                  produto.getValorMinimo().doubleValue() ) {
				prePedidoItem.setValorTabela(
					Biblioteca.roundCurrency(
							new BigDecimal( produto.getValor().doubleValue() * 0.95 * 0.95 ), 2 ) );
			}
		}
		
		// Fields are filled before the watcher is attached; the reverse order would run the
		// watcher on each programmatic setText.
		setAtributosInterface();
		addChangedListener();

		// Moving focus to the layout leaves neither numeric field focused, so the watcher ignores
		// changes until the user taps one.
		LinearLayout focuslayout =(LinearLayout) findViewById(R.id.layLinearLayout);
        focuslayout.requestFocus();
	}

	//--------------------------------------------------------------------------
	@Override
	public void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
		// Hides the soft keyboard using the window token taken from the quantity field.
		imm.hideSoftInputFromWindow( edtQuantidade.getApplicationWindowToken(), 0);
		removeChangedListener();
	}

	//--------------------------------------------------------------------------
	// Eventos
	//--------------------------------------------------------------------------
	// Atualizar total do produto.
	//--------------------------------------------------------------------------
	private OnClickListener edtValPromocaoOnClickListener = new OnClickListener() {
		public void onClick( View v ) {
			edtValTotal.setText( prePedidoItem.calcularValorTotal().toString() );
		}
	};

	//--------------------------------------------------------------------------
	// Adicionar produto.
	//--------------------------------------------------------------------------
	private OnClickListener btnOKOnClickListener = new OnClickListener() {
		public void onClick( View v ) {
			BigDecimal lbdQuantidade, lbdValorTabela, lbdValorUnitario, lbdValorMinimo, lbdValorDiferenca; 
			// Each failed check appends its message here; an empty string means every check so far
			// passed, and later stages run only while it is still empty.
			String lstErro = "";
			
			// Validar Quantidade.
			if( edtQuantidade.getText().toString().equals( "" ) ) {
				lstErro += "Você deve informar a QUANTIDADE.";
			} else {
				try {
				lbdQuantidade = new BigDecimal( edtQuantidade.getText().toString() );

				if( lbdQuantidade.doubleValue() < 1 ) {
					lstErro += "A QUANTIDADE deve ser MAIOR que ZERO.";
				}
				
				// ENCARTE and DATA_CRITICA orders cannot exceed the product's stock quantity.
				if( prePedido.getTipo() == ETipo.DATA_CRITICA || prePedido.getTipo() == ETipo.ENCARTE ) {
					if( lbdQuantidade.doubleValue() > produto.getQuantidade() ) {
						lstErro += "A QUANTIDADE deve ser MENOR ou IGUAL a quantidade disponível.";
					}
				}

				// Rejects fractions by comparing the double and int values: 2.5 against 2 fails,
				// while 3.0 against 3 passes.
				if( lbdQuantidade.doubleValue() != lbdQuantidade.intValue() ){
					lstErro += "A QUANTIDADE deve ser INTEIRA.";
				}
				} catch( NumberFormatException e ) {
					lstErro += "A QUANTIDADE informada é inválida.";
				}
			}
			
			if( lstErro.equals( "" ) ) {
				if( edtValUnitario.getText().toString().equals( "" ) ) {
					lstErro += "Você deve informar o VALOR UNITÁRIO.";
				}
			}
			
			if( lstErro.equals( "" ) ) {
				// Outside ENCARTE and DATA_CRITICA, the typed price must reach
				// prePedido.calcularValorMinimo for the table value: a minimum of 9.50 with 9.00
				// typed gives a difference of 0.50 > 0 and fails, while 9.50 typed gives 0 and
				// passes.
				if( prePedido.getTipo() != ETipo.ENCARTE && prePedido.getTipo() != ETipo.DATA_CRITICA ) {
					lbdValorTabela = produto.getValor();
					lbdValorUnitario = new BigDecimal( edtValUnitario.getText().toString() ); 
					lbdValorMinimo = prePedido.calcularValorMinimo( produto, lbdValorTabela );
	
					lbdValorDiferenca = lbdValorMinimo.subtract( lbdValorUnitario );
					if( lbdValorDiferenca.doubleValue() > 0 ) {
						lstErro += "Valor abaixo do\nVALOR MÍNIMO PERTIMIDO";
					}
				} else {
					lbdValorTabela = produto.getValor();
					lbdValorUnitario = new BigDecimal( edtValUnitario.getText().toString() ); 
					
					// For ENCARTE and DATA_CRITICA, the price must equal the product's table value
					// exactly, compared as doubles.
					if( lbdValorUnitario.doubleValue() != lbdValorTabela.doubleValue() ) {
						lstErro += "O VALOR UNITÁRIO deve ser igual ao VALOR DE TABELA.";
					}
				}
			}

			// Adicionar item.
			if( lstErro.equals( "" ) ) {
				// The item added is prePedidoItem as the watcher last set it, not a re-parse of
				// the fields. It goes to addBonificacao only on COMBO orders whose last tab in the
				// settings is not "combo", and to addItem in every other case; either call returns
				// an error text that is empty on success.
				if( !prePedido.getTipo().equals( PrePedido.ETipo.COMBO ) ||
					 prePedido.getTipo().equals( PrePedido.ETipo.COMBO ) && configuracao.getLastTabHost().equals( "combo" ) ) {
					lstErro = prePedido.addItem( prePedidoItem );
				} else {
					lstErro = prePedido.addBonificacao( prePedidoItem );
				}
			}
			
			// Validar adicionar produto.
			
			if( !lstErro.equals( "" ) ) {
				Toast.makeText( PrePedidoProdutoActivity.this, lstErro, Toast.LENGTH_LONG ).show();
			} else {
		        // The order is saved only after a successful add; the next tab depends on whether
		        // the order has a combo and on the last tab recorded in the settings.
		        Biblioteca.toFile( prePedido );
		        // Navigation goes through the parent activity's TabHost, so this screen must run
		        // inside one.
		        TabHost tabHost = (TabHost) getParent().findViewById( android.R.id.tabhost );
		        if( prePedido.getCombo() == null ||
		        	configuracao.getLastTabHost().equals( "combo" ) ) {
		        	tabHost.setCurrentTab( 1 );
		        } else {
		        	tabHost.setCurrentTab( 2 );
		        }
			}
		}
	};

	//--------------------------------------------------------------------------
	// Cancelar.
	//--------------------------------------------------------------------------
	private OnClickListener btnCancelarOnClickListener = new OnClickListener() {
		public void onClick( View v ) {
			// Cancel leaves the item unadded and the order unsaved, and returns to tab 1.
			TabHost tabHost = (TabHost) getParent().findViewById( android.R.id.tabhost );
			tabHost.setCurrentTab( 1 );
		}
	};	

	@Override
	public void onBackPressed() {
		// Back switches to tab 0 instead of finishing this activity; super.onBackPressed is not
		// called.
		TabHost tabHost = (TabHost) getParent().findViewById( android.R.id.tabhost );
		tabHost.setCurrentTab( 0 );
	}
	
	//--------------------------------------------------------------------------
	// Watcher
	//--------------------------------------------------------------------------
	private final TextWatcher mTextEditorWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}

		@Override
		public void onTextChanged( CharSequence s, int start, int before, int count ) {
			// The watcher detaches itself while it updates the item and the total, then reattaches
			// at the end.
			removeChangedListener();
			// Only the field holding focus is written into the item, so changes to an unfocused
			// field are ignored; empty or unparsable text counts as zero.
			if( edtQuantidade.isFocused() ) {
				if( edtQuantidade.getText().toString().equals( "" ) ) {
					prePedidoItem.setQuantidade( new BigDecimal( 0 ) );
				} else {
					try {
						prePedidoItem.setQuantidade( new BigDecimal( edtQuantidade.getText().toString() ) );
					} catch( NumberFormatException e ) {
						prePedidoItem.setQuantidade( new BigDecimal( 0 ) );
					}
				}
			}


			if( edtValUnitario.isFocused() ) {
				if( edtValUnitario.getText().toString().equals( "" ) ) {
					prePedidoItem.setValorTabela( new BigDecimal( 0 ) );
				} else {
					try {
						prePedidoItem.setValorTabela( new BigDecimal( edtValUnitario.getText().toString() ) );
					} catch( NumberFormatException e ) {
						prePedidoItem.setValorTabela( new BigDecimal( 0 ) );
					}
				}
			}

			// The total is refreshed from calcularValorTotal after each change, whichever field
			// changed.
			edtValTotal.setText( prePedidoItem.calcularValorTotal().toString() );

			addChangedListener();
		}
			
		@Override
		public void afterTextChanged( Editable s ) {}	
	};
}
