package com.bravetro.tfgmappnetica;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetro.tfgmappnetica.nonActivityClasses.PuntoMagnetico;

import java.util.Locale;

/**
 * Compass screen. Combines accelerometer and magnetometer readings into a heading, shows the field
 * strength in microtesla, and rotates the dial image.
 */
public class Activity_brujula extends Activity implements SensorEventListener{
	
    private SensorManager acelerometro, sensor_magnetico;
    private TextView valor_campo, texto_campo, desviacion;
    private float[] valores_acelerometro = new float[3];
    private float[] valores_magnetico = new float[3];
    /**
     * Kept as a member and overwritten on each orientation call; only index 0, the azimuth in
     * radians, is read.
     */
    private float[] orientacion = new float[4];
    /**
     * Sized 16 so getRotationMatrix fills a 4x4 matrix; getOrientation accepts either 3x3 or 4x4.
     */
    private float[] matriz_rotacion = new float[16];
    private ImageView brujula, titulo_brujula, calibrar;

    /**
     * Start angle of the next rotation, so each animation continues from where the last one
     * stopped.
     */
    private float grado_actual = 0;
    
	private Context context;
	private Locale local;
    
    
  //Variables para suavizar animacion.
    private final int VALOR_SUAVE = 15;

      private float[] orientacion_suave = new float[VALOR_SUAVE];
      private float[] brujula_suave = new float[VALOR_SUAVE];
      // lecturas que ya hay en cada array (hasta VALOR_SUAVE); las posiciones vacías no cuentan en la media
      private int lecturas_orientacion = 0;
      private int lecturas_brujula = 0;
      
      @Override
  	protected void onCreate(Bundle savedInstanceState) 
      {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.layout_brujula);
         
         this.context = this;

         titulo_brujula = findViewById (R.id.titulo_brujula);
         brujula = findViewById (R.id.brujula);
         valor_campo = findViewById(R.id.valor_campo);
         texto_campo = findViewById(R.id.texto_campo_magnetico);
         calibrar = findViewById (R.id.calibrar);
         desviacion = findViewById(R.id.desviacion);
         cargarIdioma();
         
         // Both fields receive the same system service, so unregistering through either one
         // removes this listener from both sensors.
         sensor_magnetico = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
         acelerometro = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
         
         /*Calibrar: pensado para visualizar una ventana con texto explicativo
         Al volver de la ventana se vuelve a la misma vista, pero refrescada*/
         
