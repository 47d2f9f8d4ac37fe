// Replacement for the cloud data service's client: data kept in memory in the app's process.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVQuery<T extends AVObject> {
	public enum CachePolicy {
		CACHE_ELSE_NETWORK, CACHE_THEN_NETWORK
	}

	final String className;
	/** The result type; null for the class's registered subclass. */
	Class<?> type;
	/** When set, each row found yields the object this pointer field points at (follower/followee lists). */
	String selectKey;
	private final List<Object[]> conditions = new ArrayList<Object[]>();
	private final List<AVQuery<T>> ors = new ArrayList<AVQuery<T>>();
	private final Set<String> includes = new LinkedHashSet<String>();
	private final List<String> orders = new ArrayList<String>();
	private int limit = -1;
	private int skip;

	public AVQuery(String className) {
		this.className = className;
	}

	public static <T extends AVObject> AVQuery<T> getQuery(String className) {
		return new AVQuery<T>(className);
	}

	public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
		AVQuery<T> q = new AVQuery<T>(queries.get(0).className);
		q.ors.addAll(queries);
		return q;
	}

	private AVQuery<T> where(String op, String key, Object value) {
		conditions.add(new Object[] { op, key, value });
		return this;
	}

	public AVQuery<T> whereEqualTo(String key, Object value) {
		return where("=", key, value);
	}

	public AVQuery<T> whereNotEqualTo(String key, Object value) {
		return where("!=", key, value);
	}

	public AVQuery<T> whereExists(String key) {
		return where("exists", key, null);
	}

	public AVQuery<T> whereContains(String key, String substring) {
		return where("contains", key, substring);
	}

	public AVQuery<T> whereContainedIn(String key, Collection<? extends Object> values) {
		return where("in", key, values);
	}

	public AVQuery<T> whereContainsAll(String key, Collection<?> values) {
		return where("all", key, values);
	}

	public AVQuery<T> whereLessThan(String key, Object value) {
		return where("<", key, value);
	}

	public AVQuery<T> whereGreaterThanOrEqualTo(String key, Object value) {
		return where(">=", key, value);
	}

	public AVQuery<T> include(String key) {
		includes.add(key);
		return this;
	}

	public AVQuery<T> orderByAscending(String key) {
		orders.clear();
		return addAscendingOrder(key);
	}

	public AVQuery<T> orderByDescending(String key) {
		orders.clear();
		return addDescendingOrder(key);
	}

	public AVQuery<T> addAscendingOrder(String key) {
		orders.add(key);
		return this;
	}

	public AVQuery<T> addDescendingOrder(String key) {
		orders.add("-" + key);
		return this;
	}

	public AVQuery<T> limit(int limit) {
		this.limit = limit;
		return this;
	}

	public AVQuery<T> setLimit(int limit) {
		return limit(limit);
	}

	public AVQuery<T> skip(int skip) {
		this.skip = skip;
		return this;
	}

	/**
	 * Ignored here, unlike the service: results are never cached, so each find reads the current
	 * store.
	 */
	public AVQuery<T> setCachePolicy(CachePolicy policy) {
		return this;
	}

	/**
	 * Also ignored, since with no cache there is no age to limit.
	 */
	public AVQuery<T> setMaxCacheAge(long maxAge) {
		return this;
	}

	boolean matches(Map<String, Object> row) {
		for (Object[] c : conditions) {
			if (!test((String) c[0], row.get((String) c[1]), c[2])) {
				return false;
			}
		}
		for (AVQuery<T> q : ors) {
			if (q.matches(row)) {
				return true;
			}
		}
		return ors.isEmpty();
	}

	private static boolean test(String op, Object v, Object x) {
		if ("=".equals(op)) {
			return Store.same(v, x);
		} else if ("!=".equals(op)) {
			return !Store.same(v, x);
		} else if ("exists".equals(op)) {
			return v != null;
		} else if ("contains".equals(op)) {
			return v instanceof String && ((String) v).contains((String) x);
		} else if ("in".equals(op) || "all".equals(op)) {
			boolean all = "all".equals(op);
			for (Object o : (Collection<?>) x) {
				if (Store.same(v, o) != all) {
					return !all;
				}
			}
			return all;
		}
		int c = Store.cmp(v, x);
		if (v == null) {
			return false;
		} else if ("<".equals(op)) {
			return c < 0;
		}
		return c >= 0;
	}

	/** The matching rows in order, before skip and limit. */
	private List<Map<String, Object>> rows() {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (className == null) {
			return out;
		}
		for (Map<String, Object> row : Store.table(className).values()) {
			if (matches(row)) {
				out.add(row);
			}
		}
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				for (String o : orders) {
					boolean desc = o.startsWith("-");
					String k = desc ? o.substring(1) : o;
					int c = Store.cmp(a.get(k), b.get(k));
					if (c != 0) {
						return desc ? -c : c;
					}
				}
				return 0;
			}
		});
		return out;
	}

	@SuppressWarnings("unchecked")
	public List<T> find() throws AVException {
		synchronized (Store.DB) {
			List<Map<String, Object>> rows = rows();
			List<T> result = new ArrayList<T>();
			for (int i = skip; i < rows.size() && (limit < 0 || result.size() < limit); i++) {
				Map<String, Object> row = rows.get(i);
				if (selectKey == null) {
					AVObject o = AVObject.create(className, type);
					Store.fill(o, row, includes);
					result.add((T) o);
				} else if (row.get(selectKey) instanceof Store.Ptr) {
					Set<String> inc = Store.sub(includes, selectKey);
					result.add((T) Store.pointer((Store.Ptr) row.get(selectKey), type, inc == null ? new HashSet<String>() : inc));
				}
			}
			return result;
		}
	}

	public void findInBackground(final FindCallback<T> callback) {
		Store.inBackground(new Store.Call<List<T>>() {
			public List<T> run() throws AVException {
				return find();
			}

			public void done(List<T> result, AVException e) {
				callback.done(result, e);
			}
		});
	}

	public int count() throws AVException {
		synchronized (Store.DB) {
			return rows().size();
		}
	}

	public void countInBackground(final CountCallback callback) {
		Store.inBackground(new Store.Call<Integer>() {
			public Integer run() throws AVException {
				return count();
			}

			public void done(Integer result, AVException e) {
				callback.done(result, e);
			}
		});
	}
}
