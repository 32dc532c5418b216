/*
 * Exercises the main list screen under Robolectric. Sheets are stored through guardarHoja before
 * abrirApp starts MainActivity. The screen is then driven through its menu, its dialogs and the
 * activities it starts. Rows read "title / subject" and are expected in the order the sheets were
 * saved. The latest alert dialog and the started-intent queue are read after each action, so each
 * assertion must come right after the click that produced it.
 */
package com.solletor.vulture.cheatsheets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class ListaTest extends AppTest {

    @Test
    public void startListsTheSavedSheets() {
        guardarHoja("Newton", "TEXTO", "F = m a", "");
        guardarHoja("Ohm", "TEXTO", "V = I R", "");
        abrirApp();
        // Neither call names a subject, yet both rows show Physics, which is what the sheets
        // stored by guardarHoja are listed under.
        assertEquals(Arrays.asList("Newton / Physics", "Ohm / Physics"), filas());
        // The on-screen child count is checked only after esperar(100), while the adapter rows
        // from filas() are checked before that wait.
        esperar(100);
        assertEquals("both rows are on screen", 2, lista.get().lista.getChildCount());
    }

    @Test
    public void newOffersTheThreeKindsOfSheet() {
        abrirApp();
        Class<?>[] pantallas = {NuevoTexto.class, NuevoTxt.class, NuevoImagen.class};
        // The item index tipo and the pantallas index match: item 0, Text, opens NuevoTexto; item
        // 1, TXT file, opens NuevoTxt; item 2, Images, opens NuevoImagen.
        for (int tipo = 0; tipo < pantallas.length; tipo++) {
            // The menu is clicked on every pass, so each pick is made from a newly shown dialog.
            shadowOf(lista.get()).clickMenuItem(R.id.menu_nuevo);
            AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(cadena(R.string.alert_titulo), shadowOf(dialogo).getTitle().toString());
            assertArrayEquals(new CharSequence[] {"Text", "TXT file", "Images"}, shadowOf(dialogo).getItems());
            shadowOf(dialogo).clickOnItem(tipo);
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // screen its own pick started.
            Intent intent = shadowOf(lista.get()).getNextStartedActivity();
            assertEquals(pantallas[tipo].getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void tapOpensEditAndViewByTheSheetsType() {
        // Saved in this order, the sheets sit at list positions 0, 1 and 2, so pos indexes tipos,
        // pantallas and ids alike.
        String[] tipos = {"IMAGEN", "TEXTO", "TXT"};
        Class<?>[][] pantallas = {{EditarImagen.class, ChuletaImagen.class},
                {EditarTexto.class, ChuletaTexto.class}, {EditarTxt.class, ChuletaTxt.class}};
        long[] ids = new long[tipos.length];
        for (int i = 0; i < tipos.length; i++) {
            ids[i] = guardarHoja("Sheet " + i, tipos[i], "", "");
        }
        abrirApp();
        for (int pos = 0; pos < tipos.length; pos++) {
            AlertDialog dialogo = tocarHoja(pos);
            assertEquals("Sheet " + pos, shadowOf(dialogo).getTitle().toString());
            assertArrayEquals(new CharSequence[] {"Delete", "Edit", "View"}, shadowOf(dialogo).getItems());
            // Option 0, Delete, is skipped here. Option 1 expects the edit screen at
            // pantallas[pos][0] and option 2 the view screen at pantallas[pos][1]; for example,
            // pos 2 with opcion 2 expects ChuletaTxt.
            for (int opcion = 1; opcion <= 2; opcion++) {
                shadowOf(tocarHoja(pos)).clickOnItem(opcion);
                Intent intent = shadowOf(lista.get()).getNextStartedActivity();
                assertEquals(pantallas[pos][opcion - 1].getName(), intent.getComponent().getClassName());
                // The row id travels as the long extra _id; -1 is only the default read if that
                // extra were absent.
                assertEquals(ids[pos], intent.getLongExtra("_id", -1));
            }
        }
    }

    @Test
    public void deleteAsksAndRemovesTheSheetOnlyOnYes() {
        guardarHoja("Newton", "TEXTO", "", "");
        guardarHoja("Ohm", "TEXTO", "", "");
        abrirApp();
        // Item 0 of the sheet dialog is Delete, which shows a confirmation before anything is
        // removed.
        shadowOf(tocarHoja(0)).clickOnItem(0);
        AlertDialog confirmacion = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(cadena(R.string.eliminar_mensaje), shadowOf(confirmacion).getMessage().toString());
        pulsar(confirmacion, DialogInterface.BUTTON_NEGATIVE);
        // Answering no must leave both rows in place.
        assertEquals(Arrays.asList("Newton / Physics", "Ohm / Physics"), filas());

        shadowOf(tocarHoja(0)).clickOnItem(0);
        pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // On yes the first row, Newton, is removed and Ohm is left as the only row.
        assertEquals(Arrays.asList("Ohm / Physics"), filas());
    }

    @Test
    public void aboutShowsTheInfoOnTheListAndTheSheetScreens() {
        abrirApp();
        shadowOf(lista.get()).clickMenuItem(R.id.menu_acerca);
        assertEquals(cadena(R.string.info), aviso());
        // nueva(0, ...) picks Text from the new-sheet dialog, so the same about entry is also
        // checked on a sheet screen.
        NuevoTexto nuevo = nueva(0, NuevoTexto.class);
        shadowOf(nuevo).clickMenuItem(R.id.menu_acerca);
        assertEquals(cadena(R.string.info), aviso());
    }

    @Test
    public void rateIsAskedOnceAfterEnoughLaunches() {
        // Four launches, each a separate MainActivity, must not ask for a rating yet, so the
        // launch count has to carry over from one activity to the next.
        for (int i = 0; i < 4; i++) {
            Robolectric.buildActivity(MainActivity.class).setup();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The fifth launch shows the rate dialog, and yes opens this package's store page through
        // ACTION_VIEW.
        MainActivity quinta = abrirApp();
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(cadena(R.string.rate_titulo), shadowOf(pregunta).getTitle().toString());
        pulsar(pregunta, DialogInterface.BUTTON_POSITIVE);
        Intent tienda = shadowOf(quinta).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tienda.getAction());
        assertEquals("market://details?id=com.solletor.vulture.cheatsheets", tienda.getDataString());

        // reset clears the recorded dialog, so the null that follows proves the sixth launch asks
        // nothing once the question has been answered yes.
        ShadowAlertDialog.reset();
        abrirApp();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
