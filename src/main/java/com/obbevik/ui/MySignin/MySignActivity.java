/*
 * Shows the signed-in user's experience record and signs them in for the day. onCreate binds the
 * views, prepares a model from the "expObjectId" intent extra, then calls setLvExperience.
 * setLvExperience queries the "SQExp" records for the current user in the background and works in
 * the callback. With no record it creates a first level-1 entry. With a record it picks an
 * experience gain from the consecutive-day streak, shows the new totals and saves the record once
 * per calendar day. The query result replaces the sqExpmodel field, so the views and the save both
 * act on that object.
 */
package com.obbevik.ui.MySignin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.item.SQExpModel;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MySignActivity extends BaseActivity {
	private ImageView mySignBack;
	private TextView lvGradeCount;

	private TextView ExperiencePoint01;
	private TextView ExperiencePoint02;

	private ProgressBar pb_progressbar;

	private TextView addlvGradeCount;

	private TextView addIntegralTotal;

	private TextView theDayDate;

	private TextView shengjila;

	/**
	 * Starts as a fresh model so the first-sign-in path still has an object to fill if the intent
	 * lookup below fails.
	 */
	private SQExpModel sqExpmodel = new SQExpModel();

	private LinearLayout jifengAdd;

	private TextView mySignDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_sign);
		initView();
		mySignBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/**
		 * 获取传过来的SQExp的objectId字段
		 */

		try {
			// A missing extras bundle or missing id throws here; the catch keeps the default
			// model, so the activity still opens.
			sqExpmodel = AVObject.createWithoutData(SQExpModel.class,
					getIntent().getExtras().getString("expObjectId"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		setLvExperience();

	}

	public void initView() {
		mySignBack = (ImageView) findViewById(R.id.mySignBack);
		lvGradeCount = (TextView) findViewById(R.id.lvGradeCount);
		ExperiencePoint01 = (TextView) findViewById(R.id.ExperiencePoint01);
		ExperiencePoint02 = (TextView) findViewById(R.id.ExperiencePoint02);
		pb_progressbar = (ProgressBar) findViewById(R.id.pb_progressbar);
		addlvGradeCount = (TextView) findViewById(R.id.addlvGradeCount);
		addIntegralTotal = (TextView) findViewById(R.id.addIntegralTotal);
		theDayDate = (TextView) findViewById(R.id.theDayDate);
		shengjila = (TextView) findViewById(R.id.shengjila);
		jifengAdd = (LinearLayout) findViewById(R.id.jifengAdd);
		mySignDay = (TextView) findViewById(R.id.mySignDay);
	}

	public void setLvExperience() {

		/**
		 * 查询当前用户的经验记录，没有记录则是第一次签到，第一次签到的等级是1，经验值是10，有记录则根据记录设置
		 */
		AVQuery<SQExpModel> query = AVQuery.getQuery("SQExp");
		// Only records whose "user" matches the current user are fetched; the callback then uses
		// just the first one.
		query.whereEqualTo("user", AVUser.getCurrentUser());
		query.findInBackground(new FindCallback<SQExpModel>() {

			@Override
			public void done(List<SQExpModel> objects, AVException e) {
				// On a query error nothing is shown or saved.
				if (e == null) {

					int addExp = 10;
					/**
					 * 判断是否第一次签到
					 */
					if (objects != null && objects.size() > 0) {
						sqExpmodel = objects.get(0);
						// Missing more than one day breaks the streak, so it is reset to 1 before
						// the gain is chosen.
						if (MainUtils.getGapCount(sqExpmodel.getLastSignDate(),
								new Date(System.currentTimeMillis())) > 1) {
							sqExpmodel.setContinuousDayNumber(1);
						}
						// Streak tiers: under 10 days gives 10, 10 to 29 gives 15, 30 or more
						// gives 20; e.g. a 12-day streak gives +15.
						if (sqExpmodel.getContinuousDayNumber() < 10) {
							addExp = 10;
							addlvGradeCount.setText("+10");
						} else if (sqExpmodel.getContinuousDayNumber() >= 10
								&& sqExpmodel.getContinuousDayNumber() < 30) {
							addExp = 15;
							addlvGradeCount.setText("+15");
						} else if (sqExpmodel.getContinuousDayNumber() >= 30) {
							addExp = 20;
							addlvGradeCount.setText("+20");
						} else {
							addlvGradeCount.setText("+10");
						}

						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy--MM--dd");
						Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
						String strDate = formatter.format(curDate);
						theDayDate.setText(strDate);
						// A repeat visit on the same formatted day adds nothing, so the views show
						// the stored total unchanged.
						if (formatter.format(sqExpmodel.getLastSignDate()).equals(strDate)) {
							addExp = 0;
						}

						lvGradeCount.setText("Lv"
								+ MainUtils.setmyLv(sqExpmodel.getExp() + addExp));
						ExperiencePoint01.setText("" + (sqExpmodel.getExp() + addExp));
						ExperiencePoint02.setText("  /  "
								+ MainUtils.setlastLvExp((sqExpmodel.getExp() + addExp)));
						if (MainUtils.getGapCount(sqExpmodel.getLastSignDate(),
								new Date(System.currentTimeMillis())) == 1) {
							// Signing in the day after the last sign-in shows the streak one
							// higher, matching the increment saved further down.
							mySignDay.setText(""+(sqExpmodel.getContinuousDayNumber()+ 1));

						} else {
							mySignDay.setText("1");
						}

						// The bar's maximum is the threshold returned for the new total, and its
						// progress is that total.
						pb_progressbar.setMax(MainUtils.setlastLvExp(sqExpmodel
								.getExp() + addExp));

						pb_progressbar.setProgress(sqExpmodel.getExp() + addExp);
						// A level-up is shown when the gain covers the points still needed for the
						// next threshold, e.g. a gain of 15 with 12 points left. The level's
						// integral is then shown and added to the record.
						if (addExp >= MainUtils.setlastLvExp(sqExpmodel.getExp())
								- sqExpmodel.getExp()) {
							shengjila.setVisibility(View.VISIBLE);
							jifengAdd.setVisibility(View.VISIBLE);
							addIntegralTotal
									.setText(""
											+ MainUtils.setIntegral(MainUtils
													.setmyLv(sqExpmodel.getExp()
															+ addExp)));
							sqExpmodel
									.setIntegral(sqExpmodel.getIntegral()
											+ MainUtils.setIntegral(MainUtils
													.setmyLv(sqExpmodel.getExp()
															+ addExp)));

						}

						else {
							shengjila.setVisibility(View.GONE);
							jifengAdd.setVisibility(View.GONE);

						}

						/**
						 * 判断是否是新的一天
						 */

						if (!TextUtils.isEmpty(sqExpmodel.getLastSignDate().toString())) {
							// Saving happens only when the last sign-in was on an earlier day, so
							// reopening the screen on the same day never adds experience twice.
							if (!formatter.format(sqExpmodel.getLastSignDate())
									.equals(strDate)) {

								if (MainUtils.getGapCount(sqExpmodel.getLastSignDate(),
										new Date(System.currentTimeMillis())) == 1) {
									sqExpmodel
											.setContinuousDayNumber(sqExpmodel
													.getContinuousDayNumber() + 1);

								} else {
									sqExpmodel.setContinuousDayNumber(1);
								}

								sqExpmodel.setLastSignDate(new Date(System
										.currentTimeMillis()));
								sqExpmodel.setExp(sqExpmodel.getExp() + addExp);

								sqExpmodel.saveInBackground();

							}
						} else {
							// With an empty last-sign-in string, the streak restarts at 1 and a
							// flat 10 points is assumed when checking for a level-up integral.
							sqExpmodel.setContinuousDayNumber(1);
							sqExpmodel.setLastSignDate(new Date(System
									.currentTimeMillis()));
							sqExpmodel.setExp(sqExpmodel.getExp() + addExp);
							if (10 >= MainUtils.setlastLvExp(sqExpmodel.getExp())
									- sqExpmodel.getExp()) {
								sqExpmodel.setIntegral(sqExpmodel.getIntegral()
										+ MainUtils.setIntegral(MainUtils
												.setmyLv(sqExpmodel.getExp() + 10)));
							} else {
								sqExpmodel.setIntegral(0);
							}
							sqExpmodel.saveInBackground();
						}
					} else {
						// First sign-in: the integral check uses the experience before the 10
						// points are added. The record is tied to the current user and then saved.
						sqExpmodel.setLastSignDate(new Date(System
								.currentTimeMillis()));
						if (10 >= MainUtils.setlastLvExp(sqExpmodel.getExp())
								- sqExpmodel.getExp()) {
							sqExpmodel.setIntegral(sqExpmodel.getIntegral()
									+ MainUtils.setIntegral(MainUtils
											.setmyLv(sqExpmodel.getExp() + 10)));
						} else {
							sqExpmodel.setIntegral(0);
						}
						sqExpmodel.setExp(sqExpmodel.getExp() + 10);
						sqExpmodel.setUser(AVUser.getCurrentUser());
						sqExpmodel.setContinuousDayNumber(1);
						sqExpmodel.saveInBackground();
						// The first-sign-in views are set to fixed values for level 1 rather than
						// computed from the record.
						lvGradeCount.setText("Lv1");
						addlvGradeCount.setText("+10");
						ExperiencePoint01.setText("10");
						ExperiencePoint02.setText("  /  50");
						pb_progressbar.setProgress(10);
						pb_progressbar.setMax(50);
						addIntegralTotal.setText("+0");
						addlvGradeCount.setText("+" + 10);

						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy--MM--dd");
						Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
						String strDate = formatter.format(curDate);
						theDayDate.setText(strDate);
						mySignDay.setText("1");

					}

				}
			}
		});

	}
}
