package com.velverel.VTRENDSVicunha2.Telas.Banca;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The catalogue's grid of editions, declared in the banca layout.
 */
public class CatalogGridView extends GridView {

	/**
	 * The two-argument constructor is the one layout inflation calls.
	 */
	public CatalogGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
