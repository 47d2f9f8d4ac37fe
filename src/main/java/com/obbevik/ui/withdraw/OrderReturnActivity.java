/*
 * Loads one order from the "ECOrder" class together with its return record from "ECOrderReturn",
 * fills a detail screen with receiver, goods, postage and return-shipment data, and then offers
 * one action chosen by the order's numeric status. onCreate binds the views and reads the order
 * id, then calls loadData. loadData runs a query and then a background task that builds orderModel
 * and shopModels; its onPostExecute renders them and calls updateButton. updateButton must run
 * only after orderObject, returnObject and status are set, because its click handlers save both
 * objects. A successful action, or the back icon after one, returns result code 400 to the caller.
 */
package com.obbevik.ui.withdraw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.common.OrderUtils;
import com.obbevik.common.PushUtils;
import com.obbevik.common.StringUtils;
import com.obbevik.item.JYGoodsModel;
import com.obbevik.item.NewCartItem;
import com.valderio.consult.model.ShopCartModel;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class OrderReturnActivity extends BaseActivity {

	private TitleRelativeLayout titleBar;

	private RelativeLayout progressLayout;

	/**
	 * Both records are null until loadData's background task assigns them. The updateButton
	 * handlers write to them later, so they are shared between loading and the actions.
	 */
	private AVObject orderObject;
	private AVObject returnObject;
	/**
	 * One entry per item in the order's "commodities" list, built off the UI thread and rendered
	 * in onPostExecute.
	 */
	ArrayList<ShopCartModel> shopModels;
	private LinearLayout llPost;
	private String orderId;
	private OrderModel orderModel;
	private TextView mNameReceiving, mPhoneReceiving, mAddressReceiving,
			mOrderID, mOrderMoney, mPostage, mExpressCompany, mExpressID,
			mReasonRrturnGoods;
	private LinearLayout mGoodsMessage;
	private Button agreeReturn;

	/**
	 * Copied from the order's "status" in loadData; it selects the branch in updateButton (3, 4,
	 * 5, or 6 to 8).
	 */
	private int status;
	
	/**
	 * Becomes true only after a save succeeds, so the back icon reports code 400 only when
	 * something was changed.
	 */
	private boolean isReFlash=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_order);

		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		agreeReturn = (Button) findViewById(R.id.agreeReturn);
		mReasonRrturnGoods = (TextView) findViewById(R.id.mReasonRrturnGoods);
		mExpressID = (TextView) findViewById(R.id.mExpressID);
		mExpressCompany = (TextView) findViewById(R.id.mExpressCompany);
		mGoodsMessage = (LinearLayout) findViewById(R.id.mGoodsMessage);
		mOrderID = (TextView) findViewById(R.id.mOrderID);
		mAddressReceiving = (TextView) findViewById(R.id.mAddressReceiving);
		mPhoneReceiving = (TextView) findViewById(R.id.mPhoneReceiving);
		mNameReceiving = (TextView) findViewById(R.id.mNameReceiving);
		mPostage = (TextView) findViewById(R.id.mPostage);
		mOrderMoney = (TextView) findViewById(R.id.mOrderMoney);
		titleBar = (TitleRelativeLayout) findViewById(R.id.titleBar);
		llPost = (LinearLayout) findViewById(R.id.llPost);
		// Callers must start this activity with an "orderId" string extra. It is the only key used
		// to find the order.
		orderId = getIntent().getExtras().getString("orderId");
		titleBar.setImageOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isReFlash){
					Intent intent = new Intent();
					setResult(400, intent);
				}
				finish();
			}
		});
		// Views are bound before loading starts, because both callbacks write into them.
		loadData();
	}

	/**
	 * For status 3, the button accepts the return: the order moves to 4 and returnStatus to 1. For
	 * status 5, it accepts the refund: the order moves to 6 and returnStatus to 3. Status 4 hides
	 * the button and the post panel; 6 to 8 hide only the button. Any other value leaves the
	 * layout's default button in place with no click handler.
	 */
	private void updateButton() {

		if (status == 3) {
			agreeReturn.setText("同意退货");
			llPost.setVisibility(View.GONE);
			agreeReturn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The two saves run one after the other. If the order save throws, the return
					// record is not written. If the return save throws after the order save, the
					// order stays at 4. On any failure the screen stays open with no message.
					new AsyncTask<Void, Void, Exception>() {

						protected Exception doInBackground(Void... params) {
							try {
								orderObject
										.put("status", 4);
								orderObject.save();
								returnObject.put("returnStatus",
										1);
								returnObject.save();
							} catch (AVException e) {
								return e;
							}
							return null;
						}

						protected void onPostExecute(Exception result) {
							super.onPostExecute(result);
							if (result == null) {
								// The alert text is built for the new status 4 and pushed to the
								// order's "owner" user.
								String[] msg = PushUtils.getAlter(orderObject,
										4,
										null, null,null);
								PushUtils.pushOrderMessage(orderObject.getAVUser("owner"),msg);
								isReFlash=true;
								Intent intent = new Intent();
								setResult(400, intent);
								finish();
							}
						};
					}.execute();
				}
			});
		} else if (status == 4) {
			agreeReturn.setVisibility(View.GONE);
			llPost.setVisibility(View.GONE);

		} else if (status == 5) {
			llPost.setVisibility(View.VISIBLE);
			agreeReturn.setText("同意退款");
			agreeReturn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabling the button stops a second tap from starting another refund while
					// this one runs. The failure branch below turns it back on.
					agreeReturn.setEnabled(false);

					new AsyncTask<Void, Void, Exception>() {

						protected Exception doInBackground(Void... params) {
							try {
								orderObject
										.put("status", 6);
								orderObject.save();
								returnObject.put("returnStatus",
										3);
								returnObject.save();
								// Money is reduced from "soldUser" only for orders with no "store"
								// pointer, using the return's "returnTotal" as the amount.
								if (orderObject.getAVObject("store") == null) {
									OrderUtils.reduceMoney(orderObject.getAVUser("soldUser"), returnObject.getDouble("returnTotal"));
								}
							} catch (AVException e) {
								return e;
							}
							return null;
						}

						protected void onPostExecute(Exception result) {
							super.onPostExecute(result);
							if (result == null) {
								isReFlash=true;
								// Unlike the status 4 message, this one also carries the refund
								// amount "returnTotal".
								String[] msg = PushUtils.getAlter(orderObject,
										6,
										null, null,returnObject.getDouble("returnTotal"));
								PushUtils.pushOrderMessage(orderObject.getAVUser("owner"),msg);
								Intent intent = new Intent();
								setResult(400, intent);
								finish();
							} else {
								agreeReturn.setEnabled(true);
							}
						};
					}.execute();
				}
			});
		} else if (status == 6
				|| status == 7
				|| status == 8) {
			agreeReturn.setVisibility(View.GONE);
		}
	}

	/**
	 * The include calls load the pointed-to objects in the same query, so later getAVObject calls
	 * return filled objects. If the query fails or finds nothing, no branch runs and the progress
	 * overlay stays visible.
	 */
	private void loadData() {
		progressLayout.setVisibility(View.VISIBLE);
		AVQuery<AVObject> orders = AVQuery.getQuery("ECOrder");
		orders.include("postInfo");
		orders.include("postCompany");
		orders.include("commodities");
		orders.include("store");
		orders.include("soldUser");
		orders.include("owner");
		orders.whereEqualTo("objectId", orderId);
		orders.findInBackground(new FindCallback<AVObject>() {
			public void done(final List<AVObject> orders, AVException e) {
				if (e == null) {
					if (orders != null && orders.size() > 0) {
						new AsyncTask<Void, Void, Exception>() {

							protected Exception doInBackground(Void... params) {
								try {
									// Filtering on objectId means at most one order comes back, so
									// the first result is taken.
									orderObject = orders.get(0);
									// status is written here on the background thread. It is read
									// by updateButton only after onPostExecute, on the UI thread.
									status = orderObject.getInt("status");
									AVQuery<AVObject> return_query = AVQuery
											.getQuery("ECOrderReturn");
									return_query.include("returnPostCom");
									return_query.whereEqualTo("order",
											orderObject);
									// With no matching return record, get(0) throws. The catch
									// below turns that into a toast, and the button is never set
									// up.
									returnObject = return_query.find()
											.get(0);

									orderModel = new OrderModel();
									List<AVObject> shopObjects = orderObject
											.getList("commodities");
									orderModel.setOrderStatus(orderObject
											.getInt("status"));
									orderModel.setOrderNum(orderObject
											.getString("orderNum"));
									// Concatenation keeps Java's default double text, so 12.5
									// becomes "12.5". The postage, by contrast, goes through
									// setDoublePrice.
									orderModel.setTotal(orderObject
											.getDouble("total") + "");
									if (orderObject.getAVObject("postInfo") != null) {
										orderModel
												.setAddressName(orderObject
														.getAVObject("postInfo")
														.getString("postContact"));
										orderModel
												.setAddressPhone(orderObject
														.getAVObject("postInfo")
														.getString("postMobile"));
										String province = orderObject
												.getAVObject("postInfo")
												.getString("postProvince");
										String city = orderObject
												.getAVObject("postInfo")
												.getString("postCity");
										String qu = orderObject
												.getAVObject("postInfo")
												.getString("postZone");
										String postAddr = orderObject
												.getAVObject("postInfo")
												.getString("postAddr");
										// The parts are joined with no separator, so province,
										// city, zone and street run together as one string.
										orderModel.setAddressAddr(province
												+ city + qu + postAddr);
									}
									orderModel.setOrderId(orderObject
											.getObjectId());
									if (orderObject.getAVObject("postCompany") != null) {
										orderModel
												.setCompanyObject(orderObject
														.getAVObject("postCompany"));
										orderModel
												.setCompanyName(orderObject
														.getAVObject(
																"postCompany")
														.getString(
																"companyName"));
										orderModel
												.setCompanyTag(orderObject
														.getAVObject(
																"postCompany")
														.getString(
																"companyTag"));
										// postNumber is recorded only when a postCompany pointer
										// exists.
										orderModel.setPostNumber(orderObject
												.getString("postNumber"));
									}
									orderModel.setOrderObject(orderObject);
									shopModels = new ArrayList<ShopCartModel>();
									// Each commodity costs two blocking network calls: fetch() for
									// the item, then fetch("owner") so that the owner's "nickName"
									// can be read. Long orders load slowly.
									for (AVObject shopObject : shopObjects) {
										ShopCartModel sModel = new ShopCartModel();
										shopObject.fetch();
										JYGoodsModel goodsObject = (JYGoodsModel) shopObject
												.getAVObject("jyGoods");
										goodsObject.fetch("owner");
										if (goodsObject.getBanner() != null) {
											sModel.setCartBanner(goodsObject
													.getBanner().getUrl());
										}
										sModel.setGoodsName(goodsObject
												.getName());
										sModel.setCartPrice(StringUtils
												.setDoublePrice(goodsObject
														.getPrice()));
										sModel.setCartsellPrice(StringUtils
												.setDoublePrice(goodsObject
														.getCostPrice()));
										sModel.setGoodsId(goodsObject
												.getObjectId());
										// The count is fixed at 1 per commodity entry, so every
										// row shows one item.
										sModel.setCartcount(1);
										sModel.setCartCate(shopObject
												.getString("cateInfo"));
										sModel.setPostPrice(StringUtils
												.setDoublePrice(goodsObject
														.getPostMoney()));
										sModel.setShopName(goodsObject
												.getOwner().getString(
														"nickName"));
										shopModels.add(sModel);
									}
								} catch (Exception e) {
									return e;
								}
								return null;

							}

							// On success the overlay is hidden and the action is chosen before the
							// rows are drawn. On failure the overlay stays and the exception
							// message is shown.
							protected void onPostExecute(Exception result) {
								super.onPostExecute(result);
								if (result == null) {
									progressLayout.setVisibility(View.GONE);
									updateButton();

									// One inflated row per ShopCartModel is appended to
									// mGoodsMessage. Rows are appended, not replaced, so a second
									// load would duplicate them.
									for (ShopCartModel model : shopModels) {
										View content = LayoutInflater.from(
												getApplication()).inflate(
												R.layout.item_order_content,
												null);
										ImageView imageView = (ImageView) content
												.findViewById(R.id.imageView);
										TextView goodsName = (TextView) content
												.findViewById(R.id.goodsName);
										TextView goodsNum = (TextView) content
												.findViewById(R.id.goodsNum);
										goodsName.setText(model.getGoodsName());
										goodsNum.setText("共 "
												+ model.getCartcount() + " 件商品");
										MainUtils.showImage(imageView,
												model.getCartBanner(), true);
										mGoodsMessage.addView(content);
									}

									mPostage.setText("￥"
											+ StringUtils
													.setDoublePrice(orderObject
															.getDouble("postMoney")));
									mOrderMoney
											.setText("￥" + orderModel.getTotal());
									mNameReceiving.setText(orderModel
											.getAddressName());
									mPhoneReceiving.setText(orderModel
											.getAddressPhone());
									mAddressReceiving.setText(orderModel
											.getAddressAddr());
									mOrderID.setText(orderModel.getOrderNum());
									// The return courier, tracking number and reason are written
									// only when present. Otherwise the views keep their layout
									// text.
									if (returnObject
											.getAVObject("returnPostCom") != null) {
										mExpressCompany
												.setText(returnObject
														.getAVObject(
																"returnPostCom")
														.getString(
																"companyName"));
									}
									if (!TextUtils.isEmpty(returnObject
											.getString("returnPostNumber"))) {
										mExpressID
												.setText(returnObject
														.getString("returnPostNumber"));
									}
									if (!TextUtils.isEmpty(returnObject
											.getString("returnContent"))) {
										mReasonRrturnGoods.setText(returnObject
												.getString("returnContent"));
									}
								} else {
									MainUtils.showToast(getApplication(),
											result.getMessage());
								}
							};
						}.execute();
					}
				}
			}
		});

	}

	/**
	 * A plain holder filled in loadData. Address, total and order number are the fields read back
	 * when the screen is rendered.
	 */
	private class OrderModel {
		private String addressName;
		private String addressPhone;
		private String addressAddr;
		private int footer;
		private String orderId;
		private String total;
		private int orderStatus;
		private String companyName;
		private String companyTag;
		private AVObject companyObject;
		private String postNumber;
		private String orderNum;
		private String status;

		private AVObject orderObject;
		private ArrayList<NewCartItem> cartModels;

		public String getAddressName() {
			return addressName;
		}

		public void setAddressName(String addressName) {
			this.addressName = addressName;
		}

		public String getAddressPhone() {
			return addressPhone;
		}

		public void setAddressPhone(String addressPhone) {
			this.addressPhone = addressPhone;
		}

		public String getAddressAddr() {
			return addressAddr;
		}

		public void setAddressAddr(String addressAddr) {
			this.addressAddr = addressAddr;
		}

		public String getTotal() {
			return total;
		}

		public void setTotal(String total) {
			this.total = total;
		}

		public int getOrderStatus() {
			return orderStatus;
		}

		public void setOrderStatus(int orderStatus) {
			this.orderStatus = orderStatus;
		}

		public String getCompanyName() {
			return companyName;
		}

		public void setCompanyName(String companyName) {
			this.companyName = companyName;
		}

		public String getCompanyTag() {
			return companyTag;
		}

		public void setCompanyTag(String companyTag) {
			this.companyTag = companyTag;
		}

		public AVObject getCompanyObject() {
			return companyObject;
		}

		public void setCompanyObject(AVObject companyObject) {
			this.companyObject = companyObject;
		}

		public String getPostNumber() {
			return postNumber;
		}

		public void setPostNumber(String postNumber) {
			this.postNumber = postNumber;
		}

		public String getOrderNum() {
			return orderNum;
		}

		public void setOrderNum(String orderNum) {
			this.orderNum = orderNum;
		}

		public AVObject getOrderObject() {
			return orderObject;
		}

		public void setOrderObject(AVObject orderObject) {
			this.orderObject = orderObject;
		}

		public String getOrderId() {
			return orderId;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public int getFooter() {
			return footer;
		}

		public void setFooter(int footer) {
			this.footer = footer;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public ArrayList<NewCartItem> getCartModels() {
			return cartModels;
		}

		public void setCartModels(ArrayList<NewCartItem> cartModels) {
			this.cartModels = cartModels;
		}

		/**
		 * The list is created on the first add, so it stays null until a model is added or set.
		 */
		public void addCartModels(NewCartItem model) {
			if (null == cartModels)
				cartModels = new ArrayList<NewCartItem>();
			cartModels.add(model);
		}
	}

}
