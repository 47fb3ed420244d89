/*
 * Shows four sync jobs in a grid and runs the tapped one on a worker thread behind a progress
 * dialog that cannot be cancelled. The click handler stores the choice in linOpcao. run reads it,
 * fills lstErro and lstSucesso, then posts to the main-thread handler, which closes the dialog and
 * shows the result. After a send, when an access token is stored, visit data also goes out through
 * the route API, whose callbacks show their message.
 */
package com.zalbetec.ormob.conexao.visao;

import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalbetec.contaReceber.processo.ContaReceberAtualizarDados;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.conexao.processo.ApiObterDados;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.pedidoLote.processo.PedidoLoteProcesso;
import com.zalbetec.prePedidoLote.processo.PrePedidoLoteProcesso;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.produto.processo.ProdutoAtualizarDados;
import com.zalbetec.roteirizacao.processo.RoteirizacaoApiProcesso;
import com.zalbetec.roteirizacao.processo.RoteirizacaoCallback;

import java.io.File;

/**
 * Tela Conexão: a grid like the main menu whose cells sync with the company's server. Each job
 * runs in a thread behind a progress dialog and its result shows in a Toast.
 */
public class ConexaoActivity extends AppCompatActivity implements Runnable, RoteirizacaoCallback {
	/**
	 * Grid positions: each value indexes ic_menu_imagens, cTITULO and cDESCRICAO, and run switches
	 * on it, so the arrays and these constants must keep the same order.
	 */
	private static final int cOBTER_DADOS = 0;
	private static final int cENVIAR_DADOS = 1;
	private static final int cOBTER_INFO_PEDIDO = 2;
	private static final int cOBTER_IMAGENS = 3;

	private static final int[] ic_menu_imagens = new int[]{
		R.drawable.ic_menu_obter_dados,
		R.drawable.ic_menu_enviar_dados,
		R.drawable.ic_menu_obter_info_pedido,
		R.drawable.ic_menu_obter_imagens
	};
	private static final String[] cTITULO = new String[]{
		"Obter Dados", "Enviar Dados", "Obter Info. Pedidos", "Obter Imagens"
	};
	private static final String[] cDESCRICAO = new String[]{
		"Clientes, produtos, preços e cobranças",
		"Pedidos, pré-pedidos e pagamentos",
		"Produtos e pedidos da empresa",
		"Imagens dos produtos"
	};

