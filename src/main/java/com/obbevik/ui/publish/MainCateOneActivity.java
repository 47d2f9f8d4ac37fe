/*
 * Top-level category chooser. One option only shows a toast pointing the user to the other option.
 * The other opens MainCateActivity (request 200) and records cateTypeNew as 2. When that screen
 * returns a non-cancelled result, the chosen category name is passed back under "mainCate" and
 * "detailCate" together with "cateType", using result 400, and this screen finishes.
 */
package com.obbevik.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.obbevik.R;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayoutNewLeft;

/**
 * Extends the plain Activity rather than BaseActivity, unlike the other screens.
 */
public class MainCateOneActivity extends Activity {

    /**
     * Set only by the second option before the picker opens; otherwise it stays 0.
     */
    private int                    cateTypeNew;
    private TitleRelativeLayoutNewLeft titleReleaseBar2;
    private LinearLayout           tideAdd;
    private LinearLayout           AnimationAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_cate_one);
        
        titleReleaseBar2 = (TitleRelativeLayoutNewLeft) findViewById(R.id.titleReleaseBar2);
        tideAdd = (LinearLayout) findViewById(R.id.tideAdd);
        AnimationAdd = (LinearLayout) findViewById(R.id.AnimationAdd);
        

        titleReleaseBar2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tideAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This option opens nothing and only shows the prompt.
                MainUtils.showToast(MainCateOneActivity.this, "请选择 动漫一族");
            }
        });

        AnimationAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("indexnew", 2);
                intent.setClass(MainCateOneActivity.this, MainCateActivity.class);
                startActivityForResult(intent, 200);
                // Set just after starting the picker; the result arrives later, so the value is
                // already in place when onActivityResult reads it.
                cateTypeNew = 2;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of MainCateActivity (code 0) leaves this screen open.
        if (resultCode == 0 || data == null) {
            return;
        } else {
            Intent intent = new Intent();
            // Both extras carry the name returned under "data"; the "dataId" from MainCateActivity
            // is not passed on.
            intent.putExtra("mainCate", data.getExtras().getString("data"));
            intent.putExtra("detailCate", data.getExtras().getString("data"));
            intent.putExtra("cateType", cateTypeNew);
            setResult(400, intent);
            finish();
        }
    }

}
