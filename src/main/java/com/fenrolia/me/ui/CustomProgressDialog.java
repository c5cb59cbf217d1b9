/*
 * Modal loading dialog showing an animated heart view. Neither back nor an outside touch cancels
 * it. The animation runs without end from each start until the dialog is dismissed.
 */
package com.fenrolia.me.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.fenrolia.me.R;
import com.fenrolia.me.views.HeartDrawView;

public class CustomProgressDialog extends Dialog  {

	private HeartDrawView _fenrolia;

	public CustomProgressDialog(Context context) {
		super(context, R.style.custom_dialog_theme);

		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_dialog);

		_fenrolia = (HeartDrawView)findViewById(R.id.fenrolia_image);
		// The view exists only after onCreate has inflated the layout.
		_fenrolia.setSpeed(HeartDrawView.SPEED_FAST);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every show, also when BaseActivity shows a dismissed dialog again.
		_fenrolia.start(HeartDrawView.INFINITY);
	}

	@Override
	public void dismiss() {
		// If dismiss is called before the dialog was ever shown, onCreate has not run and the view
		// is still null.
		if (_fenrolia != null) {
			_fenrolia.stop();
		}
		
		super.dismiss();
	}
}
