/*
 * Shows system messages. The query asks ECMessage for entries whose type, application and subType
 * are all 0, with the linked store included. Every returned message is marked read. Only messages
 * whose store exists and has a logo are listed. Each row shows the store logo, title, content and
 * creation date. onCreate wires the title bar to close the screen and calls setLoad. onResume
 * calls setLoad too, so a first start runs the query twice, and it runs again on every return to
 * the screen.
 */
package com.obbevik.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.CommentModel;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.CircleImageView;
import com.valderio.consult.view.TitleRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 系统消息
 */
public class SystemMessageListActivity extends BaseActivity {
	private TitleRelativeLayout msystemMessage;
	private ListView listComment2;
	private List<CommentModel> commentModels;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_comment);
		msystemMessage = (TitleRelativeLayout) findViewById(R.id.msystemMessage);
		msystemMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemMessageListActivity.this.finish();
			}
		});
		listComment2 = (ListView) findViewById(R.id.listComment2);
		setLoad();
	}

	public void setLoad() {
		commentModels = new ArrayList<CommentModel>();
		AVQuery<AVObject> query = AVQuery.getQuery("ECMessage");
		query.whereEqualTo("type", 0);
		query.whereEqualTo("application", 0);
		query.whereEqualTo("subType", 0);
		query.include("store");
		query.findInBackground(new FindCallback<AVObject>() {
			public void done(List<AVObject> notice_email, AVException e) {
				// An error or an empty result leaves the current adapter as it is and shows no
				// message.
				if (e == null && notice_email != null && notice_email.size() > 0) {
					ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
					for (AVObject avObject : notice_email) {
						// Each returned message is marked read and saved, including ones skipped
						// below for lacking a store or logo. Save failures are not reported.
						avObject.put("isRead", true);
						avObject.saveInBackground();
						AVObject temp = avObject.getAVObject("store");
						if(temp == null){
							continue;
						}
						if(temp.getAVFile("logo") == null){
							continue;
						}
						// Each kept message becomes one map of strings: logo URL, title, content
						// and formatted date.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("mImage_notice", temp.getAVFile("logo").getUrl());
						map.put("mshop_notice_title", avObject.getString("title"));
						map.put("mshop_notice_content",	avObject.getString("content"));
						// Formats the creation time as year, month and day with Chinese unit
						// characters, in the device's default time zone.
						SimpleDateFormat sdf  = new SimpleDateFormat("yyyy年MM月dd日");
						map.put("mshop_notice_time",sdf.format(avObject.getCreatedAt()));
						listItem.add(map);
					}

					 new SimpleAdapter(SystemMessageListActivity.this, listItem, R.layout.item_comment_notice,
							new String[] {"mImage_notice","mshop_notice_title","mshop_notice_content","mshop_notice_time"},
							new int[] {R.id.mImage_notice,R.id.mshop_notice_name, R.id.mshop_notice_title, R.id.mshop_notice_time});
					// A new adapter with a freshly built list replaces the old one on each load,
					// so reloading in onResume does not duplicate rows.
					listComment2.setAdapter(new TedoBaseAdapter<HashMap<String, String>>(getApplication(),listItem) {
						@Override
						public View getItemView(int position, View convertView,ViewGroup parent) {
							// Inflates a new view for every row and ignores convertView, so
							// nothing is recycled.
							View itemView = mInflate.inflate(R.layout.item_comment_notice, null);
							TextView mshopnoticetime = (TextView) itemView.findViewById(R.id.mshop_notice_time);
							TextView mshopnoticetitle = (TextView) itemView.findViewById(R.id.mshop_notice_title);
							TextView mshopnoticename = (TextView) itemView.findViewById(R.id.mshop_notice_name);
							CircleImageView mImagenotice = (CircleImageView) itemView.findViewById(R.id.mImage_notice);
							mshopnoticetime.setText(list.get(position).get("mshop_notice_time"));
							// The map's title goes into the name view and its content into the
							// title view; keys and view ids cross here.
							mshopnoticename.setText(list.get(position).get("mshop_notice_title"));
							mshopnoticetitle.setText(list.get(position).get("mshop_notice_content"));
							MainUtils.showImage(mImagenotice,list.get(position).get("mImage_notice"), true);
							return itemView;
						}
					});
				}
			}
		});
	}

	/**
	 * Runs after onCreate on first start as well, so the query and the read-marking happen again
	 * each time the screen comes back.
	 */
	public void onResume() {
		super.onResume();
		setLoad();
	}
}
