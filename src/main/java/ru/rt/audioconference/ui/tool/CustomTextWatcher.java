package ru.rt.audioconference.ui.tool;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Copies text typed into source into destination; attach it to source. The focus check keeps
 * destination's own watcher, if any, from echoing text back.
 */
public class CustomTextWatcher implements TextWatcher {
	private EditText source, destination;

	public CustomTextWatcher(EditText s, EditText d) {
		source = s;
		destination = d;
	}

	// hàm được gọi khi dữ liệu text vừa thay đổi
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// kiểm tra xem sự thay đổi có đến từ source hay không
		if (source.hasFocus()) {
			destination.setText(s);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
}
