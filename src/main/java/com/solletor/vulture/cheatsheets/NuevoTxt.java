/*
 * Creates a new record of type TXT that stores the path of a .txt file instead of body text. The
 * open button launches FileChooser with a .txt filter, and onActivityResult keeps the returned
 * path in fileSelected and shows it in tarchivo. The save menu item runs guardar, which needs
 * subject, title and a shown path, then inserts through the adapter opened in onCreate and
 * finishes. onDestroy closes the adapter.
 */
package com.solletor.vulture.cheatsheets;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class NuevoTxt extends ActionBarActivity {

    private EditText materia, titulo;
    private Button boton;
    private TextView tarchivo;
    private String sTarchivo;
    private String sMateria, sTitulo;
    private SQLDbAdapter dbAdapter;
    private Cursor cursor;
    /**
     * Request code that ties the chooser launch in botonAbrir to the check in onActivityResult.
     */
    private final static int FILE_CHOOSER = 0;
    /**
     * Path from the last successful pick, or null before any pick. guardar stores this value, not
     * the label text, in archivo.
     */
    private String fileSelected;
    //Publicidad
    private AdView adView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuevo_txt);
        
    	//Publicidad
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();        
        adView.loadAd(adRequest);
        
        materia = (EditText)findViewById(R.id.etmateria);
        titulo = (EditText)findViewById(R.id.ettitulo);
        boton = (Button)findViewById(R.id.btabrir);
        tarchivo = (TextView)findViewById(R.id.tarchivo);
        
        dbAdapter = new SQLDbAdapter(this);
        dbAdapter.abrir();
        
        // The button's click goes through botonAbrir, so the chooser opens only on demand and
        // never on start.
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	botonAbrir();
            }
        });
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
	   
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
    	
    	// An empty subject or title shows the textonovacio dialog and nothing is inserted. Fields
    	// made only of spaces count as filled.
    	if (sMateria.equals("") || sTitulo.equals("")) {
			
			TextView t1 = new TextView(this);
			t1.setText(R.string.textonovacio);
			t1.setGravity(Gravity.CENTER);
			AlertDialog alertDialog = new AlertDialog.Builder(this).setPositiveButton("OK", null).setView(t1).create();			
			alertDialog.show();
			
		} else {
			sTarchivo = tarchivo.getText().toString();
			// The shown label is checked to confirm a file was chosen. If it is empty, the
			// txtnovacio dialog appears and nothing is inserted.
			if(sTarchivo.equals("")) {
				TextView t2 = new TextView(this);
				t2.setText(R.string.txtnovacio);
				t2.setGravity(Gravity.CENTER);
				AlertDialog alertDialog = new AlertDialog.Builder(this).setPositiveButton("OK", null).setView(t2).create();				
				alertDialog.show();
				
			} else {
			
				ContentValues reg = new ContentValues();
		        
		        reg.put("asignatura", materia.getText().toString());
		        reg.put("titulo", titulo.getText().toString());
		        reg.put("texto", "");
		        // With tipo "TXT", MainActivity opens EditarTxt or ChuletaTxt for this record.
		        reg.put("tipo", "TXT");
		        reg.put("archivo", fileSelected);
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
	
		        // Columns not tied to a file, texto and the twelve image columns, are inserted as
		        // empty strings, matching the row shape EditarTxt writes back.
		        dbAdapter.insert(reg);
	
		        Toast.makeText(this, R.string.chuletaCreada, Toast.LENGTH_LONG).show();
		        finish();
			}
		}
    }
	
    //Boton abrir archivo
    public void botonAbrir() {
    	// Sends a one-entry extension list under "filterFileExtension". The chooser's reply comes
    	// back to onActivityResult.
    	Intent intent = new Intent(this,FileChooser.class);
	    ArrayList<String> extensions = new ArrayList<String>();
	    extensions.add(".txt");
	    intent.putStringArrayListExtra("filterFileExtension", extensions);
	    startActivityForResult(intent, FILE_CHOOSER);
	}
    
    //Recibo el intent del explorador de archivos y paso el path
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For example, a pick returns RESULT_OK with the path under "fileSelected", which updates
        // both fileSelected and the label. Backing out changes neither, and a second pick
        // overwrites the first.
        if (requestCode == FILE_CHOOSER && resultCode == RESULT_OK) {
            fileSelected = data.getStringExtra("fileSelected");
            tarchivo.setText(fileSelected);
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
			// The ad is destroyed and the adapter closed before the superclass teardown runs.
			adView.destroy();
			dbAdapter.cerrar();
			super.onDestroy();
		}
}
