/* Stand-in for Google Maps' SupportMapFragment: a plain view in place of the map, and one GoogleMap. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mapa = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup contenedor, Bundle estado) {
		View vista = new View(getActivity());
		vista.setBackgroundColor(0xFFB5D3E7);
		return vista;
	}

	/**
	 * Here it is never null; in Google Maps it is null until the fragment's view exists.
	 */
	public final GoogleMap getMap() {
		return mapa;
	}
}
