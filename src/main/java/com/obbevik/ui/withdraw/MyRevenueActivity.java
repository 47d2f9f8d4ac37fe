/*
 * Shows the current user's balance figures from their JYUserCash record and links to the
 * withdrawal and account screens. loadData puts residualCash into noneRevenue and getCash into
 * marchRevenue, or "0.00" in both when no record exists. The title-bar withdraw action parses the
 * noneRevenue text and passes it as "money" to AmountWithdrawActivity, so that text must hold a
 * plain number when the action is tapped.
 */
package com.obbevik.ui.withdraw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.common.StringUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.List;

public class MyRevenueActivity extends Activity implements OnClickListener {

	private TitleRelativeLayout myRevenueBar;
	private RelativeLayout myRevenueAccount;
	private TextView marchRevenue,noneRevenue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_revenue);
		iniView();

		myRevenueBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyRevenueActivity.this.finish();
			}
		});

		myRevenueBar.addTextView("提现", new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent= new Intent();
				// The amount comes from what is on screen, not from a fresh query, so it reflects
				// the last completed load.
				intent.putExtra("money",  Double.parseDouble(noneRevenue.getText().toString().trim()));
				intent.setClass(getApplication(), AmountWithdrawActivity.class);
				startActivity(intent);
			}
		});

		loadData();

	}
	
	private void loadData(){
		
		AVQuery<AVObject> query= AVQuery.getQuery("JYUserCash");
		query.whereEqualTo("user", AVUser.getCurrentUser());
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException exception) {
				// On a query error neither text is set, and both keep whatever the layout shows.
				if(exception == null){
					if(list != null && list.size() > 0){
						
						noneRevenue.setText(StringUtils.setDoublePrice(list.get(0).getDouble("residualCash")));
						marchRevenue.setText(StringUtils.setDoublePrice(list.get(0).getDouble("getCash")));
					}else{
						noneRevenue.setText("0.00");
						marchRevenue.setText("0.00");
					}
				}
			}
		});

		
	}

	public void iniView() {
		myRevenueBar = (TitleRelativeLayout) findViewById(R.id.myRevenueBar);
		myRevenueAccount = (RelativeLayout) findViewById(R.id.myRevenueAccount);
		marchRevenue = (TextView) findViewById(R.id.marchRevenue);
		noneRevenue = (TextView) findViewById(R.id.noneRevenue);
		myRevenueAccount.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.myRevenueAccount) {
			Intent intent = new Intent();
			intent.setClass(this, WithdrawCidActivity.class);
			// Opens the account screen with isCanClick false, unlike AmountWithdrawActivity, which
			// passes true when it needs an account picked.
			intent.putExtra("isCanClick", false);
			startActivity(intent);
		}
	}
}
