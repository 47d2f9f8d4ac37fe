// Replacement for the cloud data service's client: data kept in memory in the app's process.
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVObject {
	static final Map<String, Class<?>> SUBCLASSES = new HashMap<String, Class<?>>();

	String className;
	String objectId;
	Date createdAt;
	Date updatedAt;
	/** False for a bare pointer whose fields were never read. */
	boolean loaded = true;
	final Map<String, Object> data = new LinkedHashMap<String, Object>();
	final Set<String> dirty = new HashSet<String>();
	final Map<String, Number> incs = new HashMap<String, Number>();

	public AVObject() {
		className = nameOf(getClass());
	}

	public AVObject(String className) {
		this.className = className;
	}

	public static <T extends AVObject> void registerSubclass(Class<T> c) {
		SUBCLASSES.put(nameOf(c), c);
	}

	static String nameOf(Class<?> c) {
		AVClassName n = c.getAnnotation(AVClassName.class);
		if (n != null) {
			return n.value();
		}
		if (AVUser.class.isAssignableFrom(c)) {
			return "_User";
		}
		return AVInstallation.class.isAssignableFrom(c) ? "_Installation" : null;
	}

	/** A new instance for a class name: the given type, else the registered subclass, else the plain class. */
	static AVObject create(String cls, Class<?> type) {
		Class<?> c = type != null && type != AVObject.class ? type : SUBCLASSES.get(cls);
		if (c == null) {
			c = "_User".equals(cls) ? AVUser.class : "_Installation".equals(cls) ? AVInstallation.class : AVObject.class;
		}
		try {
			Constructor<?> k = c.getDeclaredConstructor();
			k.setAccessible(true);
			AVObject o = (AVObject) k.newInstance();
			o.className = cls;
			return o;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static AVObject createWithoutData(String className, String objectId) {
		AVObject o = create(className, null);
		o.objectId = objectId;
		o.loaded = false;
		return o;
	}

	@SuppressWarnings("unchecked")
	public static <T extends AVObject> T createWithoutData(Class<T> c, String objectId) {
		AVObject o = create(nameOf(c), c);
		o.objectId = objectId;
		o.loaded = false;
		return (T) o;
	}

	public String getObjectId() {
		return objectId;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void put(String key, Object value) {
		data.put(key, value);
		dirty.add(key);
		incs.remove(key);
	}

	/** Adds locally; on save the amount is added to the stored value, as the service does. */
	public void increment(String key, Number amount) {
		data.put(key, Store.add(getNumber(key), amount));
		dirty.add(key);
		incs.put(key, Store.add(incs.get(key), amount));
	}

	Object value(String key) {
		if ("objectId".equals(key)) {
			return objectId;
		}
		if ("createdAt".equals(key)) {
			return createdAt;
		}
		return "updatedAt".equals(key) ? updatedAt : data.get(key);
	}

	public String getString(String key) {
		Object v = value(key);
		return v instanceof String ? (String) v : null;
	}

	public Number getNumber(String key) {
		Object v = value(key);
		return v instanceof Number ? (Number) v : null;
	}

	public int getInt(String key) {
		Number n = getNumber(key);
		return n == null ? 0 : n.intValue();
	}

	public long getLong(String key) {
		Number n = getNumber(key);
		return n == null ? 0 : n.longValue();
	}

	public double getDouble(String key) {
		Number n = getNumber(key);
		return n == null ? 0 : n.doubleValue();
	}

	public boolean getBoolean(String key) {
		Object v = value(key);
		return v instanceof Boolean && (Boolean) v;
	}

	public Date getDate(String key) {
		Object v = value(key);
		return v instanceof Date ? (Date) v : null;
	}

	public AVFile getAVFile(String key) {
		Object v = value(key);
		return v instanceof AVFile ? (AVFile) v : null;
	}

	@SuppressWarnings("unchecked")
	public <T extends AVObject> T getAVObject(String key) {
		Object v = value(key);
		return v instanceof AVObject ? (T) v : null;
	}

	@SuppressWarnings("unchecked")
	public <T extends AVUser> T getAVUser(String key) {
		Object v = value(key);
		return v instanceof AVUser ? (T) v : null;
	}

	@SuppressWarnings("rawtypes")
	public List getList(String key) {
		Object v = value(key);
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < a.length(); i++) {
				l.add(a.opt(i));
			}
			return l;
		}
		return v instanceof List ? (List) v : null;
	}

	public JSONArray getJSONArray(String key) {
		Object v = value(key);
		if (v instanceof List) {
			JSONArray a = new JSONArray();
			for (Object o : (List<?>) v) {
				a.put(o);
			}
			return a;
		}
		return v instanceof JSONArray ? (JSONArray) v : null;
	}

	public JSONObject getJSONObject(String key) {
		Object v = value(key);
		if (v instanceof Map) {
			return new JSONObject((Map<?, ?>) v);
		}
		return v instanceof JSONObject ? (JSONObject) v : null;
	}

	@SuppressWarnings("unchecked")
	public <T extends AVObject> AVRelation<T> getRelation(String key) {
		Object v = data.get(key);
		if (!(v instanceof AVRelation)) {
			v = new AVRelation<T>(this, key);
			data.put(key, v);
		}
		return (AVRelation<T>) v;
	}

	/** Stores the changed fields; the first save gives the object its id and creation time. */
	public void save() throws AVException {
		// Writes straight into the in-memory table on the calling thread, unlike the service's
		// save, which sends a network request.
		synchronized (Store.DB) {
			Map<String, Map<String, Object>> t = Store.table(className);
			Map<String, Object> row = objectId == null ? null : t.get(objectId);
			if (row == null) {
				if (objectId != null) {
					throw new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.");
				}
				objectId = Store.newId();
				createdAt = Store.now();
				row = new LinkedHashMap<String, Object>();
				row.put("objectId", objectId);
				row.put("createdAt", createdAt);
				t.put(objectId, row);
				dirty.addAll(data.keySet());
			}
			for (String k : new ArrayList<String>(dirty)) {
				Object v = data.get(k);
				if (Store.builtin(k)) {
					continue;
				}
				if (incs.containsKey(k) && row.get(k) instanceof Number) {
					v = Store.add((Number) row.get(k), incs.get(k));
					data.put(k, v);
				}
				if (v instanceof AVRelation) {
					row.put(k, ((AVRelation<?>) v).merge(row.get(k)));
				} else {
					row.put(k, Store.enc(v));
				}
			}
			updatedAt = row.get("updatedAt") == null ? createdAt : Store.now();
			row.put("updatedAt", updatedAt);
			dirty.clear();
			incs.clear();
		}
	}

	public void saveInBackground() {
		saveInBackground(null);
	}

	public void saveInBackground(final SaveCallback callback) {
		Store.inBackground(new Store.Call<Void>() {
			public Void run() throws AVException {
				save();
				return null;
			}

			public void done(Void result, AVException e) {
				if (callback != null) {
					callback.done(e);
				}
			}
		});
	}

	public void delete() throws AVException {
		synchronized (Store.DB) {
			Store.table(className).remove(objectId);
		}
	}

	public void deleteInBackground() {
		deleteInBackground(null);
	}

	public void deleteInBackground(final DeleteCallback callback) {
		Store.inBackground(new Store.Call<Void>() {
			public Void run() throws AVException {
				delete();
				return null;
			}

			public void done(Void result, AVException e) {
				if (callback != null) {
					callback.done(e);
				}
			}
		});
	}

	public AVObject fetch() throws AVException {
		return fetch(null);
	}

	/** Reads the stored fields again; includeKeys names pointers (comma-separated, dotted) to read with them. */
	public AVObject fetch(String includeKeys) throws AVException {
		synchronized (Store.DB) {
			Map<String, Object> row = objectId == null ? null : Store.table(className).get(objectId);
			if (row == null) {
				throw new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.");
			}
			Set<String> inc = includeKeys == null ? Collections.<String>emptySet()
					: new LinkedHashSet<String>(Arrays.asList(includeKeys.split(",")));
			Store.fill(this, row, inc);
		}
		return this;
	}

	public AVObject fetchIfNeeded() throws AVException {
		return loaded ? this : fetch();
	}

	@SuppressWarnings("unchecked")
	public <T extends AVObject> void fetchIfNeededInBackground(final GetCallback<T> callback) {
		Store.inBackground(new Store.Call<T>() {
			public T run() throws AVException {
				return (T) fetchIfNeeded();
			}

			public void done(T result, AVException e) {
				if (callback != null) {
					callback.done(result, e);
				}
			}
		});
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		return objectId != null && o instanceof AVObject && objectId.equals(((AVObject) o).objectId);
	}

	@Override
	public int hashCode() {
		return objectId != null ? objectId.hashCode() : System.identityHashCode(this);
	}
}
