/*
 * Shows the current user's saved items in one list, with three tabs that each load a different
 * relation (posts, goods or activityNew) of the user's ECCollectInfo_2 record from the cloud
 * backend, and lets the user check rows and delete them. Each load runs two chained background
 * queries and builds CollectModel rows into a fresh storeList and selectMap. A load that returns
 * rows also copies them into collectList, and every completed load installs a new CollectAdapter.
 * loadSeq lets a reply drop its result when a newer load has started. selectMap, keyed by collect
 * id, is the selection state shared by the adapter, the select-all box and the delete handler, and
 * showFlag tells each handler which tab and relation are active.
 */
package com.obbevik.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.obbevik.R;
import com.obbevik.common.StringUtils;
import com.obbevik.item.SQPostsModel;
import com.obbevik.item.SQPostsTagModel;
import com.obbevik.ui.publishposts.PostsPlayActivity;
import com.liu.hz.view.AbsHorizontalListView;
import com.liu.hz.view.HorizontalListView;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.CollectModel;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The three tab buttons and the delete text all go to the one onClick below, which dispatches on
 * the view id.
 */
public class MyCollectActivity extends BaseActivity implements View.OnClickListener {
    private Button mBtn_dianpu, mBtn_chanpin, mBtn_huodong;
    private ListView mlv_shop;
    private RelativeLayout mRelative_delete;
    private TextView delete_shop;
    private CheckBox selectAll;
    private CollectAdapter collectionAdapter;
    /**
     * Selection state per row, keyed by the row's collect id, where true means checked. Each tab
     * load replaces it with an empty map and then puts false for every loaded id.
     */
    private Map<String, Boolean> selectMap;
    /**
     * Rows of the load in progress. Each load assigns a new list here, and the adapter is built on
     * that list.
     */
    private ArrayList<CollectModel> storeList;
    /**
     * Rows that the delete handler and isSelectedAll index into. They are refilled from storeList
     * only when a load returns at least one row.
     */
    private ArrayList<CollectModel> collectList = new ArrayList<>();
    private TitleRelativeLayout mTitleRelativeLayout;
    /**
     * Active tab: 0 after mBtn_dianpu (posts relation), 1 after mBtn_chanpin (goods relation) and
     * 2 after mBtn_huodong (activityNew relation). The delete branch reads it, and so does the
     * adapter, to decide whether to show info text and whether a row tap opens a screen.
     */
    private int showFlag = 0;
    /**
     * Every load increments this and captures the new value. If a load captured 3 and the user
     * then switches tab so the field becomes 4, the second-stage reply for 3 returns early without
     * touching the list.
     */
    private int loadSeq = 0;

    private ArrayList<SQPostsModel> postsModelListNew = new ArrayList<SQPostsModel>();
    /**
     * Both of these are overwritten during a posts load: the tag callback stores its first match
     * here, and the row loop stores the first returned post.
     */
    private SQPostsTagModel sqtagmodel = new SQPostsTagModel();
    private SQPostsModel myCollectsqmodel = new SQPostsModel();

