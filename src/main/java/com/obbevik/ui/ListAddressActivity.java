/*
 * Shipping-address screen. loadData fetches the current user's ECPostInfo objects newest first and
 * lists them. Tapping one returns an AddressModel built from it with RESULT_OK. The add form needs
 * a contact, a mobile number, a detail address and a region picked through SelectLocation01, whose
 * province, city and county arrive in onActivityResult. addAddress saves a new object and reloads
 * the list on success.
 */
package com.obbevik.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.obbevik.R;
import com.obbevik.common.ViewHolder;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.AddressModel;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址：点击一条地址返回"address"（AddressModel），也可新增地址
 */
public class ListAddressActivity extends BaseActivity {
	private TitleRelativeLayout mTitleRelativeLayout;
	private ListView addressList;
	private EditText postContact, postMobile, postAddr;
	private TextView selectRegion;
	private Button addAddressBtn;
	/**
	 * Replaced whole by each successful loadData. Its positions match the list rows, and whether
	 * it is empty decides isDefault for a new address.
	 */
	private List<AVObject> addresses = new ArrayList<AVObject>();
	/**
	 * Set only in onActivityResult. province stays null until a region is picked, and addAddress
	 * treats that as incomplete input.
	 */
	private String province, city, county;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_address);
		mTitleRelativeLayout = (TitleRelativeLayout) findViewById(R.id.title_bar);
		mTitleRelativeLayout.setText("收货地址");
		mTitleRelativeLayout.setImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addressList = (ListView) findViewById(R.id.addressList);
		postContact = (EditText) findViewById(R.id.postContact);
		postMobile = (EditText) findViewById(R.id.postMobile);
		postAddr = (EditText) findViewById(R.id.postAddr);
		selectRegion = (TextView) findViewById(R.id.selectRegion);
		addAddressBtn = (Button) findViewById(R.id.addAddressBtn);

		addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes addresses, which is the same list object the current
				// adapter was built from.
				AVObject avObject = addresses.get(position);
				AddressModel model = new AddressModel();
				model.setId(avObject.getObjectId());
				model.setName(avObject.getString("postContact"));
				model.setPhone(avObject.getString("postMobile"));
				// The model gets region and street joined into one string, not as separate fields.
				model.setAddress(getAddress(avObject));
				Intent intent = new Intent();
				intent.putExtra("address", model);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		selectRegion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ListAddressActivity.this, SelectLocation01.class);
				// Request code 200; onActivityResult checks only the result code and the data, not
				// this code.
				startActivityForResult(intent, 200);
			}
		});
		addAddressBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addAddress();
			}
		});
		loadData();
	}

	/**
	 * Plain concatenation with no separators, so province, city, zone and street run together; a
	 * missing field appears as the text null.
	 */
	private String getAddress(AVObject avObject) {
		return avObject.getString("postProvince") + avObject.getString("postCity")
				+ avObject.getString("postZone") + avObject.getString("postAddr");
	}

	private void loadData() {
		AVQuery<AVObject> query = AVQuery.getQuery("ECPostInfo");
		// Only addresses owned by the current user are fetched, so a user must be logged in.
		query.whereEqualTo("owner", AVUser.getCurrentUser());
		query.orderByDescending("createdAt");
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				// On an error or a null list, the previous list and adapter stay as they were.
				if (e == null && list != null) {
					addresses = list;
					// A fresh adapter is built on each load. Its rows read the callback's list,
					// which is the same object now stored in addresses.
					addressList.setAdapter(new TedoBaseAdapter<AVObject>(getApplication(), addresses) {
						@Override
						public View getItemView(int position, View convertView, ViewGroup parent) {
							if (convertView == null) {
								convertView = mInflate.inflate(R.layout.item_list_address, null);
							}
							TextView name = ViewHolder.findViewById(convertView, R.id.addressName);
							TextView detail = ViewHolder.findViewById(convertView, R.id.addressDetail);
							// The first line shows the contact and mobile number separated by two
							// spaces; the second line reuses getAddress.
							name.setText(list.get(position).getString("postContact") + "  "
									+ list.get(position).getString("postMobile"));
							detail.setText(getAddress(list.get(position)));
							return convertView;
						}
					});
				}
			}
		});
	}

	/**
	 * 新增地址；第一条地址设为默认地址
	 */
	private void addAddress() {
		String contact = postContact.getText().toString().trim();
		String mobile = postMobile.getText().toString().trim();
		String addr = postAddr.getText().toString().trim();
		// Fields are trimmed first, so blank input counts as empty. city and county are not
		// checked because a picked region sets all three together.
		if (TextUtils.isEmpty(contact) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(addr)
				|| province == null) {
			MainUtils.showToast(getApplication(), "请填写完整的收货信息！");
			return;
		}
		AVObject postInfo = new AVObject("ECPostInfo");
		postInfo.put("owner", AVUser.getCurrentUser());
		postInfo.put("postContact", contact);
		postInfo.put("postMobile", mobile);
		postInfo.put("postProvince", province);
		postInfo.put("postCity", city);
		postInfo.put("postZone", county);
		postInfo.put("postAddr", addr);
		// An address saved while the list is empty becomes the default, and later ones are saved
		// as non-default. This depends on loadData having finished, since addresses is empty until
		// it does.
		postInfo.put("isDefault", addresses.isEmpty());
		postInfo.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					MainUtils.showToast(getApplication(), "添加成功");
					postContact.setText("");
					postMobile.setText("");
					postAddr.setText("");
					// Region values and the region label are not cleared, so the next address
					// keeps the picked region. Reloading refreshes addresses, so the next save
					// sees the list as non-empty.
					loadData();
				} else {
					MainUtils.showToast(getApplication(), e.getLocalizedMessage());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-cancel result with data is accepted; SelectLocation01 returns 400 with the three
		// extras.
		if (resultCode != 0 && data != null) {
			province = data.getExtras().getString("province");
			city = data.getExtras().getString("city");
			county = data.getExtras().getString("county");
			selectRegion.setText(province + city + county);
		}
	}
}
