package com.zalbetec.ormob;

import android.content.Context;
import android.widget.Filter;

import com.zalbetec.ormob.lib.Biblioteca;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-complete adapter whose filter finds the typed text anywhere in an item's text, ignoring
 * case and accents. getItem and getCount answer for the filtered items, so a click on a
 * suggestion gives the item shown.
 */
public class ORMobAutoCompleteArrayAdapter extends ORMobArrayAdapter{
	private final List<ORObject> oLista;
	private List<ORObject> oListaFiltrada;

	public ORMobAutoCompleteArrayAdapter(Context pContext, int pResource, List<ORObject> pLista) {
		super(pContext, pResource, pLista);
		this.oLista = pLista;
		this.oListaFiltrada = pLista;
	}

	@Override
	public int getCount() {
		return oListaFiltrada.size();
	}

	@Override
	public ORObject getItem(int position) {
		return oListaFiltrada.get(position);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence pTexto) {
				List<ORObject> lLista = new ArrayList<ORObject>();
				String lstTexto = pTexto == null ? "" : Biblioteca.changeSpecialChars(pTexto.toString()).toUpperCase();
				for (ORObject lItem : oLista) {
					if (Biblioteca.changeSpecialChars(lItem.toString()).toUpperCase().contains(lstTexto)) {
						lLista.add(lItem);
					}
				}
				FilterResults lResultado = new FilterResults();
				lResultado.values = lLista;
				lResultado.count = lLista.size();
				return lResultado;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence pTexto, FilterResults pResultado) {
				oListaFiltrada = (List<ORObject>)pResultado.values;
				notifyDataSetChanged();
			}
		};
	}
}
