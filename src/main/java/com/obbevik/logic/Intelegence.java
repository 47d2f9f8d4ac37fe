/*
 * Prepares the app's folders under external storage, plus a version file. CheckAndCreatRoot makes
 * dobi/ and its play, face, cache, shop and moerClipFace subfolders, creating each only when it is
 * missing. mkdirs also creates any missing parent folders. fileExists creates dobi/Version.txt
 * containing 0 only when the file is absent, so an existing value is never overwritten.
 */
package com.obbevik.logic;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class Intelegence {

	// 检查并创建目录
	public void CheckAndCreatRoot() {
		String path = Environment.getExternalStorageDirectory() + "/dobi/";
		File dirPath = new File(path);
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}
		// Each folder is checked on its own, so one that already exists does not stop the others
		// from being created.
		dirPath = new File(path + "play/");
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}
		dirPath = new File(path + "face/");
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}
		dirPath = new File(path + "cache/");
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}
		dirPath = new File(path + "shop/");
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}
		dirPath = new File(path + "moerClipFace/");
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}
	}

	private void fileExists() {
		// 检查版本号文件是否存在，若不存在创建版本号文件则写入0
		File verisonFile = new File(Environment.getExternalStorageDirectory()
				+ "/dobi/" + "Version" + ".txt");
		BufferedWriter bw = null;

		if (!verisonFile.exists()) {
			try {
				verisonFile.createNewFile();

				bw = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(verisonFile, true), "UTF-8"));

				bw.append("0");
				bw.flush();

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				// bw is still null if opening the file failed, so close is skipped in that case.
				try {
					if (bw != null)
						bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
