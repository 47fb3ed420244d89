package com.zalbetec.pedido.visao;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.zalbetec.ormob.R;

/**
 * Shows, whole screen, the image file named by the extra "FileName" (an absolute path), decoded
 * at a size near the screen's width.
 */
public class ImageViewerActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);

		String lstArquivo = getIntent().getStringExtra("FileName");
		BitmapFactory.Options lobOpcoes = new BitmapFactory.Options();
		lobOpcoes.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(lstArquivo, lobOpcoes);
		int linLargura = getResources().getDisplayMetrics().widthPixels;
		lobOpcoes.inSampleSize = 1;
		while (linLargura > 0 && lobOpcoes.outWidth / (lobOpcoes.inSampleSize * 2) >= linLargura) {
			lobOpcoes.inSampleSize *= 2;
		}
		lobOpcoes.inJustDecodeBounds = false;

		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setImageBitmap(BitmapFactory.decodeFile(lstArquivo, lobOpcoes));
	}
}
