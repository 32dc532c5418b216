package com.solletor.vulture.cheatsheets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class MainActivity extends ActionBarActivity {
	
	/**
	 * Consecutive ids start at Menu.FIRST so they never collide with each other.
	 */
	public static final int C_VISUALIZAR = Menu.FIRST;
	public static final int C_EDITAR = Menu.FIRST + 1;
	public static final int C_ELIMINAR = Menu.FIRST + 2;
		
	public String item1, item2, item3;
	public String borrar, ver, editar;
	public Cursor cursor;
	public ListView lista;
	public SQLDbAdapter dbAdapter;
	public SQLCursorAdapter sqlAdapter;
	private AdView adView;	
	private StartAppAd startAppAd = new StartAppAd(this);	
	public Context ctx = this;	
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        //START APP
        StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);        
        // The StartApp SDK is initialised before the layout is inflated.
        setContentView(R.layout.activity_main);
        
        //Publicidad
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();        
        adView.loadAd(adRequest);
        
        item1 = getString(R.string.alert_1);
        item2 = getString(R.string.alert_2);
        item3 = getString(R.string.alert_3);
        borrar = getString(R.string.borrar);
        editar = getString(R.string.editar);
        ver = getString(R.string.ver);
        
        //Visualizar lista de items creados
        lista = (ListView)findViewById(android.R.id.list);
        
        //Acceso a la base de datos
        dbAdapter = new SQLDbAdapter(this);
        dbAdapter.abrir();
        
        consultar();
        
        //Menu contextual
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// For a cursor-backed list, id is the row's "_id", which is passed on to the edit,
			// view and delete screens.
			public void onItemClick(AdapterView<?> parent, View view, int pos, final long id) {
				//Situar el cursor en el elemento pulsado
				cursor.moveToPosition(pos);
				// The order of this array fixes the switch below: 0 deletes, 1 edits, 2 views.
				final String[] opciones = {borrar, editar, ver};
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				// moveToPosition above must run first, or the title and type would come from
				// whatever row the cursor last pointed at.
				builder.setTitle(cursor.getString(cursor.getColumnIndex("titulo")));
				builder.setItems(opciones, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int elegido) {
						// Only "TEXTO", "TXT" and "IMAGEN" open a screen. Any other stored type
						// makes the choice do nothing.
						switch(elegido){
						case 0:
							borrar(id);
						break;
						case 1:
							//Comprobar tipo de dato
							String tipo = cursor.getString(cursor.getColumnIndex("tipo"));

						    //Si es un documento de texto
						    if(tipo.equals("TEXTO")) {
						    	
						    	//Crear un Intent para arrancar una nueva Activity
					        	Intent editarTexto = new Intent(ctx, EditarTexto.class);
	
					        	//Añadir información
					        	editarTexto.putExtra("_id", id);
	
					        	//Arrancar Activity
					        	startActivity(editarTexto);
						    }
						    
						    //Si es un archivo .txt
						    if(tipo.equals("TXT")) {
						    	
						    	//Crear un Intent para arrancar una nueva Activity
					        	Intent editarTxt = new Intent(ctx, EditarTxt.class);
	
					        	//Añadir información
					        	editarTxt.putExtra("_id", id);
	
					        	//Arrancar Activity
					        	startActivity(editarTxt);
						    }
						    
						    //Si es una imagen
						    if(tipo.equals("IMAGEN")) {
						    	
						    	//Crear un Intent para arrancar una nueva Activity
					        	Intent editarImagen = new Intent(ctx, EditarImagen.class);
	
					        	//Añadir información
					        	editarImagen.putExtra("_id", id);
	
					        	//Arrancar Activity
					        	startActivity(editarImagen);
						    }
						    
						break;
						// Same type check as editing, but opens the read-only sheet screens.
						case 2:
							//Comprobar tipo de dato
							String tipo2 = cursor.getString(cursor.getColumnIndex("tipo"));

						    //Si es un documento de texto
						    if(tipo2.equals("TEXTO")) {
						    	
						    	//Crear un Intent para arrancar una nueva Activity
					        	Intent chuletaTexto = new Intent(ctx, ChuletaTexto.class);
	
					        	//Añadir información
					        	chuletaTexto.putExtra("_id", id);
	
					        	//Arrancar Activity
					        	startActivity(chuletaTexto);
						    }
						    
						    //Si es un archivo .txt
						    if(tipo2.equals("TXT")) {
						    	
						    	//Crear un Intent para arrancar una nueva Activity
					        	Intent chuletaTxt = new Intent(ctx, ChuletaTxt.class);
	
					        	//Añadir información
					        	chuletaTxt.putExtra("_id", id);
	
					        	//Arrancar Activity
					        	startActivity(chuletaTxt);
						    }
						    
						    //Si es una imagen
						    if(tipo2.equals("IMAGEN")) {
						    	
						    	//Crear un Intent para arrancar una nueva Activity
					        	Intent chuletaImagen = new Intent(ctx, ChuletaImagen.class);
	
					        	//Añadir información
					        	chuletaImagen.putExtra("_id", id);
	
					        	//Arrancar Activity
					        	startActivity(chuletaImagen);
						    }
						    
						break;
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
        
        // Registers the list for a long-press context menu, separate from the tap dialog above.
        registerForContextMenu(lista);
        
        RateApp.app_launched(this);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean flag = true;
	    switch (item.getItemId()) {
	        case R.id.menu_nuevo:
	        	//Menu para decidir que tipo de chuleta se crea
	        	final String[] opciones = {item1, item2, item3};
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	builder.setTitle(R.string.alert_titulo);
	        	builder.setItems(opciones, new DialogInterface.OnClickListener() {
	        	    public void onClick(DialogInterface dialog, int elegido) {        	    	
	        	        switch(elegido) {        	        
	        	        	case 0:
	        	        		Intent nuevoTexto = new Intent(ctx, NuevoTexto.class);				//Crear un Intent para arrancar una nueva Activity
	        	        		startActivity(nuevoTexto);											//Arrancar la Activity
	        	        	break;
	        	        	case 1:	        	        		
	        	        		Intent nuevoTxt = new Intent(ctx, NuevoTxt.class);					//Crear un Intent para arrancar una nueva Activity
	        	        		startActivity(nuevoTxt);											//Arrancar la Activity
	        	        	break;
	        	        	case 2:
	        	        		Intent nuevoImagen = new Intent(ctx, NuevoImagen.class);			//Crear un Intent para arrancar una nueva Activity
	        	        		startActivity(nuevoImagen);											//Arrancar la Activity	        	        		
	        	        	break;
	        	        }
	        	    }
	        	});
	        	AlertDialog alert = builder.create();
	        	alert.show();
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
    
    private void consultar() {
        //Declarar nuevo cursor
        cursor = dbAdapter.getCursor();
        // A managed cursor follows the activity lifecycle. Each call to consultar replaces both
        // the cursor and the adapter.
        startManagingCursor(cursor);
        
        //Crear un Adaptador para convertir el cursor en listas
        sqlAdapter = new SQLCursorAdapter(MainActivity.this, cursor);
        
        //Asignar el adaptador a la ListView
        lista.setAdapter(sqlAdapter);
    }
    
    private void borrar(final long id) {
        //Cuadro de dialogo para confirmar el borrado
        AlertDialog.Builder dialogEliminar = new AlertDialog.Builder(this);
        dialogEliminar.setIcon(android.R.drawable.ic_dialog_alert);
        dialogEliminar.setTitle(getResources().getString(R.string.borrar));
        dialogEliminar.setMessage(getResources().getString(R.string.eliminar_mensaje));
        // The dialog cannot be dismissed by back or an outside tap, so the user must answer yes or
        // no.
        dialogEliminar.setCancelable(false);
        dialogEliminar.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int boton) {
                // The row is deleted only on "yes". The list is then re-queried so the removed
                // item disappears.
                dbAdapter.delete(id);
                consultar();
            }
        });
        dialogEliminar.setNegativeButton(R.string.no, null);
        dialogEliminar.show();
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
	
	   //Implementación del método onbackpressed
	   @Override
	   public void onBackPressed() {
	       // The StartApp hook runs before super, which finishes the activity.
	       startAppAd.onBackPressed(); // StartApp Ad
	       super.onBackPressed();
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
			// The StartApp hook runs after super.onResume, the same as the banner.
			startAppAd.onResume();
		}
		
		@Override
		public void onDestroy() {
			adView.destroy();
			super.onDestroy();
			// Closed after super.onDestroy(), which closes the managed cursor.
			dbAdapter.cerrar();
		}
}
