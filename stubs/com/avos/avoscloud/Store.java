// Replacement for the cloud data service's client: data kept in memory in the app's process.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** The stored rows (by class name, then by objectId: the fields) and the conversions between rows and objects. */
public final class Store {
	static final Map<String, Map<String, Map<String, Object>>> DB = new HashMap<String, Map<String, Map<String, Object>>>();

	/** A stored pointer. */
	static final class Ptr {
		final String cls;
		final String id;

		Ptr(String cls, String id) {
			this.cls = cls;
			this.id = id;
		}
	}

	static Map<String, Map<String, Object>> table(String cls) {
		Map<String, Map<String, Object>> t = DB.get(cls);
		if (t == null) {
			t = new LinkedHashMap<String, Map<String, Object>>();
			DB.put(cls, t);
		}
		return t;
	}

	private static long lastTime;

	/** The time now, later than any time given before, so rows saved in a row sort in order. */
	static Date now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return new Date(lastTime);
	}

	static String newId() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** A blocking call that may fail, and what to do with its result (or null) and its failure (or null). */
	public abstract static class Call<R> {
		public abstract R run() throws AVException;

		public abstract void done(R result, AVException e);
	}

	/** Runs call now, then posts its result and its failure to its done on the main looper. */
	public static <R> void inBackground(final Call<R> call) {
		R result = null;
		AVException error = null;
		try {
			// In this stub, run executes on the calling thread and blocks it, and only done is
			// deferred to the main looper. The real client's InBackground methods do their work on
			// a background thread.
			result = call.run();
		} catch (AVException e) {
			error = e;
		}
		final R r = result;
		final AVException e = error;
		post(new Runnable() {
			public void run() {
				call.done(r, e);
			}
		});
	}

	static void reset() {
		synchronized (DB) {
			DB.clear();
			AVUser.current = null;
			AVUser.PASSWORDS.clear();
			AVUser.SMS_CODES.clear();
			AVInstallation.current = null;
			AVFile.FILES.clear();
			AVPush.sent.clear();
			AVOSCloud.sentSms.clear();
		}
	}

	static boolean builtin(String key) {
		return "objectId".equals(key) || "createdAt".equals(key) || "updatedAt".equals(key);
	}

	/** A value as stored: objects become pointers, unsaved objects and files are saved first. */
	static Object enc(Object v) throws AVException {
		if (v instanceof AVObject) {
			AVObject o = (AVObject) v;
			if (o.objectId == null) {
				o.save();
			}
			return new Ptr(o.className, o.objectId);
		}
		if (v instanceof AVFile && ((AVFile) v).objectId == null) {
			((AVFile) v).save();
		}
		if (v instanceof Object[]) {
			v = java.util.Arrays.asList((Object[]) v);
		}
		if (v instanceof Collection) {
			List<Object> l = new ArrayList<Object>();
			for (Object e : (Collection<?>) v) {
				l.add(enc(e));
			}
			return l;
		}
		if (v instanceof Date) {
			return new Date(((Date) v).getTime());
		}
		return v;
	}

	static Object dec(Object v, AVObject parent, String key, Set<String> inc) {
		if (v instanceof Ptr) {
			return pointer((Ptr) v, null, inc);
		}
		if (v instanceof AVRelation) {
			return ((AVRelation<?>) v).copy(parent, key);
		}
		if (v instanceof List) {
			ArrayList<Object> l = new ArrayList<Object>();
			for (Object e : (List<?>) v) {
				l.add(dec(e, null, null, inc));
			}
			return l;
		}
		if (v instanceof Date) {
			return new Date(((Date) v).getTime());
		}
		return v;
	}

	/** An object for a pointer: with its stored fields when inc is not null, else just the pointer. */
	static AVObject pointer(Ptr p, Class<?> type, Set<String> inc) {
		AVObject o = AVObject.create(p.cls, type);
		o.objectId = p.id;
		Map<String, Object> row = inc == null ? null : table(p.cls).get(p.id);
		if (row != null) {
			fill(o, row, inc);
		} else {
			o.loaded = false;
		}
		return o;
	}

	static void fill(AVObject o, Map<String, Object> row, Set<String> inc) {
		o.data.clear();
		o.dirty.clear();
		o.incs.clear();
		o.objectId = (String) row.get("objectId");
		o.createdAt = (Date) row.get("createdAt");
		o.updatedAt = (Date) row.get("updatedAt");
		for (Map.Entry<String, Object> e : row.entrySet()) {
			if (!builtin(e.getKey())) {
				o.data.put(e.getKey(), dec(e.getValue(), o, e.getKey(), sub(inc, e.getKey())));
			}
		}
		o.loaded = true;
	}

	/** The include paths below key, or null when key is not included. */
	static Set<String> sub(Set<String> inc, String key) {
		Set<String> s = null;
		for (String p : inc) {
			if (p.equals(key) || p.startsWith(key + ".")) {
				if (s == null) {
					s = new HashSet<String>();
				}
				if (p.length() > key.length()) {
					s.add(p.substring(key.length() + 1));
				}
			}
		}
		return s;
	}

	/** Equality as the service's queries see it: pointers by class name and objectId, numbers by value, arrays and relations by containment. */
	static boolean same(Object a, Object b) {
		if (a instanceof Collection) {
			for (Object e : (Collection<?>) a) {
				if (same(e, b)) {
					return true;
				}
			}
			return false;
		}
		if (a instanceof AVRelation) {
			AVRelation<?> r = (AVRelation<?>) a;
			return b instanceof AVObject && r.ids.contains(((AVObject) b).objectId) && ((AVObject) b).className.equals(r.targetClass);
		}
		if (b instanceof AVObject) {
			return a instanceof Ptr && ((Ptr) a).id.equals(((AVObject) b).objectId) && ((Ptr) a).cls.equals(((AVObject) b).className);
		}
		if (a instanceof Number && b instanceof Number) {
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		}
		return a == null ? b == null : a.equals(b);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static int cmp(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof Comparable && a.getClass() == b.getClass()) {
			return ((Comparable) a).compareTo(b);
		}
		return 0;
	}

	static Number add(Number a, Number b) {
		if (a == null) {
			return b;
		}
		if (a instanceof Integer && b instanceof Integer) {
			return a.intValue() + b.intValue();
		}
		if ((a instanceof Integer || a instanceof Long) && (b instanceof Integer || b instanceof Long)) {
			return a.longValue() + b.longValue();
		}
		return a.doubleValue() + b.doubleValue();
	}
}
