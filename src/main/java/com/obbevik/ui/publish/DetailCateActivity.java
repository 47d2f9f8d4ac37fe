/*
 * Shows a list of strings passed in the "dataCate" extra under a title taken from the "cateName"
 * extra, and hands the tapped string back to the caller. Clicking a row's commit area returns that
 * string under "data" with result code 400 and closes the screen. Clicking the title bar closes it
 * without setting a result.
 */
package com.obbevik.ui.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevik.R;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.view.TitleRelativeLayoutNewLeft;

import java.util.ArrayList;

public class DetailCateActivity extends BaseActivity {
    private ListView listDetailCate;
    private ArrayList<String> cateModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_cate);
        ListView listDetailCate = (ListView) findViewById(R.id.listDetailCate);

        TitleRelativeLayoutNewLeft titleReleaseBar = (TitleRelativeLayoutNewLeft) findViewById(R.id.titleReleaseBar);
        titleReleaseBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getExtras() must be non-null here, so the caller has to supply at least the "cateName"
        // extra.
        titleReleaseBar.setText(getIntent().getExtras().getString("cateName"));

        this.listDetailCate = (ListView) findViewById(R.id.listDetailCate);
        // Unchecked cast: the caller must put an ArrayList<String> under "dataCate". The adapter
        // reads its rows from this list.
        cateModels = (ArrayList<String>) getIntent().getExtras().get("dataCate");
        listDetailCate.setAdapter(new TedoBaseAdapter<String>(getApplication(), cateModels) {
            @Override
            public View getItemView(final int position, View convertView, ViewGroup parent) {

                // A layout is inflated only when no recycled row is offered, so rows are reused
                // while scrolling.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_city02, null);
                }
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.cityName);
                viewHolder.mCityCommit = (RelativeLayout) convertView.findViewById(R.id.mCityCommit);

                viewHolder.name.setText(list.get(position));
                // The listener captures this bind's position, so a recycled row always returns the
                // item it currently shows.
                viewHolder.mCityCommit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.putExtra("data", list.get(position));
                        // The caller identifies this pick by result code 400. The result is set
                        // before finish() so that it is delivered.
                        setResult(400, intent);
                        finish();
                    }
                });

                return convertView;
            }
        });
    }

    private static class ViewHolder {
        //县，城市名
        TextView name;
        //选择按钮
        RelativeLayout mCityCommit;
    }
}
