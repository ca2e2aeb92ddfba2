package com.brabevik.uread.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘工具
 */
public class KeyboardUtils{
    /**
     * Does nothing when either argument is null. Both a show and a toggle call are made before
     * focus is requested.
     */
    public static void showKeyboard(EditText editText, Context context) {
        if(null != editText && null != context){
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            editText.requestFocus();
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
