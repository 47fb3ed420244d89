/*
 * Shows an outbox list of pre-orders from PrePedidoProcesso.obterHaEnviar, with menu actions to
 * start a regular or combo pre-order and a context menu to edit or delete one. Every path that
 * opens PrePedidoActivity sends the same four extras: the PrePedido, an empty Produto, a Subgrupo
 * built with false, and the Configuracao read from XML in onCreate. The list is rebuilt in
 * onResume, so changes made in the editor appear on return, and again after a successful delete.
 * Options-menu and context-menu items share one id space and are both dispatched in
 * onMenuItemSelected.
 */
package com.zalbetec.prePedido.visao;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zalbetec.combo.modelo.Combo;
import com.zalbetec.combo.processo.ComboProcesso;
import com.zalbetec.fabricantePrePedido.processo.FabricantePrePedidoAtualizarDados;
import com.zalbetec.ormob.ORMobArrayAdapter;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.prePedido.modelo.PrePedido;
import com.zalbetec.prePedido.processo.PrePedidoProcesso;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.subgrupo.modelo.Subgrupo;
import com.zalbetec.vendedor.processo.VendedorMarcadorProcesso;

import java.time.LocalDateTime;
import java.util.List;

public class CaixaSaidaPrePedidoActivity extends ListActivity {
    /**
     * Loaded from its XML file in onCreate; it is passed to the time-window check and sent to the
     * editor as an extra.
     */
    private Configuracao configuracao;
    /**
     * Holds the context-menu item chosen for deletion so the dialog's Sim listener, which runs
     * after onMenuItemSelected has returned, can still read its list position.
     */
    private MenuItem amiMenuItem;
    /**
     * The options menu (NOVO, NOVO_COMBO) and the context menu (ALTERAR, EXCLUIR) use these ids;
     * they must stay distinct because one switch handles both menus.
     */
    private static final int NOVO = 0;
    private static final int ALTERAR = 1;
    private static final int EXCLUIR = 2;
    private static final int NOVO_COMBO = 3;

