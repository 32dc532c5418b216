package com.solletor.vulture.cheatsheets;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Browses the folders of the external storage and lists each folder's sub-folders and the files
 * whose names end with one of the endings in the extra "filterFileExtension". A tap on a folder
 * opens it, ".." goes back up, and a tap on a file finishes with RESULT_OK and the file's
 * absolute path in the extra "fileSelected".
 */
public class FileChooser extends ListActivity {

    private static final String SUBIR = "..";

    private ArrayList<String> extensiones;
    private File inicio;
    private final ArrayList<File> archivos = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extensiones = getIntent().getStringArrayListExtra("filterFileExtension");
        inicio = Environment.getExternalStorageDirectory();
        mostrar(inicio);
    }

    /**
     * Lists the folder: ".." first unless it is the starting folder, then the sub-folders, then
     * the files with an accepted ending, each group by name.
     */
    private void mostrar(File carpeta) {
        setTitle(carpeta.getAbsolutePath());
        archivos.clear();
        ArrayList<String> nombres = new ArrayList<String>();
        if (!carpeta.equals(inicio)) {
            archivos.add(carpeta.getParentFile());
            nombres.add(SUBIR);
        }
        File[] contenido = carpeta.listFiles();
        if (contenido != null) {
            Arrays.sort(contenido, new Comparator<File>() {
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File archivo : contenido) {
                if (archivo.isDirectory()) {
                    archivos.add(archivo);
                    nombres.add(archivo.getName() + "/");
                } else if (aceptado(archivo.getName())) {
                    archivos.add(archivo);
                    nombres.add(archivo.getName());
                }
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nombres));
    }

    private boolean aceptado(String nombre) {
        for (String extension : extensiones) {
            if (nombre.regionMatches(true, nombre.length() - extension.length(), extension, 0, extension.length())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File archivo = archivos.get(position);
        if (archivo.isDirectory()) {
            mostrar(archivo);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("fileSelected", archivo.getAbsolutePath()));
            finish();
        }
    }
}
