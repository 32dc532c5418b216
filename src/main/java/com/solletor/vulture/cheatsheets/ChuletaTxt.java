/*
 * Shows the contents of a stored text file full screen and lets the user swap it for a black clock
 * view. onCreate takes the "_id" extra, looks up that record through SQLDbAdapter, and passes the
 * record's "archivo" column as a file path to consultar. consultar decodes the file with
 * convierteCharset, or shows a blocking dialog that closes the activity if the file is missing.
 * textoclick and negroclick swap which of the two views is visible. The clock is driven by a
 * Handler: onResume starts the ticks and onStop removes them.
 */
package com.solletor.vulture.cheatsheets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class ChuletaTxt extends Activity{
	 final Context context = this;
		 private TextView texto;
		 private TextView negro;
		 private SQLDbAdapter dbAdapter;
		 private Cursor cursor;
	     private long id;
	     
	    private int mHour;
	    private int mMinute;
	    private int mSecond;
	    String min;
	    String hr;
	    String sec;
	    
	    /**
	     * These hold the uptime of the last two taps and are shared by textoclick and negroclick.
	     * A tap on one view followed quickly by a tap on the other is therefore also treated as a
	     * double tap.
	     */
	    private long thisTime = 0, prevTime = 0;
		private boolean firstTap = true;
	    
	    /**
	     * Two taps count as a double tap only if they are at most this many milliseconds apart.
	     */
	    protected static final long DOUBLE_CLICK_MAX_DELAY = 400;
	 
	    private Handler mHandler = new Handler();
	 
	    /**
	     * Formats the current time as HH:MM:SS and reposts itself one second later. A single post
	     * keeps the clock ticking until onStop removes the callback.
	     */
	    private Runnable mUpdate = new Runnable() {
	        public void run() {
	            final Calendar c = Calendar.getInstance();
	            mHour = c.get(Calendar.HOUR_OF_DAY);
	            mMinute = c.get(Calendar.MINUTE);
	            mSecond = c.get(Calendar.SECOND);
	 
	            min = "" + mMinute;
	        	hr = "" + mHour;
	        	sec = "" + mSecond;
	        	
	        	// Each field is zero-padded to two digits. For example, minute 5 gives "5", which
	        	// has length 1, so it becomes "05"; 9:05:07 is shown as "09:05:07".
	        	if(min.length() == 1)
	        		min = "0" + mMinute;
	         	if(hr.length() == 1)
	         		hr = "0" + mHour;
	            if(sec.length() == 1)
	             	sec = "0" + mSecond;
	        	
	            negro.setText(hr + ":" + min + ":" + sec);
	 
	            // 1000 milliseconds = 1 second
	            mHandler.postDelayed(this, 1000);
	        }
	    };
	    
	    @Override
		protected void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	        	WindowManager.LayoutParams.FLAG_FULLSCREEN);    
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        setContentView(R.layout.chuleta_txt);
	        
	        // Capturamos el identificador recibido en el intent
	        Intent intent = getIntent();
	        Bundle extra = intent.getExtras();
	        // The views and the database are set up only when extras are present. The text view
	        // starts visible and the clock starts hidden.
	        if (extra != null) {
	        texto = (TextView)findViewById(R.id.tvtexto);
	        negro = (TextView)findViewById(R.id.tvnegro);
	        texto.setVisibility(View.VISIBLE);
	        negro.setVisibility(View.INVISIBLE);
	        
	        //Creamos nuestro adapter
	        dbAdapter = new SQLDbAdapter(this);
	        //Abrimos la conexión
	        dbAdapter.abrir();
		 		   // The record is queried only when "_id" is supplied. The adapter is closed
		 		   // afterwards whether or not a query ran.
		 		   if (extra.containsKey("_id")) {
		 			   id =  extra.getLong("_id");	  
				 	   consultar(id);
				 	}
		 		   dbAdapter.cerrar();
		 	 }
	         }
	    
	    private void consultar(long id){   
	    	  //Obtenemos el registro completo 
	          //según su identificador
	    	  cursor= dbAdapter.getRegistro(id);    
	      	  // The record's "archivo" column holds the path of the text file to display.
	      	  File archivo = new File(cursor.getString(cursor.getColumnIndex("archivo")));
	      if (archivo.exists()) {  
	    	   texto.setText(convierteCharset(archivo.getPath()));
	    	   
	      }
	      else  {
	    	   // The dialog cannot be cancelled, so the user must press Ok, which finishes the
	    	   // activity.
	    	   TextView txt = new TextView(this);
	    	   txt.setText(R.string.noexistetxt);
	    	   txt.setGravity(Gravity.CENTER);
	           AlertDialog.Builder alertDialog =
		            new AlertDialog.Builder(this)
		            .setView(txt)                                                                              
		            .setCancelable(false)
		            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		      	            ChuletaTxt.this.finish();
		      	        }
		      	    });
	             alertDialog.create();
	         	 alertDialog.show();
      		}
	      // The cursor is closed on both branches, whether the file existed or not.
	      cursor.close();
	    }
	    
	    public void textoclick(View view) {
			prevTime = thisTime;
			thisTime = SystemClock.uptimeMillis();
			// For example, taps at uptime 1000 and 1300 differ by 300, which is at most 400, so
			// the text is hidden and the clock is shown.
			if (thisTime - prevTime <= DOUBLE_CLICK_MAX_DELAY) {
				negro.setVisibility(View.VISIBLE);
				texto.setVisibility(View.INVISIBLE);
			}
		}
	    
	    public void negroclick(View view) {
			prevTime = thisTime;
			thisTime = SystemClock.uptimeMillis();
			if (thisTime - prevTime <= DOUBLE_CLICK_MAX_DELAY) {
				texto.setVisibility(View.VISIBLE);
				negro.setVisibility(View.INVISIBLE);
			}
		}
	    
	    /**
	     * Reads the whole file into a byte array sized by the file's length and lets ICU's
	     * CharsetDetector guess its encoding, then decodes with the guess. If no match is found or
	     * the detected name is unsupported, it falls back to the platform default charset. If
	     * reading or detection throws, it returns null.
	     */
	    public static String convierteCharset(String filePath) {
	          String answer = null; byte[] fileData;
	               try { File file = new File(filePath);
	                          fileData = new byte[(int)file.length()];
	                          DataInputStream dis = new DataInputStream(new FileInputStream(file));
	                          dis.readFully(fileData);  dis.close();           	                
	                          CharsetDetector detector = new CharsetDetector();
	                          detector.setText(fileData);
	                          CharsetMatch cm = detector.detect();
	                          if (cm != null) {try {  answer = new String(fileData, cm.getName());} catch(UnsupportedEncodingException e){}
	          }
	     } catch(Exception e){  e.printStackTrace(); return answer; }
	     if (answer == null) {//si falla la detección, usamos el charset por defecto
	     try {   answer = new String(fileData);} catch(Exception e){ e.printStackTrace(); } } return answer;}
	    @Override
	    
		protected void onResume() {
	    	super.onResume();
			final Calendar c = Calendar.getInstance();
	        mHour = c.get(Calendar.HOUR_OF_DAY);
	        mMinute = c.get(Calendar.MINUTE);
	        mSecond = c.get(Calendar.SECOND);

	        // set current time into textview
	        negro.setText(mHour + ":" + mMinute + ":" + mSecond);

	        // these calls to the handler are what cause the update. If they are left out, then the run method will only be called the once for initialization
	        mHandler.postDelayed(mUpdate, 1000);

			}
		 public void onStart() {
		    	super.onStart();
		    	// Starts the analytics session that the matching call in onStop ends.
		    	EasyTracker.getInstance(this).activityStart(this);
		    }
		 protected void onStop() {
				super.onStop();

				// Eliminar las llamadas pendientes del Runnable
				mHandler.removeCallbacks(mUpdate);
				
				EasyTracker.getInstance(this).activityStop(this);
			}

}
