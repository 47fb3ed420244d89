package com.zalbetec.ormob;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Plain list adapter: rows alternate background tint and the text is white. It keeps the caller's
 * list, so changes to it show after notifyDataSetChanged.
 */
public class ORMobArrayAdapter extends ArrayAdapter<ORObject>{
	private int[] colors = new int[]{0x30ffffff,0x30000000};

	public ORMobArrayAdapter(Context pContext, int pResource, List<ORObject> pLista) {
		super(pContext, pResource, pLista);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setBackgroundColor(colors[position % colors.length]);
		TextView tv = (TextView)view.findViewById(android.R.id.text1);
		tv.setTextColor(Color.WHITE);
		return view;
	}
}
