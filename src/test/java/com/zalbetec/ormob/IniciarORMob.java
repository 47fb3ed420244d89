package com.zalbetec.ormob;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app from the manifest's launcher intent in its host, Robolectric, prints the
 * window title and the main menu's labels and writes a screen shot to target/ormob.png.
 * Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarORMob {

	@Test
	public void iniciar() throws Exception {
		AppTeste.limpar();
		Intent lobIntent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zalbetec.ormob");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> lobClasse = (Class<? extends Activity>) Class.forName(lobIntent.getComponent().getClassName());
		Activity lobActivity = Robolectric.buildActivity(lobClasse, lobIntent).setup().get();

		System.out.println("Título: " + lobActivity.getTitle());
		GridView lobGrid = lobActivity.findViewById(R.id.GridView);
		for (int i = 0; i < lobGrid.getAdapter().getCount(); i++) {
			View lobCelula = lobGrid.getAdapter().getView(i, null, lobGrid);
			System.out.println("  [" + ((TextView) lobCelula.findViewById(R.id.icon_text)).getText() + "]");
		}

		View lobTela = lobActivity.getWindow().getDecorView();
		lobTela.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lobTela.layout(0, 0, 480, 800);
		Bitmap lobImagem = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		lobTela.draw(new Canvas(lobImagem));
		try (FileOutputStream lobSaida = new FileOutputStream("target/ormob.png")) {
			lobImagem.compress(Bitmap.CompressFormat.PNG, 100, lobSaida);
		}
		System.out.println("Tela: target/ormob.png");
	}
}
