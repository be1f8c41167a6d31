/*
 * An EditText that, when made multi-line, clears IME_FLAG_NO_ENTER_ACTION from the editor info it
 * reports to the keyboard.
 */
package com.garririx.lib;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class MQEditText extends EditText {
	private boolean mMultiLine;

	public MQEditText(Context context, boolean bMultiLine) {
		super(context);
		mMultiLine = bMultiLine;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		if (connection != null && mMultiLine) {
			// Without this flag the keyboard may give Enter the imeOptions action instead of
			// keeping it for new lines.
			outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		}
		return connection;
	}
}
