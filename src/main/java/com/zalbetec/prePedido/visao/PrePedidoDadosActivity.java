/*
 * Edits the header of a pre-order (PrePedido) that arrives through the Intent together with a
 * Configuracao: the client, the pickup flag, the order type, the payment condition and the numbers
 * that only some types use. onCreate reads both extras, binds the views in initActivity and gives
 * an unset payment condition the placeholder value. Each onResume then copies the pre-order's
 * state back into the views through setAtributosInterface. Listeners write every user change
 * straight into the shared prePedido, and picking a client or changing the type can clear it and
 * rebuild the adapters. Saving validates the pre-order, checks an exchange against its return,
 * records coordinates when GPS is enabled, stores the pre-order and may offer to store the
 * client's coordinates before finishing.
 */
package com.zalbetec.prePedido.visao;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.cliente.modelo.ClienteMarcador;
import com.zalbetec.cliente.processo.ClienteAtualizarDados;
import com.zalbetec.condicaoPagamento.modelo.CondicaoPagamento;
import com.zalbetec.condicaoPagamento.modelo.CondicaoPagamentoCliente;
import com.zalbetec.condicaoPagamento.processo.CondicaoPagamentoAtualizarDados;
import com.zalbetec.contaReceber.processo.ContaReceberAtualizarDados;
import com.zalbetec.ormob.ORMobAutoCompleteArrayAdapter;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.GPSTracker;
import com.zalbetec.prePedido.modelo.PrePedido;
import com.zalbetec.prePedido.processo.PrePedidoProcesso;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one pre-order for the life of the activity. Type spinner positions are used as ETipo
 * ordinals in both directions, so PrePedido.cTIPO must list the types in the enum's declaration
 * order.
 */
public class PrePedidoDadosActivity extends Activity {

    // Constantes
    private static final int cSALVAR = 0;
    /**
     * Menu item ids used by the options menu, the floating button's popup and the switch in
     * onMenuItemSelected; they must stay distinct.
     */
    private static final int cCANCELAR = 1;

    // Padrões
    private GPSTracker gpsTracker;
    /**
     * Read from the Intent extras in onCreate and used by every handler without a null check, so
     * the caller has to supply both the "Configuracao" and the "PrePedido" extras.
     */
    private Configuracao configuracao;
    /**
     * The pre-order being edited, shared by all listeners. An empty string from getCliente or
     * getCondicaoPagto means that field is unset, and -1 means the talão or devolução number is
     * unset.
     */
    private PrePedido prePedido;

    // Atributos de Controle
    private AutoCompleteTextView actCliente;
    private CheckBox chkRetirarNaEmpresa;
    private TextView lblNumeroDevolucao;
    private EditText edtNumeroDevolucao;
    private TextView lblNumeroTalao;
    private EditText edtNumeroTalao;
    private TextView lblCondicaoPagto;
    private Spinner spiCondicaoPagto;
    private TextView lblAutorizadoPor;
    private EditText edtAutorizadoPor;
    private TextView txtCliente;
    private TextView txtQtdItem;
    private TextView txtValorTotal;
    private TextView lblQtdItemBono;
    private TextView txtQtdItemBono;
    private TextView lblValorTotalBono;
    private TextView txtValorTotalBono;
    private TextView lblTipoPrePedido;
    private Spinner spiTipoPrePedido;

    // Processos
    private ClienteAtualizarDados cliAtualizarDados;

    // Listas de Object
    private ArrayAdapter<ORObject> adtCliente;
    /**
     * Replaced on each povoarCondicaoPagamento call; index 0 always holds the placeholder entry
     * that atualizarCondicaoPagamento adds.
     */
    private ArrayAdapter<CondicaoPagamento> adtCondicaoPagto;

    // Botão de Ação
    private ImageButton fabPedidoAcao;

