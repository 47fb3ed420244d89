/*
 * Screen for editing the stored configuration and logging in. onResume loads the configuration
 * from the XML file into the widgets, and onPause writes the widgets back and saves the file. The
 * login button hands the same Configuracao to LoginProcesso. On success, the flow goes on to fetch
 * the sales routing through RoteirizacaoApiProcesso. Each outcome shows a toast and refreshes the
 * routing status line.
 */
package com.zalbetec.ormob.configuracao.visao;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.configuracao.processo.LoginCallback;
import com.zalbetec.ormob.configuracao.processo.LoginProcesso;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.roteirizacao.processo.RoteirizacaoApiProcesso;
import com.zalbetec.roteirizacao.processo.RoteirizacaoCallback;
import com.zalbetec.roteirizacao.processo.RoteirizacaoProcesso;

import java.util.List;
import java.util.UUID;

public class ConfiguracaoActivity extends AppCompatActivity implements LoginCallback, RoteirizacaoCallback {

    /**
     * Created once in initActivity. LoginProcesso and RoteirizacaoApiProcesso both receive this
     * same object.
     */
    private Configuracao configuracao;

    private TextView     edtCodigoVendedor;
    private CheckBox     chkUsarGmail;
    private CheckBox     chkUsarGPS;
    private CheckBox     chkLimparDesconto;
    private CheckBox     chkLimparValor;
    private Spinner      spiFiltroTabelaProduto;
    private TextView statusRoteirizacao;
    private EditText     edtUsuario;
    private EditText     edtSenha;
    private Button       btnLogin;
    private Button       btnObterRoteirizacao;

    /**
     * Must run after setContentView, because findViewById returns null before a layout is set. The
     * spinner entries come from Configuracao.cFILTRO_TABELA_PRODUTO.
     */
    private void initActivity() {

        configuracao   = new Configuracao();

        edtCodigoVendedor = findViewById(R.id.edtCodigoVendedor);

        chkUsarGmail = findViewById(R.id.chkUsarGmail);

        chkUsarGPS = findViewById(R.id.chkUsarGPS);

        chkLimparDesconto = findViewById(R.id.chkLimparDesconto);

        chkLimparValor = findViewById(R.id.chkLimparValor);

        statusRoteirizacao = findViewById(R.id.statusRoteirizacao);

        edtUsuario = findViewById(R.id.edtUsuario);

        edtSenha = findViewById(R.id.edtSenha);

        btnLogin = findViewById(R.id.btnLogin);

        ArrayAdapter<String> adtFiltro = new ArrayAdapter<String>(
                ConfiguracaoActivity.this,
                android.R.layout.simple_spinner_item,
                Configuracao.cFILTRO_TABELA_PRODUTO);

        adtFiltro.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        spiFiltroTabelaProduto = findViewById(R.id.spiFiltroTabelaProduto);
        spiFiltroTabelaProduto.setAdapter(adtFiltro);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Copies configuracao into the widgets. A codigo of -1 means none is stored, and the field is
     * then left empty.
     */
    private void setAtributosInterface() {

        if (configuracao.getCodigoVendedor() != -1) {
            edtCodigoVendedor.setText(String.valueOf(configuracao.getCodigoVendedor()));
        }

        // Se o ID não foi criado.
        if (configuracao.getDeviceID().equals("")) {
            // Então crie um novo ID.
            configuracao.setDeviceID(UUID.randomUUID().toString());
        }

        chkUsarGmail.setChecked(configuracao.isUsarGmail());

        chkUsarGPS.setChecked(configuracao.isUsarGPS());

        chkLimparDesconto.setChecked(configuracao.isLimparDesconto());

        chkLimparValor.setChecked(configuracao.isLimparValor());

        // filtroTabela is stored counting from 1, while spinner positions count from 0. For
        // example, a stored 1 selects position 0, and getAtributosInterface adds the 1 back.
        spiFiltroTabelaProduto.setSelection(configuracao.getFiltroTabela() - 1);

        // The username and password fields are filled only when a username is stored.
        if (!configuracao.getUsuario().equals("")) {
            edtUsuario.setText(configuracao.getUsuario());

            edtSenha.setText(configuracao.getSenha());
        }
    }

    /**
     * Reverses setAtributosInterface. An empty codigo field leaves the stored codigo unchanged.
     * parseInt throws NumberFormatException on text that is not a number.
     */
    private void getAtributosInterface() {

        if (!edtCodigoVendedor.getText().toString().equals("")) {
            configuracao.setCodigoVendedor(Integer.parseInt(edtCodigoVendedor.getText().toString()));
        }

        configuracao.setUsarGmail(chkUsarGmail.isChecked());

        configuracao.setUsarGPS(true);

        configuracao.setLimparDesconto(chkLimparDesconto.isChecked());

        configuracao.setLimparValor(chkLimparValor.isChecked());

        configuracao.setFiltroTabela(spiFiltroTabelaProduto.getSelectedItemPosition() + 1);

        configuracao.setUsuario(edtUsuario.getText().toString());

        configuracao.setSenha(edtSenha.getText().toString());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracao);

        initActivity();
    }

