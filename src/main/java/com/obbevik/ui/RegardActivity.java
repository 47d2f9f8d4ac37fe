/*
 * Menu screen whose four rows each open another screen; the back icon closes it. ini binds the
 * views and routes every click to onClick, which chooses the target screen by view id.
 */
package com.obbevik.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbevik.R;

public class RegardActivity extends Activity implements OnClickListener {

    private LinearLayout mPurchase, mRetroaction, mRegard, mTransaction;
    private ImageView mRegard_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regard);
        ini();
    }

    /**
     * Looks up the rows and the back icon, then registers this activity as their single click
     * listener.
     */
    private void ini() {
        mPurchase = (LinearLayout) this.findViewById(R.id.mPurchase);
        mRetroaction = (LinearLayout) this.findViewById(R.id.mRetroaction);
        mRegard = (LinearLayout) this.findViewById(R.id.mRegard);
        mRegard_back = (ImageView) this.findViewById(R.id.mRegard_back);
        mTransaction=(LinearLayout)this.findViewById(R.id.mTransaction);

        mPurchase.setOnClickListener(this);
        mRetroaction.setOnClickListener(this);
        mRegard.setOnClickListener(this);
        mTransaction.setOnClickListener(this);
        mRegard_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One intent is reused, and only the branch that matches the clicked view sets its target
        // class.
        Intent mIntent = new Intent();
        if (v.getId() == R.id.mPurchase) {
            mIntent.setClass(this, ServerActivity.class);
            startActivity(mIntent);
        } else if (v.getId() == R.id.mRetroaction) {
            mIntent.setClass(this, OpinionActivity.class);
            startActivity(mIntent);
        } else if (v.getId() == R.id.mRegard) {
            mIntent.setClass(this, AboutActivity.class);
            startActivity(mIntent);
        } else if (v.getId() == R.id.mRegard_back) {
            finish();
        } else if(v.getId() == R.id.mTransaction){
            mIntent.setClass(this,OneEjectActivity.class);
            // The transaction row passes "display" set to true to OneEjectActivity.
            mIntent.putExtra("display", true);
            startActivity(mIntent);
        }

    }
}