    // Listeners
    private AdapterView.OnItemClickListener actClienteOnItemClickListener = new AdapterView.OnItemClickListener() {
        // Runs when a client is picked from the suggestions. The client is accepted only when no
        // critical overdue receivables are found. When blocking is off in configuracao, the list
        // stays empty, so every pick is accepted. On acceptance, the price table is resolved from
        // the client's markers and the item prices are recalculated with it. On rejection, the
        // client is cleared and the overdue list is kept as text so that setAtributosInterface can
        // warn the user and clear the field.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Cliente lCliente = (Cliente) adtCliente.getItem(position);

            List<ORObject> lobContaReceber = new ArrayList<ORObject>();
            cliAtualizarDados = new ClienteAtualizarDados();
            cliAtualizarDados.encontrar(lCliente);

            if (configuracao.isBloquearClienteAtraso()) {
                ContaReceberAtualizarDados ctrAtualizarDados = new ContaReceberAtualizarDados();
                lobContaReceber = ctrAtualizarDados.obterContasCritico(-1, lCliente.getCodigo(), true);
            }

            if (lobContaReceber.isEmpty()) {
                // Must run before atualizarValorItemPorTabela, because that call reads the table
                // code this one stores on the client.
                obterCodigoTabelaPreco(lCliente);
                prePedido.setCliente(lCliente.toXML());
                prePedido.atualizarValorItemPorTabela(lCliente.getCodigoTabelaPreco());
                prePedido.setContaReceberAtraso("");
            } else {
                // An empty client string is what setAtributosInterface and the type listener treat
                // as having no client.
                prePedido.setCliente("");
                prePedido.setContaReceberAtraso(lobContaReceber.toString());
            }

            setAtributosInterface();
        }
    };
    private AdapterView.OnItemSelectedListener spiCondicaoPagamentoOnItemClickListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the chosen condition as XML; choosing position 0 stores the placeholder,
            // which has only its name set.
            CondicaoPagamento lCondicaoPagamento = adtCondicaoPagto.getItem(position);
            prePedido.setCondicaoPagto(lCondicaoPagamento.toXML());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    private View.OnClickListener chkRetirarNaEmpresaOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The checkbox is read after the click, so the stored flag matches the new checked
            // state.
            prePedido.setRetirarNaEmpresa(chkRetirarNaEmpresa.isChecked());
        }
    };
    private AdapterView.OnItemSelectedListener spiTipoPrePedidoOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        // Position i is taken as the ETipo ordinal the user chose. A change to any other type
        // clears the pre-order through reiniciarPrePedido, either at once or after the user
        // confirms.
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
            // The spinner reports the pre-order's own type when it is shown: nothing to reset.
            if (i == prePedido.getTipo().ordinal()) {
                aplicarVisibilidade();
                return;
            }
            // With no client and no items there is nothing to lose, so the reset skips the
            // confirmation dialog.
            if (prePedido.getCliente().equals("") && prePedido.getListaItem().isEmpty()) {
                reiniciarPrePedido(i);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(PrePedidoDadosActivity.this);
                builder.setMessage("O pedido sera reiniciado, você deseja realmente mudar o tipo do Pedido? ")
                        .setTitle("Mudar Tipo de Pedido")
                        .setCancelable(false)
                        .setPositiveButton("Sim",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        reiniciarPrePedido(i);
                                    }
                                })
                        .setNegativeButton("Não",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                        // Moves the spinner back to the current type. The listener
                                        // then sees the matching ordinal and only reapplies
                                        // visibility, so declining a change does not loop.
                                        spiTipoPrePedido.setSelection(prePedido.getTipo().ordinal());
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Returns an empty string when the pre-order passes and an error message otherwise. Only an
     * exchange (TROCA) with a return number typed in is checked. The return is loaded by that
     * number, must belong to the same client, and must total at least as much as the exchange; for
     * example, an exchange of 120.0 against a return of 100.0 fails. Each failing check replaces
     * the previous message, so only the last failure is returned.
     */
    private String validarPedidoDevolucao() {
        String lstErro = "";

        // Validar a troca contra o pedido de devolução informado
        if (prePedido.getTipo() == PrePedido.ETipo.TROCA && !edtNumeroDevolucao.getText().toString().equals("")) {

            PrePedidoProcesso prePedidoProcesso = new PrePedidoProcesso();

            // Encontrar a devolução
            PrePedido prePedidoDevolucao = new PrePedido();
            // Read from the text field rather than from prePedido; the field's watcher keeps the
            // two in step.
            prePedidoDevolucao.setNumero(Integer.parseInt(edtNumeroDevolucao.getText().toString()));
            lstErro = prePedidoProcesso.encontrar(prePedidoDevolucao);

            // Validar devolução com troca
            Cliente clienteTroca = new Cliente();
            Cliente clienteDevolucao = new Cliente();
            clienteTroca.fromXML(prePedido.getCliente());
            clienteDevolucao.fromXML(prePedidoDevolucao.getCliente());
            // Both codes come from parsing each pre-order's stored client XML.
            if (clienteTroca.getCodigo() != clienteDevolucao.getCodigo()) {
                lstErro = "Pedido de TROCA deve ser do mesmo cliente da Devolução.";
            }

            // O valor do pedido de troca deve ser menor ou igual ao valor do pedido de devolução
            if (prePedido.obterValorTotalItem().doubleValue() > prePedidoDevolucao.obterValorTotalItem().doubleValue()) {
                lstErro = "o Valor do pedido de TROCA deve ser menor ou igual ao de Devolução.";
            }
        }

        return lstErro;
    }

    /**
     * Linear search for the first marker that starts with the given prefix. It returns that
     * marker's index, or -1 when nothing matches or the list is empty. For example, markers
     * "#VIP#" and "#TAB#2" with the prefix "#TAB#" give 1.
     */
    private Integer posMarcador(List<ORObject> lasClienteMarcador, String marcador) {
        Integer lPos = 0;
        Boolean lAchou = false;
        while (!lAchou && lPos < lasClienteMarcador.size()) {
            ClienteMarcador lClienteMarcador = (ClienteMarcador) lasClienteMarcador.get(lPos);
            lAchou = lClienteMarcador.getMarcador().startsWith(marcador);
            if (!lAchou) {
                lPos++;
            }
        }

        if (!lAchou) {
            lPos = -1;
        }

        return lPos;
    }

    /**
     * Sets the client's price table code from its "#TAB#" marker. It falls back to table 1 when
     * the client has no such marker or the marker carries no digits.
     */
    private void obterCodigoTabelaPreco(Cliente pCliente) {
        String lstCodigoTabelaPreco;

        pCliente.setCodigoTabelaPreco(1); // faz a busca do valor da tabela 1 por padrão

        ClienteMarcador lClienteMarcador, lClienteMarcadorTabela = new ClienteMarcador();
        ClienteAtualizarDados lClienteAtualizarDados = new ClienteAtualizarDados();
        List<ORObject> lasClienteMarcador = lClienteAtualizarDados.obterClienteMarcador(pCliente);

        lClienteMarcadorTabela.setMarcador("#TAB#");

        Integer lPos = posMarcador(lasClienteMarcador, lClienteMarcadorTabela.getMarcador());

        if (lPos > -1) {
            lClienteMarcador = (ClienteMarcador) lasClienteMarcador.get(lPos);
            // Keeps only digits and dots, so "#TAB#12" yields "12" and table 12, while a bare
            // "#TAB#" yields "" and leaves table 1 in place.
            lstCodigoTabelaPreco = lClienteMarcador.getMarcador().replaceAll("[^0-9.]", "");
            if (lstCodigoTabelaPreco != null && !lstCodigoTabelaPreco.equals("")) {
                pCliente.setCodigoTabelaPreco(Integer.parseInt(lstCodigoTabelaPreco));
            }
        }
    }

    /** Fills the payment-condition spinner with atualizarCondicaoPagamento's list for the client. */
    private void povoarCondicaoPagamento(int codigoCliente) {
        // Replacing the adapter drops the old selection; setAtributosInterface selects the stored
        // condition again afterwards when one is set.
        adtCondicaoPagto = new ArrayAdapter<CondicaoPagamento>(this,
                android.R.layout.simple_spinner_item, atualizarCondicaoPagamento(codigoCliente));
        adtCondicaoPagto.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spiCondicaoPagto.setAdapter(adtCondicaoPagto);
        spiCondicaoPagto.setOnItemSelectedListener(spiCondicaoPagamentoOnItemClickListener);
    }

    /**
     * Builds the list for the payment spinner. With code -1, only the placeholder is returned.
     * Otherwise the list holds the general conditions plus the client's own conditions, each
     * mapped to CondicaoPagamento and skipped when contains already finds an equal one. The
     * placeholder always goes to index 0: general [A, B] and client [B, C] give [placeholder, A,
     * B, C].
     */
    private List<CondicaoPagamento> atualizarCondicaoPagamento(int codigoCliente) {
        CondicaoPagamento lCondicaoPagamento;
        CondicaoPagamentoAtualizarDados cpgAtualizarDados;
        CondicaoPagamentoCliente lCondicaoPagamentoCliente;
        List<CondicaoPagamentoCliente> listCondicaoPagtoCliente;
        ArrayList<CondicaoPagamento> listCondicaoPagto = new ArrayList<CondicaoPagamento>();

        if (codigoCliente != -1) {
            // Obter a lista de geral de cond pagto
            cpgAtualizarDados = new CondicaoPagamentoAtualizarDados();
            listCondicaoPagto = cpgAtualizarDados.obter();

            // Obter a lista de cond pagto de cliente
            listCondicaoPagtoCliente = cpgAtualizarDados.obterCondPagtoCliente(codigoCliente);
            for (CondicaoPagamentoCliente value : listCondicaoPagtoCliente) {
                lCondicaoPagamentoCliente = value;
                lCondicaoPagamento = lCondicaoPagamentoCliente.mapTo();
                if (!listCondicaoPagto.contains(lCondicaoPagamento)) {
                    listCondicaoPagto.add(lCondicaoPagamento);
                }
            }
        }

        CondicaoPagamento condicaoPagamento = new CondicaoPagamento();
        condicaoPagamento.setNome("Escolha uma Condição Pagto");
        listCondicaoPagto.add(0, condicaoPagamento);

        return listCondicaoPagto;
    }

    /**
     * Encarte pre-orders offer only the clients from obterPorEncarte, and every other type offers
     * the full list. The result depends on cliAtualizarDados being set and on the current type, so
     * this runs again after a type change.
     */
    private void initAdtCliente() {
        if (prePedido.getTipo() == PrePedido.ETipo.ENCARTE) {
            adtCliente = new ORMobAutoCompleteArrayAdapter(this,
                    android.R.layout.simple_dropdown_item_1line, cliAtualizarDados.obterPorEncarte());
        } else {
            adtCliente = new ORMobAutoCompleteArrayAdapter(this,
                    android.R.layout.simple_dropdown_item_1line, cliAtualizarDados.obter());
        }
    }

    /**
     * Binds every view, then builds the client adapter, which needs cliAtualizarDados to be
     * created first. The payment spinner starts with only the placeholder because no client code
     * is known yet.
     */
    private void initActivity() {
        // Atributos de Controle
        actCliente = (AutoCompleteTextView) findViewById(R.id.cmbCliente);

        chkRetirarNaEmpresa = (CheckBox) findViewById(R.id.chkRetirar);

        lblNumeroDevolucao = (TextView) findViewById(R.id.lblNumeroDevolucao);
        edtNumeroDevolucao = (EditText) findViewById(R.id.edtNumeroDevolucao);

        lblNumeroTalao = (TextView) findViewById(R.id.lblNumeroTalao);
        edtNumeroTalao = (EditText) findViewById(R.id.edtNumeroTalao);

        lblCondicaoPagto = (TextView) findViewById(R.id.lblCondicaoPagto);
        spiCondicaoPagto = (Spinner) findViewById(R.id.spiCondicaoPagto);

        lblAutorizadoPor = (TextView) findViewById(R.id.lblAutorizadoPor);
        edtAutorizadoPor = (EditText) findViewById(R.id.edtAutorizadoPor);

        txtCliente = (TextView) findViewById(R.id.txtCliente);
        txtQtdItem = (TextView) findViewById(R.id.txtQtdItem);
        txtValorTotal = (TextView) findViewById(R.id.txtValorTotal);

        lblQtdItemBono = (TextView) findViewById(R.id.lblQtdItemBono);
        txtQtdItemBono = (TextView) findViewById(R.id.txtQtdItemBono);

        lblValorTotalBono = (TextView) findViewById(R.id.lblValorTotalBono);
        txtValorTotalBono = (TextView) findViewById(R.id.txtValorTotalBono);

        lblTipoPrePedido = (TextView) findViewById(R.id.lblTipoPrePedido);
        spiTipoPrePedido = (Spinner) findViewById(R.id.spiTipoPrePedido);

        // Processos
        cliAtualizarDados = new ClienteAtualizarDados();

        // Listas e Objetos
        initAdtCliente();

        // OnClickListeners
        chkRetirarNaEmpresa.setOnClickListener(chkRetirarNaEmpresaOnClickListener);

        // Atualizar o ADT do Spinner de Tipo do Pedido
        ArrayAdapter<String> adtFiltro = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, PrePedido.cTIPO);
        adtFiltro.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        if (!prePedido.getTipo().equals(PrePedido.ETipo.COMBO)) {
            spiTipoPrePedido.setAdapter(adtFiltro);
            spiTipoPrePedido.setOnItemSelectedListener(spiTipoPrePedidoOnItemSelectedListener);
        }

        // Atribuir Listeners
        actCliente.setAdapter(adtCliente);
        actCliente.setOnItemClickListener(actClienteOnItemClickListener);

        // Atualizar o ADT de Condição de Pagamento
        povoarCondicaoPagamento(-1);

        // Only COMBO shows the bonus rows. Its type selector has no adapter, so it is hidden along
        // with the talão and authorised-by fields; other types hide the bonus rows instead.
        if (prePedido.getTipo().equals(PrePedido.ETipo.COMBO)) {
            lblTipoPrePedido.setVisibility(View.GONE);
            spiTipoPrePedido.setVisibility(View.GONE);
            lblNumeroTalao.setVisibility(View.GONE);
            edtNumeroTalao.setVisibility(View.GONE);
            lblAutorizadoPor.setVisibility(View.GONE);
            edtAutorizadoPor.setVisibility(View.GONE);
        } else {
            lblQtdItemBono.setVisibility(View.GONE);
            txtQtdItemBono.setVisibility(View.GONE);
            lblValorTotalBono.setVisibility(View.GONE);
            txtValorTotalBono.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the pre-order into the views; it is called from onResume, after a client pick and
     * after a reset. The client adapter is detached first and restored near the end so that the
     * setText calls do not filter and open the suggestion list. A blocked client is cleared from
     * both text fields, while a client with late parcels but no block only gets a warning.
     */
    private void setAtributosInterface() {
        actCliente.setAdapter(null);
        if (prePedido.getCliente().equals("")) {
            if (!prePedido.getContaReceberAtraso().equals("")) {
                if (configuracao.isBloquearClienteAtraso()) {
                    Toast.makeText(PrePedidoDadosActivity.this, "Cliente BLOQUEADO por atraso nas parcelas.", Toast.LENGTH_SHORT).show();
                    actCliente.setText("");
                    txtCliente.setText("");
                } else {
                    Toast.makeText(PrePedidoDadosActivity.this, "ATENÇÃO! Cliente possui parcelas em atraso!", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Cliente lCliente = new Cliente();
            lCliente.fromXML(prePedido.getCliente());

            // Atualizar o ADT de Condição de Pagamento por cliente
            povoarCondicaoPagamento(lCliente.getCodigo());

            if (!prePedido.getCliente().equals("")) {
                actCliente.setText(lCliente.toString());
                txtCliente.setText(lCliente.getEndereco()
                        + "\n" + lCliente.getCidade() + " / " + lCliente.getUF()
                        + "\n" + lCliente.formatarCPFCNPJ());
            }
        }

        // Esconde o teclado
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard left open by typing in the client field.
        imm.hideSoftInputFromWindow(actCliente.getApplicationWindowToken(), 0);

        // Atualiza o Tipo de Pedido
        if (!prePedido.getTipo().equals(PrePedido.ETipo.COMBO)) {
            // Selecting the current ordinal sends the type listener down its no-reset path.
            spiTipoPrePedido.setSelection(prePedido.getTipo().ordinal());
        }

        if (!prePedido.getCondicaoPagto().equals("")) {
            CondicaoPagamento lCondPagto = new CondicaoPagamento();
            lCondPagto.fromXML(prePedido.getCondicaoPagto());
            // getPosition relies on CondicaoPagamento equality to find the stored condition in the
            // rebuilt list.
            spiCondicaoPagto.setSelection(adtCondicaoPagto.getPosition(lCondPagto));
        }

        actCliente.setAdapter(adtCliente);

        // -1 is the unset value that the watchers below write for an empty field, so it is left
        // out of the view.
        if (prePedido.getNumeroTalao() != -1) {
            edtNumeroTalao.setText(String.valueOf(prePedido.getNumeroTalao()));
        }

        if (prePedido.getNumeroDevolucao() != -1) {
            edtNumeroDevolucao.setText(String.valueOf(prePedido.getNumeroDevolucao()));
        }

        if (!prePedido.getAutorizadoPor().equals("")) {
            edtAutorizadoPor.setText(prePedido.getAutorizadoPor());
        }

        chkRetirarNaEmpresa.setChecked(prePedido.isRetirarNaEmpresa());
        txtQtdItem.setText(String.valueOf(prePedido.qtdItem()));
        txtValorTotal.setText(String.valueOf(prePedido.obterValorTotalItem()));

        // The bonus totals are filled only when a combo is attached.
        if (prePedido.getCombo() != null) {
            txtQtdItemBono.setText(String.valueOf(prePedido.qtdBonificacao()));
            txtValorTotalBono.setText(String.valueOf(prePedido.obterValorTotalBonificacao()));
        }

        // These watchers copy each edit into prePedido and turn an empty field back into its unset
        // value: -1 for the numbers and an empty string for the authoriser.
        edtNumeroTalao.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtNumeroTalao.getText().toString().equals("")) {
                    prePedido.setNumeroTalao(-1);
                } else {
                    prePedido.setNumeroTalao(Integer.parseInt(edtNumeroTalao.getText().toString()));
                }
            }
        });
        edtNumeroDevolucao.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtNumeroDevolucao.getText().toString().equals("")) {
                    prePedido.setNumeroDevolucao(-1);
                } else {
                    prePedido.setNumeroDevolucao(Integer.parseInt(edtNumeroDevolucao.getText().toString()));
                }
            }
        });
        edtAutorizadoPor.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtAutorizadoPor.getText().toString().equals("")) {
                    prePedido.setAutorizadoPor("");
                } else {
                    prePedido.setAutorizadoPor(edtAutorizadoPor.getText().toString());
                }
            }
        });
    }

    /**
     * Switches to type ETipo.values()[i] and clears the client, every item and the client text,
     * then resets the payment condition to the placeholder. Visibility is applied before the
     * client adapter is rebuilt for the new type. setAtributosInterface runs last so that the
     * views match the cleared pre-order.
     */
    private void reiniciarPrePedido(int i) {
        prePedido.setTipo(PrePedido.ETipo.values()[i]);
        prePedido.setCliente("");
        prePedido.getListaItem().clear();
        actCliente.setText("");
        txtCliente.setText("");
        povoarCondicaoPagamento(-1);
        // Index 0 is the placeholder, because povoarCondicaoPagamento(-1) has just built a list
        // with one entry.
        prePedido.setCondicaoPagto(adtCondicaoPagto.getItem(0).toXML());

        aplicarVisibilidade();

        initAdtCliente();

        setAtributosInterface();
    }

    /** Shows the fields of the pre-order's type and hides the others. */
    private void aplicarVisibilidade() {
        // Each field pair is set in both branches, so switching type also hides whatever the
        // previous type showed.
        if (prePedido.getTipo().equals(PrePedido.ETipo.TROCA)) {
            lblNumeroDevolucao.setVisibility(View.VISIBLE);
            edtNumeroDevolucao.setVisibility(View.VISIBLE);
        } else {
            lblNumeroDevolucao.setVisibility(View.GONE);
            edtNumeroDevolucao.setVisibility(View.GONE);
        }

        if (prePedido.getTipo().equals(PrePedido.ETipo.DEVOLUCAO)) {
            lblNumeroTalao.setVisibility(View.VISIBLE);
            edtNumeroTalao.setVisibility(View.VISIBLE);
        } else {
            lblNumeroTalao.setVisibility(View.GONE);
            edtNumeroTalao.setVisibility(View.GONE);
        }

        if (prePedido.getTipo().equals(PrePedido.ETipo.DATA_CRITICA) || prePedido.getTipo().equals(PrePedido.ETipo.ENCARTE)
                || prePedido.getTipo().equals(PrePedido.ETipo.NEGOCIACAO)) {
            lblCondicaoPagto.setVisibility(View.VISIBLE);
            spiCondicaoPagto.setVisibility(View.VISIBLE);
        } else {
            lblCondicaoPagto.setVisibility(View.GONE);
            spiCondicaoPagto.setVisibility(View.GONE);
        }

        if (prePedido.getTipo().equals(PrePedido.ETipo.NEGOCIACAO)) {
            lblAutorizadoPor.setVisibility(View.VISIBLE);
            edtAutorizadoPor.setVisibility(View.VISIBLE);
        } else {
            lblAutorizadoPor.setVisibility(View.GONE);
            edtAutorizadoPor.setVisibility(View.GONE);
        }
    }

    // Sobrecarga de métodos
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the extras before initActivity, which branches on the pre-order's type. The popup
        // is wired only when the layout contains the floating button.
        super.onCreate(savedInstanceState);
        gpsTracker = new GPSTracker(this);

        // Recebendo parâmetros
        prePedido = (PrePedido) getIntent().getSerializableExtra("PrePedido");
        configuracao = (Configuracao) getIntent().getSerializableExtra("Configuracao");

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        setContentView(R.layout.pre_pedido_dados_hdpi);

        fabPedidoAcao = (ImageButton) findViewById(R.id.fabPedidoAcao);
        if (fabPedidoAcao != null) {
            fabPedidoAcao.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(PrePedidoDadosActivity.this, v);
                    Menu menu = popup.getMenu();

                    menu.add(0, cSALVAR, 0, "Salvar").setIcon(android.R.drawable.ic_menu_save);
                    menu.add(0, cCANCELAR, 1, "Cancelar").setIcon(android.R.drawable.ic_menu_close_clear_cancel);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The tapped item is passed along, so its id chooses between Salvar
                            // and Cancelar in onMenuItemSelected; that method does not read the
                            // featureId argument.
                            return onMenuItemSelected(cSALVAR, item);
                        }
                    });
                    popup.show();
                }
            });
        }

        initActivity();

        // A new pre-order gets the placeholder condition, the only entry after initActivity, so
        // getCondicaoPagto is no longer empty afterwards.
        if (prePedido.getCondicaoPagto().equals("")) {
            CondicaoPagamento lCondicaoPagamento = adtCondicaoPagto.getItem(0);
            prePedido.setCondicaoPagto(lCondicaoPagamento.toXML());
        }
    }

    @Override
    public void onResume() {
        // Refreshes the GPS fix when possible so that coordinates are current at save time, then
        // redraws the views from prePedido. This also runs right after onCreate.
        super.onResume();
        if (gpsTracker.canGetLocation()) {
            gpsTracker.getLocation();
        }

        setAtributosInterface();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // GPS updates are stopped, then Biblioteca.delFile is called for PrePedido.class. This
        // happens on every destroy, whether or not the pre-order was saved.
        super.onDestroy();

        if (gpsTracker != null) {
            gpsTracker.stopUsingGPS();
        }

        Biblioteca.delFile(PrePedido.class);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation and finishes only on "Sim"; nothing is saved on this path.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Você deseja sair sem salvar o Pedido?")
                .setTitle("Sair do Pedido")
                .setCancelable(false)
                .setPositiveButton("Sim",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                finish();
                            }
                        })
                .setNegativeButton("Não",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Uses the same ids as the popup, so both menus route through onMenuItemSelected.
        menu.add(0, cSALVAR, 0, "Salvar").setIcon(android.R.drawable.ic_menu_save);
        menu.add(0, cCANCELAR, 0, "Cancelar").setIcon(android.R.drawable.ic_menu_close_clear_cancel);

        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, android.view.KeyEvent event) {
        // Pressionar e segurar o botão voltar abre o menu de opções
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Invalidating first makes the menu be rebuilt through onCreateOptionsMenu before it
            // opens.
            invalidateOptionsMenu();
            openOptionsMenu();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Salvar runs four steps in order and stops at the first error, showing it as a toast:
        // prePedido.validar, coordinate capture when GPS is on, validarPedidoDevolucao, then
        // gravarPedido. Coordinates are set before the exchange check so that they are part of
        // what gravarPedido stores. After a successful save the activity finishes, unless GPS is
        // on and the client has no latitude yet; in that case the user is asked whether to record
        // the current position for the client first. Every path returns true.
        PrePedidoProcesso prePedidoProcesso;
        String lstErro;

        switch (item.getItemId()) {
            case cSALVAR:
                lstErro = prePedido.validar();
                if (!lstErro.equals("")) {
                    Toast.makeText(PrePedidoDadosActivity.this, lstErro, Toast.LENGTH_LONG).show();
                } else {
                    if (configuracao.isUsarGPS()) {
                        prePedido.setLatitude(String.valueOf(gpsTracker.getLatitude()));
                        prePedido.setLongitude(String.valueOf(gpsTracker.getLongitude()));
                    }

                    lstErro = validarPedidoDevolucao();
                    if (!lstErro.equals("")) {
                        Toast.makeText(PrePedidoDadosActivity.this, "ERRO!\n" + lstErro, Toast.LENGTH_LONG).show();
                    } else {
                        prePedidoProcesso = new PrePedidoProcesso();
                        lstErro = prePedidoProcesso.gravarPedido(prePedido);
                        if (!lstErro.equals("")) {
                            Toast.makeText(PrePedidoDadosActivity.this, "ERRO!\n" + lstErro, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(PrePedidoDadosActivity.this, "Pré-Pedido gravado com sucesso!", Toast.LENGTH_SHORT).show();

                            if (!configuracao.isUsarGPS()) {
                                finish();
                            } else {

                                // The client is read back from the pre-order's XML; an empty
                                // latitude marks a client with no coordinates stored.
                                Cliente cliente = new Cliente();
                                cliente.fromXML(prePedido.getCliente());
                                if (!cliente.getLatitude().equals("")) {
                                    finish();
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PrePedidoDadosActivity.this);
                                    builder.setMessage("Esse cliente ainda não tem as coordenadas de localização no sistema, deseja registrar as coordenadas? Só o faça se estiver no cliente!")
                                            .setTitle("Registrar coordenadas de GPS do cliente")
                                            .setCancelable(false)
                                            .setPositiveButton("Sim",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog,
                                                                            int id) {
                                                            // Uses the tracker's position at the moment the user
                                                            // answers, and sends the updated client XML through
                                                            // sincronizar before finishing.
                                                            Cliente cliente = new Cliente();
                                                            cliente.fromXML(prePedido.getCliente());
                                                            cliente.setLatitude(String.valueOf(gpsTracker.getLatitude()));
                                                            cliente.setLongitude(String.valueOf(gpsTracker.getLongitude()));
                                                            ClienteAtualizarDados clienteAtualizarDados = new ClienteAtualizarDados();
                                                            clienteAtualizarDados.sincronizar(cliente.toXML());
                                                            finish();
                                                        }
                                                    })
                                            .setNegativeButton("Não",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog,
                                                                            int id) {
                                                            dialog.cancel();
                                                            // Finishes either way, since the pre-order is
                                                            // already saved.
                                                            finish();
                                                        }
                                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                        }
                    }
                }
                break;
            case cCANCELAR:
                // Cancelar closes the screen without saving.
                finish();
                break;
            default:
                break;
        }

        return true;
    }
}
