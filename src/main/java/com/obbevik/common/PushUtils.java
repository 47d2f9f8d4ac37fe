/*
 * Notifies app installations about order and forum events through the AVOS Cloud SDK. The four
 * order methods share one flow: when the order's store, store owner and owner's
 * sellerInstallationId are loaded, they save an ECMessage record and, once the save finishes, POST
 * a raw push on a background thread to the installation whose objectId is that id. Three of them
 * also request an SMS template for the store's contactPhone. When those fields are not loaded, the
 * order methods refetch the order with the nested pointers included and call themselves again. The
 * other methods push a two-element title/alert array, which getAlter can build, to one
 * installation; APP_ID and APP_KEY are shared static state read by every raw push.
 */
package com.obbevik.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVPush;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SendCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {

	public static int application = 0;
	/**
	 * Sent as the application-id header on every raw push request; it is read inside the
	 * background thread, so it must be set before any order notification runs.
	 */
	public static String APP_ID = "YOUR_APP_ID";
	/**
	 * Sent as the application-key header next to APP_ID; the same timing rule applies.
	 */
	public static String APP_KEY = "YOUR_APP_KEY";

	/**
	 * Does nothing when no user is logged in; otherwise it sends a fixed test message and ignores
	 * the send result.
	 */
	public static void push(Context mContext){
		if(AVUser.getCurrentUser() != null){
			AVPush push = new AVPush();
			push.setMessage("测试数据");
			// Targets the single installation whose objectId equals the current user's
			// tedoInstallationId, so that field must already be set on the cached user.
			push.setQuery(AVInstallation.getQuery().whereEqualTo("objectId", AVUser.getCurrentUser().getString("tedoInstallationId")));
			push.sendInBackground(new SendCallback(){

				@Override
				public void done(AVException e) {

				}});
		}
	}

	/**
	 * Tells the seller that an order has arrived. The first branch needs the store→owner chain
	 * with data; the else branch fetches it and re-enters with the full order.
	 */
	public static void sendGoods(final AVObject order){
		if(order != null){
			// The same test as hasSeller: an unfetched pointer has no fields, so an empty
			// sellerInstallationId sends control to the refetch branch instead of notifying
			// nobody.
			if(order.getAVObject("store") != null && order.getAVObject("store").getAVObject("owner") != null
					&& !TextUtils.isEmpty(order.getAVObject("store").getAVObject("owner").getString("sellerInstallationId"))){
				// Stored in-app message; application 1 and type 3 are shared by all four order
				// notices, and subType 0 to 3 tells them apart (0 here).
				AVObject mes = new AVObject("ECMessage");
				mes.put("application", 1);
				mes.put("type", 3);
				mes.put("subType", 0);
				mes.put("isRead", false);
				mes.put("title", "订单发货通知");
				mes.put("content", "小逗掌柜，您有宝贝被人看上了，立刻查看订单"+order.getString("orderNum")+"进行处理吧，相信在一个小家庭会更幸福哦~ ");
				mes.put("itemId", order.getObjectId());
				// The sender is whoever is logged in and the receiver is the order's owner
				// pointer; AVUser.getCurrentUser() may be null if nobody is logged in.
				mes.put("sender", AVUser.getCurrentUser());
				mes.put("receiver", order.getAVObject("owner"));
				mes.put("store", order.getAVObject("store"));
				// The raw push starts only after the save callback fires, and because e is not
				// checked it starts whether or not the save succeeded.
				mes.saveInBackground(new SaveCallback(){

					@Override
					public void done(AVException e) {
						// httpclient.execute blocks, so the request runs on its own thread rather
						// than inside the callback.
						new Thread(){
							public void run(){

								// Only the connect timeout is set (10000 ms = 10 s); reading the
								// response has no timeout set here.
								HttpClient httpclient = new DefaultHttpClient();
								//设置连接超时    
								httpclient.getParams().setParameter(
										CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
								HttpPost httppost = new HttpPost(NetUtils.getServiceUrl("https://leancloud.cn/1.1/push"));
								httppost.addHeader("X-AVOSCloud-Application-Id", APP_ID);
								httppost.addHeader("X-AVOSCloud-Application-Key", APP_KEY);
								httppost.addHeader("Content-Type", "application/json");
								// Builds {"data":{"alert":text,"title":title},"cql":"select * from
								// _Installation where objectId='<sellerInstallationId>'"}, so
								// exactly one installation receives the push.
								JSONObject object = new JSONObject();
								try {
									JSONObject json = new JSONObject();
									json.put("alert", "小逗掌柜，您有宝贝被人看上了，立刻查看订单"+order.getString("orderNum")+"进行处理吧，相信在一个小家庭会更幸福哦~ ");
									json.put("title", "订单发货通知");
									object.put("data", json);
									object.put("cql", "select * from _Installation where objectId='"+order.getAVObject("store").getAVObject("owner").getString("sellerInstallationId")+"'");
									// Encoded as UTF-8 so the Chinese alert and title survive the
									// request body.
									StringEntity entity = new StringEntity(object.toString(), "utf-8");   
									httppost.setEntity(entity );


									//执行Post请求并得到响应   
									HttpResponse response = httpclient.execute(httppost); 

									//判断是否得到正确的响应  
									if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
										//输出响应内容   
										Log.e("PushDebug", order.getAVObject("owner").getString("sellerInstallationId")+EntityUtils.toString(response.getEntity()));
									}
								} catch (Exception e) {
									// A network or JSON failure is only printed; the saved
									// ECMessage stays in place and nothing is retried.
									e.printStackTrace();
								}   

							}
						}.start();
					}});

				// SMS template parameters: name and order_number. The SMS request runs in parallel
				// with the message save, not after it.
				Map<String, Object> param = new HashMap<String, Object>();  
				param.put("name", "tedo开店助手");  
				param.put("order_number", order.getString("orderNum"));
				// Sends the Goods_Buy template to the store's contactPhone; the callback only logs
				// the phone number, with the error message on failure.
				AVOSCloud.requestSMSCodeInBackgroud(order.getAVObject("store").getString("contactPhone"), "Goods_Buy", param, new RequestMobileCodeCallback(){

					@Override
					public void done(AVException e) {
						if(e == null){
							Log.e("PushDebug", order.getAVObject("store").getString("contactPhone"));
						}else{
							Log.e("PushDebug", "hehe"+e.getMessage()+order.getAVObject("store").getString("contactPhone"));
						}
					}

				});
			}else{
				// Refetches this order by objectId and includes store.owner and owner so that the
				// nested pointers come back with their fields.
				AVQuery<AVObject> queryObject = AVQuery.getQuery("ECOrder");
				queryObject.whereEqualTo("objectId", order.getObjectId());
				queryObject.include("store.owner");
				queryObject.include("owner");
				queryObject.findInBackground(new FindCallback<AVObject>(){

					@Override
					public void done(List<AVObject> list, AVException e) {
						// Recurses only when hasSeller holds for the refetched order, so an order
						// whose seller id is still empty stops here instead of looping.
						if(e == null && hasSeller(list.get(0))){
							sendGoods(list.get(0));
						}
					}});
			}
		}
	}

	/**
	 * Tells the seller that the buyer confirmed receipt, using subType 1 and the
	 * Goods_Confirm_Receipt SMS template; the branch and refetch logic match sendGoods.
	 */
	public static void commitGoods(final AVObject order){
		if(order != null){
			if(order.getAVObject("store") != null && order.getAVObject("store").getAVObject("owner") != null
					&& !TextUtils.isEmpty(order.getAVObject("store").getAVObject("owner").getString("sellerInstallationId"))){
				AVObject mes = new AVObject("ECMessage");
				mes.put("application", 1);
				mes.put("type", 3);
				mes.put("subType", 1);
				mes.put("isRead", false);
				mes.put("title", "确认收货通知");
				// The stored content concatenates the raw double (a total of 12.5 gives "12.5"),
				// while the push alert and the SMS parameter use StringUtils.setDoublePrice.
				mes.put("content", "小逗掌柜，您好，订单"+order.getString("orderNum")+"中得宝贝已经成功投入主人怀抱，顾客打来了"+order.getDouble("total")+"元，以表感谢");
				mes.put("itemId", order.getObjectId());
				mes.put("sender", AVUser.getCurrentUser());
				mes.put("receiver", order.getAVObject("owner"));
				mes.put("store", order.getAVObject("store"));
				mes.saveInBackground(new SaveCallback(){

					@Override
					public void done(AVException e) {
						new Thread(){
							public void run(){

								HttpClient httpclient = new DefaultHttpClient();
								//设置连接超时    
								httpclient.getParams().setParameter(
										CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
								HttpPost httppost = new HttpPost(NetUtils.getServiceUrl("https://leancloud.cn/1.1/push"));
								httppost.addHeader("X-AVOSCloud-Application-Id", APP_ID);
								httppost.addHeader("X-AVOSCloud-Application-Key", APP_KEY);
								httppost.addHeader("Content-Type", "application/json");
								JSONObject object = new JSONObject();
								try {
									JSONObject json = new JSONObject();
									json.put("alert", "小逗掌柜，您好，订单"+order.getString("orderNum")+"中得宝贝已经成功投入主人怀抱，顾客打来了"+StringUtils.setDoublePrice(order.getDouble("total"))+"元，以表感谢");
									json.put("title", "确认收货通知");
									object.put("data", json);
									object.put("cql", "select * from _Installation where objectId='"+order.getAVObject("store").getAVObject("owner").getString("sellerInstallationId")+"'");
									StringEntity entity = new StringEntity(object.toString(), "utf-8");   
									httppost.setEntity(entity );


									//执行Post请求并得到响应   
									HttpResponse response = httpclient.execute(httppost); 

									// Unlike the other order methods, this logs the response body
									// whatever the status code is.
									Log.e("PushDebug", EntityUtils.toString(response.getEntity()));
								} catch (Exception e) {
									e.printStackTrace();
								}   

							}
						}.start();
					}});

				Map<String, Object> param = new HashMap<String, Object>();  
				param.put("name", "tedo开店助手");  
				param.put("order_number", order.getString("orderNum")); 
				// order_price is the extra template parameter this notice has beyond name and
				// order_number.
				param.put("order_price", StringUtils.setDoublePrice(order.getDouble("total")));
				AVOSCloud.requestSMSCodeInBackgroud(order.getAVObject("store").getString("contactPhone"), "Goods_Confirm_Receipt", param, new RequestMobileCodeCallback(){

					@Override
					public void done(AVException e) {

					}

				});
			}else{
				// Same refetch as in sendGoods; on success it re-enters commitGoods with the
				// loaded order.
				AVQuery<AVObject> queryObject = AVQuery.getQuery("ECOrder");
				queryObject.whereEqualTo("objectId", order.getObjectId());
				queryObject.include("store.owner");
				queryObject.include("owner");
				queryObject.findInBackground(new FindCallback<AVObject>(){

					@Override
					public void done(List<AVObject> list, AVException e) {
						if(e == null && hasSeller(list.get(0))){
							commitGoods(list.get(0));
						}
					}});
			}
		}
	}

	/**
	 * Tells the seller that the buyer asked for a return, using subType 2 and the
	 * Order_Return_Apply SMS template; otherwise it works like sendGoods.
	 */
	public static void requestReturn(final AVObject order){
		if(order != null){
			if(order.getAVObject("store") != null && order.getAVObject("store").getAVObject("owner") != null
					&& !TextUtils.isEmpty(order.getAVObject("store").getAVObject("owner").getString("sellerInstallationId"))){
				AVObject mes = new AVObject("ECMessage");
				mes.put("application", 1);
				mes.put("type", 3);
				mes.put("subType", 2);
				mes.put("isRead", false);
				mes.put("title", "退货通知");
				mes.put("content", "小逗掌柜，订单"+order.getString("orderNum")+"中的宝贝顾客不满意，请求退货，快去处理吧~");
				mes.put("itemId", order.getObjectId());
				mes.put("sender", AVUser.getCurrentUser());
				mes.put("receiver", order.getAVObject("owner"));
				mes.put("store", order.getAVObject("store"));
				mes.saveInBackground(new SaveCallback(){

					@Override
					public void done(AVException e) {
						new Thread(){
							public void run(){

								HttpClient httpclient = new DefaultHttpClient();
								//设置连接超时    
								httpclient.getParams().setParameter(
										CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
								HttpPost httppost = new HttpPost(NetUtils.getServiceUrl("https://leancloud.cn/1.1/push"));
								httppost.addHeader("X-AVOSCloud-Application-Id", APP_ID);
								httppost.addHeader("X-AVOSCloud-Application-Key", APP_KEY);
								httppost.addHeader("Content-Type", "application/json");
								JSONObject object = new JSONObject();
								try {
									JSONObject json = new JSONObject();
									json.put("alert", "小逗掌柜，订单"+order.getString("orderNum")+"中的宝贝顾客不满意，请求退货，快去处理吧~");
									json.put("title", "退货通知");
									object.put("data", json);
									// The CQL again selects only the store owner's seller
									// installation, not the buyer's.
									object.put("cql", "select * from _Installation where objectId='"+order.getAVObject("store").getAVObject("owner").getString("sellerInstallationId")+"'");
									StringEntity entity = new StringEntity(object.toString(), "utf-8");   
									httppost.setEntity(entity );


									//执行Post请求并得到响应   
									HttpResponse response = httpclient.execute(httppost); 

									//判断是否得到正确的响应  
									if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
										//输出响应内容   
										Log.e("PushDebug", EntityUtils.toString(response.getEntity()));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}   

							}
						}.start();
					}});

				Map<String, Object> param = new HashMap<String, Object>();  
				param.put("name", "tedo开店助手");  
				param.put("order_number", order.getString("orderNum"));  
				AVOSCloud.requestSMSCodeInBackgroud(order.getAVObject("store").getString("contactPhone"), "Order_Return_Apply", param, new RequestMobileCodeCallback(){

					@Override
					public void done(AVException e) {

					}

				});
			}else{
				// Refetches the order with its pointers and re-enters requestReturn when the
				// seller id is present.
				AVQuery<AVObject> queryObject = AVQuery.getQuery("ECOrder");
				queryObject.whereEqualTo("objectId", order.getObjectId());
				queryObject.include("store.owner");
				queryObject.include("owner");
				queryObject.findInBackground(new FindCallback<AVObject>(){

					@Override
					public void done(List<AVObject> list, AVException e) {
						if(e == null && hasSeller(list.get(0))){
							requestReturn(list.get(0));
						}
					}});
			}
		}
	}

	/**
	 * Tells the seller that returned goods are on their way; data is the tracking number, inserted
	 * verbatim into both the stored content and the push alert. There is no SMS step.
	 */
	public static void returnGoods(final AVObject order, final String data){
		if(order != null){
			if(order.getAVObject("store") != null && order.getAVObject("store").getAVObject("owner") != null
					&& !TextUtils.isEmpty(order.getAVObject("store").getAVObject("owner").getString("sellerInstallationId"))){
				AVObject mes = new AVObject("ECMessage");
				mes.put("application", 1);
				mes.put("type", 3);
				// subType 3 marks the returned-goods-shipped notice.
				mes.put("subType", 3);
				mes.put("isRead", false);
				mes.put("title", "退货通知");
				mes.put("content", "您好，小逗掌柜，退货订单"+order.getString("orderNum")+"中的小逗已经在归来的途中，快递单号为"+data+"，请注意查收哦~");
				mes.put("itemId", order.getObjectId());
				mes.put("sender", AVUser.getCurrentUser());
				mes.put("receiver", order.getAVObject("owner"));
				mes.put("store", order.getAVObject("store"));
				mes.saveInBackground(new SaveCallback(){

					@Override
					public void done(AVException e) {
						new Thread(){
							public void run(){

								HttpClient httpclient = new DefaultHttpClient();
								//设置连接超时    
								httpclient.getParams().setParameter(
										CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
								HttpPost httppost = new HttpPost(NetUtils.getServiceUrl("https://leancloud.cn/1.1/push"));
								httppost.addHeader("X-AVOSCloud-Application-Id", APP_ID);
								httppost.addHeader("X-AVOSCloud-Application-Key", APP_KEY);
								httppost.addHeader("Content-Type", "application/json");
								JSONObject object = new JSONObject();
								try {
									JSONObject json = new JSONObject();
									json.put("alert", "您好，小逗掌柜，退货订单"+order.getString("orderNum")+"中的小逗已经在归来的途中，快递单号为"+data+"，请注意查收哦~");
									json.put("title", "退货通知");
									object.put("data", json);
									object.put("cql", "select * from _Installation where objectId='"+order.getAVObject("store").getAVObject("owner").getString("sellerInstallationId")+"'");
									StringEntity entity = new StringEntity(object.toString(), "utf-8");   
									httppost.setEntity(entity );


									//执行Post请求并得到响应   
									HttpResponse response = httpclient.execute(httppost); 

									//判断是否得到正确的响应  
									if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
										//输出响应内容   

										Log.e("PushDebug", order.getAVObject("store").getAVObject("owner").getString("sellerInstallationId")+EntityUtils.toString(response.getEntity())
												+order.getAVObject("owner").getString("sellerInstallationId"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}   

							}
						}.start();
					}});
			}else{
				// Refetches the order and passes data through unchanged on the recursive call, so
				// the tracking number is not lost.
				AVQuery<AVObject> queryObject = AVQuery.getQuery("ECOrder");
				queryObject.whereEqualTo("objectId", order.getObjectId());
				queryObject.include("store.owner");
				queryObject.include("owner");
				queryObject.findInBackground(new FindCallback<AVObject>(){

					@Override
					public void done(List<AVObject> list, AVException e) {
						if(e == null && hasSeller(list.get(0))){
							returnGoods(list.get(0), data);
						}
					}});
			}
		}
	}

	/**
	 * Arrays with fewer than two elements are ignored. It fetches the user by objectId and pushes
	 * push[0] as the alert and push[1] as the title to that user's tedoInstallationId
	 * installation.
	 */
	public static void pushThreadPostsMessage(final String userId, final String[] push) {
		if(push.length >= 2){
			AVQuery query = AVUser.getQuery();
			query.whereEqualTo("objectId", userId);
			query.findInBackground(new FindCallback<AVObject>() {

				@Override
				public void done(List<AVObject> list, AVException e) {
					// An unknown userId gives an empty list, and then nothing is sent.
					if (e == null && list != null && list.size() > 0) {
						try {
							AVPush push1 = new AVPush();
							JSONObject obj1 = new JSONObject();
							obj1.put("alert", push[0]);
							obj1.put("title", push[1]);
							push1.setData(obj1);
							String sql = "select * from _Installation where objectId ='"
									+ list.get(0).getString("tedoInstallationId") + "'";
							// A cloud query picks the target installation, so the push reaches
							// only the installation whose objectId equals the user's stored id.
							push1.setCloudQuery(sql);
							push1.sendInBackground(new SendCallback() {

								@Override
								public void done(AVException e) {

								}
							});
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Identical in behaviour to pushThreadPostsMessage: it looks up the user by objectId, then
	 * sends alert=push[0] and title=push[1].
	 */
	public static void pushOrderMessage(final String userId, final String[] push){
		if(push.length >= 2){
			AVQuery query = AVUser.getQuery();
			query.whereEqualTo("objectId", userId);
			query.findInBackground(new FindCallback<AVObject>() {

				@Override
				public void done(List<AVObject> list, AVException e) {
					if (e == null && list != null && list.size() > 0) {
						try {
							AVPush push1 = new AVPush();
							JSONObject obj1 = new JSONObject();
							obj1.put("alert", push[0]);
							obj1.put("title", push[1]);
							push1.setData(obj1);
							String sql = "select * from _Installation where objectId ='"
									+ list.get(0).getString("tedoInstallationId") + "'";
							push1.setCloudQuery(sql);
							push1.sendInBackground(new SendCallback() {

								@Override
								public void done(AVException e) {

								}
							});
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * An overload for a user object that is already loaded; it skips the lookup, so
	 * tedoInstallationId must already be present on the passed user.
	 */
	public static void pushOrderMessage(final AVUser user, String[] push){
		if(push.length >= 2){
			try {
				AVPush push1 = new AVPush();
				JSONObject obj1 = new JSONObject();
				obj1.put("alert", push[0]);
				obj1.put("title", push[1]);
				push1.setData(obj1);
				String sql = "select * from _Installation where objectId ='"
						+ user.getString("tedoInstallationId") + "'";
				push1.setCloudQuery(sql);
				push1.sendInBackground(new SendCallback() {

					@Override
					public void done(AVException e) {

					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Takes push[0] as the title and push[1] as the alert, the reverse of pushOrderMessage;
	 * getAlter returns [title, body], which matches this order.
	 */
	public static void pushMessage(final AVUser user, String[] push, boolean isAndroid){
		if(push.length >= 2){
			try {
				AVPush push1 = new AVPush();
				JSONObject obj1 = new JSONObject();
				obj1.put("title", push[0]);
				obj1.put("alert", push[1]);
				push1.setData(obj1);
				// The push always targets iOS; the Android target follows isAndroid.
				push1.setPushToIOS(true);
				push1.setPushToAndroid(isAndroid);
				String sql = "select * from _Installation where objectId ='"
						+ user.getString("tedoInstallationId") + "'";
				push1.setCloudQuery(sql);
				push1.sendInBackground(new SendCallback() {

					@Override
					public void done(AVException e) {

					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Same as pushMessage but takes the installation id directly, so no user object is needed.
	 */
	public static void pushMessageComment(String[] push, String installationId, boolean isAndroid){
		if(push.length >= 2){
			try {
				AVPush push1 = new AVPush();
				JSONObject obj1 = new JSONObject();
				obj1.put("title", push[0]);
				obj1.put("alert", push[1]);
				push1.setData(obj1);
				push1.setPushToIOS(true);
				push1.setPushToAndroid(isAndroid);
				String sql = "select * from _Installation where objectId ='"
						+ installationId + "'";
				push1.setCloudQuery(sql);
				push1.sendInBackground(new SendCallback() {

					@Override
					public void done(AVException e) {

					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 订单的店铺、店主和店主的推送id都已读到
	 */
	private static boolean hasSeller(AVObject order){
		// Used after a refetch to decide whether to recurse; returns false as soon as any link in
		// the chain is missing, before dereferencing the next one.
		return order.getAVObject("store") != null && order.getAVObject("store").getAVObject("owner") != null
				&& !TextUtils.isEmpty(order.getAVObject("store").getAVObject("owner").getString("sellerInstallationId"));
	}

	/**
	 * Returns [title, body] for a notice chosen by flag. order is read only for flags 1, 2, 3 and
	 * 5, goodName only for 0, 2 and 3, num only for 5 and money only for 6.
	 */
	public static String[] getAlter(AVObject order, int flag, String goodName, String num, Double money){
		String[] push = new String[2];
		// Example: flag 6 with money 12.5 gives a body containing "12.5"; a null money
		// concatenates as "null".
		switch(flag){
		case 0:
			push[0] = "宝贝卖出去啦";
			push[1] = "掌柜哒，您的宝贝［"+goodName+"］已经被拍下并已付款，请您尽快安排发货";
			break;
		case 1:
			push[0] = "发货通知";
			// Reads postNumber from the order; if that field is missing, the text gets "null".
			push[1] = "小逗主，快递叔叔正在马不停蹄向您奔来，快递单号为"+order.getString("postNumber")+"小逗终于可以抱住主人的膝盖了，抱住~";
			break;
		case 2:
			push[0] = "交易成功";
			push[1] = "掌柜哒，您的宝贝［"+goodName+"］订单编号为："+order.getString("orderNum")+"买家已确认收货，交易成功。";
			break;
		case 3:
			push[0] = "买家申请退货";
			push[1] = "掌柜哒，您的宝贝［"+goodName+"］订单编号为"+order.getString("orderNum")+"顾客不满意，请求退货，跟买家协商或者直接处理。";
			break;
		case 4:
			push[0] = "退货通知";
			push[1] = "小逗主，卖家已经同意退货，您可以将小逗原路送回，不要忘记填写快递单号告知卖家哦~";
			break;
		case 5:
			push[0] = "退货中";
			// The tracking number comes from num here, not from the order.
			push[1] = "掌柜哒，退货订单"+order.getString("orderNum")+"中的小逗已经在归来的途中，快递单号为"+num+"，请注意查收哦~";
			break;
		case 6:
			push[0] = "退货通知";
			push[1] = "小逗主，卖家已经同意退款"+money+"元，款项将在一周内到达您的账户，请耐心等待";
			break;
		case 7:
			push[0] = "退货完成";
			push[1] = "退货已经完成";
			break;
		case 8:
			push[0] = "小逗主，你的帖子有人回复了";
			push[1] = "小逗主，你的帖子有人回复了";
			break;
			// Any flag outside 0 to 8 falls back to the same text as flag 7.
			default:
				push[0] = "退货完成";
				push[1] = "退货已经完成";
				break;
		}
		return push;
	}
}
