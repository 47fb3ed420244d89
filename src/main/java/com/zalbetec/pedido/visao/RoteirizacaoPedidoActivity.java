/*
 * Shows the day's route visits as a list and lets the user check in, open a new order, record why
 * a visit had no sale, reschedule, or check out for the long-pressed client. The list is rebuilt
 * by atualizarRoteirizacao() on resume, after each successful local write, and from a Timer that
 * posts to the main thread once a minute starting right away. Each action first writes through
 * RoteirizacaoProcesso and then, only when the configuration holds a non-empty access token, sends
 * the same record to RoteirizacaoApiProcesso, whose outcome comes back as a toast through the
 * RoteirizacaoCallback methods. Shared state is the configuration loaded in onCreate, the GPS
 * tracker's last coordinates, the day's list used to detect an open check-in, and the reschedule
 * target date passed from the spinner listener to the save button.
 */
package com.zalbetec.pedido.visao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zalbetec.fabricantePrePedido.processo.FabricantePrePedidoAtualizarDados;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.configuracao.persistencia.ConfiguracaoSQLite;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.GPSTracker;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.roteirizacao.modelo.Roteirizacao;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoCheckIn;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoReagendamento;
import com.zalbetec.roteirizacao.processo.RoteirizacaoApiProcesso;
import com.zalbetec.roteirizacao.processo.RoteirizacaoCallback;
import com.zalbetec.roteirizacao.processo.RoteirizacaoProcesso;
import com.zalbetec.roteirizacao.visao.RoteirizacaoPedidoArrayAdapter;
import com.zalbetec.subgrupo.modelo.Subgrupo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * ListActivity whose rows are Roteirizacao visits. It is also the callback target handed to every
 * RoteirizacaoApiProcesso it creates, so server replies for check-in, checkout, non-sale and
 * reschedule all land in onSuccessRoteirizacao or onFailureRoteirizacao.
 */
public class RoteirizacaoPedidoActivity extends ListActivity implements RoteirizacaoCallback {

    /**
     * Context menu item ids, all distinct offsets from Menu.FIRST; onMenuItemSelected switches on
     * these values, so changing one means changing only its constant.
     */
    private static final int CHECKIN = Menu.FIRST;

    private static final int NOVO = Menu.FIRST + 1;

    private static final int CHECKOUT = Menu.FIRST + 2;

    private static final int MOTIVONOPOS = Menu.FIRST + 3;

    private static final int REAGENDAMENTO = Menu.FIRST + 4;

    /**
     * Loaded from the XML file in onCreate and refreshed from SQLite in the new-order path. An
     * empty access token is what switches every action to local-only and triggers the offline
     * dialog.
     */
    private Configuracao configuracao;

    /**
     * Created in onCreate and stopped in onDestroy. A latitude and longitude both exactly 0.0 are
     * read as "no fix" and block every menu action.
     */
    private GPSTracker gpsTracker;

    /**
     * Set only in the new-order branch, just before it is passed to PedidoActivity as the
     * "Roteirizacao" extra.
     */
    private Roteirizacao roteirizacao;

    /**
     * Written by the reschedule spinner listener and by the date picker, and read by the
     * reschedule save button. It is a field because those are separate callbacks; it keeps the
     * last value set, even across dialogs.
     */
    private Date dataReagendamentoParaDia;

    /**
     * Snapshot of the day's route taken by atualizarRoteirizacao(); isCheckedInWithoutCheckOut()
     * scans it, so that refresh must have run before a check-in is attempted.
     */
    private List<Roteirizacao> roteirizacaoDia;

    /**
     * Drives the once-a-minute list refresh; cancelled in onDestroy so no posts reach a destroyed
     * activity.
     */
    private Timer mTimer;

    /**
     * Kept so a refresh can see whether the offline warning is already on screen.
     */
    private AlertDialog alertModoOffline;

