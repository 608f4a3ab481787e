/*
 * Draws the image's shape a second time in the shadow colour, shifted by dx, dy, and then draws
 * the image itself on top. setShadow stores the offset and colour, turns the shadow on and
 * redraws; setColor tints only the image. The shadow is drawn only once setShadow has been called
 * and a drawable is set.
 */
package com.velverel.VTRENDSVicunha2.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image tinted with one colour, with a copy of it in the shadow colour drawn behind it,
 * offset by dx, dy.
 */
public class ShadowedImageView extends ImageView {

	private float dx, dy;
	private int corSombra;
	private boolean comSombra = false;

	public ShadowedImageView(Context context) {
		super(context);
	}

	public ShadowedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShadow(float size, float dx, float dy, int color) {
		this.dx = dx;
		this.dy = dy;
		this.corSombra = color;
		this.comSombra = true;
		invalidate();
	}

	public void setColor(int color) {
		setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable imagem = getDrawable();
		if (comSombra && imagem != null) {
			// A new, mutated drawable from the constant state gets its own colour filter, so the
			// filter stays off the drawable that super.onDraw paints; SRC_IN fills the drawable's
			// opaque pixels with the shadow colour.
			Drawable sombra = imagem.getConstantState().newDrawable().mutate();
			sombra.setBounds(imagem.getBounds());
			sombra.setColorFilter(new PorterDuffColorFilter(corSombra, PorterDuff.Mode.SRC_IN));
			canvas.save();
			// Padding and the image matrix place the copy where ImageView places the drawable,
			// plus the offset; restore undoes this before the image is drawn.
			canvas.translate(getPaddingLeft() + dx, getPaddingTop() + dy);
			if (getImageMatrix() != null)
				canvas.concat(getImageMatrix());
			sombra.draw(canvas);
			canvas.restore();
		}
		super.onDraw(canvas);
	}
}
