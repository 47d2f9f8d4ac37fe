/*
 * Shows the tracking history of one shipment. Intent extras give the carrier name and tag, the
 * order number and the tracking number. loadData fetches the tracking JSON through
 * NetUtils.getExpress and, separately, looks up the carrier's logo in ECPostCompany by name. Each
 * tracking entry is inflated as an item_flow row and appended to the mListView container; the
 * first row gets a larger selected dot and the last row's bottom line is hidden.
 */
package com.obbevik.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.common.NetUtils;
import com.obbevik.item.FlowModel;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.List;

import org.apache.http.Header;

/**
 * 物流信息界面
 * 
 */
public class FlowInfoActivity extends BaseActivity {
	private LinearLayout mListView; // 物流记录容器
	private TitleRelativeLayout titleBar;
	private ListView mGoodsList; // 商品列表
	private String companyName,companyTag;
	private ImageView flowImage;

	private String postNumber;
	private TextView postStatus;
	private TextView posyNum;
	private TextView postCom;

	private String orderNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_info);

		postStatus = (TextView) findViewById(R.id.postStatus);
		posyNum = (TextView) findViewById(R.id.posyNum);
		postCom = (TextView) findViewById(R.id.postCom);
		flowImage = (ImageView) findViewById(R.id.flowImage);
		titleBar = (TitleRelativeLayout) findViewById(R.id.titleBar);
		titleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView = (LinearLayout) findViewById(R.id.mListView);
		mGoodsList = (ListView) findViewById(R.id.mGoodsList);
		// getExtras must be non-null; a missing key leaves the field null, and companyName is also
		// the key for the logo query.
		companyName = getIntent().getExtras().getString("companyName");
		companyTag = getIntent().getExtras().getString("companyTag");
		orderNum = getIntent().getExtras().getString("orderNum");
		postNumber = getIntent().getExtras().getString("postNumber");
		posyNum.setText("运单编号：" + postNumber);
		postCom.setText(companyName);
		loadData();
	}

	private void loadData() {
		NetUtils.getExpress(getIntent().getExtras().getString("companyTag"),
				postNumber, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
						// The bytes are decoded with the platform default charset before Gson maps
						// them onto FlowModel.
						Gson gson = new Gson();
						String json = new String(bytes);
						FlowModel model = gson.fromJson(json, FlowModel.class);
						// errCode 0 means the lookup succeeded; any other value shows the failure
						// status and adds no rows.
						if (model.getErrCode() == 0) {
							postStatus.setText("物流状态："
									+ getFlowStatus(model.getStatus()));
							// position counts rows so the first and last can be styled; with a
							// single entry, both branches apply to the same row.
							int position = 0;
							for (FlowModel.Data data : model.getData()) {
								final View view = LayoutInflater.from(
										getApplication()).inflate(
										R.layout.item_flow, null);
								TextView content = (TextView) view
										.findViewById(R.id.content);
								TextView time = (TextView) view
										.findViewById(R.id.time);
								// 第一条记录使用选中的圆点
								if (position == 0) {
									ImageView image = (ImageView) view
											.findViewById(R.id.image);
									image.setBackgroundResource(R.drawable.flow_selected);
									RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) image
											.getLayoutParams();
									lp.height = MainUtils.dp2px(
											getApplication(), 15);
									lp.width = MainUtils.dp2px(
											getApplication(), 15);
									// px * -1 / 2 shifts the enlarged dot left by half its width:
									// 45 px gives -22, because integer division truncates toward
									// zero.
									lp.leftMargin = MainUtils.dp2px(
											getApplication(), 15) * -1 / 2;
								}
								// 最后一条记录隐藏底部连线
								if (position == model.getData().size() - 1) {
									view.findViewById(R.id.bottomLine)
											.setVisibility(View.GONE);
								}
								content.setText(data.content);
								time.setText(data.time);
								position++;
								// Rows are appended, so the order on screen matches the order of
								// getData.
								mListView.addView(view);

							}

						} else {
							postStatus.setText("物流状态：查询失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] bytes,
							Throwable throwable) {

					}
				});
		AVQuery<AVObject> query = AVQuery.getQuery("ECPostCompany");
		query.whereEqualTo("companyName", companyName);
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null) {
					if (list != null && list.size() > 0) {
						// Only the first matching carrier is used, and only when it has a logo
						// file; errors or no match leave flowImage unchanged.
						if (list.get(0).getAVFile("logo") != null) {
							MainUtils.showImage(flowImage, list.get(0)
									.getAVFile("logo").getUrl(), true);
						}
					}
				}

			}
		});
	}

	/**
	 * Maps status codes 1 to 7 onto their labels; any other value reads as query failed, the same
	 * text shown for a nonzero errCode.
	 */
	private String getFlowStatus(int i) {
		String status = "";
		switch (i) {
		case 1:
			status = "暂无记录";
			break;
		case 2:
			status = "在途中";
			break;
		case 3:
			status = "派送中";
			break;
		case 4:
			status = "已签收";
			break;
		case 5:
			status = "拒收";
			break;
		case 6:
			status = "疑难件";
			break;
		case 7:
			status = "退回";
			break;
		default:
			status = "查询失败";
			break;
		}
		return status;
	}

}
