package com.bravetro.tfgmappnetica.nonActivityClasses;

import java.util.Locale;

public class PuntoMagnetico {

    //Posicion x,y del punto en coordenadas decimales.
    private float [] posicion;
    //Modulo en la primera posicion y componentes x,y,z en las siguientes.
    private float []campo_magnetico;
    //Angulo que define la desviacion del punto respecto al norte geografico y norte magnetico.
    private float desviacion_norte;
    private float desviacion_norte_magnetico;


    /**
     * Every field starts at -1 to mean "not set yet". isOk relies on this, so a real reading of
     * exactly -1 also counts as unset.
     */
    public PuntoMagnetico(){
        posicion = new float[2];
        posicion[0]=-1;
        posicion[1]=-1;
        campo_magnetico = new float[4];
        campo_magnetico[0]=-1;
        campo_magnetico[1]=-1;
        campo_magnetico[2]=-1;
        campo_magnetico[3]=-1;
        desviacion_norte = -1;
        desviacion_norte_magnetico = -1;
    }

    public void setPosicion(float x, float y)  {
        posicion[0]=x;
        posicion[1]=y;
    }

    /**
     * The modulus in slot 0 is always recomputed from the three components, e.g. (3, 4, 0) gives
     * 5.
     */
    public void setCampo_magnetico(float x, float y, float z){
        campo_magnetico[1]=x;
        campo_magnetico[2]=y;
        campo_magnetico[3]=z;
        campo_magnetico[0]= (float) Math.sqrt(x*x+y*y+z*z);
    }

    //Modifica la desviacion del norte real de forma independiente al norte magnetico.
    public void setNorteReal(float norte)    {
        desviacion_norte=norte;
    }

    public void setNorteMagnetico(float norte)    {
        desviacion_norte_magnetico=norte;
    }

    //0-->Latitud. 1-->Longitud.
    public float getCoordenada(int t)    {
        float r;
        switch (t){
            case 0:
                r = posicion[0];
                break;
            case 1:
                r = posicion[1];
                break;
            default:
                r = -1;

        }
        return r;
    }

    //0-->Modulo. 1,2,3-->Componentes x,y,z.
    public float getComponente_magnetica(int t){
        float r;
        switch (t){
            case 0:
                r = campo_magnetico[t];
                break;
            case 1:
                r = campo_magnetico[t];
                break;
            case 2:
                r = campo_magnetico[t];
                break;
            case 3:
                r = campo_magnetico[t];
                break;
            default:
                r = -1;
        }
        return r;
    }

    public String magneticotoString(){
        // Locale.ENGLISH forces a dot as the decimal separator whatever the device locale, e.g.
        // "48.25µT".
        String magnetico = String.format(Locale.ENGLISH,"%.2f",campo_magnetico[0]);
        return magnetico + "µT";
    }

    public String  componentesToString(){
        return "("+campo_magnetico[1]+","+campo_magnetico[2]+","+campo_magnetico[3]+")";
    }

    public float getDiferenciaNorte(){
        float diferencia;
        // Both branches give desviacion_norte minus desviacion_norte_magnetico, e.g. real 10 and
        // magnetic 15 give -5.
        if (desviacion_norte>desviacion_norte_magnetico){
             diferencia =  desviacion_norte-desviacion_norte_magnetico;
        }else{
             diferencia = (desviacion_norte_magnetico - desviacion_norte)*-1;
        }
        return diferencia;
    }

    public float getNorteReal(){
        return desviacion_norte;
    }

    public float getNorteMagnetico(){
        return desviacion_norte_magnetico;
    }

    //Media sobre el circulo (senos y cosenos) de las ultimas lecturas del array, redondeada a grados en
    //{-180, 180}: 359 y 1 dan 0 y no 180. Las posiciones aun vacias del principio no cuentan.
    public static float getMediaCircular(float[] valores, int lecturas){
        double seno = 0, coseno = 0;
        for (int i = valores.length - lecturas; i < valores.length; i++){
            seno += Math.sin(Math.toRadians(valores[i]));
            coseno += Math.cos(Math.toRadians(valores[i]));
        }
        return Math.round(Math.toDegrees(Math.atan2(seno, coseno)));
    }



    //Posicion. 0-->Latitud. 1-->Longitud. Devuelve la coordenada en grados, minutos y segundos.
    public String grados(int posicion)    {
        String coordenadas;
        int [] valores_grado = {0, 0, 0};
        double decimal_aux;
        switch (posicion)
        {
            case 0:
            case 1:
                //Grado.
                decimal_aux = this.posicion[posicion];
                valores_grado[0] = (int)decimal_aux;
                //Minuto.
                decimal_aux = this.posicion[posicion]-valores_grado[0];
                valores_grado[1] = Math.abs((int)(decimal_aux*60));
                decimal_aux = Math.abs(decimal_aux*60);
                //Segundo.
                valores_grado[2] = (int)(Math.abs(decimal_aux-valores_grado[1])*60);
                //Final
                coordenadas = Integer.toString(valores_grado[0])+"º "+Integer.toString(valores_grado[1])+"' "+ Integer.toString(valores_grado[2])+"\"";
                break;
            default: coordenadas = "Invalid input";
        }
        return coordenadas;
    }

    /**
     * This checks the position and all four field values, but not the north deviations, so those
     * may still be -1.
     */
    public boolean isOk(){
        if (this.posicion[0]!=-1&&this.posicion[1]!=-1 && this.campo_magnetico[0]!=-1&&this.campo_magnetico[1]!=-1 && this.campo_magnetico[2]!=-1&&this.campo_magnetico[3]!=-1){
            return true;
        }else return false;
    }
}
