/*
 * Static helpers shared by screens: image loading through Universal Image Loader with optional
 * caching and a progress spinner, toasts and a wait dialog, pixel conversions, date text and day
 * gaps, and the experience-to-level table. Every image overload builds its options through
 * getOptions and ends in ImageLoader.displayImage, so ImageLoader must be initialised before any
 * of them runs. The level methods all read the one ascending LEVEL_EXP table.
 */
package com.valderio.consult.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valderio.consult.view.ImageViewWithCircle;
import com.valderio.consult.view.ImageViewWithProgress;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainUtils {

	/**
	 * 等级表：LEVEL_EXP[i] 是升到 i+2 级所需的经验
	 */
	private static final int[] LEVEL_EXP = { 20, 50, 100, 200, 300, 400, 500,
			600, 700, 900, 1100, 1300, 1500, 1700, 2000, 2300, 2600, 2900, 3200 };

	/**
	 * RGB_565 stores 2 bytes per pixel and no alpha, half of ARGB_8888; isCache switches memory
	 * and disk caching on or off together.
	 */
	private static DisplayImageOptions getOptions(boolean isCache) {
		return new DisplayImageOptions.Builder().cacheInMemory(isCache)
				.cacheOnDisk(isCache).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public static void showImage(ImageView imageView, String url, boolean isCache) {
		// Loads without a listener; the overloads below are for views that also show a spinner.
		ImageLoader.getInstance().displayImage(url, imageView, getOptions(isCache));
	}

	public static void showImage(ImageViewWithProgress imageView, String url, boolean isCache) {
		// Both wrapper overloads unpack the inner ImageView and ProgressBar and share the private
		// listener variant.
		showImage(imageView.getImageView(), imageView.getProgress(), url, isCache);
	}

	public static void showImage(ImageViewWithCircle imageView, String url, boolean isCache) {
		showImage(imageView.getImageView(), imageView.getProgress(), url, isCache);
	}

	/**
	 * 加载时显示进度圈
	 */
	private static void showImage(ImageView imageView, final ProgressBar progress, String url, boolean isCache) {
		// Failure, success and cancel all hide the spinner, so it never stays visible once a load
		// stops; the listener captures progress, hence it is final.
		ImageLoader.getInstance().displayImage(url, imageView, getOptions(isCache),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progress.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 显示本地图片
	 */
	public static void showFileImage(ImageView imageView, String path, boolean isCache) {
		showImage(imageView, "file://" + path, isCache);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 加载中对话框，由调用者 show()
	 */
	public static Dialog showWaitDialog(Context context) {
		Dialog dialog = new Dialog(context);
		// No title bar and a bare ProgressBar as content; outside taps do not dismiss it, though
		// the back key still cancels it by default.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dp2px(Context context, int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5 px instead of 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, int sp) {
		// Same rounding with scaledDensity, which also follows the user's font size setting.
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * 秒数转为日期文字
	 */
	public static String getStrTime(String seconds) {
		// Seconds are scaled to milliseconds before building the Date and formatted in the default
		// time zone; a non-numeric string throws NumberFormatException.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(seconds) * 1000));
	}

	/**
	 * 两个日期相隔的天数（按日历日）
	 */
	public static int getGapCount(Date startDate, Date endDate) {
		// 四舍五入，夏令时的 23/25 小时也算一天
		return (int) Math.round((dayStart(endDate) - dayStart(startDate)) / (24 * 60 * 60 * 1000.0));
	}

	/**
	 * Moves a date to 00:00:00.000 local time, so getGapCount counts calendar days: 23:59 one day
	 * to 00:01 the next gives 1, and an end before the start gives a negative count.
	 */
	private static long dayStart(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * 经验对应的等级
	 */
	public static int setmyLv(int exp) {
		// The loop runs over the whole ascending table and keeps the last threshold reached: exp
		// 250 passes 20, 50, 100 and 200 (i = 3), giving level 5; below 20 stays level 1, and 3200
		// or more gives level 20.
		int lv = 1;
		for (int i = 0; i < LEVEL_EXP.length; i++) {
			if (exp >= LEVEL_EXP[i]) {
				lv = i + 2;
			}
		}
		return lv;
	}

	/**
	 * 升到下一级所需的经验；最高级返回最高级的经验
	 */
	public static int setlastLvExp(int exp) {
		// Returns the first threshold above exp: 250 gives 300 and 0 gives 20; from 3200 up none
		// is above, so the last entry is returned.
		for (int i = 0; i < LEVEL_EXP.length; i++) {
			if (exp < LEVEL_EXP[i]) {
				return LEVEL_EXP[i];
			}
		}
		return LEVEL_EXP[LEVEL_EXP.length - 1];
	}

	/**
	 * 升到该等级奖励的积分
	 */
	public static int setIntegral(int lv) {
		// Linear reward: level 5 gives 50.
		return lv * 10;
	}
}
