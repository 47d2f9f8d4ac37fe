/*
 * Creates a file under the dobi folder of external storage, making the subfolder first when it is
 * missing, and returns an open stream to it that the caller must close.
 */
package com.obbevik.logic;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ImageManager {

	// 在/dobi/目录下创建文件并返回其输出流
	public FileOutputStream creatFile(String name, String ext, String dir)
			throws FileNotFoundException {
		String path = Environment.getExternalStorageDirectory() + "/dobi/" + dir;
		File dirPath = new File(path);
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}
		return new FileOutputStream(new File(dirPath, name + ext));
	}
}
