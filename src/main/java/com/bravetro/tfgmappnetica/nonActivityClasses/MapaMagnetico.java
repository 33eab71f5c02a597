package com.bravetro.tfgmappnetica.nonActivityClasses;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*  Base de datos local con los puntos del mapa magnetico.
*   puntos guarda los puntos que se muestran y puntos_aux los que llegan del servidor
*   antes de sustituirlos; ambas tienen las mismas columnas en el mismo orden.
 */
public class MapaMagnetico extends SQLiteOpenHelper {

	/**
	 * Both tables are created from this one list, so a column added here appears in puntos and
	 * puntos_aux alike.
	 */
	private static final String COLUMNAS = " (titulo TEXT, cuerpo TEXT, modulo REAL, azimuth REAL,"
			+ " latitud REAL, longitud REAL, x REAL, y REAL, z REAL)";

	public SQLiteDatabase myDataBase;

	public MapaMagnetico(Context context, String nombre){
		// Version 1 with no cursor factory; onCreate runs only when the named file does not exist
		// yet.
		super(context, nombre, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL("CREATE TABLE puntos" + COLUMNAS);
		db.execSQL("CREATE TABLE puntos_aux" + COLUMNAS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int antigua, int nueva){}

	//Crea el fichero y las tablas si aun no existen.
	public void crearMapaMagnetico(){
		getWritableDatabase();
	}

	public void abrirMapaMagnetico(){
		// myDataBase stays null until this is called; callers read and close it through the
		// helper.
		myDataBase = getWritableDatabase();
	}
}
