/*
 * Shows a full-width dialog pinned to the bottom with a close control and minus and plus controls
 * that edit a purchase count. buyNum is the shared counter: the buttons change it and rewrite the
 * buyNum text, and callers can read or set it directly. The getters look up views in the content
 * set by init on every call. The constructor runs init, so the getters work right after
 * construction.
 */
package com.obbevik.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevik.R;
import com.obbevik.common.CommonMethod;

public class SpecDialog extends Dialog {
	public int buyNum = 1;
	public SpecDialog(Context context) {
		this(context, 0);
	}

	public SpecDialog(Context context, int theme) {
		// The theme argument is not passed on, so both constructors give the same style.
		super(context, R.style.Translucent_NoTitle);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.item_scroller_spec, null);
		view.findViewById(R.id.closeView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(R.id.item_scroller_subtract).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count never drops below 1; pressing minus at 1 does nothing.
				if(buyNum > 1){
					buyNum --;
					getBuyNumView().setText(buyNum+"");
				}
			}
		});
		view.findViewById(R.id.item_scroller_added).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is no upper limit. Setting buyNum from outside does not update the text;
				// only these clicks rewrite it.
				buyNum ++;
				getBuyNumView().setText(buyNum+"");
			}
		});
		setContentView(view);
		setCanceledOnTouchOutside(true);
		Window dialogWindow = getWindow();
		// Uses the TedoDialog window animations for showing and hiding the sheet.
		dialogWindow.setWindowAnimations(R.style.TedoDialog);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.width = CommonMethod.getWidth(getContext());
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}
	public ImageView getGoodsImage(){
		return (ImageView) findViewById(R.id.showGoods);
	}
	public TextView getNumView(){
		return (TextView) findViewById(R.id.item_scroller_count);
	}
	public TextView getPriceView(){
		return (TextView) findViewById(R.id.item_scroller_price);
	}
	public Button getCommitButton(){
		return (Button) findViewById(R.id.item_scroller_commit);
	}
	
	public TextView getBuyNumView(){
		return ((TextView)findViewById(R.id.buyNum));
	}
	
	/**
	 * This is the same view that carries the plus click listener, so replacing its listener
	 * removes the increment.
	 */
	public ImageView getSumView(){
		return (ImageView) (ImageView) findViewById(R.id.item_scroller_added);
	}
	public ImageView getSubView(){
		return (ImageView)(ImageView)findViewById(R.id.item_scroller_subtract);
	}
	
}
