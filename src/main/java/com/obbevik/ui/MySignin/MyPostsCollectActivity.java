/*
 * Lists the posts the current user has collected. loadView runs an AsyncTask whose background step
 * queries ECCollectInfo_2 for the current user, follows the "posts" relation of the first record,
 * and loads those posts with their poster included. The callback appends them to postsModelListNew
 * and shows them through SQPostsAdapterNew. onPostExecute also sets an adapter over that same
 * shared list. Each row shows the title, the poster's nickName, up to four photo thumbnails and a
 * tag label fetched per bind. A tap on the row or the title opens PostsPlayActivity with the
 * post's objectId.
 */
package com.obbevik.ui.MySignin;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.common.ViewHolder;
import com.obbevik.item.SQPostsModel;
import com.obbevik.item.SQPostsTagModel;
import com.obbevik.ui.publishposts.PostsPlayActivity;
import com.liu.hz.view.AbsHorizontalListView;
import com.liu.hz.view.HorizontalListView;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MyPostsCollectActivity extends BaseActivity {
	private TitleRelativeLayout mTitleRelativeLayout;
	private ListView listViewPosts;
    /**
     * Receives each post in turn inside the result loop, so after loading it holds the last post
     * appended.
     */
    private SQPostsModel myCollectsqmodel = new SQPostsModel();
    /**
     * Posts are only appended, never cleared. loadView is called only from onCreate, so the list
     * is filled once per activity instance.
     */
    private ArrayList<SQPostsModel>postsModelListNew = new ArrayList<SQPostsModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_posts_collect);
		mTitleRelativeLayout = (TitleRelativeLayout) findViewById(R.id.title_bar);
        listViewPosts = (ListView)findViewById(R.id.listViewPosts);
		mTitleRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            MyPostsCollectActivity.this.finish();
			}
		});
        loadView();
	}

    public void loadView() {
        // findInBackground returns at once, so doInBackground only starts the queries; the posts
        // callback sets the adapter again once the posts have come.
        new AsyncTask<Void, Void, Exception>() {
            protected Exception doInBackground(Void... params) {
                try {
                    final AVQuery<AVObject> sqquery = AVQuery.getQuery("ECCollectInfo_2");
                    sqquery.whereEqualTo("user", AVUser.getCurrentUser());
                    sqquery.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> objects, AVException e) {
                            if (e == null && objects != null && objects.size() > 0) {
                                // Only the first ECCollectInfo_2 record found for the user is
                                // read. Its "posts" relation holds the collected posts.
                                AVRelation<AVObject>  posts = objects.get(0).getRelation("posts");
                               AVQuery<SQPostsModel> sqposts = posts.getQuery();
                               // Including user brings the poster object with each post, so the
                               // row can read nickName without another fetch.
                               sqposts.include("user");
                                sqposts.findInBackground(new FindCallback<SQPostsModel>() {
                                    @Override
                                    public void done(List<SQPostsModel> objects, AVException e) {
                                        if(e == null && objects != null && objects.size() >0){
                                            for (final SQPostsModel sqmodel : objects) {
                                                myCollectsqmodel = sqmodel;
                                                postsModelListNew.add(myCollectsqmodel);
                                            }
                                            // The adapter is replaced here because onPostExecute
                                            // has usually already run, with an adapter over the
                                            // list as it stood then.
                                            listViewPosts.setAdapter(new SQPostsAdapterNew(MyPostsCollectActivity.this, postsModelListNew));
                                        }

                                    }
                                });

                            }
                        }
                    });
                   
                } catch (Exception e) {
                    // Only exceptions thrown while building or sending the first query land here.
                    // Errors reported to the callbacks never reach onPostExecute.
                    return e;
                }
                return null;
            }
            // Runs on the main thread after doInBackground returns. It ignores the returned
            // exception and sets an adapter over the list as it stands, which is empty unless a
            // callback has already filled it.
            protected void onPostExecute(Exception result) {
                super.onPostExecute(result);
                   listViewPosts.setAdapter(new SQPostsAdapterNew(MyPostsCollectActivity.this, postsModelListNew));
            }
        }.execute();
    }
    private class SQPostsAdapterNew extends TedoBaseAdapter<SQPostsModel>{
        public SQPostsAdapterNew(Context context, List<SQPostsModel> list) {
            super(context, list);
        }


        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            // Captured as final so the click listeners and the tag query below refer to this row's
            // post.
            final SQPostsModel model = list.get(position);
            if (convertView == null) {
                convertView = mInflate.inflate(R.layout.item_dynamic_diaplay5, null);
            }
            TextView commentTitle = ViewHolder.findViewById(convertView, R.id.commentTitle);
            commentTitle.setText(model.getTitle());
            // The title and the whole row open the same playback screen with the same objectId.
            commentTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.putExtra("objectId", model.getObjectId());
                    it.setClass(MyPostsCollectActivity.this,PostsPlayActivity.class);
                    startActivity(it);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.putExtra("objectId", model.getObjectId());
                    it.setClass(MyPostsCollectActivity.this,PostsPlayActivity.class);
                    startActivity(it);
                }
            });
            // Returning false leaves the long press unconsumed, so the row's click may also fire
            // when the finger lifts.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MainUtils.showToast(getApplication(),"删除");
                    return false;
                }
            });

            final TextView lableTextView = ViewHolder.findViewById(convertView, R.id.lableTextView);
            // Sends one tag query per bind. The label is cleared at bind and set when that query
            // returns, if the row still shows this bind, matched by the post's tag objectId.
            // Errors show a toast.
            final Object bindToken = new Object();
            // The view's own id is used as the key, which keeps this token apart from any other
            // tag stored on the view.
            lableTextView.setTag(R.id.lableTextView, bindToken);
            lableTextView.setText("");
            AVQuery<SQPostsTagModel> sqquery = AVQuery.getQuery("SQPostsTag");
            sqquery.whereEqualTo("objectId", model.getTagObjectId());
            sqquery.findInBackground(new FindCallback<SQPostsTagModel>() {
                @Override
                public void done(List<SQPostsTagModel> model, AVException e) {
                    if (lableTextView.getTag(R.id.lableTextView) != bindToken) {
                        return;
                    }
                    // An empty result with no error leaves the label blank, as cleared above.
                    if(e == null && model != null && model.size()>0){
                        lableTextView.setText(model.get(0).getName());
                    }else if(e != null){
                        MainUtils.showToast(MyPostsCollectActivity.this, e.getMessage());
                    }
                }

            });

            TextView commentName = ViewHolder.findViewById(convertView, R.id.commentName);
            if (model.getUser() != null) {
                // nickName is read from the poster object that include("user") brought with the
                // post.
                commentName.setText(model.getUser().getString("nickName"));
            }
            List<AVFile> photoList = model.getPhotos();
            if (photoList != null && photoList.size() > 0) {
                final HorizontalListView postsList = ViewHolder.findViewById(convertView, R.id.postsList);
                postsList.setVisibility(View.VISIBLE);
                // Caps the strip at four thumbnails, matching the four-column width worked out
                // below.
                if (photoList.size() > 4)
                    photoList = photoList.subList(0, 4);
                postsList.setDividerWidth(6);
                postsList.setAdapter(new TedoBaseAdapter<AVFile>(MyPostsCollectActivity.this, photoList) {

                    @Override
                    public View getItemView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = new ImageView(MyPostsCollectActivity.this);
                            ((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // Each cell takes a quarter of the screen width left after the strip's
                            // left offset (counted twice) and three dividers. For example, a 1080
                            // screen with left 20 and divider 6 gives (1080 - 40 - 18) / 4 = 255
                            // wide by 1080 / 4 = 270 high, using integer division.
                            int width = (MainUtils.getWidth(MyPostsCollectActivity.this) - postsList.getLeft() * 2 -
                                    postsList.getDividerWidth() * 3) / 4;
                            AbsHorizontalListView.LayoutParams lp = new AbsHorizontalListView.LayoutParams(width, MainUtils.getWidth
                                    (MyPostsCollectActivity.this) / 4);
                            convertView.setLayoutParams(lp);
                        }
                        if (list.get(position) != null) {
                            MainUtils.showImage((ImageView) convertView, list.get(position).getThumbnailUrl(true, 200, 200), true);
                            // A lone photo first requests the 200x200 thumbnail, then asks again
                            // for 300x300 into the same view.
                            if (list.size() == 1) {
                                MainUtils.showImage((ImageView) convertView, list.get(position).getThumbnailUrl(true, 300, 300), true);
                            }
                        }
                        return convertView;
                    }
                });


            } else {
                // The strip is hidden because a recycled row may still show the previous post's
                // photos.
                HorizontalListView emptyPostsList = ViewHolder.findViewById(convertView, R.id.postsList);
                emptyPostsList.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

}
