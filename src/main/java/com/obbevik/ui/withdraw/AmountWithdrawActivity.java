/*
 * Lets the user withdraw part of their balance to a saved bank card or Alipay account. The
 * available amount arrives as the "money" extra. loadData reads a stored account from the current
 * user's object into the shared model field, and onActivityResult replaces that field when the
 * user picks an account in WithdrawCidActivity. Confirming a valid amount opens a dialog whose
 * button saves a JYGetCash record. It then moves the same amount from residualCash to getCash on
 * the user's JYUserCash record, and deletes the JYGetCash record if that second step fails.
 */
package com.obbevik.ui.withdraw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.obbevik.common.StringUtils;
import com.obbevik.item.BankModel;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmountWithdrawActivity extends Activity implements
		OnClickListener {

	private TextView confirmRollout, xhtext02, marchRevenue, bankName, endNum;

	private LinearLayout addAlipayBankCid, showBank;
	private RelativeLayout selectBank, addAlipayCid;

	private TextView xhtextView;

	private TitleRelativeLayout mAmountBar;
	private EditText guarateeCash;

	private TextView AmountRevenuePrice;
	/**
	 * Withdrawable balance taken from the "money" extra; onClick refuses entered amounts above it.
	 */
	private double money;
	/**
	 * Account to withdraw to. It stays null until loadData finds one or a pick comes back from
	 * WithdrawCidActivity, and while null the confirm step is blocked.
	 */
	private BankModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amount_withdraw);
		initView();

		loadData();

		mAmountBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AmountWithdrawActivity.this.finish();
			}
		});

	}

	private void loadData() {
		AVQuery query = AVUser.getQuery();
		// Fetches the current user's own object by id to read the account data saved on it.
		query.whereEqualTo("objectId", AVUser.getCurrentUser().getObjectId());
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException exception) {
				if (exception == null && list != null && list.size() > 0) {
					final AVObject object = list.get(0);

					// A non-empty "bankCards" array wins and its first entry is used. Only when
					// the array is missing or empty is "alipayAccount" consulted.
					final JSONArray array = object.getJSONArray("bankCards");

					// JSON parsing and the write to model run off the main thread; onPostExecute
					// only updates views.
					new AsyncTask<Void, Void, BankModel>() {

						@Override
						protected BankModel doInBackground(Void... params) {
							BankModel bank = null;
							try {
								if (array == null || array.length() == 0) {
									JSONObject alipayObject = object
											.getJSONObject("alipayAccount");
									if (alipayObject != null
											&& alipayObject.length() > 0) {
										// 支付宝账号
										model = new BankModel();

										// The stored "cardNumber" is the encoded form: its decoded
										// value becomes the card number and the stored string is
										// kept as the encode number.
										model.setCardNumber(StringUtils
												.decodeCardNum(alipayObject
														.getString("cardNumber")));
										model.setBankName(alipayObject
												.getString("bankName"));
										model.setEncodeNumber(alipayObject
												.getString("cardNumber"));
										model.setOwnerNamer(alipayObject
												.getString("ownerNamer"));
									}

								} else {
									// 是银行卡
									model = new BankModel();

									JSONObject cArray = array.getJSONObject(0);

									model.setCardNumber(StringUtils
											.decodeCardNum(cArray
													.getString("cardNumber")));
									model.setBankName(cArray
											.getString("bankName"));
									model.setEncodeNumber(cArray
											.getString("cardNumber"));
									model.setSubBank(cArray.getString("subBank"));
									model.setOwnerNamer(cArray
											.getString("ownerNamer"));
								}
								// Reached only if every getString above succeeded. A missing key
								// throws JSONException, so null is returned and onPostExecute
								// leaves the add-account view in place.
								bank = model;

							} catch (Exception e) {

							}
							return bank;
						}

						@Override
						protected void onPostExecute(BankModel result) {

							super.onPostExecute(result);

							if (result != null) {
								addAlipayCid.setVisibility(View.GONE);
								showBank.setVisibility(View.VISIBLE);

								bankName.setText(result.getBankName());
								// Shows the last four characters of the decoded number; for
								// example "6222001234567890" gives "尾号7890储蓄卡".
								endNum.setText("尾号"
										+ result.getCardNumber()
												.substring(
														result.getCardNumber()
																.length() - 4,
														result.getCardNumber()
																.length())
										+ "储蓄卡");
							}
						}

					}.execute();
				}

			}

		});
	}

	public void initView() {
		confirmRollout = (TextView) findViewById(R.id.ConfirmRollout);
		xhtext02 = (TextView) findViewById(R.id.xh_text02);
		marchRevenue = (TextView) findViewById(R.id.marchRevenue);

		addAlipayBankCid = (LinearLayout) findViewById(R.id.addAlipayBankCid);
		showBank = (LinearLayout) findViewById(R.id.showBank);
		selectBank = (RelativeLayout) findViewById(R.id.selectBank);

		endNum = (TextView) findViewById(R.id.endNum);
		bankName = (TextView) findViewById(R.id.bankName);
		addAlipayCid = (RelativeLayout) findViewById(R.id.addAlipayCid);
		AmountRevenuePrice = (TextView) findViewById(R.id.AmountRevenuePrice);
		xhtextView = (TextView) findViewById(R.id.xh_textView);

		mAmountBar = (TitleRelativeLayout) findViewById(R.id.mAmountBar);

		guarateeCash = (EditText) findViewById(R.id.guarateeCash);
		confirmRollout.setOnClickListener(this);
		// addAlipayCid and showBank both open the same picker, so an account can be added or
		// replaced from either state.
		addAlipayCid.setOnClickListener(this);
		showBank.setOnClickListener(this);

		// The balance is read here inside initView, so initView must run after the Intent is
		// available, and it is formatted for display with StringUtils.setDoublePrice.
		money = getIntent().getExtras().getDouble("money");
		AmountRevenuePrice.setText(StringUtils.setDoublePrice(money));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ConfirmRollout) {

			// parseAmount maps unparseable text to 0, so text such as "abc", "-5" or "0" fails
			// here with the amount toast. It also means the Double.parseDouble calls below only
			// ever see valid numbers.
			if (!TextUtils.isEmpty(guarateeCash.getText().toString().trim())
					&& parseAmount() > 0) {

				// An amount equal to the balance is allowed and only strictly greater amounts are
				// refused. For example, with money 100.0, 100 passes and 100.01 is refused.
				if (Double.parseDouble(guarateeCash.getText().toString().trim()) > money) {
					MainUtils.showToast(getApplication(), "提现超额");
				} else {
					if (model == null) {
						MainUtils.showToast(getApplication(), "请填写提现账号");
					} else {
						final Dialog dialog = CommonMethod.exitDialog(this);
						final Button commit = (Button) dialog
								.findViewById(R.id.mdialog_exit);
						commit.setText("确定");
						commit.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Disabling the button stops repeated taps from creating several
								// records while saves are pending. Every failure path below
								// re-enables it.
								v.setEnabled(false);
								final AVObject object = new AVObject("JYGetCash");
								// realMoney and money both receive the entered amount passed
								// through StringUtils.setDoublePricetoDouble.
								object.put(
										"realMoney",
										StringUtils.setDoublePricetoDouble(Double
												.parseDouble(guarateeCash
														.getText().toString()
														.trim())));
								object.put(
										"money",
										StringUtils.setDoublePricetoDouble(Double
												.parseDouble(guarateeCash
														.getText().toString()
														.trim())));
								object.put("cardInfo",
										BankModel.toJSONObject(model));
								object.put("user", AVUser.getCurrentUser());
								object.put("isCheck", false);

								object.saveInBackground(new SaveCallback() {

									@Override
									public void done(AVException saveException) {
										if (saveException == null) {
											// Kept so the nested callbacks can delete this
											// withdrawal record if the balance update does not
											// happen.
											final AVObject cashRecord = object;

											// The balance record is looked up by user, and only
											// the first match is adjusted.
											AVQuery<AVObject> query = AVQuery.getQuery("JYUserCash");
											query.whereEqualTo("user", AVUser.getCurrentUser());
											query.findInBackground(new FindCallback<AVObject>() {

												@Override
												public void done(List<AVObject> list,
														AVException exception) {
													if (exception == null && list != null && list.size() > 0) {
														AVObject object = list.get(0);
														
														// Both increments use the entered amount as parsed,
														// not the setDoublePricetoDouble value. For example,
														// entering 50 adds 50 to getCash and takes 50 from
														// residualCash in one save.
														object.increment("getCash", Double.parseDouble(guarateeCash
																.getText().toString().trim()));
														
														object.increment("residualCash", -Double.parseDouble(guarateeCash
																.getText().toString().trim()));
														object.saveInBackground(new SaveCallback() {

															@Override
															public void done(AVException balanceException) {
																if (balanceException == null) {
																	AmountWithdrawActivity.this.finish();
																} else {
																	// Rolls back by deleting the withdrawal record when
																	// the balance save fails, so the user can try again.
																	cashRecord.deleteInBackground();
																	commit.setEnabled(true);
																	MainUtils.showToast(getApplication(), "提现失败");
																}
															}
														});
													} else {
														// A query error or a missing JYUserCash record also
														// rolls back the withdrawal record.
														cashRecord.deleteInBackground();
														commit.setEnabled(true);
														MainUtils.showToast(getApplication(), "提现失败");
													}
													
												}
												
											});
										} else {
											// The first save failed, so nothing was written and
											// only the button and an error toast are needed.
											commit.setEnabled(true);
											MainUtils.showToast(getApplication(), saveException.getLocalizedMessage());
										}

									}

								});

							}

						});

						((Button) dialog.findViewById(R.id.title))
								.setText("确定要提现吗？");
						dialog.show();
					}
				}
			} else {
				MainUtils.showToast(getApplication(), "请输入金额!");
			}

		} else if (v.getId() == R.id.addAlipayCid) {
			// 添加银行卡或者支付宝账号
			Intent intent = new Intent();
			intent.setClass(getApplication(), WithdrawCidActivity.class);
			// Passes isCanClick true here, while MyRevenueActivity opens the same screen with
			// false.
			intent.putExtra("isCanClick", true);
			startActivityForResult(intent, 200);
		} else if (v.getId() == R.id.showBank) {
			Intent intent = new Intent();
			intent.setClass(getApplication(), WithdrawCidActivity.class);
			intent.putExtra("isCanClick", true);
			startActivityForResult(intent, 200);
		}

	}

	/**
	 * Returns the entered amount, or 0 when the text is not a valid double, so bad input is
	 * treated like no amount.
	 */
	private double parseAmount() {
		try {
			return Double.parseDouble(guarateeCash.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 200:
			if (data != null) {
				// The chosen account comes back under the "data" extra. Any non-null result
				// replaces model, whatever the resultCode.
				model = (BankModel) data.getExtras().get("data");
				addAlipayCid.setVisibility(View.GONE);
				showBank.setVisibility(View.VISIBLE);

				bankName.setText(model.getBankName());

				// An account whose bank name is the Alipay label is shown in full, while any other
				// account shows only its last four characters.
				if (model.getBankName().equals("支付宝账号")) {
					endNum.setText("账号" + model.getCardNumber());
				} else {
					endNum.setText("尾号"
							+ model.getCardNumber().substring(
									model.getCardNumber().length() - 4,
									model.getCardNumber().length())
							+ "储蓄卡");
				}

			}

			break;

		default:
			break;
		}

	}
}
