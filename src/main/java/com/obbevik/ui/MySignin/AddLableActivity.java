/*
 * Shows the post tags from the cloud table SQPostsTag that have type 1 and publishHave true,
 * ordered by sort, and hands the tapped tag's name back to the calling activity. onCreate inflates
 * the layout, makes a tap on the title bar close the screen, and then calls loadData. The query's
 * callback installs CateAdapter. A row click puts the name under the extra "Lable", sets result
 * code 666 and finishes. Closing through the title bar sets no result.
 */
package com.obbevik.ui.MySignin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.item.SQPostsTagModel;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayoutNewLeft;

import java.util.List;

public class AddLableActivity extends Activity{

	private ListView listLable;
	private TitleRelativeLayoutNewLeft titleReleaseBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_lable);
		listLable = (ListView)findViewById(R.id.listLable);
		titleReleaseBar = (TitleRelativeLayoutNewLeft)findViewById(R.id.titleReleaseBar);
		titleReleaseBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});
		loadData();
	}
	
	
	private void loadData(){
		AVQuery<SQPostsTagModel> sqquery = AVQuery.getQuery("SQPostsTag");
		sqquery.orderByAscending("sort");
		sqquery.whereEqualTo("type", 1);
		sqquery.whereEqualTo("publishHave", true);
		sqquery.findInBackground(new FindCallback<SQPostsTagModel>() {
			@Override
			public void done(List<SQPostsTagModel> model, AVException e) {
				// An empty result with no error leaves the list without an adapter, so the screen
				// stays blank. Only a real error shows a toast with its message.
				if(e == null && model != null && model.size()>0){
					listLable.setAdapter(new CateAdapter(getApplication(),model));
				}else if(e != null){
					MainUtils.showToast(AddLableActivity.this.getApplication(), e.getMessage());
				}	
			}
		});
	}
	
	/**
	 * Holds a row's name text and the container that takes the click.
	 */
	private static class ViewHolder {
		TextView name;
		RelativeLayout mCityCommit;
	}
	
	public class CateAdapter extends TedoBaseAdapter<SQPostsTagModel>{
		public CateAdapter(Context context, List list) {
			super(context, list);
		}

		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {
			// A new holder is built and both views are looked up on every bind, whether or not the
			// row is recycled.
			ViewHolder viewholder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_city02, null);
			}
			viewholder.name = (TextView) convertView.findViewById(R.id.cityName);
			viewholder.mCityCommit = (RelativeLayout) convertView.findViewById(R.id.mCityCommit);
			convertView.setTag(viewholder);
			viewholder.name.setText(list.get(position).getName());	
			// The listener is replaced on each bind, and position is final, so a recycled row
			// always returns the name it currently shows.
			viewholder.mCityCommit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.putExtra("Lable", list.get(position).getName());
					// Callers read code 666 and the "Lable" extra; the row's tag name is what they
					// get back.
					setResult(666,it);
					finish();
				}
			});
			return convertView;
		}
	}

}
