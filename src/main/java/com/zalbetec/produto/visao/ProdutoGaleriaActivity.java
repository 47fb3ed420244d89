/*
 * Shows a grid of the products returned by obterImagens(true), each passed to encontrar first.
 * Each cell shows the code, the description and a thumbnail decoded at reduced size from the image
 * file named after the product code. Touching a cell opens ImageViewerActivity with that file's
 * path if the file exists; otherwise it calls requestImageAssync to fetch it. The product list and
 * the ProdutoAtualizarDados instance are shared by the adapter and the click listener, and the
 * configuration must be read from XML before ProdutoAtualizarDados is built.
 */
package com.zalbetec.produto.visao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.R;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.pedido.visao.ImageViewerActivity;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.produto.processo.ProdutoAtualizarDados;

import java.io.File;
import java.util.ArrayList;

/**
 * Tab "Galeria": a grid of the products that have images, each with its thumbnail when the file
 * is on the device. A touch opens the image, or asks the server for it first.
 */
public class ProdutoGaleriaActivity extends Activity {
	private final Configuracao configuracao = new Configuracao();
	private ArrayList<Produto> lasProduto;

	/**
	 * The grid and the click handler both use this path, so they always refer to the same file;
	 * for example, code 123 gives cIMG_PATH + "123.jpg".
	 */
	private File arquivo(Produto pProduto) {
		return new File(Constantes.cIMG_PATH + pProduto.getCodigo() + ".jpg");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.produto_galeria);
		// Fills configuracao before it is handed to ProdutoAtualizarDados.
		XML.fromFile(configuracao);

		final ProdutoAtualizarDados produtoAtualizarDados = new ProdutoAtualizarDados(configuracao);
		lasProduto = produtoAtualizarDados.obterImagens(true);
		for (Produto lProduto : lasProduto) {
			produtoAtualizarDados.encontrar(lProduto);
		}

		GridView grid = (GridView) findViewById(R.id.gridView);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return lasProduto.size();
			}

			public Object getItem(int position) {
				return lasProduto.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled cell when the GridView offers one, and inflates a new cell
				// only the first time.
				View v = convertView;
				if (v == null) {
					v = getLayoutInflater().inflate(R.layout.grid_item_layout, parent, false);
				}
				Produto lProduto = lasProduto.get(position);
				BitmapFactory.Options lobOpcoes = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, so a 1600x1200 image becomes
				// 400x300. If the file is missing, decodeFile returns null and the cell shows no
				// image.
				lobOpcoes.inSampleSize = 4;
				((ImageView) v.findViewById(R.id.image)).setImageBitmap(
						BitmapFactory.decodeFile(arquivo(lProduto).getAbsolutePath(), lobOpcoes));
				((TextView) v.findViewById(R.id.text)).setText(lProduto.getCodigo() + " " + lProduto.getDescricao());
				return v;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Produto lProduto = lasProduto.get(position);
				File aux = arquivo(lProduto);
				// Existence is checked at touch time, so an image that finished downloading after
				// the grid was drawn opens directly.
				if (aux.exists()) {
					Intent intent = new Intent().setClass(ProdutoGaleriaActivity.this, ImageViewerActivity.class);
					intent.putExtra("FileName", aux.getAbsolutePath());
					startActivity(intent);
				} else {
					produtoAtualizarDados.requestImageAssync(ProdutoGaleriaActivity.this, aux, lProduto);
				}
			}
		});
	}
}
