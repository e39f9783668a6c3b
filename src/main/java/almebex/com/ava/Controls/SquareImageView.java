/*
 * ImageView that measures itself as a square whose side equals the height it was given.
 */
package almebex.com.ava.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Make the view square, using the measured height for both sides
        int dim = getMeasuredHeight();
        // Example: a measurement of 300 by 200 becomes 200 by 200, so the width from the parent is
        // ignored.
        setMeasuredDimension(dim, dim);
    }
}
