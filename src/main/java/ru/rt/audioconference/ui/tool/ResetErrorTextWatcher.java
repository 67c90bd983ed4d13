package ru.rt.audioconference.ui.tool;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Clears the error shown on the field as soon as its text changes.
 */
public class ResetErrorTextWatcher implements TextWatcher {
	private EditText editText;

	public ResetErrorTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every change, setText included, so the error goes with the first edited
		// character.
		editText.setError(null);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
}