    private String imageMyCollectUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ini must run right after the layout is set, because the listeners below use the views it
        // looks up.
        setContentView(R.layout.activity_my_collect_);
        ini();
        mTitleRelativeLayout.setImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyCollectActivity.this.finish();
            }
        });

        // The title bar's text button toggles edit mode, using the delete bar's visibility as the
        // current mode.
        mTitleRelativeLayout.addTextView("\u7f16\u8f91", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRelative_delete.getVisibility() == View.VISIBLE) {
                    hideViews();
                } else {
                    showViews();
                }
            }
        });
        // The screen starts with the delete bar invisible but still holding its space, and with
        // the first tab highlighted and loading.
        mRelative_delete.setVisibility(View.INVISIBLE);
        setTextColorAll();
        mBtn_dianpu.setTextColor(getResources().getColor(
                R.color.cl_text_order_menu_bk));
        getCollectStore();
    }

    /**
     * Enters edit mode: shows the delete bar and the row check boxes and switches the title
     * button's label.
     */
    private void showViews() {
        mRelative_delete.setVisibility(View.VISIBLE);
        showCheckBox();
        mTitleRelativeLayout.setShowViewText("\u5b8c\u6210");
    }

    /**
     * Leaves edit mode and restores the label set in onCreate. Using GONE here, unlike the
     * INVISIBLE used on load and tab switch, also frees the bar's space. Each successful server
     * delete calls this.
     */
    private void hideViews() {
        mRelative_delete.setVisibility(View.GONE);
        hideCheckBox();
        mTitleRelativeLayout.setShowViewText("\u7f16\u8f91");
    }

    /**
     * Only the row views currently attached to the list are changed; rows created later by getView
     * keep the check box visibility of the inflated layout. Nothing happens before the first
     * adapter is set.
     */
    private void showCheckBox() {
        if (collectionAdapter != null) {
            for (int i = 0; i < mlv_shop.getChildCount(); i++) {
                CheckBox mCheckBox = (CheckBox) mlv_shop.getChildAt(i).findViewById(R.id.select);
                mCheckBox.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Has the same scope as showCheckBox: only the currently attached rows are hidden.
     */
    private void hideCheckBox() {
        if (collectionAdapter != null) {
            for (int i = 0; i < mlv_shop.getChildCount(); i++) {
                CheckBox mCheckBox = (CheckBox) mlv_shop.getChildAt(i).findViewById(R.id.select);
                mCheckBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up every view and wires click handling. All later code assumes these fields are
     * non-null.
     */
    private void ini() {
        mBtn_dianpu = (Button) findViewById(R.id.mBtn_dianpu);
        mBtn_chanpin = (Button) findViewById(R.id.mBtn_chanpin);
        mBtn_huodong = (Button) findViewById(R.id.mBtn_huodong);
        mlv_shop = (ListView) findViewById(R.id.mlv_shop);
        mRelative_delete = (RelativeLayout) findViewById(R.id.mRelative_delete);
        mTitleRelativeLayout = (TitleRelativeLayout) this.findViewById(R.id.title_bar);
        delete_shop = (TextView) findViewById(R.id.delete_shop);
        selectAll = (CheckBox) findViewById(R.id.selectAll);
        mBtn_dianpu.setOnClickListener(this);
        mBtn_chanpin.setOnClickListener(this);
        mBtn_huodong.setOnClickListener(this);
        delete_shop.setOnClickListener(this);

        // An empty-state layout is added to the list's parent and registered as the list's empty
        // view. The ListView then shows it only while its adapter reports no items, and it starts
        // GONE so nothing shows before the first load.
        View emptyView = LayoutInflater.from(this.getApplication()).inflate(R.layout.empty_collect, null);
        emptyView.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        ((ViewGroup) mlv_shop.getParent()).addView(emptyView, params);
        mlv_shop.setEmptyView(emptyView);

        selectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Check boxes of the attached rows are set directly so the change shows at once;
                // rows that scroll in later read selectMap in getView.
                int viewLength = mlv_shop.getChildCount();
                // The list's items are those shown (the tab's load or what a delete left), so
                // select-all covers only them.
                int length = mlv_shop.getCount();
                if (selectAll.isChecked()) {
                    for (int i = 0; i < viewLength; i++) {
                        CheckBox mCheckBox = (CheckBox) mlv_shop
                                .getChildAt(i).findViewById(R.id.select);
                        mCheckBox.setChecked(true);
                    }
                    for (int i = 0; i < length; i++) {
                        CollectModel item = (CollectModel) mlv_shop.getItemAtPosition(i);
                        selectMap.put(item.getCollectId(), true);

                    }
                } else {
                    for (int i = 0; i < viewLength; i++) {
                        CheckBox mCheckBox = (CheckBox) mlv_shop
                                .getChildAt(i).findViewById(R.id.select);
                        mCheckBox.setChecked(false);
                    }
                    for (int i = 0; i < length; i++) {
                        CollectModel item = (CollectModel) mlv_shop.getItemAtPosition(i);
                        selectMap.put(item.getCollectId(), false);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Each tab branch sets showFlag, hides the delete bar, resets the title button to its
        // initial label, highlights only its own button and reloads that tab's relation.
        if (v.getId() == R.id.mBtn_dianpu) {
            mlv_shop.setVisibility(View.VISIBLE);
            showFlag = 0;
            mRelative_delete.setVisibility(View.INVISIBLE);
            mTitleRelativeLayout.setShowViewText("\u7f16\u8f91");
            setTextColorAll();
            mBtn_dianpu.setTextColor(getResources().getColor(
                    R.color.cl_text_order_menu_bk));
            getCollectStore();
        } else if (v.getId() == R.id.mBtn_chanpin) {
            mlv_shop.setVisibility(View.VISIBLE);
            showFlag = 1;
            mRelative_delete.setVisibility(View.INVISIBLE);
            mTitleRelativeLayout.setShowViewText("\u7f16\u8f91");
            setTextColorAll();
            mBtn_chanpin.setTextColor(getResources().getColor(
                    R.color.cl_text_order_menu_bk));
            getCollectGoods();
        } else if (v.getId() == R.id.mBtn_huodong) {
            mlv_shop.setVisibility(View.VISIBLE);
            showFlag = 2;
            mRelative_delete.setVisibility(View.INVISIBLE);
            mTitleRelativeLayout.setShowViewText("\u7f16\u8f91");
            setTextColorAll();
            mBtn_huodong.setTextColor(getResources().getColor(
                    R.color.cl_text_order_menu_bk));
            getCollectActivity();
        } else if (v.getId() == R.id.delete_shop) {
            // Deletes every checked row of the active tab. The three branches differ in the
            // relation field and target class used to find and remove the entry, and only this
            // first branch shows a toast when the lookup finds nothing.
            if (this.showFlag == 0) {
                int length = selectMap.size();
                // Walks collectList from the end, so removing an item does not shift the indexes
                // still to be visited. The count comes from selectMap, which each load fills with
                // one entry per distinct id.
                for (int i = length - 1; i >= 0; i--) {
                    final CollectModel item = collectList.get(i);

                    if (selectMap.get(item.getCollectId())) {
                        selectMap.remove(item.getCollectId());
                        // The row is dropped locally and a new adapter is installed before the
                        // server answers. A failed server delete shows a toast but does not put
                        // the row back.
                        collectList.remove(item);

                        collectionAdapter = new CollectAdapter(MyCollectActivity.this.getApplication(), collectList);
                        mlv_shop.setAdapter(collectionAdapter);
                        // Finds the user's record whose posts relation holds this post, removes
                        // the post from that relation and saves. Success leaves edit mode.
                        AVQuery<AVObject> query = AVQuery.getQuery("ECCollectInfo_2");
                        query.whereEqualTo("user", AVUser.getCurrentUser());
                        query.whereEqualTo("posts", AVObject.createWithoutData("SQPosts", item.getCollectId()));
                        query.findInBackground(new FindCallback<AVObject>() {
                            @Override
                            public void done(List<AVObject> list, AVException e) {
                                if (e == null && list != null && list.size() > 0) {
                                    final AVObject mCollect = list.get(0);
                                    mCollect.getRelation("posts").remove(AVObject.createWithoutData("SQPosts", item.getCollectId()));
                                    mCollect.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                hideViews();
                                            } else {
                                                MainUtils.showToast(MyCollectActivity.this.getApplication(), "删除失败");
                                            }
                                        }
                                    });
                                } else {
                                    MainUtils.showToast(MyCollectActivity.this.getApplication(), "删除失败");
                                }
                            }
                        });

                    }
                }
            } else if (this.showFlag == 1) {
                int length = selectMap.size();
                for (int i = length - 1; i >= 0; i--) {
                    final CollectModel item = collectList.get(i);

                    // These are the same steps as the posts branch, run against the goods relation
                    // and ECGoods objects.
                    if (selectMap.get(item.getCollectId())) {
                        selectMap.remove(item.getCollectId());
                        collectList.remove(item);

                        collectionAdapter = new CollectAdapter(MyCollectActivity.this.getApplication(), collectList);
                        mlv_shop.setAdapter(collectionAdapter);
                        final AVQuery<AVObject> query = AVQuery.getQuery("ECCollectInfo_2");
                        query.whereEqualTo("user", AVUser.getCurrentUser());
                        query.whereEqualTo("goods", AVObject.createWithoutData("ECGoods", item.getCollectId()));
                        query.findInBackground(new FindCallback<AVObject>() {
                            @Override
                            public void done(List<AVObject> list, AVException e) {
                                if (e == null && list != null && list.size() > 0) {
                                    final AVObject mCollect = list.get(0);
                                    mCollect.getRelation("goods").remove(AVObject.createWithoutData("ECGoods", item.getCollectId()));
                                    mCollect.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                hideViews();
                                            } else {
                                                MainUtils.showToast(MyCollectActivity.this.getApplication(), "删除失败");
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            } else if (this.showFlag == 2) {
                int length = selectMap.size();
                for (int i = length - 1; i >= 0; i--) {
                    final CollectModel item = collectList.get(i);

                    // These are the same steps again, run against the activityNew relation and
                    // ECActivityNew objects.
                    if (selectMap.get(item.getCollectId())) {
                        selectMap.remove(item.getCollectId());
                        collectList.remove(item);

                        collectionAdapter = new CollectAdapter(MyCollectActivity.this.getApplication(), collectList);
                        mlv_shop.setAdapter(collectionAdapter);
                        final AVQuery<AVObject> query = AVQuery.getQuery("ECCollectInfo_2");
                        query.whereEqualTo("user", AVUser.getCurrentUser());
                        query.whereEqualTo("activityNew", AVObject.createWithoutData("ECActivityNew", item.getCollectId()));
                        query.findInBackground(new FindCallback<AVObject>() {
                            @Override
                            public void done(List<AVObject> list, AVException e) {
                                if (e == null && list != null && list.size() > 0) {
                                    final AVObject mCollect = list.get(0);
                                    mCollect.getRelation("activityNew").remove(AVObject.createWithoutData("ECActivityNew", item.getCollectId()));
                                    mCollect.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                hideViews();
                                            } else {
                                                MainUtils.showToast(MyCollectActivity.this.getApplication(), "删除失败");
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * Resets all three tab buttons to the unselected color. Callers then color the chosen button.
     */
    public void setTextColorAll() {
        mBtn_dianpu.setTextColor(getResources().getColor(
                R.color.cl_text_order_memu));
        mBtn_chanpin.setTextColor(getResources().getColor(
                R.color.cl_text_order_memu));
        mBtn_huodong.setTextColor(getResources().getColor(
                R.color.cl_text_order_memu));
    }

    /**
     * Loads the posts tab from the posts relation of the first record that the first query
     * returns. If that query fails or finds nothing, no callback follows and the list keeps its
     * current adapter.
     */
    private void getCollectStore() {
        storeList = new ArrayList<>();
        selectMap = new HashMap<>();
        final int seq = ++loadSeq;
        AVQuery<AVObject> query = AVQuery.getQuery("ECCollectInfo_2");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null && list != null && list.size() > 0) {
                    AVRelation postsRelation = list.get(0).getRelation("posts");
                    AVQuery<SQPostsModel> query = postsRelation.getQuery();

                    query.findInBackground(new FindCallback<SQPostsModel>() {
                        @Override
                        public void done(List<SQPostsModel> sqpostsmodel, AVException e) {
                            // A reply from a superseded load stops here; see loadSeq.
                            if (seq != loadSeq) {
                                return;
                            }
                            if (e == null && sqpostsmodel != null && sqpostsmodel.size() > 0) {
                                for (AVObject object : sqpostsmodel) {
                                    myCollectsqmodel = (SQPostsModel) sqpostsmodel.get(0);
                                    final CollectModel model = new CollectModel();
                                    if (object.getString("title") != null) {
                                        model.setName(object.getString("title"));
                                    }

                                    // Each row's info text arrives later from a tag query that
                                    // matches type 1 and an objectId equal to the post's
                                    // tagObjectId. The callback updates the model in place and
                                    // notifies the current adapter; the change shows because the
                                    // adapter's list holds that same model object.
                                    AVQuery<SQPostsTagModel> tagquery = AVQuery.getQuery("SQPostsTag");
                                    tagquery.whereEqualTo("type", 1);
                                    tagquery.whereEqualTo("objectId", object.getString("tagObjectId"));
                                    tagquery.findInBackground(new FindCallback<SQPostsTagModel>() {
                                        @Override
                                        public void done(List<SQPostsTagModel> list, AVException avException) {
                                            if (avException == null && list != null && list.size() > 0) {
                                                sqtagmodel = (SQPostsTagModel) list.get(0);
                                                if (sqtagmodel.getName() != null) {
                                                    model.setInfo(sqtagmodel.getName());
                                                    if (collectionAdapter != null) {
                                                        collectionAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                        }
                                    });

                                    // storeId and collectId both take the post's objectId.
                                    // collectId is the value that selection, deletion and the row
                                    // tap use.
                                    if (object.getObjectId() != null) {
                                        model.setStoreId(object.getObjectId());
                                    }
                                    List<AVFile> logoList = myCollectsqmodel.getPhotos();
                                    if (logoList != null && logoList.size() > 0) {
                                        // 加载图片列表
                                        HorizontalListView postsList = (HorizontalListView) findViewById(R.id.postsListCollect);
                                        if(logoList.size() > 1){
                                            logoList = logoList.subList( 0, 1 );
                                        }
                                        postsList.setDividerWidth(6);
                                        postsList.setAdapter(new TedoBaseAdapter<AVFile>(MyCollectActivity.this, logoList) {
                                            @Override
                                            public View getItemView(int position, View convertView, ViewGroup parent) {

                                                if (convertView == null) {
                                                    convertView = new ImageView(MyCollectActivity.this);
                                                    ((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                    // The width fits four cells and three dividers into
                                                    // MainUtils.getWidth minus the strip's left offset
                                                    // on both sides. For example, with a width of 1080,
                                                    // a left of 24 and a divider of 6, the cell is (1080
                                                    // - 48 - 18) / 4 = 253 after integer division, and
                                                    // its height is 1080 / 4 = 270.
                                                    int itemWidth = (MainUtils.getWidth(MyCollectActivity.this) - postsList.getLeft() * 2 - postsList.getDividerWidth() * 3) / 4;
                                                    AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(
                                                            itemWidth, MainUtils.getWidth(MyCollectActivity.this) / 4);
                                                    convertView.setLayoutParams(params);
                                                }
                                                return convertView;
                                            }
                                        });
                                    }

                                    if (object.getObjectId() != null) {
                                        model.setCollectId(object.getObjectId());
                                        selectMap.put(object.getObjectId(), false);
                                    }
                                    storeList.add(model);
                                    postsModelListNew.add(myCollectsqmodel);
                                }
                                // collectList is replaced only when this load returned rows.
                                collectList.clear();
                                collectList.addAll(storeList);

                                postsModelListNew.add(myCollectsqmodel);
                            }
                            // The adapter is rebuilt even when the second query fails or returns
                            // nothing, so the empty view appears in that case.
                            collectionAdapter = new CollectAdapter(
                                    MyCollectActivity.this.getApplication(),
                                    storeList);
                            mlv_shop.setAdapter(collectionAdapter);
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the goods tab through the goods relation of the first returned record. Including store
     * lets each row read the store's objectId without another request.
     */
    private void getCollectGoods() {
        storeList = new ArrayList<>();
        selectMap = new HashMap<>();
        final int seq = ++loadSeq;
        AVQuery<AVObject> query = AVQuery.getQuery("ECCollectInfo_2");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.include("goods");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null && list != null && list.size() > 0) {
                    AVRelation goodsRelation = list.get(0).getRelation("goods");
                    AVQuery<AVObject> query = goodsRelation.getQuery();
                    query.include("store");
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (seq != loadSeq) {
                                return;
                            }
                            if (e == null && list != null && list.size() > 0) {
                                for (AVObject object : list) {
                                    CollectModel model = new CollectModel();
                                    model.setName(object.getString("name"));
                                    // Info is the sell price formatted by
                                    // StringUtils.setDoublePrice, although the adapter sets info
                                    // text only on tab 0.
                                    model.setInfo(StringUtils.setDoublePrice(object.getDouble("sellPrice")));
                                    if (object.getAVObject("store") != null) {
                                        model.setStoreId(object.getAVObject("store").getObjectId());
                                    }
                                    // shopId and collectId both hold the goods objectId.
                                    model.setShopId(object.getObjectId());
                                    if (object.getAVFile("goodsBanner") != null) {
                                        // The logo is a 400 by 400 thumbnail URL of goodsBanner,
                                        // and is set only when that file exists.
                                        model.setLogo(object.getAVFile("goodsBanner").getThumbnailUrl(true, 400, 400));
                                    }
                                    model.setCollectId(object.getObjectId());
                                    selectMap.put(object.getObjectId(), false);
                                    object.getAVObject("goods");
                                    storeList.add(model);
                                }
                                collectList.clear();
                                collectList.addAll(storeList);
                            }
                            collectionAdapter = new CollectAdapter(MyCollectActivity.this.getApplication(), storeList);
                            mlv_shop.setAdapter(collectionAdapter);
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the activity tab through the activityNew relation. Each row takes name as its name,
     * content as its info and an 800 by 400 thumbnail of thumb as its logo.
     */
    private void getCollectActivity() {
        storeList = new ArrayList<>();
        selectMap = new HashMap<>();
        final int seq = ++loadSeq;
        AVQuery<AVObject> query = AVQuery.getQuery("ECCollectInfo_2");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.include("activityNew");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null && list != null && list.size() > 0) {
                    AVRelation activityRelation = list.get(0).getRelation("activityNew");
                    AVQuery<AVObject> query = activityRelation.getQuery();
                    query.findInBackground(new FindCallback<AVObject>() {
                        @Override
                        public void done(List<AVObject> list, AVException e) {
                            if (seq != loadSeq) {
                                return;
                            }
                            if (e == null && list != null && list.size() > 0) {
                                for (AVObject object : list) {
                                    CollectModel model = new CollectModel();
                                    model.setName(object.getString("name"));
                                    model.setInfo(object.getString("content"));
                                    if (object.getAVFile("thumb") != null) {
                                        model.setLogo(object.getAVFile("thumb").getThumbnailUrl(true, 800, 400));
                                    }
                                    model.setCollectId(object.getObjectId());
                                    selectMap.put(object.getObjectId(), false);
                                    object.getAVObject("activityNew");
                                    storeList.add(model);
                                }
                                collectList.clear();
                                collectList.addAll(storeList);
                            }
                            collectionAdapter = new CollectAdapter(MyCollectActivity.this.getApplication(), storeList);
                            mlv_shop.setAdapter(collectionAdapter);

                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true unless one of the first selectMap.size() rows of collectList is unchecked,
     * stopping at the first unchecked row; an empty map gives true. The row check box uses it to
     * decide whether to tick select-all.
     */
    protected boolean isSelectedAll() {
        int length = selectMap.size();
        boolean isSelectedAll = true;
        for (int i = 0; i < length; i++) {
            CollectModel item = (CollectModel) collectList.get(i);
            if (!selectMap.get(item.getCollectId())) {
                isSelectedAll = false;
                break;
            }
        }
        return isSelectedAll;
    }

    /**
     * Holds a row's child views and is stored as the row's tag, so recycled rows skip the view
     * lookups.
     */
    private static class ViewHolderNew {
        ImageView logo;
        TextView name;
        TextView info;
        CheckBox checkBox;
    }

    /**
     * Renders rows from the list it is given, which it keeps by reference. At bind time, the check
     * state, click handlers and info visibility read the activity's current selectMap and
     * showFlag.
     */
    private class CollectAdapter extends BaseAdapter {

        private Context context;
        private List<CollectModel> list;

        public CollectAdapter(Context context, List<CollectModel> list) {
            super();
            this.context = context;
            this.list = list;


        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as item ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderNew viewHolder = null;
            final CollectModel collection = list.get(position);
            if (convertView == null) {
                viewHolder = new ViewHolderNew();
                convertView = LayoutInflater.from(context).inflate(R.layout.shop_collection_item,
                        null);
                viewHolder.logo = (ImageView) convertView
                        .findViewById(R.id.mImage_collection);
                viewHolder.name = (TextView) convertView
                        .findViewById(R.id.mshop_name);
                viewHolder.info = (TextView) convertView
                        .findViewById(R.id.mshop_referral);
                viewHolder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.select);

                HorizontalListView view = (HorizontalListView) convertView.findViewById(R.id.imagePostsListView);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderNew) convertView.getTag();
            }
            viewHolder.name.setText(collection.getName());
            // Info text is set only on the posts tab, and only when it is present.
            if (collection.getInfo() != null && MyCollectActivity.this.showFlag == 0) {
                viewHolder.info.setText(collection.getInfo());
            }
            MainUtils.showImage(viewHolder.logo, collection.getLogo(), true);

            // Boolean.TRUE.equals treats a missing map entry as unchecked.
            if (Boolean.TRUE.equals(selectMap.get(collection.getCollectId()))) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            // A new listener is attached on every bind, so it captures this row's model and not
            // the model a recycled view last showed.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unchecking any row clears select-all. Checking a row ticks select-all only
                    // when isSelectedAll finds no unchecked row.
                    if (Boolean.TRUE.equals(selectMap.get(collection.getCollectId()))) {
                        selectMap.put(collection.getCollectId(), false);
                        selectAll.setChecked(false);
                    } else {
                        selectMap.put(collection.getCollectId(), true);
                        if (isSelectedAll()) {
                            selectAll.setChecked(true);
                        }
                    }
                }
            });
            // On the posts tab, a row tap opens PostsPlayActivity with the collect id passed as
            // objectId; on the other tabs it does nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if (MyCollectActivity.this.showFlag == 0) {
                        intent.setClass(MyCollectActivity.this,
                                PostsPlayActivity.class);
                        intent.putExtra("objectId", collection.getCollectId());
                        MyCollectActivity.this.startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }
}
