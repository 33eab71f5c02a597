package com.bravetro.tfgmappnetica;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bravetro.tfgmappnetica.nonActivityClasses.MapaMagnetico;
import com.bravetro.tfgmappnetica.nonActivityClasses.PuntoMagnetico;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Map screen that combines the accelerometer and magnetometer (compass and magnetic north) with
 * GPS fixes (position and true bearing) into one PuntoMagnetico, and syncs points with the server
 * and the local database.
 */
public class Activity_map extends FragmentActivity implements SensorEventListener{
	private GoogleMap mMap; // Instancia del mapa

	private Context context;

	private Button actualizar_mapa;
	private Button subir_punto;

	private ImageView mini_brujula;

	// relativos al acelerómetro y magnetómetro
	private SensorManager sensor_magnetico;
	/**
	 * Both fields come from the same SENSOR_SERVICE lookup and register the same listener.
	 */
	private SensorManager acelerometro;

	private LocationManager gps_location;
	private LocationListener gps_listener;

	// TextView que muestran los valores del campo magnético y GPS
	private TextView texto_latitud;
	private TextView texto_longitud;
	private TextView texto_campo;

	// almacena los valores actuales del acelerómetro y magnetómetro
	private float[] valores_acelerometro = new float[3];
	private float[] valores_magnetico = new float[3];
	// orientación del terminal
	private float[] orientacion = new float[4];
	// almacena la matriz de rotación
	private float[] matriz_rotacion = new float[16];
	// almacena la última orientación
	private float grado_actual = 0;
	// almacena el valor del norte magnético
	private float magnetic_azimuth;

	// granularidad al realizar el promediado de valores de orientación
	private final int VALOR_SUAVE = 10;

	// arrays promediado de valores de orientación
	private float[] orientacion_suave = new float[VALOR_SUAVE];
	/**
	 * Each window has its own count below, so the three never mix readings.
	 */
	private float[] localizacion_suave = new float[VALOR_SUAVE];
	private float[] grados_suave = new float[VALOR_SUAVE];
	// lecturas que ya hay en cada array (hasta VALOR_SUAVE); las posiciones vacías no cuentan en la media
	private int lecturas_orientacion = 0;
	private int lecturas_localizacion = 0;
	private int lecturas_grados = 0;

	// Punto magnético
	private PuntoMagnetico punto_magnetico;

	// almacena el elemento del mapa con el punto de localización actual
	private Marker marcador_auxiliar;

	// controlador de las tareas asíncronas de descarga de elementos
	private descargarElementos descargar_elementos;

	// controlador de las tareas asíncronas de subida de elementos
	private subirPunto sub_punto;

