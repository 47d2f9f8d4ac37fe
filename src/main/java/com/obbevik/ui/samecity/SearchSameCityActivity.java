/*
 * Searches JYGoods records whose city or name contains the typed text, and shows the matches in a
 * grid. The search button in the title bar checks that the trimmed text is non-empty before
 * calling load. load shows a wait dialog and runs an OR query on a background thread. Back on the
 * UI thread it dismisses the dialog, then either shows the error as a toast or fills the grid with
 * a GoodsAdapter. The query result passes between the two threads through the jyGoodsModels field.
 */
package com.obbevik.ui.samecity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVQuery;
import com.obbevik.R;
import com.obbevik.adapter.GoodsAdapter;
import com.obbevik.item.JYGoodsModel;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.GridViewForScrollView;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchSameCityActivity extends Activity {

	
	private EditText editText;
	private GridViewForScrollView sameFilterGrid;
	List<JYGoodsModel> jyGoodsModels;
	private TitleRelativeLayout mTitleCityBar;
	private List<List<JYGoodsModel>> listsModels;
	private Dialog dialog;
	private Boolean blog=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_same_city);
		
		editText=(EditText) findViewById(R.id.editText);
		sameFilterGrid=(GridViewForScrollView) findViewById(R.id.sameFilterGrid);
		mTitleCityBar=(TitleRelativeLayout) findViewById(R.id.mTitleCityBar);
		
		mTitleCityBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The empty check trims the text, but the query uses the untrimmed text, so leading and
		// trailing spaces still take part in the match.
		mTitleCityBar.addTextView("搜索", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!editText.getText().toString().trim().equals("")){
					load();
				}else{
					MainUtils.showToast(getApplication(),"输入内容不能为空");
				}
				
			}
		});
		
		
	}

	private void load() {
		listsModels = new ArrayList<List<JYGoodsModel>>();
		
		new AsyncTask<Void, Void, Exception>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = MainUtils.showWaitDialog(SearchSameCityActivity.this);
				dialog.show();
					
			}
			
			@Override
			protected Exception doInBackground(Void... params) {
				try{
					// There are two sub-queries on the same class, one on city and one on name.
					// whereContains matches a substring, so a partial city or goods name still
					// finds records.
					AVQuery<JYGoodsModel> lup=AVQuery.getQuery("JYGoods");
					lup.whereContains("city", editText.getText().toString());
					AVQuery<JYGoodsModel> lup2=AVQuery.getQuery("JYGoods");
					lup2.whereContains("name", editText.getText().toString());
					
					List<AVQuery<JYGoodsModel>> lds=new ArrayList<AVQuery<JYGoodsModel>>();
					lds.add(lup);
					lds.add(lup2);
					
					// match either the city or the name
					AVQuery<JYGoodsModel> mainQuery=AVQuery.or(lds);
					// These constraints are added after AVQuery.or, so they apply to the combined
					// query: each match must also have an owner and goodType 2. owner and images
					// are included so the records arrive with those objects.
					mainQuery.whereExists("owner");
					mainQuery.include("owner");
					mainQuery.include("images");
					mainQuery.whereEqualTo("goodType", 2);
						
			
					// find is blocking, which is why it runs inside doInBackground. A failure is
					// returned as the task result rather than thrown.
					jyGoodsModels=mainQuery.find();
					
					blog=true;
					
				}catch(Exception e){
					e.printStackTrace();
					return e;
				}
				return null;
			}
			
			protected void onPostExecute(Exception result) {
				super.onPostExecute(result);
				dialog.dismiss();
				// A non-null result means the query threw; in that case jyGoodsModels is not read.
				if(result!=null){
					MainUtils.showToast(SearchSameCityActivity.this, result.getLocalizedMessage());
				}
				else{
					// An empty result still sets an adapter, so the items from an earlier search
					// are replaced by an empty grid.
					if(jyGoodsModels.size()==0){
						MainUtils.showToast(getApplication(),"没有搜索到你要的内容");
					}
					sameFilterGrid.setAdapter(new GoodsAdapter(SearchSameCityActivity.this, jyGoodsModels));
				}
				
				
			}
			
		}.execute();
	}
}
