/*
 * Keeps an EditText within maxLength characters after passing its text through
 * UserId.sanitizeNickName. It writes the result back only when the length changed. It notifies an
 * optional callback after each change.
 */
package com.welvavan.share.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaxLengthTextWatcher implements TextWatcher {

	private int maxLength;
	private EditText editText;

	public MaxLengthTextWatcher(int maxLen, EditText editText,
			Callback changeListener) {
		this.maxLength = maxLen;
		this.editText = editText;
		Editable editable = editText.getText();
		int newLen = editable.length();
		// Moves the cursor to the end of any text already present.
		Selection.setSelection(editable, newLen);
		if (changeListener != null) {
			this.changeListener = changeListener;
		}
	}

	Callback changeListener;

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence ss, int start, int before, int count) {
		Editable editable = editText.getText();
		String str = UserId.sanitizeNickName(editable.toString());
		int len = str.length();

		if (len > maxLength) {
			str = str.substring(0, maxLength);
		}
		len = str.length();

		// Only lengths are compared. If sanitizing and cutting left the length unchanged, the
		// field keeps its text and only the cursor moves to the end. For example, with maxLength
		// 5, seven characters become the first five and are written back with setText.
		if (editable.toString().length() == len) {
			editable = editText.getText();

			int newLen = editable.length();

			Selection.setSelection(editable, newLen);

		} else {
			editText.setText(str);
		}
		// The callback gets an empty string on every change, whether or not the text was
		// rewritten.
		if (changeListener != null) {
			changeListener.onResult("");
		}
	}

	public void afterTextChanged(Editable s) {
	}
}
