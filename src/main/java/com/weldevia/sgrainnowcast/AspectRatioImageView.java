/*
 * Sizes an image view to its drawable's aspect ratio when the layout fixes only one side: the
 * given width or height is kept and the other is worked out from the drawable's intrinsic size.
 */
package com.weldevia.sgrainnowcast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable drawable = getDrawable();

            if (drawable == null) {
                setMeasuredDimension(0, 0);
            } else {
                // The spec sizes are used whatever the measure mode. With width 800, height 0 and
                // a 400x300 drawable, the height becomes 800 * 300 / 400 = 600; multiplying first
                // means the integer division truncates only once.
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                int height = View.MeasureSpec.getSize(heightMeasureSpec);
                if (height == 0 && width == 0) {
                    setMeasuredDimension(width, height);
                } else if (height == 0) {
                    setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
                } else if (width == 0) {
                    setMeasuredDimension(height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight(), height);
                } else {
                    setMeasuredDimension(width, height);
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception, such as an ArithmeticException from a drawable whose intrinsic width
            // or height is 0, falls back to ImageView's normal measuring.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