    /**
     * Runs each time the screen comes back, so values saved to the file, including by
     * LoginProcesso, are shown.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Recupera os dados do arquivo.
        XML.fromFile(configuracao);

        setAtributosInterface();

        updateRoteirizacaoMessage();
    }

    /**
     * The status depends on two things: whether any routing is stored locally and whether an
     * access token is present. Stored routing with an empty token, as left when getUser clears the
     * session, gives the offline message.
     */
    private void updateRoteirizacaoMessage() {
        // Carrega roteirização do banco de dados.
        RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();

        List<ORObject> lstRoteirizacao = roteirizacaoProcesso.obter();

        if (lstRoteirizacao.isEmpty()) {
            statusRoteirizacao.setText("Não há roteirização configurada!");
        } else {
            if (configuracao.getAccessToken().equals("")) {
                statusRoteirizacao.setText("MODO OFFLINE! Faça o LOGIN novamente.");
            } else {
                statusRoteirizacao.setText("ROTEIRIZAÇÃO OK!");
            }
        }
    }

    /**
     * getAtributosInterface runs first, so the file receives the current widget values on every
     * pause.
     */
    @Override
    public void onPause() {
        super.onPause();

        getAtributosInterface();

        XML.toFile(configuracao);
    }

    /**
     * Nothing happens unless both username and password are typed. The codigo is required only
     * when none is stored yet. A typed codigo is saved right away, so the check in
     * LoginProcesso.getUser compares against it.
     */
    private void login() {
        if (!edtUsuario.getText().toString().equals("") && !edtSenha.getText().toString().equals("")) {

            // Verifica se o código de vendedor já foi gravado no arquivo.
            if (configuracao.getCodigoVendedor() == -1 && edtCodigoVendedor.getText().toString().equals("")) {
                // Se não foi gravado ainda, então exige o preenchimento do mesmo.
                Toast.makeText(ConfiguracaoActivity.this,
                        "Informe o código do vendedor.",
                        Toast.LENGTH_LONG).show();
                return;
            } else if (!edtCodigoVendedor.getText().toString().equals("")) {
                // Atualiza o arquivo apenas com o número do código do Vendedor.
                configuracao.setCodigoVendedor(Integer.parseInt(edtCodigoVendedor.getText().toString()));
                XML.toFile(configuracao);
            }

            // Fecha o teclado se for aberto.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = getCurrentFocus();
            // getCurrentFocus returns null when no view has focus, and the keyboard is then left
            // alone.
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // Login na API ...
            LoginProcesso loginProcesso = new LoginProcesso(configuracao, this);

            // This activity is passed as the callback, so the result arrives in onSuccessLogin or
            // onFailureLogin.
            loginProcesso.login(edtUsuario.getText().toString(), edtSenha.getText().toString());
        }
    }

    /**
     * At this point the seller id is stored. The routing fetch reports back through
     * onSuccessRoteirizacao or onFailureRoteirizacao.
     */
    @Override
    public void onSuccessLogin(String message) {
        // Obter a roteirização de vendas.
        RoteirizacaoApiProcesso roteirizacaoProcesso = new RoteirizacaoApiProcesso(configuracao, this);

        roteirizacaoProcesso.obterRoteirizacao();
    }

    @Override
    public void onFailureLogin(String errorMessage) {
        Toast.makeText(ConfiguracaoActivity.this,
                errorMessage,
                Toast.LENGTH_LONG).show();

        // Refreshing here shows the offline message when getUser has just cleared the access
        // token.
        updateRoteirizacaoMessage();
    }

    @Override
    public void onSuccessRoteirizacao(String message) {
        Toast.makeText(ConfiguracaoActivity.this,
                "LOGIN realizado e ROTEIRIZAÇÃO obtida com sucesso!",
                Toast.LENGTH_LONG).show();

        // Atualiza a mensagem da roteirização.
        updateRoteirizacaoMessage();
    }

    /**
     * The toast can say that login worked because the routing fetch starts only from
     * onSuccessLogin.
     */
    @Override
    public void onFailureRoteirizacao(String errorMessage) {
        Toast.makeText(ConfiguracaoActivity.this,
                "LOGIN realizado! ERRO na Roteirização.",
                Toast.LENGTH_LONG).show();

        // Atualiza a mensagem da roteirização.
        updateRoteirizacaoMessage();
    }
}
