package com.velverel.VTRENDSVicunha2.Telas.Visualizador;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Page image view. Minimal form: only the shared maximum zoom; touch zooming is a later change.
 */
public class TouchImageView extends ImageView {

    private static float maxZoom = 3f;

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setZoom(float maxZoom) {
        TouchImageView.maxZoom = maxZoom;
    }

    public static float getMaxZoom() {
        return maxZoom;
    }
}
