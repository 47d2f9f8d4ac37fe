/*
 * Collects the listing's title, description, condition (new or not new) and category, checking
 * that all are filled before moving on. The photo records and banner position received from
 * PublishActivity01 are forwarded with these fields to PublishActivity03. Closing the flow works
 * through result code 404: the title bar, the system back button and a 404 from a child screen all
 * set it and finish. PublishActivity01 then finishes as well. The back-step button finishes
 * without a result, so the previous screen stays open.
 */
package com.obbevik.ui.publish;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayoutNew;

import java.util.ArrayList;

public class PublishActivity02 extends BaseActivity implements View.OnClickListener {
	private Button backStep;
	private Button nextStep;
	private TextView selectNew;
	private LinearLayout selectCate;
	private TextView showCateCommit;
	private EditText editContent;
	private EditText editTitle;
	private String mainCate;
	private String detailCate;
	private String title;
	private String content;
	private Intent intent;
	private Dialog dialog;
	/**
	 * Starts as true and changes only when the user picks an option in the condition dialog.
	 */
	private Boolean recency = true;
	/**
	 * Starts at 1 and becomes 2 once a category comes back from MainCateActivity.
	 */
	private int cateType = 1;
	private TitleRelativeLayoutNew titleReleaseBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publich02);
		backStep = (Button) findViewById(R.id.backStep);
		nextStep = (Button) findViewById(R.id.nextStep);
		selectNew = (TextView) findViewById(R.id.selectNew);
		showCateCommit = (TextView) findViewById(R.id.showCateCommit);
		selectCate = (LinearLayout) findViewById(R.id.selectCate);
		editContent = (EditText) findViewById(R.id.editContent);
		editTitle = (EditText) findViewById(R.id.editTitle);
		titleReleaseBar = (TitleRelativeLayoutNew) findViewById(R.id.titleReleaseBar);
		backStep.setOnClickListener(this);
		nextStep.setOnClickListener(this);
		selectNew.setOnClickListener(this);
		selectCate.setOnClickListener(this);
		titleReleaseBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(404, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backStep:
			finish();
			break;
		case R.id.nextStep:
			if (TextUtils.isEmpty(editTitle.getText().toString().trim())) {
				MainUtils.showToast(getApplication(), "乖，给宝贝取个响亮的名字！");
				return;
			}
			title = editTitle.getText().toString().trim();
			if (TextUtils.isEmpty(editContent.getText().toString().trim())) {
				MainUtils.showToast(getApplication(), "请填写内容");
				return;
			}
			content = editContent.getText().toString().trim();
			// The label still showing "分类" means no category was picked, because onActivityResult
			// replaces it with the chosen name.
			if (showCateCommit.getText().toString().trim().equals("分类")) {
				MainUtils.showToast(getApplication(), "请选择分类");
				return;
			}
			intent = new Intent();
			intent.setClass(PublishActivity02.this, PublishActivity03.class);
			// The uploaded photo records and the banner index are passed through unchanged from
			// the extras of PublishActivity01.
			intent.putExtra("files",
					(ArrayList) getIntent().getExtras().get(
							"files"));
			intent.putExtra("mainCate", mainCate);
			intent.putExtra("detailCate", detailCate);
			intent.putExtra("position", getIntent().getExtras().getInt(
					"position"));
			intent.putExtra("title", title);
			intent.putExtra("cateType", cateType);
			intent.putExtra("content", content);
			intent.putExtra("recency", recency);
			startActivityForResult(intent, 202);
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.selectNew:
			// 新旧程度选择框
			dialog = CommonMethod.showPhotoDialog(PublishActivity02.this);
			Button one = (Button) dialog.findViewById(R.id.xiangji);
			one.setText("全新");
			one.setTextColor(Color.parseColor("#f44152"));
			one.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					selectNew.setText("全新");
					recency = true;
				}
			});
			Button two = (Button) dialog.findViewById(R.id.xiangce);
			two.setTextColor(Color.parseColor("#f44152"));
			two.setText("非全新");
			two.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					selectNew.setText("非全新");
					recency = false;
				}
			});
			Button cancle = (Button) dialog.findViewById(R.id.selected_cancle);
			cancle.setTextColor(Color.parseColor("#f44152"));
			cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.selectCate:
			intent = new Intent();
			intent.setClass(PublishActivity02.this, MainCateActivity.class);
			startActivityForResult(intent, 200);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED || data == null) {
			return;
		}
		if (resultCode == 404) {
			Intent intent = new Intent();
			setResult(404, intent);
			finish();
		} else {
			if (requestCode == 200) {
				// Holds the category name and its id as returned by MainCateActivity. The name is
				// also shown on screen, which lets the check in onClick see that a choice was
				// made.
				mainCate = data.getExtras().getString("data");
				detailCate = data.getExtras().getString("dataId");
				cateType = 2;
				showCateCommit.setText(mainCate);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// 设置结果
		Intent intent = new Intent();
		// Uses the same 404 code as the title bar, so PublishActivity01 closes too instead of
		// showing the photo screen again.
		setResult(404, intent);
		finish();
	}
}
