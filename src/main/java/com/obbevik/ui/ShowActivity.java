/*
 * Shows the detail page for one activity record, whose objectId arrives as the "aid" intent extra.
 * It loads that record from the AVOS cloud backend and fills a title, an image or video header,
 * and a body that is built at runtime from the record's list of detail entries. Alongside this it
 * counts the record's "like" relation, checks whether the signed-in user has collected it in
 * ECCollectInfo_2, and loads comments and their replies on a background task. One click handler
 * toggles likes and collection on the backend, and opens the photo wall, the comment screen, the
 * video player and sharing. The fields isLikeBlog and isCollect carry toggle state from the load
 * callbacks to that click handler, and the comment list reloads whenever a started screen returns.
 */
package com.obbevik.ui;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.obbevik.R;
import com.obbevik.adapter.CommentAdapter;
import com.obbevik.common.CommonMethod;
import com.obbevik.ui.transaction.TransOtherActivity;
import com.obbevik.ui.transaction.VideoPlayActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valderio.consult.model.CommentModel;
import com.valderio.consult.model.ReplayModel;
import com.valderio.consult.model.StoreModel;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.ui.PhotoWallActivity;
import com.valderio.consult.utils.AVOSUtils;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.utils.TedoNetUtils;
import com.valderio.consult.view.GridViewForScrollView;
import com.valderio.consult.view.ImageViewWithProgress;
import com.valderio.consult.view.ListViewForScrollView;
import com.valderio.consult.view.TitleRelativeLayout;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so one onClick method dispatches on view id for the thumbnail,
 * like, collect, comment and share views. The views registered in initView are the ones that reach
 * it.
 */
