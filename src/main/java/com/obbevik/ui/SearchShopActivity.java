/*
 * Shows the goods of one detail category, whose id arrives as the "objId" extra, in a grid.
 * onCreate stores that id and calls loadResult, which queries goods by category pointer in the
 * background and, on a non-empty result, builds the rows and a parallel list of their types. The
 * adapter shows name, price and banner for each row, and tapping the image opens ShopActivity with
 * the goods id, its store id and an "adv" flag taken from that row's type.
 */
package com.obbevik.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.common.StringUtils;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.NewShopModel;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.List;

//商品 店铺查询结果界面
public class SearchShopActivity extends Activity{
    /**
     * Goods rows from the last non-empty query, indexed by position in the adapter and its click
     * listeners.
     */
    private ArrayList<NewShopModel> strList;
    private GridView mGridView_result;

    private TitleRelativeLayout result_title;
/**
 * Id of the ECDetailCate whose goods are listed; loadResult reads it, so it is set in onCreate
 * first.
 */
private String objectId;
    /**
     * Each row read overwrites this, so it holds the last row's "type". Clicks read each row's own
     * "type" for "adv".
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_shop);
        result_title = (TitleRelativeLayout)findViewById(R.id.result_title);
        result_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        objectId = getIntent().getExtras().getString("objId");
        mGridView_result = (GridView)findViewById(R.id.mGridView_result);
        loadResult();
    }

    /**
     * Runs one query and fills the grid only when it succeeds with at least one row; on error or
     * no rows the grid stays empty.
     */
    public void loadResult(){
        //查询商品列表结果
        AVQuery perInfoQuery_result = AVQuery.getQuery("ECGoods");
        // createWithoutData makes a reference holding only the id, so the query matches goods
        // whose detailCate pointer has this id without fetching the category.
        perInfoQuery_result.whereEqualTo("detailCate", AVObject.createWithoutData("ECDetailCate", objectId));

        perInfoQuery_result.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        strList = new ArrayList<NewShopModel>();
                        // Same index as strList, so types.get(position) is the type of the row
                        // being clicked.
                        final List<Integer> types = new ArrayList<Integer>();
                        for (AVObject avGoods : list) {
                            NewShopModel model = new NewShopModel();
                            // Each goods row is expected to have a goodsBanner file and a store
                            // pointer, as both are dereferenced directly.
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
                                // Views are found once per inflated cell and kept in the tag; cell
                                // and image sizes come from item_flash_buy unchanged, unlike the
                                // sized cells in SearchResultActivity.
                                ViewHolder viewHolder = null;
                                if (convertView == null) {
                                    viewHolder = new ViewHolder();
                                    convertView = mInflate.inflate(R.layout.item_flash_buy, null);
                                    viewHolder.image = (ImageView) convertView.findViewById(R.id.item_shop_image);
                                    viewHolder.name = (TextView) convertView.findViewById(R.id.item_shop_name);
                                    viewHolder.price = (TextView) convertView.findViewById(R.id.item_shop_price);
                                    convertView.setTag(viewHolder);
                                } else {
                                    viewHolder = (ViewHolder) convertView.getTag();
                                }

                                viewHolder.name.setText(strList.get(position).getShopName());
                                viewHolder.price.setText(strList.get(position).getShopPrice());

                                // Re-set on every bind so a recycled cell opens the goods at its
                                // current position.
                                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setClass(SearchShopActivity.this, ShopActivity.class);
                                        intent.putExtra("gid", strList.get(position).getShopId());
                                        intent.putExtra("storeId", strList.get(position).getStoreId());
                                        // "adv" is true only when this row's type equals 1.
                                        if (types.get(position) == 1 ){
                                            intent.putExtra("adv",true);
                                        }else {
                                            intent.putExtra("adv",false);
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
     * Caches one grid cell's views so rebinding skips findViewById.
     */
    private static class ViewHolder {
        ImageView image;
        TextView name;
        TextView price;
    }

}
