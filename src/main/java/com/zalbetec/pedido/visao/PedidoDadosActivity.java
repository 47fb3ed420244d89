/*
 * Lets the user fill in the client, payment condition, purchase-order text and pickup flag of a
 * Pedido received through the Intent, shows its totals, and saves it. Picking a client runs checks
 * for overdue receivables, re-registration and the day's route. An accepted client is stored in
 * the order as XML, with an empty string meaning no client, and its price table and payment
 * conditions drive item re-pricing and the spinner contents. onCreate binds the views and may
 * preload a client from a route visit, and onResume redraws everything from the order through
 * setAtributosInterface. Saving validates the order, requires a GPS fix, writes it and, for a
 * route visit, records the order on the check-in.
 */
package com.zalbetec.pedido.visao;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputFilter;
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
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORMobAutoCompleteArrayAdapter;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.GPSTracker;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.pedido.modelo.PedidoEmpresa;
import com.zalbetec.pedido.processo.PedidoEmpresaProcesso;
import com.zalbetec.pedido.processo.PedidoProcesso;
import com.zalbetec.roteirizacao.modelo.Roteirizacao;
import com.zalbetec.roteirizacao.processo.RoteirizacaoApiProcesso;
import com.zalbetec.roteirizacao.processo.RoteirizacaoCallback;
import com.zalbetec.roteirizacao.processo.RoteirizacaoProcesso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PedidoDadosActivity extends Activity implements RoteirizacaoCallback {
    /**
     * Item ids shared by the popup menu and the options menu, both handled in onMenuItemSelected.
     */
    private static final int cSALVAR = 0;
    private static final int cCANCELAR = 1;

    private Configuracao configuracao;

    private AutoCompleteTextView actCliente;
    private EditText edtOrdemCompra;
    private CheckBox chkRetirarNaEmpresa;
    private Spinner spiCondicaoPagto;
    private TextView txtCliente;
    private TextView txtQtdItem;
    private TextView txtComissaoBruta;
    private TextView txtSubtotal;
    private TextView txtComissaoLiquida;
    private TextView txtDiferenca;
    private TextView txtMaisMenos;
    private TextView txtValorTotal;
    private TextView txtSaldoCredito;

    /**
     * The order being edited; it comes from the Intent extra "Pedido". Its client, payment
     * condition and overdue fields are strings, and the code treats "" as unset.
     */
    private Pedido pedido;

    private ArrayAdapter<ORObject> adtCliente;
    private ArrayAdapter<CondicaoPagamento> adtCondicaoPagto;
    private ClienteAtualizarDados cliAtualizarDados;

    private ImageButton fabPedidoAcao;
    private GPSTracker gpsTracker;

    private Roteirizacao roteirizacao;

    /**
     * Only loaded when the screen was not opened from a route visit; clienteNaRoteirizacaoDoDia
     * reads it.
     */
    private List<Roteirizacao> roteirizacaoDia;

    LocationManager mlocManager;
    LocationListener mlocListener;
    String lstLat = "";
    String lstLog = "";
    
    /**
     * Runs when a client is picked from the autocomplete list: checks overdue installments, stores
     * or rejects the client, then redraws and checks the last unattended order.
     */
    private AdapterView.OnItemClickListener actClienteOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                Cliente lCliente = (Cliente) adtCliente.getItem(pos);
                ArrayList<ORObject> lobContaReceber = new ArrayList<ORObject>();
                cliAtualizarDados = new ClienteAtualizarDados();
                cliAtualizarDados.encontrar(lCliente);
                ContaReceberAtualizarDados ctrAtualizarDados = new ContaReceberAtualizarDados();
                // With blocking on, the overdue list decides acceptance. Otherwise it only
                // triggers a warning, and lobContaReceber stays empty so the client is accepted.
                if(configuracao.isBloquearClienteAtraso()) {
                    lobContaReceber = ctrAtualizarDados.obterContasCritico(-1,lCliente.getCodigo(),true);
                } else {
                    ArrayList<ORObject> listaContaReceberAtraso = ctrAtualizarDados.obterContasCritico(-1,lCliente.getCodigo(),true);
                    if(!listaContaReceberAtraso.isEmpty()) {
                        Toast.makeText(PedidoDadosActivity.this, "ATENÇÃO! Cliente possui parcelas em atraso!", Toast.LENGTH_LONG).show();
                    }
                }
                // Accepted: the price table is resolved before the client XML is stored, so
                // atualizarValorItemPorTabela can re-price items with the new table.
                if(lobContaReceber.isEmpty()) {
                    obterCodigoTabelaPreco(lCliente);
                    pedido.setCliente(lCliente.toXML());
                    pedido.setContaReceberAtraso("");
                    pedido.atualizarValorItemPorTabela();
                } else {
                    // Rejected: the empty client plus the non-empty overdue text is what
                    // setAtributosInterface reads to show the block message and clear the fields.
                    pedido.setCliente("");
                    pedido.setContaReceberAtraso(lobContaReceber.toString());
                }
                setAtributosInterface();
                verUltimoPedido(lCliente);
            }
        };

    private View.OnClickListener chkRetirarNaEmpresaOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pedido.setRetirarNaEmpresa(chkRetirarNaEmpresa.isChecked());
        }
    };


    /**
     * The Spinner also reports selections made from code, such as setSelection in
     * setAtributosInterface. Comparing codes keeps a re-selection of the stored condition from
     * rewriting the order or re-pricing items.
     */
    private AdapterView.OnItemSelectedListener spiCondicaoPagamentoOnItemClickListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) {
                CondicaoPagamento auxCondPagto = new CondicaoPagamento();
                auxCondPagto.fromXML(pedido.getCondicaoPagto());
                
                CondicaoPagamento lCondicaoPagamento = (CondicaoPagamento) adtCondicaoPagto.getItem(pos);
                if(lCondicaoPagamento.getCodigo() != auxCondPagto.getCodigo()) {
                    pedido.setCondicaoPagto(lCondicaoPagamento.toXML());
                    // Only in company version "DS", and only when the new condition has a
                    // different price table, are item prices recalculated. Totals are refreshed in
                    // every case.
                    if(("DS".equals(configuracao.getVersaoEmpresa())) && (lCondicaoPagamento.getCodigoTabelaPreco() != auxCondPagto.getCodigoTabelaPreco())) {
                        pedido.atualizarValorItemPorTabela();
                    }
                }
                pedido.atualizarTotais();
                atualizarTotais();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };

    /**
     * Linear search returning the index of the first marker that starts with the given prefix, or
     * -1 when none does, including for an empty list.
     */
    private Integer posMarcador(List<ORObject> lasClienteMarcador, String marcador) {
        Boolean lAchou = false;
        Integer lPos = 0;
        while((!lAchou) && (lPos < lasClienteMarcador.size())) {
            ClienteMarcador lClienteMarcador = (ClienteMarcador) lasClienteMarcador.get(lPos);
            lAchou = lClienteMarcador.getMarcador().startsWith(marcador);
            if(!lAchou) {
                lPos = lPos + 1;
            }
        }
        if(!lAchou) {
            lPos = -1;
        }
        return lPos;
    }
    

    // The price table comes from the client's "#TAB#" marker; defaults to table 1.
    private void obterCodigoTabelaPreco(Cliente pCliente) {
        // Table 1 is set first so it remains the result when the marker is missing or carries no
        // digits.
        pCliente.setCodigoTabelaPreco(1);
        ClienteMarcador lClienteMarcadorTabela = new ClienteMarcador();
        ClienteAtualizarDados lClienteAtualizarDados = new ClienteAtualizarDados();
        List<ORObject> lasClienteMarcador = lClienteAtualizarDados.obterClienteMarcador(pCliente);
        lClienteMarcadorTabela.setMarcador("#TAB#");
        Integer lPos = posMarcador(lasClienteMarcador, lClienteMarcadorTabela.getMarcador());
        if(lPos > -1) {
            ClienteMarcador lClienteMarcador = (ClienteMarcador) lasClienteMarcador.get(lPos);
            // Removes every character except digits and dots, so a marker such as "#TAB#3" yields
            // "3" and table 3.
            String lstCodigoTabelaPreco = lClienteMarcador.getMarcador().replaceAll("[^0-9.]", "");
            if(lstCodigoTabelaPreco!=null) {
                if(!lstCodigoTabelaPreco.equals("")) {
                    pCliente.setCodigoTabelaPreco(Integer.parseInt(lstCodigoTabelaPreco));
                }
            }
        }
    }

    /**
     * Builds the spinner contents. For code -1 (no client) it returns just the prompt entry.
     * Otherwise it returns the general conditions followed by the client-specific ones that
     * contains() (that is, equals) does not find already.
     */
    private List<CondicaoPagamento> atualizarCondicaoPagamento(int codigoCliente) {
        ArrayList<CondicaoPagamento> listCondicaoPagto = new ArrayList<CondicaoPagamento>();
        if(codigoCliente != -1) {
            CondicaoPagamentoAtualizarDados cpgAtualizarDados = new CondicaoPagamentoAtualizarDados();
            listCondicaoPagto = cpgAtualizarDados.obter();
            ArrayList<CondicaoPagamentoCliente> listCondicaoPagtoCliente = cpgAtualizarDados.obterCondPagtoCliente(codigoCliente);
            for(CondicaoPagamentoCliente lCondicaoPagamentoCliente: listCondicaoPagtoCliente){
                CondicaoPagamento lCondicaoPagamento = lCondicaoPagamentoCliente.mapTo();
                if(!listCondicaoPagto.contains(lCondicaoPagamento)) {
                    listCondicaoPagto.add(lCondicaoPagamento);
                }
            }
        }
        CondicaoPagamento condicaoPagamento = new CondicaoPagamento();
        condicaoPagamento.setNome("Escolha uma Condição Pagto");
        // The prompt sits at index 0, so position 0 of the spinner is never a real condition.
        // onCreate stores this entry as the default when the order has none.
        listCondicaoPagto.add(0, condicaoPagamento);
        return listCondicaoPagto;
    }

    /**
     * Binds the views and adapters. When opened from a route visit it loads that client directly;
     * otherwise it loads the day's route list used to stop manual orders for route clients.
     */
    private void initActCliente() {
        actCliente = (AutoCompleteTextView) findViewById(R.id.cmbCliente);
        spiCondicaoPagto = (Spinner) findViewById(R.id.spiCondicaoPagto);
        chkRetirarNaEmpresa = (CheckBox) findViewById(R.id.chkRetirar);
        edtOrdemCompra = (EditText) findViewById(R.id.edtOrdemCompra);
        edtOrdemCompra.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
        
        txtCliente = (TextView) findViewById(R.id.txtCliente);
        txtQtdItem = (TextView) findViewById(R.id.txtQtdItem);
        txtSaldoCredito = (TextView) findViewById(R.id.txtSaldoCredito);
        txtComissaoBruta = (TextView) findViewById(R.id.txtComissaoBruta);
        txtSubtotal = (TextView) findViewById(R.id.txtSubtotal);
        txtComissaoLiquida = (TextView) findViewById(R.id.txtComissaoLiquida);
        txtDiferenca = (TextView) findViewById(R.id.txtDiferenca);
        txtMaisMenos = (TextView) findViewById(R.id.txtMaisMenos);
        txtValorTotal = (TextView) findViewById(R.id.txtValorTotal);

        cliAtualizarDados = new ClienteAtualizarDados();
        // Candidate list for the autocomplete; it is detached and reattached around setText calls
        // elsewhere.
        adtCliente = new ORMobAutoCompleteArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, cliAtualizarDados.obter());
        // Starts with only the prompt entry until a client is known.
        List<CondicaoPagamento> listCondicaoPagto = atualizarCondicaoPagamento(-1);
        adtCondicaoPagto = new ArrayAdapter<CondicaoPagamento>(this, android.R.layout.simple_spinner_item, listCondicaoPagto);
        adtCondicaoPagto.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        
        chkRetirarNaEmpresa.setOnClickListener(chkRetirarNaEmpresaOnClickListener);
        actCliente.setAdapter(adtCliente);
        actCliente.setOnItemClickListener(actClienteOnItemClickListener);
        
        spiCondicaoPagto.setAdapter(adtCondicaoPagto);
        spiCondicaoPagto.setOnItemSelectedListener(spiCondicaoPagamentoOnItemClickListener);
        if(roteirizacao!=null) {
            // The client is fixed by the route visit, so the user cannot pick another one.
            actCliente.setEnabled(false);
            Cliente lCliente = new Cliente();
            lCliente.setCodigo(roteirizacao.getCodigoCliente());
            ClienteAtualizarDados clienteAtualizarDados = new ClienteAtualizarDados();
            // encontrar fills lCliente from its code; an empty returned string is treated as
            // success. On any other result nothing is loaded.
            if(clienteAtualizarDados.encontrar(lCliente).equals("")) {
                // Detaching the adapter stops setText from filtering and opening the dropdown; it
                // is reattached right after.
                actCliente.setAdapter(null);
                actCliente.setText(lCliente.toString());
                txtCliente.setText(lCliente.getEndereco()+" - "+lCliente.getCidade()+" / "+lCliente.getUF()+"\n"+lCliente.formatarCPFCNPJ()+"\n"+
                    lCliente.getTop()+", "+lCliente.getMarcadores());
                txtSaldoCredito.setText(String.valueOf(lCliente.getSaldoCredito()));
                actCliente.setAdapter(adtCliente);
                ArrayList<ORObject> lobContaReceber = new ArrayList<ORObject>();
                // Unlike the manual pick, the route path checks overdue installments only when
                // blocking is configured and shows no warning otherwise.
                if(configuracao.isBloquearClienteAtraso()) {
                    ContaReceberAtualizarDados ctrAtualizarDados = new ContaReceberAtualizarDados();
                    lobContaReceber = ctrAtualizarDados.obterContasCritico(-1,lCliente.getCodigo(),true);
                }
                if(lobContaReceber.isEmpty()) {
                    obterCodigoTabelaPreco(lCliente);
                    pedido.setCliente(lCliente.toXML());
                    pedido.setContaReceberAtraso("");
                    pedido.atualizarValorItemPorTabela();
                } else {
                    pedido.setCliente("");
                    pedido.setContaReceberAtraso(lobContaReceber.toString());
                }
                setAtributosInterface();
                verUltimoPedido(lCliente);
            }
        } else {
            RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();
            roteirizacaoDia = roteirizacaoProcesso.obterRoteirizacaoDia();
        }
    }

    /**
     * Requires roteirizacaoDia to be non-null; the only caller checks that and a non-empty size
     * first.
     */
    private boolean clienteNaRoteirizacaoDoDia(Cliente lCliente) {
        boolean lAchou = false;
        for (Roteirizacao lRoteirizacao: roteirizacaoDia) {
            if(lRoteirizacao.getCodigoCliente() == lCliente.getCodigo()) {
                lAchou = true;
                break;
            }
        }
        return lAchou;
    }

    /**
     * Redraws the screen from the order's current state; it is called after each client choice and
     * on every onResume. The adapter is detached for the whole method so the setText calls do not
     * open the autocomplete dropdown.
     */
    private void setAtributosInterface() {
        actCliente.setAdapter(null);
        // No accepted client. A non-empty overdue text means the last pick was checked, and the
        // outcome depends on the blocking setting.
        if(pedido.getCliente().equals("")) {
            if(!pedido.getContaReceberAtraso().equals("")) {
                if(configuracao.isBloquearClienteAtraso()) {
                    Toast.makeText(PedidoDadosActivity.this, "Cliente BLOQUEADO por atraso nas parcelas.", Toast.LENGTH_SHORT).show();
                    actCliente.setText("");
                    txtCliente.setText("");
                    txtSaldoCredito.setText("0.00");
                } else {
                    Toast.makeText(PedidoDadosActivity.this, "ATENÇÃO! Cliente possui parcelas em atraso!", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Cliente lCliente = new Cliente();
            lCliente.fromXML(pedido.getCliente());
            // With a client present, the spinner is rebuilt from that client's payment conditions,
            // and the listener is attached again to the new adapter.
            List<CondicaoPagamento> listCondicaoPagto = atualizarCondicaoPagamento(lCliente.getCodigo());
            adtCondicaoPagto = new ArrayAdapter<CondicaoPagamento>(
            this, android.R.layout.simple_spinner_item, listCondicaoPagto);
            adtCondicaoPagto.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            spiCondicaoPagto.setAdapter(adtCondicaoPagto);
            spiCondicaoPagto.setOnItemSelectedListener(spiCondicaoPagamentoOnItemClickListener);
            // A client whose re-registration date equals the null-datetime constant is refused
            // while re-registration is required, and the order's client is cleared.
            if((configuracao.fazerRecadastramento) && (lCliente.getRecadastro() == Constantes.cNULL_DATETIME)) {
                Toast.makeText(PedidoDadosActivity.this, "Cliente não fez o RECADASTRAMENTO, fazer antes do pedido.", Toast.LENGTH_SHORT).show();
                pedido.setCliente("");
                actCliente.setText("");
                txtCliente.setText("");
                txtSaldoCredito.setText("0.00");
            } else if((pedido.getNumero() == -1) && (roteirizacaoDia!=null) && (roteirizacaoDia.size()>0) &&
                       clienteNaRoteirizacaoDoDia(lCliente)) {
                Toast.makeText(this, "Cliente na ROTEIRIZAÇÃO!\nVocê deve fazer o pedido através da roteirização.", Toast.LENGTH_SHORT).show();
                pedido.setCliente("");
                actCliente.setText("");
                txtCliente.setText("");
                txtSaldoCredito.setText("0.00");
            } else {
                // The client name is written only when the detail text is empty, which avoids
                // rewriting the field after it has already been filled.
                if((txtCliente.getText().toString().trim()).equals("")) {
                    actCliente.setText(lCliente.toString());
                }
                txtCliente.setText(lCliente.getEndereco()+" - "+lCliente.getCidade()+" / "+lCliente.getUF()+"\n"+lCliente.formatarCPFCNPJ()+"\n"+
                    lCliente.getTop()+", "+lCliente.getMarcadores());
                txtSaldoCredito.setText(String.valueOf(lCliente.getSaldoCredito()));
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the soft keyboard once a client is accepted.
                imm.hideSoftInputFromWindow(actCliente.getApplicationWindowToken(), 0);
                // Shows a blocking-style dialog if the order still carries overdue data together
                // with an accepted client.
                if(!pedido.getContaReceberAtraso().equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("CLIENTE EM ATRASO!\n\n"+lCliente.getNome() + " possui parcela(s) em atraso.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){
                                dialog.cancel();
                            }
                        });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
        actCliente.setAdapter(adtCliente);
        if(!pedido.getOrdemCompra().equals(""))
            edtOrdemCompra.setText(String.valueOf(pedido.getOrdemCompra()));
        if(!pedido.getCondicaoPagto().equals("")) {
            CondicaoPagamento lCondPagto = new CondicaoPagamento();
            lCondPagto.fromXML(pedido.getCondicaoPagto());
            // getPosition relies on CondicaoPagamento equality to find the stored condition in the
            // rebuilt adapter. Setting the selection then goes through the spinner listener.
            spiCondicaoPagto.setSelection(adtCondicaoPagto.getPosition(lCondPagto));
        }
        chkRetirarNaEmpresa.setChecked(pedido.isRetirarNaEmpresa());
        pedido.atualizarTotais();
        atualizarTotais();
    }
    
    /**
     * Copies the order's computed values into the summary views; pedido.atualizarTotais must run
     * first for them to be current.
     */
    private void atualizarTotais() {
        txtQtdItem.setText(String.valueOf(pedido.qtdItem()));
        txtComissaoBruta.setText(pedido.getComissaoBruta().toString());
        txtSubtotal.setText(pedido.getSubtotal().toString());
        txtComissaoLiquida.setText(String.valueOf(pedido.getComissaoLiquida()));
        txtDiferenca.setText(String.valueOf(pedido.getDiferenca()));
        txtMaisMenos.setText(String.valueOf(pedido.getMaisMenos()));
        txtValorTotal.setText(String.valueOf(pedido.getValorTotal()));
    }

    /**
     * Clears any earlier missing-items list, then stores the items not served in the client's last
     * unattended order when its value difference is above zero, so a client switch never keeps the
     * previous client's list.
     */
    private void verUltimoPedido(Cliente lCliente) {
        pedido.setListaItemFalta(null);
        PedidoEmpresaProcesso lPedidoEmpresaProcesso = new PedidoEmpresaProcesso();
        PedidoEmpresa lPedidoEmpresa = lPedidoEmpresaProcesso.ultimoPedidoNaoAtendidos(lCliente);
        if((lPedidoEmpresa != null) && (lPedidoEmpresa.getDiferencaValor().doubleValue() > 0.0)) {
            pedido.setListaItemFalta(lPedidoEmpresa.getListaItemNaoAtendido());
            Toast.makeText(PedidoDadosActivity.this, "Este Cliente possui itens que não foram atendidos no último pedido!", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gpsTracker = new GPSTracker(this);

        // Pedido and Configuracao are used without null checks, so the caller must pass both.
        // Roteirizacao is optional; its presence switches the screen into route-visit mode.
        pedido = (Pedido) getIntent().getSerializableExtra("Pedido");
        configuracao = (Configuracao) getIntent().getSerializableExtra("Configuracao");
        roteirizacao = (Roteirizacao) getIntent().getSerializableExtra("Roteirizacao");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Picks the layout by exact density: 120 dpi gets ldpi, 160 dpi gets mdpi, and any other
        // value, such as 240, gets hdpi.
        if(metrics.densityDpi == 120) {
            setContentView(R.layout.pedido_dados_ldpi);
        } else if(metrics.densityDpi == 160) {
            setContentView(R.layout.pedido_dados_mdpi);
        } else {
            setContentView(R.layout.pedido_dados_hdpi);
        }

        fabPedidoAcao = (ImageButton) findViewById(R.id.fabPedidoAcao);

        // The floating action button is looked up with a null check, and when present it offers
        // the same Save and Cancel actions as the options menu.
        if(fabPedidoAcao != null) {
            fabPedidoAcao.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(PedidoDadosActivity.this, v);
                        Menu menu = popup.getMenu();

                        menu.add(0, cSALVAR, 0, "Salvar").setIcon(android.R.drawable.ic_menu_save);
                        menu.add(0, cCANCELAR, 1 , "Cancelar").setIcon(android.R.drawable.ic_menu_close_clear_cancel);

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Routes popup choices through the options-menu handler so both
                                // menus share one save path.
                                return onMenuItemSelected(0, item);
                            }
                        });

                        popup.show();
                    }
                });
        }
    
        // Must come first, because it creates adtCondicaoPagto, whose item 0 (the prompt entry)
        // becomes the default condition for an order that has none.
        initActCliente();
        if(pedido.getCondicaoPagto().equals("")) {
            CondicaoPagamento lCondicaoPagamento = adtCondicaoPagto.getItem(0);
            pedido.setCondicaoPagto(lCondicaoPagamento.toXML());
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Requests a fresh location each time the screen resumes; saving reads latitude and
        // longitude from this tracker.
        if(gpsTracker.canGetLocation()) {
            gpsTracker.getLocation();
        }
        // Redraws from the order on every resume, including the first one after onCreate.
        setAtributosInterface();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(gpsTracker != null) {
            gpsTracker.stopUsingGPS();
        }
        // Stops location updates and asks Biblioteca to delete the file tied to the Pedido class
        // when the screen is destroyed.
        Biblioteca.delFile(Pedido.class);
    }
    
    /**
     * Back asks for confirmation; only "Sim" finishes without saving.
     */
    @Override
    public void onBackPressed() {
       AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Você deseja sair sem salvar o Pedido?")
            .setTitle("Sair do Pedido")
            .setCancelable(false)
            .setPositiveButton("Sim", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){
                        PedidoDadosActivity.this.finish();
                    }
                })
            .setNegativeButton("Não", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){
                        dialog.cancel();
                    }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, cSALVAR, 0, "Salvar").setIcon(android.R.drawable.ic_menu_save);
        menu.add(0, cCANCELAR, 0, "Cancelar").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        return true;
    }
    
    @Override
    public boolean onKeyLongPress(int keyCode,KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            invalidateOptionsMenu();
            openOptionsMenu();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        String lstErro;
        switch (item.getItemId()) {
            case cSALVAR:
                // The purchase-order text is copied from the field only at save time; other edits
                // reach the order through the listeners.
                pedido.setOrdemCompra(edtOrdemCompra.getText().toString().trim());
                lstErro = pedido.validar();
                // A validation error is shown as-is and stops the save, without the "ERRO!" prefix
                // used below.
                if(!lstErro.equals("")) {
                    Toast.makeText(this, lstErro, Toast.LENGTH_LONG).show();
                    break;
                }
                // A location of exactly 0.0, 0.0 is treated as no fix and blocks the save;
                // otherwise the coordinates are stored as strings.
                if(gpsTracker.getLatitude()==0.0 && gpsTracker.getLongitude()==0.0) {
                    lstErro = "Pedido não pode ser gravado,\nhabilite a localização.";
                } else {
                    pedido.setLatitude(String.valueOf(gpsTracker.getLatitude()));
                    pedido.setLongitude(String.valueOf(gpsTracker.getLongitude()));
                }
                if(lstErro.equals("")) {
                    PedidoProcesso pedidoProcesso = new PedidoProcesso();
                    lstErro = pedidoProcesso.gravarPedido(pedido);
                    if(lstErro.equals("")) {
                        // After a successful write for a route visit, the check-in receives the
                        // order time and number, is stored locally, and is sent to the route API
                        // only when an access token is configured.
                        if(roteirizacao != null) {
                            roteirizacao.getCheckIn().setPedidoDataHora(new Date());
                            roteirizacao.getCheckIn().setPedidoNumero(pedido.getNumero());
                            RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();
                            roteirizacaoProcesso.gravarPedido(roteirizacao.getCheckIn());
                            if(!configuracao.getAccessToken().equals("")) {
                                RoteirizacaoApiProcesso roteirizacaoApiProcesso = new RoteirizacaoApiProcesso(configuracao, this);
                                roteirizacaoApiProcesso.registrarPedido(roteirizacao.getCheckIn());
                            }
                        }
                    }
                }
                if(!lstErro.equals("")) {
                    Toast.makeText(this, "ERRO!\n"+lstErro, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Pedido gravado com sucesso!", Toast.LENGTH_SHORT).show();
                    // Closes the screen only when every step succeeded; on any error the user
                    // stays on the screen with the order intact.
                    finish();
                }
                break;
            case cCANCELAR:
                this.finish();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onSuccessRoteirizacao(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailureRoteirizacao(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }
}
