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
		if (null == connection) {
			connection = null;
		} else {
			if (mMultiLine) {
				outAttrs.imeOptions &= ~0x40000000;
			}
		}
		return connection;
	}
}
