/*
 * Lets the user edit a text record. onCreate opens SQLDbAdapter and, given an "_id" extra,
 * consultar fills the subject, title and body fields from that row. guardar writes the edited
 * values back under the same id with tipo "TEXTO", blanking the file column and all twelve image
 * columns, then closes the screen; onDestroy closes the adapter.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class EditarTexto extends ActionBarActivity {

    private EditText materia, titulo, texto;
    private Cursor cursor;
    private long id;
    private String sTitulo, sMateria;
    private SQLDbAdapter dbAdapter;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuevo_texto);
        // The ad is set up before the extras check, so the lifecycle callbacks can always use
        // adView.
        adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        // Without extras, the three fields and the adapter stay null.
        if (extra != null) {
        materia = (EditText) findViewById(R.id.etmateria);
        titulo = (EditText) findViewById(R.id.ettitulo);
        texto = (EditText) findViewById(R.id.ettexto);
        dbAdapter = new SQLDbAdapter(this);
        dbAdapter.abrir();
        // Without an "_id" extra, id keeps its default of 0 and the fields start empty.
        if (extra.containsKey("_id")) {
            id = extra.getLong("_id");
            consultar(id);
        }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean devuelve = true;
        switch (item.getItemId()) {
            case R.id.menu_guarda:
                guardar();
                break;
            case R.id.menu_acerca:
                botoninfo();
                break;
            default:
                devuelve = super.onOptionsItemSelected(item);
                break;
        }
        return (devuelve);
    }
    /**
     * Shows the info text in a dialog with tappable links, as the image editor does.
     */
    public void botoninfo() {
        TextView texto = new TextView(this);
        texto.setText(R.string.info);
        texto.setMovementMethod(LinkMovementMethod.getInstance());
        texto.setGravity(Gravity.CENTER);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setPositiveButton("OK", null)
                .setView(texto)
                .create();
        alertDialog.show();
    }
    private void consultar(long id) {
        cursor = dbAdapter.getRegistro(id);
        materia.setText(cursor.getString(cursor.getColumnIndex("asignatura")));
        titulo.setText(cursor.getString(cursor.getColumnIndex("titulo")));
        texto.setText(cursor.getString(cursor.getColumnIndex("texto")));
        // Closed once the three values are copied into the views.
        cursor.close();
    }
    private void guardar() {
        sMateria  = materia.getText().toString();
        sTitulo = titulo.getText().toString();
        // Only the subject and title must be non-empty; an empty body is saved as it is.
        if (!(sMateria.equals("")) && !(sTitulo.equals(""))) {
            ContentValues reg = new ContentValues();
            reg.put("_id", id);
            reg.put("asignatura", materia.getText().toString());
            reg.put("titulo", titulo.getText().toString());
            reg.put("texto", texto.getText().toString());
            // Saving as TEXTO always blanks the file and image columns, so any picture paths the
            // row held are removed from it.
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
            dbAdapter.update(reg);
            Toast.makeText(this, R.string.chuletaCreada, Toast.LENGTH_LONG).show();
            // Closes the screen right after the update and its confirmation toast.
            finish();
        } else {
            TextView t1 = new TextView(this);
            t1.setText(R.string.textonovacio);
            t1.setGravity(Gravity.CENTER);
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setPositiveButton("OK", null)
                    .setView(t1)
                    .create();
            alertDialog.show();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Reports the visible period to the analytics tracker; onStop ends it.
        EasyTracker.getInstance(this).activityStart(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
    @Override
    public void onPause() {
        // The ad is paused before the superclass call and resumed after it.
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
        // The adapter is opened only when the intent carries extras.
        if (dbAdapter != null) {dbAdapter.cerrar();}
        super.onDestroy();
    }
}
