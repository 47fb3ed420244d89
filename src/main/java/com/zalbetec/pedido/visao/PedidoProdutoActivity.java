/*
 * Form for adding one product to the order. onResume reloads the product into a reused PedidoItem,
 * looks up its group and table price, and recalculates or restores the unit price. It then fills
 * the fields and attaches one shared text watcher, which recomputes the total as quantity,
 * variation or unit price change. OK validates, adds the item through pedido.addItem, writes the
 * order to file and switches tab. onPause saves the item to file, and the next onResume reads it
 * back to restore the last unit price.
 */
package com.zalbetec.pedido.visao;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.zalbetec.condicaoPagamento.modelo.CondicaoPagamento;
import com.zalbetec.fabricantePrePedido.modelo.FabricantePrePedido;
import com.zalbetec.fabricantePrePedido.processo.FabricantePrePedidoAtualizarDados;
import com.zalbetec.grupo.modelo.Grupo;
import com.zalbetec.grupo.processo.GrupoAtualizarDados;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.pedido.modelo.PedidoItem;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.produto.processo.ProdutoAtualizarDados;
import com.zalbetec.vendedor.modelo.Vendedor;

import java.math.BigDecimal;
import java.util.List;

public class PedidoProdutoActivity extends Activity {
	private EditText edtProduto;
	private EditText edtEstoque;
	private EditText edtValTabela;
	private EditText edtValPromocao;
	private EditText edtQuantidade;
	private EditText edtVariacao;
	private EditText edtValUnitario;
	private EditText edtValTotal;
	private Button btnOK;
	private Button btnPromocao;
	private Pedido pedido;
	/**
	 * Reused across resumes; its previous table value is compared with the new one to decide
	 * whether the unit price must be recalculated.
	 */
	private PedidoItem pedidoItem;
	private PedidoItem lastPedidoItem;
	private Grupo grupo;
	private Produto produto;
	private ProdutoAtualizarDados produtoAtualizarDados;
	private Configuracao configuracao;
	/**
	 * Loaded once in onCreate; btnOK checks it to require a client for the listed manufacturers.
	 */
	private List<ORObject> lstFabricantePrePedido;
	
	//EVENTOS
	private View.OnClickListener edtValPromocaoOnClickListener = new View.OnClickListener() {
		// Disabled views get no clicks, so this runs only when setAtributosInterface enabled the
		// field, and the text is then a number written by String.valueOf.
		public void onClick(View v) {
			pedidoItem.setVariacao("");
			pedidoItem.setValorUnitario(new BigDecimal(edtValPromocao.getText().toString()));
			edtValUnitario.setText(edtValPromocao.getText());
			edtVariacao.setText("");
			edtValTotal.setText(pedidoItem.calcularValorTotal().toString());
		}
	};

	private View.OnClickListener btnOKOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Messages accumulate, each prefixed by a newline; an empty string means every check
			// passed.
			String lstErro = "";
			
			FabricantePrePedido lFabricantePrePedido = new FabricantePrePedido();
			lFabricantePrePedido.setCodigoFabricante(produto.getCodigoFabricante());
			// contains relies on FabricantePrePedido equality with an object that carries only the
			// manufacturer code. The client is required only for those manufacturers and when
			// pedido.getCliente() is empty.
			if(lstFabricantePrePedido.contains(lFabricantePrePedido) && pedido.getCliente().equals(""))
				lstErro = lstErro +"\nVocê deve informar o CLIENTE antes de adicionar um item ao pedido.";
			
			if(edtQuantidade.getText().toString().equals(""))
				lstErro = lstErro +"\nVocê deve informar a QUANTIDADE.";
			else
			{
				BigDecimal lbdQuantidade = new BigDecimal(edtQuantidade.getText().toString());
				// Rejects fractions: 2.5 gives doubleValue 2.5 but intValue 2, so it fails; 3
				// passes.
				if(lbdQuantidade.doubleValue() != lbdQuantidade.intValue())
					lstErro = lstErro +"\nA QUANTIDADE deve ser INTEIRA.";
					
				// A zero or negative minimum disables this check; with a minimum of 6, a quantity
				// of 4 adds the message.
				if(produto.getQtdMinimaVenda().doubleValue() > 0)
					if(lbdQuantidade.doubleValue() < produto.getQtdMinimaVenda().doubleValue())
						lstErro = lstErro +"\nA QUANTIDADE MÍNIMA deve ser de " + produto.getQtdMinimaVenda().doubleValue() + ".";
					
				// With a multiple of 12, 30 % 12 = 6 fails and 24 passes; zero skips the check.
				if(produto.getQtdMultiploVenda() > 0)
					if(lbdQuantidade.doubleValue() % produto.getQtdMultiploVenda() != 0)
						lstErro = lstErro +"\nA QUANTIDADE deve ser múltiplo de " + produto.getQtdMultiploVenda() + ".";
			}
				
