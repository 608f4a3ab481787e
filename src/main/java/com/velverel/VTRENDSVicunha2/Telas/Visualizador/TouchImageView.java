/*
 * Zooms by scaling the view itself, with both gesture detectors fed every touch. A pinch
 * multiplies the zoom, a double tap toggles between 1 and maxZoom, and drags move the view by
 * translation. setZoomAtual clamps the zoom and mover clamps the translation. Page turns reach the
 * listener only from a mostly horizontal fling at zoom 1.
 */
package com.velverel.VTRENDSVicunha2.Telas.Visualizador;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Page image view: pinch or double tap zooms, between the whole page and the maximum zoom (set by
 * SplashActivity from the screen height); a zoomed page is dragged, and a horizontal fling on the
 * whole page turns it.
 */
public class TouchImageView extends ImageView {

    /**
     * Static, so one value is shared by every instance.
     */
    private static float maxZoom = 3f;

    private float zoom = 1f;
    private OnVirarPaginaListener onVirarPagina;
    private ScaleGestureDetector pinca;
    private GestureDetector gestos;

    public interface OnVirarPaginaListener {
        /** 1 for the next page, -1 for the previous one. */
        void virar(int sentido);
    }

    public TouchImageView(Context context) {
        super(context);
        iniciar(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniciar(context);
    }

    private void iniciar(Context context) {
        pinca = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoomAtual(zoom * detector.getScaleFactor());
                return true;
            }
        });
        gestos = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector report the scroll, fling and double
                // tap that follow.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Example: at zoom 1.5 a double tap resets to 1, and at 1 it jumps to maxZoom (3
                // unless setZoom changed it).
                setZoomAtual(zoom > 1f ? 1f : maxZoom);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // the events come in the view's scaled coordinates
                mover(-dx * zoom, -dy * zoom);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Example: vx -800 and vy 200 is a leftward fling and turns to the next page (1),
                // while vx 800 turns back (-1).
                if (zoom == 1f && onVirarPagina != null && Math.abs(vx) > Math.abs(vy))
                    onVirarPagina.virar(vx < 0 ? 1 : -1);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pinca.onTouchEvent(event);
        gestos.onTouchEvent(event);
        return true;
    }

    public void setOnVirarPaginaListener(OnVirarPaginaListener listener) {
        this.onVirarPagina = listener;
    }

    public void setZoomAtual(float novo) {
        // Clamped to the range 1 to maxZoom, so a pinch past either bound stops there. mover(0, 0)
        // then pulls the translation back inside the smaller limits of a lower zoom.
        zoom = Math.max(1f, Math.min(novo, maxZoom));
        setScaleX(zoom);
        setScaleY(zoom);
        mover(0, 0);
    }

    // keeps the zoomed page covering the view
    private void mover(float dx, float dy) {
        // Example: with width 1000 at zoom 2, limiteX is 500, so translation stays within
        // -500..500. At zoom 1 the limit is 0 and the page sits centred.
        float limiteX = (zoom - 1f) * getWidth() / 2;
        float limiteY = (zoom - 1f) * getHeight() / 2;
        setTranslationX(Math.max(-limiteX, Math.min(getTranslationX() + dx, limiteX)));
        setTranslationY(Math.max(-limiteY, Math.min(getTranslationY() + dy, limiteY)));
    }

    /**
     * Changes the shared maximum but does not re-clamp the current zoom of existing views.
     */
    public static void setZoom(float maxZoom) {
        TouchImageView.maxZoom = maxZoom;
    }
}
