/*
 * Shows one sponsor's detail page, keyed by the "sid" extra of the launching intent. onCreate
 * binds the views and listeners, then loadData starts separate background queries for the collect
 * state, the stores grid, the comments, the activities pager and the sponsor profile. Each
 * callback fills only its own views, so results may arrive in any order, and a failed or empty
 * query leaves its area as inflated. Taps go through onClick: to the photo wall, to the comment
 * screen (whose return reloads the comments), toggling a collect record, stepping the pager, or
 * starting location updates that geocode the address text and launch navigation.
 */
package com.obbevik.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.valderio.consult.adapter.BasePagerAdapter;
import com.valderio.consult.model.ActivityModel;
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
import com.valderio.consult.view.TitleRelativeLayout;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as its own OnClickListener so that initListener can register this one instance on six
 * controls; onClick tells them apart by view id.
 */
public class SponsorActivity extends BaseActivity implements OnClickListener {

    private TextView imageCount;
    private TextView sponsorName;
    private TitleRelativeLayout mTitleRelativeLayout;
    private GridViewForScrollView mBrandShow;
    private ImageView imageThumd;
    private ImageView mImage_sponsor;
    private TextView sponsorTitle;
    private ViewPager mViewPager;
    private LinearLayout ll_desc;
    private TextView msText_time;
    private TextView msText_adress;
    private TextView msText_phone;
    private ImageView commitComment;
    private ImageView iv_collect;
    private LinearLayout ll_collect;
    private ListView commentList;
    private ImageView imageLocation;
    private ImageView showLeft;
    private ImageView showRight;

    /**
     * Built only when the store query returns at least one row; it stays null otherwise and is
     * read only through setGridViewAdapter.
     */
    private ArrayList<StoreModel> storeList;
    /**
     * Shared by every store tile click, which sets its target class and overwrites the "storeId"
     * extra on this same object before starting it.
     */
    private Intent intent = new Intent();
    /**
     * Object id of the sponsor, used as the filter of every query and handed on as "sid" to the
     * photo wall and as "commentId" to the comment screen.
     */
    private String sid;
    /**
     * Mirrors whether an ECCollectInfo record links the current user to this sponsor; the count,
     * delete and save callbacks set it, and the collect tap reads it to choose between deleting
     * and creating.
     */
    private Boolean isCollect = false;
    /**
     * -1 means the activities pager has no adapter yet; setPagerAdapter sets it to 0. The arrow
     * buttons set it to the page they move to, counted from the pager's current page, so a swipe
     * in between is taken into account.
     */
    private int position = -1;
    /**
     * Stays null until the first location tap creates a client; onDestroy and a successful geocode
     * stop it.
     */
    public LocationClient mLocationClient = null;
    /**
     * One listener instance, registered on each client that onClick creates and unregistered
     * before that client is stopped.
     */
    public BDLocationListener myListener = new MyLocationListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initView, whose findViewById calls need the inflated
        // layout, and initListener must follow initView so that the views it wires are non-null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor);
        initView();
        initListener();
        mTitleRelativeLayout.setImageOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleRelativeLayout.setText("主办方介绍");
        try {
            // getExtras returns null when the activity is started without extras, so getString
            // throws; the catch logs it and no query runs, leaving the page empty.
            sid = getIntent().getExtras().getString("sid");
            if (sid != null) {
                loadData();
            }
        } catch (Exception e) {
            Log.e("jiang", "no access");
        }
    }

    /**
     * Runs once from onCreate. The detail images are appended to ll_desc rather than replacing it,
     * so a second run would add them again.
     */
    private void loadData() {
//        拉取收藏数据
        if (AVOSUtils.isUser()) {
            // Counts collect records for this user and sponsor: a count of 0 selects the plain
            // icon and false, any higher count the highlighted icon and true. On an error nothing
            // changes and isCollect keeps its initial false.
            AVQuery<AVObject> collectQuery = AVQuery.getQuery("ECCollectInfo");
            collectQuery.whereEqualTo("user", AVUser.getCurrentUser());
            collectQuery.whereEqualTo("sponsor", AVObject.createWithoutData("ECSponsor", sid));

            collectQuery.countInBackground(new CountCallback() {
                @Override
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

//        拉取店铺数据
        AVQuery<AVObject> storeQuery = AVQuery.getQuery("ECStore");
        // Matches stores by a pointer to the sponsor. With no rows no adapter is set, and
        // AdapterView counts a missing adapter as empty, so the brand empty view added in initView
        // is shown.
        storeQuery.whereEqualTo("sponsor", AVObject.createWithoutData("ECSponsor", sid));
        storeQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null && list != null && list.size() > 0) {
                    storeList = new ArrayList<>();
                    for (AVObject av : list) {
                        StoreModel storeModel = new StoreModel();
                        storeModel.setName(av.getString("name"));
                        storeModel.setStoreId(av.getObjectId());
                        // Each store logo is requested as a 120 by 120 thumbnail URL.
                        storeModel.setImagePath(av.getAVFile("logo").getThumbnailUrl(true, 120, 120));
                        storeList.add(storeModel);
                    }
                    setGridViewAdapter(mBrandShow, storeList);
                }
            }
        });
