/*
 * EditText that sets its font and checks its own text after each change. The activated state marks
 * invalid or missing input, for drawables or colours keyed on that state. XML attributes choose a
 * validation type, a required flag and a Persian-only filter, and the view listens to itself only
 * when one of these is set. afterTextChanged clears the flag, matches the chosen pattern, strips
 * other characters if asked, and finally flags an empty required field.
 */
package almebex.com.ava.Controls;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Pattern;

import almebex.com.ava.R;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;

public class MAEditText extends EditText implements TextWatcher {

    int validationType = 0;
    int fontType = 0;
    boolean isRequired = false;
    boolean persianOnly = false;
    /**
     * mobilePattern takes 09 plus 9 digits, 11 in all. localPhonePattern takes 8 digits not
     * starting with 0, and fullPhonePattern takes 0 plus 10 digits.
     */
    Pattern emailPattern = Pattern.compile("^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
    Pattern mobilePattern = Pattern.compile("^09\\d{9}$");
    Pattern localPhonePattern = Pattern.compile("^[1-9][0-9]{7}$");
    Pattern fullPhonePattern = Pattern.compile("^0\\d{10}$");
    /**
     * Matches a whole string drawn from the letter range, one extra character and spaces; the
     * empty string also matches.
     */
    Pattern persianPattern = Pattern.compile("^[آ-ی\u0621 ]*$");

    /**
     * A view built in code always listens, though with no attributes every check is off.
     */
    public MAEditText(Context context) {
        super(context);
        setFont(context);
        addTextChangedListener(this);
    }

    public MAEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MAEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray taCustomAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.MACustomAttrs);
        int attributeCount = taCustomAttrs.getIndexCount();
        int attr;

        for (int i = 0; i < attributeCount; ++i) {
            attr = taCustomAttrs.getIndex(i);

            switch (attr) {

                case R.styleable.MACustomAttrs_fontType:
                    fontType = taCustomAttrs.getInt(attr, 0);
                    break;
                case R.styleable.MACustomAttrs_validation:
                    validationType = taCustomAttrs.getInt(attr, 0);
                    break;
                case R.styleable.MACustomAttrs_required:
                    isRequired = taCustomAttrs.getBoolean(attr, false);
                    break;
                case R.styleable.MACustomAttrs_persianOnly:
                    persianOnly = taCustomAttrs.getBoolean(attr, false);
                    break;
            }
        }
        taCustomAttrs.recycle();
        setFont(context);

        // Listens only when some check is set, so a view from XML with none of these attributes is
        // never checked.
        if (validationType > 0 || isRequired || persianOnly) {
            addTextChangedListener(this);
        }
    }

    private void updateRequiredState(Editable s) {
        // Runs last and only when no earlier check flagged the text; then an empty required field
        // becomes activated.
        if (!isActivated() && isRequired) {
            setActivated(s.length() == 0);
        }
    }

    private void filterPersianText(Editable s) {
        if (persianOnly) {
            String text = s.toString();
            int l = text.length();
            if (l > 0) {
                // The characters are tested one by one only when the whole text fails, and any
                // that fail are dropped. setText triggers afterTextChanged again with the filtered
                // text, which now passes.
                if (!persianPattern.matcher(text).matches()) {
                    String filtered = "";
                    for (int i = 0; i < l; i++) {
                        String ch = "" + text.charAt(i);
                        if (persianPattern.matcher(ch).matches()) {
                            filtered += ch;
                        }
                    }
                    setText(filtered);
                    AppUtils.showToast((Activity) getContext(), AppConstants.UserMessage.PersianText);
                }
            }
        }
    }

    private void setFont(Context context) {
        AppUtils.applyFont(fontType, context, this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reset first so each change is judged afresh. Non-empty text with a validation type that
        // has no case below stays unflagged.
        setActivated(false);

        if (s.length() > 0) {
            switch (validationType) {
                // mobile number
                case 1:
                    setActivated(!mobilePattern.matcher(s.toString()).matches());
                    break;
                // phone number
                case 2:
                    // The text is valid if either phone form matches; for example, 21234567 passes
                    // the local pattern and 02112345678 the full one.
                    setActivated(!localPhonePattern.matcher(s.toString()).matches() &&
                            !fullPhonePattern.matcher(s.toString()).matches());
                    break;
                // e-mail
                case 3:
                    setActivated(!emailPattern.matcher(s.toString()).matches());
                    break;
                // national id
                case 5:
                    setActivated(!AppUtils.isValidNationalId(s.toString()));
                    break;
            }
        }
        filterPersianText(s);
        updateRequiredState(s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
