/*
 * Places the EditText cursor after the last character; text that is not Spannable is left
 * untouched.
 */
package com.garviria.utils;

import android.text.Selection;
import android.text.Spannable;
import android.widget.EditText;

public class EditTextUtils {
	public static void moveCursorToEnd(EditText editText){
		CharSequence charSequence = editText.getText();
		if(charSequence instanceof Spannable){
			Spannable spanText = (Spannable)charSequence;
			Selection.setSelection(spanText, charSequence.length());
		}
	}
}