	// objeto que comprueba el número de puntos de la base de datos del servidor
	private numeroPuntos num_ptos;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mapa);
		context = this;
		// The map must exist before rellenarMapa, which starts with mMap.clear().
		setUpMapIfNeeded();
		rellenarMapa();

		// Created before onResume registers the sensor and GPS listeners, which write into it.
		punto_magnetico = new PuntoMagnetico();
		texto_latitud = findViewById(R.id.texto_latitud);    
		texto_longitud = findViewById(R.id.texto_longitud);
		texto_campo = findViewById(R.id.texto_campo);
		subir_punto = findViewById(R.id.subir_punto);
		actualizar_mapa = findViewById(R.id.actualizar_mapa);
		mini_brujula = findViewById(R.id.mini_brujula);
		// inicialización del magnetómetro
		sensor_magnetico = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// inicialización del acelerómetro
		acelerometro = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		// inicialización del GPS
		gps_location = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// objeto oyente de eventos relativos  al GPS; respuesta apropiada por cada evento
		gps_listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// The position is stored first because grados() and getCoordenada() below read it.
				punto_magnetico.setPosicion((float) location.getLatitude(),(float) location.getLongitude());
				texto_latitud.setText(punto_magnetico.grados(0));
				texto_longitud.setText(punto_magnetico.grados(1));
				// The GPS bearing is in degrees from 0 to 360. It is smoothed with a circular mean
				// so that 359 and 1 average to 0 rather than 180.
				float direccion = location.getBearing(); // rumbo según el GPS
				punto_magnetico.setNorteReal(getLocalizacionSuave(direccion)); // guardar la ultima direción según el GPS
				// borra el marcador de localización actual
				try{
					// On the first fix there is no previous marker. The exception from the empty
					// reference is caught and ignored, so only one current-position marker is ever
					// on the map.
					marcador_auxiliar.remove();
				}catch (Exception e){}
				// pone un marcador que indica el punto muestreado actual
				marcador_auxiliar = mMap.addMarker(new MarkerOptions()
						.position(new LatLng(punto_magnetico.getCoordenada(0),punto_magnetico.getCoordenada(1)))
						.title(punto_magnetico.magneticotoString())
						.snippet(punto_magnetico.componentesToString())
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.flecha_auxiliar))
						.rotation(punto_magnetico.getDiferenciaNorte())
						);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}

			@Override
			public void onProviderEnabled(String provider) {}

			@Override
			public void onProviderDisabled(String provider) {}
		};

		// listener del botón de actualización del mapa; pide al servidor el número de elementos
		// e inicia la descarga de los nuevos elementos si el usuario lo confirma
		actualizar_mapa.setOnClickListener(new View.OnClickListener() {

			// execute() returns the task itself. Keeping it in num_ptos lets the cancel button of
			// its dialog stop it.
			@Override
			public void onClick(View v) {
				// descargar el numero de puntos del servidor
				num_ptos = (numeroPuntos) new numeroPuntos().execute();	
			}
		});


		// listener del botón de subida de puntos; muestra los datos recopilados al aceptar inicia la subida del punto
		subir_punto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// comprueba si tiene los datos necesarios para subir un punto o no
				if(punto_magnetico.isOk()){
					AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
					alertbox.setTitle(getResources().getString(R.string.titulo_subir_punto));
					alertbox.setMessage(getResources().getString(R.string.cuerpo_subir_punto)+ "\n \n"
							+ getResources().getString(R.string.latitud) + punto_magnetico.grados(0)+"\n"
							+ getResources().getString(R.string.longitud) + punto_magnetico.grados(1) + "\n"
							+ getResources().getString(R.string.valor_magnetico) + punto_magnetico.magneticotoString()
							+"\n \n" + getResources().getString(R.string.continuar)
							);
					alertbox.setNegativeButton(getResources().getString(R.string.Cancelar),new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();		

						}
					});					
					alertbox.setPositiveButton(getResources().getString(R.string.Aceptar),new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Kept in sub_punto so the cancel button of the upload dialog can
							// reach this task.
							sub_punto = (subirPunto) new subirPunto().execute();	

						}
					});
					alertbox.show();

				} else {

					AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
					alertbox.setTitle(getResources().getString(R.string.titulo_error_gps));
					alertbox.setMessage(getResources().getString(R.string.cuerpo_error_gps));
					alertbox.setNegativeButton(getResources().getString(R.string.Cancelar),new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();		

						}
					});					
					alertbox.setPositiveButton(getResources().getString(R.string.Aceptar),new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// abre la configuración de localización del sistema
							startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							dialog.dismiss();	

						}
					});
							alertbox.show();
				}
			}
		});
	}


	/* rellena el mapa con los elementos de la base de datos*/
	private void rellenarMapa(){
		// borra todos los puntos anteriores del mapa
		mMap.clear();
		// abre la base de datos local
		MapaMagnetico mapa_magnetico = new MapaMagnetico(context,"mapamagnetico.sqlite");
		mapa_magnetico.crearMapaMagnetico();
		mapa_magnetico.abrirMapaMagnetico();
		// realiza la consulta
		Cursor row = mapa_magnetico.myDataBase.rawQuery("select * from puntos", null);
		// The column indices follow the column order of puntos (0 title, 1 snippet, 3 rotation, 4
		// latitude, 5 longitude). Changing the table layout means changing these indices.
		row.moveToFirst();
		if(row.getCount() > 0){
			// añade los nuevos elementos al mapa
			while(!row.isAfterLast()){
				// One marker per stored row, rotated by its stored azimuth.
				mMap.addMarker(new MarkerOptions()
				.position(new LatLng(row.getDouble(4),row.getDouble(5)))
				.title(row.getString(0))
				.snippet(row.getString(1))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.flecha_mapa))
				.rotation(row.getFloat(3))
				);
	
				row.moveToNext();
			}
		}
		row.close();
		mapa_magnetico.close();

	}

	/* Método que genera una instancia del mapa cuando el objeto mMap es nuleo lo hace a través
	 * del gestor de fragmentos con la dirección R.id.googlemap*/
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googlemap))
					.getMap();
		}
	}


	/* Obtiene la desviación en grados respecto al norte magnético e invoca sdus métodos de promediado
	 * para calcular el valor de norte promediado y orientación al norte */
	private void obtenerDesviacionMagnetica(){
		// When getRotationMatrix returns false, neither the stored north nor the compass image
		// changes for this event.
		float grados;
		// actualizar matriz de rotación
		if (SensorManager.getRotationMatrix(matriz_rotacion, null, valores_acelerometro, valores_magnetico)) {
			// actualizar valores de orientación, vienen en radianes {-Pi, Pi}
			SensorManager.getOrientation(matriz_rotacion, orientacion);

			// suaviza los valores de orientación
			grados = getGradosSuave((float)Math.toDegrees(orientacion[0]));

			// The same raw azimuth feeds two separate windows. grados stays in -180..180 for the
			// compass image, while azimuth is moved to 0..360 before smoothing and stored as
			// magnetic north.
			float azimuth = (float)Math.toDegrees(orientacion[0]);

			// pasar de un rango de {-180, 180} a {0, 360}
			if(azimuth < 0)
				azimuth += 360;
			// suavizado del valor de azimuth
			azimuth = getOrientacionSuave(azimuth);

			// almacena el valor del norte magnético
			punto_magnetico.setNorteMagnetico(azimuth);

			// creación animación con circunferencia
			RotateAnimation ra = new RotateAnimation(grado_actual, -grados, Animation.RELATIVE_TO_SELF,  0.5f,  
					Animation.RELATIVE_TO_SELF,   
					0.5f);

			// el tiempo de rotación
			ra.setDuration(100);

			// mantiene la posición después de la animación
			ra.setFillAfter(true);

			// inicio de la animación
			mini_brujula.startAnimation(ra);
			// The image is turned by the opposite of the heading so it keeps pointing north. For
			// example, a heading of 30 turns it to -30. The end angle is kept because setFillAfter
			// holds the image there and the next animation must start from it.
			grado_actual = -grados;

		}

	}

	/* sistema de promediado de valores de orientación mediante array, con la media circular */
	private float getOrientacionSuave(float nuevo)
	{
		// desplaza los valores y añade el nuevo al final
		int i;
		// Sliding window of the last VALOR_SUAVE readings, with the newest at the end. Until ten
		// readings exist, the leading slots still hold zeros.
		for (i=0; i<VALOR_SUAVE-1; i++)
		{
			orientacion_suave[i] = orientacion_suave[i+1];
		}

		orientacion_suave[VALOR_SUAVE-1] = nuevo;
		// The count stops at VALOR_SUAVE, so after the tenth reading every slot takes part in the
		// mean.
		lecturas_orientacion = Math.min(lecturas_orientacion + 1, VALOR_SUAVE);
		// A circular mean is used because a plain mean of 350 and 10 would give 180 instead of 0.
		float media = PuntoMagnetico.getMediaCircular(orientacion_suave, lecturas_orientacion);
		// la media está en {-180, 180}; se pasa a {0, 360}
		if (media < 0)
			media += 360;
		return media;
	}

	/**
	 * Same window for the compass angle, without the shift to 0..360, since the rotation of the
	 * image accepts negative degrees.
	 */
	private float getGradosSuave(float nuevo)
	{
		int i;
		for (i=0; i<VALOR_SUAVE-1; i++)
		{
			grados_suave[i] = grados_suave[i+1];
		}

		grados_suave[VALOR_SUAVE-1] = nuevo;  
		lecturas_grados = Math.min(lecturas_grados + 1, VALOR_SUAVE);
		return PuntoMagnetico.getMediaCircular(grados_suave, lecturas_grados);
	}

	/**
	 * Window for the GPS bearing. It is independent of the sensor windows and is only fed on new
	 * fixes.
	 */
	private float getLocalizacionSuave(float nuevo)
	{
		int i;
		for (i=0; i<VALOR_SUAVE-1; i++)
		{
			localizacion_suave[i] = localizacion_suave[i+1];
		}

		localizacion_suave[VALOR_SUAVE-1] = nuevo;
		lecturas_localizacion = Math.min(lecturas_localizacion + 1, VALOR_SUAVE);
		float media = PuntoMagnetico.getMediaCircular(localizacion_suave, lecturas_localizacion);
		// la media está en {-180, 180}; se pasa a {0, 360}
		if (media < 0)
			media += 360;
		return media;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Updates are requested here and removed in onPause, so sensors and GPS run only while the
		// screen is in the foreground. A minimum time and distance of 0 delivers every fix.
		setUpMapIfNeeded();

		// aplicación comienza a recibir los datos de localización
		gps_location.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, gps_listener);
		// aplicación comienza a recibir datos del acelerómetro
		acelerometro.registerListener(this, acelerometro.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		// aplicación comienza a recibir datos del magnetómetro
		sensor_magnetico.registerListener(this, sensor_magnetico.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_NORMAL);


	}


	/*Al salir del foco; sistema de ahorro de batería*/
	@Override
	protected void onPause() {
		super.onPause();
		gps_location.removeUpdates(gps_listener);
		// unregisterListener(this) drops every sensor registered for this listener.
		acelerometro.unregisterListener(this);
		sensor_magnetico.unregisterListener(this);
	}

	/* implementa las acciones a realizar cuando se cambia la información de alguno de los sensores */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// acción del magnetómetro
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
			// almacena el valor del campo magnético
			punto_magnetico.setCampo_magnetico(event.values[0],event.values[1],event.values[2]);
			// The values are copied because the system may reuse the SensorEvent and its array for
			// later events. The orientation is recomputed on every event of either sensor, using
			// the latest stored copy of the other.
			texto_campo.setText(punto_magnetico.magneticotoString());
			// copia los valores obtenidos de event  al array
			System.arraycopy(event.values, 0,valores_magnetico, 0, 3);

		}
		// acción del acelerómetro
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			// copia los valores obtenidos de event  al array
			System.arraycopy(event.values, 0,valores_acelerometro, 0, 3);
		}
		// si se han producido cambios realiza los cálculos referentes a la orientación
		obtenerDesviacionMagnetica();
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/* Clase auxiliar para la actualización asíncronas de elementos del mapa*/
	private class descargarElementos extends AsyncTask<Integer,Void,String>{

		// número de elementos a descargar
		private int num_puntos;
		// ventana de diálogo de progreso
		ProgressDialog progressDialog;

		/* Constructor */
		public descargarElementos(int num){
			// num is the count reported by the server for the download that follows.
			num_puntos = num;
		}

		/* Crea la ventana de diálogo de progreso */
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgress(0);
			// One progress step per record, so the bar is full when the expected count arrives.
			progressDialog.setMax(num_puntos);
			progressDialog.setTitle(getResources().getString(R.string.titulo_actualizando));
			progressDialog.setMessage(getResources().getString(R.string.cuerpo_actualizando));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The dialog cannot be dismissed with the back key. The only way out is the cancel
			// button, which also cancels the task.
			progressDialog.setCancelable(false);
			// comprobación de un posible cancelado en caso de que el usuario lo desee
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.Cancelar), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Cancels through the field, which every start site sets to this same task
					// before execute().
					descargar_elementos.cancel(true);

				}
			});
			progressDialog.show();  
		}

		/* Descarga los elementos de la base de datos del servidor en la tabla auxiliar de la base
		 * de datos local y comprueba que el número de elementos descargados sea igual
		 * al número de elementos esperados */
		@Override
		protected String doInBackground(Integer... params) {

			int downloaded_elements = 0;
			// abre la BD local
			MapaMagnetico mapa_magnetico = new MapaMagnetico(context,"mapamagnetico.sqlite");
			mapa_magnetico.crearMapaMagnetico();
			mapa_magnetico.abrirMapaMagnetico();
			// vacía lo que dejó en la tabla auxiliar una descarga anterior fallida
			mapa_magnetico.myDataBase.execSQL("DELETE FROM puntos_aux");

			try{

				// leer el resultado devuelto por update_database.php
				URL url = new URL("http://servidor-mapas.example:20162/files_php/update_database.php"); 
				HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setConnectTimeout(5000);
				InputStream in = urlConnection.getInputStream();
				InputStreamReader isw = new InputStreamReader(in);
				int data = isw.read();
				// Reply format: fields are separated by '*' and every record ends in '#'. For
				// example "a*b*c*d*e*f*g*h*i#" gives nine fields, stored in the order modulo,
				// azimuth, latitud, longitud, x, y, z, titulo, cuerpo. Characters after the last
				// '#' are never stored.
				String tupla = "";

				// SINTAXIS: * entre campo y campo, # entre registros
				while(data != -1 && isCancelled() == false){
					// isCancelled() is checked once per character, so a cancel stops the download
					// at the next character read.
					char current = (char) data;
					if (current == '#'){

						tupla.substring(0, tupla.length()-1);
						// A record with fewer than nine fields throws on the array index. The
						// catch below ends the loop, the count falls short and the result is
						// "ERROR".
						String tupla_fields[] = tupla.split("\\*");
						// actualizar el progreso de la actualización de puntos
						progressDialog.incrementProgressBy(1);
						// añade la información a la BD local
						ContentValues new_row = new ContentValues();
						new_row.put("modulo",tupla_fields[0]);
						new_row.put("azimuth",tupla_fields[1]);
						new_row.put("latitud",tupla_fields[2]);
						new_row.put("longitud",tupla_fields[3]);
						new_row.put("x",tupla_fields[4]);
						new_row.put("y",tupla_fields[5]);
						new_row.put("z",tupla_fields[6]);
						new_row.put("titulo",tupla_fields[7]);
						new_row.put("cuerpo",tupla_fields[8]);
						mapa_magnetico.myDataBase.insert("puntos_aux", null, new_row);
						tupla = "";
						downloaded_elements++;

					} else{
						// almacena caracteres hasta terminar de leer un elemento de la BD
						tupla += current;
					}
					data = isw.read();
				}
				isw.close();
				urlConnection.disconnect();
				// cerrar la BD local
				mapa_magnetico.close();
			}catch(Exception e){
				// Rows already inserted stay in puntos_aux but never reach puntos, because the
				// count cannot match. The next download empties puntos_aux first.
				e.printStackTrace();
				mapa_magnetico.close();
			}

			// Only an exact match counts as success. Fewer records (a dropped connection or a
			// cancel) and more records both give "ERROR", and puntos is left untouched.
			String resultado;
			// devolver un exito si los elementos descargados se corresponden con el numero de elementos
			if (downloaded_elements == num_puntos){
				resultado = "OK";
			} else
				resultado = "ERROR";
			return resultado;

		}

		/* Actualiza la BB local una vez se han descargado todos los elementos en caso de que se hubiese completado
		 * la descargado y no se hubiese retornado con un error */
		@Override
		protected void onPostExecute(String resultado) {
			// AsyncTask does not call onPostExecute after cancel(true). In that case the cancel
			// button has already closed the dialog and onCancelled runs instead.
			if(resultado.equals("ERROR")){
				// failed 
				AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
				if (resultado.equals("ERROR")){
					// mostrar mensaje de error y causas posibles
					alertbox.setTitle(getResources().getString(R.string.titulo_error_actualizacion));
					alertbox.setMessage(getResources().getString(R.string.cuerpo_error_actualizacion));
					alertbox.setNegativeButton(getResources().getString(R.string.Aceptar),new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();		

						}
					});					
					alertbox.setPositiveButton(getResources().getString(R.string.Reintentar),new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reintentar -> nueva ejecución de la clase
							descargar_elementos = new descargarElementos(num_puntos);
							// The new task is stored in descargar_elementos before it runs,
							// because its cancel button cancels whatever that field refers to.
							descargar_elementos.execute();	

						}
					});
					alertbox.show();

				}

			} else{

				/* añadir resultados a la BD */
				MapaMagnetico mapa_magnetico = new MapaMagnetico(context,"mapamagnetico.sqlite");
				mapa_magnetico.crearMapaMagnetico();
				mapa_magnetico.abrirMapaMagnetico();
				// actualizar diálogo de progreso indicando la inserción en la BB local
				progressDialog.setMessage(getResources().getString(R.string.actualizar_base));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIndeterminate(true);
				// puntos is replaced only after the whole set arrived in puntos_aux. "SELECT *"
				// needs both tables to have the same columns in the same order. puntos_aux is
				// emptied afterwards so the next download starts clean.
				mapa_magnetico.myDataBase.execSQL("DELETE FROM puntos");
				mapa_magnetico.myDataBase.execSQL("INSERT INTO puntos"  + " SELECT * FROM puntos_aux");
				mapa_magnetico.myDataBase.execSQL("DELETE FROM puntos_aux");
				mapa_magnetico.close();
				// reportar que la actualización ha tenido éxito
				Toast toast = Toast.makeText(context, getResources().getString(R.string.actualizacion_correcta), Toast.LENGTH_SHORT);
				toast.show();
				// rellenar el mapa con los nuevos elementos añadidos
				rellenarMapa();

			}

			// Reached on both branches, so the progress dialog closes even when the error dialog
			// is shown.
			progressDialog.dismiss();
		}
		/* Marca como cancelado el proceso de descarga de elementos */
		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(context, getResources().getString(R.string.actualizacion_cancelada), Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	/* Clase auxiliar para la subida asíncrona de puntos del mapa*/
	private class subirPunto extends AsyncTask<Integer,Void,String>{

		/**
		 * Uploads the current point. Only the exact reply "ok" adds it to the local table and to
		 * the map.
		 */
		ProgressDialog progressDialog;

		/* Crea la ventana de diálogo de progreso */
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(getResources().getString(R.string.titulo_subiendo_punto));
			progressDialog.setMessage(getResources().getString(R.string.cuerpo_subiendo_punto));
			// Not cancelable with back. The cancel button below is the only way out.
			progressDialog.setCancelable(false);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.Cancelar), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// sub_punto always refers to the running task, because both start sites assign
					// the result of execute(), which is the task itself.
					sub_punto.cancel(true);

				}
			});
			progressDialog.show();
		}

		/* Sube el punto actual al servidor y devuelve su respuesta, o "ERROR" si falla la conexión */
		@Override
		protected String doInBackground(Integer... params) {
			String resultado;
			MapaMagnetico mapa_magnetico = new MapaMagnetico(context,"mapamagnetico.sqlite");
			mapa_magnetico.crearMapaMagnetico();
			mapa_magnetico.abrirMapaMagnetico();
			try{
				// The values are appended to the query string as they are. titulo is sent as
				// component 0, the same value as modulo.
				String text_url = "http://servidor-mapas.example:20162/files_php/submit_point.php/";
				// generar los parámetros
				text_url += "?titulo=" + punto_magnetico.getComponente_magnetica(0)
						+ "&cuerpo=" + punto_magnetico.componentesToString();
				text_url += "&modulo=" + punto_magnetico.getComponente_magnetica(0)
						+ "&azimuth=" + punto_magnetico.getDiferenciaNorte()
						+ "&latitud=" +punto_magnetico.getCoordenada(0)
						+ "&longitud=" + punto_magnetico.getCoordenada(1);
				text_url += "&x=" + punto_magnetico.getComponente_magnetica(1)
						+ "&y=" + punto_magnetico.getComponente_magnetica(2)
						+ "&z=" + punto_magnetico.getComponente_magnetica(3);
				URL url = new URL(text_url);
				Log.d("Mapa",text_url);
				// leer el resultado devuelto por submit_point.php
				HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setConnectTimeout(5000);
				InputStream in = urlConnection.getInputStream();
				InputStreamReader isw = new InputStreamReader(in);
				int data = isw.read();
				String elementos = "";
				// The whole reply is kept unchanged. Any extra character, such as a trailing
				// newline, makes it differ from "ok".
				while(data != -1){
					char current = (char) data;
					data = isw.read();
					elementos = elementos + current;
				}
				isw.close();
				urlConnection.disconnect();
				resultado = elementos;
				Log.d("Mapa","Resultado de la inserción en el servidor: " + resultado);
				mapa_magnetico.close();

			}catch(Exception e){
				resultado = "ERROR";
				Log.d("Mapa",e.toString());
				mapa_magnetico.close();
			}
			return resultado;
		}

		/* Actualiza la BB local una vez se ha subido el punto y no se ha retornado con un error */
		@Override
		protected void onPostExecute(String resultado) {
			Log.d("Mapa","Acabado: " + resultado);
			// Replies other than "ok" and "ERROR" show no dialog. Only the progress dialog closes.
			if(!resultado.equals("ok")){
				AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
				if (resultado.equals("ERROR")){
					// falló
					alertbox.setTitle(getResources().getString(R.string.titulo_error));
					alertbox.setMessage(getResources().getString(R.string.cuerpo_error));
					alertbox.setNegativeButton(getResources().getString(R.string.Aceptar),new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();		

						}
					});					
					alertbox.setPositiveButton(getResources().getString(R.string.Reintentar),new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sub_punto = (subirPunto) new subirPunto().execute();	

						}
					});
					alertbox.show();
					
				}

			} else{
				// acabó bien
				MapaMagnetico mapa_magnetico = new MapaMagnetico(context,"mapamagnetico.sqlite");
				mapa_magnetico.crearMapaMagnetico();
				mapa_magnetico.abrirMapaMagnetico();
				ContentValues new_row = new ContentValues();
				// Uses the same column names as the downloaded rows, so the point reads back like
				// a server point in rellenarMapa.
				new_row.put("modulo",punto_magnetico.getComponente_magnetica(0));
				new_row.put("azimuth",punto_magnetico.getDiferenciaNorte());
				new_row.put("latitud",punto_magnetico.getCoordenada(0));
				new_row.put("longitud",punto_magnetico.getCoordenada(1));
				new_row.put("x",punto_magnetico.getComponente_magnetica(1));
				new_row.put("y",punto_magnetico.getComponente_magnetica(2));
				new_row.put("z",punto_magnetico.getComponente_magnetica(3));
				new_row.put("titulo",punto_magnetico.magneticotoString());
				new_row.put("cuerpo",punto_magnetico.componentesToString());
				// insert returns -1 on failure. The marker is added only for a stored row, without
				// reloading the whole map.
				long res = mapa_magnetico.myDataBase.insert("puntos", null, new_row);
				mapa_magnetico.close();
				if(res != -1){
					Toast toast = Toast.makeText(context, getResources().getString(R.string.actualizacion_correcta), Toast.LENGTH_SHORT);
					toast.show();
					
					// añade el marcador
					mMap.addMarker(new MarkerOptions()
					.position(new LatLng(punto_magnetico.getCoordenada(0),punto_magnetico.getCoordenada(1)))
					.title(punto_magnetico.magneticotoString())
					.snippet(punto_magnetico.componentesToString())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.flecha_mapa))
					.rotation(punto_magnetico.getDiferenciaNorte())
					);
				}else{
					Toast toast = Toast.makeText(context, getResources().getString(R.string.error_actualizacion), Toast.LENGTH_SHORT);
					toast.show();

				}
			}
			progressDialog.dismiss();
		}

		/* Marca como cancelado el proceso de subida del nuevo punto */
		@Override
		protected void onCancelled() {
			Log.d("Mapa","Cancelado");
			Toast toast = Toast.makeText(context, getResources().getString(R.string.subida_cancelada), Toast.LENGTH_SHORT);
			toast.show();
		}

	}


	/* Clase auxiliar para obtener el número de elementos que hay en la base de datos del servidor*/
	private class numeroPuntos extends AsyncTask<Void,Void,String>{

		/**
		 * Asks the server for its point count and lets the user confirm the download of that many
		 * points.
		 */
		private ProgressDialog progressDialog ;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(getResources().getString(R.string.titulo_conectando));
			progressDialog.setMessage(getResources().getString(R.string.cuerpo_conectando));
			progressDialog.setCancelable(false);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.Cancelar), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Both start sites assign num_ptos before or as the task starts, so this
					// cancels the running request.
					num_ptos.cancel(true);

				}
			});
			progressDialog.show();  
		}

		@Override
		protected String doInBackground(Void... param) {

			// Any exception leaves "ERROR", which shows the connection error dialog with a retry.
			String resultado = "ERROR";
			try{
				// devuelve el resultado de get_num_items.php
				URL url = new URL("http://servidor-mapas.example:20162/files_php/get_num_items.php"); 
				HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setConnectTimeout(5000);
				InputStream in = urlConnection.getInputStream();
				InputStreamReader isw = new InputStreamReader(in);
				int data = isw.read();
				String elementos = "";
				while(data != -1){
					char current = (char) data;
					data = isw.read();
					elementos = elementos + current;
				}
				isw.close();
				urlConnection.disconnect();
				resultado = elementos;
			}catch(Exception e){

			}
			return resultado;


		}

		@Override
		protected void onPostExecute(String resultado){
			// terminó
			progressDialog.dismiss();
			// The progress dialog is closed before the result dialog opens, so both are never
			// shown together.
			AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
			if (resultado.equals("ERROR")){
				// falló
				alertbox.setTitle(getResources().getString(R.string.titulo_error_conexion));
				alertbox.setMessage(getResources().getString(R.string.cuerpo_error_conexion));
				alertbox.setNegativeButton(getResources().getString(R.string.Aceptar),new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();		

					}
				});					
				alertbox.setPositiveButton(getResources().getString(R.string.Reintentar),new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						num_ptos = new numeroPuntos();
						num_ptos.execute();	

					}
				});
			} else{
				// acabó bien

				if (Integer.parseInt(resultado) == 0){
					// no hay elementos en el servidor
					alertbox.setTitle(getResources().getString(R.string.titulo_nopuntos));
					alertbox.setMessage(getResources().getString(R.string.cuerpo_nopuntos));
					if(Integer.parseInt(resultado)!=1)
						alertbox.setNegativeButton(getResources().getString(R.string.Aceptar),new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();		

							}
						});		
				}else{	
					// hay elementos para descargar dar la opción al usuario para que confirme
					alertbox.setTitle(getResources().getString(R.string.titulo_encontrados)+" "+resultado+" "+getResources().getString(R.string.titulo_elementos));
					alertbox.setMessage(getResources().getString(R.string.cuerpo_encontrados));
					// Must be final to be captured by the listener below. The same count becomes
					// the expected total of the download.
					final int aux_resultado = Integer.parseInt(resultado);
					alertbox.setPositiveButton(getResources().getString(R.string.Aceptar),new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							descargar_elementos = new descargarElementos(aux_resultado);
							descargar_elementos.execute();	

						}
					});
					alertbox.setNegativeButton(getResources().getString(R.string.Cancelar),new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();		

						}
					});
				}

			}
			alertbox.show();
		}


		@Override
		protected void onCancelled() {
			Toast toast = Toast.makeText(context, getResources().getString(R.string.actualizacion_cancelada), Toast.LENGTH_SHORT);
			toast.show();
		}

	}

}
