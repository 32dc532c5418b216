/*
 * Drives the text-sheet screens end to end. NuevoTexto creates a sheet, EditarTexto reloads and
 * rewrites one, and ChuletaTexto shows one, each reached from the list started by abrirApp. Saves
 * are triggered from the save menu entry. Each result is read back from the list rows returned by
 * volverALista and from the stored row returned by fila, whose column 3 holds the body text.
 */
package com.solletor.vulture.cheatsheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class TextoTest extends AppTest {

    @Test
    public void newTextSheetIsSavedAndListed() {
        abrirApp();
        NuevoTexto nuevo = nueva(0, NuevoTexto.class);
        escribir(nuevo, R.id.etmateria, "Maths");
        escribir(nuevo, R.id.ettitulo, "Derivatives");
        escribir(nuevo, R.id.ettexto, "d/dx x^n = n x^(n-1)");
        shadowOf(nuevo).clickMenuItem(R.id.menu_guarda);
        // A valid save finishes the screen and confirms with the chuletaCreada toast.
        assertTrue(nuevo.isFinishing());
        assertEquals(cadena(R.string.chuletaCreada), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Derivatives / Maths"), volverALista());
        // The only row's id, read from the list adapter, finds the stored row, whose body must
        // match what was typed.
        assertEquals("d/dx x^n = n x^(n-1)", fila(lista.get().sqlAdapter.getItemId(0)).getString(3));
    }

    @Test
    public void emptySubjectOrTitleKeepsTheScreenAndSavesNothing() {
        abrirApp();
        NuevoTexto nuevo = nueva(0, NuevoTexto.class);
        // The first save lacks a title and the second lacks a subject; both must show the
        // textonovacio notice.
        escribir(nuevo, R.id.etmateria, "Maths");
        escribir(nuevo, R.id.ettexto, "body");
        shadowOf(nuevo).clickMenuItem(R.id.menu_guarda);
        assertEquals(cadena(R.string.textonovacio), aviso());
        escribir(nuevo, R.id.etmateria, "");
        escribir(nuevo, R.id.ettitulo, "Title");
        shadowOf(nuevo).clickMenuItem(R.id.menu_guarda);
        assertEquals(cadena(R.string.textonovacio), aviso());
        // Neither failed attempt closes the screen or adds a row, so the list stays empty.
        assertFalse(nuevo.isFinishing());
        assertEquals(Collections.emptyList(), volverALista());
    }

    @Test
    public void editLoadsTheSheetAndSavesTheChange() {
        long id = guardarHoja("Newton", "TEXTO", "F = m a", "");
        guardarHoja("Ohm", "TEXTO", "V = I R", "");
        abrirApp();
        // abrirHoja(0, 1, ...) picks option 1, Edit, on the first row, Newton, and its fields must
        // come back filled from the stored sheet.
        EditarTexto editar = abrirHoja(0, 1, EditarTexto.class);
        assertEquals("Physics", texto(editar.getWindow().getDecorView(), R.id.etmateria));
        assertEquals("Newton", texto(editar.getWindow().getDecorView(), R.id.ettitulo));
        assertEquals("F = m a", texto(editar.getWindow().getDecorView(), R.id.ettexto));
        escribir(editar, R.id.ettitulo, "Newton's second law");
        shadowOf(editar).clickMenuItem(R.id.menu_guarda);
        assertTrue(editar.isFinishing());
        // The rename keeps the list order, and column 3 of the same id still holds the unchanged
        // body.
        assertEquals(Arrays.asList("Newton's second law / Physics", "Ohm / Physics"), volverALista());
        assertEquals("F = m a", fila(id).getString(3));
    }

    @Test
    public void viewShowsTheTextAndADoubleTapSwapsToTheClock() {
        guardarHoja("Newton", "TEXTO", "F = m a", "");
        abrirApp();
        ChuletaTexto chuleta = abrirHoja(0, 2, ChuletaTexto.class);
        TextView texto = (TextView) chuleta.findViewById(R.id.tvtexto);
        TextView reloj = (TextView) chuleta.findViewById(R.id.tvnegro);
        assertEquals("F = m a", texto.getText().toString());
        assertEquals(View.VISIBLE, texto.getVisibility());
        // The clock view starts hidden behind the text; comprobarReloj then checks the double-tap
        // swap between the two.
        assertEquals(View.INVISIBLE, reloj.getVisibility());
        comprobarReloj(texto, reloj);
    }
}
