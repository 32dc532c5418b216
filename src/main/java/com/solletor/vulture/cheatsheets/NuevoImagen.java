/*
 * Collects a subject, a title and pictures chosen from the system gallery, then saves them as one
 * new row through SQLDbAdapter. The twelve slot handlers all call elegirImagen, which records the
 * slot in nImagen and starts the gallery pick. When the pick returns, onActivityResult looks up
 * the file path, decodes a small preview with cargaImagen, and stores the path in dirs only if
 * decoding worked. The save menu item runs guardar, which checks the fields and inserts the row.
 * The database adapter is opened in onCreate and closed in onDestroy, and the ad view is paused,
 * resumed and destroyed along with the activity.
 */
package com.solletor.vulture.cheatsheets;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Creates an image-type sheet: subject, title and up to twelve pictures picked from the gallery,
 * inserted as a new row. Slot N pairs the view imagenN with the path dirs[N - 1], and an empty
 * string marks an empty slot.
 */
public class NuevoImagen extends ActionBarActivity {

    /**
     * Request code for the gallery pick; onActivityResult ignores any result that does not carry
     * it.
     */
    private static final int CODIGO = 1;
    /**
     * Slot numbers follow this order, so IDS[0] is slot 1. Its length of twelve sizes imagenes and
     * dirs, and it must match the twelve imagenN columns that guardar writes.
     */
    private static final int[] IDS = {R.id.imagen1, R.id.imagen2, R.id.imagen3, R.id.imagen4, R.id.imagen5, R.id.imagen6, R.id.imagen7, R.id.imagen8, R.id.imagen9, R.id.imagen10, R.id.imagen11, R.id.imagen12};

