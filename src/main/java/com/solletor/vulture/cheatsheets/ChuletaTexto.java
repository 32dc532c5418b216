/*
 * Shows the text of one saved record full screen with the screen kept on; two quick taps swap it
 * for a black screen with a ticking clock, and two more swap back. onCreate reads the record id
 * from the intent extras and keeps the database adapter open only around consultar. The clock
 * runnable runs from onResume until onStop removes it.
 */
package com.solletor.vulture.cheatsheets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

public class ChuletaTexto extends Activity{

	private TextView texto;
	
	private TextView negro;
	
	final Context context = this;
	
	/**
	 * Taps on texto and negro share thisTime and prevTime; two within 400 ms count as a double
	 * tap.
	 */
	protected static final long DOUBLE_CLICK_MAX_DELAY = 400;
	private long thisTime = 0;
	private long prevTime = 0;
	private boolean firstTap = true;
	
	@SuppressWarnings("unused")
	private long id;
	
	private Cursor cursor;
	
	private Handler mHandler = new Handler();
	private int mHour;
	private int mMinute;
	private int mSecond;
	String min;
	String hr;
	String sec;
	
	public int uiOptions;
	public View decorView;
	

	
	private SQLDbAdapter dbAdapter;
	
    /**
     * Writes HH:MM:SS padded to two digits, so 7:4:9 becomes 07:04:09, then posts itself again one
     * second later.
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
            if (min.length() == 1) {
                min = "0" + mMinute;
            }
            if (hr.length() == 1) {
                hr = "0" + mHour;
            }
            if (sec.length() == 1) {
                sec = "0" + mSecond;
            }
            negro.setText(hr + ":"+min+":"+sec);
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

		setContentView(R.layout.chuleta_texto);
		
		final Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Views and the database read are set up only when the intent has extras.
		if(bundle!=null){

		texto = (TextView) findViewById(R.id.tvtexto);

		negro = (TextView) findViewById(R.id.tvnegro);
		 
		texto.setVisibility(View.VISIBLE);
		negro.setVisibility(View.INVISIBLE);

		dbAdapter = new SQLDbAdapter(this);
		dbAdapter.abrir();
		
		if(bundle.containsKey("_id")){
			
			id = bundle.getLong("_id");
			
			consultar(id);
		}
		dbAdapter.cerrar();
		}
	}
	
	/**
	 * Reads only the texto column, straight from the cursor getRegistro returns, so it relies on
	 * that cursor already being on the row.
	 */
	private void consultar(long id){
		
		cursor = dbAdapter.getRegistro(id);
		
		texto.setText(cursor.getString(cursor.getColumnIndex("texto")));
		cursor.close();
	}
	
	/**
	 * Calls 300 ms apart give 300, which is at most 400, and hide the text behind the clock.
	 */
	public void textoclick(View v){

		prevTime = thisTime;
		thisTime = SystemClock.uptimeMillis();
		if ((thisTime - prevTime) <= DOUBLE_CLICK_MAX_DELAY) {   
			negro.setVisibility(View.VISIBLE);
			texto.setVisibility(View.INVISIBLE);
		}
	}
	
	public void negroclick(View v){

		prevTime = thisTime;
		thisTime = SystemClock.uptimeMillis();
		if ((thisTime - prevTime) <= DOUBLE_CLICK_MAX_DELAY) {   
			texto.setVisibility(View.VISIBLE);
			negro.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The first time shown is unpadded until the runnable replaces it a second later.
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    final Calendar c = Calendar.getInstance();
	    mHour = c.get(Calendar.HOUR_OF_DAY);
	    mMinute = c.get(Calendar.MINUTE);
	    mSecond = c.get(Calendar.SECOND);
	    // Display the current time
	    negro.setText(mHour + ":"+mMinute+":"+mSecond);
	    mHandler.postDelayed(mUpdate, 1000);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    // removes any pending posts of callbacks to the runnable
	    // that will prevent it from running further.
	    mHandler.removeCallbacks(mUpdate);
	    
		EasyTracker.getInstance(this).activityStop(this);
	}
}
