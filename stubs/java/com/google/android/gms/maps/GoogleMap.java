/* Stand-in for Google Maps' GoogleMap (no map is drawn): it only keeps the markers added to it. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	private final List<Marker> marcadores = new ArrayList<Marker>();

	public Marker addMarker(MarkerOptions opciones) {
		Marker marcador = new Marker(opciones, marcadores);
		marcadores.add(marcador);
		return marcador;
	}

	public void clear() {
		marcadores.clear();
	}

	/** Only in the stand-in: the markers the map holds now, for tests. */
	public List<Marker> getMarcadores() {
		return new ArrayList<Marker>(marcadores);
	}
}
