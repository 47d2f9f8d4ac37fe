/*
 * Reuses the tip dialog with its own layout and close view.
 */
package com.obbevik.ui.dialog;

import com.obbevik.R;

/**
 * 首次进入社区时的提示，点击关闭
 */
public class DialogRightActivity extends DialogTipActivity {

	public DialogRightActivity() {
		super(R.layout.activity_dialog_right, R.id.dialogRightLayout);
	}
}
