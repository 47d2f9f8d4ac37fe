/*
 * Shows every comment stored for one item, each with its replies, in a list. onCreate reads the
 * item id from the launching intent, then loadSetMessage queries the ECComment class in the
 * background. When results arrive, an AsyncTask runs one blocking reply query per comment, fills
 * CommentModel objects into a shared list, and onPostExecute binds that list to the ListView.
 * itemId must be set before loadSetMessage runs, because the query filters on it.
 */
package com.obbevik.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.adapter.CommentAdapter;
import com.valderio.consult.model.CommentModel;
import com.valderio.consult.model.ReplayModel;
import com.valderio.consult.view.TitleRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageAllActivity extends Activity {
	private TitleRelativeLayout mtitle_relative_xx;
	private String itemId;
	private ListView listCommentall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_all);
		mtitle_relative_xx = (TitleRelativeLayout) findViewById(R.id.mtitle_relative_xx);
		// Tapping anywhere on the title bar closes this screen.
		mtitle_relative_xx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MessageAllActivity.this.finish();
			}
		});
		itemId = getIntent().getExtras().getString("itemId");
		listCommentall = (ListView) findViewById(R.id.listCommentall);
		loadSetMessage();
	}
	public void loadSetMessage() {
		// Written on the worker thread and read in onPostExecute only after the loop has finished.
		final ArrayList<CommentModel> strList = new ArrayList<CommentModel>();
		AVQuery<AVObject> comment = AVQuery.getQuery("ECComment");
		// Newest-updated comments come first, and the list keeps this order.
		comment.orderByDescending("updatedAt");
		// The include calls fetch the referenced objects with the comments, so getAVObject below
		// returns filled objects.
		comment.include("images");
		comment.include("installation");
		comment.include("commentUser");
		comment.whereEqualTo("itemId", itemId);
		comment.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(final List<AVObject> list, AVException e1) {
				// On an error or an empty result nothing is bound and the list stays empty.
				if (e1 == null) {
					if (list != null && list.size() > 0) {
						// The reply queries use the blocking find(), so all of the per-comment
						// work runs in doInBackground.
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								for (AVObject object : list) {
									CommentModel commentModel = new CommentModel();
									AVQuery<AVObject> reply = AVQuery.getQuery("ECReply");
									reply.include("from");
									reply.include("fromInstallation");
									reply.orderByAscending("updatedAt");
									// Replies are matched through a pointer built from the
									// comment's id alone.
									reply.whereEqualTo("mainComment", AVObject.createWithoutData("ECComment", object.getObjectId()));
									ArrayList<ReplayModel> replyModels = new ArrayList<ReplayModel>();
									try {
										List<AVObject> l = reply.find();
										// setReplay is called only when replies exist; with none,
										// or after an AVException, the model's reply list is left
										// unset.
										if (l != null && l.size() > 0) {
											for (AVObject reply1 : l) {
												ReplayModel model = new ReplayModel();
												model.setContent(reply1.getString("content"));
												AVUser user = (AVUser) reply1.getAVObject("from");
												if (user != null) {
													model.setFrom_name(user.getString("nickName"));
												} else {
													model.setFrom_name("匿名用户");
												}
												replyModels.add(model);
											}
											commentModel.setReplay(replyModels);
										}
									} catch (AVException e) {
										e.printStackTrace();
									}
									commentModel.setUid(object.getObjectId());
									AVUser user = (AVUser) object.getAVObject("commentUser");
									// A logged-in author supplies the nickname, the user id as
									// reply target and, when present, an avatar URL. Otherwise the
									// comment is anonymous and the installation id becomes the
									// reply target.
									if (user != null) {
										commentModel.setUname(user.getString("nickName"));
										commentModel.setReplyId(user.getObjectId());
										commentModel.setIsAnonymity(false);
										if (user.getAVFile("avatar") != null) {
											commentModel.setAvatar((user.getAVFile("avatar")).getUrl());
										}
									} else {
										commentModel.setIsAnonymity(true);
										AVInstallation install = (AVInstallation) object.getAVObject("installation");
										if (install != null) {
											commentModel.setReplyId(install.getObjectId());
										}
										commentModel.setUname("匿名用户");
									}
									// The creation time is written as year-month-day and 24-hour
									// hours:minutes:seconds.
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									commentModel.setcTime(sdf.format(object.getCreatedAt()));
									commentModel.setContent(object.getString("content"));
									if((ArrayList<String>) object.getList("images")!=null){
										commentModel.setImages((ArrayList<String>) object.getList("images"));
									}
									strList.add(commentModel);
								}
								return null;
							}
							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								// Runs on the UI thread once every comment has been converted.
								listCommentall.setAdapter(new CommentAdapter(MessageAllActivity.this, strList));
							}
						}.execute();
					}
				}
			}
		});
	}

}