    /**
     * Opens the editor only when Biblioteca.isTimeInRange returns an empty message. Any other text
     * is shown in a dialog that can only be closed with OK.
     */
    private void iniciarNovoPrePedido() {
        String msgErro = Biblioteca.isTimeInRange(this.getApplicationContext(), configuracao, new VendedorMarcadorProcesso(), LocalDateTime.now());
        if (!msgErro.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msgErro)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            FabricantePrePedidoAtualizarDados fabricantePrePedidoAtualizarDados = new FabricantePrePedidoAtualizarDados();
            List<ORObject> listFabricantePrePedido = fabricantePrePedidoAtualizarDados.obter();

            Intent it = new Intent(CaixaSaidaPrePedidoActivity.this, PrePedidoActivity.class);
            // A pre-order read back by Biblioteca.fromFile is reused as it is and keeps its own
            // manufacturer list; only a newly created one gets the list just loaded.
            PrePedido lPrePedido = (PrePedido) Biblioteca.fromFile(PrePedido.class);
            if (lPrePedido == null) {
                lPrePedido = new PrePedido();
                lPrePedido.setListFabricantePrePedido(listFabricantePrePedido);
            }
            it.putExtra("PrePedido", lPrePedido);
            it.putExtra("Produto", new Produto());
            it.putExtra("Subgrupo", new Subgrupo(false));
            it.putExtra("Configuracao", configuracao);
            startActivity(it);
        }
    }

    /**
     * Builds a new adapter from a fresh query each time instead of updating the old one, and
     * registers the list so a long press opens the context menu.
     */
    private void atualizaCaixaSaidaPedidoActivity() {
        PrePedidoProcesso pedidoTrocaProcesso = new PrePedidoProcesso();
        ListView lv = getListView();
        lv.setTextFilterEnabled(false);
        ORMobArrayAdapter adaptador = new ORMobArrayAdapter(this, android.R.layout.simple_list_item_1, pedidoTrocaProcesso.obterHaEnviar());

        lv.setAdapter(adaptador);
        registerForContextMenu(lv);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_caixa_saida_pre_pedido);

        // Must be filled before any menu or button action, since every path that opens the editor
        // passes this object.
        configuracao = new Configuracao();
        XML.fromFile(configuracao);

        View fab = findViewById(R.id.fab_novo_pre_pedido);
        // The button is wired only when the layout provides it; the options menu offers the same
        // action through NOVO.
        if (fab != null)
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iniciarNovoPrePedido();
                }
            });
    }

    @Override
    public void onResume() {
        super.onResume();

        atualizaCaixaSaidaPedidoActivity();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0,NOVO,0,"Novo Pré-Pedido").setIcon(android.R.drawable.ic_menu_add);
        menu.add(0,NOVO_COMBO,0,"Novo Pré-Pedido Combo").setIcon(R.drawable.ic_menu_combo);

        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on Back rebuilds and opens the options menu, which gives access to the new
        // pre-order items; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            invalidateOptionsMenu();
            openOptionsMenu();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle("Pré-Pedido");
        menu.add(0,ALTERAR,0,"Alterar Pré-Pedido");
        menu.add(0,EXCLUIR,0,"Excluir Pré-Pedido");
    }

    @Override
    public boolean onMenuItemSelected(int featureId, final MenuItem item) {
        switch (item.getItemId()) {
            case NOVO:
                iniciarNovoPrePedido();
                break;
            case ALTERAR: {
                FabricantePrePedidoAtualizarDados fabricantePrePedidoAtualizarDados = new FabricantePrePedidoAtualizarDados();
                List<ORObject> listFabricantePrePedido = fabricantePrePedidoAtualizarDados.obter();

                // The chosen row is found through AdapterContextMenuInfo.position in the list as
                // it is at the moment of selection.
                ListView lv = getListView();
                PrePedidoProcesso prePedidoProcesso = new PrePedidoProcesso();
                AdapterView.AdapterContextMenuInfo info =
                        (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                final PrePedido lPrePedido = (PrePedido) lv.getItemAtPosition(info.position);
                // A fresh manufacturer list is attached before encontrar runs; a non-empty result
                // is shown as a toast and the editor is not opened.
                lPrePedido.setListFabricantePrePedido(listFabricantePrePedido);
                String lstErro = prePedidoProcesso.encontrar(lPrePedido);
                if (!lstErro.equals("")) {
                    Toast.makeText(this, lstErro, Toast.LENGTH_SHORT).show();
                } else {
                    Intent it = new Intent(CaixaSaidaPrePedidoActivity.this, PrePedidoActivity.class);
                    it.putExtra("PrePedido", lPrePedido);
                    it.putExtra("Produto", new Produto());
                    it.putExtra("Subgrupo", new Subgrupo(false));
                    it.putExtra("Configuracao", configuracao);
                    startActivity(it);
                }
                break;
            }
            case EXCLUIR:
                // Stored before the dialog is shown because the Sim listener reads the row
                // position from this field rather than from the item parameter.
                amiMenuItem = item;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Você deseja EXCLUIR o PRÉ-PEDIDO?")
                        .setTitle("Excluir Pedido")
                        .setCancelable(false)
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ListView lv = getListView();
                                PrePedidoProcesso prePedidoProcesso = new PrePedidoProcesso();
                                AdapterView.AdapterContextMenuInfo info =
                                        (AdapterView.AdapterContextMenuInfo) amiMenuItem.getMenuInfo();
                                PrePedido lPrePedido = (PrePedido) lv.getItemAtPosition(info.position);
                                // An empty string means the delete succeeded; the list is then
                                // requeried so the removed row disappears.
                                String lstErro = prePedidoProcesso.excluirPedido(lPrePedido);
                                if (!lstErro.equals("")) {
                                    Toast.makeText(getApplicationContext(), lstErro, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Pré-Pedido foi excluído com sucesso!", Toast.LENGTH_SHORT).show();
                                    atualizaCaixaSaidaPedidoActivity();
                                }
                            }
                        })
                        .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            // Choosing Não only closes the dialog and leaves the list unchanged.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            // Builds the editor input like iniciarNovoPrePedido but opens the editor without
            // calling isTimeInRange. A new pre-order gets the combo from comboProcesso.obter(1)
            // and type COMBO. A pre-order read from file is passed unchanged.
            case NOVO_COMBO: {
                FabricantePrePedidoAtualizarDados fabricantePrePedidoAtualizarDados = new FabricantePrePedidoAtualizarDados();
                List<ORObject> listFabricantePrePedido = fabricantePrePedidoAtualizarDados.obter();

                Intent it = new Intent(CaixaSaidaPrePedidoActivity.this, PrePedidoActivity.class);
                PrePedido lPrePedido = (PrePedido) Biblioteca.fromFile(PrePedido.class);
                if (lPrePedido == null) {
                    lPrePedido = new PrePedido();
                    lPrePedido.setListFabricantePrePedido(listFabricantePrePedido);
                    ComboProcesso comboProcesso = new ComboProcesso();
                    Combo lCombo = (Combo) comboProcesso.obter(1);
                    lPrePedido.setCombo(lCombo);
                    lPrePedido.setTipo(PrePedido.ETipo.COMBO);
                }
                it.putExtra("PrePedido", lPrePedido);
                it.putExtra("Produto", new Produto());
                it.putExtra("Subgrupo", new Subgrupo(false));
                it.putExtra("Configuracao", configuracao);
                startActivity(it);
                break;
            }
        }
        return false;
    }
}
