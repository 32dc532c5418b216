/*
 * Keeps a launch count and an answered flag in the private preferences file "rateapp". Each call
 * made before an answer adds one to the count and, from the fifth call on, shows the question.
 * Pressing either button sets the flag and ends the counting.
 */
package com.solletor.vulture.cheatsheets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's launches and, once LANZAMIENTOS have passed, asks whether to rate the app in
 * the store. The answer, yes or no, is remembered, so the question is not asked again.
 */
public class RateApp {

    private static final int LANZAMIENTOS = 5;
    private static final String PREFERENCIAS = "rateapp";
    private static final String CONTADOR = "lanzamientos";
    private static final String RESPONDIDO = "respondido";

    public static void app_launched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(RESPONDIDO, false)) {
            return;
        }
        // The count is saved before the check, so every launch is counted; the fifth call reads 4,
        // stores 5 and shows the dialog.
        int lanzamientos = prefs.getInt(CONTADOR, 0) + 1;
        prefs.edit().putInt(CONTADOR, lanzamientos).apply();
        if (lanzamientos < LANZAMIENTOS) {
            return;
        }
        DialogInterface.OnClickListener respuesta = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int boton) {
                // Either button sets the flag. Closing the dialog without pressing a button sets
                // nothing, so the question comes back on the next launch.
                prefs.edit().putBoolean(RESPONDIDO, true).apply();
                if (boton == DialogInterface.BUTTON_POSITIVE) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                }
            }
        };
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_titulo)
                .setMessage(R.string.rate_mensaje)
                .setPositiveButton(R.string.si, respuesta)
                .setNegativeButton(R.string.no, respuesta)
                .show();
    }
}
