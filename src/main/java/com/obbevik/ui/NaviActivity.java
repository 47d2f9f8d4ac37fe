/*
 * Shows the route endpoints passed in the starting Intent as two labels, each with a name and
 * coordinates, and closes when the title bar's back image is tapped.
 */
package com.obbevik.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obbevik.R;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.view.TitleRelativeLayout;

/**
 * 导航：显示导航器给出的起点和终点
 */
public class NaviActivity extends BaseActivity {
	private TitleRelativeLayout mTitleRelativeLayout;
	private TextView naviStart, naviEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navi_route);
		mTitleRelativeLayout = (TitleRelativeLayout) findViewById(R.id.title_bar);
		mTitleRelativeLayout.setText("导航");
		mTitleRelativeLayout.setImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		naviStart = (TextView) findViewById(R.id.naviStart);
		naviEnd = (TextView) findViewById(R.id.naviEnd);
		// The extras needed are startName, startLatitude, startLongitude, endName, endLatitude and
		// endLongitude. A missing coordinate prints as 0.0, because Bundle.getDouble defaults to
		// zero.
		Bundle route = getIntent().getExtras();
		naviStart.setText("起点：" + route.getString("startName") + "（" + route.getDouble("startLatitude")
				+ "，" + route.getDouble("startLongitude") + "）");
		naviEnd.setText("终点：" + route.getString("endName") + "（" + route.getDouble("endLatitude")
				+ "，" + route.getDouble("endLongitude") + "）");
	}
}
