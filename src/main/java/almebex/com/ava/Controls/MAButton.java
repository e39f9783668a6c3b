/*
 * Button that applies the font chosen by the XML fontType attribute through AppUtils.applyFont. It
 * also removes the text transformation, so captions are shown as written.
 */
package almebex.com.ava.Controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import almebex.com.ava.R;
import almebex.com.ava.Helper.AppUtils;

public class MAButton extends Button {
    int fontType;

    public MAButton(Context context) {
        super(context);
    }

    /**
     * Only this constructor reads attributes and sets the font; the other two leave the platform
     * font and transformation untouched.
     */
    public MAButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MAButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void readAttributes(Context ctx, AttributeSet attrs) {

        TypedArray taCustomAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.MACustomAttrs);
        // getIndexCount counts only attributes actually set in XML, so an unset fontType stays 0.
        int attributeCount = taCustomAttrs.getIndexCount();
        int attr;

        for (int i = 0; i < attributeCount; ++i) {
            attr = taCustomAttrs.getIndex(i);

            // Only the font type is read; the other attributes are ignored.
            switch (attr) {

                case R.styleable.MACustomAttrs_fontType:
                    fontType = taCustomAttrs.getInt(attr, 0);
                    break;
            }
        }
        // The TypedArray is recycled once all values are read, before the font is applied.
        taCustomAttrs.recycle();
        setFont(ctx);
    }

    private void setFont(Context ctx) {
        AppUtils.applyFont(fontType, ctx, this);
        setTransformationMethod(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
