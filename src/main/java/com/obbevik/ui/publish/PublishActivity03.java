/*
 * Third step of publishing a goods listing. It reads prices typed by the user and a location
 * chosen on the SelectLocation01 screen, and fills a JYGoodsModel with the category, title,
 * content and flags passed in by the previous step. onCreate builds the model and then initData
 * fills it from the intent extras. The location arrives through onActivityResult. On the next-step
 * click the inputs are checked, and an AsyncTask then attaches the image references and saves the
 * model on a worker thread. The title bar, the back key and a successful save all set result code
 * 404.
 */
package com.obbevik.ui.publish;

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
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.obbevik.R;
import com.obbevik.common.StringUtils;
import com.obbevik.item.EmptyAVFile;
import com.obbevik.item.JYGoodsModel;
import com.obbevik.ui.IndexActivity;
import com.obbevik.ui.SelectLocation01;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayoutNew;

import java.util.ArrayList;
import java.util.Date;

public class PublishActivity03 extends BaseActivity implements
		OnClickListener {
	private Button nextStep, lastStep;
	private EditText postPrice, buyPrice, sellPrice;

	private LinearLayout llLocation;
	private TextView selectLocation;
	private TitleRelativeLayoutNew titleReleaseBar;

	/**
	 * Created in onCreate before initData runs, then filled by initData, onActivityResult and the
	 * next-step handler, and saved as one object by the background task.
	 */
	private JYGoodsModel goodsModel;
	private Dialog dialog;
	private Intent intent;

	private String province, city, county;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publich03);

		nextStep = (Button) findViewById(R.id.nextStep);
		lastStep = (Button) findViewById(R.id.lastStep);

		llLocation = (LinearLayout) findViewById(R.id.llLocation);
		selectLocation = (TextView) findViewById(R.id.selectLocation);

		postPrice = (EditText) findViewById(R.id.postPrice);
		buyPrice = (EditText) findViewById(R.id.buyPrice);
		sellPrice = (EditText) findViewById(R.id.sellPrice);

		lastStep.setOnClickListener(this);
		nextStep.setOnClickListener(this);

		titleReleaseBar = (TitleRelativeLayoutNew) findViewById(R.id.titleReleaseBar);
		// Leaving through the title bar reports 404 to the caller, the same code as onBackPressed,
		// while the lastStep button finishes without setting any result.
		titleReleaseBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(404, intent);
				finish();
			}
		});
		llLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(PublishActivity03.this, SelectLocation01.class);
				// Request code 200 is sent, but onActivityResult does not check it; any
				// non-cancelled result that carries data is treated as a location.
				startActivityForResult(intent, 200);
			}
		});
		goodsModel = new JYGoodsModel();

		initData();
	}

	private void initData() {
		// Assumes the launching intent carries extras; without them getExtras() returns null and
		// this line throws.
		goodsModel.setCateObjectId(getIntent().getExtras().getString(
				"detailCate"));
		goodsModel.setMainCate(getIntent().getExtras().getString("mainCate"));
		goodsModel.setName(getIntent().getExtras().getString("title"));
		goodsModel.setContent(getIntent().getExtras().getString("content"));
		goodsModel.setRecency(getIntent().getExtras().getBoolean("recency"));
		goodsModel.setGoodType(getIntent().getExtras().getInt("cateType"));

		// Each new listing starts visible and unsold.
		goodsModel.setAccess(true);
		goodsModel.setSold(false);

		// Index into the "files" extra of the image that becomes the banner; it stays 0 when the
		// extra is absent.
		position = getIntent().getExtras().getInt("position");
	}

	private int position = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lastStep:
			finish();
			break;
		case R.id.nextStep:
			// The selling price is the only required price; the toast asks the user to fill it in,
			// and break leaves the switch without saving.
			if (TextUtils.isEmpty(sellPrice.getText().toString().trim())) {
				MainUtils.showToast(getApplication(), "请填写想要出售的价格");
				break;
			}
			try {
			goodsModel.setPrice(StringUtils.setDoublePricetoDouble(Double
					.parseDouble(sellPrice.getText().toString().trim())));
			// With no purchase price, the cost falls back to the selling price, so a sell price of
			// "12.5" with an empty buy field gives a cost of 12.5 as well.
			if (TextUtils.isEmpty(buyPrice.getText().toString().trim())) {

				goodsModel.setCostPrice(StringUtils.setDoublePricetoDouble(Double.parseDouble(sellPrice.getText().toString().trim())));
			} else {
				goodsModel.setCostPrice(StringUtils.setDoublePricetoDouble(Double.parseDouble(buyPrice.getText().toString().trim())));
			}
			// An empty postage field means free postage (0), not an error.
			if (TextUtils.isEmpty(postPrice.getText().toString().trim())) {

				goodsModel.setPostMoney(0D);
			} else {
				goodsModel.setPostMoney(StringUtils.setDoublePricetoDouble(Double.parseDouble(postPrice.getText().toString().trim())));
			}
			} catch (NumberFormatException ex) {
				MainUtils.showToast(getApplication(), "请输入正确的价格");
				break;
			}
			// The label still shows its placeholder prompt until onActivityResult replaces it, so
			// an unchanged label means no location was picked.
			if (selectLocation.getText().toString().trim().equals("选择位置")) {
				MainUtils.showToast(getApplication(), "请选择位置");
				break;
			}
			if (AVUser.getCurrentUser() != null) {
				goodsModel.setOwner(AVUser.getCurrentUser());
			}
			goodsModel.setPolishDate(new Date());
			goodsModel.setBrowse();

			new AsyncTask<Void, Void, Exception>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = MainUtils.showWaitDialog(PublishActivity03.this);
					dialog.show();
				}

				@Override
				protected Exception doInBackground(Void... params) {
					Exception e = null;
					// The images come from the previous step as objectId holders, turned into
					// AVFile references by id and not uploaded again; the cast assumes the extra
					// is an ArrayList.
					ArrayList<EmptyAVFile> emptyAVFiles = (ArrayList<EmptyAVFile>) getIntent()
							.getExtras().get("files");
					ArrayList<AVFile> tempAVFiles = new ArrayList<AVFile>();
					int count = 0;
					try {
						for (EmptyAVFile emptyAVFile : emptyAVFiles) {

							AVFile file = AVFile.withObjectId(emptyAVFile
									.getObjectId());
							tempAVFiles.add(file);
							// count tracks the loop index, so the file at the passed position
							// becomes the banner; if position is past the end, no banner is set.
							if (count == position) {
								goodsModel.setBanner(file);
							}
							count++;
						}
						goodsModel.setImages(tempAVFiles);
						// The blocking save runs here on the worker thread, and any failure is
						// returned instead of thrown so onPostExecute can show its message.
						goodsModel.save();
					} catch (Exception exception) {
						e = exception;
					}
					return e;
				}

				@Override
				protected void onPostExecute(Exception e) {
					super.onPostExecute(e);
					dialog.dismiss();
					if (e == null) {
						MainUtils.showToast(getApplication(), "发布成功");
						Intent intent = new Intent();
						intent.putExtra("index", 1);
						intent.putExtra("BrandShop", 6);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						intent.setClass(PublishActivity03.this, IndexActivity.class);
						startActivity(intent);
						// Sets 404 for the caller as well as opening IndexActivity on tab index 1.
						setResult(404, intent);
						finish();
					} else {
						MainUtils.showToast(getApplication(), e.getLocalizedMessage());
					}
				}
			}.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A resultCode of 0 (RESULT_CANCELED) or no data leaves the earlier location untouched.
		if (resultCode != 0 && data != null) {
			province = data.getExtras().getString("province");
			// A trailing suffix character is cut off, so a three-character name ending in either
			// suffix becomes two characters; the county is stored as returned.
			if (province.endsWith("省") || province.endsWith("市")) {
				province = province.substring(0, province.length() - 1);
			}
			goodsModel.setProvince(province);
			city = data.getExtras().getString("city");
			if (city.endsWith("省") || city.endsWith("市")) {
				city = city.substring(0, city.length() - 1);
			}
			goodsModel.setCity(city);
			county = data.getExtras().getString("county");
			goodsModel.setDistinct(county);
			selectLocation.setText(province + city + county);
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(404, intent);
		finish();
	}
}
