// Replacement for the cloud data service's client: data kept in memory in the app's process.
package com.avos.avoscloud;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AVFile {
	static final Map<String, AVFile> FILES = new HashMap<String, AVFile>();

	String objectId;
	private String name;
	private String localPath;
	private String url;
	private final Map<String, Object> metaData = new HashMap<String, Object>();

	public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) throws FileNotFoundException {
		if (!new File(absoluteLocalPath).isFile()) {
			throw new FileNotFoundException(absoluteLocalPath);
		}
		AVFile f = new AVFile();
		f.name = name;
		f.localPath = absoluteLocalPath;
		return f;
	}

	public static AVFile withObjectId(String objectId) throws AVException {
		// Looks only among files saved in this process, unlike the service, which reads the file
		// record from its server.
		AVFile f = FILES.get(objectId);
		if (f == null) {
			throw new AVException(AVException.OBJECT_NOT_FOUND, "File is not found.");
		}
		return f;
	}

	public Object addMetaData(String key, Object value) {
		return metaData.put(key, value);
	}

	/** Copies the local file into a folder under the temp dir; the copy's file:// URL is the file's URL. */
	public void save() throws AVException {
		if (objectId != null) {
			return;
		}
		String id = Store.newId();
		File dir = new File(System.getProperty("java.io.tmpdir"), "avfiles");
		File copy = new File(dir, id + "-" + new File(name).getName());
		try {
			dir.mkdirs();
			FileInputStream in = new FileInputStream(localPath);
			FileOutputStream out = new FileOutputStream(copy);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			throw new AVException(AVException.OTHER_CAUSE, e.getMessage());
		}
		url = "file://" + copy.getAbsolutePath();
		objectId = id;
		FILES.put(id, this);
	}

	public void saveInBackground(final SaveCallback callback) {
		Store.inBackground(new Store.Call<Void>() {
			public Void run() throws AVException {
				save();
				return null;
			}

			public void done(Void result, AVException e) {
				callback.done(e);
			}
		});
	}

	public String getObjectId() {
		return objectId;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbnailUrl(boolean scaleToFit, int width, int height) {
		// Ignores scaleToFit, width and height and returns the file's own URL, unlike the service,
		// whose thumbnail URL asks for a scaled image.
		return url;
	}
}
