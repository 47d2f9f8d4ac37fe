package com.obbevik.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.io.File;
import java.io.FileOutputStream;

/** Rows the mall screens read, put into the in-memory cloud for the mall tests. */
public class MallData {

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static AVUser user(String name) throws Exception {
		AVUser user = new AVUser();
		user.setUsername(name);
		user.setPassword("pw");
		user.signUp();
		return user;
	}

	public static AVFile file(String name) throws Exception {
		File f = File.createTempFile("img", ".png");
		new FileOutputStream(f).close();
		return AVFile.withAbsoluteLocalPath(name, f.getPath());
	}

	public static AVObject store(String name) throws Exception {
		AVObject store = new AVObject("ECStore");
		store.put("name", name);
		store.put("logo", file("logo.png"));
		store.put("banner", file("banner.png"));
		store.save();
		return store;
	}

	public static AVObject goods(String name, AVObject store, double sellPrice) throws Exception {
		AVObject goods = new AVObject("ECGoods");
		goods.put("name", name);
		goods.put("sellPrice", sellPrice);
		goods.put("price", sellPrice * 2);
		goods.put("status", 1);
		goods.put("goodsBanner", file("goods.png"));
		goods.put("store", store);
		goods.save();
		return goods;
	}
}
