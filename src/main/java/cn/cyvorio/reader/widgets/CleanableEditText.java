/*
 * Builds its row in code, in the view order left icon, edit text, clear button, eye and SMS text,
 * and wraps the EditText with helper methods. The clear button's visibility is computed only in
 * updateClearButton. InputChangeListener calls it after each text change and InputListener on each
 * focus change, both through an mOwner set when they are attached. Digit and length limits are
 * held as separate filters and recombined by applyFilters, so setting one keeps the other.
 */
package cn.cyvorio.reader.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Input row: an optional left icon, the edit text, a clear button, an optional right icon (the
 * "eye", id edit_text_eye) and a text slot in its place (the SMS countdown). The clear button shows
 * while there is text, once an InputChangeListener or InputListener is attached.
 */
public class CleanableEditText extends LinearLayout {
    private final ImageView mLeftIcon;
    private final EditText mEditText;
    private final TextView mClearBtn;
    private final ImageView mEye;
    private final TextView mSms;
    private TextWatcher mTextWatcher;
    private InputFilter mLengthFilter;
    private InputFilter mDigitsFilter;
    /**
     * Set true once an InputChangeListener is added and never cleared; while it is false the clear
     * button stays hidden.
     */
    private boolean mClearEnabled;

    public CleanableEditText(Context context) {
        this(context, null);
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int iconSize = dp(24);

        mLeftIcon = new ImageView(context);
        mLeftIcon.setVisibility(GONE);
        LayoutParams leftParams = new LayoutParams(iconSize, iconSize);
        leftParams.rightMargin = dp(8);
        addView(mLeftIcon, leftParams);

        mEditText = new EditText(context);
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        mEditText.setSingleLine(true);
        mEditText.setTextColor(Color.parseColor("#333333"));
        mEditText.setHintTextColor(Color.parseColor("#999999"));
        mEditText.setTextSize(16);
        // Zero width with weight 1 lets the field take all the width the fixed-size views leave.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mClearBtn = new TextView(context);
        mClearBtn.setText("×");
        mClearBtn.setTextSize(20);
        mClearBtn.setTextColor(Color.parseColor("#999999"));
        mClearBtn.setGravity(Gravity.CENTER);
        mClearBtn.setVisibility(GONE);
        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting "" fires the watchers, so an attached InputChangeListener hides the
                // button again.
                mEditText.setText("");
            }
        });
        addView(mClearBtn, new LayoutParams(iconSize, iconSize));

        mEye = new ImageView(context);
        // Gives the eye a resource id so it can be found by id.
        mEye.setId(R.id.edit_text_eye);
        mEye.setVisibility(GONE);
        LayoutParams eyeParams = new LayoutParams(iconSize, iconSize);
        eyeParams.leftMargin = dp(8);
        addView(mEye, eyeParams);

        mSms = new TextView(context);
        mSms.setTextSize(13);
        mSms.setTextColor(Color.parseColor("#999999"));
        mSms.setVisibility(GONE);
        LayoutParams smsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        smsParams.leftMargin = dp(8);
        addView(mSms, smsParams);
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel: 24 dp at density 1.33 is 31.92, plus 0.5 is 32.42,
        // truncated to 32.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void updateClearButton() {
        // All three conditions are needed; text in an unfocused field, for example, keeps the
        // button hidden. The result is refreshed only when a listener calls this method.
        boolean show = mClearEnabled && mEditText.hasFocus() && mEditText.length() > 0;
        mClearBtn.setVisibility(show ? VISIBLE : GONE);
    }

    public void setLeftIcon(int resId) {
        mLeftIcon.setImageResource(resId);
        mLeftIcon.setVisibility(VISIBLE);
    }

    /**
     * Shows the right icon; the caller sets its click listener through getEye().
     */
    public void setEye(int resId) {
        mEye.setImageResource(resId);
        mEye.setVisibility(VISIBLE);
    }

    public View getEye() {
        return mEye;
    }

    public TextView getSms() {
        return mSms;
    }

    public EditText getEditText() {
        return mEditText;
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public void setInputType(int type) {
        mEditText.setInputType(type);
    }

    public int getInputType() {
        return mEditText.getInputType();
    }

    public void setMaxLength(int maxLength) {
        // Replaces any earlier length limit; the digit filter is kept.
        mLengthFilter = new InputFilter.LengthFilter(maxLength);
        applyFilters();
    }

    /**
     * Only these characters can be typed; kept as a filter so a later setInputType keeps it.
     */
    public void setDigist(final String digits) {
        mDigitsFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Keeps only the typed or pasted characters found in digits: with digits
                // "0123456789", pasting "12a3" inserts "123".
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    if (digits.indexOf(source.charAt(i)) >= 0) {
                        kept.append(source.charAt(i));
                    }
                }
                // Null accepts the source unchanged. A deletion has an empty source, so its
                // lengths match and it always passes.
                return kept.length() == end - start ? null : kept;
            }
        };
        applyFilters();
    }

    private void applyFilters() {
        // Digits come first, so the length limit counts only the characters that survive the digit
        // filter.
        List<InputFilter> filters = new ArrayList<>();
        if (mDigitsFilter != null) {
            filters.add(mDigitsFilter);
        }
        if (mLengthFilter != null) {
            filters.add(mLengthFilter);
        }
        // setFilters replaces the whole array, so filters set directly through getEditText() are
        // dropped.
        mEditText.setFilters(filters.toArray(new InputFilter[filters.size()]));
    }

    /**
     * Replaces the watcher set by the previous call; null removes it.
     */
    public void setTextWatcher(TextWatcher watcher) {
        // Only the watcher from the last setTextWatcher call is removed; watchers added through
        // addTextWatcher stay attached.
        if (mTextWatcher != null) {
            mEditText.removeTextChangedListener(mTextWatcher);
        }
        mTextWatcher = watcher;
        if (watcher != null) {
            addTextWatcher(watcher);
        }
    }

    public void addTextWatcher(TextWatcher watcher) {
        // Only an InputChangeListener gets an owner and turns on the clear button; other watchers
        // are just attached.
        if (watcher instanceof InputChangeListener) {
            ((InputChangeListener) watcher).mOwner = this;
            mClearEnabled = true;
        }
        mEditText.addTextChangedListener(watcher);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        addTextWatcher(watcher);
    }

    public void addInputChangeListener(InputChangeListener listener) {
        addTextWatcher(listener);
    }

    /**
     * Also follows the text, so the clear button appears while typing.
     */
    public void setInputListener(InputListener listener) {
        // The listener must not be null. It takes over the EditText's focus listener, and each
        // call adds a further InputChangeListener.
        listener.mOwner = this;
        mEditText.setOnFocusChangeListener(listener);
        addInputChangeListener(new InputChangeListener());
    }

    /**
     * Text watcher that keeps the clear button in step with the text.
     */
    public static class InputChangeListener implements TextWatcher {
        /**
         * Null until the watcher is attached through addTextWatcher; while it is null,
         * afterTextChanged does nothing.
         */
        private CleanableEditText mOwner;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mOwner != null) {
                mOwner.updateClearButton();
            }
        }
    }

    /**
     * Focus listener that shows the clear button only while the field has focus.
     */
    public static class InputListener implements OnFocusChangeListener {
        /**
         * Set by setInputListener; while it is null, focus changes do nothing.
         */
        private CleanableEditText mOwner;

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (mOwner != null) {
                mOwner.updateClearButton();
            }
        }
    }
}
