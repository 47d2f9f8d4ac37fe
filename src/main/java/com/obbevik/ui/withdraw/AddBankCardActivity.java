/*
 * Collects a withdrawal account from the user, either an Alipay account or a bank card, and hands
 * it back to the caller as an activity result. The "account" string extra picks the mode. onCreate
 * shows only the matching form. onClick on the commit view then checks that form's fields in a
 * fixed order and stops at the first blank one with a toast. The Alipay path returns plain string
 * extras, the bank-card path packs a BankModel under "model", and both return result code 400 and
 * finish.
 */
package com.obbevik.ui.withdraw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevik.R;
import com.obbevik.common.StringUtils;
import com.obbevik.item.BankModel;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

public class AddBankCardActivity extends Activity implements OnClickListener {

	private TextView addCommit;
	private LinearLayout BankCard, Alipay;
	private EditText subBank, cardBank, cardNum, cardName, textAlipayAccount,
			textAlipayName, textphoneNumberZFB,phoneNumberBank;

	private TextView txAlipayCard, txAlipayName;

	/**
	 * Mode string from the launching Intent. Only "Alipay" and "BankCard" are handled, both here
	 * and in onClick.
	 */
	private String account;
	private TitleRelativeLayout mAddAmountBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_card);

		// Any other value matches neither branch below, so visibility stays as the layout sets it
		// and a commit click does nothing.
		account = getIntent().getExtras().getString("account");

		initView();

		// Tapping the title bar closes the screen without setting a result.
		mAddAmountBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AddBankCardActivity.this.finish();
			}
		});

		if (account.equals("Alipay")) {
			Alipay.setVisibility(View.VISIBLE);
			BankCard.setVisibility(View.GONE);
			mAddAmountBar.setText("添加支付宝");
		} else if (account.equals("BankCard")) {
			Alipay.setVisibility(View.GONE);
			BankCard.setVisibility(View.VISIBLE);
			mAddAmountBar.setText("添加银行卡");
		}

	}

	public void initView() {
		addCommit = (TextView) findViewById(R.id.addCommit);
		BankCard = (LinearLayout) findViewById(R.id.BankCard);
		subBank = (EditText) findViewById(R.id.subBank);
		cardBank = (EditText) findViewById(R.id.cardBank);
		cardNum = (EditText) findViewById(R.id.cardNum);
		cardName = (EditText) findViewById(R.id.cardName);

		Alipay = (LinearLayout) findViewById(R.id.Alipay);
		textAlipayAccount = (EditText) findViewById(R.id.textAlipayAccount);

		txAlipayCard = (TextView) findViewById(R.id.txAlipayCard);

		textAlipayName = (EditText) findViewById(R.id.textAlipayName);
		textphoneNumberZFB = (EditText) findViewById(R.id.textphoneNumberZFB);
		phoneNumberBank = (EditText) findViewById(R.id.phoneNumberBank);

		
		txAlipayName = (TextView) findViewById(R.id.txAlipayName);
		mAddAmountBar = (TitleRelativeLayout) findViewById(R.id.mAddAmountBar);

		// Only the commit view is routed to this activity's onClick; the input fields have no
		// listeners.
		addCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.addCommit) {
			// 验证用户输入
			if (account.equals("Alipay")) {


				Intent intent = new Intent();
				// Alipay fields are checked in the order name, account, phone. Each value is
				// trimmed before the test and before it is stored, so input of only spaces counts
				// as empty. Extras are added as each check passes, but the result is set only once
				// all three pass.
				if (!TextUtils.isEmpty(textAlipayName.getText().toString()
						.trim())) {

					intent.putExtra("ownerNamer", textAlipayName.getText()
							.toString().trim());

					if (!TextUtils.isEmpty(textAlipayAccount.getText()
							.toString().trim())) {
						intent.putExtra("cardNumber", textAlipayAccount
								.getText().toString().trim());
						// The account is stored twice: the trimmed raw text under "cardNumber" and
						// its StringUtils.encodeCardNum form under "encodeCardNum".
						intent.putExtra("encodeCardNum", StringUtils
								.encodeCardNum(textAlipayAccount.getText().toString()
										.trim()));

						if(!TextUtils.isEmpty(textphoneNumberZFB.getText().toString().trim())){
							intent.putExtra("phoneNumberZFB", textphoneNumberZFB.getText()
									.toString().trim());
							// 400 is the result code the caller receives in both modes; the caller
							// must read the extras that match the mode it requested.
							setResult(400, intent);
							finish();
						}else{
							MainUtils.showToast(getApplication(), "手机号码不能为空");
						}

					} else {
						MainUtils.showToast(getApplication(), "账户不能为空");
					}

				} else {
					MainUtils.showToast(getApplication(), "支付宝名称不能为空");
				}

			} else if (account.equals("BankCard")) {
				// Bank-card fields are checked in the order name, card number, bank, sub-branch,
				// phone. The model is filled step by step but sent only when every field is
				// non-blank.
				BankModel model = new BankModel();
				//姓名
				if (!TextUtils.isEmpty(cardName.getText().toString().trim())) {

					model.setOwnerNamer(cardName.getText().toString().trim());
					
					
					//银行卡
					if (!TextUtils.isEmpty(cardNum.getText().toString().trim())) {
						model.setCardNumber(cardNum.getText().toString().trim());
						// The encoded form is computed from the same trimmed card number and kept
						// beside it in the model.
						model.setEncodeNumber(StringUtils.encodeCardNum(cardNum
								.getText().toString().trim()));

						//银行
						if (!TextUtils.isEmpty(cardBank.getText().toString()
								.trim())) {
							model.setBankName(cardBank.getText().toString()
									.trim());

							//支行
							if (!TextUtils.isEmpty(subBank.getText().toString()
									.trim())) {
								model.setSubBank(subBank.getText().toString()
										.trim());
								
								if(!TextUtils.isEmpty(phoneNumberBank.getText().toString().trim())){
									model.setAphoneNumber(phoneNumberBank.getText().toString().trim());
									
									Intent intent = new Intent();
									// The whole model travels as one extra, so BankModel has to be
									// a type an Intent can carry.
									intent.putExtra("model", model);
									setResult(400, intent);
									finish();
								}else{
									MainUtils.showToast(getApplication(), "手机号码不能为空");
								}

							} else {
								MainUtils.showToast(getApplication(), "支行不能为空");
							}

						} else {
							MainUtils.showToast(getApplication(), "银行不能为空");
						}

					} else {
						MainUtils.showToast(getApplication(), "银行卡不能为空");
					}

				} else {
					MainUtils.showToast(getApplication(), "姓名不能为空");
				}

			}

		}

	}
}