			// The unit price is checked only once quantity and client are valid.
			if(lstErro.equals(""))
			{
				if(edtValUnitario.getText().toString().equals(""))
					lstErro = lstErro +"\nVocê deve informar o VALOR UNITÁRIO.";
			}

			// Whatever addItem returns is treated as the error text, with an empty string meaning
			// the item was accepted.
			if(lstErro.equals(""))
				lstErro = pedido.addItem(pedidoItem, grupo);

			if(!lstErro.equals(""))
				Toast.makeText(PedidoProdutoActivity.this, lstErro,Toast.LENGTH_LONG).show();
			else
			{
			    //Gravar dados no arquivo.
				Biblioteca.toFile(pedido);

			    //Abrir página de itens do pedido.
				TabHost mainTabHost = (TabHost)getParent().findViewById(android.R.id.tabhost);
				mainTabHost.setCurrentTab(1);
			}
		}
	};

	private View.OnClickListener btnCancelarOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			TabHost mainTabHost = (TabHost)getParent().findViewById(android.R.id.tabhost);
			mainTabHost.setCurrentTab(1);
		}
	};

	private View.OnClickListener btnPromocaoOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			pedidoItem.setVariacao("");
			pedidoItem.setValorUnitario(new BigDecimal(edtValPromocao.getText().toString()));
			edtValUnitario.setText(edtValPromocao.getText());
			edtVariacao.setText("");
			edtValTotal.setText(pedidoItem.calcularValorTotal().toString());
		}
	};
	
	/**
	 * One watcher serves three fields. The changed field is identified by focus, since only the
	 * focused one is being edited by the user.
	 */
	private final TextWatcher mTextEditorWatcher = new TextWatcher() 
	{
		public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
		
		public void onTextChanged(CharSequence s, int start, int before,	int count) 
		{ 
			// Detached first so the setText calls below do not re-enter this method, then
			// re-attached at the end.
			removeChangedListener();
				
			if(edtQuantidade.isFocused())
			{
				// Empty or unparsable quantity counts as zero, so the total shows 0 instead of
				// throwing.
				if(edtQuantidade.getText().toString().equals(""))
					pedidoItem.setQuantidade(new BigDecimal(0));
				else
				    try {
				        pedidoItem.setQuantidade(new BigDecimal(edtQuantidade.getText().toString()));
				    } catch (NumberFormatException e) {
				        pedidoItem.setQuantidade(new BigDecimal(0));
				    }
			}
			
			if(edtVariacao.isFocused())
			{
			    // Stores the variation, derives the unit price from it and shows that price
			    // truncated, so the unit price field follows the variation.
			    pedidoItem.setVariacao(edtVariacao.getText().toString());
			    pedidoItem.setValorUnitario(new BigDecimal(pedidoItem.valorUnitarioComVariacao().toString()));
			    edtValUnitario.setText(Biblioteca.truncCurrency(pedidoItem.getValorUnitario()).toString());
			}
			
			if(edtValUnitario.isFocused())
			{
				// Typing a unit price directly clears the variation, so both never apply at once.
				edtVariacao.setText("");
			    pedidoItem.setVariacao("");
				if(edtValUnitario.getText().toString().equals(""))
					pedidoItem.setValorUnitario(new BigDecimal(0));
				else
				    try {
				        pedidoItem.setValorUnitario(new BigDecimal(edtValUnitario.getText().toString()));
				    } catch (NumberFormatException e) {
				        pedidoItem.setValorUnitario(new BigDecimal(0));
				    }
			}
			
			// Recomputed after any of the three edits.
			edtValTotal.setText(Biblioteca.truncCurrency(pedidoItem.calcularValorTotal()).toString());

			addChangedListener();
		}  
		
		public void afterTextChanged(Editable s) { }
	};
	//EVENTOS

	//UTEIS
	private void limparInterfaceUsuario() {
		// In onResume this runs before the new product is loaded, so the manufacturer checks below
		// still see the previous product. setAtributosInterface repeats them with the current one.
		edtProduto.setText("");
		edtEstoque.setText("");
		edtValTabela.setText("");
		edtValPromocao.setText("");
		edtQuantidade.setText("");
		// The variation and unit price texts survive the reset when the configuration says not to
		// clear them.
		if(configuracao.isLimparDesconto())
		    edtVariacao.setText("");
		if(configuracao.isLimparValor())
		    edtValUnitario.setText("");
		edtValTotal.setText("");
		
		Vendedor lVendedor = new Vendedor();
		lVendedor.fromXML(configuracao.getVendedor());
		if(pedidoItem.getProduto().getCodigoFabricante() == Constantes.CODIGO_FABRICANTE_ALISUL || pedidoItem.getProduto().getCodigoFabricante() == Constantes.CODIGO_FABRICANTE_MDLZ || pedidoItem.getProduto().getCodigoFabricante() == Constantes.CODIGO_FABRICANTE_DPA)
		{
			pedidoItem.setVariacao("");
			edtVariacao.setText("");
		}
		// Variation editing is off for the three listed manufacturers and for the listed
		// supervisor codes of the configured seller.
		edtVariacao.setEnabled(!(pedidoItem.getProduto().getCodigoFabricante() == Constantes.CODIGO_FABRICANTE_ALISUL || pedidoItem.getProduto().getCodigoFabricante() == Constantes.CODIGO_FABRICANTE_MDLZ ||  lVendedor.getCodigoSupervisor() == 2 || lVendedor.getCodigoSupervisor() == 18 || lVendedor.getCodigoSupervisor() == 19 || lVendedor.getCodigoSupervisor() == 20 || lVendedor.getCodigoSupervisor() == 21 || pedidoItem.getProduto().getCodigoFabricante() == Constantes.CODIGO_FABRICANTE_DPA));
		edtValPromocao.setEnabled(false);
		edtValPromocao.setTextColor(Color.WHITE);
		// Inputs and buttons stay disabled until setAtributosInterface re-enables them with a
		// product loaded.
		edtQuantidade.setEnabled(false);
		edtValUnitario.setEnabled(false);
		btnOK.setEnabled(false);
		btnPromocao.setEnabled(false);
	}

	private void setAtributosInterface() 
	{
		edtProduto.setText(produto.toString());
		edtEstoque.setText(String.valueOf(produto.getQuantidade()));
		edtValTabela.setText(String.valueOf(pedidoItem.getValorTabela()));
		
		// The promotion field shows the lower of table value and minimum. With table 10.00 and
		// minimum 8.50 it shows 8.50, enabled and green. With table 8.00 and minimum 8.50 it shows
		// 8.00, disabled and white.
		if(produto.getValorMinimo().doubleValue() > pedidoItem.getValorTabela().doubleValue())
		    edtValPromocao.setText(String.valueOf(pedidoItem.getValorTabela()));
		else
			edtValPromocao.setText(String.valueOf(produto.getValorMinimo()));
		edtValPromocao.setEnabled(pedidoItem.getValorTabela().doubleValue() > produto.getValorMinimo().doubleValue());
		if(edtValPromocao.isEnabled())
		{
			edtValPromocao.setTextColor(Color.GREEN);
		}
		else
		{
			edtValPromocao.setTextColor(Color.WHITE);
		}
		// -1 means no missing-item quantity was passed. Otherwise that quantity is shown and also
		// copied into the item so the total uses it.
		if(produto.getQtdFalta() == -1)
			edtQuantidade.setText(String.valueOf(pedidoItem.getQuantidade()));
		else
		{
		    edtQuantidade.setText(String.valueOf(produto.getQtdFalta()));
		    pedidoItem.setQuantidade(new BigDecimal(produto.getQtdFalta()));
		}
		edtVariacao.setText(pedidoItem.getVariacao());
		edtValUnitario.setText(String.valueOf(Biblioteca.truncCurrency(pedidoItem.getValorUnitario())));
		edtValTotal.setText(pedidoItem.calcularValorTotal().toString());

		//Estas linhas devem ser mantidas no final do procedimento.
		edtQuantidade.setEnabled(true);
		// Repeats the variation rule from limparInterfaceUsuario, now against the product just
		// loaded into the item.
		Vendedor lVendedor = new Vendedor();
		lVendedor.fromXML(configuracao.getVendedor());
		if(pedidoItem.getProduto().getCodigoFabricante() == Constantes.CODIGO_FABRICANTE_ALISUL || pedidoItem.getProduto().getCodigoFabricante() == Constantes.CODIGO_FABRICANTE_MDLZ || pedidoItem.getProduto().getCodigoFabricante() == Constantes.CODIGO_FABRICANTE_DPA)
		{
			pedidoItem.setVariacao("");
			edtVariacao.setText("");
		}
		edtVariacao.setEnabled(!(pedidoItem.getProduto().getCodigoFabricante() == Constantes.CODIGO_FABRICANTE_ALISUL || pedidoItem.getProduto().getCodigoFabricante() == Constantes.CODIGO_FABRICANTE_MDLZ || lVendedor.getCodigoSupervisor() == 2 || lVendedor.getCodigoSupervisor() == 18 || lVendedor.getCodigoSupervisor() == 19 || lVendedor.getCodigoSupervisor() == 20 || lVendedor.getCodigoSupervisor() == 21 || pedidoItem.getProduto().getCodigoFabricante() == Constantes.CODIGO_FABRICANTE_DPA));
		edtValUnitario.setEnabled(true);			
		btnOK.setEnabled(true);			
		// The promotion button follows the promotion field, enabled only when the table value
		// exceeds the minimum.
		btnPromocao.setEnabled(edtValPromocao.isEnabled());			
	}

	/**
	 * TextView keeps every added watcher, so each add must be matched by a remove, or one edit
	 * would run the watcher several times. onResume adds, onPause removes, and the watcher does
	 * both around its own writes.
	 */
	private void addChangedListener() 
	{
		edtQuantidade.addTextChangedListener(mTextEditorWatcher);
		edtVariacao.addTextChangedListener(mTextEditorWatcher);
		edtValUnitario.addTextChangedListener(mTextEditorWatcher);
	}
	
	private void removeChangedListener() 
	{
		edtQuantidade.removeTextChangedListener(mTextEditorWatcher);
		edtVariacao.removeTextChangedListener(mTextEditorWatcher);
		edtValUnitario.removeTextChangedListener(mTextEditorWatcher);
	}
	//UTEIS
	
	//HERDADOS
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Created before super.onCreate and kept for the activity's life, so values persist
		// between resumes.
		grupo = new Grupo(false);
		pedidoItem = new PedidoItem();
		lastPedidoItem = new PedidoItem();
		super.onCreate(savedInstanceState);

		pedido = (Pedido)getIntent().getSerializableExtra("Pedido");
		produto = (Produto)getIntent().getSerializableExtra("Produto");
		configuracao = (Configuracao)getIntent().getSerializableExtra("Configuracao");

		produtoAtualizarDados = new ProdutoAtualizarDados(configuracao);
		FabricantePrePedidoAtualizarDados lFabricantePrePedidoAtualizarDados = new FabricantePrePedidoAtualizarDados();
		// Fetched once per creation; btnOK checks it on every press.
		lstFabricantePrePedido = lFabricantePrePedidoAtualizarDados.obter();
		
		setContentView(R.layout.pedido_produto);

		edtProduto = (EditText)findViewById(R.id.edtProduto);
		edtEstoque = (EditText)findViewById(R.id.edtEstoque);
		edtValTabela = (EditText)findViewById(R.id.edtValTabela);
		edtValPromocao = (EditText)findViewById(R.id.edtValPromocao);
		edtQuantidade = (EditText)findViewById(R.id.edtQuantidade);
		edtVariacao = (EditText)findViewById(R.id.edtVariacao);

		edtValUnitario = (EditText)findViewById(R.id.edtValUnitario);
		edtValTotal = (EditText)findViewById(R.id.edtValTotal);
		btnOK = (Button)findViewById(R.id.btnOK);
		btnPromocao = (Button)findViewById(R.id.btnPromocao);
		Button btnCancelar = (Button)findViewById(R.id.btnCancelar);

		edtValPromocao.setOnClickListener(edtValPromocaoOnClickListener);
		btnOK.setOnClickListener(btnOKOnClickListener);
		btnCancelar.setOnClickListener(btnCancelarOnClickListener);			
		btnPromocao.setOnClickListener(btnPromocaoOnClickListener);
	}
	
    @Override
    public void onResume() 
    {
		// A local variable, not the field. It holds the item saved by the last onPause, or null,
		// which the restore step checks.
		PedidoItem lastPedidoItem = (PedidoItem)Biblioteca.fromFile(PedidoItem.class);
        super.onResume();
        
        //Limpar interface usuário
        limparInterfaceUsuario();

        // Copied before reloading so the old table value can be compared with the newly looked-up
        // one.
        BigDecimal lValorTabelaProduto = new BigDecimal(pedidoItem.getValorTabela().toString());
        
        //Carregar Produto
        pedidoItem.getProduto().fromXML(produto.toXML());
        
        if(pedidoItem.getProduto().getCodigoFabricante() == Constantes.CODIGO_FABRICANTE_ALISUL || pedidoItem.getProduto().getCodigoFabricante() == Constantes.CODIGO_FABRICANTE_MDLZ || pedidoItem.getProduto().getCodigoFabricante() == Constantes.CODIGO_FABRICANTE_DPA)
        {
    		pedidoItem.setVariacao("");
    		edtVariacao.setText("");
        }
        
        //Verificar e Encontrar Grupo
        GrupoAtualizarDados grupoAtualizarDados = new GrupoAtualizarDados();
        grupo.setCodigo(produto.getCodigoGrupo());
        // The table value is updated only when the group lookup returns an empty error string;
        // otherwise the previous value stays.
        String lstErro = grupoAtualizarDados.encontrar(grupo);
        
        if(lstErro.equals(""))
        {
            // The price comes either from the product itself or from the price table of the
            // order's payment condition.
            if(!configuracao.isUsarTabelaPreco())
            	pedidoItem.setValorTabela(produto.getValor());
            else
            {
    			CondicaoPagamento condicaoPagamento = new CondicaoPagamento();
    			condicaoPagamento.fromXML(pedido.getCondicaoPagto());         
               	pedidoItem.setValorTabela(produtoAtualizarDados.encontrarPrecoProduto(produto.getCodigo(),condicaoPagamento.getCodigoTabelaPreco()));
            }
        }
       	// Recalcular Valor Unitario no pedido.
       	if(lValorTabelaProduto.doubleValue() != pedidoItem.getValorTabela().doubleValue())
       		pedidoItem.setValorUnitario(pedidoItem.calcularVariacao());
       	// Valor Promocao
       	if(produto.getValorMinimo().doubleValue() > pedidoItem.getValorUnitario().doubleValue())
    		pedidoItem.setValorUnitario(pedidoItem.calcularVariacao());
       	// Recuperar ultimo valor item
       	if(!configuracao.isLimparValor() && lastPedidoItem != null)
       		if(pedidoItem.getValorTabela().doubleValue() == lastPedidoItem.getValorTabela().doubleValue())
       			pedidoItem.setValorUnitario(new BigDecimal(lastPedidoItem.getValorUnitario().toString()));
        
        
        // The unit price was already adjusted. It is recalculated from the variation when the
        // table value changed or when the minimum exceeds it. It is then replaced by the saved
        // item's unit price when values are kept and both table values match. For example, a saved
        // item with table 10.00 and unit 9.20, followed by a product at table 10.00, gets 9.20.
        // Only table values are compared, not products.
        setAtributosInterface();

        
        // Attached only after the fields are filled, so the setText calls above trigger no
        // recalculation.
        addChangedListener();
    
        // Tira o foco do edit view
        LinearLayout focuslayout = (LinearLayout)findViewById(R.id.layLinearLayout);
        // With focus on the layout, the watcher's isFocused checks match no edit field until the
        // user taps one.
        focuslayout.requestFocus();
    }
    
    @Override
    public void onPause() 
    {
    	super.onPause();

    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Hides the soft keyboard so it does not stay open over the next tab.
    	imm.hideSoftInputFromWindow(edtQuantidade.getApplicationWindowToken(), 0);

    	// Saved here so the next onResume can restore the last unit price through
    	// Biblioteca.fromFile.
    	Biblioteca.toFile(pedidoItem);
    	
    	// Matches addChangedListener in onResume so watchers do not pile up across resumes.
    	removeChangedListener();
    }

	@Override
	public void onBackPressed() {
        TabHost mainTabHost = (TabHost)getParent().findViewById(android.R.id.tabhost);
        // Back switches to tab 0 instead of closing the activity.
        mainTabHost.setCurrentTab(0);
	}
	//HERDADOS
}
