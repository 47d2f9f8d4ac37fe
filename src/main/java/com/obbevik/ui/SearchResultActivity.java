/*
 * Searches backend goods or stores by name with AVOS Cloud queries and shows the matches, goods in
 * a grid and stores in a list. onCreate reads the intent extras into fields, tints the title from
 * "index", and uses "DIV" to show one view and start its loader. Each loader picks its search term
 * by "Judge", runs the query in the background, maps each returned row to a model, and sets an
 * adapter whose rows open ShopActivity or MyStoreActivity. The loaders read the extras fields, so
 * they only work once onCreate has filled them.
 */
package com.obbevik.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.adapter.SortAdapter;
import com.obbevik.common.StringUtils;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.NewShopModel;
import com.valderio.consult.model.StoreModel;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.List;

//商品 店铺查询结果界面
public class SearchResultActivity extends Activity{
    /**
     * Goods rows built by loadResult; the grid adapter and its click listeners index this by
     * position, and each non-empty result replaces it with a new list.
     */
    private ArrayList<NewShopModel> strList;
    private GridView mGridView_result;
    private ListView lv_local;
    /**
     * Every goods row read in loadResult overwrites this, so it holds the "type" of the last row.
     * Grid clicks set the "adv" extra from the clicked row's own type instead.
     */
    private int type;
    /**
     * allname and gname are the two possible search terms; Judge "1" picks allname, "0" picks
     * gname, and any other value leaves the query with no name filter.
     */
    private String allname;
    private String gname;
    private String Judge;
    /**
     * Chooses the title background: 1 and 0 pick different colours, and other values keep the
     * layout's own background.
     */
    private int index;
    /**
     * Mode switch: 10 shows the goods grid and 11 the store list; for any other value no query
     * runs and both views keep their layout visibility.
     */
    private int DIV;
    private TitleRelativeLayout result_title;
    /**
     * Store rows built by loadsetStore, read by position in the list adapter and its click
     * listeners.
     */
    private List<StoreModel> sourceDateList;
    private SortAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        result_title = (TitleRelativeLayout)findViewById(R.id.result_title);
        // A tap anywhere on the title bar closes the screen.
        result_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getInt returns 0 for a missing key, so an absent "index" takes the second colour branch
        // below.
        index = getIntent().getExtras().getInt("index");
        if (index == 1) {
            result_title.setBackgroundResource(R.color.animation_text_bg);
        } else if (index == 0) {
            result_title.setBackgroundResource(R.color.cl_bg_message_tedo);
        }
        allname = getIntent().getExtras().getString("allname");
        gname = getIntent().getExtras().getString("gname");
        Judge = getIntent().getExtras().getString("Judge");
        // An absent "DIV" reads as 0, which matches neither branch, so the screen stays empty.
        DIV = getIntent().getExtras().getInt("DIV");