// 显示评论数据
        loadComment();
        // 显示活动信息 
        final ArrayList<ActivityModel> activityList = new ArrayList<>();
        // Activities are filtered on a "sponsorId" pointer, while stores and collect records use
        // "sponsor".
        AVQuery<AVObject> query1 = AVQuery.getQuery("ECActivityNew");
        query1.whereEqualTo("sponsorId", AVObject.createWithoutData("ECSponsor", sid));
        query1.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null && list != null && list.size() > 0) {
                    for (AVObject av : list) {
                        ActivityModel activityModel = new ActivityModel();
                        activityModel.setAid(av.getObjectId());
                        activityModel.setAct_logo(av.getAVFile("logo").getThumbnailUrl(true, 300, 300));
                        activityModel.setAct_name(av.getString("name"));
                        // Called once per row, so after the loop the title shows the name of the
                        // last activity in the list.
                        setTitle(av.getString("name"));
                        activityList.add(activityModel);
                    }
                    // Only reached with a non-empty list, so position leaves -1 only when the
                    // pager has at least one page.
                    setPagerAdapter(activityList, mViewPager);
                }
            }
        });
//        拉取主办方信息
        AVQuery<AVObject> query2 = AVQuery.getQuery("ECSponsor");
        // Filtering on objectId gives at most one row, so the callback reads get(0). The include
        // calls fetch the pointed objects with the row, which lets the "images" and "detailInfo"
        // entries be cast to AVFile.
        query2.whereEqualTo("objectId", sid);
        query2.include("stores");
        query2.include("activities");
        query2.include("images");
        query2.include("detailInfo");
        query2.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null && avObjects != null && avObjects.size() > 0) {
                    msText_time.setText(avObjects.get(0).getString("realCreateTime"));
                    msText_phone.setText(avObjects.get(0).getString("contactEmail"));
                    msText_adress.setText(avObjects.get(0).getString("contactAddr"));
                    // The count label and the thumbnail are set only when the sponsor has at least
                    // one image; tapping the thumbnail opens the full photo wall.
                    if (avObjects.get(0).getList("images") != null && avObjects.get(0).getList("images").size() > 0) {
                        imageCount.setText("" + avObjects.get(0).getList("images").size());
                        MainUtils.showImage(imageThumd, ((AVFile) avObjects.get(0).getList("images").get(0)).getThumbnailUrl(false, 300, 200), false);
                    }
                    sponsorName.setText(avObjects.get(0).getString("name"));
                    MainUtils.showImage(mImage_sponsor, avObjects.get(0).getAVFile("logo").getUrl(), false);
                    // Each detail file gets its own 160 dp high image view, added to ll_desc in
                    // list order so the images stack vertically.
                    ArrayList<AVFile> descList = (ArrayList<AVFile>) avObjects.get(0).getList("detailInfo");
                    if (descList != null && descList.size() > 0) {
                        for (AVFile avFile : descList) {
                            ImageViewWithProgress desc = new ImageViewWithProgress(getApplication());
                            AbsListView.LayoutParams imageViewParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MainUtils.dp2px(getApplication(), 160));
                            desc.getImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            desc.getImageView().setAdjustViewBounds(true);
                            desc.setBackgroundColor(Color.TRANSPARENT);
                            desc.setLayoutParams(imageViewParam);
                            ll_desc.addView(desc);
                            MainUtils.showImage(desc, avFile.getThumbnailUrl(true, 500, 500), true);
                        }

                    }
                }
            }
        });
    }

    /**
     * Reads the comments whose itemId equals sid, most recently updated first, and sets a new
     * adapter only when at least one exists, so an empty result keeps whatever list is on screen.
     * Called from loadData and again from onActivityResult.
     */
    private void loadComment() {
        // Filled only in doInBackground and read in onPostExecute, which AsyncTask runs after
        // doInBackground finishes, so the list is complete when handed to the adapter.
        final ArrayList<CommentModel> strList = new ArrayList<>();
        AVQuery<AVObject> comment = AVQuery.getQuery("ECComment");
        comment.whereEqualTo("itemId", sid);
        comment.orderByDescending("updatedAt");
        comment.include("images");
        comment.include("installation");
        comment.include("commentUser");
        comment.findInBackground(new FindCallback<AVObject>() {

            @Override
            public void done(final List<AVObject> list, AVException e) {
                if (e == null && list != null && list.size() > 0) {
                    // The reply lookups use the blocking find(), which must not run on the main
                    // thread, so the whole loop runs in an AsyncTask. Each comment costs one more
                    // request, made in sequence: ten comments mean ten reply queries.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            for (AVObject av : list) {
                                CommentModel commentModel = new CommentModel();
                                AVQuery<AVObject> replyQuery = AVQuery.getQuery("ECReply");
                                replyQuery.include("from");
                                replyQuery.include("fromInstallation");
                                // Replies are linked by a pointer to their main comment, built
                                // from the comment's object id.
                                replyQuery.whereEqualTo("mainComment", AVObject.createWithoutData("ECComment", av.getObjectId()));
                                ArrayList<ReplayModel> replayModels = new ArrayList<>();
                                try {
                                    List<AVObject> replayList = replyQuery.find();
                                    // setReplay is called only when replies exist; a comment
                                    // without replies keeps whatever the model holds by default.
                                    if (replayList != null && replayList.size() > 0) {
                                        for (AVObject replay : replayList) {
                                            ReplayModel replayModel = new ReplayModel();
                                            replayModel.setContent(replay.getString("content"));
                                            // A reply without a "from" user gets the anonymous
                                            // label instead of a nickname.
                                            AVUser replayfrom = (AVUser) replay.getAVObject("from");
                                            if (replayfrom != null) {
                                                replayModel.setFrom_name(replayfrom.getString("nickName"));
                                            } else {
                                                replayModel.setFrom_name("匿名用户");
                                            }
                                            replayModels.add(replayModel);
                                        }
                                        commentModel.setReplay(replayModels);
                                    }
                                } catch (AVException e1) {
                                    e1.printStackTrace();
                                }
                                commentModel.setUid(av.getObjectId());
                                // With a comment user, replyId holds that user's id; without one
                                // the comment counts as anonymous and replyId holds the
                                // installation's id when present, so a reply can address either
                                // kind of author.
                                AVUser avUser = (AVUser) av.getAVObject("commentUser");
                                if (avUser != null) {
                                    commentModel.setUname(avUser.getString("nickName"));
                                    commentModel.setReplyId(avUser.getObjectId());
                                    commentModel.setIsAnonymity(false);
                                    // The avatar URL is set only when the user has an avatar file,
                                    // leaving it unset otherwise.
                                    if (avUser.getAVFile("avatar") != null) {
                                        commentModel.setAvatar(avUser.getAVFile("avatar").getUrl());
                                    }
                                } else {
                                    commentModel.setIsAnonymity(true);
                                    AVInstallation avInstallation = (AVInstallation) av.getAVObject("installation");
                                    if (avInstallation != null) {
                                        commentModel.setReplyId(avInstallation.getObjectId());
                                    }
                                    commentModel.setUname("匿名用户");
                                }
                                // Displays the creation time as date then 24-hour time to the
                                // second in the device's time zone, although the list is sorted by
                                // updatedAt.
                                commentModel.setcTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(av.getCreatedAt()));
                                commentModel.setContent(av.getString("content"));
                                ArrayList<AVFile> images = (ArrayList<AVFile>) av.getList("images");
                                if (images != null) {
                                    commentModel.setImages((ArrayList<AVFile>) av.getList("images"));
                                }
                                strList.add(commentModel);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);

                            // Each load builds a fresh list and adapter, so reloading replaces the
                            // comments rather than appending them.
                            commentList.setAdapter(new CommentAdapter(SponsorActivity.this, strList));
                        }
                    }.execute();
                }
            }
        });

    }

    private void initListener() {
        imageThumd.setOnClickListener(this);
        commitComment.setOnClickListener(this);
        ll_collect.setOnClickListener(this);
        imageLocation.setOnClickListener(this);
        showLeft.setOnClickListener(this);
        showRight.setOnClickListener(this);
    }

    /**
     * Besides finding views, gives the comment list and the brand grid each an empty view. They
     * start GONE and are added to the same parent, and AdapterView shows them whenever the adapter
     * is missing or empty.
     */
    private void initView() {
        mTitleRelativeLayout = (TitleRelativeLayout) findViewById(R.id.title_bar);
        mBrandShow = (GridViewForScrollView) findViewById(R.id.gv_brands);
        imageCount = (TextView) findViewById(R.id.imageCount);
        sponsorName = (TextView) findViewById(R.id.sponsorName);
        imageThumd = (ImageView) findViewById(R.id.imageThumd);
        mImage_sponsor = (ImageView) findViewById(R.id.mImage_sponsor);
        sponsorTitle = (TextView) findViewById(R.id.sponsorTitle);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        ll_desc = (LinearLayout) findViewById(R.id.ll_desc);
        msText_time = (TextView) findViewById(R.id.msText_time);
        msText_adress = (TextView) findViewById(R.id.msText_adress);
        msText_phone = (TextView) findViewById(R.id.msText_phone);
        commitComment = (ImageView) findViewById(R.id.commitComment);
        ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        commentList = (ListView) findViewById(R.id.commentList);
        imageLocation = (ImageView) findViewById(R.id.imageLocation);

        showLeft = (ImageView) findViewById(R.id.showLeft);
        showRight = (ImageView) findViewById(R.id.showRight);

        // Inflated with no root, so the layout params come from addView below; the same params
        // object serves both empty views.
        View emptyView = LayoutInflater.from(this.getApplication()).inflate(R.layout.empty_comment, null);
        emptyView.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        ((ViewGroup) commentList.getParent()).addView(emptyView, params);
        commentList.setEmptyView(emptyView);
        // Pauses image loading while the comment list scrolls and while it flings, both flags
        // being true.
        commentList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        View mEmptyView = LayoutInflater.from(this.getApplication()).inflate(R.layout.empty_brand, null);
        mEmptyView.setVisibility(View.GONE);
        ((ViewGroup) mBrandShow.getParent()).addView(mEmptyView, params);
        mBrandShow.setEmptyView(mEmptyView);
    }

    /**
     * Binds the store list to the grid through an anonymous adapter that reuses rows through a
     * ViewHolder kept in the row's tag.
     */
    private void setGridViewAdapter(GridViewForScrollView mBrandShow, final ArrayList<StoreModel> store) {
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
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(SponsorActivity.this).inflate(R.layout.item_sponsor, null);
                    viewHolder.image = (ImageView) convertView.findViewById(R.id.item_image);
                    viewHolder.text = (TextView) convertView.findViewById(R.id.item_name);
                    // Cell width is a third of the width MainUtils.getWidth returns, less 40 dp;
                    // with 1080 px and 40 dp as 120 px that gives (1080 - 120) / 3 = 320 px. It is
                    // set only when a row is first inflated.
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(((MainUtils.getWidth(getApplication()) - MainUtils.dp2px(getApplication(), 40)) / 3), AbsListView.LayoutParams.MATCH_PARENT);
                    convertView.setLayoutParams(params);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.text.setText(store.get(position).getName());
                // The logo is a square whose side is (width - 120 dp) / 3.5, truncated: 1080 px
                // with 120 dp as 360 px gives 720 / 3.5 = 205.7, so 205 px. It is recomputed on
                // every bind, recycled rows included.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        (int) (((MainUtils.getWidth(getApplication()) - MainUtils.dp2px(getApplication(), 120)) / (3.5))),
                        (int) (((MainUtils.getWidth(getApplication()) - MainUtils.dp2px(getApplication(), 120)) / (3.5))));
                lp.gravity = Gravity.CENTER;
                lp.topMargin = 5;
                lp.leftMargin = 5;
                lp.rightMargin = 5;
                viewHolder.image.setLayoutParams(lp);
                MainUtils.showImage(viewHolder.image, store.get(position).getImagePath(), true);
                // The listener is replaced on every bind so that the captured position matches the
                // row now shown in a recycled view.
                viewHolder.image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent.setClass(SponsorActivity.this, StoryActivity.class);
                        intent.putExtra("storeId", store.get(position).getStoreId());
                        startActivity(intent);
                    }
                });
                return convertView;
            }
        });
    }

    /**
     * Holds the two child views of a grid row so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public ImageView image;
        public TextView text;
    }

    /**
     * Builds one image page per activity, each opening ShowActivity with that activity's aid, and
     * sets position to 0 so the arrow buttons start working. Pages are added in list order, which
     * lets onPageSelected index the list with the page number.
     */
    private void setPagerAdapter(final List<ActivityModel> list, ViewPager mViewPager) {
        int length = list.size();
        position = 0;
        ArrayList<View> data = new ArrayList<View>();
        for (int i = 0; i < length; i++) {
            final ActivityModel model = list.get(i);
            ImageView image = new ImageView(getApplication());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.getInstance().displayImage(model.getAct_logo(), image);
            data.add(image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("aid", model.getAid());
                    intent.setClass(SponsorActivity.this, ShowActivity.class);
                    startActivity(intent);
                }
            });
        }
        mViewPager.setAdapter(new BasePagerAdapter(data));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page index is also the list index. An empty name hides the title; any other
                // name shows it.
                ActivityModel model = list.get(position);
                if (model.getAct_name().equals("")) {
                    sponsorTitle.setVisibility(View.GONE);
                } else {
                    sponsorTitle.setVisibility(View.VISIBLE);
                    setTitle(model.getAct_name());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Takes a String, so calls with a String argument pick this private overload over
     * Activity.setTitle(CharSequence). It makes the view visible first, undoing the GONE an
     * empty-named page may have set.
     */
    private void setTitle(final String title) {
        sponsorTitle.setVisibility(View.VISIBLE);
        sponsorTitle.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageThumd) {
            Intent intent = new Intent();
            // The photo wall gets the sponsor id and loads its images itself.
            intent.putExtra("sid", sid);
            intent.setClass(this, PhotoWallActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.commitComment) {
            Intent intent = new Intent();
            intent.putExtra("commentId", sid);
            intent.setClass(this, CommonActivity.class);
            // Started for a result with request code 0; onActivityResult reloads the comments
            // whatever the screen returns.
            startActivityForResult(intent, 0);
        } else if (v.getId() == R.id.ll_collect) {
            // Collecting needs a logged-in user; otherwise the tap opens the login screen and
            // changes nothing.
            if (AVOSUtils.isUser()) {
                if (isCollect) {
                    // Uncollecting looks the record up again, because its id is not kept, and
                    // deletes the first match. isCollect and the icon change only after the delete
                    // succeeds.
                    AVQuery<AVObject> query = AVQuery.getQuery("ECCollectInfo");
                    query.whereEqualTo("user", AVUser.getCurrentUser());
                    query.whereEqualTo("sponsor", AVObject.createWithoutData("ECSponsor", sid));
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (e == null && list != null && list.size() > 0) {
                                AVObject av = list.get(0);
                                av.deleteInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            isCollect = false;
                                            iv_collect.setImageResource(R.drawable.mymessage_consult_click);
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {

//                    添加收藏数据
                    AVObject collectInfo = new AVObject("ECCollectInfo");// 构建对象
                    // Creates the link record for the current user and sponsor; isCollect and the
                    // icon change only after the save succeeds, so a failed save leaves the state
                    // as it was.
                    collectInfo.put("user", AVUser.getCurrentUser());
                    collectInfo.put("sponsor", AVObject.createWithoutData("ECSponsor", sid));

                    collectInfo.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                isCollect = true;
                                iv_collect.setImageResource(R.drawable.mymessage_consult_click_bk);
                            }
                        }
                    });
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.imageLocation) {
            // A client is built on the first tap, or rebuilt when the previous one exists but has
            // stopped, for example after a geocode stopped it. A tap while a client is running
            // does nothing. With a scan span of 5000 ms it reports a fix every five seconds until
            // stopped.
            if (mLocationClient == null) {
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
                imageLocation.setImageResource(R.drawable.mymessage_address_bk);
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
                imageLocation.setImageResource(R.drawable.mymessage_address_bk);
            }
        } else if (v.getId() == R.id.showRight) {
            // Moves right only while a next page exists. The field is set to the new page.
            if (position != -1 && mViewPager.getAdapter() != null && mViewPager.getCurrentItem() + 1 < mViewPager.getAdapter().getCount()) {
                position = mViewPager.getCurrentItem() + 1;
                mViewPager.setCurrentItem(position);
            }
        } else if (v.getId() == R.id.showLeft) {
            // Moves left only while the current page is above 0; a position of -1 keeps the arrows
            // inert before the pager has an adapter.
            if (position != -1 && mViewPager.getCurrentItem() > 0) {
                position = mViewPager.getCurrentItem() - 1;
                mViewPager.setCurrentItem(position);
            }
        }
    }

    /**
     * 四舍五入保留5位小数
     */
    public double roundTo5Places(double d) {
        // new BigDecimal(double) takes the exact binary value, and HALF_UP then rounds to five
        // decimals: 39.123456 becomes 39.12346.
        BigDecimal bg = new BigDecimal(d);
        return bg.setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadComment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a client still running is unregistered and stopped; one already stopped after a
        // successful geocode needs nothing here.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }
    }

    /**
     * 定位成功后解析主办方地址的坐标，并启动导航
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation myLocation) {
            // Each fix, one every five seconds while the client runs, sends the current address
            // text to TedoNetUtils.getLocation for geocoding.
            if (myLocation != null) {
                TedoNetUtils.getLocation(msText_adress.getText().toString(), new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            // The response is parsed as JSON; a parse error, a missing key or a
                            // failed launch is caught by the empty catch below and ignored.
                            JSONObject json = new JSONObject(new String(bytes));
                            // Only a status of 0 continues; the client is stopped first so later
                            // fixes send no more geocode requests.
                            if (json.getInt("status") == 0) {
                                if (mLocationClient != null && mLocationClient.isStarted()) {

                                    mLocationClient.unRegisterLocationListener(myListener);
                                    mLocationClient.stop();
                                }
                                // The destination coordinates come from result.location, read as
                                // lng and lat.
                                JSONObject location = json.getJSONObject("result").getJSONObject("location");
                                Double lon = location.getDouble("lng");
                                Double lat = location.getDouble("lat");
                                // The start point is the device fix and the end point the geocoded
                                // address, all rounded to five decimals, with the address text as
                                // the destination label.
                                BaiduNaviManager.getInstance().launchNavigator(SponsorActivity.this,
                                        roundTo5Places(myLocation.getLatitude()), roundTo5Places(myLocation.getLongitude()),
                                        "我的位置",
                                        roundTo5Places(lat), roundTo5Places(lon), msText_adress.getText().toString(), 2, true, 1,
                                        new BaiduNaviManager.OnStartNavigationListener() {

                                            @Override
                                            public void onJumpToNavigator(Bundle configParams) {
                                                // The navigator hands back a configuration bundle,
                                                // which is copied into the intent for NaviActivity.
                                                Intent intent = new Intent(SponsorActivity.this, NaviActivity.class);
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
