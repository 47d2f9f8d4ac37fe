/*
 * Wraps a stored object of class SQPosts with typed getters and setters for its keys, and adds
 * three in-memory values that are not saved with it: the like count, whether a given user liked
 * the post, and the comment count. setLike(AVUser) and setCommentCount() run blocking queries and
 * fill those values. Call them before getCount, getLike or getCommentCount, which otherwise return
 * 0 or false. setLike(AVUser, boolean) only changes the like relation and the cached values
 * locally, so saving is left to the caller. isFollow is kept only in memory.
 */
package com.obbevik.item;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 帖子JavaBean
 */
@AVClassName("SQPosts")
public class SQPostsModel extends AVObject {

	/**
	 * Filled by setLike(AVUser) from the like relation, or directly by setLike(AVUser, boolean).
	 */
	private boolean isLike = false;
	private boolean isFollow;
	/**
	 * Size of the like relation as last read, moved by one for each local like change; stays 0
	 * until a setLike overload runs.
	 */
	private int count = 0;
	/**
	 * Set only by setCommentCount(); stays 0 before that call or after a failed count.
	 */
	private int commentCount = 0;

	public int getCount() {
		return count;
	}

	public boolean isFollow() {
		return isFollow;
	}

	public void setFollow(boolean isFollow) {
		this.isFollow = isFollow;
	}

	public SQPostsModel() {
		super();
	}

	// 获取帖子内容的方法
	public String getContent() {
		return getString("content");
	}

	// 设置帖子内容的方法
	public void setContent(String i) {
		put("content", i);
	}

	// 获取帖子标题的方法
	public String getTitle() {
		return getString("title");
	}

	// 设置帖子标题的方法
	public void setTitle(String i) {
		put("title", i);
	}

	// 获取帖子标签ID的方法
	public String getTagObjectId() {
		return getString("tagObjectId");
	}

	// 设置帖子标签ID的方法
	public void setTagObjectId(String i) {
		put("tagObjectId", i);
	}

	// 获取主帖ID的方法
	public String getMainSQPostsObjectId() {
		return getString("mainSQPostsObjectId");
	}

	// 设置主帖ID的方法
	public void setMainSQPostsObjectId(String i) {
		put("mainSQPostsObjectId", i);
	}

	// 获取帖子浏览次数
	public int getBrowse() {
		return getInt("browse");
	}

	// 设置帖子浏览次数为初始值0
	public void setBrowse() {
		put("browse", 0);
	}

	// 自增1
	public void addBrowse() {
		// increment adds to the stored value when saved instead of overwriting it with a local
		// number.
		increment("browse", 1);
		// The save runs in the background, so this returns before the new count is stored.
		this.saveInBackground();
	}

	// 获取是否第一层帖子的方法
	public Boolean getIsMain() {
		return getBoolean("isMain");
	}

	// 设置是否第一层帖子
	public void setIsMain(Boolean i) {
		put("isMain", i);
	}

	// 获取是否已置顶的方法
	public Boolean getIsTop() {
		return getBoolean("isTop");
	}

	// 设置是否已置顶的方法
	public void setIsTop(Boolean i) {
		put("isTop", i);
	}

	// 获取帖子图片列表的方法
	public List<AVFile> getPhotos() {
		return getList("photos");
	}

	/**
	 * Never returns null: a missing list gives an empty list and null entries are skipped, so two
	 * files and one null give two URLs.
	 */
	public List<String> getPhotosStr() {
		List<AVFile> photosList = getPhotos();
		List<String> imgList = new ArrayList<String>();
		if (photosList == null) {
			return imgList;
		}
		for (AVFile file : photosList) {
			if (file != null) {
				imgList.add(file.getUrl());
			}
		}
		return imgList;
	}

	// 设置帖子图片列表的方法
	public void setPhotos(List<AVFile> i) {
		put("photos", i);
	}

	// 获取发帖人用户的方法
	public AVUser getUser() {
		return (AVUser) getAVObject("user");
	}

	// 设置发帖人用户的方法
	public void setUser(AVUser i) {
		put("user", i);
	}

	/**
	 * 读取该帖子所有的点赞人，并且判断自己是否点过赞
	 */
	public void setLike(AVUser currentUser) {
		AVQuery<AVObject> query = getRelation("like").getQuery();
		List<AVObject> users = null;
		try {
			// find() blocks until the users in the relation are returned; any AVException resets
			// both values to 0 and false.
			users = query.find();
		} catch (AVException e) {
			count = 0;
			isLike = false;
			return;
		}
		if ((users == null) || (users.size() == 0)) {
			isLike = false;
			count = 0;
			return;
		} else {
			// count is taken from the whole result before the scan, so it stays right even when
			// the loop returns early on a match.
			count = users.size();
			for (AVObject av : users) {
				// Users are matched by objectId; a null currentUser still gets the count, but
				// isLike ends false.
				if ((currentUser != null)
						&& av.getObjectId().equals(currentUser.getObjectId())) {
					isLike = true;
					return;
				}
			}
			isLike = false;
			return;
		}
	};

	public boolean getLike() {
		return isLike;
	}

	/**
	 * Only changes the relation locally and sets isLike; nothing is saved, so the caller must
	 * save. The cached count follows the change.
	 */
	public void setLike(AVUser currentUser, boolean i) {
		isLike = i;
		// Each call moves the count by one, +1 for true and -1 for false, so two likes then one
		// unlike leave a net +1.
		count += i ? 1 : -1;
		AVRelation<AVUser> relation = getRelation("like");
		if (i) {
			// add the user to this post's likes.
			relation.add(currentUser);
		} else {
			relation.remove(currentUser);
		}
	}

	public void setCommentCount() {
		// 统计该帖子的评论数
		AVQuery<AVObject> comments = new AVQuery<AVObject>("SQComment");
		// Counts SQComment rows whose posts key points at this post; count() blocks until the
		// result arrives.
		comments.whereEqualTo("posts", this);
		try {
			commentCount = comments.count();
		} catch (AVException e) {
			commentCount = 0;
		}
	}

	public int getCommentCount() {
		return commentCount;
	}

}
