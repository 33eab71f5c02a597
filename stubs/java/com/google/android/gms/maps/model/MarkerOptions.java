/* Stand-in for Google Maps' MarkerOptions: what a new marker is made of. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng posicion;
	String titulo, texto;
	BitmapDescriptor icono;
	float rotacion;

	/**
	 * Keeps a null position, unlike Google Maps, which throws IllegalArgumentException.
	 */
	public MarkerOptions position(LatLng posicion) {
		this.posicion = posicion;
		return this;
	}

	public MarkerOptions title(String titulo) {
		this.titulo = titulo;
		return this;
	}

	public MarkerOptions snippet(String texto) {
		this.texto = texto;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icono) {
		this.icono = icono;
		return this;
	}

	public MarkerOptions rotation(float rotacion) {
		this.rotacion = rotacion;
		return this;
	}
}