    /**
     * Calls obterRoteirizacaoDia() twice: the first result is stored in roteirizacaoDia for the
     * open-check-in test, the second feeds the adapter that the user actually sees and
     * long-presses. Called from the timer, onResume and after every successful write, so it must
     * stay cheap and safe to repeat.
     */
    private void atualizarRoteirizacao() {
        RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();
        final ListView lv = getListView();
        lv.setTextFilterEnabled(false);

        roteirizacaoDia = roteirizacaoProcesso.obterRoteirizacaoDia();
        RoteirizacaoPedidoArrayAdapter adaptador = new RoteirizacaoPedidoArrayAdapter(
                this, android.R.layout.simple_list_item_1,
                roteirizacaoProcesso.obterRoteirizacaoDia());

        // An empty access token means offline. Every refresh shows this dialog again, unless it is
        // still open, while the list is not empty, including the timer refresh each minute.
        // getAccessToken() must not return null here.
        if (adaptador.getCount() > 0 && configuracao.getAccessToken().equals("")
                && (alertModoOffline == null || !alertModoOffline.isShowing())) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("MODO OFFLINE\n\nVocê esta trabalhando no modo OFFLINE.\nFaça o LOGIN em configuração para ficar ONLINE novamente.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alertModoOffline = builder.create();
            alertModoOffline.show();
        }
        // Setting a fresh adapter redraws every row with the current check-in state.
        // registerForContextMenu makes a long press on a row open the menu built in
        // onCreateContextMenu.
        lv.setAdapter(adaptador);
        registerForContextMenu(lv);
    }

