/*
 * Shows a theory page in a WebView, chosen by the "tipo" extra and switchable with three buttons.
 * onCreate wires each button to cargarPagina with its page name, then loads the page the caller
 * asked for. cargarPagina builds the address from the page name and a language folder, and marks
 * the matching button. The language is the "Idioma" value in "CommonPrefs", read again on each
 * resume, so button labels follow a change made on another screen.
 */
package com.bravetro.tfgmappnetica;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.bravetro.tfgmappnetica.nonActivityClasses.Idioma;

import java.util.Locale;

public class Activity_mostrar_teoria extends Activity implements Idioma{

	private WebView webview;
	private Button magnetismo, sensores, gps;
	private Locale local;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mostrareoria);
		
		magnetismo = findViewById(R.id.magnetismo);
		sensores = findViewById(R.id.sensores);
		gps = findViewById(R.id.gps);
		webview = findViewById(R.id.webview);
		// Activity_teoria sets this to "magnetismo", "sensor" or "gps"; the same strings are the
		// page file names and the keys for marking a button.
		String tipo = getIntent().getStringExtra("tipo");
		
		magnetismo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cargarPagina("magnetismo");
				
			}
		});
		
		sensores.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cargarPagina("sensor");
				
			}
		});
		
		gps.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cargarPagina("gps");
				
			}
		});
		
		cargarPagina(tipo);
		
	}
	private void cargarPagina(String tipo){
		
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		// The language folder is picked from the label this button shows right now: the Spanish
		// folder when it reads "Magnetismo", the English one for any other text. The page
		// therefore follows whichever locale last set that label.
		if(magnetismo.getText().equals("Magnetismo")){
			webview.loadUrl("http://apuntes.example:20162/TFG/es/"+ tipo + ".html");
		} else{
			
			webview.loadUrl("http://apuntes.example:20162/TFG/en/"+ tipo + ".html");
		}
		

		
		// All three are reset first, so only the button for the page just loaded stays marked; a
		// name that matches none of the three leaves every button plain.
		magnetismo.setBackgroundResource(R.drawable.estilo_boton);
		sensores.setBackgroundResource(R.drawable.estilo_boton);
		gps.setBackgroundResource(R.drawable.estilo_boton);
	
		if(tipo.equals("magnetismo")){
			magnetismo.setBackgroundResource(R.drawable.estilo_boton_marcado);
		} 
		if(tipo.equals("sensor")){
			sensores.setBackgroundResource(R.drawable.estilo_boton_marcado);
		} 
		if(tipo.equals("gps")){
			gps.setBackgroundResource(R.drawable.estilo_boton_marcado);
		} 
	}
	
	
	
	/**
	 * Método para realizar acciones necesarias al reanudar la actividad.
	 * <p> Vuelve a cargar el idioma y con él el texto de los botones</p>
	 * @category Activity - Android
	 * @see Activity(Android)
	 */

	@Override
	public void onResume()
	{   
		super.onResume();
		cargarIdioma();
	}
	
	
	/*######METODOS IDIOMA########*/

	@Override
	public void cambiarIdioma(String lang){

		// An empty value, the default when nothing has been saved, leaves the locale and the
		// labels untouched.
		if(!lang.equalsIgnoreCase("")){
			local = new Locale(lang);
			guardarIdioma(lang);
			Locale.setDefault(local);
			Configuration config = new Configuration();
			config.locale = local;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			actualizaTextos();
		} 
	}

	@Override
	public void guardarIdioma(String lang){

		final String SPIdioma = "Idioma";

		SharedPreferences prefs = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SPIdioma, lang);
		editor.commit();
	}

	@Override
	public void cargarIdioma(){

		final String SPIdioma = "Idioma";
		String lang;
		SharedPreferences prefs=getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
		lang=prefs.getString(SPIdioma, "");

		cambiarIdioma(lang);
	}

	@Override
	public void actualizaTextos(){

		magnetismo.setText(R.string.titulo_corto_campos);
		sensores.setText(R.string.titulo_corto_sensores);
		gps.setText(R.string.titulo_corto_gps);
		

	}
	
	

}
