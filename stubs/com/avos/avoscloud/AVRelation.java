// Replacement for the cloud data service's client: data kept in memory in the app's process.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AVRelation<T extends AVObject> {
	AVObject parent;
	String key;
	String targetClass;
	/** The related objects' ids as last read, with the local changes. */
	final Set<String> ids = new LinkedHashSet<String>();
	final Set<String> added = new LinkedHashSet<String>();
	final Set<String> removed = new LinkedHashSet<String>();

	public AVRelation() {
	}

	AVRelation(AVObject parent, String key) {
		this.parent = parent;
		this.key = key;
	}

	public void setTargetClass(String targetClass) {
		this.targetClass = targetClass;
	}

	public void add(T object) {
		if (targetClass == null) {
			targetClass = object.className;
		}
		ids.add(object.objectId);
		added.add(object.objectId);
		removed.remove(object.objectId);
		changed();
	}

	public void remove(T object) {
		ids.remove(object.objectId);
		removed.add(object.objectId);
		added.remove(object.objectId);
		changed();
	}

	private void changed() {
		if (parent != null) {
			parent.dirty.add(key);
		}
	}

	/** The stored related objects (as instances of the target class's registered subclass if any). */
	public <M extends AVObject> AVQuery<M> getQuery() {
		AVRelation<?> r = this;
		synchronized (Store.DB) {
			Map<String, Object> row = parent == null || parent.objectId == null ? null : Store.table(parent.className).get(parent.objectId);
			if (row != null && row.get(key) instanceof AVRelation) {
				r = (AVRelation<?>) row.get(key);
			}
		}
		AVQuery<M> q = new AVQuery<M>(r.targetClass != null ? r.targetClass : targetClass);
		q.whereContainedIn("objectId", new ArrayList<String>(r.ids));
		return q;
	}

	AVRelation<T> copy(AVObject parent, String key) {
		AVRelation<T> r = new AVRelation<T>(parent, key);
		r.targetClass = targetClass;
		r.ids.addAll(ids);
		return r;
	}

	/** The stored relation after this one's changes are applied to the stored one. */
	AVRelation<T> merge(Object stored) {
		AVRelation<T> r = copy(null, null);
		if (stored instanceof AVRelation) {
			r.ids.clear();
			r.ids.addAll(((AVRelation<?>) stored).ids);
			if (r.targetClass == null) {
				r.targetClass = ((AVRelation<?>) stored).targetClass;
			}
		}
		r.ids.addAll(added);
		r.ids.removeAll(removed);
		added.clear();
		removed.clear();
		ids.clear();
		ids.addAll(r.ids);
		targetClass = r.targetClass;
		return r;
	}
}