    /**
     * Returns true, after showing a blocking alert, only when some visit is already open and it
     * belongs to a different client than the one passed (or none was passed). Returns false when
     * nothing is open or the open visit is for this same client. Example: open visit for client
     * 10; picking client 12 shows the alert and returns true, picking client 10 returns false.
     */
    private boolean temPedidoEmAbertoDoOutroCliente(Roteirizacao roteirizacao) {
        RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();
        Roteirizacao lRoteirizacao = roteirizacaoProcesso.obterRoteirizacaoEmAberto();
        // The outer test lets a null argument through, so a null visit is blocked whenever
        // anything is open; the inner null check then keeps the no-open-visit case at false.
        if (roteirizacao == null || lRoteirizacao == null || lRoteirizacao.getCodigoCliente() != roteirizacao.getCodigoCliente()) {
            if (lRoteirizacao != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Já existe um pedido aberto para o cliente " + lRoteirizacao.getNomeCliente()
                                + ".\n\nFaça o Checkout antes de fazer um novo pedido.")
                        .setTitle("Novo Pedido")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
                return true;
            }
        }
        return false;
    }

    /**
     * No setContentView is called, so ListActivity's default list layout is used. The
     * configuration must be loaded here, before the first timer tick, because
     * atualizarRoteirizacao reads its access token.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuracao = new Configuracao();
        XML.fromFile(configuracao);

        gpsTracker = new GPSTracker(this);
        // The Handler is created on the main thread, so the Runnable it posts runs there; the
        // TimerTask itself runs on the Timer's background thread and must not touch views
        // directly. A delay of 0 makes the first refresh fire immediately, then every
        // Constantes.MINUTE_MILLIS.
        final Handler mHandler = new Handler();
        mTimer = new Timer();
        long mDelay = 0; // Delay in milliseconds before task is to be executed.
        long mPeriod = Constantes.MINUTE_MILLIS; // Time in milliseconds between successive task executions.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        atualizarRoteirizacao();
                    }
                });
            }
        }, mDelay, mPeriod);
    }

    /**
     * Requests a fresh GPS fix when the tracker allows it, then reloads the list so changes made
     * in PedidoActivity show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (gpsTracker.canGetLocation()) {
            gpsTracker.getLocation();
        }
        atualizarRoteirizacao();
    }

    /**
     * Cancelling the Timer stops further posts; the GPS tracker is released so location updates
     * stop with the screen.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        mTimer.cancel();
        if (gpsTracker != null) {
            gpsTracker.stopUsingGPS();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Every item uses group 0 and order 0, so the menu shows them in the order they are added;
     * CheckOut appears last even though its id is Menu.FIRST + 2.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Pedido");
        menu.add(0, CHECKIN, 0, "CheckIn");
        menu.add(0, NOVO, 0, "Novo Pedido");
        menu.add(0, MOTIVONOPOS, 0, "Motivo não Positivação");
        menu.add(0, REAGENDAMENTO, 0, "Reagendamento");
        menu.add(0, CHECKOUT, 0, "CheckOut");
    }

    /**
     * Returns true if any visit of the day has a check-in with no checkout, which is how the
     * screen allows only one open check-in at a time. Depends on roteirizacaoDia having been
     * filled by atualizarRoteirizacao().
     */
    private boolean isCheckedInWithoutCheckOut() {
        for (Roteirizacao roteirizacao : roteirizacaoDia) {
            if (roteirizacao.isCheckedInWithOutCheckedOut()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles every context menu action. A missing GPS fix blocks all of them up front; otherwise
     * each case runs its own gates in order and stops at the first one that fails with an alert.
     * Always returns false.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, final MenuItem item) {
        if (gpsTracker.getLatitude() == 0.0 && gpsTracker.getLongitude() == 0.0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("O GPS esta desligado ou desabilitado,ligue o GPS para liberar os pedidos.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        } else {
            // The row is found from the long-pressed position in the menu info, so each case reads
            // the item the menu was opened on.
            final ListView lv = getListView();
            AdapterView.AdapterContextMenuInfo info;
            switch (item.getItemId()) {
                case CHECKIN:
                    // Blocks a second check-in anywhere in the day's list, not just for this
                    // client.
                    if (isCheckedInWithoutCheckOut()) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Você não pode fazer 2 CHECKIN's ao mesmo tempo.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Você deseja fazer o CHECKIN?")
                                .setTitle("Checkin")
                                .setCancelable(false)
                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // GPS availability is checked again at confirmation time,
                                        // since the user may turn it off while the question is on
                                        // screen.
                                        if (gpsTracker.canGetLocation()) {
                                            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                                            final Roteirizacao lRoteirizacao = (Roteirizacao) lv.getItemAtPosition(info.position);
                                            gpsTracker.getLocation();

                                            RoteirizacaoCheckIn roteirizacaoCheckIn = new RoteirizacaoCheckIn();
                                            // Each check-in gets a new random UUID, the current
                                            // time and the tracker's coordinates as strings;
                                            // getLocation() is called just before so the fix is as
                                            // recent as possible.
                                            roteirizacaoCheckIn.setCheckInId(UUID.randomUUID().toString());
                                            roteirizacaoCheckIn.setRoteirizacaoId(lRoteirizacao.getRoteirizacaoId());
                                            roteirizacaoCheckIn.setCodigoCliente(lRoteirizacao.getCodigoCliente());
                                            roteirizacaoCheckIn.setCheckInDataHora(new Date());
                                            roteirizacaoCheckIn.setCheckInLatitude(String.valueOf(gpsTracker.getLatitude()));
                                            roteirizacaoCheckIn.setCheckInLongitude(String.valueOf(gpsTracker.getLongitude()));

                                            RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();
                                            // gravarCheckIn's result is treated as an error
                                            // message when non-empty and shown as a toast; only an
                                            // empty result refreshes the list.
                                            String lstErro = roteirizacaoProcesso.gravarCheckIn(roteirizacaoCheckIn);

                                            if (!lstErro.equals("")) {
                                                Toast.makeText(getApplicationContext(), lstErro, Toast.LENGTH_SHORT).show();
                                            } else {
                                                atualizarRoteirizacao();
                                                // The local record is written first; the server call
                                                // happens only when online, so offline check-ins are
                                                // just stored here.
                                                if (!configuracao.getAccessToken().equals("")) {
                                                    RoteirizacaoApiProcesso roteirizacaoApiProcesso = new RoteirizacaoApiProcesso(configuracao, RoteirizacaoPedidoActivity.this);
                                                    roteirizacaoApiProcesso.registrarCheckIn(roteirizacaoCheckIn);
                                                }
                                            }
                                        } else {
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(RoteirizacaoPedidoActivity.this);
                                            builder.setMessage("O GPS esta desligado ou desabilitado, ligue o GPS para liberar os pedidos.")
                                                    .setCancelable(false)
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                            final AlertDialog alert = builder.create();
                                            alert.show();
                                        }
                                    }
                                })
                                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {

                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                    break;
                // New order gates, in this order: the visit must be checked in, no other client
                // may have an open visit, the checkout must not be done, and data must have been
                // fetched within 12 hours. getCheckIn() is used only after the isCheckedIn() test
                // passes.
                case NOVO:
                    info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

                    final Roteirizacao lRoteirizacao = (Roteirizacao) lv.getItemAtPosition(info.position);
                    if (!lRoteirizacao.isCheckedIn()) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Você deve fazer o CHECKIN para liberar os pedidos.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                        break;
                    }

                    if (temPedidoEmAbertoDoOutroCliente(lRoteirizacao)) {
                        break;
                    }

                    // After checkout the user may cancel it; a successful cancel only refreshes
                    // the list, and Novo Pedido has to be chosen again to open the order.
                    if (lRoteirizacao.getCheckIn().getCheckOutDataHora() != null) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Você já fez CHECKOUT nesse cliente.\nDeseja cancelar o checkout para fazer um novo pedido?")
                                .setCancelable(false)
                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();
                                        String lstErro = roteirizacaoProcesso.cancelarCheckOut(lRoteirizacao.getCheckIn());

                                        if (!lstErro.equals("")) {
                                            Toast.makeText(getApplicationContext(), lstErro, Toast.LENGTH_SHORT).show();
                                        } else {
                                            atualizarRoteirizacao();
                                        }
                                    }
                                })
                                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                        break;
                    }

                    // Reloads the configuration from SQLite so the last data-fetch time is
                    // current, not the one read from XML in onCreate.
                    ConfiguracaoSQLite configuracaoSQLite = new ConfiguracaoSQLite();
                    configuracaoSQLite.encontrar(configuracao);
                    // Defaults to 24 so a configuration that never fetched data counts as stale.
                    // Integer division truncates: fetched 13h30 ago gives 13, which is over 12 and
                    // blocked; 12h59 ago gives 12, which passes.
                    long diffHours = 24;
                    if (configuracao.getObterDadosDataHora() != null) {
                        long diff = new Date().getTime() - configuracao.getObterDadosDataHora().getTime();
                        diffHours = diff / Constantes.HOUR_MILLIS;
                    }
                    Log.i("DIFF", "Diff in hours " + diffHours);
                    if (diffHours > 12) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Já faz mais de 12h que o sistema Obteve Dados, favor Obter Dados para liberar os pedidos.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                        break;
                    }
                    // The pre-order list is attached only when no saved order exists.
                    FabricantePrePedidoAtualizarDados fabricantePrePedidoAtualizarDados = new FabricantePrePedidoAtualizarDados();
                    List<ORObject> listFabricantePrePedido = fabricantePrePedidoAtualizarDados.obter();

                    info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

                    roteirizacao = (Roteirizacao) lv.getItemAtPosition(info.position);

                    Intent it = new Intent(this, PedidoActivity.class);
                    // Biblioteca.fromFile returns a saved order or null. A saved order is passed
                    // as it is, without the freshly fetched pre-order list; only a new Pedido
                    // receives it.
                    Pedido lPedido = (Pedido) Biblioteca.fromFile(Pedido.class);
                    if (lPedido == null) {
                        lPedido = new Pedido();
                        lPedido.setListFabricantePrePedido(listFabricantePrePedido);
                    }
                    // PedidoActivity receives the order, an empty Produto, a Subgrupo built with
                    // false, the current configuration and the selected visit.
                    it.putExtra("Pedido", lPedido);
                    it.putExtra("Produto", new Produto());
                    it.putExtra("Subgrupo", new Subgrupo(false));
                    it.putExtra("Configuracao", configuracao);
                    it.putExtra("Roteirizacao", roteirizacao);
                    startActivity(it);
                    break;
                // Checkout gates: the visit must be checked in, and isCheckedInAndWait() must be
                // false, meaning an order, a non-sale reason or a reschedule has already been
                // recorded.
                case CHECKOUT:
                    info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                    final Roteirizacao lRoteirizacao1 = (Roteirizacao) lv.getItemAtPosition(info.position);
                    if (!lRoteirizacao1.isCheckedIn()) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Você deve fazer o CHECKIN antes de fazer um CHECKOUT.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                        break;
                    }

                    if (lRoteirizacao1.isCheckedInAndWait()) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Você não pode fazer o CHECKOUT sem fazer um pedido, não positivar ou reagendar.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                        break;
                    }

                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Você deseja fazer o CHECKOUT?")
                            .setTitle("Checkout")
                            .setCancelable(false)
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Checkout fields are set on the visit's own check-in object.
                                    // Unlike check-in, getLocation() is not called here, so the
                                    // tracker's last known coordinates are used.
                                    RoteirizacaoCheckIn roteirizacaoCheckInCheckOut = lRoteirizacao1.getCheckIn();
                                    roteirizacaoCheckInCheckOut.setCheckOutDataHora(new Date());
                                    roteirizacaoCheckInCheckOut.setCheckOutLatitude(String.valueOf(gpsTracker.getLatitude()));
                                    roteirizacaoCheckInCheckOut.setCheckOutLongitude(String.valueOf(gpsTracker.getLongitude()));
                                    RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();
                                    String lstErro = roteirizacaoProcesso.gravarCheckOut(roteirizacaoCheckInCheckOut);
                                    // Same contract as check-in: a non-empty result is an error
                                    // toast; only success refreshes and, when online, calls
                                    // registrarCheckOut.
                                    if (!lstErro.equals("")) {
                                        Toast.makeText(getApplicationContext(), lstErro, Toast.LENGTH_SHORT).show();
                                    } else {
                                        atualizarRoteirizacao();
                                        if (!configuracao.getAccessToken().equals("")) {
                                            RoteirizacaoApiProcesso roteirizacaoApiProcesso = new RoteirizacaoApiProcesso(configuracao, RoteirizacaoPedidoActivity.this);
                                            roteirizacaoApiProcesso.registrarCheckOut(roteirizacaoCheckInCheckOut);
                                        }
                                    }
                                }
                            })
                            .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                    break;
                // The other-client test runs first, then an open check-in (getOpenCheckInCheckOut)
                // must exist before the reason dialog opens, because the dialog writes into that
                // check-in.
                case MOTIVONOPOS:
                    info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

                    final Roteirizacao lRoteirizacaoMotivoNaoPos = (Roteirizacao) lv.getItemAtPosition(info.position);

                    if (temPedidoEmAbertoDoOutroCliente(lRoteirizacaoMotivoNaoPos)) {
                        break;
                    }

                    if (lRoteirizacaoMotivoNaoPos.getOpenCheckInCheckOut() == null) {
                        final AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                        builder2.setMessage("Você deve fazer o CHECKIN para liberar o motivo da não positivação.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alert2 = builder2.create();
                        alert2.show();
                        break;
                    }
                    showMotivoNaoPosDialog(lRoteirizacaoMotivoNaoPos);
                    break;
                // Only the other-client test applies; no check-in is required, and the save button
                // copes with a visit that has none.
                case REAGENDAMENTO:
                    info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                    final Roteirizacao lRoteirizacaoReagendamento = (Roteirizacao) lv.getItemAtPosition(info.position);
                    if (temPedidoEmAbertoDoOutroCliente(lRoteirizacaoReagendamento)) {
                        break;
                    }
                    showReagendamentoDialog(lRoteirizacaoReagendamento);
                    break;
            }
        }
        return false;
    }

    /**
     * Custom dialog, not cancelable by back or outside touch, so it closes only through its two
     * buttons. Reasons come from RoteirizacaoCheckIn.cMotivoNaoPos. Callers must ensure the visit
     * has a check-in, since Save writes the reason, note and current time into getCheckIn().
     */
    void showMotivoNaoPosDialog(final Roteirizacao pRoteirizacao) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.motivo_nao_pos);

        final EditText txtObservacao = (EditText) dialog.findViewById(R.id.txtObservacao);
        final Spinner spiMotivoNaoPos = (Spinner) dialog.findViewById(R.id.spiMotivoNaoPos);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, RoteirizacaoCheckIn.cMotivoNaoPos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spiMotivoNaoPos.setAdapter(adapter);

        Button btnSalvar = (Button) dialog.findViewById(R.id.submit_button);
        Button btnCancelar = (Button) dialog.findViewById(R.id.cancel_button);
        final Roteirizacao roteirizacaoDialog = pRoteirizacao;

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedItem() assumes the reason list is not empty; with no items it returns
                // null and toString() would throw.
                String motivo = spiMotivoNaoPos.getSelectedItem().toString();
                String observacao = txtObservacao.getText().toString();

                RoteirizacaoCheckIn roteirizacaoCheckIn = roteirizacaoDialog.getCheckIn();
                roteirizacaoCheckIn.setMotivoNaoPosDataHora(new Date());
                roteirizacaoCheckIn.setMotivoNaoPos(motivo);
                roteirizacaoCheckIn.setMotivoNaoPosObs(observacao);

                RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();
                // The result of gravarMotivoNaoPos is not checked; the dialog closes and the list
                // refreshes either way, and the server call is made only when online.
                roteirizacaoProcesso.gravarMotivoNaoPos(roteirizacaoCheckIn);
                dialog.dismiss();

                atualizarRoteirizacao();
                if (!configuracao.getAccessToken().equals("")) {
                    RoteirizacaoApiProcesso roteirizacaoApiProcesso = new RoteirizacaoApiProcesso(configuracao, RoteirizacaoPedidoActivity.this);
                    roteirizacaoApiProcesso.registrarNaoPos(roteirizacaoCheckIn);
                }
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the reschedule dialog: a reason spinner, a target spinner whose choice fills a
     * read-only date field, and a note. The chosen date passes to Save through
     * dataReagendamentoParaDia.
     */
    void showReagendamentoDialog(final Roteirizacao pRoteirizacao) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.reagendamento);

        final EditText txtDataReagendamento = (EditText) dialog.findViewById(R.id.txtDataReagendamento);
        // Disabled so the date can only come from the spinner or the date picker, never from
        // typing.
        txtDataReagendamento.setEnabled(false);
        final EditText txtObservacao = (EditText) dialog.findViewById(R.id.txtObservacao);
        final Spinner spiMotivoReagendamento = (Spinner) dialog.findViewById(R.id.spiMotivoReagendamento);
        final Spinner spiReagendarPara = (Spinner) dialog.findViewById(R.id.spiReagendarPara);

        // Copy so the shared option list keeps its "Próxima semana" entry for other clients
        String[] lstReagendarPara = RoteirizacaoReagendamento.cReagendarPara.clone();
        // Entries are matched by text, so positions do not change. Example: if
        // getDiaSemanaExtenso() returns "Terça", the entry becomes "Próxima terça".
        for (int i = 0; i < lstReagendarPara.length; i++) {
            if (lstReagendarPara[i].equals("Próxima semana"))
                lstReagendarPara[i] = "Próxima " + pRoteirizacao.getDiaSemanaExtenso().toLowerCase();
        }

        ArrayAdapter<String> adapterMotivoReagendamento = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, RoteirizacaoReagendamento.cMotivoReagendamento);
        ArrayAdapter<String> adapterReagendarPara = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lstReagendarPara);

        adapterMotivoReagendamento.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterReagendarPara.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spiMotivoReagendamento.setAdapter(adapterMotivoReagendamento);
        spiReagendarPara.setAdapter(adapterReagendarPara);

        Button btnSalvar = (Button) dialog.findViewById(R.id.submit_button);
        Button btnCancelar = (Button) dialog.findViewById(R.id.cancel_button);

        // The offset is chosen by position, not by label: 0 adds 1 day, 1 adds 2, 2 adds 7, 3
        // opens a date picker, and any other position keeps today. Android fires onItemSelected
        // for the initial selection once the spinner is laid out, so the field starts at tomorrow
        // without any user action. Example: today is day 10 of the month; position 2 gives day 17.
        spiReagendarPara.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView,
                                       View selectedItemView, int position, long id) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                switch (position) {
                    case 0:
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        break;
                    case 1:
                        calendar.add(Calendar.DAY_OF_YEAR, 2);
                        break;
                    case 2:
                        calendar.add(Calendar.DAY_OF_YEAR, 7);
                        break;
                    case 3:
                        // show() does not block, so the code below still runs and sets today's
                        // date at once. onDateSet replaces it only when a valid date is confirmed.
                        // If the picker is dismissed, the selection goes back to position 0,
                        // which puts the date back to tomorrow.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(RoteirizacaoPedidoActivity.this,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                        // newDate keeps the current time of day from
                                        // getInstance(), which is taken before the new Date() it
                                        // is compared with, so picking today almost always counts
                                        // as earlier than now and is rejected; only later days
                                        // pass.
                                        Calendar newDate = Calendar.getInstance();
                                        newDate.set(year, month, dayOfMonth);
                                        if (newDate.getTime().before(new Date())) {
                                            // Setting position 0 fires onItemSelected again, which
                                            // resets the field and the stored date to tomorrow.
                                            spiReagendarPara.setSelection(0);
                                            Toast.makeText(getApplicationContext(), "Data inválida", Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        dataReagendamentoParaDia = newDate.getTime();
                                        String dayOfWeek = Biblioteca.getDiaSemana(dataReagendamentoParaDia);
                                        // DatePicker months are zero-based, so 1 is added for
                                        // display; month index 2 is shown as 3.
                                        String dataReagendamento = dayOfWeek + ", " + dayOfMonth + "/" + (month + 1) + "/" + year;
                                        txtDataReagendamento.setText(dataReagendamento);

                                    }
                                }, calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                spiReagendarPara.setSelection(0);
                            }
                        });
                        datePickerDialog.show();
                        break;
                }
                String reagendadoPara = "";
                // Calendar.MONTH is zero-based as well, hence the + 1. Runs for every position,
                // including 3, before any picker answer arrives.
                reagendadoPara = Biblioteca.getDiaSemana(calendar.getTime())
                        + ", " + calendar.get(Calendar.DAY_OF_MONTH)
                        + "/" + (calendar.get(Calendar.MONTH) + 1)
                        + "/" + calendar.get(Calendar.YEAR);
                dataReagendamentoParaDia = calendar.getTime();
                txtDataReagendamento.setText(reagendadoPara);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        final Roteirizacao roteirizacaoDialog = pRoteirizacao;

        // Builds the reschedule record with a new UUID, the visit id, the current time, the reason
        // label, the target date and the note. UUID.fromString throws IllegalArgumentException
        // when the string is not in UUID form, so the visit id and any check-in id must be UUID
        // strings.
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String reagendamentoMotivo = spiMotivoReagendamento.getSelectedItem().toString();
                String reagendamentoObs = txtObservacao.getText().toString();
                roteirizacaoDialog.getCheckIn();
                RoteirizacaoReagendamento reagendamento = new RoteirizacaoReagendamento();
                UUID lastCheckInId = null;
                RoteirizacaoCheckIn checkIn = roteirizacaoDialog.getCheckIn();
                // With no check-in the record is saved with a null check-in id, which is how
                // rescheduling works before any check-in.
                if (checkIn != null) {
                    lastCheckInId = UUID.fromString(checkIn.getCheckInId());
                }
                reagendamento.setReagendamentoId(UUID.randomUUID());
                reagendamento.setRoteirizacaoId(UUID.fromString(roteirizacaoDialog.getRoteirizacaoId()));
                reagendamento.setCheckInId(lastCheckInId);
                reagendamento.setDataHora(new Date());
                reagendamento.setMotivoExtenso(reagendamentoMotivo);
                // Whatever the spinner or picker last stored is used; because the initial spinner
                // selection sets tomorrow, it is normally filled before Save can be pressed.
                reagendamento.setParaDia(dataReagendamentoParaDia);
                reagendamento.setObservacao(reagendamentoObs);

                RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();
                // The result is not checked; the dialog closes, the list refreshes, and the server
                // is called only when online.
                roteirizacaoProcesso.gravarReagendamento(reagendamento);
                dialog.dismiss();

                atualizarRoteirizacao();
                if (!configuracao.getAccessToken().equals("")) {
                    RoteirizacaoApiProcesso roteirizacaoApiProcesso = new RoteirizacaoApiProcesso(configuracao, RoteirizacaoPedidoActivity.this);
                    roteirizacaoApiProcesso.registrarReagendamento(reagendamento);
                }
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Invoked by RoteirizacaoApiProcesso after a successful server call; its message is shown as a
     * short toast.
     */
    @Override
    public void onSuccessRoteirizacao(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Failure counterpart: the server-side error text is shown as a short toast, and the local
     * record already saved is left as it is.
     */
    @Override
    public void onFailureRoteirizacao(String errorMessage) {
        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }
}
