/*
 * Wraps queries against the AVOS Cloud backend and turns the returned records into app models.
 * getQuery builds each cached query, the list methods run it in the background, and getSponsor or
 * getActivity convert each record. The filled list goes to a DataListLinsener, or a single object
 * to a DataItemLinsener. Every public fetch returns at once, and its result arrives later through
 * the callback.
 */
package com.valderio.consult.utils;

import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.valderio.consult.model.ActivityModel;
import com.valderio.consult.model.SponsorModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class AVOSUtils {
	public AVOSUtils() {

	}

	/**
	 * Shared query factory. Results come from the local cache when present and otherwise from the
	 * network, and cached entries older than one day (86,400,000 ms) are not used.
	 */
	public static AVQuery<AVObject> getQuery(String name){
		AVQuery<AVObject> query = AVQuery.getQuery(name);
		query.setCachePolicy(AVQuery.CachePolicy.CACHE_ELSE_NETWORK);
		query.setMaxCacheAge(TimeUnit.DAYS.toMillis(1));
		return query;
	}
	
	/**
	 * Only checks whether the SDK holds a logged-in current user; no network call is made.
	 */
	public static boolean isUser(){
		AVUser user = AVUser.getCurrentUser();
		if (user != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Fetches all ECSponsor records in the background and passes them, converted by getSponsor, to
	 * listener.getData. The list is created per call and filled on the callback.
	 */
	public void getSponsorList(final DataListLinsener listener){
		final ArrayList<SponsorModel> sponsorList = new ArrayList<SponsorModel>();
		AVQuery<AVObject> query = getQuery("ECSponsor");
		query.findInBackground(new FindCallback<AVObject>() {
			
			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				// On an error or a null result the count is 0, so the listener is still called,
				// with an empty list. For example, a failed network call yields getData on an
				// empty list.
				int count = (e == null && avObjects != null) ? avObjects.size() : 0;
				for (int i = 0; i < count; i++) {
					AVObject spObject = avObjects.get(i);
					sponsorList.add(getSponsor(spObject));
				}
				listener.getData(sponsorList);
			}
		});
	}
	
	/**
	 * Same flow and empty-list rule as getSponsorList, but each record becomes an ActivityModel
	 * through getActivity.
	 */
	public void getActivityList(final DataListLinsener listener){
		final ArrayList<ActivityModel> activityList = new ArrayList<ActivityModel>();
		AVQuery<AVObject> query = getQuery("ECSponsor");
		query.findInBackground(new FindCallback<AVObject>() {
			
			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				int count = (e == null && avObjects != null) ? avObjects.size() : 0;
				for (int i = 0; i < count; i++) {
					AVObject spObject = avObjects.get(i);
					activityList.add(getActivity(spObject));
				}
				listener.getData(activityList);
			}
		});
	}
	
	/**
	 * Copies four fields into a new SponsorModel. If getAVFile yields null for a record without a
	 * "logo" file, getUrl throws, so the record is expected to have one.
	 */
	public SponsorModel getSponsor(AVObject object){
		SponsorModel sponsor = new SponsorModel();
		sponsor.setSid(object.getString("objectId"));
		sponsor.setsLogo(object.getAVFile("logo").getUrl());
		sponsor.setLog_desc(object.getString("detailInfo"));
		sponsor.setsName(object.getString("name"));
		return sponsor;
	}
	
	/**
	 * Runs the relation's query and maps each related object with getActivity, with the same
	 * empty-list-on-error rule. The callback is raw, hence the cast to AVObject.
	 */
	public void getStoreInSponsor(AVRelation actRelation,final DataListLinsener listener){
		final ArrayList<ActivityModel> sponsorList = new ArrayList<ActivityModel>();
		actRelation.getQuery().findInBackground(new FindCallback() {
			
			@Override
			public void done(List list, AVException e) {
				int size = (e == null && list != null) ? list.size() : 0;
				for (int i = 0; i < size; i++) {
					AVObject object = (AVObject) list.get(i);
					sponsorList.add(getActivity(object));
				}
				listener.getData(sponsorList);
			}
		});
	}
	
	/**
	 * Builds an ActivityModel. The start date is copied as the stored string, not parsed, and a
	 * "smallBanner" file is needed just as "logo" is in getSponsor.
	 */
	public ActivityModel getActivity(AVObject object){
		ActivityModel activity = new ActivityModel();
		activity.setSid(object.getString("objectId"));
		activity.setAct_addr(object.getString("address"));;
		activity.setAct_begin(object.getString("dateString"));;
		activity.setAct_logo(object.getAVFile("smallBanner").getUrl());
		activity.setAct_name(object.getString("name"));
		return activity;
	}
	
	private void getThreeMain(final DataListLinsener listener){
		AVQuery<AVObject> query = getQuery("TDMall");
		query.findInBackground(new FindCallback<AVObject>() {
			public void done(List<AVObject> queryList, AVException e) {
				if (e == null) {
					int count = queryList.size();
					for (int i = 0; i < count; i++) {
						AVObject object = queryList.get(i);
						AVFile avFile = object.getAVFile("image");
						JSONArray arrayHead = object.getJSONArray("headResources");
						for (int j = 0; j < arrayHead.length(); j++) {
							try {
								AVObject head = (AVObject) arrayHead.get(j);
								head.fetchIfNeededInBackground(new GetCallback<AVObject>() {
									public void done(AVObject avObject, AVException fetchException) {
									}
								});
							} catch (JSONException exception) {
								exception.printStackTrace();
							}
						}
					}
				}
			}
		});
	}
	
	public void getThreeResource(AVObject head){
		head.fetchIfNeededInBackground(new GetCallback<AVObject>(){
			public void done(AVObject avObject, AVException e) {
				AVFile file = avObject.getAVFile("image");
			}
		});
	}
	
	/**
	 * Looks up the TDProductModel record whose head and body pointers both match, with "images"
	 * loaded in the same response. Only the first match reaches the listener. No match gives no
	 * callback, and an error is only logged.
	 */
	public static void getThreeProduct(AVObject head,AVObject body,final DataItemLinsener linsener){
		AVQuery<AVObject> query = getQuery("TDProductModel");
		query.whereEqualTo("head", head);
		query.whereEqualTo("body", body);
		query.include("images");
		query.findInBackground(new FindCallback<AVObject>() {
			public void done(List<AVObject> avObjects, AVException e) {
				if (e==null&&avObjects!=null&&avObjects.size()>0) {
					linsener.getData(avObjects.get(0));;
				}else if (e!=null){
					Log.e("jiang", e.getLocalizedMessage());
				}
			}
		});
	}
	
	public void getPlayResource(int type,final DataListLinsener listener){
		AVQuery<AVObject> query = getQuery("tdcOSsUBtYPE");
		query.whereEqualTo("type", type);
		query.orderByAscending("sortNumber");
		query.include("resources");
		query.findInBackground(new FindCallback<AVObject>() {
			public void done(List<AVObject> avObjects, AVException e) {
				if (e != null || avObjects == null || avObjects.isEmpty()) {
					return;
				}
				AVObject object = avObjects.get(0);
				JSONArray array = object.getJSONArray("resources");
			}
		});
	}
	
	public static void getClassifyResource(AVObject object){
		object.fetchIfNeededInBackground(new GetCallback<AVObject>(){
			public void done(AVObject avObject, AVException e) {
				AVFile file = avObject.getAVFile("image");
			}
		});
	}
	
	/**
	 * Loads the object's data only if it is not loaded yet, then hands it to the listener. On
	 * error the listener is not called.
	 */
	public static void getAVobjectImage(AVObject object,final DataItemLinsener listener){
		object.fetchIfNeededInBackground(new GetCallback<AVObject>(){
			public void done(AVObject avObject, AVException e) {
				if (e==null) {
					listener.getData(avObject);
				}
			}
		});
	}
	
	/**
	 * Callback for list results. Call sites use it raw, so the element type is not checked.
	 */
	public interface DataListLinsener<T>{
		public void getData(ArrayList<T> list);
	}
	
	public interface DataItemLinsener<T>{
		public void getData(T data);
	}
}
