/*
 * Stand-in for the masked-input library's MaskedEditText: the text is kept in the mask, each '#'
 * of the mask being a digit slot and every other character shown as it is.
 */
package com.shaubert.maskedinput;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaskedEditText extends EditText {
    private static final char SLOT = '#';

    private String mask;
    private boolean formatting;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mask != null && !formatting) {
                    setTextInMask(slotDigits(s));
                }
            }
        });
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    /**
     * Puts the digits of the text into the slots, the last ones when there are more than slots.
     */
    public void setTextInMask(String text) {
        String digits = text == null ? "" : text.replaceAll("\\D", "");
        int slots = mask.replaceAll("[^" + SLOT + "]", "").length();
        if (digits.length() > slots) {
            digits = digits.substring(digits.length() - slots);
        }
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            sb.append(mask.charAt(i) == SLOT ? digits.charAt(next++) : mask.charAt(i));
        }
        formatting = true;
        setText(sb);
        setSelection(sb.length());
        formatting = false;
    }

    /**
     * The digits standing in the slots, e.g. "9161234567" for "+7(916)-123-45-67".
     */
    public String getTextFromMask() {
        return slotDigits(getText());
    }

    // Characters that stand where the mask has the same character are the mask's own.
    private String slotDigits(CharSequence text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            boolean maskChar = i < mask.length() && mask.charAt(i) != SLOT && mask.charAt(i) == ch;
            if (!maskChar && Character.isDigit(ch)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
