/*
 * Second step of editing an existing listing. It fills a form with the title, description,
 * category and condition carried in from the launching intent, lets the user change them, and
 * passes everything on to EditPublishActivity03. The category comes from MainCateActivity (request
 * 200) and replaces mainCate and detailCate, while the condition is picked in a dialog and kept in
 * recency. The Next button validates the title, content and category, then copies the edited
 * fields and the untouched price, location, files, position and objectId extras into the next
 * intent (request 202). When step three returns a non-cancelled result, this screen sets result
 * 400 and closes too, so the whole edit flow unwinds to its caller.
 */
package com.obbevik.ui.publish;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayoutNew;

import java.util.ArrayList;

public class EditPublishActivity02 extends BaseActivity implements OnClickListener {

    private LinearLayout   selectCate;
    private TextView       showCate;
    private String         content;
    private String         title;
    private Intent         intent;
    private Button         nextStep;
    private Button         backStep;
    private TextView       selectNew;
    private EditText       editContent;
    private EditText       editTitle;
    /**
     * Condition flag, where true shows the brand-new label. It is loaded from the intent in
     * loadData, changed by the dialog buttons and forwarded as "recency".
     */
    private Boolean        recency     = true;
    /**
     * Forwarded as "cateType". It is never changed here except being reset to 2 after each
     * category pick.
     */
    private int            cateType    = 2;
    private TitleRelativeLayoutNew titleReleaseBar;
    /**
     * Category name shown in showCate and forwarded; detailCate holds its object id. Both start
     * from the intent extras and are replaced together when a category is picked.
     */
    private String         mainCate;
    private String         detailCate;
    private                Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publich02);

        backStep = (Button) findViewById(R.id.backStep);
        nextStep = (Button) findViewById(R.id.nextStep);
        selectNew = (TextView) findViewById(R.id.selectNew);

        showCate = (TextView) findViewById(R.id.showCateCommit);
        selectCate = (LinearLayout) findViewById(R.id.selectCate);

        editContent = (EditText) findViewById(R.id.editContent);
        editTitle = (EditText) findViewById(R.id.editTitle);
        titleReleaseBar = (TitleRelativeLayoutNew) findViewById(R.id.titleReleaseBar);

        backStep.setOnClickListener(this);
        nextStep.setOnClickListener(this);
        selectNew.setOnClickListener(this);
        selectCate.setOnClickListener(this);
        // Tapping the title bar finishes with no result set, which the caller receives as
        // cancelled (code 0).
        titleReleaseBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadData();
    }

    /**
     * Fills the form from the launching intent's extras. getExtras() is dereferenced directly, so
     * this screen must be started with extras. A missing "recency" reads as false and shows the
     * not-new label.
     */
    private void loadData() {
        editTitle.setText(getIntent().getExtras().getString("name"));
        editContent.setText(getIntent().getExtras().getString("content"));
        mainCate = getIntent().getExtras().getString("mainCate");
        detailCate = getIntent().getExtras().getString("detailCate");
        // Only the category name is displayed; detailCate stays hidden until it is forwarded.
        showCate.setText(mainCate);

        recency = getIntent().getExtras().getBoolean("recency");
        if (recency) {
            selectNew.setText("全新");
        } else {
            selectNew.setText("非全新");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.nextStep:
            // Checks run in order: title, content, category. The first one that fails shows a
            // toast and breaks out of the switch, so nothing after it is read or sent. The trimmed
            // text is both checked and stored, so surrounding spaces are dropped.
            if (TextUtils.isEmpty(editTitle.getText().toString().trim())) {
                MainUtils.showToast(getApplication(), "乖，给宝贝取个响亮的名字！");
                break;
            }
            title = editTitle.getText().toString().trim();

            if (TextUtils.isEmpty((editContent.getText().toString().trim()))) {
                MainUtils.showToast(getApplication(), "请填写内容");
                break;
            }
            content = editContent.getText().toString().trim();

            // The category view still shows its placeholder text only when no category was loaded
            // or picked.
            if (showCate.getText().toString().trim().equals("分类")) {
                MainUtils.showToast(getApplication(), "请选择分类");
                break;
            }
            intent = new Intent();
            intent.setClass(this, EditPublishActivity03.class);
            // Extras this screen does not edit (images, banner index, prices, location, objectId)
            // are copied straight from its own launching intent, so step three gets the complete
            // listing.
            intent.putExtra("files", (ArrayList) getIntent().getExtras().get("files"));
            intent.putExtra("mainCate", mainCate);
            intent.putExtra("detailCate", detailCate);
            intent.putExtra("position", getIntent().getExtras().getInt("position"));
            intent.putExtra("title", title);
            intent.putExtra("cateType", cateType);
            intent.putExtra("content", content);
            intent.putExtra("recency", recency);
            intent.putExtra("price", getIntent().getExtras().getDouble("price"));
            intent.putExtra("costPrice", getIntent().getExtras().getDouble("costPrice"));
            intent.putExtra("postPrice", getIntent().getExtras().getDouble("postPrice"));
            intent.putExtra("province", getIntent().getExtras().getString("province"));
            intent.putExtra("city", getIntent().getExtras().getString("city"));
            intent.putExtra("distinct", getIntent().getExtras().getString("distinct"));
            intent.putExtra("objectId", getIntent().getExtras().getString("objectId"));
            // Request 202 is matched in onActivityResult so this screen closes once step three
            // finishes.
            startActivityForResult(intent, 202);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            break;
        case R.id.selectCate:
            intent = new Intent();
            intent.setClass(this, MainCateActivity.class);
            // Passes on the "index" extra from this screen's own launching intent.
            intent.putExtra("index", getIntent().getExtras().getInt("index"));
            startActivityForResult(intent, 200);
            break;
        case R.id.selectNew:
            // Reuses the photo-picker dialog from CommonMethod: the two option buttons are
            // relabelled with the two condition choices, and cancel only dismisses. The dialog is
            // kept in a field so the inner listeners can dismiss it.
            dialog = CommonMethod.showPhotoDialog(this);
            Button one = (Button) dialog.findViewById(R.id.xiangji);
            one.setText("全新");
            one.setTextColor(Color.parseColor("#f44152"));
            one.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    selectNew.setText("全新");
                    recency = true;
                }
            });

            Button two = (Button) dialog.findViewById(R.id.xiangce);
            two.setTextColor(Color.parseColor("#f44152"));
            two.setText("非全新");
            two.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    selectNew.setText("非全新");
                    recency = false;
                }
            });
            Button cancle = (Button) dialog.findViewById(R.id.selected_cancle);
            cancle.setTextColor(Color.parseColor("#f44152"));
            cancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            break;
        case R.id.backStep:
            finish();
            break;
        }

    }

    /**
     * A cancelled result (code 0) or missing data is ignored, so backing out of a child screen
     * keeps the current form state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 0 || data == null) {
            return;
        } else {
            if (requestCode == 200) {
                // Reads the keys MainCateActivity sets: "data" is the category name and "dataId"
                // its object id.
                mainCate = data.getExtras().getString("data");
                detailCate = data.getExtras().getString("dataId");
                cateType = 2;
                showCate.setText(mainCate);
            } else if (requestCode == 202) {
                // Step three saved successfully, so result 400 is relayed upward and this screen
                // finishes.
                Intent intent = new Intent();
                setResult(400, intent);
                finish();
            }
        }
    }

}
