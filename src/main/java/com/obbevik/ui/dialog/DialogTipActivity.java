/*
 * Shows a full-screen tip layout and closes when its close view is tapped. Subclasses choose the
 * layout and the close view through the package-private constructor.
 */
package com.obbevik.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obbevik.R;

/**
 * 首次进入时的提示，点击关闭
 */
public class DialogTipActivity extends Activity {
	private final int layout;
	private final int closeView;

	public DialogTipActivity() {
		this(R.layout.activity_dialog_tip, R.id.dialogTipLayout);
	}

	DialogTipActivity(int layout, int closeView) {
		this.layout = layout;
		this.closeView = closeView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		// closeView must be an id inside layout, because findViewById returns null otherwise.
		findViewById(closeView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
