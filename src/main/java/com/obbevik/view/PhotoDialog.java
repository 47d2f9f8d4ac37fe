/*
 * Shows a full-width dialog pinned to the bottom of the screen with three text actions: cancel,
 * camera and photo. The constructor inflates the layout and sets up the window, so the setters
 * work right after construction. Cancel only dismisses the dialog. The camera and photo actions
 * have no listener until a caller supplies one through the setters.
 */
package com.obbevik.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obbevik.R;
import com.obbevik.common.CommonMethod;

public class PhotoDialog extends Dialog {
	private TextView cancle;
	private TextView camera;
	private TextView photo;
	public PhotoDialog(Context context) {
		super(context, R.style.Translucent_NoTitle);
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_uoload, null);
		cancle = (TextView) view.findViewById(R.id.selected_cancle_exit);
		camera = (TextView) view.findViewById(R.id.mdialogshopxiangji);
		photo = (TextView) view.findViewById(R.id.mdialogshopxiangce);
		setContentView(view);
		setCanceledOnTouchOutside(true);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Left-bottom gravity plus a width from CommonMethod.getWidth makes the dialog a sheet
		// along the bottom edge, and its height follows the content.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.width = CommonMethod.getWidth(getContext());
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isShowing()){
					dismiss();
				}
			}
		});
	}

	/**
	 * A null listener is ignored, so any listener set earlier stays in place.
	 */
	public void setCameraListener(View.OnClickListener listener) {
		if(listener!=null)
			camera.setOnClickListener(listener);
	}

	public void setPhotoListener(View.OnClickListener listener) {
		if(listener!=null)
			photo.setOnClickListener(listener);
	}

	public void setCameraText(String text) {
		camera.setText(text);
	}

	public void setPhotoText(String text) {
		photo.setText(text);
	}

}
