/*
 * Shows a shop screen with four price tabs that act as a single-choice group, plus a grid and a
 * back button. A click on a price tab first resets all four tabs to grey text on the plain
 * background. It then marks the clicked tab with white text on the highlighted background. The
 * back button closes the screen, and the options menu comes from menu_ts_city__shop.
 */
package com.valderio.consult.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderio.consult.R;

/**
 * The activity is the click listener for all five views and tells them apart by id in onClick.
 */
public class TsCity_ShopActivity extends Activity implements View.OnClickListener {
    private ImageView back_city;
    private TextView textPrice01,textPrice02,textPrice03,textPrice04;
    private GridView mSetShop;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ts_city__shop);
        setView();
    }

    /**
     * This must run after setContentView, because every findViewById here reads from that layout.
     */
    public void setView(){
        back_city=(ImageView)findViewById(R.id.back_city);
        textPrice01=(TextView)findViewById(R.id.textPrice01);
        textPrice02=(TextView)findViewById(R.id.textPrice02);
        textPrice03=(TextView)findViewById(R.id.textPrice03);
        textPrice04=(TextView)findViewById(R.id.textPrice04);
        mSetShop=(GridView)findViewById(R.id.mSetShop);
        back_city.setOnClickListener(this);
        textPrice01.setOnClickListener(this);
        textPrice02.setOnClickListener(this);
        textPrice03.setOnClickListener(this);
        textPrice04.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.back_city){
            finish();
        }else if(v.getId()==R.id.textPrice01){
            // The reset has to come before the highlight, or it would undo the clicked tab's white
            // text and background.
            setTextColor();
            textPrice01.setTextColor(Color.WHITE);
            textPrice01.setBackgroundResource(R.drawable.shape_item_price_bk);
        }else if(v.getId()==R.id.textPrice02){
            setTextColor();
            textPrice02.setTextColor(Color.WHITE);
            textPrice02.setBackgroundResource(R.drawable.shape_item_price_bk);
        }else if(v.getId()==R.id.textPrice03){
            setTextColor();
            textPrice03.setTextColor(Color.WHITE);
            textPrice03.setBackgroundResource(R.drawable.shape_item_price_bk);
        }else if(v.getId()==R.id.textPrice04){
            setTextColor();
            textPrice04.setTextColor(Color.WHITE);
            textPrice04.setBackgroundResource(R.drawable.shape_item_price_bk);
        }
    }

    /**
     * Despite its name, this restores all four tabs to the unselected look: #adadad text and
     * shape_item_price.
     */
    public void setTextColor(){
        textPrice01.setTextColor(Color.parseColor("#adadad"));
        textPrice02.setTextColor(Color.parseColor("#adadad"));
        textPrice03.setTextColor(Color.parseColor("#adadad"));
        textPrice04.setTextColor(Color.parseColor("#adadad"));
        textPrice01.setBackgroundResource(R.drawable.shape_item_price);
        textPrice02.setBackgroundResource(R.drawable.shape_item_price);
        textPrice03.setBackgroundResource(R.drawable.shape_item_price);
        textPrice04.setBackgroundResource(R.drawable.shape_item_price);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ts_city__shop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action, and every other item falls through to
        // the default handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
