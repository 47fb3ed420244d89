package com.zalbetec.ormob;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbetec.contaReceber.modelo.ContaReceber;

import java.util.List;

/**
 * Receivables adapter: the text color tells how many days an installment is overdue, white when
 * not yet due, yellow up to the alert tolerance and red from the critical tolerance on.
 */
public class ORMobContaReceberArrayAdapter extends ORMobArrayAdapter{

	public ORMobContaReceberArrayAdapter(Context pContext, int pResource, List<ORObject> pLista) {
		super(pContext, pResource, pLista);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		long linDias = ((ContaReceber)getItem(position)).diasVencimentoSemPagto();
		TextView tv = (TextView)view.findViewById(android.R.id.text1);
		if (linDias >= ContaReceber.cDIAS_TOLERANCIA){
			tv.setTextColor(Color.RED);
		}else if (linDias > 0){
			tv.setTextColor(Color.YELLOW);
		}
		return view;
	}
}