         calibrar.setOnClickListener(new View.OnClickListener() 
         {
				
				@Override
				public void onClick(View v) 
				{
					
			        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
			        alertbox.setTitle(getResources().getString(R.string.titulo_calibrar));
			        alertbox.setMessage(getResources().getString(R.string.cuerpo_calibrar));
			        alertbox.setNegativeButton(getResources().getString(R.string.Cancelar), new DialogInterface.OnClickListener() 
			        {            
			            public void onClick(DialogInterface dialog, int which) 
			                
			            {   
			                dialog.dismiss();
			            }
			        });
			        
			         alertbox.setPositiveButton(getResources().getString(R.string.Finalizar),new DialogInterface.OnClickListener() 
			        { 
			            public void onClick(DialogInterface dialog, int which) 
			                
			            {
			            	// Restarts this screen and finishes the current instance, giving a
			            	// fresh activity with empty smoothing buffers.
			            	Intent intent = new Intent(context,Activity_brujula.class);				
							startActivity(intent);
							finish();        
			            }
			            
			        });  
			        

			        alertbox.show();//para que se vea
			      

			        
                    	           
				}
         });
         
         
      
  	}
      
   
      
	@Override
		protected void onResume() 
		{
		    super.onResume();
		    // Listeners are registered in onResume and removed in onPause, so sensors stop while
		    // the screen is hidden.
		    acelerometro.registerListener(this,acelerometro.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
		                        SensorManager.SENSOR_DELAY_NORMAL);
		    sensor_magnetico.registerListener(this,sensor_magnetico.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 
		                        SensorManager.SENSOR_DELAY_NORMAL);

		}
		   
		@Override
		protected void onPause() 
		{
		    super.onPause();
		    sensor_magnetico.unregisterListener(this);
		    acelerometro.unregisterListener(this);
		}
		    
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) 
		{
			
		}
		    
		@Override
		public void onSensorChanged(SensorEvent event) 
		{

		    //Capturamos los cambios en el sensor de campos magneticos
		    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) 
		    {   
		        // Calculo del campo magnetico con el algoritmo
		        float field = (float) Math.sqrt(event.values[0]*event.values[0] + event.values[1]*event.values[1] + event.values[2]*event.values[2]);
		       
		        // Todo va bien, se pinta en la pantalla.
		        valor_campo.setText(String.format("%.2f",field) + " µT");
		        		        
		        // Copies values out because the event object may be reused by the framework after
		        // the callback returns.
		        System.arraycopy(event.values, 0, valores_magnetico, 0, 3);
		          
		    }
		    //Capturamos los cambios en el sensor del acelerometro.
		    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) 
		    {
		        System.arraycopy(event.values, 0, valores_acelerometro, 0, 3);

		    }
		    
		    // Runs on every event of either sensor, using the latest stored value of the other
		    // one, which is all zeros until it first reports.
		    obtenerOrientacion();
		  
		}
		    
		  private void obtenerOrientacion() 
		    {
		    	
		        // Obtenemos la matriz de rotación
		        if(SensorManager.getRotationMatrix(matriz_rotacion, null,valores_acelerometro, valores_magnetico))
		        {
		            // Obtenemos la orientacion y guardamos el valor.

		        	SensorManager.getOrientation(matriz_rotacion, orientacion);
		            float grados = (float) Math.toDegrees(orientacion[0]);
		            

		           
		            //Creamos el valor del azimuth

		            
		           float azimuth = (float) Math.toDegrees(orientacion[0]);
		            
		          //Se controla que el valor de orientacion no sea negativo, para hacer las conversiones correspondientes.
		           if(azimuth < 0)
		           {
		                    // Maps the range -180..0 onto 180..360, so the displayed heading is
		                    // always 0..360; e.g. -90 becomes 270.
		                    azimuth += 360;
		           }
                   
		           
		   		//Animacion suave para el grado de la orientacion. Capa superior brujula
				azimuth = getOrientacionSuave(azimuth);
				//Suavizado del giro de la imagen de la brujula.
				grados = getBrujulaSuave(grados);
				
				desviacion.setText(azimuth +"º");   
            
		            
		     //Rotacion de la brujula con el valor de los grados
		            RotateAnimation ra = new RotateAnimation(
		            		grado_actual, -grados,
		                    Animation.RELATIVE_TO_SELF, 0.5f,
		                    Animation.RELATIVE_TO_SELF,
		                    0.5f);

		            // A short duration paired with fillAfter keeps the dial at its final angle
		            // between sensor updates.
		            ra.setDuration(100);

		            ra.setFillAfter(true);
		            brujula.startAnimation(ra);
		            
		            // Negated because the dial turns opposite to the device heading so north stays
		            // on top.
		            grado_actual = -grados;

		        }
		    }
		    
  /**Metodos para suavizar la animacion de la brujula**/
  		//Animacion de brujula para el valor de la orientacion
  	private float getOrientacionSuave(float orientacion)
    {
    	// Sliding window of the last VALOR_SUAVE readings: shift everything one slot left and drop
    	// the oldest.
    	for(int i = 0; i<VALOR_SUAVE-1;i++)
    		orientacion_suave[i] = orientacion_suave[i+1];
    	
    	orientacion_suave[VALOR_SUAVE-1] = orientacion;
        lecturas_orientacion = Math.min(lecturas_orientacion + 1, VALOR_SUAVE);
        // Whole degrees keep the text from flickering on decimals; they are rounded before the
        // shift, so a mean just below 0 shows 0 and not 360.
        float real = PuntoMagnetico.getMediaCircular(orientacion_suave, lecturas_orientacion);
        // The mean is -180..180; the heading is shown as 0..360.
        if(real < 0)
            real += 360;
        
           return real;
        
    }
    
    
    //Animacion de brujula para el giro de la imagen
    private float getBrujulaSuave(float azimuth)
    {
        for(int i = 0; i < VALOR_SUAVE-1;i++)
        	brujula_suave[i] = brujula_suave[i+1];
        brujula_suave[VALOR_SUAVE-1] = azimuth;
        lecturas_brujula = Math.min(lecturas_brujula + 1, VALOR_SUAVE);
        return PuntoMagnetico.getMediaCircular(brujula_suave, lecturas_brujula);
        
    }

    
	/*######METODOS IDIOMA########*/

	public void cambiarIdioma(String lang){

		// An empty string means no language was saved, so the current locale is left unchanged.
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


	public void guardarIdioma(String lang){

		final String SPIdioma = "Idioma";

		SharedPreferences prefs = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SPIdioma, lang);
		editor.commit();
	}

	public void cargarIdioma(){

		final String SPIdioma = "Idioma";
		String lang;
		SharedPreferences prefs=getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
		lang=prefs.getString(SPIdioma, "");

		cambiarIdioma(lang);
	}

	public void actualizaTextos(){

		
		texto_campo.setText(R.string.campo_magnetico);
		
		// Picks the title image by comparing against the Spanish string, so changing that resource
		// text sends every language to the English image.
		if(texto_campo.getText().equals("Campo magnético")){
			titulo_brujula.setImageResource(R.drawable.brujula);

		} else{
			titulo_brujula.setImageResource(R.drawable.titulo_compass);
		}

	}
}
