/*
 * Lists the JYGoods records of one category, newest first, in a grid whose title is the category
 * name. onCreate binds the views, then passes the mainCate intent extra to sortFromPrice.
 * sortFromPrice shows a wait dialog and queries on a background thread. The result is stored as
 * the first entry of listsModels and read back in onPostExecute to build a GoodsAdapter. Clicking
 * the title bar closes the screen.
 */
package com.obbevik.ui.samecity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVQuery;
import com.obbevik.R;
import com.obbevik.adapter.GoodsAdapter;
import com.obbevik.item.JYGoodsModel;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.GridViewForScrollView;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class TsCityShopActivity extends Activity {
	
	private GridViewForScrollView priceFilterGrid;
	private LinearLayout priceSort;
	private TitleRelativeLayout title_citi_bar;
	private boolean isAddFirst=true;
	
	private List<List<JYGoodsModel>> listsModels;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ts_city_shop);
		iniView();
		// Both values come from getExtras(), so the launching intent must carry a bundle holding
		// mainCate and cateName.
		sortFromPrice(getIntent().getExtras().getString("mainCate"));
		title_citi_bar.setText(getIntent().getExtras().getString("cateName"));
		title_citi_bar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		
	}

	public void iniView(){
		
		priceFilterGrid=(GridViewForScrollView) findViewById(R.id.priceFilterGrid);
		
		title_citi_bar=(TitleRelativeLayout) findViewById(R.id.title_citi_bar);
	}
	 private void sortFromPrice(final String mainCate){
	    	final Dialog dialogz=MainUtils.showWaitDialog(TsCityShopActivity.this);
	    	dialogz.show();
	    	// listsModels is recreated before the task starts, so onPostExecute sees only the
	    	// result of this call.
	    	listsModels=new ArrayList<List<JYGoodsModel>>();
	    	new AsyncTask<Void, Void, Exception>(){

				@Override
				protected Exception doInBackground(Void... params) {
					try {
						AVQuery<JYGoodsModel> query=AVQuery.getQuery("JYGoods");
						query.include("images");
						query.whereExists("owner");
						query.whereEqualTo("goodType", 2);
						query.orderByDescending("createdAt");
						// whereContains makes cateObjectId a substring match against mainCate, not
						// an exact comparison.
						query.whereContains("cateObjectId", mainCate);
						
						List<JYGoodsModel> models=query.find();
						// Only a non-empty result is stored. A null or empty list leaves
						// listsModels empty, and onPostExecute then shows the not-found toast.
						if (models!=null&&models.size()>0) {
							listsModels.add(models);
							dialogz.dismiss();
						}else{
							dialogz.dismiss();
						}
					} catch (Exception e) {
							// The exception is printed and then dropped, and doInBackground
							// returns null in every case. A failed query therefore takes the same
							// not-found path as an empty result, not the error-toast branch.
							e.printStackTrace();
					}
					return null;
				}
				protected void onPostExecute(Exception result) {
					super.onPostExecute(result);
					// The dialog may already have been dismissed in doInBackground. This call also
					// covers the exception path, where it was not.
					dialogz.dismiss();
					if (result!=null) {
						MainUtils.showToast(TsCityShopActivity.this, result.getLocalizedMessage());
					}else{
						if (listsModels!=null&&listsModels.size()>0) {
							priceFilterGrid.setAdapter(new GoodsAdapter(TsCityShopActivity.this,listsModels.get(0)));

						}else{
							MainUtils.showToast(TsCityShopActivity.this, "没有找到相关内容");
						}
						
					}
					
				}
	    		
	    	}.execute();
	    }
}
