package com.bravetro.tfgmappnetica.nonActivityClasses;

/*  Interfaz para el cambio de idioma en tiempo de ejecucion.
*   Quien la implemente define cuales seran los idiomas disponibles y
*   que pasos seguir para la persistencia del mismo.
 */
public interface Idioma {
    /**
     * Implementations refresh every visible text after cambiarIdioma; guardarIdioma persists the
     * choice so cargarIdioma restores it.
     */
    void actualizaTextos();
    void cambiarIdioma(String nuevo_idioma);
    void cargarIdioma();
    void guardarIdioma(String nuevo_idioma);
}
