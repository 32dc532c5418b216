/*
 * Lets the user edit an image record from SQLDbAdapter: a subject, a title and up to twelve
 * picture slots, each shown in an ImageView and backed by a path field dir1 to dir12. onCreate
 * opens the adapter, and when the launching intent carries an "_id" extra, consultar copies that
 * row's text and paths into the screen, decoding each non-empty path through cargaImagen, which
 * leaves its result in the shared correctBmp field and any failure in noexiste. Tapping a slot
 * runs one of the imagenN handlers, which stores the slot number in nImagen and opens the gallery
 * picker; onActivityResult turns the chosen item into a file path, decodes and rotates it, and
 * only then updates both the view and the matching dir field. guardar writes every field back
 * under the same id with tipo "IMAGEN", so what gets saved is the dir fields, not the pictures in
 * the views.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class EditarImagen extends ActionBarActivity {

    private EditText materia, titulo;
    private Cursor cursor;
    private long id;
    private String sTitulo, sMateria;
    private SQLDbAdapter dbAdapter;
    /**
     * Slot views in layout order: slot N is shown in imagenN and saved from dirN.
     */
    private ImageView imagen1, imagen2, imagen3, imagen4, imagen5, imagen6, imagen7, imagen8, imagen9, imagen10, imagen11, imagen12;
    /**
     * Slot that the pending gallery pick belongs to, from 1 to 12, set by an imagenN handler just
     * before the picker starts and read back in onActivityResult; it is 0 after onCreate.
     */
    public int nImagen;
    /**
     * One request code is shared by all twelve pickers, so the result cannot say which slot it is
     * for; nImagen carries that instead.
     */
    private static int CODIGO = 1;
    /**
     * An empty string marks an empty slot, and guardar refuses to save when all twelve are empty.
     * imagenDir holds the path of the latest pick until it is copied into the chosen dirN.
     */
    public String imagenDir, dir1, dir2, dir3, dir4, dir5, dir6, dir7, dir8, dir9, dir10, dir11, dir12;
    /**
     * noexiste is set by cargaImagen when the last file could not be read. faltaimagen is set by
     * consultar when any stored path failed to load, which then shows a notice.
     */
    public Boolean noexiste, faltaimagen;
    /**
     * bmp is the unrotated decode from the latest pick. correctBmp is the rotated bitmap from
     * whichever decode ran last, shared by cargaImagen and onActivityResult; onDestroy recycles
     * it.
     */
    public Bitmap bmp, correctBmp;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuevo_imagen);
        // The ad is set up before the extras check, so adView exists even when the rest of the
        // screen is not; the pause, resume and destroy callbacks use it without a null check.
        adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        // Without extras, none of the views, paths or the adapter are set up.
        if (extra != null) {
            materia = (EditText) findViewById(R.id.etmateria);
            titulo = (EditText) findViewById(R.id.ettitulo);
            imagen1 =(ImageView) findViewById(R.id.imagen1);
            imagen2 =(ImageView) findViewById(R.id.imagen2);
            imagen3 =(ImageView) findViewById(R.id.imagen3);
            imagen4 =(ImageView) findViewById(R.id.imagen4);
            imagen5 =(ImageView) findViewById(R.id.imagen5);
            imagen6 =(ImageView) findViewById(R.id.imagen6);
            imagen7 =(ImageView) findViewById(R.id.imagen7);
            imagen8 =(ImageView) findViewById(R.id.imagen8);
            imagen9 =(ImageView) findViewById(R.id.imagen9);
            imagen10 =(ImageView) findViewById(R.id.imagen10);
            imagen11 =(ImageView) findViewById(R.id.imagen11);
            imagen12 =(ImageView) findViewById(R.id.imagen12);
            // Every slot starts empty; consultar replaces these values when a record id is
            // supplied.
            nImagen = 0;
            dir1 = "";
            dir2 = "";
            dir3 = "";
            dir4 = "";
            dir5 = "";
            dir6 = "";
            dir7 = "";
            dir8 = "";
            dir9 = "";
            dir10 = "";
            dir11 = "";
            dir12 = "";
            noexiste = false;
            faltaimagen = false;
            dbAdapter = new SQLDbAdapter(this);
            // The adapter stays open for the activity's lifetime and is closed in onDestroy.
            dbAdapter.abrir();
            // Without an "_id" extra, id keeps its default of 0 and no row is read.
            if (extra.containsKey("_id")) {
                id = extra.getLong("_id");
                consultar(id);
            }
        }
    }
    private void consultar(long id) {
        // Reset so that a failure from an earlier load does not trigger the notice again.
        faltaimagen = false;
        cursor = dbAdapter.getRegistro(id);
        materia.setText(cursor.getString(cursor.getColumnIndex("asignatura")));
        titulo.setText(cursor.getString(cursor.getColumnIndex("titulo")));
        dir1 = cursor.getString(cursor.getColumnIndex("imagen1"));
        dir2 = cursor.getString(cursor.getColumnIndex("imagen2"));
        dir3 = cursor.getString(cursor.getColumnIndex("imagen3"));
        dir4 = cursor.getString(cursor.getColumnIndex("imagen4"));
        dir5 = cursor.getString(cursor.getColumnIndex("imagen5"));
        dir6 = cursor.getString(cursor.getColumnIndex("imagen6"));
        dir7 = cursor.getString(cursor.getColumnIndex("imagen7"));
        dir8 = cursor.getString(cursor.getColumnIndex("imagen8"));
        dir9 = cursor.getString(cursor.getColumnIndex("imagen9"));
        dir10 = cursor.getString(cursor.getColumnIndex("imagen10"));
        dir11 = cursor.getString(cursor.getColumnIndex("imagen11"));
        dir12 = cursor.getString(cursor.getColumnIndex("imagen12"));
        // All values are copied out before the slower image decoding, so the cursor can be closed
        // here.
        cursor.close();

        // Every slot follows this pattern: an empty path is skipped, and correctBmp is used only
        // when cargaImagen did not flag the file. A path that fails still stays in its dirN, so
        // saving without picking again stores that same path.
        if (!dir1.equals("")) {
            cargaImagen(dir1);
            if (!noexiste) {
                imagen1.setImageBitmap(correctBmp);
            } else {
                faltaimagen = true;
            }
        }
        if (!dir2.equals("")) {
            cargaImagen(dir2);
            if (!noexiste) {
                imagen2.setImageBitmap(correctBmp);
            } else {
                faltaimagen = true;
            }
        }
        if (!dir3.equals("")) {
            cargaImagen(dir3);
            if (!noexiste) {
                imagen3.setImageBitmap(correctBmp);
            } else {
                faltaimagen = true;
            }
        }
        if (!dir4.equals("")) {
            cargaImagen(dir4);
            if (!noexiste) {
                imagen4.setImageBitmap(correctBmp);
            } else {
                faltaimagen = true;
            }
        }
        if (!dir5.equals("")) {
            cargaImagen(dir5);
            if (!noexiste) {
                imagen5.setImageBitmap(correctBmp);
            } else {
                faltaimagen = true;
            }
        }
        if (!dir6.equals("")) {
            cargaImagen(dir6);
            if (!noexiste) {
                imagen6.setImageBitmap(correctBmp);
            } else {
                faltaimagen = true;
            }
        }
        if (!dir7.equals("")) {
            cargaImagen(dir7);
            if (!noexiste) {
                imagen7.setImageBitmap(correctBmp);
            } else {
                faltaimagen = true;
            }
        }
        if (!dir8.equals("")) {
            cargaImagen(dir8);
            if (!noexiste) {
                imagen8.setImageBitmap(correctBmp);
            } else {
                faltaimagen = true;
            }
        }
        if (!dir9.equals("")) {
            cargaImagen(dir9);
            if (!noexiste) {
                imagen9.setImageBitmap(correctBmp);
            } else {
                faltaimagen = true;
            }
        }
        if (!dir10.equals("")) {
            cargaImagen(dir10);
            if (!noexiste) {
                imagen10.setImageBitmap(correctBmp);
            } else {
                faltaimagen = true;
            }
        }
        if (!dir11.equals("")) {
            cargaImagen(dir11);
            if (!noexiste) {
                imagen11.setImageBitmap(correctBmp);
            } else {
                faltaimagen = true;
            }
        }
        if (!dir12.equals("")) { cargaImagen(dir12);
            if (!noexiste) {
                imagen12.setImageBitmap(correctBmp);
            } else {
                faltaimagen = true;
            }
        }
        // One dialog covers all the slots that failed, rather than one per slot.
        if (faltaimagen) {
            TextView alerta = new TextView(this);
            alerta.setText(R.string.noexisteimagenedit);
            alerta.setGravity(Gravity.CENTER);
            new AlertDialog.Builder(this).setPositiveButton("OK", null).setView(alerta).create().show();
        }
        // Asks the VM to reclaim the intermediate bitmaps decoded above.
        System.gc();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Both edit screens inflate this same menu resource.
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the save and about items; every other item is passed to the superclass.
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
    private void guardar() {
        // Only exact emptiness is rejected, so a subject or title made of spaces passes.
        sMateria  = materia.getText().toString();
        sTitulo = titulo.getText().toString();
        if (!(sMateria.equals("")) && !(sTitulo.equals(""))) {
            // True when at least one path is non-empty; for example, a record whose only picture
            // is in dir7 still saves.
            if (!((dir1.equals("")) && (dir2.equals("")) && (dir3.equals("")) && (dir4.equals("")) && (dir5.equals("")) && (dir6.equals("")) && (dir7.equals("")) && (dir8.equals("")) && (dir9.equals("")) && (dir10.equals("")) && (dir11.equals("")) && (dir12.equals("")))) {
                ContentValues reg = new ContentValues();
                // Carries the id read from the intent in onCreate.
                reg.put("_id", id);
                reg.put("asignatura", materia.getText().toString());
                reg.put("titulo", titulo.getText().toString());
                // The text and file columns are cleared because the row is saved as an image
                // record.
                reg.put("texto", "");
                reg.put("tipo", "IMAGEN");
                reg.put("archivo", "");
                // Empty slots are stored as empty strings, the same marker that consultar skips
                // when it loads.
                reg.put("imagen1", dir1);
                reg.put("imagen2", dir2);
                reg.put("imagen3", dir3);
                reg.put("imagen4", dir4);
                reg.put("imagen5", dir5);
                reg.put("imagen6", dir6);
                reg.put("imagen7", dir7);
                reg.put("imagen8", dir8);
                reg.put("imagen9", dir9);
                reg.put("imagen10", dir10);
                reg.put("imagen11", dir11);
                reg.put("imagen12", dir12);
                dbAdapter.update(reg);
                Toast.makeText(this, R.string.chuletaCreada, Toast.LENGTH_LONG).show();
                System.gc();
                finish();
            } else {
                // Reached when subject and title are filled in but no slot holds a path.
                TextView texto2 = new TextView(this);
                texto2.setText(R.string.imagennovacio);
                texto2.setGravity(Gravity.CENTER);
                AlertDialog alertDialog2 = new AlertDialog.Builder(this)
                        .setPositiveButton("OK", null)
                        .setView(texto2)
                        .create();
                alertDialog2.show();
            }
        } else {
            // The subject and title check runs before the picture check, so this message takes
            // priority.
            TextView texto = new TextView(this);
            texto.setText(R.string.textonovacio);
            texto.setGravity(Gravity.CENTER);
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setPositiveButton("OK", null)
                    .setView(texto)
                    .create();
            alertDialog.show();
        }
    }
    public void botoninfo() {
        TextView texto = new TextView(this);
        texto.setText(R.string.info);
        // Makes any links in the info text tappable.
        texto.setMovementMethod(LinkMovementMethod.getInstance());
        texto.setGravity(Gravity.CENTER);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setPositiveButton("OK", null)
                .setView(texto)
                .create();
        alertDialog.show();
    }
    /**
     * The twelve imagenN handlers differ only in the number they store in nImagen, which
     * onActivityResult reads to choose the target view and path field.
     */
    public void imagen1(View view) {
        nImagen = 1;
        // ACTION_PICK on the external images collection returns the chosen picture as a content
        // URI in the result intent.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, CODIGO);
    }
    public void imagen2(View view) {
        nImagen = 2;
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, CODIGO);
    }
    public void imagen3(View view) {
        nImagen = 3;
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, CODIGO);
    }
    public void imagen4(View view) {
        nImagen = 4;
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, CODIGO);
    }
    public void imagen5(View view) {
        nImagen = 5;
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, CODIGO);
    }
    public void imagen6(View view) {
        nImagen = 6;
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, CODIGO);
    }
    public void imagen7(View view) {
        nImagen = 7;
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, CODIGO);
    }
    public void imagen8(View view) {
        nImagen = 8;
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, CODIGO);
    }
    public void imagen9(View view) {
        nImagen = 9;
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, CODIGO);
    }
    public void imagen10(View view) {
        nImagen = 10;
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, CODIGO);
    }
    public void imagen11(View view) {
        nImagen = 11;
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, CODIGO);
    }
    public void imagen12(View view) {
        nImagen = 12;
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, CODIGO);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, leaves every slot unchanged.
        if (requestCode == CODIGO && resultCode == RESULT_OK) {
            Uri imagen = data.getData();
            // The DATA column gives the item's file path. That path, not the URI, is what gets
            // decoded and stored.
            String[] direccion = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(imagen, direccion, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(direccion[0]);
            imagenDir = cursor.getString(columnIndex);
            cursor.close();
            // An item with no file path cannot be shown or saved; the slot keeps what it had.
            if (imagenDir == null) {
                Log.w("TAG", "-- Error in setting image");
                return;
            }
            // Obtenemos las dimensiones de las imagenes
            int targetW = 20;
            int targetH = 20;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            // Determina cuanto reducir la imagen
            BitmapFactory.decodeFile(imagenDir, bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;
            int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
            // Reducimos la imagen en memoria
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;
            // RGB_565 uses two bytes per pixel instead of four and has no alpha channel, which
            // halves the memory each thumbnail needs.
            bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            // Rotarla en caso de que sea necesario
            try {
                File f = new File(imagenDir);
                ExifInterface exif = new ExifInterface(f.getPath());
                // A file without an orientation tag reads as ORIENTATION_NORMAL, which gives angle
                // 0.
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // Only the three plain rotations are mapped; any other tag value, such as a
                // mirrored orientation, leaves angle at 0.
                int angle = 0;
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    angle = 90;
                }
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    angle = 180;
                }
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    angle = 270;
                }
                Matrix mat = new Matrix();
                mat.postRotate(angle);
                // The stream decode below subsamples with this value along each side, so the
                // bitmap holds only a small fraction of the file's pixels.
                bmOptions.inSampleSize = 12;
                FileInputStream in = new FileInputStream(f);
                bmp = BitmapFactory.decodeStream(in, null, bmOptions);
                in.close();
                // A file that is not a picture decodes to null.
                if (bmp == null) {
                    throw new IOException("Cannot decode " + imagenDir);
                }
                // Produces an upright copy, with filtering to smooth the rotation; at angle 90, a
                // 300×200 sample becomes 200×300.
                correctBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
            } catch (IOException e) {
                // The slot keeps its picture and path; an unreadable file is not stored.
                Log.w("TAG", "-- Error in setting image");
                return;
            }
            // The view and path change together, and only after a successful decode. An nImagen
            // outside 1 to 12 matches no case, so nothing is stored.
            switch (nImagen) {
                case 1:
                    imagen1.setImageBitmap(correctBmp);
                    dir1 = imagenDir;
                    break;
                case 2:
                    imagen2.setImageBitmap(correctBmp);
                    dir2 = imagenDir;
                    break;
                case 3:
                    imagen3.setImageBitmap(correctBmp);
                    dir3 = imagenDir;
                    break;
                case 4:
                    imagen4.setImageBitmap(correctBmp);
                    dir4 = imagenDir;
                    break;
                case 5:
                    imagen5.setImageBitmap(correctBmp);
                    dir5 = imagenDir;
                    break;
                case 6:
                    imagen6.setImageBitmap(correctBmp);
                    dir6 = imagenDir;
                    break;
                case 7:
                    imagen7.setImageBitmap(correctBmp);
                    dir7 = imagenDir;
                    break;
                case 8:
                    imagen8.setImageBitmap(correctBmp);
                    dir8 = imagenDir;
                    break;
                case 9:
                    imagen9.setImageBitmap(correctBmp);
                    dir9 = imagenDir;
                    break;
                case 10:
                    imagen10.setImageBitmap(correctBmp);
                    dir10 = imagenDir;
                    break;
                case 11:
                    imagen11.setImageBitmap(correctBmp);
                    dir11 = imagenDir;
                    break;
                case 12:
                    imagen12.setImageBitmap(correctBmp);
                    dir12 = imagenDir;
                    break;
            }
            System.gc();
        }
    }
    /**
     * Decodes the file at dir into correctBmp and sets noexiste when the file cannot be opened
     * or decoded.
     * Callers must check noexiste before using correctBmp, which otherwise still holds the bitmap
     * from the previous call.
     */
    public void cargaImagen(String dir) {
        // Cleared first, so a failure from the previous path does not mark this one as missing.
        noexiste = false;
        // Obtenemos las dimensiones de las imagenes
        int targetW = 20;
        int targetH = 20;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // Determina cuanto reducir la imagen
        BitmapFactory.decodeFile(dir, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        // Reducimos la imagen en memoria
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // Rotarla en caso de que sea necesario
        try {
            // Same rotation and sampling steps as onActivityResult, so a loaded picture and a
            // freshly picked one look alike.
            File f = new File(dir);
            ExifInterface exif = new ExifInterface(f.getPath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int angle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }
            Matrix mat = new Matrix();
            mat.postRotate(angle);
            bmOptions.inSampleSize = 12;
            FileInputStream in = new FileInputStream(f);
            Bitmap bmp = BitmapFactory.decodeStream(in, null, bmOptions);
            in.close();
            // A file that is not a picture decodes to null; it counts as missing.
            if (bmp == null) {
                throw new IOException("Cannot decode " + dir);
            }
            correctBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
        } catch (IOException e) { noexiste = true; }
    }
    @Override
    public void onStart(){
        super.onStart();
        // Reports the activity's visible period to the analytics tracker; onStop ends it.
        EasyTracker.getInstance(this).activityStart(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
    @Override
    public void onPause() {
        // The ad is paused before the superclass call, and onResume resumes it only after its
        // superclass call.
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
        // Bitmaps are recycled only once the views that show them are gone. The field bmp is
        // only set by onActivityResult, not by cargaImagen.
        if (bmp != null) {bmp.recycle(); bmp = null;}
        if (correctBmp != null) {correctBmp.recycle(); correctBmp = null;}
        // The adapter is opened only when the intent carries extras.
        if (dbAdapter != null) {dbAdapter.cerrar();}
        super.onDestroy();
    }
}
