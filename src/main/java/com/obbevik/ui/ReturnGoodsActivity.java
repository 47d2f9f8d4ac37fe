/*
 * Drives the screen for one order's return or refund, choosing what to show from the integer
 * "status" extra of the launching Intent and marking the current step on a row of five progress
 * labels. Each status swaps a different inflated layout into returnContent and reads the order's
 * ECOrderReturn record from the AVOS cloud, matched by a pointer built from the "orderId" extra.
 * Actions write a new returnStatus on the return record and then a new status on the ECOrder: 0
 * and 3 when applying, 2 and 5 when shipping, 5 and 7 when confirming. After a write the panel is
 * replaced in place and isReflash is set. Notifications go through PushUtils, and the "orderType"
 * extra picks between a user-targeted push and the store path.
 */
package com.obbevik.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.obbevik.common.PushUtils;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import widget.OnWheelChangedListener;
import widget.WheelView;
import widget.adapters.ArrayWheelAdapter;

/**
 * Implements OnClickListener only for the submit button of the status-2 form; every other button
 * here gets its own anonymous listener.
 */
public class ReturnGoodsActivity extends Activity implements OnClickListener {

	/**
	 * Title bar; a click on it is handled exactly like the back key.
	 */
	private TitleRelativeLayout mtitle_return;
	/**
	 * The five progress labels; setTextColor resets them all, then at most one is recolored to
	 * mark the current step.
	 */
	private TextView xh_TextOne, xh_TextTwo, xh_TextThree, xh_TextFour,
			xh_TextFive;
	/**
	 * Inputs of the status-2 form; they are bound only when status is 2, so they stay null in
	 * every other state.
	 */
	private EditText mReturn_reason, mReturn_price;
	private LinearLayout returnContent; // 状态切换的布局
	private Button mComment_comit; // 提交按钮
	/**
	 * Workflow step read in onCreate; the initial 3 is always overwritten there. Handled values
	 * are 2 (apply form), 3 (application shown), 4 (enter shipment), 5 (shipment shown), 6 (record
	 * with a confirm button), and 7 or 8 (final summary).
	 */
	private int status = 3;
	/**
	 * Set after any successful write on this screen; read by onBackPressed and the title click to
	 * decide whether result 400 is returned.
	 */
	private boolean isReflash = false; // 界面是否需要刷新
	private ListView mReturn_listView;
	private LinearLayout mComit_linear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_goods);
		returnContent = (LinearLayout) findViewById(R.id.returnContent);
		returnContent.setVisibility(View.VISIBLE);
		// Requires extras containing "status"; any value not handled below falls through every
		// branch, leaving returnContent as inflated from the layout and the labels uncolored.
		status = this.getIntent().getExtras().getInt("status");
		// Must run before the branches, since all of them recolor the progress labels and the
		// title listener at the end needs mtitle_return.
		setView();
		// The application form is already part of activity_return_goods, so status 2 only binds
		// its views; submission happens in onClick.
		if (status == 2) {
			setTextColor();
			xh_TextOne.setTextColor(Color.parseColor("#f44152"));

			mComment_comit = (Button) findViewById(R.id.mComment_comit);
			mComit_linear = (LinearLayout) findViewById(R.id.mComit_linear);
			mReturn_reason = (EditText) findViewById(R.id.mReturn_reason);
			mReturn_price = (EditText) findViewById(R.id.mReturn_price);

			mComment_comit.setOnClickListener(this);

		} else if (status == 3) {
			setTextColor();
			xh_TextTwo.setTextColor(Color.parseColor("#f44152"));

			// Every other status clears the built-in form and shows its own panel instead.
			returnContent.removeAllViews();
			final View view = LayoutInflater.from(getApplication()).inflate(
					R.layout.item_return02, null);

			final TextView item_returnTime = (TextView) view
					.findViewById(R.id.item_returnTime);
			final TextView item_returnTotal = (TextView) view
					.findViewById(R.id.item_returnTotal);
			final TextView item_returnContent = (TextView) view
					.findViewById(R.id.item_returnContent);

			// Every lookup here filters ECOrderReturn by a pointer to the order and reads only
			// list.get(0), so any further matching records are ignored.
			AVQuery<AVObject> query = AVQuery.getQuery("ECOrderReturn");
			if (this.getIntent().getExtras().getInt("orderType") == 2) {
				query.whereEqualTo(
						"order",
						AVObject.createWithoutData("ECOrder", this.getIntent()
								.getExtras().getString("orderId")));
			} else {
				query.whereEqualTo(
						"order",
						AVObject.createWithoutData("ECOrder", this.getIntent()
								.getExtras().getString("orderId")));
			}
			// The panel is added at the end of this branch before the result arrives, so the
			// fields show the layout's text until the callback fills them; an empty result leaves
			// them as they are.
			query.findInBackground(new FindCallback<AVObject>() {
				@Override
				public void done(List<AVObject> list, AVException e) {
					if (e == null) {
						if (list != null && list.size() > 0) {

							// yyyy-MM-dd keeps the calendar date of createdAt and drops the time
							// of day.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							item_returnTime.setText(sdf.format(list.get(0)
									.getCreatedAt()));
							item_returnContent.setText(list.get(0).getString(
									"returnContent"));
							// getDouble plus string concatenation formats as a Java double, so a
							// stored 30 is shown as "30.0".
							item_returnTotal.setText(list.get(0).getDouble(
									"returnTotal") + "");
						}
					} else {
						MainUtils.showToast(getApplication(),
								e.getLocalizedMessage());
					}
				}
			});
			returnContent.addView(view);

		} else if (status == 4) {
			setTextColor();
			xh_TextThree.setTextColor(Color.parseColor("#f44152"));
			returnContent.removeAllViews();
			final View view = LayoutInflater.from(getApplication()).inflate(
					R.layout.item_return03, null);
			returnContent.addView(view);

			final EditText item_returnPostCom = (EditText) view
					.findViewById(R.id.item_returnPostCom);
			final EditText item_returnPostNumber = (EditText) view
					.findViewById(R.id.item_returnPostNumber);

			// Fills simpleModels in the background; when it finishes it messages the handler, so a
			// wheel opened before the list arrived can still be filled.
			loadCompanyData();
			// TYPE_NULL keeps the soft keyboard from opening; this field gets its text only from
			// the courier picker.
			item_returnPostCom.setInputType(InputType.TYPE_NULL);
			item_returnPostCom.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On each finger-up the first courier is preselected, so postId and the shown
					// name already match even if the wheel is never scrolled, then the picker
					// opens. Returning false lets the EditText still process the touch.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (simpleModels != null && simpleModels.length > 0) {
							postId = simpleModels[0].getPostId();
							item_returnPostCom.setText(simpleModels[0]
									.getPostName());
						}
						showWheelViewDidlog(item_returnPostCom);
					}
					return false;
				}
			});

			Button item_return03_commit = (Button) view
					.findViewById(R.id.item_return03_commit);
			item_return03_commit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both fields are trimmed before the emptiness check, so whitespace-only input
					// counts as empty and shows the toast below.
					if (!TextUtils.isEmpty(item_returnPostCom.getText()
							.toString().trim())
							&& !TextUtils.isEmpty(item_returnPostNumber
									.getText().toString().trim())) {
						// Re-reads the return record at submit time instead of reusing the result
						// of any earlier lookup.
						AVQuery<AVObject> query = AVQuery
								.getQuery("ECOrderReturn");
						// Including order and order.soldUser brings the order back filled in with
						// the return record, so it can be updated and handed to PushUtils.
						query.include("order");
						query.include("order.soldUser");
						query.whereEqualTo(
								"order",
								AVObject.createWithoutData(
										"ECOrder",
										ReturnGoodsActivity.this.getIntent()
												.getExtras()
												.getString("orderId")));
						query.findInBackground(new FindCallback<AVObject>() {
							@Override
							public void done(final List<AVObject> list,
									AVException e) {
								if (e == null) {
									if (list != null && list.size() > 0) {

										final AVObject object = list.get(0);
										final AVObject orderObject = object
												.getAVObject("order");

										// The synchronous save() calls block, so they run in an
										// AsyncTask; an AVException is returned from
										// doInBackground and examined on the UI thread in
										// onPostExecute.
										new AsyncTask<Void, Void, Exception>() {
											@Override
											protected Exception doInBackground(
													Void... params) {
												try {
													// The return record is saved first with returnStatus
													// 2, the courier pointer and the tracking number;
													// the order's status becomes 5 only if that save
													// succeeded, because an exception skips the
													// remaining steps.
													object.put("returnStatus",
															2);

													// postId comes from the wheel or from the
													// first-entry preselect on touch; the record stores
													// a pointer to that ECPostCompany, not its name.
													object.put(
															"returnPostCom",
															AVObject.createWithoutData(
																	"ECPostCompany",
																	postId));
													object.put(
															"returnPostNumber",
															item_returnPostNumber
																	.getText()
																	.toString()
																	.trim());
													object.save();

													orderObject.put("status", 5);
													orderObject.save();
												} catch (AVException e) {
													return e;
												}
												return null;
											}

											@Override
											protected void onPostExecute(
													Exception e) {
												super.onPostExecute(e);
												// On failure no message is shown and the entry form
												// stays as it was, so the user can submit again.
												if (e == null) {
													isReflash = true;
													// Highlights the fourth label, matching what a
													// status-5 launch shows.
													setTextColor();
													xh_TextFour
															.setTextColor(Color
																	.parseColor("#f44152"));

													MainUtils
															.showToast(
																	getApplication(),
																	"提交成功");

													// orderType 2 pushes to the "userId" extra a message
													// built by getAlter from the order, the code 5 and
													// the tracking number; other orders go through
													// PushUtils.returnGoods with the order and tracking
													// number.
													if (ReturnGoodsActivity.this
															.getIntent()
															.getExtras()
															.getInt("orderType") == 2) {
														String[] msg = PushUtils
																.getAlter(
																		orderObject,
																		5,
																		"",
																		item_returnPostNumber
																				.getText()
																				.toString()
																				.trim(),
																		null);
														PushUtils
																.pushOrderMessage(
																		ReturnGoodsActivity.this
																				.getIntent()
																				.getExtras()
																				.getString(
																						"userId"),
																		msg);
													} else {
														PushUtils
																.returnGoods(
																		orderObject,
																		item_returnPostNumber
																				.getText()
																				.toString()
																				.trim());
													}

													// Builds the status-5 panel from the values just
													// typed instead of querying the server again.
													final View view = LayoutInflater
															.from(getApplication())
															.inflate(
																	R.layout.item_return04,
																	null);

													TextView itemreturnPostNumber = (TextView) view
															.findViewById(R.id.text_returnPostNumber);
													TextView itemreturnPostCom = (TextView) view
															.findViewById(R.id.text_returnPostCom);
													itemreturnPostNumber
															.setText(item_returnPostNumber
																	.getText()
																	.toString()
																	.trim());
													itemreturnPostCom
															.setText(item_returnPostCom
																	.getText()
																	.toString()
																	.trim());

													returnContent
															.removeAllViews();
													returnContent
															.addView(view);

												}
											}
										}.execute();

									}
								}
							}
						});

					} else {
						MainUtils.showToast(getApplication(), "输入不能为空");
					}
				}
			});

		} else if (status == 5) {
			setTextColor();
			xh_TextFour.setTextColor(Color.parseColor("#f44152"));
			returnContent.removeAllViews();
			final View view = LayoutInflater.from(getApplication()).inflate(
					R.layout.item_return04, null);

			final TextView itemreturnPostNumber = (TextView) view
					.findViewById(R.id.text_returnPostNumber);
			final TextView itemreturnPostCom = (TextView) view
					.findViewById(R.id.text_returnPostCom);

			AVQuery<AVObject> query = AVQuery.getQuery("ECOrderReturn");
			// Including returnPostCom brings the courier object with the record, so its
			// companyName can be read in the callback.
			query.include("returnPostCom");
			query.whereEqualTo(
					"order",
					AVObject.createWithoutData("ECOrder", this.getIntent()
							.getExtras().getString("orderId")));
			query.findInBackground(new FindCallback<AVObject>() {
				@Override
				public void done(List<AVObject> list, AVException e) {
					// Query errors are not reported here; the fields keep the layout's text.
					if (e == null) {
						if (list != null && list.size() > 0) {

							itemreturnPostCom.setText(list.get(0)
									.getAVObject("returnPostCom")
									.getString("companyName"));
							itemreturnPostNumber.setText(list.get(0).getString(
									"returnPostNumber"));

						}
					}
				}
			});
			returnContent.addView(view);

		} else if (status == 6) {
			setTextColor();
			xh_TextFive.setTextColor(Color.parseColor("#f44152"));
			returnContent.removeAllViews();

			final View view = LayoutInflater.from(getApplication()).inflate(
					R.layout.item_return05, null);

			final TextView item_returnTime = (TextView) view
					.findViewById(R.id.item_returnTime);
			final TextView item_returnTotal = (TextView) view
					.findViewById(R.id.item_returnTotal);
			final TextView item_returnContent = (TextView) view
					.findViewById(R.id.item_returnContent);

			AVQuery<AVObject> query = AVQuery.getQuery("ECOrderReturn");
			query.whereEqualTo(
					"order",
					AVObject.createWithoutData("ECOrder", this.getIntent()
							.getExtras().getString("orderId")));
			query.findInBackground(new FindCallback<AVObject>() {
				@Override
				public void done(List<AVObject> list, AVException e) {
					if (e == null) {
						if (list != null && list.size() > 0) {

							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							item_returnTime.setText(sdf.format(list.get(0)
									.getCreatedAt()));
							item_returnContent.setText(list.get(0).getString(
									"returnContent"));
							item_returnTotal.setText(list.get(0).getDouble(
									"returnTotal") + "");
						}
					} else {
						MainUtils.showToast(getApplication(),
								e.getLocalizedMessage());
					}
				}
			});
			final Button mDetermine_comit = (Button) view
					.findViewById(R.id.mDetermine_comit);
			mDetermine_comit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Including order makes the order object usable for the status update; store
					// is included with it as well.
					AVQuery<AVObject> query = AVQuery.getQuery("ECOrderReturn");
					query.include("order");
					query.include("store");
					query.whereEqualTo(
							"order",
							AVObject.createWithoutData(
									"ECOrder",
									ReturnGoodsActivity.this.getIntent()
											.getExtras().getString("orderId")));
					query.findInBackground(new FindCallback<AVObject>() {
						@Override
						public void done(List<AVObject> list, AVException e) {
							if (e == null) {
								if (list != null && list.size() > 0) {

									final AVObject object = list.get(0);
									final AVObject orderObject = object
											.getAVObject("order");

									new AsyncTask<Void, Void, Exception>() {
										@Override
										protected Exception doInBackground(
												Void... params) {
											try {
												// Same order of writes as the shipping step:
												// returnStatus 5 on the record first, then order
												// status 7 only if that save succeeded.
												object.put("returnStatus", 5);
												object.save();

												orderObject.put("status", 7);
												orderObject.save();

											} catch (AVException e) {
												return e;
											}
											return null;
										}

										@Override
										protected void onPostExecute(
												Exception e) {
											super.onPostExecute(e);
											if (e == null) {
												isReflash = true;
												// After confirming, all five labels are reset and
												// none is highlighted, matching a status 7 or 8
												// launch.
												setTextColor();

												MainUtils.showToast(
														getApplication(), "提交成功");

												final View view = LayoutInflater
														.from(getApplication())
														.inflate(
																R.layout.item_return06,
																null);

												TextView sub_item_returnTime = (TextView) view
														.findViewById(R.id.item_returnTime);
												TextView sub_item_returnTotal = (TextView) view
														.findViewById(R.id.item_returnTotal);
												TextView sub_item_returnContent = (TextView) view
														.findViewById(R.id.item_returnContent);

												// The final summary is copied from the fields shown
												// on this screen, so it carries what the earlier
												// query filled in, or the layout's text if that
												// query had not yet answered.
												sub_item_returnTime
														.setText(item_returnTime
																.getText()
																.toString());
												sub_item_returnTotal
														.setText(item_returnTotal
																.getText()
																.toString());
												sub_item_returnContent
														.setText(item_returnContent
																.getText()
																.toString());

												returnContent.removeAllViews();
												returnContent.addView(view);

											}
										}
									}.execute();
								}
							}
						}
					});
				}
			});

			returnContent.addView(view);

		} else if (status == 7 || status == 8) {
			setTextColor();
			returnContent.removeAllViews();

			final View view = LayoutInflater.from(getApplication()).inflate(
					R.layout.item_return06, null);

			final TextView item_returnTime = (TextView) view
					.findViewById(R.id.item_returnTime);
			final TextView item_returnTotal = (TextView) view
					.findViewById(R.id.item_returnTotal);
			final TextView item_returnContent = (TextView) view
					.findViewById(R.id.item_returnContent);

			AVQuery<AVObject> query = AVQuery.getQuery("ECOrderReturn");
			query.whereEqualTo(
					"order",
					AVObject.createWithoutData("ECOrder", this.getIntent()
							.getExtras().getString("orderId")));
			query.findInBackground(new FindCallback<AVObject>() {
				@Override
				public void done(List<AVObject> list, AVException e) {
					if (e == null) {
						if (list != null && list.size() > 0) {

							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							item_returnTime.setText(sdf.format(list.get(0)
									.getCreatedAt()));
							item_returnContent.setText(list.get(0).getString(
									"returnContent"));
							item_returnTotal.setText(list.get(0).getDouble(
									"returnTotal") + "");
						}
					} else {
						MainUtils.showToast(getApplication(),
								e.getLocalizedMessage());
					}
				}
			});
			returnContent.addView(view);
		}

		// Leaving through the title bar follows the same rule as onBackPressed.
		mtitle_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isReflash) {
					Intent intent = new Intent();
					// Result code 400 with an empty Intent is set only after a successful write;
					// otherwise finish() leaves the default result, RESULT_CANCELED.
					setResult(400, intent);
				}
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (isReflash) {
			Intent intent = new Intent();
			setResult(400, intent);
		}
		finish();
	}

	/**
	 * Binds the views shared by every status; must run before setTextColor or any label
	 * recoloring, which would otherwise touch null fields.
	 */
	public void setView() {
		mReturn_listView = (ListView) findViewById(R.id.mReturn_listView);
		xh_TextOne = (TextView) findViewById(R.id.xh_TextOne);
		xh_TextTwo = (TextView) findViewById(R.id.xh_TextTwo);
		xh_TextThree = (TextView) findViewById(R.id.xh_TextThree);
		xh_TextFour = (TextView) findViewById(R.id.xh_TextFour);
		xh_TextFive = (TextView) findViewById(R.id.xh_TextFive);
		mtitle_return = (TitleRelativeLayout) findViewById(R.id.mtitle_return);
	}

	@Override
	public void onClick(View v) {
		// Only the status-2 submit button is registered with this listener.
		if (v.getId() == R.id.mComment_comit) {
			// Checks the raw text; a blank-only entry passes here but fails parseDouble, which
			// shows the format toast. For example "12.5" parses to 12.5, while "12,5" is rejected.
			if (!mReturn_price.getText().toString().equals("")) {

				final double returnTotal;
				try {
					returnTotal = Double.parseDouble(mReturn_price.getText()
							.toString());
				} catch (NumberFormatException ex) {
					MainUtils.showToast(this, "退款价格格式不正确");
					return;
				}
				// Fetches the ECOrder itself so the new record can point to it and its status can
				// be changed; if no order matches, the callback does nothing and no message
				// appears.
				AVQuery<AVObject> query = AVQuery.getQuery("ECOrder");
				query.whereEqualTo("objectId", this.getIntent().getExtras()
						.getString("orderId"));
				query.findInBackground(new FindCallback<AVObject>() {
					@Override
					public void done(final List<AVObject> list, AVException e) {
						if (e == null) {

							if (list != null && list.size() > 0) {

								final AVObject object = new AVObject(
										"ECOrderReturn");

								// A new record starts at returnStatus 0 with isReturnGood false,
								// carrying the current user, the order, the trimmed reason and the
								// parsed amount; the reason may be empty.
								object.put("returnStatus", 0);
								object.put("returnUser", AVUser.getCurrentUser());
								object.put("order", list.get(0));
								object.put("returnContent", mReturn_reason
										.getText().toString().trim());
								object.put("returnTotal", returnTotal);
								object.put("isReturnGood", false);

								// orderType 2 points the record at the "_User" object from the
								// "userId" extra; other orders point at the ECStore from
								// "storeId".
								if (ReturnGoodsActivity.this.getIntent()
										.getExtras().getInt("orderType") == 2) {
									object.put(
											"soldUser",
											AVObject.createWithoutData(
													"_User",
													ReturnGoodsActivity.this
															.getIntent()
															.getExtras()
															.getString("userId")));
								} else {
									object.put(
											"store",
											AVObject.createWithoutData(
													"ECStore",
													ReturnGoodsActivity.this
															.getIntent()
															.getExtras()
															.getString(
																	"storeId")));
								}

								final AVObject orderObject = list.get(0);

								// Order status 3 is written only after the return record has
								// saved, but in the background without a callback, so the screen
								// switches to the next step whatever that second save does.
								object.saveInBackground(new SaveCallback() {
									@Override
									public void done(AVException e) {
										if (e == null) {
											orderObject.put("status", 3);
											orderObject.saveInBackground();
											setTextColor();
											xh_TextTwo
													.setTextColor(Color
															.parseColor("#f44152"));
											isReflash = true;
											MainUtils.showToast(
													getApplication(), "申请退款成功");

											final View view = LayoutInflater
													.from(getApplication())
													.inflate(
															R.layout.item_return02,
															null);

											TextView item_returnTime = (TextView) view
													.findViewById(R.id.item_returnTime);
											TextView item_returnTotal = (TextView) view
													.findViewById(R.id.item_returnTotal);
											TextView item_returnContent = (TextView) view
													.findViewById(R.id.item_returnContent);

											SimpleDateFormat sdf = new SimpleDateFormat(
													"yyyy-MM-dd");
											item_returnTime.setText(sdf
													.format(new Date()));
											// Shows the price as typed, while the stored value is
											// the parsed double: typing "12.50" shows "12.50" here
											// but "12.5" on a later status-3 launch.
											item_returnTotal
													.setText(mReturn_price
															.getText()
															.toString());
											item_returnContent
													.setText(mReturn_reason
															.getText()
															.toString().trim());

											returnContent.removeAllViews();
											returnContent.addView(view);

											// 推送
											if (ReturnGoodsActivity.this
													.getIntent().getExtras()
													.getInt("orderType") == 2) {
												// orderType 2 pushes to "userId" a getAlter message
												// built from the order, the code 3 and the
												// "goodsName" extra; other orders use
												// PushUtils.requestReturn with the order.
												String[] msg = PushUtils
														.getAlter(
																list.get(0),
																3,
																ReturnGoodsActivity.this
																		.getIntent()
																		.getExtras()
																		.getString(
																				"goodsName"),
																null, null);
												PushUtils
														.pushOrderMessage(
																ReturnGoodsActivity.this
																		.getIntent()
																		.getExtras()
																		.getString(
																				"userId"),
																msg);
											} else {
												PushUtils
														.requestReturn(list.get(0));
											}

										} else {
											MainUtils.showToast(
													getApplication(),
													e.getLocalizedMessage());
										}
									}
								});
							}
						}
					}
				});
			} else {
				MainUtils.showToast(this, "退款价格不能为空");
			}
		}

	}

	/**
	 * Puts all five labels back in the default color; callers then recolor at most one of them.
	 */
	public void setTextColor() {
		xh_TextOne.setTextColor(Color.parseColor("#333333"));
		xh_TextTwo.setTextColor(Color.parseColor("#333333"));
		xh_TextThree.setTextColor(Color.parseColor("#333333"));
		xh_TextFour.setTextColor(Color.parseColor("#333333"));
		xh_TextFive.setTextColor(Color.parseColor("#333333"));
	}

	/**
	 * Wheel of the most recently opened courier dialog, kept as a field so the handler can bind it
	 * once the courier list arrives.
	 */
	private WheelView wheelView;

	@SuppressWarnings("deprecation")
	private void showWheelViewDidlog(final EditText textView) {
		// A dialog anchored at the bottom and as wide as CommonMethod.getWidth reports; every
		// finger-up on the courier field builds a new one.
		Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
		final View view = LayoutInflater.from(getApplication()).inflate(
				R.layout.dialog_wheel_category, null);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		params.width = CommonMethod.getWidth(getApplication());
		params.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		wheelView = (WheelView) view.findViewById(R.id.wheelOne);
		wheelView.setVisibility(View.VISIBLE);
		// newValue indexes simpleModels directly, which works because getStringArray keeps the
		// same order; the adapter check ignores changes while no data is bound.
		wheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				WheelView wv = wheel;
				if (wv.getViewAdapter() != null) {
					textView.setText(simpleModels[newValue].getPostName());
					postId = simpleModels[newValue].getPostId();
				}
			}
		});

		// Only the first of the three wheels in the shared layout is used.
		view.findViewById(R.id.wheelTwo).setVisibility(View.GONE);
		view.findViewById(R.id.wheelThree).setVisibility(View.GONE);

		// If the list is not loaded yet, the wheel opens empty and isWheelMsg asks the handler to
		// bind it when loadCompanyData finishes.
		if (simpleModels != null) {
			wheelView.setViewAdapter(new ArrayWheelAdapter<String>(this,
					getStringArray(simpleModels)));
		} else {
			isWheelMsg = true;
			MainUtils.showToast(getApplication(), "正在加载快递信息");
		}
		wheelView.setVisibleItems(3);

		dialog.show();
	}

	/**
	 * Stays null until loadCompanyData gets at least one company; an empty or failed query leaves
	 * it null.
	 */
	private SimpleModel[] simpleModels;
	/**
	 * Object id of the chosen courier, written as the returnPostCom pointer on submit.
	 */
	private String postId;

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch the wheel. It only acts when a dialog opened before the data
	 * arrived; if the list is still null the flag stays set.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isWheelMsg) {
				if (wheelView != null && simpleModels != null) {
					wheelView.setViewAdapter(new ArrayWheelAdapter<String>(
							ReturnGoodsActivity.this,
							getStringArray(simpleModels)));
					wheelView.setVisibleItems(3);
					isWheelMsg = false;
				}
			}
		}
	};
	/**
	 * True while an open wheel is waiting for the courier list.
	 */
	private boolean isWheelMsg = false;

	/**
	 * Fetches every ECPostCompany that has a companyName, so each wheel entry has a label.
	 */
	private void loadCompanyData() {
		AVQuery<AVObject> query = AVQuery.getQuery("ECPostCompany");
		query.whereExists("companyName");
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null) {
					if (list != null && list.size() > 0) {
						// The array is rebuilt on each load with position i shared by the model
						// and its wheel entry.
						simpleModels = new SimpleModel[list.size()];
						for (int i = 0; i < list.size(); i++) {
							SimpleModel model = new SimpleModel();
							model.setPostId(list.get(i).getObjectId());
							model.setPostName(list.get(i).getString(
									"companyName"));
							simpleModels[i] = model;
						}
					}
				} else {
					MainUtils.showToast(getApplication(), e.getLocalizedMessage());
				}
				// Sent whether the query succeeded or failed, so the handler always gets a chance
				// to run.
				handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Returns the company names in model order, e.g. models named A and B give ["A", "B"], so
	 * wheel index 1 maps back to simpleModels[1].
	 */
	public String[] getStringArray(SimpleModel[] simpleModels) {
		int count = simpleModels.length;
		String[] companyArray = new String[count];
		for (int i = 0; i < simpleModels.length; i++) {
			companyArray[i] = simpleModels[i].getPostName();
		}

		return companyArray;
	}

	/**
	 * Pairs one courier company's object id with its display name.
	 */
	private class SimpleModel {
		private String postId;
		private String postName;

		public String getPostId() {
			return postId;
		}

		public void setPostId(String postId) {
			this.postId = postId;
		}

		public String getPostName() {
			return postName;
		}

		public void setPostName(String postName) {
			this.postName = postName;
		}

	}

}
