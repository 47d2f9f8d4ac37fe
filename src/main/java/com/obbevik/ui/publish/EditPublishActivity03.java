/*
 * Final step of editing an existing listing. It takes the fields gathered by
 * EditPublishActivity02, lets the user edit the selling price, original price, postage and
 * location, and saves the result to the stored goods object in the background. goodsModel is a
 * reference built from the "objectId" extra. initData fills it from the earlier steps, onClick
 * adds the prices, owner, date and images, and onActivityResult adds the location picked in
 * SelectLocation01. After a successful save it sets result 400 and finishes, and
 * EditPublishActivity02 relays that result upward.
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
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.obbevik.R;
import com.obbevik.common.StringUtils;
import com.obbevik.item.EmptyAVFile;
import com.obbevik.item.JYGoodsModel;
import com.obbevik.ui.SelectLocation01;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayoutNew;

import java.util.ArrayList;
import java.util.Date;

public class EditPublishActivity03 extends BaseActivity implements OnClickListener {
    private Button                 lastStep;
    private EditText               sellPrice;
    private EditText               buyPrice;
    private EditText               postPrice;
    private Button                 nextStep;
    private TextView               selectLocation;
    private Intent                 intent;
    private TitleRelativeLayoutNew titleReleaseBar;
    private LinearLayout           llLocation;
    private String                 province;
    private String                 city;
    /**
     * Third part of the location. It is read from the "distinct" extra or the picker's "county"
     * key and shown after province and city.
     */
    private String                 county;
    private JYGoodsModel           goodsModel;
    private Dialog                 dialog;
    /**
     * Index in the "files" list of the image that becomes the banner.
     */
    private int                    position = 0;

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
        titleReleaseBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent();
                intent.setClass(EditPublishActivity03.this, SelectLocation01.class);
                startActivityForResult(intent, 200);
            }
        });

        // If createWithoutData throws, this plain new model stays in place, initData is skipped
        // and the form stays empty; the exception is only printed.
        goodsModel = new JYGoodsModel();
        try {
            // createWithoutData yields a reference to the stored object with this id, so the later
            // save() writes to that object rather than creating a new one.
            goodsModel = AVObject.createWithoutData(JYGoodsModel.class, getIntent().getExtras().getString("objectId"));
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the step-two fields into the model and prefills the price and location views from the
     * extras. Missing double extras read as 0.0 and are formatted by StringUtils.setDoublePrice
     * before display. The location is only displayed here; the model's province, city and distinct
     * are set only when a new location is picked in onActivityResult.
     */
    private void initData() {
        goodsModel.setCateObjectId(getIntent().getExtras().getString("detailCate"));
        goodsModel.setMainCate(getIntent().getExtras().getString("mainCate"));
        goodsModel.setName(getIntent().getExtras().getString("title"));
        goodsModel.setContent(getIntent().getExtras().getString("content"));
        goodsModel.setRecency(getIntent().getExtras().getBoolean("recency"));
        goodsModel.setGoodType(getIntent().getExtras().getInt("cateType"));
        goodsModel.setSold(false);
        goodsModel.setAccess(true);

        position = getIntent().getExtras().getInt("position");

        province = getIntent().getExtras().getString("province");
        city = getIntent().getExtras().getString("city");
        county = getIntent().getExtras().getString("distinct");

        sellPrice.setText(StringUtils.setDoublePrice(getIntent().getExtras().getDouble("price")));
        buyPrice.setText(StringUtils.setDoublePrice((getIntent().getExtras().getDouble("costPrice"))));
        postPrice.setText(StringUtils.setDoublePrice(getIntent().getExtras().getDouble("postPrice")));
        // The parts are joined with no separator, and a null part is rendered as "null" by string
        // concatenation.
        selectLocation.setText(province + city + county);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.nextStep:
            try {
            // Each price is validated and then written to the model straight away, so when a later
            // check fails, the earlier prices are already set on goodsModel until the next attempt
            // overwrites them. A selling price that parses to 0, such as "0.00", is refused, while
            // the original price and postage may be 0.
            if (TextUtils.isEmpty(sellPrice.getText().toString().trim())) {
                MainUtils.showToast(getApplication(), "请填写想要出售的价格");
                break;
            } else {
                if (Double.parseDouble(sellPrice.getText().toString().trim()) == 0) {
                    MainUtils.showToast(getApplication(), "价格不能为0");
                    break;
                }
            }
            goodsModel.setPrice(StringUtils.setDoublePricetoDouble(Double.parseDouble(sellPrice.getText().toString()
                    .trim())));
            if (TextUtils.isEmpty(buyPrice.getText().toString().trim())) {
                MainUtils.showToast(getApplication(), "请填写原来的价格");
                break;
            }
            goodsModel.setCostPrice(StringUtils.setDoublePricetoDouble(Double.parseDouble(buyPrice.getText().toString()
                    .trim())));
            if (TextUtils.isEmpty((postPrice.getText().toString().trim()))) {
                MainUtils.showToast(getApplication(), "请填写邮费");
                break;
            }
            goodsModel.setPostMoney(StringUtils.setDoublePricetoDouble(Double.parseDouble(postPrice.getText()
                    .toString().trim())));
            } catch (NumberFormatException ex) {
                MainUtils.showToast(getApplication(), "请输入正确的价格");
                break;
            }

            // The location still equals its placeholder text only when nothing was loaded or
            // picked.
            if (selectLocation.getText().toString().trim().equals("选择位置")) {
                MainUtils.showToast(getApplication(), "请选择位置");
                break;
            }
            // The owner is set only when a user is logged in; otherwise this step sets no owner.
            if (AVUser.getCurrentUser() != null) {
                goodsModel.setOwner(AVUser.getCurrentUser());
            }
            goodsModel.setPolishDate(new Date());
            goodsModel.setBrowse();

            // The save runs off the UI thread. onPreExecute shows a wait dialog, doInBackground
            // builds the image list and saves synchronously, and onPostExecute dismisses the
            // dialog and reacts. Errors are returned rather than thrown so they reach the UI
            // thread.
            new AsyncTask<Void, Void, Exception>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog = MainUtils.showWaitDialog(EditPublishActivity03.this);
                    dialog.show();
                }

                @Override
                protected Exception doInBackground(Void... params) {
                    // A missing "files" extra makes the loop below throw, and that exception is
                    // caught and reported as the save error.
                    ArrayList<EmptyAVFile> emptyAVFiles = (ArrayList<EmptyAVFile>) getIntent().getExtras().get("files");
                    ArrayList<AVFile> tempAVFiles = new ArrayList<AVFile>();
                    Exception exception;
                    int count = 0;
                    try {
                        // Each stored file is referenced by object id only, and the one whose
                        // index equals position becomes the banner. For example, with three files
                        // and position 1 the second file is the banner; with position 3 or more,
                        // setBanner is never called.
                        for (EmptyAVFile emptyAVFile : emptyAVFiles) {
                            AVFile av = AVFile.withObjectId(emptyAVFile.getObjectId());
                            tempAVFiles.add(av);
                            if (count == position) {
                                goodsModel.setBanner(av);
                            }
                            count++;
                        }
                        goodsModel.setImages(tempAVFiles);
                        goodsModel.save();
                        exception = null;
                    } catch (Exception e) {
                        exception = e;
                    }
                    return exception;
                }

                @Override
                protected void onPostExecute(Exception result) {
                    super.onPostExecute(result);
                    dialog.dismiss();
                    // A null result means the save completed without an exception.
                    if (result == null) {
                        MainUtils.showToast(getApplication(), "成功");
                        Intent intent = new Intent();
                        setResult(400, intent);
                        finish();
                    } else {
                        MainUtils.showToast(getApplication(), result.getLocalizedMessage());
                    }
                }
            }.execute();
            break;
        case R.id.lastStep:
            finish();
            break;
        }
    }

    /**
     * Handles the SelectLocation01 result. requestCode is not checked, so any non-cancelled result
     * with data is read as a location. Province and city each lose one trailing province or city
     * suffix character, so a four-character name ending in 市 is cut to its first three; county is
     * kept as given. The trimmed values go both into the model and into the displayed text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 0 || data == null) {
            return;
        } else {
            province = data.getExtras().getString("province");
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
}
