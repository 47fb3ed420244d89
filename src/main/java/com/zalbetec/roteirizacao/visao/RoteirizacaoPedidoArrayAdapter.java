/*
 * List adapter for the day's routes that shades rows alternately and colours each row's text by
 * visit status. It relies on ArrayAdapter to inflate the row and fill the text, then changes only
 * the background and the text colour of android.R.id.text1. Status is checked in a fixed priority:
 * rescheduled, then checked out, then checked in, then untouched.
 */
package com.zalbetec.roteirizacao.visao;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalbetec.ormob.Constantes;
import com.zalbetec.roteirizacao.modelo.Roteirizacao;

import java.util.List;

public class RoteirizacaoPedidoArrayAdapter extends ArrayAdapter<Roteirizacao> {

	/**
	 * Two translucent backgrounds (alpha 0x30) that alternate by row index.
	 */
	private int[] colors = new int[] { 0x30FFFFFF, // its white
			0x30000000     // its black
	};

	public RoteirizacaoPedidoArrayAdapter(Context pContexto, int textViewResID, List<Roteirizacao> pasRoteirizacao) {
		super(pContexto, textViewResID, pasRoteirizacao);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = super.getView(position, convertView, parent);

		// Example: with two colours, position 3 gives 3 % 2 = 1, the black tint, and position 4
		// gives 0, the white tint.
		int colorPos = position % colors.length;
		view.setBackgroundColor(colors[colorPos]);

		// The row layout passed to the constructor must contain a TextView with id text1, or the
		// casts and colour calls below fail.
		TextView tv = (TextView) view.findViewById(android.R.id.text1);

		Roteirizacao lRoteirizacao = getItem(position);
		
		// A null item is treated as impossible and stops the app rather than drawing an uncoloured
		// row.
		if (lRoteirizacao == null) {
			throw new AssertionError();
		}

		// A rescheduling wins over any check-in or check-out state, so a rescheduled route always
		// shows pale yellow.
		if (lRoteirizacao.temReagendamento()) {
			tv.setTextColor(Color.rgb(0xFF, 0xFF, 0x7F));
		} else if (lRoteirizacao.isCheckedOut()) {
			// A closed visit shows pale green when it produced an order and pale red when it did
			// not.
			if (lRoteirizacao.getCheckIn().havePedido()) {
				tv.setTextColor(Color.rgb(0x7F, 0xFA, 0x7F));		
			} else {
				tv.setTextColor(Color.rgb(0xFF, 0x7F, 0x7F));				
			}
		} else if (lRoteirizacao.isCheckedIn()) {
			tv.setTextColor(Color.GREEN); // Green
			// The two age checks are not exclusive, so the later one wins. Example: checked in 10
			// minutes ago gives yellow only; 40 minutes ago passes both tests, and red overwrites
			// yellow.
			if (lRoteirizacao.getCheckIn().getCheckInDataHora().getTime() < System.currentTimeMillis() - (5 * Constantes.MINUTE_MILLIS)) {
				tv.setTextColor(Color.YELLOW); // Yellow
			}
			if (lRoteirizacao.getCheckIn().getCheckInDataHora().getTime() < System.currentTimeMillis() - (30 * Constantes.MINUTE_MILLIS)) {
				tv.setTextColor(Color.RED); // Red
			}
		} else {
			tv.setTextColor(Color.WHITE); // White
		}

		return view;
	}

}
