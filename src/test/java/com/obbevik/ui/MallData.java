/*
 * Seeds the test cloud with the rows the UI tests read: users, files, stores and goods. Each is
 * saved before it is returned, so other rows can point at it.
 */
package com.obbevik.ui;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.io.File;
import java.io.FileOutputStream;

/** Users, files and the mall's rows, put into the in-memory cloud for the tests. */
public class MallData {

	/** Signs up (and so logs in) a user with password 123456, a phone number of its own and its name as nickname. */
	public static AVUser user(String name) throws Exception {
		AVUser u = new AVUser();
		u.setUsername(name);
		u.setPassword("123456");
		// The phone is 138 followed by the name's hash modulo 10^8, zero-padded to 8 digits; for
		// ann the hash is 96737, giving 13800096737. Two names whose hashes agree modulo 10^8 get
		// the same number.
		u.setMobilePhoneNumber(String.format("138%08d", Math.abs(name.hashCode()) % 100000000));
		u.put("nickName", name);
		u.signUp();
		return u;
	}

	/** A saved one-byte image file. */
	public static AVFile file(String name) throws Exception {
		File f = File.createTempFile("img", ".png");
		FileOutputStream out = new FileOutputStream(f);
		out.write(1);
		out.close();
		AVFile a = AVFile.withAbsoluteLocalPath(name, f.getPath());
		a.save();
		return a;
	}

	public static AVObject store(String name) throws Exception {
		AVObject store = new AVObject("ECStore");
		store.put("name", name);
		// Each store gets its own newly saved logo file and banner file.
		store.put("logo", file("logo.png"));
		store.put("banner", file("banner.png"));
		store.save();
		return store;
	}

	public static AVObject goods(String name, AVObject store, double sellPrice) throws Exception {
		AVObject goods = new AVObject("ECGoods");
		goods.put("name", name);
		goods.put("sellPrice", sellPrice);
		// The list price is twice the sell price, so 30 gives 60; every goods row gets status 1.
		goods.put("price", sellPrice * 2);
		goods.put("status", 1);
		goods.put("goodsBanner", file("goods.png"));
		goods.put("store", store);
		goods.save();
		return goods;
	}
}
