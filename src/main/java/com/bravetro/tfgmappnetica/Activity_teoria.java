/*
 * Menu of three theory topics; each opens Activity_mostrar_teoria with a "tipo" extra that names
 * the page. The language saved under "Idioma" in "CommonPrefs" is applied on every resume, so the
 * labels and title image follow a change made in the options screen. With no saved value, the
 * layout texts stay as they were loaded.
 */
package com.bravetro.tfgmappnetica;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bravetro.tfgmappnetica.nonActivityClasses.Idioma;

import java.util.Locale;

public class Activity_teoria extends Activity implements Idioma{
    private Button informacion_campo, informacion_sensores, informacion_gps;
    private ImageView titulo_teoria;

    private Locale local;
    
    /**
     * Kept so the anonymous listeners can build intents with this activity as their context.
     */
    Context context;
 
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_teoria);
        
        this.context = this;

        informacion_campo = findViewById(R.id.info_campos);
        informacion_sensores = findViewById(R.id.info_sensores);
        informacion_gps  = findViewById(R.id.info_gps);
        
        titulo_teoria = findViewById(R.id.titulo_teoria);
        
        informacion_campo.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(context,Activity_mostrar_teoria.class);
				// "magnetismo", "sensor" and "gps" must match the page names
				// Activity_mostrar_teoria loads and the names it uses to mark its buttons.
				intent.putExtra("tipo", "magnetismo");
				startActivity(intent);
				
			}
		});
        
        informacion_sensores.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(context,Activity_mostrar_teoria.class);
				intent.putExtra("tipo", "sensor");
				startActivity(intent);
				
			}
		});
        
        informacion_gps.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(context,Activity_mostrar_teoria.class);
				intent.putExtra("tipo", "gps");
				startActivity(intent);
				
			}
		});
      
    }
    
    
 	
	@Override
	public void onResume()
	{   
		super.onResume();
		// onResume also runs right after onCreate, so the saved language is applied at first
		// display and again on return from other screens.
		cargarIdioma();
	}
	
	
	/*######METODOS IDIOMA########*/

	@Override
	public void cambiarIdioma(String lang){

		if(!lang.equalsIgnoreCase("")){
			local = new Locale(lang);
			// The code is stored again even when it was just read from the preferences, so every
			// screen keeps using the same key.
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

		
		informacion_campo.setText(R.string.campos_magneticos);
		informacion_sensores.setText(R.string.sensores);
	    informacion_gps.setText(R.string.gps);
	
		// The resource text is compared with the Spanish label to choose the title image; any
		// other language gets the other image.
		if(informacion_campo.getText().equals("Campos magnéticos")){
			titulo_teoria.setImageResource(R.drawable.teoria);

		} else{
			titulo_teoria.setImageResource(R.drawable.theory);
		}

	}

    
}
