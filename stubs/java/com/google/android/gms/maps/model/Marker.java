/* Stand-in for Google Maps' Marker: one marker held by a GoogleMap until it is removed. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final MarkerOptions opciones;
	private final List<Marker> mapa;

	public Marker(MarkerOptions opciones, List<Marker> mapa) {
		this.opciones = opciones;
		this.mapa = mapa;
	}

	public void remove() {
		mapa.remove(this);
	}

	public LatLng getPosition() {
		return opciones.posicion;
	}

	public String getTitle() {
		return opciones.titulo;
	}

	public String getSnippet() {
		return opciones.texto;
	}

	public float getRotation() {
		return opciones.rotacion;
	}

	/** Only in the stand-in: the drawable resource the marker shows. */
	public int getIcono() {
		return opciones.icono.recurso;
	}
}
