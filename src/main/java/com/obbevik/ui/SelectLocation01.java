/*
 * Two-step region chooser over a nested JSON object read from a raw resource. Top-level keys are
 * provinces, each maps to an object of cities, and each city maps to an array of county names. One
 * ListView is reused: the first tap records the province and relists its cities, and the second
 * records the city and hands its counties to SelectLocation03. When that screen returns 400,
 * province, city and county go back to the caller with the same code.
 */
package com.obbevik.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obbevik.R;
import com.obbevik.item.CountyModel;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.view.TitleRelativeLayoutNewLeft;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;

/**
 * 选择地区：先选省份，再选城市，然后在SelectLocation03中选县区；返回province、city、county
 * 地区数据在res/raw/region.json中
 */
public class SelectLocation01 extends BaseActivity {
	private TitleRelativeLayoutNewLeft titleReleaseBar;
	private ListView listLocation;
	private JSONObject region;
	private ArrayList<String> names = new ArrayList<String>();
	private String province, city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_region);
		titleReleaseBar = (TitleRelativeLayoutNewLeft) findViewById(R.id.titleReleaseBar);
		titleReleaseBar.setText("选择省份");
		titleReleaseBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listLocation = (ListView) findViewById(R.id.listRegion);
		try {
			Scanner scanner = new Scanner(getResources().openRawResource(R.raw.region), "UTF-8");
			// The \A delimiter makes next() return the whole stream as one token, so the full file
			// is parsed at once.
			region = new JSONObject(scanner.useDelimiter("\\A").next());
			scanner.close();
			showNames(region);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// province also marks the step: null means the list shows provinces, and once
					// it is set, every tap picks a city.
					if (province == null) {
						province = names.get(position);
						titleReleaseBar.setText("选择城市");
						showNames(region.getJSONObject(province));
					} else {
						city = names.get(position);
						// counties is a JSON array of strings, and each one is wrapped in a
						// CountyModel for the Intent.
						JSONArray counties = region.getJSONObject(province).getJSONArray(city);
						ArrayList<CountyModel> countyModels = new ArrayList<CountyModel>();
						for (int i = 0; i < counties.length(); i++) {
							CountyModel model = new CountyModel();
							model.setCounty(counties.getString(i));
							countyModels.add(model);
						}
						Intent intent = new Intent();
						// The ArrayList goes into the Intent as a Serializable, so CountyModel
						// must be serializable as well.
						intent.putExtra("data2", countyModels);
						intent.setClass(SelectLocation01.this, SelectLocation03.class);
						startActivityForResult(intent, 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Rebuilds names from the object's keys and swaps in a new adapter, so names always matches
	 * the visible rows that the click handler indexes.
	 */
	private void showNames(JSONObject object) {
		names = new ArrayList<String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			names.add(keys.next());
		}
		listLocation.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SelectLocation03 returns 400 with the county
		if (resultCode == 400 && data != null) {
			Intent intent = new Intent();
			intent.putExtra("province", province);
			intent.putExtra("city", city);
			intent.putExtra("county", data.getExtras().getString("county"));
			// Returns code 400 with province, city and county; ListAddressActivity accepts any
			// non-zero code that comes with data.
			setResult(400, intent);
			finish();
		}
	}
}
