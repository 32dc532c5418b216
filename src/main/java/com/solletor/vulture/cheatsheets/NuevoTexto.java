/*
 * Creates a new record of type TEXTO from three fields: subject, title and free text. onCreate
 * opens the database adapter. The save menu item runs guardar, which checks the fields, inserts
 * the row and finishes the activity. onDestroy closes the adapter, and the ad and analytics
 * tracker follow the lifecycle callbacks.
 */
package com.solletor.vulture.cheatsheets;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class NuevoTexto extends ActionBarActivity {

    private EditText materia, titulo, texto;
    private String sMateria, sTitulo;
    private SQLDbAdapter dbAdapter;
    private Cursor cursor;
    //Publicidad
    private AdView adView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuevo_texto);
        
    	//Publicidad
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();        
        adView.loadAd(adRequest);
        
        materia = (EditText)findViewById(R.id.etmateria);
        titulo = (EditText)findViewById(R.id.ettitulo);
        texto = (EditText)findViewById(R.id.ettexto);
       
        // Stays open for guardar's insert and is closed in onDestroy.
        dbAdapter = new SQLDbAdapter(this);
        dbAdapter.abrir();
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
	   
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // flag stays true for save and about. Any other item defers to the superclass.
	    boolean flag = true;
	    switch (item.getItemId()) {
	        case R.id.menu_guarda:
	        	guardar();
	            break;
	        case R.id.menu_acerca:
	        	botoninfo();
	            break;
	        default:
	        	flag = super.onOptionsItemSelected(item);
	            break;
	    }
	    return flag;
	}
	
	public void botoninfo() {    	
    	TextView texto = new TextView(this);
		texto.setText(R.string.info);
		texto.setMovementMethod(LinkMovementMethod.getInstance());
		texto.setGravity(Gravity.CENTER);
		
		AlertDialog alertDialog = new AlertDialog.Builder(this).setPositiveButton("OK", null).setView(texto).create();
		 
		alertDialog.show();
    }
    
    private void guardar() {
    	sMateria = materia.getText().toString();
		sTitulo = titulo.getText().toString();
    	// Only subject and title are checked, so the body text may be empty. If either is empty,
    	// the textonovacio dialog appears and the activity stays open, keeping what was typed.
    	if (sMateria.equals("") || sTitulo.equals("")) {
			
			TextView t1 = new TextView(this);
			t1.setText(R.string.textonovacio);
			t1.setGravity(Gravity.CENTER);
			AlertDialog alertDialog = new AlertDialog.Builder(this).setPositiveButton("OK", null).setView(t1).create();			
			alertDialog.show();
			
		} else {
    		// No "_id" is put, unlike the edit screen, so insert gets only column values. archivo
    		// and all twelve image columns are stored as empty strings.
    		ContentValues reg = new ContentValues();
	        	
	        reg.put("asignatura", materia.getText().toString());
	        reg.put("titulo", titulo.getText().toString());
	        reg.put("texto", texto.getText().toString());
	        // MainActivity compares tipo against "TEXTO" to send edit and view actions to
	        // EditarTexto and ChuletaTexto.
	        reg.put("tipo", "TEXTO");
	        reg.put("archivo", "");
	        reg.put("imagen1", "");
	        reg.put("imagen2", "");
	        reg.put("imagen3", "");
	        reg.put("imagen4", "");
	        reg.put("imagen5", "");
	        reg.put("imagen6", "");		        
	        reg.put("imagen7", "");
	        reg.put("imagen8", "");
	        reg.put("imagen9", "");
	        reg.put("imagen10", "");
	        reg.put("imagen11", "");
	        reg.put("imagen12", "");

	        dbAdapter.insert(reg);

	        Toast.makeText(this, R.string.chuletaCreada, Toast.LENGTH_LONG).show();
	        // finish runs right after the toast is queued. The toast still shows over the screen
	        // underneath.
	        finish();
    	}
    }
	
	//GOOGLE ANALYTICS
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	//PUBLICIDAD ---------------------------------------------------------------------------------------------
	
		@Override
		public void onPause() {
			adView.pause();
			super.onPause();
		}
		
		@Override
		public void onResume() {
			super.onResume();
			adView.resume();
		}
		
		@Override
		public void onDestroy() {
			adView.destroy();
			// The adapter is closed before super.onDestroy, once it is no longer needed for
			// saving.
			dbAdapter.cerrar();
			super.onDestroy();
		}
}
