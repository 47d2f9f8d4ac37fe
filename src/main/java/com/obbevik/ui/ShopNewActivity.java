/*
 * Shows one of four product lists from the "ECGoods" backend class in a grid, chosen by the
 * integer "SortShop" extra of the launching intent, with the title text taken from the "shopName"
 * extra. onCreate reads both extras and dispatches to one loader. Each loader runs an asynchronous
 * query; in its callback it turns each returned record into a NewShopModel, replaces the shared
 * strList field and installs a fresh adapter on the grid. Tapping a cell's image opens
 * ShopActivity with that row's goods id and store id. A SortShop value outside 1–4 starts no
 * query, so the grid stays empty.
 */
package com.obbevik.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

public class ShopNewActivity extends Activity{
	private TitleRelativeLayout mtitleNewShop;//标题栏
	private GridView mNewShop;
	private int SortShop;//要加载哪一类商品列表
	/**
	 * Replaced wholesale by every successful query callback; adapter rows and click handlers read
	 * this field when they run, so they always see the list assigned last.
	 */
	private ArrayList<NewShopModel> strList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_new);
		mtitleNewShop=(TitleRelativeLayout) findViewById(R.id.mtitleNewShop);
		// getExtras() must not be null, so the launching intent has to carry extras; a missing
		// "SortShop" key reads as 0, which matches no branch below.
		mtitleNewShop.setText(getIntent().getExtras().getString("shopName"));
		SortShop =getIntent().getExtras().getInt("SortShop");
		// The whole title bar acts as a back button: any click on it closes this screen.
		mtitleNewShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mNewShop=(GridView) findViewById(R.id.mNewShop);
		if(SortShop==1){
			setload_one();
		}else if(SortShop==2){
			setload_two();
		}else if(SortShop==3){
			// Only lists 3 and 4 recolor the title bar with the animation_text_bg color resource
			// before loading.
			mtitleNewShop.setBackgroundResource(R.color.animation_text_bg);
			setload_three();
		}else if(SortShop==4){
			mtitleNewShop.setBackgroundResource(R.color.animation_text_bg);
			setload_four();
		}
	}
	/**
	 * goodType为0、type为0的商品
	 */
	public  void setload_one(){
		AVQuery<AVObject> mshopQuery = AVQuery.getQuery("ECGoods");
		// With CACHE_THEN_NETWORK the callback can run twice, once with cached results and once
		// with network results; each run rebuilds strList and the adapter, so the grid refreshes
		// in place.
		mshopQuery.setCachePolicy(AVQuery.CachePolicy.CACHE_THEN_NETWORK);
		// Fetching the store pointer together with the goods lets the callback read the store's
		// objectId without a second query.
		mshopQuery.include("store");//包含店铺
		mshopQuery.whereEqualTo("goodType",0);
		mshopQuery.whereEqualTo("type",0);
		mshopQuery.findInBackground(new FindCallback<AVObject>() {
	  		 @Override
	  		 public void done(List<AVObject> list, AVException e) {
	  		     // On an error, a null list or zero results nothing is changed, so the grid keeps
	  		     // whatever adapter it already had, or stays empty on first load.
	  		     if(e==null &&(null!=list)&&list.size()>0){
	  		    	 strList=new ArrayList<NewShopModel>();
	  		    	for(AVObject avobject:list){
	  		    		if(avobject!=null){
	  		    		NewShopModel model=new NewShopModel();
	  		    		// In this list every field is guarded; a record missing a value leaves the
	  		    		// matching NewShopModel field at its default instead of failing.
	  		    		if(avobject.getAVFile("goodsBanner")!=null){
	  		    			model.setShopBanner(avobject.getAVFile("goodsBanner").getUrl());
	  		    		}
	  		    		if(avobject.getString("name")!=null){
	  		    			model.setShopName(avobject.getString("name"));
	  		    		}
	  		    		// Presence is tested with getNumber before the value is read as a double
	  		    		// and formatted by StringUtils.setDoublePrice.
	  		    		if(avobject.getNumber("sellPrice")!=null){
	  		    			model.setShopPrice(StringUtils.setDoublePrice(avobject.getDouble("sellPrice")));
	  		    		}
	  		    		if(avobject.getObjectId()!=null){
	  		    			model.setShopId(avobject.getObjectId());
	  		    			// The store id is copied only when the record also has an objectId.
	  		    			if(avobject.getAVObject("store")!=null){
	  		    				model.setStoreId(avobject.getAVObject("store").getObjectId());
	  		    			}
	  		    		}
	  		    		strList.add(model);
	  		    	  }
	  		    	}
		  	    	 mNewShop.setAdapter(new TedoBaseAdapter<NewShopModel>(ShopNewActivity.this, strList) {
	  		 			@Override
	  		     		public View getItemView(final int position, View convertView, ViewGroup rootView) {
	  		 				ViewHolder viewHolder;
	  		 				// View recycling: a cell is inflated and tagged with a new ViewHolder
	  		 				// only when the grid offers no reusable view; otherwise the cached
	  		 				// child views are taken from the tag.
	  		 				if (convertView == null) {
	  		 					viewHolder = new ViewHolder();
	  		 					convertView = mInflate.inflate(R.layout.item_flash_buy,null);
	  		 					viewHolder.image = (ImageView) convertView.findViewById(R.id.item_shop_image);
	  		 				    viewHolder.name = (TextView) convertView.findViewById(R.id.item_shop_name);
	  		 				    viewHolder.price = (TextView) convertView.findViewById(R.id.item_shop_price);
	  		 					convertView.setTag(viewHolder);
	  		 				} else {
	  		 					viewHolder = (ViewHolder) convertView.getTag();
	  		 				}
	  		 				// A flat color placeholder is set first so that a recycled cell does
	  		 				// not keep showing the previous row's banner while showImage loads the
	  		 				// new one.
	  		 				ColorDrawable gray = new ColorDrawable(Color.parseColor("#abcdef"));
	  		 			    viewHolder.image.setImageDrawable(gray);
	  		 			    viewHolder.name.setText(strList.get(position).getShopName());
	  		 				// Concatenating with an empty string makes the argument a String, so
	  		 				// the text overload of setText is used whatever type the price getter
	  		 				// returns.
	  		 				viewHolder.price.setText(strList.get(position).getShopPrice()+"");
	  		 				MainUtils.showImage(viewHolder.image,strList.get(position).getShopBanner(), true);
	  						// The listener is replaced on every bind and captures this bind's
	  						// position, so a recycled cell opens the row it currently shows.
	  						viewHolder.image.setOnClickListener(new View.OnClickListener() {
	  								@Override
	  								public void onClick(View v) {
	  									final Intent intent = new Intent();
										intent.setClass(ShopNewActivity.this,ShopActivity.class);
										intent.putExtra("gid", strList.get(position).getShopId());
										intent.putExtra("storeId", strList.get(position).getStoreId());
										startActivity(intent);
	  								}
	  						});
	  		 				return convertView;
	  		 			}
	  		 	   });
	  		     }
	  		   }
	  	 });
	}
	/**
	 * 最热排行
	 */
	public  void setload_two(){
		AVQuery<AVObject> mshopQuery = AVQuery.getQuery("ECGoods");
		// The hot ranking takes every goods record whose goodType is not 1, sorted by soldNum from
		// highest to lowest; no cache policy is set, so the query's default applies.
		mshopQuery.whereNotEqualTo("goodType", 1);
		mshopQuery.orderByDescending("soldNum");//最热排行
		mshopQuery.include("store");//包含店铺
		mshopQuery.findInBackground(new FindCallback<AVObject>() {
	  		 @Override
	  		 public void done(List<AVObject> list, AVException e) {
	  		     if(e==null &&(null!=list)&&list.size()>0){
	  		    	 strList=new ArrayList<NewShopModel>();
	  		    	for(AVObject avobject:list){
	  		    		// Unlike list one, name and objectId are copied without checks, so missing
	  		    		// values pass through as whatever the getters return.
	  		    		NewShopModel model=new NewShopModel();
	  		    		if(avobject.getAVFile("goodsBanner")!=null){
	  		    			model.setShopBanner(avobject.getAVFile("goodsBanner").getUrl());
	  		    		}
	  		    		model.setShopName(avobject.getString("name"));
	  		    		// Status 4 selects the flash price: a record with status 4, flashPrice 9.9
	  		    		// and sellPrice 19.9 shows the formatted 9.9, while any other status shows
	  		    		// the formatted sellPrice.
	  		    		if(avobject.getInt("status")==4){//状态为4时显示闪购价
	  		    			model.setShopPrice(StringUtils.setDoublePrice(avobject.getDouble("flashPrice")));
	  		    		}else{
	  		    		    model.setShopPrice(StringUtils.setDoublePrice(avobject.getDouble("sellPrice")));
	  		    		}
	  		    		model.setShopId(avobject.getObjectId());
	  		    		if(avobject.getAVObject("store")!=null){
	  		    		model.setStoreId(avobject.getAVObject("store").getObjectId());//店铺Id
	  		    		}
	  		    		strList.add(model);
	  		    	}
		  	    	 // This adapter is built with the application context, while the other three
		  	    	 // lists pass the activity.
		  	    	 mNewShop.setAdapter(new TedoBaseAdapter<NewShopModel>(ShopNewActivity.this.getApplication(), strList) {
	  		 			@Override
	  		     		public View getItemView(final int position, View convertView, ViewGroup rootView) {
	  		 				ViewHolder viewHolder;
	  		 				if (convertView == null) {
	  		 					viewHolder = new ViewHolder();
	  		 					convertView = mInflate.inflate(R.layout.item_flash_buy,null);
	  		 					viewHolder.image = (ImageView) convertView.findViewById(R.id.item_shop_image);
	  		 				    viewHolder.name = (TextView) convertView.findViewById(R.id.item_shop_name);
	  		 				    viewHolder.price = (TextView) convertView.findViewById(R.id.item_shop_price);
	  		 					convertView.setTag(viewHolder);
	  		 				} else {
	  		 					viewHolder = (ViewHolder) convertView.getTag();
	  		 				}
	  		 				ColorDrawable gray = new ColorDrawable(Color.parseColor("#abcdef"));
	  		 			    viewHolder.image.setImageDrawable(gray);
	  		 			    viewHolder.name.setText(strList.get(position).getShopName());
	  		 				viewHolder.price.setText(strList.get(position).getShopPrice()+"");
	  		 				// The click listener is attached before the image load here; the order
	  		 				// does not affect the result.
	  		 				viewHolder.image.setOnClickListener(new View.OnClickListener() {
  								@Override
  								public void onClick(View v) {
  									final Intent intent = new Intent();
									intent.setClass(ShopNewActivity.this,ShopActivity.class);
									intent.putExtra("gid", strList.get(position).getShopId());
									intent.putExtra("storeId", strList.get(position).getStoreId());
									startActivity(intent);
  								}
  						   });
	  		 				MainUtils.showImage(viewHolder.image, strList.get(position).getShopBanner(), true);
	  		 				return convertView;
	  		 			}
	  		 	   });    
	  		     }
	  		   }
	  	 });
	}
	
	/**
	 * 最新商品
	 */
	public  void setload_three(){
		// The newest list takes goods with goodType 1 and type 0, ordered by updatedAt so the most
		// recently changed record comes first.
		AVQuery<AVObject> mshopQuery = AVQuery.getQuery("ECGoods");
		mshopQuery.include("store");//包含店铺
		mshopQuery.orderByDescending("updatedAt");//降序
		mshopQuery.whereEqualTo("goodType",1);
		mshopQuery.whereEqualTo("type",0);
		mshopQuery.findInBackground(new FindCallback<AVObject>() {
	  		 @Override
	  		 public void done(List<AVObject> list, AVException e) {
	  		     if(e==null &&(null!=list)&&list.size()>0){
	  		    	 strList=new ArrayList<NewShopModel>();
	  		    	for(AVObject avobject:list){
	  		    		NewShopModel model=new NewShopModel();
	  		    		// Every matching record must carry a goodsBanner file and a store pointer,
	  		    		// since both are dereferenced here without a null check.
	  		    		model.setShopBanner(avobject.getAVFile("goodsBanner").getUrl());
	  		    		model.setShopName(avobject.getString("name"));
	  		    		model.setShopPrice(StringUtils.setDoublePrice(avobject.getDouble("sellPrice")));
	  		    		model.setShopId(avobject.getObjectId());
	  		    		model.setStoreId(avobject.getAVObject("store").getObjectId());
	  		    		strList.add(model);
	  		    	  }
	  		    	 mNewShop.setAdapter(new TedoBaseAdapter<NewShopModel>(ShopNewActivity.this, strList) {
	  		 			@Override
	  		     		public View getItemView(final int position, View convertView, ViewGroup rootView) {
	  		 				ViewHolder viewHolder;
	  		 				if (convertView == null) {
	  		 					viewHolder = new ViewHolder();
	  		 					// Lists 3 and 4 inflate item_animation_goods, while lists 1 and 2
	  		 					// inflate item_flash_buy; all of these ids are looked up in the
	  		 					// inflated cell.
	  		 					convertView = mInflate.inflate(R.layout.item_animation_goods,null);
	  		 					viewHolder.image = (ImageView) convertView.findViewById(R.id.item_shop_image);
	  		 				    viewHolder.name = (TextView) convertView.findViewById(R.id.item_shop_name);
	  		 				    viewHolder.price = (TextView) convertView.findViewById(R.id.item_shop_price);
	  		 					convertView.setTag(viewHolder);
	  		 				} else {
	  		 					viewHolder = (ViewHolder) convertView.getTag();
	  		 				}
	  		 			    viewHolder.name.setText(strList.get(position).getShopName());
	  		 				viewHolder.price.setText(strList.get(position).getShopPrice()+"");
	  		 				ColorDrawable gray = new ColorDrawable(Color.parseColor("#abcdef"));
	  		 			    viewHolder.image.setImageDrawable(gray);
	  		 				MainUtils.showImage(viewHolder.image,strList.get(position).getShopBanner(), true);
	  		 			  viewHolder.image.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									final Intent intent = new Intent();
									intent.setClass(ShopNewActivity.this,ShopActivity.class);
									intent.putExtra("gid", strList.get(position).getShopId());
									intent.putExtra("storeId", strList.get(position).getStoreId());
									startActivity(intent);
								}
						   });
	  		 				return convertView;
	  		 			}
	  		 	   });  
	  		     }
	  		   }
	  	 });
	}
	/**
	 * goodType为1、type为1的预定商品
	 */
	public  void setload_four(){
		// The preorder list takes goods with goodType 1 and type 1, with no sort order, and relies
		// on the same banner and store fields as list three.
		AVQuery<AVObject> mshopQuery = AVQuery.getQuery("ECGoods");
		mshopQuery.include("store");//包含店铺
		mshopQuery.whereEqualTo("goodType",1);
		mshopQuery.whereEqualTo("type",1);
		mshopQuery.findInBackground(new FindCallback<AVObject>() {
	  		 @Override
	  		 public void done(List<AVObject> list, AVException e) {
	  		     if(e==null &&(null!=list)&&list.size()>0){
	  		    	 strList=new ArrayList<NewShopModel>();
	  		    	for(AVObject avobject:list){
	  		    		NewShopModel model=new NewShopModel();
	  		    		model.setShopBanner(avobject.getAVFile("goodsBanner").getUrl());
	  		    		model.setShopName(avobject.getString("name"));
	  		    		model.setShopPrice(StringUtils.setDoublePrice(avobject.getDouble("sellPrice")));
	  		    		model.setShopId(avobject.getObjectId());
	  		    		model.setStoreId(avobject.getAVObject("store").getObjectId());
	  		    		strList.add(model);
	  		    	  }
	  		    	 mNewShop.setAdapter(new TedoBaseAdapter<NewShopModel>(ShopNewActivity.this, strList) {
	  		 			@Override
	  		     		public View getItemView(final int position, View convertView, ViewGroup rootView) {
	  		 				ViewHolder viewHolder;
	  		 				if (convertView == null) {
	  		 					viewHolder = new ViewHolder();
	  		 					convertView = mInflate.inflate(R.layout.item_animation_goods,null);
	  		 					viewHolder.image = (ImageView) convertView.findViewById(R.id.item_shop_image);
	  		 				    viewHolder.name = (TextView) convertView.findViewById(R.id.item_shop_name);
	  		 				    viewHolder.price = (TextView) convertView.findViewById(R.id.item_shop_price);
	  		 				    // The marker label is filled only when a cell is first inflated,
	  		 				    // because every row of this list shows the same text and
	  		 				    // background and a recycled cell keeps them.
	  		 				    viewHolder.item_shop_marked = (TextView) convertView.findViewById(R.id.item_shop_marked);
	  		 				    viewHolder.item_shop_marked.setText("预定");
	  		 				    viewHolder.item_shop_marked.setBackgroundResource(R.drawable.mshop_delete);
	  		 					convertView.setTag(viewHolder);
	  		 				} else {
	  		 					viewHolder = (ViewHolder) convertView.getTag();
	  		 				}
	  		 				
	  		 			    viewHolder.name.setText(strList.get(position).getShopName());
	  		 				viewHolder.price.setText(strList.get(position).getShopPrice()+"");
	  		 			   
	  		 				// This list sets no placeholder drawable before the image load, unlike
	  		 				// the other three.
	  		 				MainUtils.showImage(viewHolder.image,strList.get(position).getShopBanner(), true);
	  		 			  viewHolder.image.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
		  		 					final Intent intent = new Intent();
		  							intent.setClass(ShopNewActivity.this,ShopActivity.class);
		  							intent.putExtra("gid", strList.get(position).getShopId());
		  							intent.putExtra("storeId", strList.get(position).getStoreId());
		  							// Only the preorder list adds the "adv" flag to the intent for
		  							// ShopActivity; the other lists send just the goods id and
		  							// store id.
		  							intent.putExtra("adv", true);
		  							startActivity(intent);
								}
						   });
	  		 				return convertView;
	  		 			}
	  		 	   });  
	  		     }
	  		   }
	  	 });
	   
	}
	
	
	/**
	 * Caches a cell's child views in its tag so that rebinding a recycled cell skips findViewById;
	 * item_shop_marked is only assigned by the preorder list and stays null in the others.
	 */
	private static class ViewHolder {
		ImageView image;
        TextView name,price;
        TextView item_shop_marked;
    }
	
}
