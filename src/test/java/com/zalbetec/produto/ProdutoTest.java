/*
 * Drives the product screens opened from the main menu grid and checks what they show against the
 * data loaded before each test. Each test opens one tab of the product screen through
 * AppTeste.abrirAba. The tabs covered are the summary text, the arrival list filtered per period,
 * the promotion list, and the image grid, whose first item launches the image viewer with that
 * image file's path.
 */
package com.zalbetec.produto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalbetec.ormob.AppTeste;
import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORMobActivity;
import com.zalbetec.ormob.R;
import com.zalbetec.pedido.visao.ImageViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Produto from the main menu (cell 3): Resumo, Entrada, Promo and Galeria over the synced products
 * (days since the last arrival 3, 4, 5, 8 and 12; images of 1001 and 1002).
 */
@RunWith(RobolectricTestRunner.class)
public class ProdutoTest {
	/**
	 * Every AppTeste.abrirAba call here passes this value, so each test starts from the same main
	 * menu entry.
	 */
	private static final int cPRODUTO = 3;
	private Activity menu;

	@Before
	public void preparar() throws Exception {
		// State is reset before AppTeste.obterDados fills it, and the menu is built after both, so
		// it starts on freshly loaded data.
		AppTeste.limpar();
		AppTeste.obterDados();
		menu = Robolectric.buildActivity(ORMobActivity.class).setup().get();
	}

	@Test
	public void resumoEEntradaPorPeriodoComTodos() throws Exception {
		ViewGroup lobResumo = AppTeste.abrirAba(menu, cPRODUTO, "resumo").findViewById(android.R.id.content);
		assertTrue(((TextView) lobResumo.getChildAt(0)).getText().toString().startsWith("Produtos\n\nEntrada: últimas entradas por período."));
		Activity lobEntrada = AppTeste.abrirAba(menu, cPRODUTO, "entrada");
		Spinner lobPeriodo = lobEntrada.findViewById(R.id.spiFiltroDias);
		ListView lobProdutos = lobEntrada.findViewById(R.id.lstProduto);

		String lstQuantidades = "";
		// Walks every period option in spinner order and records the list size after each
		// selection; the expected string assumes the list is already filtered when it is read
		// right after setSelection.
		for (int i = 0; i < lobPeriodo.getCount(); i++) {
			lobPeriodo.setSelection(i);
			lstQuantidades += lobPeriodo.getSelectedItem() + " " + lobProdutos.getCount() + "; ";
		}

		// The counts never shrink as the period widens, going 0, 1, 4, 6, and the last three
		// options all give the same 6 rows.
		assertEquals("ULTIMO DIA 0; A TRES DIAS 1; ULTIMA SEMANA 4; DUAS ULTIMAS SEMANAS 6; ULTIMO MES 6; TODOS 6; ", lstQuantidades);
		// Only the text before the row's first comma is compared, so other fields in the row's
		// toString can change without breaking this check.
		assertEquals("ARROZ TIPO 1 5KG [1003]", lobProdutos.getItemAtPosition(0).toString().split(",")[0]);
	}

	@Test
	public void promoListaOsProdutosEmPromocao() throws Exception {
		ListActivity lobPromo = (ListActivity) AppTeste.abrirAba(menu, cPRODUTO, "promocao");
		ListView lobProdutos = lobPromo.getListView();

		// All six synced products are expected here, with product 1002 first in the list.
		assertEquals(6, lobProdutos.getCount());
		assertEquals("AGUA MINERAL 500ML [1002]", lobProdutos.getItemAtPosition(0).toString().split(",")[0]);
	}

	@Test
	public void galeriaAbreAImagemDoProduto() throws Exception {
		// The file is written before the gallery opens so it exists on disk for 1001; an 8×8
		// bitmap compressed to JPEG is enough to give the viewer a drawable.
		new File(Constantes.cIMG_PATH).mkdirs();
		try (FileOutputStream lobArquivo = new FileOutputStream(Constantes.cIMG_PATH + "1001.jpg")) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, lobArquivo);
		}
		Activity lobGaleria = AppTeste.abrirAba(menu, cPRODUTO, "galeria");
		GridView lobImagens = lobGaleria.findViewById(R.id.gridView);
		assertEquals(2, lobImagens.getCount());

		// A null view is passed, so the click is resolved from position 0 alone; the extra checked
		// below shows that position maps to 1001's file.
		lobImagens.performItemClick(null, 0, 0);

		Intent lobVisor = shadowOf(lobGaleria).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), lobVisor.getComponent().getClassName());
		assertEquals(Constantes.cIMG_PATH + "1001.jpg", lobVisor.getStringExtra("FileName"));
		// AppTeste.abrir launches the captured intent so the viewer can be checked to have put the
		// file into its ImageView.
		assertNotNull(((ImageView) AppTeste.abrir(lobVisor).findViewById(R.id.imageView)).getDrawable());
	}
}