public class ShowActivity extends BaseActivity implements View.OnClickListener {
    private ScrollView mScrollView;
    /**
     * aid is the objectId of the shown ECActivityNew record and keys every query here. shareName
     * is taken from the record's "name" once the detail query returns.
     */
    private String aid, shareName, sid;
    LinearLayout sponsorTitle;
    GridViewForScrollView mBrandShow;
    private TitleRelativeLayout mTitleRelativeLayout;
    private ImageView imageThumd;
    private TextView imageCount;
    private TextView title;
    private TextView titleClent;
    private LinearLayout activityDesc;
    private ImageView mImage_sponsor;
    private ImageView imageView;
    private VideoView vidoView;
    private ImageView videoStart;
    private ImageView imagefugai;
    private FrameLayout startFrame;
    /**
     * Video URL from the record's mainInfo when its type is 2. The header's start button hands it
     * to VideoPlayActivity.
     */
    private String videoPath;
    /**
     * The loaded ECActivityNew record. It is set only when the detail query in loadData returns a
     * row, and the collect paths add it to the "activityNew" relation.
     */
    private AVObject activityObject;
    /**
     * Each type 2 detail entry overwrites this, so it holds the URL of the last one. Each item's
     * start button reads its own entry's "video" instead.
     */
    private String videoPathmoll;
    private ImageView eventAvator;
    private TextView eventName;
    private TextView eventContent;
    private LinearLayout userTarento;
    private ImageView likeButton;
    private LinearLayout progressLinear;
    private ImageView iv_collectNew;
    private ImageView imageLocation;
    private LinearLayout ll_sponsor;
    private TextView mText_time, mText_adress, mText_phone, mText_zhubanfang;
    private LinearLayout ll_collect;
    /**
     * A single Intent that is reused for several navigations. Extras put on it earlier, such as
     * "aid" or "commentId", stay on it for later targets.
     */
    private Intent intent = new Intent();
    private boolean isLike = false;
    private boolean isCollect = false;
    private ArrayList<StoreModel> storeList;
    /**
     * Set to true only by mNaviEngineInitListener once the navigation engine reports success.
     */
    private boolean mIsEngineInitSuccess = false;
    /**
     * Checked for null and for being started before it is stopped, both in onDestroy and after a
     * successful geocode.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    private ListViewForScrollView commentList;
    /**
     * Only cleared in the like path, when the record lookup fails or returns nothing.
     */
    private boolean isLikeLoading = false;
    private TextView mtext_people_like;
    private ImageView videoMax;
    private LinearLayout showShare;
    private LinearLayout showLike;
    private LinearLayout showMessage;
    private ImageView imageShare;
    private ImageView imageLike;
    private ImageView imageMessage;
    private TextView textLike;
    private TextView textMessage;
    /**
     * True when the current user is in the record's "like" relation. It decides whether the next
     * like click removes or adds that user, and each such click flips it.
     */
    private boolean isLikeBlog=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class setup and the layout must come before initView, because initView looks up
        // views from that layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        initView();
        mTitleRelativeLayout.setImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getExtras() can be null when no extras were passed. The catch covers that case and logs
        // it, and the page then stays unfilled with its progress view showing.
        try {
            aid = getIntent().getExtras().getString("aid");
            if (aid != null) {
                loadData();
            }
        } catch (Exception e) {
            Log.e("ShowActivity", "no access");

        }
    }

    /**
     * Returns the external storage root only while the medium is mounted, and null in every other
     * state.
     */
    private String getSdcardDir() {

        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Binds every view from activity_show and registers this activity as the click listener for
     * the thumbnail, sponsor title, collect icon, collect row, location icon and the share, like
     * and comment buttons.
     */
    private void initView() {
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mTitleRelativeLayout = (TitleRelativeLayout) findViewById(R.id.title_bar);
        mBrandShow = (GridViewForScrollView) findViewById(R.id.gv_brands);
        imageThumd = (ImageView) findViewById(R.id.imageThumd);
        imageCount = (TextView) findViewById(R.id.imageCount);
        title = (TextView) findViewById(R.id.title);
        titleClent = (TextView) findViewById(R.id.titleClent);
        activityDesc = (LinearLayout) findViewById(R.id.desc_list);
        mImage_sponsor = (ImageView) findViewById(R.id.mImage_sponsor);
        imageView = (ImageView) findViewById(R.id.imageView);
        vidoView = (VideoView) findViewById(R.id.vidoView);
        videoStart = (ImageView) findViewById(R.id.videoStart);
        imagefugai = (ImageView) findViewById(R.id.imagefugai);
        startFrame = (FrameLayout) findViewById(R.id.startFrame);
        eventAvator = (ImageView) findViewById(R.id.eventAvator);
        eventName = (TextView) findViewById(R.id.eventName);
        eventContent = (TextView) findViewById(R.id.eventContent);
        userTarento = (LinearLayout) findViewById(R.id.userTarento);
        showLike= (LinearLayout) findViewById(R.id.showLike);
        showMessage= (LinearLayout) findViewById(R.id.showMessage);
        showShare= (LinearLayout) findViewById(R.id.showShare);
        imageLike= (ImageView) findViewById(R.id.imageLike);
        imageMessage= (ImageView) findViewById(R.id.imageMessage);
        imageShare= (ImageView) findViewById(R.id.imageShare);
        textLike= (TextView) findViewById(R.id.textLikes);
        textMessage= (TextView) findViewById(R.id.textMessage);
        showLike.setOnClickListener(this);
        showShare.setOnClickListener(this);
        showMessage.setOnClickListener(this);
        progressLinear = (LinearLayout) findViewById(R.id.progressLinear);
        iv_collectNew = (ImageView) findViewById(R.id.iv_collectNew);
        imageLocation = (ImageView) findViewById(R.id.imageLocation);
        ll_sponsor = (LinearLayout) findViewById(R.id.ll_sponsor);
        mText_time = (TextView) findViewById(R.id.mText_time);
        mText_adress = (TextView) findViewById(R.id.mText_adress);
        mText_phone = (TextView) findViewById(R.id.mText_phone);
        mText_zhubanfang = (TextView) findViewById(R.id.mText_zhubanfang);
        ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
        sponsorTitle = (LinearLayout) findViewById(R.id.sponsorTitle);
        commentList = (ListViewForScrollView) findViewById(R.id.commentList);
        imageThumd.setOnClickListener(this);
        sponsorTitle.setOnClickListener(this);
        iv_collectNew.setOnClickListener(this);
        ll_collect.setOnClickListener(this);

        imageLocation.setOnClickListener(this);

        // Posting defers the scroll until after layout. The scroll view then starts at the top
        // even after its children have been measured and added.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Joins a start and an end text with " - ", so "10:00" and "12:00" give "10:00 - 12:00". If
     * either one is null, the result is null.
     */
    private String mergeTime(String act_begin, String act_end) {
        if (act_begin != null && act_end != null) {
            return (act_begin + " - " + act_end);
        }
        return null;
    }

    /**
     * Starts four independent background loads: the like count, the collect state, the record
     * details and the comments. Their callbacks can finish in any order, and each one touches only
     * its own views and flags.
     */
    private void loadData() {

        // Fetches the record only to get a handle on its "like" relation. The relation query that
        // follows returns the users who liked it.
        AVQuery query3 = AVQuery.getQuery("ECActivityNew");
		query3.whereEqualTo("objectId", aid);
		query3.include("like");
		query3.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				// Both the error check and the non-empty check must hold before list.get(0) is
				// read. On an error or an empty result nothing changes, and the like count keeps
				// its layout default.
				if (e==null && list.size()>0){
					AVRelation<AVObject> activityRelation = list.get(0).getRelation("like");
					AVQuery likesize = activityRelation.getQuery();
					likesize.findInBackground(new FindCallback<AVObject>() {
						@Override
						public void done(List<AVObject> listlike, AVException e) {
							// An empty relation leaves isLikeBlog false and the count text
							// untouched. When the relation has members, the text shows how many
							// there are and a toast repeats that number.
							if (listlike != null && listlike.size() > 0) {
								isLikeBlog = listlike.contains(AVUser.getCurrentUser());
								textLike.setText(String.valueOf(listlike.size()));
								MainUtils.showToast(getApplication(), "点赞人数：" + listlike.size());
							}
						}
					});
				}
			}
		});
        // Collect state is checked only for a signed-in user, because the query filters on the
        // current user.
        if (AVOSUtils.isUser()) {
            AVQuery<AVObject> query = AVQuery.getQuery("ECCollectInfo_2");
            query.whereEqualTo("user", AVUser.getCurrentUser());
            query.whereEqualTo("activityNew", AVObject.createWithoutData("ECActivityNew",aid));
            // Counts ECCollectInfo_2 rows that match both this user and a pointer to this
            // activity. A count of 0 shows the uncollected icon, and any other count shows the
            // collected one. If the query fails, the icon and isCollect stay as they were.
            query.countInBackground(new CountCallback() {
                @Override
                public void done(int i, AVException e) {
                    if (e == null) {
                        if (i == 0) {
                            isCollect = false;
                            iv_collectNew.setImageResource(R.drawable.mymessage_consult_centent);
                        } else {
                            isCollect = true;
                            iv_collectNew.setImageResource(R.drawable.mymessage_consult_centent_bk);
                        }
                    }
                }
            });
        }
        // The include calls make the mainInfo, detailInfo, like and user pointers arrive filled
        // in, so the callback reads their fields without further fetches.
        final AVQuery query1 = AVQuery.getQuery("ECActivityNew");
        query1.whereEqualTo("objectId", aid);
        query1.include("detailInfo");
        query1.include("mainInfo");
		query1.include("like");
        query1.include("user");
        query1.findInBackground(new FindCallback() {
            @Override
            public void done(List list, AVException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        activityObject = (AVObject) list.get(0);
                        final AVObject object2 = (AVObject) list.get(0);
                        // The progress view is hidden only when a row comes back, so on failure it
                        // stays on screen.
                        progressLinear.setVisibility(View.GONE);
                        if (object2.getString("name") != null) {
                            title.setText(object2.getString("name"));
                            shareName = object2.getString("name");
                        }
                        if (object2.getString("content") != null) {
                            titleClent.setText(object2.getString("content"));
                        }
                        // mainInfo's type chooses the header. 0 shows the record's thumb as a 300
                        // by 300 thumbnail, 1 hides both the image and the video frame, and 2
                        // shows the video frame when a video URL exists. Any other value leaves
                        // the layout's own visibility in place.
                        if (object2.getAVObject("mainInfo").getInt("type") == 0) {
                            imageView.setVisibility(View.VISIBLE);
                            startFrame.setVisibility(View.GONE);
                            MainUtils.showImage(imageView, object2.getAVFile("thumb").getThumbnailUrl(true, 300, 300), true);
                        } else if (object2.getAVObject("mainInfo").getInt("type") == 1) {
                            imageView.setVisibility(View.GONE);
                            startFrame.setVisibility(View.GONE);
                        } else if (object2.getAVObject("mainInfo").getInt("type") == 2) {
                            if (object2.getAVObject("mainInfo").getString("video") != null) {
                                startFrame.setVisibility(View.VISIBLE);
                                imageView.setVisibility(View.GONE);
                                vidoView.setVisibility(View.VISIBLE);
                                imagefugai.setVisibility(View.VISIBLE);
                                // The cover image is mainInfo's "image" file, shown over the video
                                // until playback replaces it.
                                MainUtils.showImage(imagefugai, object2.getAVObject("mainInfo").getAVFile("image").getThumbnailUrl(true, 300, 300), true);
                                videoPath = object2.getAVObject("mainInfo").getString("video");
                                vidoView.setVideoURI(Uri.parse(videoPath));
                                vidoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        // Hides the still image 200 ms after the video is
                                        // prepared.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                imageView.setVisibility(View.GONE);
                                            }
                                        }, 200);
                                    }
                                });
                                // On a playback error the video is rewound, the start button and
                                // cover are shown again, and the activity is closed. Returning
                                // false reports the error as not handled by this listener.
                                vidoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        //在这里进行异常处理
                                        mp.seekTo(0);
                                        videoStart.setVisibility(View.VISIBLE);
                                        imagefugai.setVisibility(View.VISIBLE);
                                        finish();
                                        return false;
                                    }
                                });
                                // When playback ends, the video is rewound and the start button
                                // and cover come back, so the header looks as it did before
                                // playing.
                                vidoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.seekTo(0);
                                        videoStart.setVisibility(View.VISIBLE);
                                        imagefugai.setVisibility(View.VISIBLE);
                                    }
                                });
                                // The start button plays the video full screen in
                                // VideoPlayActivity instead of inside the header's VideoView.
                                videoStart.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setClass(ShowActivity.this, VideoPlayActivity.class);
                                        intent.putExtra("videoPath", videoPath);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }

                        // Appends one view per detail entry to activityDesc, in list order. Type 1
                        // adds a text block, type 0 an image 160dp high, and type 2 an inflated
                        // video item 200dp high. Entries of other types add nothing.
                        ArrayList<AVObject> storyAVObjects = (ArrayList<AVObject>) object2.getList("detailInfo");
                        if (storyAVObjects != null && storyAVObjects.size() > 0) {
                            for (final AVObject object : storyAVObjects) {
                                if (object.getInt("type") == 1) {
                                    // Each text block is built in code with 16sp dark grey text,
                                    // 1.5 line spacing and 30/20 px padding, and fills the row's
                                    // width.
                                    TextView text = new TextView(getApplication());
                                    text.setGravity(Gravity.LEFT);
                                    text.setTextScaleX(1.0f);
                                    text.setLineSpacing(1.5f, 1.5f);
                                    text.setTextSize(16);
                                    text.setPadding(30, 20, 30, 20);
                                    text.setText(object.getString("content"));
                                    text.setTextColor(Color.parseColor("#333333"));
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    activityDesc.addView(text, params);
                                } else if (object.getInt("type") == 0) {
                                    ImageViewWithProgress image = new ImageViewWithProgress(getApplication());
                                    // The fixed 160dp height comes from these params, which are
                                    // set on the view itself because addView is called without
                                    // params.
                                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MainUtils.dp2px(getApplication(), 160));
                                    image.getImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    image.getImageView().setAdjustViewBounds(true);
                                    image.setBackgroundColor(Color.TRANSPARENT);
                                    image.setLayoutParams(params);
                                    activityDesc.addView(image);
                                    MainUtils.showImage(image, object.getAVFile("image").getUrl(), true);
                                }else if (object.getInt("type") == 2){
                                    // Each video entry gets its own inflated item, with a
                                    // VideoView, a cover image taken from the entry's "image"
                                    // file, and a start button.
                                    View itemView = LayoutInflater.from(ShowActivity.this).inflate(R.layout.item_videoview_show, null);
                                    VideoView itemVidoView = (VideoView)itemView. findViewById (R.id.itemVidoView);
                                    ImageView itemImagefugai =(ImageView)itemView.findViewById(R.id.itemImagefugai);
                                    ImageView itemVideoStart = (ImageView) itemView.findViewById(R.id.itemVideoStart);
                                    MainUtils.showImage(itemImagefugai, object.getAVFile("image").getThumbnailUrl(true, 300, 300), true);
                                    videoPathmoll = object.getString("video");
                                    itemVidoView.setVideoURI(Uri.parse(videoPathmoll));
                                    itemVidoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                }
                                            }, 200);
                                        }
                                    });
                                    // An item's error and completion handlers only rewind it.
                                    // Unlike the header's error handler, they do not close the
                                    // screen.
                                    itemVidoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                        @Override
                                        public boolean onError(MediaPlayer mp, int what, int extra) {
                                            //在这里进行异常处理
                                            mp.seekTo(0);
                                            return false;
                                        }
                                    });
                                    itemVidoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.seekTo(0);
                                        }
                                    });
                                    // The loop variable is final and captured, so each item's
                                    // button opens the clip of its own entry and not the last
                                    // value of videoPathmoll.
                                    itemVideoStart.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.setClass(ShowActivity.this, VideoPlayActivity.class);
                                            intent.putExtra("videoPath", object.getString("video"));
                                            startActivity(intent);
                                        }
                                    });
                                    // Every video item is given a fixed height of 200dp, whatever
                                    // its layout file declares.
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MainUtils.dp2px(getApplication(), 200));
                                    activityDesc.addView(itemView, params);
                                }

                            }
                        }
                        // The poster block is shown only when the record has a user. The avatar is
                        // loaded only if that user has one, and the user's own words only if the
                        // record has them.
                        if (object2.getAVObject("user") != null) {
                            userTarento.setVisibility(View.VISIBLE);
                            if (object2.getAVObject("user").getAVFile("avatar") != null) {
                                MainUtils.showImage(eventAvator, object2.getAVObject("user").getAVFile("avatar").getThumbnailUrl(true, 300, 300), true);
                            }
                            eventName.setText(object2.getAVObject("user").getString("nickName"));
                            if (object2.getString("userWords") != null) {
                                eventContent.setText(object2.getString("userWords"));
                            }
                        } else {
                            userTarento.setVisibility(View.GONE);
                        }
                        // Tapping the avatar opens TransOtherActivity with the posting user's
                        // objectId.
                        if (object2.getAVObject("user") != null){
							eventAvator.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent();
									intent.setClass(ShowActivity.this, TransOtherActivity.class);
									intent.putExtra("objectId", object2.getAVObject("user").getObjectId());
									startActivity(intent);
								}
							});
						}
                    }
                }
            }
        });
        // Comments load at once, in parallel with the detail query, and do not wait for it.
        loadComment();
    }

    /**
     * Builds a fresh list of comment models for this activity, newest update first, and replaces
     * the list's adapter once the list is complete. If there are no comments or the query fails,
     * no new adapter is set, so any list shown earlier stays.
     */
    private void loadComment() {
        final ArrayList<CommentModel> strList = new ArrayList<CommentModel>();
        AVQuery<AVObject> commentQuery = AVQuery.getQuery("ECComment");
        commentQuery.whereEqualTo("itemId", aid);
        commentQuery.orderByDescending("updatedAt");
        commentQuery.include("images");
        commentQuery.include("installation");
        commentQuery.include("commentUser");
        commentQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(final List<AVObject> list, AVException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        // The background task is needed because replyQuery.find() is a blocking
                        // network call, made once per comment in sequence. Ten comments mean ten
                        // reply queries before the list appears.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                for (AVObject object : list) {
                                    CommentModel commentModel = new CommentModel();
                                    //获取回复列表
                                    AVQuery<AVObject> replyQuery = AVQuery.getQuery("ECReply");
                                    replyQuery.include("from");
                                    replyQuery.include("fromInstallation");
                                    replyQuery.whereEqualTo("mainComment", AVObject.createWithoutData("ECComment", object.getObjectId()));
                                    ArrayList<ReplayModel> replyModels = new ArrayList<ReplayModel>();
                                    try {
                                        // If a reply query fails, the error is printed and the
                                        // comment is still added, just without replies. Replies
                                        // are attached only when at least one exists.
                                        List<AVObject> replyList = replyQuery.find();
                                        if (replyList != null && replyList.size() > 0) {
                                            for (AVObject object1 : replyList) {
                                                ReplayModel model = new ReplayModel();
                                                model.setContent(object1.getString("content"));
                                                AVUser user = (AVUser) object1.getAVObject("from");
                                                if (user != null) {
                                                    model.setFrom_name(user.getString("nickName"));
                                                } else {
                                                    // A reply without a "from" user is shown under the
                                                    // fixed anonymous label.
                                                    model.setFrom_name("匿名用户");
                                                }
                                                replyModels.add(model);
                                            }
                                            commentModel.setReplay(replyModels);
                                        }
                                    } catch (AVException e1) {
                                        e1.printStackTrace();
                                    }
                                    commentModel.setUid(object.getObjectId());
                                    // A signed-in commenter supplies the name, avatar and reply
                                    // target id. Without a commentUser the comment is marked
                                    // anonymous, and the reply target becomes the installation's
                                    // id if one exists.
                                    AVUser user = (AVUser) object.getAVObject("commentUser");
                                    if (user != null) {
                                        commentModel.setUname(user.getString("nickName"));
                                        commentModel.setReplyId(user.getObjectId());
                                        commentModel.setIsAnonymity(false);
                                        if (user.getAVFile("avatar") != null) {
                                            commentModel.setAvatar(user.getAVFile("avatar").getUrl());
                                        }
                                    } else {
                                        commentModel.setIsAnonymity(true);
                                        AVInstallation install = (AVInstallation) object.getAVObject("installation");
                                        if (install != null) {
                                            commentModel.setReplyId(install.getObjectId());
                                        }
                                        commentModel.setUname("匿名用户");
                                    }
                                    // Creation time is formatted as year-month-day and 24-hour
                                    // hours:minutes:seconds in the device's default time zone.
                                    commentModel.setcTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(object.getCreatedAt()));
                                    commentModel.setContent(object.getString("content"));
                                    if ((ArrayList) object.getList("images") != null) {
                                        commentModel.setImages((ArrayList) object.getList("images"));
                                    }
                                    strList.add(commentModel);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // onPostExecute runs on the main thread, so the adapter is swapped
                                // there after every model has been built.
                                commentList.setAdapter(new CommentAdapter(ShowActivity.this, strList));
                            }
                        }.execute();

                    }
                }
            }
        });
    }

    /**
     * Saves the event's like relation, then shows the number of users it stores.
     */
    private void saveLikes(AVObject event, final AVRelation<AVObject> activityRelation) {
        event.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // The relation is queried again after the save returns, whether or not the save
                // succeeded. The count text then shows what the backend holds at that moment.
                AVQuery likesize = activityRelation.getQuery();
                likesize.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> listlike, AVException e) {
                        if (e==null && listlike!=null){
                            textLike.setText(String.valueOf(listlike.size()));
                            MainUtils.showToast(getApplication(), "这个是user的个数：" +listlike.size());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(final View v) {
        // The thumbnail opens PhotoWallActivity for this activity's aid.
        if (v.getId() == R.id.imageThumd) {
            intent.putExtra("aid", aid);
            intent.setClass(this, PhotoWallActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.showLike && AVUser.getCurrentUser() != null) {
            if (isLikeBlog) {
                // The icon switches at once, before the backend confirms anything. The record is
                // then fetched again to get a relation handle to change and save.
                imageLike.setImageResource(R.drawable.shop_dianzan);
                AVQuery query3 = AVQuery.getQuery("ECActivityNew");
				query3.whereEqualTo("objectId", aid);
				query3.include("like");
				query3.findInBackground(new FindCallback<AVObject>() {
					@Override
					public void done(List<AVObject> list, AVException e) {
						if (e==null && list!=null && list.size()>0){
							AVRelation<AVObject> activityRelation = list.get(0).getRelation("like");
							activityRelation.remove(AVUser.getCurrentUser());
							saveLikes(list.get(0), activityRelation);
						}
					}
				});
            }else {
				// The adding path sets the liked icon first, then adds the current user to the
				// relation and saves through saveLikes.
				imageLike.setImageResource(R.drawable.shop_dianzan_bk);
                AVQuery query3 = AVQuery.getQuery("ECActivityNew");
				query3.whereEqualTo("objectId", aid);
				query3.include("like");
				query3.findInBackground(new FindCallback<AVObject>() {
					@Override
					public void done(List<AVObject> list, AVException e) {
						if (e==null && list!=null && list.size()>0){
							AVRelation<AVObject> activityRelation = list.get(0).getRelation("like");
							activityRelation.add(AVUser.getCurrentUser());
							saveLikes(list.get(0), activityRelation);

						}else{
							isLikeLoading=false;
						}
					}
				});

            }
            // The flag flips as soon as the click is handled, not when the save finishes. Two
            // quick clicks therefore send a remove and an add in turn.
            isLikeBlog = !isLikeBlog;
        } else if (v.getId() == R.id.iv_collectNew) {
            if(AVUser.getCurrentUser()!=null){
                // The removal path removes this activity from the user's ECCollectInfo_2 row.
                // The icon switches to the uncollected image before the save, but isCollect
                // turns false only after the save succeeds.
                if (isCollect) {
                    AVQuery<AVObject> query = AVQuery.getQuery("ECCollectInfo_2");
                    query.whereEqualTo("user", AVUser.getCurrentUser());
                    query.whereEqualTo("activityNew", AVObject.createWithoutData("ECActivityNew",aid));
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> avObjects, AVException e) {
                            if(e == null){
                                if(avObjects!=null && avObjects.size()>0){
                                    final AVObject object = avObjects.get(0);
                                    AVRelation<AVObject> relation = avObjects.get(0).getRelation("activityNew");
                                    relation.add(activityObject);
                                    relation.remove(AVObject.createWithoutData("ECActivityNew",aid));
                                    iv_collectNew.setImageResource(R.drawable.mymessage_consult_centent);
                                    object.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                isCollect = false;
                                                iv_collectNew.setImageResource(R.drawable.mymessage_consult_centent);
                                                MainUtils.showToast(ShowActivity.this, "取消成功");
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else {
                    // For adding, the user's ECCollectInfo_2 rows are fetched whatever activity
                    // they hold. The loaded record goes into the "activityNew" relation of the
                    // first row, and isCollect and the icon change only after the save succeeds.
                    AVQuery<AVObject> query = AVQuery.getQuery("ECCollectInfo_2");
                    query.include("activityNew");
                    query.whereEqualTo("user", AVUser.getCurrentUser());
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> avObjects, AVException e) {
                            if(e==null){
                                if (avObjects!=null && avObjects.size()>0){
                                    AVRelation<AVObject> relation = avObjects.get(0).getRelation("activityNew");
                                    relation.add(activityObject);
                                    avObjects.get(0).saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                isCollect = true;
                                                iv_collectNew.setImageResource(R.drawable.mymessage_consult_centent_bk);
                                                MainUtils.showToast(getApplication(), "收藏成功");
                                            } else {
                                                MainUtils.showToast(getApplication(), e.getLocalizedMessage());
                                            }
                                        }
                                    });
                                }else{
                                    // With no row for this user, a new one is saved with just the
                                    // user. Only after that first save succeeds is the activity
                                    // added to its relation and saved a second time, and a failure
                                    // at either step shows its message in a toast.
                                    final AVObject object = new AVObject("ECCollectInfo_2");
                                    AVRelation<AVObject> relation = new AVRelation<AVObject>();
                                    relation.setTargetClass("ECCollectInfo_2");
                                    object.put("user", AVUser.getCurrentUser());
                                    object.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                final AVRelation<AVObject> relation = object.getRelation("activityNew");
                                                relation.add(activityObject);
                                                object.saveInBackground(new SaveCallback() {
                                                    @Override
                                                    public void done(AVException e) {
                                                        if (e == null) {
                                                            isCollect = true;
                                                            MainUtils.showToast(getApplication(), "收藏成功");
                                                            iv_collectNew.setImageResource(R.drawable.mymessage_consult_centent_bk);
                                                        } else {
                                                            MainUtils.showToast(getApplication(), e.getLocalizedMessage());
                                                        }
                                                    }
                                                });
                                            } else {
                                                MainUtils.showToast(getApplication(), e.getLocalizedMessage());
                                            }
                                        }
                                    });
                                }
                            }else {
                                MainUtils.showToast(getApplication(), e.getLocalizedMessage());
                            }
                        }
                    });
                }
            }else{
                // A visitor who is not signed in is sent to LoginActivity through the shared
                // intent.
                intent.setClass(ShowActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.showMessage) {
            // Opens the comment screen with this aid. Its return reaches onActivityResult, which
            // reloads the comments.
            intent.setClass(ShowActivity.this, CommonActivity.class);
            intent.putExtra("commentId", aid);
            startActivityForResult(intent, 0);
        } else if (v.getId() == R.id.showShare) {
            // The share link ends with this aid. An empty title is passed when the record's name
            // never arrived.
            String share="http://share.example/index.php/Home/Share/share/type/6/objectId/"+aid;
            CommonMethod.tedoShare(ShowActivity.this, share, shareName != null ? shareName : "");
        }
    }

    /**
     * Fills a grid with store models. Cell width is (screen width minus 10dp) / 3, and the image
     * side is (screen width minus 120dp) / 3.5. On a 1080 px screen at density 3 this gives cells
     * of (1080 - 30) / 3 = 350 px and images of (1080 - 360) / 3.5 = 205 px after truncation.
     */
    private void setGridViewAdapter(final GridViewForScrollView mBrandShow, final ArrayList<StoreModel> store) {
        mBrandShow.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return store.size();
            }

            @Override
            public Object getItem(int position) {
                return store.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;
                // A new cell is inflated only when no recycled view is offered. Its holder is kept
                // in the tag, so recycled cells skip the findViewById lookups.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(ShowActivity.this).inflate(R.layout.item_sponsor, null);
                    viewHolder.image = (ImageView) convertView.findViewById(R.id.item_image);
                    viewHolder.text = (TextView) convertView.findViewById(R.id.item_name);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams((MainUtils.getWidth(getApplication()) - MainUtils.dp2px(getApplication(), 10)) / 3, AbsListView.LayoutParams.MATCH_PARENT);
                    convertView.setLayoutParams(params);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.text.setText(store.get(position).getName());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (((MainUtils.getWidth(getApplication()) - MainUtils.dp2px(getApplication(), 120)) / 3.5)), (int) (((MainUtils.getWidth(getApplication()) - MainUtils.dp2px(getApplication(), 120)) / 3.5)));
                params.gravity = Gravity.CENTER;
                params.topMargin = 5;
                params.leftMargin = 5;
                params.rightMargin = 5;
                viewHolder.image.setLayoutParams(params);
                viewHolder.image.setLayoutParams(params);
                MainUtils.showImage(viewHolder.image, store.get(position).getImagePath(), true);
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tapped store image opens StoryActivity with that store's id, using the
                        // shared intent.
                        intent.setClass(ShowActivity.this, StoryActivity.class);
                        intent.putExtra("storeId", store.get(position).getStoreId());
                        startActivity(intent);
                    }
                });
                return convertView;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadComment();
    }

    // Rounds a coordinate half-up to five decimal places
    public double m5(double coordinate) {
        BigDecimal bd = new BigDecimal(coordinate);
        BigDecimal bd1 = bd.setScale(5, BigDecimal.ROUND_HALF_UP);
        return bd1.doubleValue();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is unregistered and the client stopped only when the client exists and is
        // running.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }
    }

    /**
     * Caches a grid cell's image and name views in the cell's tag.
     */
    private static class ViewHolder {
        public ImageView image;
        public TextView text;
    }

    /**
     * Only a successful init sets mIsEngineInitSuccess. Start and failure events leave it
     * unchanged.
     */
    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
        @Override
        public void engineInitSuccess() {
            mIsEngineInitSuccess = true;
        }

        @Override
        public void engineInitStart() {

        }

        @Override
        public void engineInitFail() {

        }
    };

    /**
     * On each location fix, geocodes the address text shown in mText_adress. When the geocode
     * succeeds, it launches Baidu navigation from the fix to the geocoded point.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation myLocation) {
            if (myLocation != null) {
                TedoNetUtils.getLocation(mText_adress.getText().toString(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            JSONObject json = new JSONObject(new String(bytes));
                            // A status of 0 in the geocode response counts as success. Any other
                            // status, or JSON that fails to parse and is caught below, leaves
                            // navigation unlaunched and the client still running.
                            if (json.getInt("status") == 0) {
                                // The client is stopped before navigating, so later fixes cannot
                                // geocode and launch navigation again.
                                if (mLocationClient != null && mLocationClient.isStarted()) {
                                    mLocationClient.unRegisterLocationListener(myListener);
                                    mLocationClient.stop();
                                }
                                Double longitude, latitude;
                                JSONObject result = json.getJSONObject("result");
                                JSONObject location = result.getJSONObject("location");
                                longitude = location.getDouble("lng");
                                latitude = location.getDouble("lat");
								// Each endpoint is passed as latitude and then longitude, rounded
								// to five decimals by m5. The start comes from the device fix and
								// the end from the geocode result.
								BaiduNaviManager.getInstance().launchNavigator(ShowActivity.this, m5(myLocation.getLatitude()), m5(myLocation.getLongitude()), "我的位置", m5(latitude), m5(longitude),mText_adress.getText().toString(), 2, true,1, new BaiduNaviManager.OnStartNavigationListener() {

									@Override
									public void onJumpToNavigator(Bundle configParams) {
										// Starts NaviActivity and passes it the configuration
										// bundle handed over by the navigation manager.
										Intent intent = new Intent(ShowActivity.this,  NaviActivity.class);
										intent.putExtras(configParams);
										startActivity(intent);
									}

									@Override
									public void onJumpToDownloader() {
									}
								});
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    }
                });
            }
        }
    }
}
