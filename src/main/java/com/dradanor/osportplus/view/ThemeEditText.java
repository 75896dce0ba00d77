/*
 * Subclasses EditText with only the two-argument constructor that layout inflation calls, passing
 * both arguments through.
 */
package com.dradanor.osportplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 跟随主题的输入框
 */
public class ThemeEditText extends EditText {
    public ThemeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
