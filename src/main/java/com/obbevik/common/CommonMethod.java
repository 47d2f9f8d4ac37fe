/*
 * Static helpers for screen metrics, preferences, the app's version code, prebuilt dialogs and the
 * system share sheet. The dialog helpers only build and style a Dialog. All three public share
 * methods end in the same plain-text send intent.
 */
package com.obbevik.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.obbevik.R;
import com.valderio.consult.utils.MainUtils;

public class CommonMethod {

	public static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度(px)
	 */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float GetDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Throws NameNotFoundException only if the package manager cannot find this app's own package.
	 */
	public static int getVersionCode(Context context) throws NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	/**
	 * 加载中对话框，由调用者 show()
	 */
	public static Dialog showMyDialog(Activity activity) {
		return MainUtils.showWaitDialog(activity);
	}

	/**
	 * 底部的拍照/相册/取消选择框，按钮 xiangji、xiangce、selected_cancle 由调用者设置并 show()
	 */
	public static Dialog showPhotoDialog(Activity activity) {
		// Reuses the untitled dialog builder, then pins the window to the bottom edge. The window
		// is stretched to the full screen width in pixels, and its height follows the content.
		Dialog dialog = exitDialog(activity, R.layout.dialog_select_photo);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(getWidth(activity), WindowManager.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	/**
	 * 确认框：标题 title，确认按钮 mdialog_exit，由调用者设置并 show()
	 */
	public static Dialog exitDialog(Activity activity) {
		return exitDialog(activity, R.layout.dialog_exit);
	}

	private static Dialog exitDialog(Activity activity, int layout) {
		Dialog dialog = new Dialog(activity);
		// The no-title feature must be requested before setContentView or Android throws. A tap
		// outside the dialog dismisses it.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public static void tedoShare(Activity activity, String url, String title) {
		share(activity, url, title);
	}

	/**
	 * 分享帖子；系统分享只带文字，不带图片
	 */
	public static void tedoSharePosts(Activity activity, String url, String title, String logoPath) {
		share(activity, url, title);
	}

	public static void UsedTransactionShare(Activity activity, String url, String title) {
		share(activity, url, title);
	}

	/**
	 * 系统的分享选择框
	 */
	private static void share(Activity activity, String url, String title) {
		// Only text is sent. The subject carries the title and the body joins title and url with
		// one space, so title "A" and url "u" give "A u". The chooser asks the user for a target
		// app each time.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
