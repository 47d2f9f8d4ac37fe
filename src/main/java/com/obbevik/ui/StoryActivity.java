/*
 * Shows one store's detail page. A store record is fetched by the id passed in the launching
 * intent, and its name, address, contact field, images and a mixed list of text and image
 * paragraphs fill the layout, while its comments and their replies fill a list below. onCreate
 * must run initView before loadData, because every background callback writes into the view fields
 * that initView sets. A logged-in user can toggle a favourite through ECCollectInfo_2 rows, and
 * isCollect and the icon change only after the cloud calls succeed. Tapping the location icon
 * starts a location client whose fixes geocode the shown address and launch navigation; the client
 * stops when navigation opens or the activity is destroyed.
 */
package com.obbevik.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.baidu.location.LocationClientOption;
import com.baidu.navisdk.BaiduNaviManager;
import com.obbevik.R;
import com.obbevik.adapter.CommentAdapter;
import com.obbevik.common.CommonMethod;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valderio.consult.model.CommentModel;
import com.valderio.consult.model.ReplayModel;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.ui.PhotoWallActivity;
import com.valderio.consult.utils.AVOSUtils;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.utils.TedoNetUtils;
import com.valderio.consult.view.CircleImageView;
import com.valderio.consult.view.ImageViewWithProgress;
import com.valderio.consult.view.TitleRelativeLayout;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the collect, thumbnail, comment and location views registered
 * in initView; onClick dispatches on the view id.
 */
