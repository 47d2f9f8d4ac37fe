/*
 * Searches goods ("宝贝") or stores ("店铺") by name and keeps a history of submitted terms. Past
 * terms live in the "history" SharedPreferences, keyed by the millisecond they were saved, and are
 * listed newest first while the box is empty. Typing queries ECGoods or ECStore for names
 * containing the text and replaces the list with the matches. The text watcher, the submit button
 * and the row taps share historyList and blog. blog tells whether the rows are query hits or
 * history, and so decides where a tap leads.
 */
package com.obbevik.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows either the saved history or the current query hits, depending on what was last loaded
     * into historyList.
     */
    private ListView searchHistory;
    private ImageView commitSearch;
    private EditText editSearch;
    /**
     * The "history" preferences file: each key is the currentTimeMillis of a submit, and each
     * value is the submitted term.
     */
    private SharedPreferences search;
    /**
     * Backs the list adapter. loadData swaps in a new list, while query callbacks clear this one
     * and refill it.
     */
    private ArrayList<SearchModel> historyList;
    private ImageView imageSelected;
    private TextView showSelected;
    private TitleRelativeLayout titleBar;
    private PopupWindow popupWindow;
    private LinearLayout llSelectCate, clearHistory;
    /**
     * True while the last name query returned rows; false after a miss and when the box is emptied.
     */
    private Boolean blog=false;
    private String gname;
    /**
     * index comes from the launch extras. It picks the title bar colour and is passed on as
     * "index" to every screen opened from here.
     */
    private int index, type;
    /**
     * A divider that is visible only when saved history exists.
     */
    private View showLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // initView must run first, because loadData uses searchHistory and showLine, which are
        // assigned there.
        initView();
        loadData();
    }

    /**
     * 加载已经搜索的历史
     * */
    private void loadData() {
        historyList = new ArrayList<>();

        search = getSharedPreferences("history",
                Context.MODE_PRIVATE);

        Map<String, ?> searchStr = search.getAll();//获得所有存入的数据
        for (Map.Entry<String, ?> data : searchStr.entrySet()) {
            SearchModel searchModel = new SearchModel();
            searchModel.setKey(data.getKey());
            // Every value written by addString2Share is a String. Any other type in this file
            // would fail this cast.
            searchModel.setValues((String) data.getValue());
            historyList.add(searchModel);
        }

        if (historyList.size()>0){
            showLine.setVisibility(View.VISIBLE);
            // Sorts newest first by numeric key; for example, keys "2000" and "1000" list the
            // "2000" entry first.
            Collections.sort(historyList);
        }else {
            showLine.setVisibility(View.GONE);
        }
        HistoryAdapter historyAdapter = new HistoryAdapter(this, historyList);
        searchHistory.setAdapter(historyAdapter);
    }

    //初始化
    private void initView() {
        searchHistory = (ListView) findViewById(R.id.searchHistory);
        commitSearch = (ImageView) findViewById(R.id.commitSearch);
        editSearch = (EditText) findViewById(R.id.editSearch);
        imageSelected = (ImageView) findViewById(R.id.imageSelected);
        showSelected = (TextView) findViewById(R.id.showSelected);
        titleBar = (TitleRelativeLayout) findViewById(R.id.titleBar);
        clearHistory = (LinearLayout) findViewById(R.id.clearHistory);
        llSelectCate = (LinearLayout) findViewById(R.id.llSelectCate);

        // getInt gives 0 when "index" is absent, so a missing value gets the index-0 colour; any
        // value other than 0 or 1 keeps the layout's background.
        index = this.getIntent().getExtras().getInt("index");
        if (index == 1) {
            titleBar.setBackgroundResource(R.color.animation_text_bg);
        } else if (index == 0) {
            titleBar.setBackgroundResource(R.color.cl_bg_message_tedo);
        }
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label text on showSelected picks which table is queried. If it matches
                // neither label, typing does nothing.
                if (showSelected.getText().toString().trim().equals("宝贝")) {//搜索宝贝的时候

                    if (!TextUtils.isEmpty(s.toString().trim())) {//当editSearch里有文本的时候

                        clearHistory.setVisibility(View.GONE);//隐藏掉清除历史的按钮
                        AVQuery<AVObject> query = AVQuery.getQuery("ECGoods");
                        // The typed text is captured so the callback can tell whether the box has
                        // changed since this query was sent.
                        final String text = s.toString();
                        // With CACHE_THEN_NETWORK, done can run once for cached rows and again for
                        // network rows, and each run rebuilds the list.
                        query.setCachePolicy(AVQuery.CachePolicy.CACHE_THEN_NETWORK);
                        // A substring match on "name" using the untrimmed text. The trim above is
                        // used only to decide whether to query at all.
                        query.whereContains("name", "" + s.toString());
                        query.findInBackground(new FindCallback<AVObject>() {
                            @Override
                            public void done(List<AVObject> list, AVException e) {
                                // Drops stale replies. If "ab" was sent and the box now holds
                                // "abc", the "ab" result is ignored and the list stays as it is.
                                if (!text.equals(editSearch.getText().toString())) {
                                    return;
                                }
                                // Each result starts from an empty list and blog false, so an
                                // error or an empty result shows no rows.
                                historyList.clear();
                                blog=false;
                                if (e == null && list != null && list.size() > 0) {
                                    for (AVObject av : list) {
                                        SearchModel searchModel = new SearchModel();
                                        searchModel.setValues(av.getString("name"));
                                        // For goods, the goods id is stored as ShopId and the id
                                        // of its "store" pointer as StoreId; a row tap sends both.
                                        searchModel.setShopId(av.getObjectId());
                                        searchModel.setStoreId(av.getAVObject("store").getObjectId());
                                        // The type is kept per row; when the row is tapped, type 1
                                        // becomes adv=true.
                                        searchModel.type = av.getInt("type");
                                        type = av.getInt("type");
                                        gname = av.getString("name");
                                        historyList.add(searchModel);
                                        // blog ends up true only if at least one row was added, so
                                        // row taps and submit treat the list as hits.
                                        blog=true;
                                    }
                                }
                                HistoryAdapter historyAdapter = new HistoryAdapter(SearchActivity.this, historyList);
                                searchHistory.setAdapter(historyAdapter);
                            }
                        });
                    } else {//当什么都没有的时候
                        // When the box is empty or only whitespace, the screen returns to history
                        // mode: blog is reset, history is reloaded and the clear button comes
                        // back.
                        blog=false;
                        historyList.clear();
                        loadData();
                        clearHistory.setVisibility(View.VISIBLE);
                        HistoryAdapter historyAdapter = new HistoryAdapter(SearchActivity.this, historyList);
                        searchHistory.setAdapter(historyAdapter);
                    }
                } else if (showSelected.getText().toString().trim().equals("店铺")) {//搜索店铺的时候

                    if (!TextUtils.isEmpty(s.toString().trim())) {

                        clearHistory.setVisibility(View.GONE);
                        AVQuery<AVObject> query = AVQuery.getQuery("ECStore");
                        final String text = s.toString();
                        query.setCachePolicy(AVQuery.CachePolicy.CACHE_THEN_NETWORK);
                        query.whereContains("name", "" + s.toString());
                        query.findInBackground(new FindCallback<AVObject>() {
                            @Override
                            public void done(List<AVObject> list, AVException e) {
                                if (!text.equals(editSearch.getText().toString())) {
                                    return;
                                }
                                historyList.clear();
                                blog=false;
                                if (e == null && list != null && list.size() > 0) {
                                    for (AVObject av : list) {
                                        SearchModel searchModel = new SearchModel();
                                        searchModel.setValues(av.getString("name"));
                                        // Store rows set only StoreId, so their ShopId stays null
                                        // and the "gid" extra sent on tap is null.
                                        searchModel.setStoreId(av.getObjectId());
                                        historyList.add(searchModel);
                                        blog=true;
                                    }
                                }
                                HistoryAdapter historyAdapter = new HistoryAdapter(SearchActivity.this, historyList);
                                searchHistory.setAdapter(historyAdapter);
                            }
                        });
                    } else {
                        blog=false;
                        historyList.clear();
                        loadData();
                        clearHistory.setVisibility(View.VISIBLE);
                        HistoryAdapter historyAdapter = new HistoryAdapter(SearchActivity.this, historyList);
                        searchHistory.setAdapter(historyAdapter);
                    }
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        showLine = findViewById(R.id.showLine);

        imageSelected.setOnClickListener(this);
        showSelected.setOnClickListener(this);
        commitSearch.setOnClickListener(this);
        clearHistory.setOnClickListener(this);
        llSelectCate.setOnClickListener(this);

    }

    /**
     * Builds a new popup on each call. Picking an entry only relabels showSelected; the current
     * list stays until the text changes again.
     */
    private void getPopWindow() {
        popupWindow = new PopupWindow(this);
        View view = LayoutInflater.from(getApplication()).inflate(R.layout.popup_selected, null);
        popupWindow.setContentView(view);

        view.findViewById(R.id.llGoods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showSelected.setText("宝贝");
            }
        });

        view.findViewById(R.id.llShop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showSelected.setText("店铺");
            }
        });

        popupWindow.setBackgroundDrawable(getApplication().getResources().getDrawable(R.drawable.search_shop_selected_bk));
        // The popup is sized at 120 by 100 dp, converted to pixels.
        popupWindow.setWidth(MainUtils.dp2px(getApplication(), 120));
        popupWindow.setHeight(MainUtils.dp2px(getApplication(), 100));
        // Focusable and outside-touchable with a background set, so a tap outside the popup closes
        // it.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Anchored under the label and raised by 20 pixels; this offset is in raw pixels, not dp.
        popupWindow.showAsDropDown(showSelected, 0, -20);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSelectCate:
                getPopWindow();//弹出选择搜索类别的popWindow
                break;
            case R.id.imageSelected:
                getPopWindow();//弹出选择搜索类别的popWindow
                break;
            // The term is saved to history whenever it is not blank, before the check on whether
            // any rows matched.
            case R.id.commitSearch://当点击提交搜索的按钮的时候
                if (!TextUtils.isEmpty(editSearch.getText().toString().trim())) {
                    addString2Share(editSearch.getText().toString().trim());//将要搜索的字符串，添加
                }
                if (!(editSearch.getText().toString().trim()).equals("")) {//当搜索框里有内容的时候
                    // blog holds the outcome of the last reply that was accepted. If the reply for
                    // the current text has not arrived yet, it still reflects the earlier text.
                    if (blog) {
                        if (showSelected.getText().toString().trim().equals("宝贝")) {//搜索宝贝的时候
                            Intent intent = new Intent();
                            intent.putExtra("allname", editSearch.getText().toString().trim());//传入将要搜索的字符串
                            // Submit sends the term as "allname" with Judge "1", and DIV 10 for
                            // goods or 11 for stores.
                            intent.putExtra("Judge", "1");
                            intent.putExtra("DIV", 10);
                            intent.putExtra("index", getIntent().getExtras().getInt("index"));//标志当前页面
                            intent.setClass(SearchActivity.this, SearchResultActivity.class);
                            startActivity(intent);
                        } else if (showSelected.getText().toString().trim().equals("店铺")) {//搜索店铺的时候
                            Intent intent = new Intent();
                            intent.putExtra("allname", editSearch.getText().toString().trim());//传入将要搜索的字符串
                            intent.putExtra("Judge", "1");
                            intent.putExtra("DIV", 11);
                            intent.putExtra("index", getIntent().getExtras().getInt("index"));//标志当前页面
                            intent.setClass(SearchActivity.this, SearchResultActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        MainUtils.showToast(getApplication(), "没有你需要的数据");
                    }
                } else {
                    MainUtils.showToast(getApplication(), "请输入你要搜索的词");
                }
                break;
            case R.id.clearHistory://清除历史的按钮
                // Wipes every saved term. loadData then shows an empty list and hides showLine.
                search.edit().clear().commit();
                loadData();
                break;
        }
    }

    /**
     * 添加搜索历史
     */
    private void addString2Share(String allname) {
        // Removes the first existing entry with the same term and then saves it under a new key,
        // so a repeated term moves to the top. For example, "shoes" at key 1000 submitted again at
        // 5000 ends up only at 5000.
        Map<String, ?> searchStr = search.getAll();//获得所有存入的数据
        for (Map.Entry<String, ?> data : searchStr.entrySet()) {
            if (allname.equals(data.getValue())) {
                search.edit().remove(data.getKey()).commit();
                break;
            }
        }
        // The key is the current millisecond, so a second term saved within the same millisecond
        // replaces the first.
        search.edit().putString(System.currentTimeMillis() + "", allname).commit();//将搜索的字符串,存入
    }

    /**
     * 内部类
     */
    private class SearchModel implements Comparable {
        public String getStoreId() {
            return StoreId;
        }

        public void setStoreId(String storeId) {
            StoreId = storeId;
        }

        private String StoreId;

        public String getShopId() {
            return ShopId;
        }

        public void setShopId(String shopId) {
            ShopId = shopId;
        }

        private String ShopId;
        private int type;
        private String key;
        private String values;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValues() {
            return values;
        }

        public void setValues(String values) {
            this.values = values;
        }

        @Override
        public int compareTo(Object o) {
            // Orders rows by key, largest first, and never returns 0. Equal keys compare as 1. It
            // is only applied to history rows, whose keys are numeric.
            return Long.parseLong(key) > Long.parseLong(((SearchModel) o).getKey()) ? -1 : 1;
        }
    }

    /**
     * Shows each row's values text. What a tap does depends on the label and on blog at the moment
     * of the tap, not when the row was built.
     */
    private class HistoryAdapter extends TedoBaseAdapter<SearchModel> {

        public HistoryAdapter(Context mContext, ArrayList<SearchModel> list) {
            super(mContext, list);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row and caches its TextView in a ViewHolder tag; recycled views reuse
            // that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplication()).inflate(R.layout.item_search_history, null);
                viewHolder = new ViewHolder();
                viewHolder.text = (TextView) convertView.findViewById(R.id.text);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.text.setText(list.get(position).getValues());
            // The listener is set again on every bind, so a recycled view always opens its current
            // position.
            viewHolder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showSelected.getText().toString().trim().equals("宝贝")) {//当搜索宝贝的时候
                        // If the rows are goods hits, the tap opens ShopActivity for that goods
                        // item and its store.
                        if (blog) {
                            Intent intent = new Intent();
                            intent.setClass(SearchActivity.this, ShopActivity.class);
                            intent.putExtra("gid", list.get(position).getShopId());
                            intent.putExtra("storeId", list.get(position).getStoreId());

                            intent.putExtra("index", getIntent().getExtras().getInt("index"));//标志
                            if (list.get(position).type == 1) {
                                intent.putExtra("adv", true);
                            } else {
                                intent.putExtra("adv", false);
                            }
                            startActivity(intent);
                        } else {
                            // If the rows are history, the tap searches that term again through
                            // SearchResultActivity with Judge "0" and DIV 10.
                            Intent intent = new Intent();
                            intent.setClass(SearchActivity.this, SearchResultActivity.class);
                            intent.putExtra("gname", list.get(position).getValues());
                            intent.putExtra("index", getIntent().getExtras().getInt("index"));
                            intent.putExtra("Judge", "0");
                            intent.putExtra("DIV", 10);
                            startActivity(intent);
                        }
                    } else if (showSelected.getText().toString().trim().equals("店铺")) {//当搜索店铺的时候
                        // In store mode only hits open StoryActivity; tapping a history row does
                        // nothing.
                        if (blog) {
                            Intent intent = new Intent();
                            intent.setClass(SearchActivity.this, StoryActivity.class);
                            intent.putExtra("gid", list.get(position).getShopId());
                            intent.putExtra("storeId", list.get(position).getStoreId());
                            intent.putExtra("index", getIntent().getExtras().getInt("index"));
                            startActivity(intent);
                        }
                    }
                }
            });


            return convertView;
        }
    }

    private static class ViewHolder {
        TextView text;
    }
}
