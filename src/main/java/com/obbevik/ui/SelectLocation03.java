/*
 * Shows a list of counties handed in through the "data2" extra and returns the one the user taps.
 * Tapping a row puts its county name in a result intent under "county", sets result code 400 and
 * closes, so the caller must start this screen for a result and check for that code. Tapping the
 * title closes it without setting a result.
 */
package com.obbevik.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevik.R;
import com.obbevik.item.CountyModel;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.view.TitleRelativeLayoutNewLeft;

import java.util.ArrayList;

public class SelectLocation03 extends BaseActivity {
    private TitleRelativeLayoutNewLeft titleReleaseBar;
    private ListView listLocation;
    private ArrayList<CountyModel> city2Models;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location03);
        listLocation = (ListView) findViewById(R.id.listLocation);
        titleReleaseBar = (TitleRelativeLayoutNewLeft) findViewById(R.id.titleReleaseBar);
        // Closing here sets no result, so the caller gets RESULT_CANCELED and no "county".
        titleReleaseBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Unchecked cast: the caller must put an ArrayList of CountyModel under "data2", or this
        // fails with a ClassCastException.
        city2Models = (ArrayList<CountyModel>) getIntent().getExtras().get("data2");
        listLocation.setAdapter(new TedoBaseAdapter<CountyModel>(getApplication(), city2Models) {
            @Override
            public View getItemView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.item_city01, null);
                }
                // A fresh holder is built and both views are looked up on every bind; the tag is
                // never used, so recycled views repeat the lookups.
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView
                        .findViewById(R.id.cityName);
                viewHolder.mCityCommit = (RelativeLayout) convertView
                        .findViewById(R.id.mCityCommit);

                viewHolder.name.setText(list.get(position).getCounty());
                viewHolder.mCityCommit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("county", list.get(position).getCounty());
                        // 400 is a custom code distinct from RESULT_OK, which is -1, so the caller
                        // has to test for 400 itself.
                        setResult(400,intent);
                        finish();
                    }
                });
                return convertView;
            }
        });
    }

    private static class ViewHolder {
        RelativeLayout mCityCommit;
        TextView name;
    }
}
