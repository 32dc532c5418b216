/*
 * Runs image sheets end to end under Robolectric: creating them in NuevoImagen, opening them in
 * ChuletaImagen and EditarImagen, and zooming with a pinch and a drag. Galeria, registered under
 * the MediaStore authority, answers the screens' path lookup with paths the test adds. Real JPEG
 * files written to external storage let the decoder work. A text file named nota.jpg and borrada,
 * a path that is never written, give the unreadable and missing cases. elegirFoto plays the user's
 * gallery pick, while dobleToque and gesto build raw touch streams.
 */
package com.solletor.vulture.cheatsheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class ImagenTest extends AppTest {

    /** The gallery that the pick asks: picture N is content://media/external/images/media/N. */
    public static class Galeria extends ContentProvider {
        /**
         * A picture's index in this list is its id in the picked URI. elegirFoto adds the path and
         * then uses size - 1, so the first pick is id 0.
         */
        final List<String> fotos = new ArrayList<String>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String orden) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            // parseId reads the URI's last segment. A null path gives a row whose DATA is null,
            // the case the screens treat as an item with no path.
            cursor.addRow(new Object[] {fotos.get((int) ContentUris.parseId(uri))});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Galeria galeria;
    private String roja, azul, verde, nota, borrada;

    @Before
    public void fotos() throws IOException {
        // Registering under MediaStore.AUTHORITY sends the screens' queries on
        // EXTERNAL_CONTENT_URI items to Galeria.
        galeria = Robolectric.setupContentProvider(Galeria.class, MediaStore.AUTHORITY);
        // As a device's decoder does, a file that is not a picture decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        roja = foto("roja.jpg", 0xFF0000);
        azul = foto("azul.jpg", 0x0000FF);
        verde = foto("verde.jpg", 0x00FF00);
        nota = new File(Environment.getExternalStorageDirectory(), "nota.jpg").getPath();
        // The file exists and can be opened but holds text, so it fails at decoding instead of at
        // opening.
        Files.write(Paths.get(nota), "not a picture".getBytes());
        // Only the path is built and no file is written, so opening it fails.
        borrada = new File(Environment.getExternalStorageDirectory(), "borrada.jpg").getPath();
    }

    private static String foto(String nombre, int color) throws IOException {
        // A 64x48 picture in one solid color; the zoom test checks its fitted width against this
        // 64.
        BufferedImage imagen = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                imagen.setRGB(x, y, color);
            }
        }
        File archivo = new File(Environment.getExternalStorageDirectory(), nombre);
        ImageIO.write(imagen, "jpg", archivo);
        return archivo.getPath();
    }

    private static ImageView hueco(Activity pantalla, int n) {
        // Looks slots up by the name imagenN, so one helper works for NuevoImagen, ChuletaImagen
        // and EditarImagen.
        return (ImageView) pantalla.findViewById(
                pantalla.getResources().getIdentifier("imagen" + n, "id", pantalla.getPackageName()));
    }

    /** A tap on slot n opens the gallery pick, and the user picks this picture. */
    private void elegirFoto(Activity pantalla, int n, String ruta) {
        // Tapping slot n is expected to start the gallery pick as an activity for result, and the
        // asserts below check its action and URI.
        hueco(pantalla, n).performClick();
        Intent pick = shadowOf(pantalla).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        galeria.fotos.add(ruta);
        Uri elegida = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galeria.fotos.size() - 1);
        // Hands the picked URI back to the screen as the gallery's OK result, which runs its
        // onActivityResult.
        shadowOf(pantalla).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(elegida));
    }

    private static boolean muestraFoto(Activity pantalla, int n) {
        // A slot counts as showing a picture only when it holds a BitmapDrawable.
        return hueco(pantalla, n).getDrawable() instanceof BitmapDrawable;
    }

    private static void dobleToque(View vista) {
        long t = SystemClock.uptimeMillis();
        int[] acciones = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < acciones.length; i++) {
            // Events are 60 ms apart at (10, 10): down at t, up at t+60, down at t+120, up at
            // t+180. The second tap carries its own down time of t+120, well inside the platform's
            // double-tap window.
            long cuando = t + 60 * i;
            vista.dispatchTouchEvent(MotionEvent.obtain(i < 2 ? t : t + 120, cuando, acciones[i], 10, 10, 0));
        }
    }

    private static String[] rutas(Cursor fila) {
        String[] rutas = new String[12];
        for (int i = 0; i < 12; i++) {
            // Reads imagen1 to imagen12 in slot order, so the result compares directly with a list
            // of expected paths.
            rutas[i] = fila.getString(fila.getColumnIndex("imagen" + (i + 1)));
        }
        return rutas;
    }

    @Test
    public void newImageSheetKeepsThePickedPicturesAndIsListed() {
        abrirApp();
        NuevoImagen nuevo = nueva(2, NuevoImagen.class);
        escribir(nuevo, R.id.etmateria, "Biology");
        escribir(nuevo, R.id.ettitulo, "Cell");
        // Subject and title are filled but no slot has a picture, so saving must show the "no
        // images" notice.
        shadowOf(nuevo).clickMenuItem(R.id.menu_guarda);
        assertEquals(cadena(R.string.imagennovacio), aviso());
        elegirFoto(nuevo, 1, roja);
        elegirFoto(nuevo, 3, azul);
        // Each bad pick on slot 2 (a null path, a missing file, a file that is not a picture) must
        // leave the slot empty, so it is still saved as "".
        for (String mala : new String[] {null, borrada, nota}) {
            elegirFoto(nuevo, 2, mala);
        }
        assertTrue(muestraFoto(nuevo, 1));
        assertFalse(muestraFoto(nuevo, 2));
        assertTrue(muestraFoto(nuevo, 3));
        // Clearing the title while pictures are set checks that the text notice still appears and
        // nothing is saved.
        escribir(nuevo, R.id.ettitulo, "");
        shadowOf(nuevo).clickMenuItem(R.id.menu_guarda);
        assertEquals(cadena(R.string.textonovacio), aviso());
        escribir(nuevo, R.id.ettitulo, "Cell");
        shadowOf(nuevo).clickMenuItem(R.id.menu_guarda);
        assertTrue(nuevo.isFinishing());
        assertEquals(Arrays.asList("Cell / Biology"), volverALista());
        Cursor fila = fila(lista.get().sqlAdapter.getItemId(0));
        assertEquals("IMAGEN", fila.getString(fila.getColumnIndex("tipo")));
        // Slot 1 holds roja and slot 3 holds azul; slot 2 is "" after all three bad picks.
        assertEquals(Arrays.asList(roja, "", azul, "", "", "", "", "", "", "", "", ""), Arrays.asList(rutas(fila)));
    }

    @Test
    public void viewShowsThePicturesAndADoubleTapSwapsToTheClock() {
        // Slots 1 and 3 get pictures and slot 2 gets "", so the view must show 1 and 3 and hide
        // the rest.
        guardarHoja("Cell", "IMAGEN", "", "", roja, "", azul);
        abrirApp();
        ChuletaImagen chuleta = abrirHoja(0, 2, ChuletaImagen.class);
        ScrollView fotos = (ScrollView) chuleta.findViewById(R.id.scroll);
        TextView reloj = (TextView) chuleta.findViewById(R.id.tvnegro);
        assertEquals(View.VISIBLE, hueco(chuleta, 1).getVisibility());
        assertEquals(View.VISIBLE, hueco(chuleta, 3).getVisibility());
        assertTrue(muestraFoto(chuleta, 1) && muestraFoto(chuleta, 3));
        for (int n : new int[] {2, 4, 12}) {
            assertEquals(View.INVISIBLE, hueco(chuleta, n).getVisibility());
        }
        esperar(1000);
        // A double tap on a picture must also switch to the clock, even though the picture takes
        // its own touches.
        dobleToque(hueco(chuleta, 3));
        assertEquals(View.VISIBLE, reloj.getVisibility());
        assertEquals(View.INVISIBLE, fotos.getVisibility());
        assertTrue(reloj.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        // Two clicks on the clock must bring the pictures back.
        reloj.performClick();
        reloj.performClick();
        assertEquals(View.VISIBLE, fotos.getVisibility());
        assertEquals(View.INVISIBLE, reloj.getVisibility());
        esperar(1000);
        // The scroll view's child must react to a double click the same way as the pictures do.
        View zona = fotos.getChildAt(0);
        zona.performClick();
        zona.performClick();
        assertEquals(View.VISIBLE, reloj.getVisibility());
    }

    @Test
    public void aMissingOrUnreadablePictureShowsTheNoticeInViewAndEdit() {
        // Slot 5 holds nota, a file that cannot be decoded; roja is deleted next, so slot 1 points
        // to a missing file.
        guardarHoja("Cell", "IMAGEN", "", "", roja, "", azul, "", nota);
        assertTrue(new File(roja).delete());
        abrirApp();
        ChuletaImagen chuleta = abrirHoja(0, 2, ChuletaImagen.class);
        assertEquals(cadena(R.string.noexisteimagenedit), aviso());
        assertEquals(View.INVISIBLE, hueco(chuleta, 1).getVisibility());
        assertEquals(View.VISIBLE, hueco(chuleta, 3).getVisibility());
        assertEquals(View.INVISIBLE, hueco(chuleta, 5).getVisibility());
        volverALista();
        EditarImagen editar = abrirHoja(0, 1, EditarImagen.class);
        assertEquals(cadena(R.string.noexisteimagenedit), aviso());
        assertFalse(muestraFoto(editar, 1));
        assertTrue(muestraFoto(editar, 3));
        assertFalse(muestraFoto(editar, 5));
    }

    @Test
    public void editLoadsThePicturesAndSavesAReplacedSlot() {
        long id = guardarHoja("Cell", "IMAGEN", "", "", roja, "", azul);
        abrirApp();
        EditarImagen editar = abrirHoja(0, 1, EditarImagen.class);
        assertEquals("Cell", texto(editar.getWindow().getDecorView(), R.id.ettitulo));
        assertTrue(muestraFoto(editar, 1));
        assertFalse(muestraFoto(editar, 2));
        assertTrue(muestraFoto(editar, 3));
        for (String mala : new String[] {null, borrada, nota}) {
            elegirFoto(editar, 2, mala);
        }
        assertFalse(muestraFoto(editar, 2));
        elegirFoto(editar, 3, verde);
        shadowOf(editar).clickMenuItem(R.id.menu_guarda);
        assertTrue(editar.isFinishing());
        // The picture still shown in slot 3 must not be recycled when the screen saves and
        // finishes.
        assertFalse(((BitmapDrawable) hueco(editar, 3).getDrawable()).getBitmap().isRecycled());
        // Slot 1 keeps roja, slot 2 stays "" after the bad picks, and slot 3 now holds verde.
        assertEquals(Arrays.asList(roja, "", verde, "", "", "", "", "", "", "", "", ""), Arrays.asList(rutas(fila(id))));
    }

    /** Fingers on the picture: each step gives every finger's (x, y); fingers come and go one at a time. */
    private static void gesto(View vista, float[][] pasos) {
        long t = SystemClock.uptimeMillis();
        int dedos = 0;
        for (int i = 0; i < pasos.length; i++) {
            // Each finger takes two floats per step, so half the step's length gives the number of
            // fingers.
            int ahora = pasos[i].length / 2;
            // The first step is a down and the last is an up. A change in finger count adds or
            // lifts the finger at index 1; any other step is a move.
            int accion = i == 0 ? MotionEvent.ACTION_DOWN : i == pasos.length - 1 ? MotionEvent.ACTION_UP
                    : ahora > dedos ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : ahora < dedos ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            // A lifting finger is still included in its own up event, at its position from the
            // previous step, so n takes the larger of the two counts.
            int n = Math.max(ahora, dedos);
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
            for (int d = 0; d < n; d++) {
                float[] paso = d < ahora ? pasos[i] : pasos[i - 1];
                props[d] = new MotionEvent.PointerProperties();
                props[d].id = d;
                coords[d] = new MotionEvent.PointerCoords();
                coords[d].x = paso[2 * d];
                coords[d].y = paso[2 * d + 1];
            }
            // All events share the down time t and are spaced 20 ms apart.
            vista.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, accion, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            dedos = ahora;
        }
    }

    @Test
    public void aPinchZoomsThePictureAndADragMovesTheZoomedPicture() {
        guardarHoja("Cell", "IMAGEN", "", "", roja);
        abrirApp();
        ImageView foto = hueco(abrirHoja(0, 2, ChuletaImagen.class), 1);
        float[] ajustada = new float[9];
        foto.getImageMatrix().getValues(ajustada);
        // The test expects the fit to stretch the 64-pixel-wide picture across the whole view
        // width.
        assertTrue("fitted to the view", ajustada[Matrix.MSCALE_X] * 64 > foto.getWidth() - 1);
        // The fingers start 200 apart (100 and 300), then move to 280 apart and then 440 apart,
        // about 2.2 times the starting span, which stays under the cap of 4. The second finger
        // then lifts and the first one follows.
        gesto(foto, new float[][] {{100, 40}, {100, 40, 300, 40}, {80, 40, 360, 40}, {40, 40, 480, 40}, {40, 40}, {40, 40}});
        float[] zoom = new float[9];
        foto.getImageMatrix().getValues(zoom);
        assertTrue("zoomed in", zoom[Matrix.MSCALE_X] > ajustada[Matrix.MSCALE_X] * 1.5f);
        // A one-finger drag of 100 to the right. Because the picture is zoomed, the translation
        // must grow by more than 50 while the scale stays the same.
        gesto(foto, new float[][] {{100, 40}, {140, 40}, {200, 40}, {200, 40}});
        float[] movida = new float[9];
        foto.getImageMatrix().getValues(movida);
        assertEquals(zoom[Matrix.MSCALE_X], movida[Matrix.MSCALE_X], 0.001f);
        assertTrue("dragged right", movida[Matrix.MTRANS_X] > zoom[Matrix.MTRANS_X] + 50);
    }
}
