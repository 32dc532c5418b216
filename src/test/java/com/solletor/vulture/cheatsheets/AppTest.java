package com.solletor.vulture.cheatsheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app from MainActivity as a user would: the list, its menu and dialogs, and the
 * screens that it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<MainActivity> lista;

    /** Starts the app as its launcher does. */
    protected MainActivity abrirApp() {
        lista = Robolectric.buildActivity(MainActivity.class).setup();
        return lista.get();
    }

    /** Saves a sheet through the app's own adapter, as a screen would. */
    protected long guardarHoja(String titulo, String tipo, String texto, String archivo, String... imagenes) {
        ContentValues reg = new ContentValues();
        reg.put("asignatura", "Physics");
        reg.put("titulo", titulo);
        reg.put("texto", texto);
        reg.put("tipo", tipo);
        reg.put("archivo", archivo);
        for (int i = 0; i < 12; i++) {
            reg.put("imagen" + (i + 1), i < imagenes.length ? imagenes[i] : "");
        }
        return baseDeDatos().insert(reg);
    }

    /** The row of this sheet, as the app reads it. */
    protected Cursor fila(long id) {
        return baseDeDatos().getRegistro(id);
    }

    private SQLDbAdapter db;

    /** The app's own adapter, opened once a test. */
    private SQLDbAdapter baseDeDatos() {
        if (db == null) {
            db = new SQLDbAdapter(RuntimeEnvironment.getApplication()).abrir();
        }
        return db;
    }

    /** The screen that the activity started last, created from its intent; the list is left. */
    protected <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        T pantalla = Robolectric.buildActivity(clase, intent).setup().get();
        if (desde == lista.get()) {
            lista.pause().stop();
        }
        return pantalla;
    }

    /** Menu "new", then the kind of sheet: 0 text, 1 TXT file, 2 images. */
    protected <T extends Activity> T nueva(int tipo, Class<T> clase) {
        shadowOf(lista.get()).clickMenuItem(R.id.menu_nuevo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(tipo);
        return siguiente(lista.get(), clase);
    }

    /** Taps the sheet at pos and returns the dialog that it shows. */
    protected AlertDialog tocarHoja(int pos) {
        ListView vista = lista.get().lista;
        vista.performItemClick(null, pos, vista.getAdapter().getItemId(pos));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the sheet at pos and picks 1 edit or 2 view. */
    protected <T extends Activity> T abrirHoja(int pos, int opcion, Class<T> clase) {
        shadowOf(tocarHoja(pos)).clickOnItem(opcion);
        return siguiente(lista.get(), clase);
    }

    /**
     * Back on the list: each row as "title / subject". On a device the restart requeries the
     * list's managed cursor; Robolectric's shadow keeps managed cursors to itself, so the test
     * requeries them as the platform would.
     */
    protected List<String> volverALista() {
        lista.restart();
        for (Cursor cursor : shadowOf(lista.get()).getManagedCursors()) {
            cursor.requery();
        }
        lista.resume();
        return filas();
    }

    protected List<String> filas() {
        ListView vista = lista.get().lista;
        ListAdapter adapter = vista.getAdapter();
        List<String> filas = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View fila = adapter.getView(i, null, vista);
            filas.add(texto(fila, android.R.id.text1) + " / " + texto(fila, android.R.id.text2));
        }
        return filas;
    }

    protected static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    protected static void escribir(Activity pantalla, int id, String texto) {
        ((EditText) pantalla.findViewById(id)).setText(texto);
    }

    /** Presses a button of the dialog and lets its answer run. */
    protected static void pulsar(AlertDialog dialogo, int boton) {
        dialogo.getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the notice that the last dialog shows. */
    protected static String aviso() {
        return ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
    }

    protected static String cadena(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Two quick taps on the sheet show the ticking clock, two quick taps on it bring the sheet back. */
    protected static void comprobarReloj(TextView hoja, TextView reloj) {
        esperar(1000);
        assertTrue(reloj.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        hoja.performClick();
        esperar(500);
        hoja.performClick();
        assertEquals("a slow second tap is no double tap", View.INVISIBLE, reloj.getVisibility());
        hoja.performClick();
        assertEquals(View.VISIBLE, reloj.getVisibility());
        assertEquals(View.INVISIBLE, hoja.getVisibility());
        reloj.setText("");
        esperar(1000);
        assertTrue("the clock ticks", reloj.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        reloj.performClick();
        reloj.performClick();
        assertEquals(View.VISIBLE, hoja.getVisibility());
        assertEquals(View.INVISIBLE, reloj.getVisibility());
    }

    protected static void esperar(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