public class StoryActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imageView;
    private TextView msText_time;
    private TextView msText_adress;
    private TextView msText_phone;
    private LinearLayout mContactPhone;
    private TextView title;
    private CircleImageView imageSponsor;
    private ImageView imageThumd;
    private ListView commentList;
    /**
     * Object id of the ECStore row to show, read from the "storeId" extra; every query, the share
     * link and the intents to child screens use it.
     */
    private String storeId;
    /**
     * The ECStore row returned by the store query; it stays null until that query's callback runs,
     * and the collect handlers add it to the store relation.
     */
    private AVObject storeObject;
    private TextView imageCount;
    private TitleRelativeLayout mTitleRelativeLayout;
    private LinearLayout ll_collect;
    private ImageView iv_collect;
    private ImageView mImage_sponsor;
    /**
     * Tells onClick whether to remove or add a collect. It starts false and changes only inside
     * successful count or save callbacks, so the icon and the flag move together.
     */
    private boolean isCollect = false;
    private LinearLayout ll_desc;
    /**
     * Holds the storeType read from the store row; the values 1 and 2 pick the title bar colour
     * and whether the phone row is shown.
     */
    private int index;
    private ImageView commitComment;
    private ImageView imageLocation;
    private LinearLayout msponsor_address;
    private TextView msText_adressid;
    private LinearLayout ll_location;
    /**
     * Created on a tap of the location icon and stopped once navigation starts or the activity
     * ends.
     */
    public LocationClient mLocationClient = null;
    /**
     * One listener instance is both registered and unregistered by reference, so the same object
     * must reach both calls.
     */
    public BDLocationListener myListener = new MyLocationListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brandstory);
        // initView must come before loadData, because the background callbacks write into the view
        // fields it assigns.
        initView();
        mTitleRelativeLayout.setText("");
        mTitleRelativeLayout.setImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleRelativeLayout.addImageView(R.drawable.consult_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share link appends the store id as the last path segment; the "name" extra
                // becomes the share title.
                String share = "http://app.example/index.php/Home/Share/share/type/4/objectId/" + getIntent().getExtras().getString("storeId");
                CommonMethod.tedoShare(StoryActivity.this, share, getIntent().getExtras().getString("name"));
            }
        });
        // If the launching intent has no extras, getExtras() returns null and the resulting
        // exception is caught here, so no query runs and the screen stays unfilled.
        try {
            storeId = getIntent().getExtras().getString("storeId");
            if (storeId != null) {
                loadData();
            }
        } catch (Exception e) {
            Log.e("StoryActivity", "no access");
        }

    }

    /**
     * Fills the screen from the ECStore row whose objectId is storeId, loads its comments and, for
     * a logged-in user, sets the collect icon. The queries run in the background and update views
     * from their callbacks.
     */
    private void loadData() {

        // The collect state is only queried for a logged-in user; otherwise isCollect keeps its
        // false default and the icon keeps its layout drawable.
        if (AVOSUtils.isUser()) {
            AVQuery collectQuery = AVQuery.getQuery("ECCollectInfo_2");
            collectQuery.whereEqualTo("user", AVUser.getCurrentUser());
            collectQuery.whereEqualTo("store", AVObject.createWithoutData("ECStore", storeId));
            // A count of zero means no ECCollectInfo_2 row links this user to this store, so the
            // outline icon is shown; any positive count shows the filled icon. On an error neither
            // the flag nor the icon changes.
            collectQuery.countInBackground(new CountCallback() {
                public void done(int i, AVException e) {
                    if (e == null) {
                        if (i == 0) {
                            isCollect = false;
                            iv_collect.setImageResource(R.drawable.mymessage_consult_click);
                        } else {
                            isCollect = true;
                            iv_collect.setImageResource(R.drawable.mymessage_consult_click_bk);
                        }
                    }
                }
            });
        }
        AVQuery query = AVQuery.getQuery("ECStore");
        // Matching on objectId gives at most one row; include asks the server to return the
        // images, customCates and detailInfo_2 pointers filled in rather than as bare references.
        query.whereEqualTo("objectId", storeId);
        query.include("images");
        query.include("customCates");
        query.include("detailInfo_2");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        // Only the first row is used, since the query matches a single object id.
                        storeObject = list.get(0);
                        title.setText(storeObject.getString("name"));
                        msText_time.setText(storeObject.getString("realCreateTime"));
                        index = storeObject.getInt("storeType");
                        // Only storeType 1 and 2 are handled; any other value leaves the title bar
                        // background and the phone row as the layout defines them.
                        if (index == 1) {
                            mContactPhone.setVisibility(View.VISIBLE);
                            mTitleRelativeLayout.setBackgroundResource(R.color.cl_bg_message_tedo);
                        } else if (index == 2) {
                            mTitleRelativeLayout.setBackgroundResource(R.color.animation_text_bg);
                            mContactPhone.setVisibility(View.GONE);
                        }

                        // An empty or missing storeAddr hides the whole address block and the
                        // location row, so no address is left on screen to geocode.
                        if (TextUtils.isEmpty(storeObject.getString("storeAddr"))) {
                            msponsor_address.setVisibility(View.GONE);
                            msText_adressid.setVisibility(View.GONE);
                            ll_location.setVisibility(View.GONE);
                        } else {
                            msText_adress.setText(storeObject.getString("storeAddr"));
                        }
                        msText_phone.setText(storeObject.getString("contactEmail"));
                        // The banner is requested as a 300 by 300 thumbnail, while the logo uses
                        // the full file URL.
                        MainUtils.showImage(imageView, storeObject.getAVFile("banner").getThumbnailUrl(true, 300, 300), true);
                        MainUtils.showImage(mImage_sponsor, storeObject.getAVFile("logo").getUrl(), true);

                        // detailInfo_2 is an ordered list of paragraph rows; each one becomes
                        // either a text view or an image view appended to ll_desc, so the page
                        // keeps the server's order.
                        ArrayList<AVObject> storyAVObjects = (ArrayList<AVObject>) storeObject.getList("detailInfo_2");
                        if (storyAVObjects != null && storyAVObjects.size() > 0) {
                            for (AVObject object : storyAVObjects) {
                                // A row with non-empty content is treated as text; any other row
                                // is treated as an image and is expected to carry an "image" file.
                                if (object.getString("content") != null && !TextUtils.isEmpty(object.getString("content"))) {
                                    TextView text = new TextView(getApplication());
                                    text.setGravity(Gravity.LEFT);
                                    text.setTextScaleX(1.0F);
                                    text.setLineSpacing((float) 1.2, (float) 1.2);
                                    // Padding is in pixels: 30 on the left and 5 on top, with
                                    // nothing on the right or bottom.
                                    text.setPadding(30, 5, 0, 0);
                                    text.setTextColor(Color.parseColor("#333333"));
                                    text.setText(object.getString("content"));
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    ll_desc.addView(text, params);

                                } else {
                                    ImageViewWithProgress image = new ImageViewWithProgress(getApplication());
                                    // Image paragraphs get a fixed height of 160 dp converted to
                                    // pixels, so CENTER_INSIDE shrinks a tall picture into that
                                    // box instead of stretching the row.
                                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MainUtils.dp2px(getApplication(), 160));
                                    image.getImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    image.getImageView().setAdjustViewBounds(true);
                                    image.setBackgroundColor(0);
                                    image.setLayoutParams(params);
                                    ll_desc.addView(image);
                                    MainUtils.showImage(image, object.getAVFile("image").getUrl(), true);
                                }
                            }
                        }
                    }
                }
            }
        });
        // Comments are requested right away, alongside the store query, since they depend only on
        // storeId.
        loadComment();
    }

    /**
     * Builds the comment list for storeId. The comment query runs in the background, then an
     * AsyncTask fetches each comment's replies with one blocking query at a time and maps
     * everything into CommentModel objects before the adapter is set on the UI thread.
     */
    private void loadComment() {
        // A fresh list for each call, filled only in doInBackground and read only in
        // onPostExecute, so a reload never mixes with an earlier result.
        final ArrayList<CommentModel> strList = new ArrayList<>();
        AVQuery comment = AVQuery.getQuery("ECComment");
        comment.whereEqualTo("itemId", storeId);
        // Comments come newest updatedAt first; the reply query below sorts the other way, oldest
        // first.
        comment.orderByDescending("updatedAt");
        comment.include("images");
        comment.include("installation");
        comment.include("commentUser");

        comment.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(final List<AVObject> list, AVException e) {
                if (e == null) {
                    // With no comments the task is not started and the adapter is left as it was,
                    // so a list shown earlier stays on screen.
                    if (list != null && list.size() > 0) {
                        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                for (AVObject temp : list) {
                                    CommentModel commentModel = new CommentModel();
                                    AVQuery replyQuery = AVQuery.getQuery("ECReply");
                                    replyQuery.include("from");
                                    replyQuery.include("fromInstallation");
                                    replyQuery.orderByAscending("updatedAt");
                                    // Replies point to their comment through mainComment, so a
                                    // pointer built from the comment id is enough to match them.
                                    // With N comments, N reply queries run one after another.
                                    replyQuery.whereEqualTo("mainComment", AVObject.createWithoutData("ECComment", temp.getObjectId()));
                                    ArrayList<ReplayModel> replyModels = new ArrayList<>();
                                    try {
                                        // find() blocks, which is why this loop runs in
                                        // doInBackground and not directly in the FindCallback.
                                        List<AVObject> replyList = replyQuery.find();
                                        if (replyList != null && replyList.size() > 0) {
                                            for (AVObject replyTemp : replyList) {
                                                ReplayModel model = new ReplayModel();
                                                model.setContent(replyTemp.getString("content"));
                                                AVUser replyUser = (AVUser) replyTemp.getAVObject("from");
                                                if (replyUser != null) {
                                                    model.setFrom_name(replyUser.getString("nickName"));
                                                } else {
                                                    // A reply without a from user gets the same
                                                    // anonymous-user label used for comments.
                                                    model.setFrom_name("匿名用户");
                                                }
                                                replyModels.add(model);
                                            }
                                            commentModel.setReplay(replyModels);
                                        }
                                    } catch (AVException e1) {
                                        e1.printStackTrace();
                                    }
                                    commentModel.setUid(temp.getObjectId());
                                    // A comment with a commentUser carries that user's id as
                                    // replyId; an anonymous one falls back to the id of the
                                    // installation that posted it, and replyId stays unset if that
                                    // is missing too.
                                    AVUser user = (AVUser) temp.getAVObject("commentUser");
                                    if (user != null) {
                                        commentModel.setUname(user.getString("nickName"));
                                        commentModel.setReplyId(user.getObjectId());
                                        commentModel.setIsAnonymity(false);
                                        if (user.getAVFile("avatar") != null) {
                                            commentModel.setAvatar(user.getAVFile("avatar").getUrl());
                                        }
                                    } else {
                                        commentModel.setIsAnonymity(true);
                                        AVInstallation install = (AVInstallation) temp.getAVObject("installation");
                                        if (install != null) {
                                            commentModel.setReplyId(install.getObjectId());
                                        }
                                        commentModel.setUname("匿名用户");
                                    }
                                    // SimpleDateFormat uses the device's default time zone, so the
                                    // shown creation time is local time.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    commentModel.setcTime(simpleDateFormat.format(temp.getCreatedAt()));
                                    commentModel.setContent(temp.getString("content"));
                                    if (temp.getList("images") != null) {
                                        commentModel.setImages((ArrayList) temp.getList("images"));
                                    }
                                    strList.add(commentModel);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // onPostExecute runs on the UI thread, so the adapter is replaced
                                // here once all replies are loaded.
                                commentList.setAdapter(new CommentAdapter(StoryActivity.this, strList));
                            }
                        };
                        task.execute();
                    }
                }
            }
        });
    }

    /**
     * Looks up the views by id and registers this activity as the click listener for the four
     * tappable views; setContentView must already have run.
     */
    private void initView() {
        mTitleRelativeLayout = (TitleRelativeLayout) findViewById(R.id.mtitle_bar);
        imageView = (ImageView) findViewById(R.id.imageView);
        imageCount = (TextView) findViewById(R.id.imageCount);
        msText_time = (TextView) findViewById(R.id.msText_time);
        msText_adress = (TextView) findViewById(R.id.msText_adress);
        msText_phone = (TextView) findViewById(R.id.msText_phone);
        mContactPhone = (LinearLayout) findViewById(R.id.mContactPhone);
        title = (TextView) findViewById(R.id.title);
        imageSponsor = (CircleImageView) findViewById(R.id.imageSponsor);
        ll_desc = (LinearLayout) findViewById(R.id.ll_desc);
        mImage_sponsor = (ImageView) findViewById(R.id.mImage_sponsor);
        imageThumd = (ImageView) findViewById(R.id.imageThumd);
        ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        commentList = (ListView) findViewById(R.id.commentList);
        commitComment = (ImageView) findViewById(R.id.commitComment);
        imageLocation = (ImageView) findViewById(R.id.imageLocation);
        msponsor_address = (LinearLayout) findViewById(R.id.msponsor_address);
        msText_adressid = (TextView) findViewById(R.id.msText_adressid);

        ll_location = (LinearLayout) findViewById(R.id.ll_location);
        commitComment.setOnClickListener(this);
        ll_collect.setOnClickListener(this);
        imageThumd.setOnClickListener(this);
        imageLocation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Toggling a collect needs a logged-in user; without one, the tap opens LoginActivity
        // instead.
        if (v.getId() == R.id.ll_collect) {
            if (AVUser.getCurrentUser() != null) {
                if (isCollect) {
                    // Un-collecting removes the store from the first ECCollectInfo_2 row for this user
                    // and store. isCollect and the icon change only after the save succeeds.
                    AVQuery query = AVQuery.getQuery("ECCollectInfo_2");
                    query.whereEqualTo("user", AVUser.getCurrentUser());
                    query.whereEqualTo("store", AVObject.createWithoutData("ECStore", storeId));
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (e == null) {
                                if (list != null && list.size() > 0) {
                                    final AVObject object = list.get(0);
                                    AVRelation relation = list.get(0).getRelation("store");
                                    relation.add(storeObject);
                                    relation.remove(AVObject.createWithoutData("ECStore", storeId));
                                    object.saveInBackground(new SaveCallback() {
                                        public void done(AVException e) {
                                            if (e == null) {
                                                isCollect = false;
                                                iv_collect.setImageResource(R.drawable.mymessage_consult_click);
                                                MainUtils.showToast(StoryActivity.this, "取消成功");
                                            }
                                        }
                                    });

                                }
                            }
                        }
                    });

                } else {
                    // Adding a collect reuses the user's first ECCollectInfo_2 row, whatever
                    // stores it already holds, and adds this store to its store relation.
                    AVQuery query = AVQuery.getQuery("ECCollectInfo_2");
                    query.include("store");
                    query.whereEqualTo("user", AVUser.getCurrentUser());
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (e == null) {
                                if (list != null && list.size() > 0) {
                                    AVRelation relation = list.get(0).getRelation("store");
                                    relation.add(storeObject);
                                    list.get(0).saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                isCollect = true;
                                                iv_collect.setImageResource(R.drawable.mymessage_consult_click_bk);
                                                MainUtils.showToast(getApplication(), "收藏成功");
                                            }
                                        }
                                    });

                                } else {
                                    // With no row yet, a new one holding only the user is saved
                                    // first. The store is added to its relation and saved again
                                    // only after that first save succeeds, so a failed first save
                                    // shows no toast and leaves the icon unchanged.
                                    final AVObject object = new AVObject("ECCollectInfo_2");
                                    AVRelation relation = new AVRelation();
                                    relation.setTargetClass("ECCollectInfo_2");
                                    object.put("user", AVUser.getCurrentUser());
                                    object.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                AVRelation relation = object.getRelation("store");
                                                relation.add(storeObject);
                                                object.saveInBackground(new SaveCallback() {
                                                    @Override
                                                    public void done(AVException e) {
                                                        if (e == null) {
                                                            isCollect = true;
                                                            MainUtils.showToast(getApplication(), "收藏成功");
                                                            iv_collect.setImageResource(R.drawable.mymessage_consult_click_bk);
                                                        } else {
                                                            // Only the second save reports its error to the
                                                            // user; a failure in the first save is silent.
                                                            MainUtils.showToast(getApplication(), e.getLocalizedMessage());
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });


                }
            } else {
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.imageThumd) {
            // Opens the photo wall for this store, passing the same id under "storeId".
            Intent intent = new Intent();
            intent.putExtra("storeId", storeId);
            intent.setClass(this, PhotoWallActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.commitComment) {
            Intent intent = new Intent();
            // The store id travels under the key "commentId"; onActivityResult matches request
            // code 4 to reload the comments.
            intent.putExtra("commentId", storeId);
            intent.setClass(this, CommonActivity.class);
            startActivityForResult(intent, 4);
        } else if (v.getId() == R.id.imageLocation) {
            // A client is built only when none exists or the existing one is no longer started, so
            // repeated taps while it runs do nothing.
            if (mLocationClient == null) {
                mLocationClient = new LocationClient(getApplicationContext());
                mLocationClient.registerLocationListener(myListener);
                LocationClientOption option = new LocationClientOption();
                // The coordinate type set here is the one the fixes in MyLocationListener arrive
                // in, and those coordinates are passed straight to the navigator; both branches
                // use identical options.
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                option.setCoorType("bd09ll");
                option.setScanSpan(5000);
                option.setIsNeedAddress(true);
                option.setNeedDeviceDirect(true);
                option.setAddrType("all");
                mLocationClient.setLocOption(option);
                mLocationClient.start();
            } else if (mLocationClient != null && !mLocationClient.isStarted()) {
                mLocationClient = new LocationClient(getApplicationContext());
                mLocationClient.registerLocationListener(myListener);
                LocationClientOption option = new LocationClientOption();
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                option.setCoorType("bd09ll");
                option.setScanSpan(5000);
                option.setIsNeedAddress(true);
                option.setNeedDeviceDirect(true);
                option.setAddrType("all");
                mLocationClient.setLocOption(option);
                mLocationClient.start();
            }
        }
    }

    /**
     * Turns a location fix into a navigation launch. The shown store address is geocoded over
     * HTTP, and on a status of 0 the start and end coordinates, rounded to five decimals, are
     * passed to the navigator.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(final BDLocation myLocation) {
            if (myLocation != null) {
                final String startAddress = "我的位置";
                // The destination is whatever address text is on screen when the fix arrives,
                // which is the loaded storeAddr.
                String endAddress = msText_adress.getText().toString();
                final double myLatitude = myLocation.getLatitude();
                final double myLongitude = myLocation.getLongitude();
                // The response handler expects a JSON body with status, result.location.lng and
                // result.location.lat.
                TedoNetUtils.getLocation(endAddress, new com.loopj.android.http.AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            JSONObject json = new JSONObject(new String(bytes));
                            // Only a status of 0 continues; any other status, a missing field or
                            // an unparsable body ends in the empty catch, so nothing happens.
                            if (json.getInt("status") == 0) {
                                JSONObject jresult = json.getJSONObject("result");
                                JSONObject jlocation = jresult.getJSONObject("location");
                                Double viewLon = jlocation.getDouble("lng");
                                Double viewLat = jlocation.getDouble("lat");
                                // Coordinates are rounded before the call; for example, a latitude
                                // of 39.9152371 becomes 39.91524.
                                BaiduNaviManager.getInstance().launchNavigator(StoryActivity.this,
                                        roundToFiveDecimals(myLatitude), roundToFiveDecimals(myLongitude), startAddress,
                                        roundToFiveDecimals(viewLat), roundToFiveDecimals(viewLon), msText_adress.getText().toString(),
                                        2, true, 1, new BaiduNaviManager.OnStartNavigationListener() {
                                            @Override
                                            public void onJumpToDownloader() {
                                            }

                                            @Override
                                            public void onJumpToNavigator(Bundle configParams) {
                                                // Location updates stop once the navigator takes
                                                // over, so later fixes cannot start further
                                                // geocoding requests.
                                                if (mLocationClient != null && mLocationClient.isStarted()) {
                                                    mLocationClient.unRegisterLocationListener(myListener);
                                                    mLocationClient.stop();
                                                }
                                                // The config bundle from the navigator is forwarded
                                                // unchanged to NaviActivity.
                                                Intent intent = new Intent(StoryActivity.this, NaviActivity.class);
                                                intent.putExtras(configParams);
                                                startActivity(intent);
                                            }
                                        });
                            }
                        } catch (Exception e) {
                        }
                    }

                    // A failed geocoding request is ignored, and no navigation starts.
                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    }
                });
            }
        }

    }

    // Rounds half up to five decimal places.
    public double roundToFiveDecimals(double d1) {
        // new BigDecimal(double) keeps the exact binary value, so a number that prints with a 5 in
        // the sixth place may be stored just below the half and round down. The 4 passed to
        // setScale is BigDecimal's half-up mode; 116.4038751 gives 116.40388.
        BigDecimal bd = new BigDecimal(d1);
        BigDecimal bigDecimal = bd.setScale(5, 4);
        return bigDecimal.doubleValue();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is the one the comment button passes to startActivityForResult. The list
        // reloads only when that request returns result code 400; any other result leaves the
        // shown comments as they are.
        if (requestCode == 4 && resultCode == 400) {
            loadComment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client exists only if the location icon was tapped, hence the null check; the
        // listener is unregistered before stopping, the same order as in onJumpToNavigator.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }
    }
}
