/*
 * NumberPicker that gives its inner EditText a typeface loaded from the app assets and a text size
 * of 20 as each child is added.
 */
package almebex.com.ava.Controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class NumberPickerPersian extends NumberPicker {
    Typeface persianTypeface;

    public NumberPickerPersian(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only EditText children are styled; other children the picker adds are left as they are.
     */
    private void applyFont(View view) {
        if (view instanceof EditText) {
            ((EditText) view).setTypeface(persianTypeface);
            ((EditText) view).setTextSize(20);
        }
    }

    @Override
    public void addView(View child) {
        // This overload does not load the typeface, so persianTypeface stays null unless one of
        // the other addView overloads has run before.
        super.addView(child);
        applyFont(child);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The typeface is loaded again from assets on each add through this overload;
        // createFromAsset throws if the file is not found.
        persianTypeface = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/IRANSansMobile(FaNum).ttf");
        applyFont(child);
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, params);
        persianTypeface = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/IRANSansMobile(FaNum).ttf");
        applyFont(child);
    }

}