	/**
	 * Created with the activity on the main thread, so work posted from run reaches the UI thread.
	 */
	private final Handler handler = new Handler();
	private final Configuracao configuracao = new Configuracao();
	private ProgressDialog dialog;
	/**
	 * Shared between the click handler and the worker thread: it is set before the thread starts
	 * and read by run and finalizarConexao.
	 */
	private int linOpcao;
	private String lstErro;
	private String lstSucesso;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conexao);
		// Loads the saved configuration once; the image job and the route send both read this
		// instance.
		XML.fromFile(configuracao);

		GridView grid = (GridView) findViewById(R.id.gridView);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() { return ic_menu_imagens.length; }
			// No item object is needed, because the click listener works only from the position.
			public Object getItem(int position) { return null; }
			public long getItemId(int position) { return position; }

			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				// Inflates only when no recycled cell is given; recycled cells are refilled below.
				if (v == null) {
					v = getLayoutInflater().inflate(R.layout.grid_conexao, parent, false);
				}
				((ImageView) v.findViewById(R.id.icon_image)).setImageResource(ic_menu_imagens[position]);
				((TextView) v.findViewById(R.id.icon_text)).setText(cTITULO[position]);
				((TextView) v.findViewById(R.id.icon_text_description)).setText(cDESCRICAO[position]);
				return v;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int posicao, long id) {
				ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo lobRede = conMgr.getActiveNetworkInfo();
				// Without an active, connected network nothing starts and no dialog is shown.
				if (lobRede == null || !lobRede.isAvailable() || !lobRede.isConnected()) {
					Toast.makeText(ConexaoActivity.this, "ERRO! Você NÃO esta CONECTADO a INTERNET.\nVERIFIQUE sua " +
						"CONEXÃO e tente novamente.", Toast.LENGTH_LONG).show();
					return;
				}
				linOpcao = posicao;
				// Indeterminate and not cancelable, so it stays up until the posted runnable
				// dismisses it.
				dialog = ProgressDialog.show(ConexaoActivity.this, "ORMob", cTITULO[posicao] + ",\npor favor aguarde...", true, false);
				new Thread(ConexaoActivity.this).start();
			}
		});
	}

	/** The chosen job, off the main thread. */
	public void run() {
		// Cleared on each run so that an earlier failure cannot hide the next job's success.
		lstErro = "";
		switch (linOpcao) {
			case cOBTER_DADOS:
				lstErro = new ApiObterDados().obterDados();
				// The success text is set even when obterDados returns an error; finalizarConexao
				// shows it only if lstErro is empty.
				lstSucesso = "Dados obtidos com SUCESSO!";
				break;
			case cENVIAR_DADOS:
				String lstLotes = new PedidoLoteProcesso().recuperarLoteEnviar()
						+ new PrePedidoLoteProcesso().recuperarLoteEnviar()
						+ new ContaReceberAtualizarDados().recuperarLoteEnviar();
				// When all three lots are empty, nothing is sent and no server call is made.
				if (lstLotes.equals("")) {
					lstSucesso = "Não há dados para enviar.";
				} else {
					lstErro = new ApiObterDados().enviarDados(lstLotes);
					lstSucesso = "Dados enviados com SUCESSO!";
				}
				break;
			case cOBTER_INFO_PEDIDO:
				lstErro = new ApiObterDados().obterInfoPedido();
				lstSucesso = "Informações dos pedidos obtidas com SUCESSO!";
				break;
			case cOBTER_IMAGENS:
				ProdutoAtualizarDados produtoAtualizarDados = new ProdutoAtualizarDados(configuracao);
				// Creates the image folder before any file is written under it.
				new File(Constantes.cIMG_PATH).mkdirs();
				int linQtd = 0;
				for (Produto lProduto : produtoAtualizarDados.obterImagens(false)) {
					// Each image is saved as the product code plus .jpg. Only when requestImage
					// returns true is the product marked as downloaded and counted. For example, 5
					// products with 3 saved gives "3 imagem(ns) obtida(s) com SUCESSO!".
					if (produtoAtualizarDados.requestImage(new File(Constantes.cIMG_PATH + lProduto.getCodigo() + ".jpg"), lProduto)) {
						produtoAtualizarDados.updProdutoImagemDownload(lProduto);
						linQtd++;
					}
				}
				lstSucesso = linQtd + " imagem(ns) obtida(s) com SUCESSO!";
				break;
		}
		// UI work must run on the main thread, so dismissing the dialog and showing the Toast go
		// through handler.
		handler.post(new Runnable() {
			public void run() {
				dialog.dismiss();
				finalizarConexao();
			}
		});
	}

	/** Shows the job's result; after a send, the visits not yet sent follow through the REST API. */
	private void finalizarConexao() {
		if (lstErro.equals("")) {
			Toast.makeText(this, lstSucesso, Toast.LENGTH_LONG).show();
		} else {
			// Error texts may arrive wrapped in <ERRO> tags, which are stripped before display.
			Toast.makeText(this, lstErro.replace("<ERRO>", "").replace("</ERRO>", ""), Toast.LENGTH_LONG).show();
		}
		// Runs after every send choice, even when the lot send failed or found nothing to send, as
		// long as an access token is stored.
		if (linOpcao == cENVIAR_DADOS && !configuracao.getAccessToken().equals("")) {
			new RoteirizacaoApiProcesso(configuracao, this).enviarDados();
		}
	}

	public void onFailureRoteirizacao(String pstMensagem) {
		Toast.makeText(this, pstMensagem, Toast.LENGTH_LONG).show();
	}

	public void onSuccessRoteirizacao(String pstMensagem) {
		Toast.makeText(this, pstMensagem, Toast.LENGTH_LONG).show();
	}
}
