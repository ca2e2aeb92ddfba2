package com.brabevik.uread.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘工具
 */
public class KeyboardUtils{
    /**
     * Does nothing when either argument is null. Focus is requested first, so the keyboard is
     * shown for this field; a keyboard already shown stays shown.
     */
    public static void showKeyboard(EditText editText, Context context) {
        if(null != editText && null != context){
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void hideKeyboard(EditText editText, Context context) {
        if(null != editText && null != context){
            // Focus is cleared before hiding. If the view is detached, its window token is null
            // and nothing is hidden.
            editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
