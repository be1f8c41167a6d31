/*
 * EditText that, when built as multi-line, lets the keyboard show its action key in place of
 * Enter.
 */
package com.garririx.lib;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class MQLinesEditText extends EditText {
	private boolean mMultiLine;

	public MQLinesEditText(Context p_activity,boolean isMultiLine) {
		super(p_activity);
		mMultiLine = isMultiLine;
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection ic = super.onCreateInputConnection(outAttrs);
		// Without an input connection, outAttrs is returned to the system unchanged.
		if (ic == null) return null;
		if(mMultiLine){
			// Clearing IME_FLAG_NO_ENTER_ACTION allows the IME to replace Enter with the
			// configured action.
			outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		}
		return ic;
	}
}
