/*
 * Lists the current user's withdrawal accounts and adds new ones. loadData fetches the user
 * record, turns each entry of its bankCards array and its alipayAccount object into BankModel
 * rows, and shows them. Bank cards always come first, so list positions match accountList. The add
 * buttons open AddBankCardActivity. onActivityResult then appends the returned card, or replaces
 * the alipayAccount object, saves the user and reloads.
 */
package com.obbevik.ui.withdraw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.obbevik.R;
import com.obbevik.common.StringUtils;
import com.obbevik.item.BankModel;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现账户：用户的银行卡（bankCards）和支付宝账号（alipayAccount）。"isCanClick"为true时点击账户返回"data"
 */
public class WithdrawCidActivity extends Activity implements OnClickListener {

	private TitleRelativeLayout withdrawCidBar;
	private ListView withdrawCidList;
	private boolean isCanClick;
	/**
	 * True only after bankCards has been parsed in the latest load. Adding a card before that is
	 * refused, because bankList is written back whole and would lack the stored cards.
	 */
	private boolean bankLoaded;
	/**
	 * Holds bank cards only, and is written back whole as the bankCards value when a card is
	 * added.
	 */
	private ArrayList<BankModel> bankList = new ArrayList<BankModel>();
	/**
	 * The rows on screen: the bank cards, followed by at most one alipayAccount entry.
	 */
	private ArrayList<BankModel> accountList = new ArrayList<BankModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_cid);
		isCanClick = getIntent().getExtras().getBoolean("isCanClick");
		withdrawCidBar = (TitleRelativeLayout) findViewById(R.id.withdrawCidBar);
		withdrawCidBar.setText("提现账户");
		withdrawCidBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WithdrawCidActivity.this.finish();
			}
		});
		withdrawCidList = (ListView) findViewById(R.id.withdrawCidList);
		findViewById(R.id.withdrawAddBank).setOnClickListener(this);
		findViewById(R.id.withdrawAddAlipay).setOnClickListener(this);
		withdrawCidList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isCanClick) {
					Intent intent = new Intent();
					intent.putExtra("data", accountList.get(position));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		loadData();
	}

	private void loadData() {
		AVQuery query = AVUser.getQuery();
		// Queries the user table by the signed-in user's objectId to get a fresh copy of the
		// stored fields.
		query.whereEqualTo("objectId", AVUser.getCurrentUser().getObjectId());
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException exception) {
				// On error or no match nothing changes, and the old rows stay on screen.
				if (exception == null && list != null && list.size() > 0) {
					// New lists are built on every load, so a reload after saving never duplicates
					// rows.
					bankList = new ArrayList<BankModel>();
					bankLoaded = false;
					accountList = new ArrayList<BankModel>();
					try {
						JSONArray array = list.get(0).getJSONArray("bankCards");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject cArray = array.getJSONObject(i);
								BankModel model = toBankModel(cArray);
								// subBank is read only for bank cards; the alipayAccount object
								// goes through toBankModel alone.
								model.setSubBank(cArray.optString("subBank"));
								bankList.add(model);
							}
						}
						// Set only after the card loop, so a parse failure among the cards leaves
						// it false and card adds are refused until a later load succeeds.
						bankLoaded = true;
						accountList.addAll(bankList);
						JSONObject alipayObject = list.get(0).getJSONObject("alipayAccount");
						if (alipayObject != null && alipayObject.length() > 0) {
							accountList.add(toBankModel(alipayObject));
						}
					} catch (Exception e) {
						// After any failure the adapter is still set, with whatever rows were
						// parsed before it.
						MainUtils.showToast(getApplication(), e.getLocalizedMessage());
					}
					withdrawCidList.setAdapter(new AccountAdapter(WithdrawCidActivity.this, accountList));
				}
			}
		});
	}

	/**
	 * cardNumber, bankName and ownerNamer are required, and getString throws if one is missing;
	 * aphoneNumber falls back to the optString default. The stored cardNumber is kept as the
	 * encode number, and the StringUtils.decodeCardNum result of it becomes the card number.
	 */
	private BankModel toBankModel(JSONObject object) throws Exception {
		BankModel model = new BankModel();
		model.setCardNumber(StringUtils.decodeCardNum(object.getString("cardNumber")));
		model.setEncodeNumber(object.getString("cardNumber"));
		model.setBankName(object.getString("bankName"));
		model.setOwnerNamer(object.getString("ownerNamer"));
		model.setAphoneNumber(object.optString("aphoneNumber"));
		return model;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplication(), AddBankCardActivity.class);
		if (v.getId() == R.id.withdrawAddBank) {
			intent.putExtra("account", "BankCard");
		} else if (v.getId() == R.id.withdrawAddAlipay) {
			intent.putExtra("account", "Alipay");
		}
		startActivityForResult(intent, 300);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 400 from request 300 with data is handled. Cancels and other codes
		// leave everything unchanged.
		if (requestCode != 300 || resultCode != 400 || data == null) {
			return;
		}
		AVUser user = AVUser.getCurrentUser();
		// A "model" extra marks a bank card. Otherwise the extras are read as one alipayAccount
		// entry, which replaces any existing one.
		if (data.getExtras().get("model") != null) {
			// 银行卡
			if (!bankLoaded) {
				MainUtils.showToast(getApplication(), "银行卡信息尚未加载完成，请稍后重试");
				return;
			}
			bankList.add((BankModel) data.getExtras().get("model"));
			// The whole list, the old cards plus the new one, replaces the stored bankCards value.
			user.put("bankCards", BankModel.list2JSONArray(bankList));
		} else {
			// 支付宝账号
			BankModel model = new BankModel();
			model.setBankName("支付宝账号");
			model.setOwnerNamer(data.getExtras().getString("ownerNamer"));
			model.setCardNumber(data.getExtras().getString("cardNumber"));
			model.setEncodeNumber(data.getExtras().getString("encodeCardNum"));
			model.setAphoneNumber(data.getExtras().getString("phoneNumberZFB"));
			user.put("alipayAccount", BankModel.toJSONObject(model));
		}
		user.saveInBackground(new SaveCallback() {

			@Override
			public void done(AVException e) {
				if (e == null) {
					loadData();
				} else {
					MainUtils.showToast(getApplication(), e.getLocalizedMessage());
				}
			}
		});
	}

	private class AccountAdapter extends TedoBaseAdapter<BankModel> {

		public AccountAdapter(Context context, List<BankModel> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.item_withdraw_cid, null);
			}
			BankModel model = list.get(position);
			((TextView) convertView.findViewById(R.id.withdrawBankName)).setText(model.getBankName());
			((TextView) convertView.findViewById(R.id.withdrawOwner)).setText(model.getOwnerNamer());
			TextView cardNum = (TextView) convertView.findViewById(R.id.withdrawCardNum);
			// Tells the account kind apart by its bank name, not by a separate field.
			if (model.getBankName().equals("支付宝账号")) {
				cardNum.setText("账号" + model.getCardNumber());
			} else {
				// Example: a card number ending in 1234 shows 尾号1234储蓄卡. The number needs at least
				// four characters.
				cardNum.setText("尾号"
						+ model.getCardNumber().substring(model.getCardNumber().length() - 4,
								model.getCardNumber().length()) + "储蓄卡");
			}
			return convertView;
		}
	}
}
