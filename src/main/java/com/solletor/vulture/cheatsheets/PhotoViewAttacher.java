/*
 * Makes an ImageView zoomable with a pinch and draggable once zoomed. Whenever this class sets the
 * view's image matrix, it does so through aplicar, which combines ajuste, the fit of the picture
 * to the view, with zoom, the user's changes. update rebuilds ajuste from the drawable and the
 * view size and clears the zoom; it runs on every size change. Each touch goes to both detectors:
 * the scale detector changes zoom and escala, and the gesture detector moves the picture only
 * while escala is above 1.
 */
package com.solletor.vulture.cheatsheets;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: its picture is fitted to the view, a pinch zooms it (up to
 * ESCALA_MAXIMA times) and a drag moves the zoomed picture. Double taps go to the listener given
 * with setOnDoubleTapListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * escala is kept between 1 and this value.
     */
    private static final float ESCALA_MAXIMA = 4f;

    private final ImageView imagen;
    private final GestureDetector gestos;
    private final ScaleGestureDetector pellizco;
    /** Fits the picture to the view. */
    private final Matrix ajuste = new Matrix();
    /** The user's zoom and drag, applied after the fit. */
    private final Matrix zoom = new Matrix();
    /**
     * Tracks the total scale held in zoom, so onScale can clamp it and the drag and intercept
     * checks can tell when the picture is zoomed.
     */
    private float escala = 1f;

    public PhotoViewAttacher(ImageView imageView) {
        imagen = imageView;
        imagen.setScaleType(ImageView.ScaleType.MATRIX);
        imagen.setOnTouchListener(this);
        imagen.addOnLayoutChangeListener(this);
        gestos = new GestureDetector(imagen.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags are ignored at scale 1, so an unzoomed picture cannot be moved away from
                // its fit.
                if (escala > 1f) {
                    // distanceX is the old position minus the new one, so a finger moving right
                    // gives a negative value, and negating it moves the picture right.
                    zoom.postTranslate(-distanceX, -distanceY);
                    aplicar();
                }
                return true;
            }
        });
        pellizco = new ScaleGestureDetector(imagen.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new scale. For example, escala 3.5 with a factor of 1.5 gives 5.25,
                // clamped to 4, and postScale then applies 4/3.5 ≈ 1.14 around the focus so the
                // point under the fingers stays in place.
                float nueva = Math.max(1f, Math.min(ESCALA_MAXIMA, escala * detector.getScaleFactor()));
                zoom.postScale(nueva / escala, nueva / escala, detector.getFocusX(), detector.getFocusY());
                escala = nueva;
                // At scale 1 any leftover translation is cleared, so the picture returns exactly
                // to its fit.
                if (escala == 1f) {
                    zoom.reset();
                }
                aplicar();
                return true;
            }
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestos.setOnDoubleTapListener(listener);
    }

    /**
     * Fits the view's current picture again, unzoomed.
     */
    public void update() {
        Drawable picture = imagen.getDrawable();
        int ancho = imagen.getWidth() - imagen.getPaddingLeft() - imagen.getPaddingRight();
        int alto = imagen.getHeight() - imagen.getPaddingTop() - imagen.getPaddingBottom();
        ajuste.reset();
        // Before layout the width is 0, and a picture without a size cannot be fitted; in both
        // cases ajuste stays the identity matrix.
        if (picture != null && picture.getIntrinsicWidth() > 0 && picture.getIntrinsicHeight() > 0 && ancho > 0 && alto > 0) {
            ajuste.setRectToRect(new RectF(0, 0, picture.getIntrinsicWidth(), picture.getIntrinsicHeight()),
                    new RectF(0, 0, ancho, alto), Matrix.ScaleToFit.CENTER);
        }
        zoom.reset();
        escala = 1f;
        aplicar();
    }

    private void aplicar() {
        // Works on a copy so that ajuste is not changed. postConcat applies zoom after the fit, so
        // zoom works in view coordinates, which is where the gesture focus points are measured.
        Matrix matriz = new Matrix(ajuste);
        matriz.postConcat(zoom);
        imagen.setImageMatrix(matriz);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        pellizco.onTouchEvent(event);
        gestos.onTouchEvent(event);
        // A zoomed picture keeps its drags from the scrolling view around it.
        if (v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(escala > 1f);
        }
        // Returning true takes the whole gesture, including ACTION_DOWN, so both detectors receive
        // every event that follows.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of size triggers a new fit; a move that keeps the size keeps the user's
        // zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