    private EditText materia, titulo;
    private final ImageView[] imagenes = new ImageView[IDS.length];
    /**
     * Holds one picture path per slot, with "" for an empty slot. It is filled with "" in
     * onCreate, so it never holds null before guardar reads it.
     */
    private final String[] dirs = new String[IDS.length];
    /** Slot (1 to 12) that the gallery was opened for. */
    private int nImagen;
    /**
     * Stays open from onCreate until onDestroy, so guardar can insert at any time in between.
     */
    private SQLDbAdapter dbAdapter;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuevo_imagen);
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        materia = (EditText) findViewById(R.id.etmateria);
        titulo = (EditText) findViewById(R.id.ettitulo);
        for (int i = 0; i < IDS.length; i++) {
            imagenes[i] = (ImageView) findViewById(IDS[i]);
        }
        // guardar calls equals on each entry, so an entry left null would throw a
        // NullPointerException instead of counting as empty.
        Arrays.fill(dirs, "");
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
        // Items handled here report true; any other item takes whatever the superclass returns.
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
        // The info text contains links, and LinkMovementMethod makes them tappable; aviso returns
        // its view so this can be set after the dialog is built.
        aviso(R.string.info).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows a notice with an OK button and returns its text view.
     */
    private TextView aviso(int mensaje) {
        TextView texto = new TextView(this);
        texto.setText(mensaje);
        texto.setGravity(Gravity.CENTER);
        new AlertDialog.Builder(this).setPositiveButton("OK", null).setView(texto).create().show();
        return texto;
    }

    /**
     * Subject and title must be filled and at least one slot must hold a picture; the row is
     * then inserted without "_id", as a new sheet.
     */
    private void guardar() {
        // Only the exact empty string is rejected, so a title made only of spaces is accepted.
        if (materia.getText().toString().equals("") || titulo.getText().toString().equals("")) {
            aviso(R.string.textonovacio);
            return;
        }
        // vacio stays true only while every slot is "". For example, with dirs {"", "/a.jpg", "",
        // ...} it turns false at slot 2 and stays false.
        boolean vacio = true;
        for (String dir : dirs) {
            vacio = vacio && dir.equals("");
        }
        if (vacio) {
            aviso(R.string.imagennovacio);
            return;
        }
        ContentValues reg = new ContentValues();
        reg.put("asignatura", materia.getText().toString());
        reg.put("titulo", titulo.getText().toString());
        // An image sheet has no text and no .txt file, so both columns get "" rather than null.
        reg.put("texto", "");
        // "IMAGEN" must match the type MainActivity checks to open EditarImagen and ChuletaImagen.
        reg.put("tipo", "IMAGEN");
        reg.put("archivo", "");
        // Writes imagen1 to imagen12 from dirs[0] to dirs[11]; empty slots are stored as "".
        for (int i = 0; i < dirs.length; i++) {
            reg.put("imagen" + (i + 1), dirs[i]);
        }
        dbAdapter.insert(reg);
        Toast.makeText(this, R.string.chuletaCreada, Toast.LENGTH_LONG).show();
        finish();
    }

    public void imagen1(View view) {
        elegirImagen(1);
    }

    public void imagen2(View view) {
        elegirImagen(2);
    }

    public void imagen3(View view) {
        elegirImagen(3);
    }

    public void imagen4(View view) {
        elegirImagen(4);
    }

    public void imagen5(View view) {
        elegirImagen(5);
    }

    public void imagen6(View view) {
        elegirImagen(6);
    }

    public void imagen7(View view) {
        elegirImagen(7);
    }

    public void imagen8(View view) {
        elegirImagen(8);
    }

    public void imagen9(View view) {
        elegirImagen(9);
    }

    public void imagen10(View view) {
        elegirImagen(10);
    }

    public void imagen11(View view) {
        elegirImagen(11);
    }

    public void imagen12(View view) {
        elegirImagen(12);
    }

    private void elegirImagen(int slot) {
        // The pick result arrives later in onActivityResult, which reads nImagen to know which
        // slot to fill, so it must be set before the pick starts.
        nImagen = slot;
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, CODIGO);
    }

    /**
     * Resolves the picked picture to its file through the MediaStore DATA column, shows it in slot
     * nImagen and keeps its path there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // nImagen starts at 0, so a result that arrives before any slot was tapped is ignored
        // instead of indexing imagenes[-1].
        if (requestCode == CODIGO && resultCode == RESULT_OK && nImagen > 0) {
            Uri imagen = data.getData();
            String[] direccion = {MediaStore.Images.Media.DATA};
            // Only the DATA column is requested, so the cursor's first row holds the file path of
            // the picked item.
            Cursor cursor = getContentResolver().query(imagen, direccion, null, null, null);
            cursor.moveToFirst();
            String imagenDir = cursor.getString(cursor.getColumnIndex(direccion[0]));
            cursor.close();
            // An item with no path, or a file that cannot be read, leaves the slot as it was.
            Bitmap foto = imagenDir == null ? null : cargaImagen(imagenDir);
            if (foto != null) {
                imagenes[nImagen - 1].setImageBitmap(foto);
                dirs[nImagen - 1] = imagenDir;
            }
        }
    }

    /**
     * Decodes the file at dir shrunk eight times in RGB_565 and turned upright by its EXIF
     * orientation; null when it cannot be read or decoded.
     */
    private Bitmap cargaImagen(String dir) {
        try {
            // The ExifInterface constructor throws an IOException when the file cannot be opened,
            // which sends a missing file to the catch block. A file with no orientation tag counts
            // as NORMAL and leaves mat as the identity matrix.
            int orientation = new ExifInterface(dir).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix mat = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                mat.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                mat.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                mat.postRotate(270);
            }
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // A sample size of 8 cuts each side to an eighth. A 4000x3000 photo decodes at
            // 500x375, and at two bytes per pixel in RGB_565 that is 375000 bytes instead of 48 MB
            // at full size and four bytes.
            bmOptions.inSampleSize = 8;
            bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            FileInputStream entrada = new FileInputStream(dir);
            Bitmap bmp = BitmapFactory.decodeStream(entrada, null, bmOptions);
            entrada.close();
            // decodeStream gives null for data that is not a picture; throwing here sends that
            // case to the same log-and-return-null path as a failed read.
            if (bmp == null) {
                throw new IOException("Cannot decode " + dir);
            }
            // The rotation is applied while copying the bitmap, so with ROTATE_90 a 500x375
            // preview becomes 375x500.
            return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
        } catch (IOException e) {
            Log.w("NuevoImagen", "Cannot read " + dir, e);
            return null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics is started and stopped in the matching onStart and onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onPause() {
        // The ad is paused before the activity pauses and resumed after it resumes.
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
        // The database is closed only here, matching the abrir call in onCreate.
        adView.destroy();
        dbAdapter.cerrar();
        super.onDestroy();
    }
}