        mGridView_result = (GridView)findViewById(R.id.mGridView_result);
        lv_local = (ListView) findViewById(R.id.lv_local);
        if (DIV ==10) {
            result_title.setText("商品列表");
            lv_local.setVisibility(View.GONE);
            mGridView_result.setVisibility(View.VISIBLE);
            loadResult();
        } else if (DIV == 11) {
            result_title.setText("店铺列表");
            mGridView_result.setVisibility(View.GONE);
            lv_local.setVisibility(View.VISIBLE);
            loadsetStore();
        }
    }

    /**
     * Builds a query on ECGoods, runs it off the main thread, and on success with at least one row
     * fills strList and sets a new grid adapter; an error or an empty result leaves the grid as it
     * was.
     */
    public void loadResult(){
        //查询商品列表结果
        AVQuery perInfoQuery_result = AVQuery.getQuery("ECGoods");
        // Judge must be non-null here. whereContains matches substrings, so with Judge "0" and
        // gname "tea" any goods whose name contains "tea" is returned.
        if (Judge.equals("1")) {
        perInfoQuery_result.whereContains("name", allname.toString());
        } else if (Judge.equals("0")) {
            perInfoQuery_result.whereContains("name", gname.toString());
        }
        perInfoQuery_result.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        strList = new ArrayList<NewShopModel>();
                        // Parallel to strList: entry i holds the type of strList row i, and it is
                        // final so the click listener can read it.
                        final List<Integer> types = new ArrayList<Integer>();
                        for (AVObject avGoods : list) {
                            NewShopModel model = new NewShopModel();
                            // Each goods row is expected to carry a goodsBanner file and a store
                            // pointer, as both are read without the null check used for store
                            // logos below.
                            model.setShopBanner(avGoods.getAVFile("goodsBanner").getUrl());
                            model.setShopName(avGoods.getString("name"));
                            model.setShopPrice(StringUtils.setDoublePrice(avGoods.getDouble("sellPrice")));
                            model.setShopId(avGoods.getObjectId());
                            model.setStoreId(avGoods.getAVObject("store").getObjectId());
                            type = avGoods.getInt("type");
                            types.add(type);
                            strList.add(model);
                        }
                        mGridView_result.setAdapter(new TedoBaseAdapter<NewShopModel>
                                (getApplication(), strList) {
                            @Override
                            public View getItemView(final int position, View convertView, ViewGroup parent) {
                                // Views are looked up only when a cell is first inflated and then
                                // kept in the tag, so recycled cells skip findViewById.
                                ViewHolder viewHolder = null;
                                if (convertView == null) {
                                    viewHolder = new ViewHolder();
                                    convertView = mInflate.inflate(R.layout.item_flash_buy, null);
                                    viewHolder.image = (ImageView) convertView.findViewById(R.id.item_shop_image);
                                    viewHolder.name = (TextView) convertView.findViewById(R.id.item_shop_name);
                                    viewHolder.price = (TextView) convertView.findViewById(R.id.item_shop_price);
                                    // Each cell is half the screen width wide; on a 1080 px wide
                                    // screen that is 540 px.
                                    AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                                            MainUtils.getWidth(getApplication())/2 ,
                                            AbsListView.LayoutParams.MATCH_PARENT);
                                    convertView.setLayoutParams(param);
                                    convertView.setTag(viewHolder);
                                } else {
                                    viewHolder = (ViewHolder) convertView.getTag();
                                }
                                viewHolder.name.setText(strList.get(position).getShopName());
                                viewHolder.price.setText(strList.get(position).getShopPrice());
                                // The image is given the full screen width and half of it as
                                // height, so 1080 px gives a 1080 by 540 image, centred; this is
                                // reapplied on every bind.
                                LinearLayout.LayoutParams layagg = new LinearLayout.LayoutParams(MainUtils.getWidth(getApplication()) / 1, MainUtils.getWidth(getApplication()) / 2);
                                layagg.gravity = Gravity.CENTER;
                                viewHolder.image.setLayoutParams(layagg);
                                // The listener is replaced on every bind so that a recycled cell
                                // opens the goods at its current position, not the one it first
                                // showed.
                                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setClass(SearchResultActivity.this, ShopActivity.class);
                                        intent.putExtra("gid", strList.get(position).getShopId());
                                        intent.putExtra("storeId", strList.get(position).getStoreId());
                                        // "adv" is true only when this row's type equals 1.
                                        if (types.get(position) == 1) {
                                            intent.putExtra("adv", true);
                                        } else {
                                            intent.putExtra("adv", false);
                                        }
                                        startActivity(intent);
                                    }
                                });
                                MainUtils.showImage(
                                        viewHolder.image,
                                        strList.get(position).getShopBanner(),
                                        true);
                                return convertView;
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Shared by both adapters: the goods grid fills image, name and price, while the store list
     * fills image, name and mshowLogo.
     */
    private static class ViewHolder {
        ImageView image;
        TextView name;
        TextView price;
        LinearLayout mshowLogo;
    }

    /**
     * Builds a query on ECStore filtered by name like loadResult, and on success with rows fills
     * sourceDateList and sets the list adapter; errors and empty results change nothing.
     */
    public void  loadsetStore() {
        //查询店铺列表结果
        AVQuery perInfoQuery_result = AVQuery.getQuery("ECStore");
        if (Judge.equals("1")) {
            perInfoQuery_result.whereContains("name", allname.toString());
        } else if (Judge.equals("0")) {
            perInfoQuery_result.whereContains("name", gname.toString());
        }
        // onCreate calls this only when DIV is 11, so the storeType 2 filter is the one applied
        // from there.
        if ( DIV ==10){
            perInfoQuery_result.whereEqualTo("storeType", 1);
        }else if ( DIV ==11){
            perInfoQuery_result.whereEqualTo("storeType", 2);
        }
        perInfoQuery_result.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        sourceDateList = new ArrayList<StoreModel>();
                        for (AVObject avMyCollect : list) {
                            StoreModel model = new StoreModel();
                            model.setName(avMyCollect.getString("name"));
                            // The logo is optional; when it is absent the model's image path is
                            // left unset before it goes to showImage.
                            if (avMyCollect.getAVFile("logo") !=null) {
                                model.setImagePath(avMyCollect.getAVFile("logo").getUrl());
                            }
                            model.setStoreId(avMyCollect.getObjectId());

                            sourceDateList.add(model);
                        }

                        // This adapter gets the activity as its context, while the goods grid gets
                        // the application.
                        lv_local.setAdapter(new TedoBaseAdapter<StoreModel>
                                (SearchResultActivity.this, sourceDateList) {
                            @Override
                            public View getItemView(final int position, View convertView, ViewGroup parent) {
                                ViewHolder viewHolder = null;
                                if (convertView == null) {
                                    viewHolder = new ViewHolder();
                                    convertView = mInflate.inflate(R.layout.item_animation_sousuo, null);
                                    viewHolder.image = (ImageView) convertView.findViewById(R.id.showLogo);
                                    viewHolder.name = (TextView) convertView.findViewById(R.id.title);
                                    viewHolder.mshowLogo = (LinearLayout) convertView.findViewById(R.id.mshowLogo);
                                    convertView.setTag(viewHolder);
                                } else {
                                    viewHolder = (ViewHolder) convertView.getTag();
                                }
                                viewHolder.name.setText(sourceDateList.get(position).getName());
                                // Tapping the row's logo area opens that store's page, passing its
                                // object id as "storeId".
                                viewHolder.mshowLogo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setClass(SearchResultActivity.this, MyStoreActivity.class);
                                        intent.putExtra("storeId", sourceDateList.get(position).getStoreId());
                                        startActivity(intent);
                                    }
                                });
                                MainUtils.showImage(
                                        viewHolder.image,
                                        sourceDateList.get(position).getImagePath(),
                                        true);
                                return convertView;
                            }
                        });

                    }
                }
            }
        });
    }

}
