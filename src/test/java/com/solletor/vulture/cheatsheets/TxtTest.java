/*
 * Covers the TXT-file sheets, which store a path to a text file on external storage instead of a
 * body. archivo writes test files there, and abrirSelector presses the open button and builds the
 * FileChooser from the intent that was requested. entradas and tocar read and drive the chooser's
 * list, and elegir hands the chooser's result back to the requesting screen. The tests follow that
 * order: open the chooser, browse, pick, then save or view.
 */
package com.solletor.vulture.cheatsheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TxtTest extends AppTest {

    /**
     * Writes texto, encoded in the given charset, to a path under external storage and creates any
     * missing parent folders. This lets a test plant a Latin-1 file whose bytes differ from its
     * UTF-8 form.
     */
    private static File archivo(String ruta, String texto, String charset) throws IOException {
        File archivo = new File(Environment.getExternalStorageDirectory(), ruta);
        archivo.getParentFile().mkdirs();
        FileOutputStream salida = new FileOutputStream(archivo);
        salida.write(texto.getBytes(Charset.forName(charset)));
        salida.close();
        return archivo;
    }

    /** The button opens FileChooser for .txt files; it is returned as the user sees it. */
    private static FileChooser abrirSelector(Activity pantalla) {
        pantalla.findViewById(R.id.btabrir).performClick();
        Intent pedido = shadowOf(pantalla).peekNextStartedActivityForResult().intent;
        // The request must filter on the .txt extension alone.
        assertEquals(Arrays.asList(".txt"), pedido.getStringArrayListExtra("filterFileExtension"));
        // The chooser is built from that same intent, so it sees exactly the extras the screen
        // sent.
        return Robolectric.buildActivity(FileChooser.class, pedido).setup().get();
    }

    private static List<String> entradas(FileChooser selector) {
        // Entries are the adapter items' strings, for example sub/ for a folder.
        ListAdapter adapter = selector.getListAdapter();
        List<String> entradas = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            entradas.add(adapter.getItem(i).toString());
        }
        return entradas;
    }

    private static void tocar(FileChooser selector, String entrada) {
        // The entry is located by its text, and the list view is then clicked at that position as
        // a user tap would be.
        int pos = entradas(selector).indexOf(entrada);
        selector.getListView().performItemClick(null, pos, pos);
    }

    /** Taps the file's name in the chooser and hands the chooser's answer back to the screen. */
    private static void elegir(Activity pantalla, FileChooser selector, String entrada) {
        tocar(selector, entrada);
        assertTrue(selector.isFinishing());
        // The request intent is taken from the started-for-result queue and paired with the
        // chooser's result code and result intent before being delivered back to the screen.
        shadowOf(pantalla).receiveResult(shadowOf(pantalla).getNextStartedActivityForResult().intent,
                shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    @Test
    public void chooserListsFoldersAndTxtFilesAndReturnsThePickedPath() throws IOException {
        File a = archivo("a.txt", "a", "UTF-8");
        // b.pdf must not appear, while c.TXT in sub does, so the extension check ignores case.
        archivo("b.pdf", "b", "UTF-8");
        archivo("sub/c.TXT", "c", "UTF-8");
        abrirApp();
        NuevoTxt nuevo = nueva(1, NuevoTxt.class);
        FileChooser selector = abrirSelector(nuevo);
        // Folders are listed before files and carry a trailing slash.
        assertEquals(Arrays.asList("sub/", "a.txt"), entradas(selector));
        tocar(selector, "sub/");
        // Inside a subfolder the first entry is .., and tapping it returns to the parent listing.
        assertEquals(Arrays.asList("..", "c.TXT"), entradas(selector));
        tocar(selector, "..");
        assertEquals(Arrays.asList("sub/", "a.txt"), entradas(selector));
        elegir(nuevo, selector, "a.txt");
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // The picked file's absolute path lands in the tarchivo field.
        assertEquals(a.getAbsolutePath(), texto(nuevo.getWindow().getDecorView(), R.id.tarchivo));
    }

    @Test
    public void newTxtSheetNeedsItsFieldsAndAFileThenIsListed() throws IOException {
        File a = archivo("a.txt", "a", "UTF-8");
        abrirApp();
        NuevoTxt nuevo = nueva(1, NuevoTxt.class);
        // With nothing filled in, saving fails on the fields first with textonovacio. Only once
        // subject and title are set does the missing file give txtnovacio.
        shadowOf(nuevo).clickMenuItem(R.id.menu_guarda);
        assertEquals(cadena(R.string.textonovacio), aviso());
        escribir(nuevo, R.id.etmateria, "History");
        escribir(nuevo, R.id.ettitulo, "Dates");
        shadowOf(nuevo).clickMenuItem(R.id.menu_guarda);
        assertEquals(cadena(R.string.txtnovacio), aviso());
        elegir(nuevo, abrirSelector(nuevo), "a.txt");
        shadowOf(nuevo).clickMenuItem(R.id.menu_guarda);
        assertTrue(nuevo.isFinishing());
        assertEquals(Arrays.asList("Dates / History"), volverALista());
        // Column 5 of the stored row holds the chosen file's path.
        assertEquals(a.getAbsolutePath(), fila(lista.get().sqlAdapter.getItemId(0)).getString(5));
    }

    @Test
    public void viewDecodesUtf8AndLatin1FilesAndSwapsToTheClock() throws IOException {
        // The two files hold non-ASCII text in different encodings, so the viewer must decode each
        // one correctly for the strings to match.
        guardarHoja("Latin-1", "TXT", "", archivo("latin1.txt", "Canción del año: ñandú, pingüino", "ISO-8859-1").getPath());
        guardarHoja("UTF-8", "TXT", "", archivo("utf8.txt", "Fórmula: α ≤ β, €", "UTF-8").getPath());
        abrirApp();
        ChuletaTxt latin1 = abrirHoja(0, 2, ChuletaTxt.class);
        assertEquals("Canción del año: ñandú, pingüino", texto(latin1.getWindow().getDecorView(), R.id.tvtexto));
        volverALista();
        ChuletaTxt utf8 = abrirHoja(1, 2, ChuletaTxt.class);
        TextView texto = (TextView) utf8.findViewById(R.id.tvtexto);
        assertEquals("Fórmula: α ≤ β, €", texto.getText().toString());
        comprobarReloj(texto, (TextView) utf8.findViewById(R.id.tvnegro));
    }

    @Test
    public void viewOfAMissingFileShowsTheNoticeAndOkCloses() throws IOException {
        File a = archivo("a.txt", "a", "UTF-8");
        guardarHoja("Gone", "TXT", "", a.getPath());
        // The file is deleted after the sheet is saved, so the view opens on a path that no longer
        // exists.
        assertTrue(a.delete());
        abrirApp();
        ChuletaTxt chuleta = abrirHoja(0, 2, ChuletaTxt.class);
        assertEquals(cadena(R.string.noexistetxt), aviso());
        pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Pressing OK on the noexistetxt notice finishes the viewer.
        assertTrue(chuleta.isFinishing());
    }

    @Test
    public void editShowsTheStoredPathAndSavesANewFile() throws IOException {
        long id = guardarHoja("Dates", "TXT", "", archivo("a.txt", "a", "UTF-8").getPath());
        File b = archivo("b.txt", "b", "UTF-8");
        abrirApp();
        EditarTxt editar = abrirHoja(0, 1, EditarTxt.class);
        assertEquals("Dates", texto(editar.getWindow().getDecorView(), R.id.ettitulo));
        // Before a new file is chosen, the stored path is shown as it was saved, in its getPath
        // form.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "a.txt").getPath(),
                texto(editar.getWindow().getDecorView(), R.id.tarchivo));
        elegir(editar, abrirSelector(editar), "b.txt");
        shadowOf(editar).clickMenuItem(R.id.menu_guarda);
        assertTrue(editar.isFinishing());
        // After the save, column 5 of the same id holds b's absolute path.
        assertEquals(b.getAbsolutePath(), fila(id).getString(5));
    }
}
