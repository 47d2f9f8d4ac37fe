// Replacement for the cloud data service's client: data kept in memory in the app's process.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AVUser extends AVObject {
	static AVUser current;
	/** Passwords by user id; never a field of the user. */
	static final Map<String, String> PASSWORDS = new HashMap<String, String>();
	/** Password-reset codes by phone number. */
	static final Map<String, String> SMS_CODES = new HashMap<String, String>();

	private String password;
	private String sessionToken;

	public AVUser() {
		className = "_User";
	}

	public static AVUser getCurrentUser() {
		return current;
	}

	public static AVQuery<AVUser> getQuery() {
		return new AVQuery<AVUser>("_User");
	}

	public String getUsername() {
		return getString("username");
	}

	public void setUsername(String username) {
		put("username", username);
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMobilePhoneNumber() {
		return getString("mobilePhoneNumber");
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		put("mobilePhoneNumber", mobilePhoneNumber);
	}

	public String getSessionToken() {
		return sessionToken;
	}

	@Override
	public void save() throws AVException {
		super.save();
		if (password != null) {
			PASSWORDS.put(objectId, password);
			password = null;
		}
	}

	private static Map<String, Object> findRow(String key, String value) {
		for (Map<String, Object> row : Store.table("_User").values()) {
			if (value != null && value.equals(row.get(key))) {
				return row;
			}
		}
		return null;
	}

	/** Stores a new user (unique username and phone) and makes it the current user. */
	public void signUp() throws AVException {
		synchronized (Store.DB) {
			// Unlike the real service, which rejects a sign-up that has no username or no
			// password, this stub accepts either one as null.
			if (findRow("username", getUsername()) != null) {
				throw new AVException(AVException.USERNAME_TAKEN, "Username has already been taken.");
			}
			if (findRow("mobilePhoneNumber", getMobilePhoneNumber()) != null) {
				throw new AVException(AVException.USER_MOBILE_PHONENUMBER_TAKEN, "Mobile phone number has already been taken.");
			}
			save();
			sessionToken = Store.newId();
			current = this;
		}
	}

	/** Logs in by username or mobile phone number; the user becomes the current user. */
	public static AVUser logIn(String username, String password) throws AVException {
		synchronized (Store.DB) {
			Map<String, Object> row = findRow("username", username);
			if (row == null) {
				row = findRow("mobilePhoneNumber", username);
			}
			if (row == null) {
				throw new AVException(AVException.USER_DOESNOT_EXIST, "Could not find user.");
			}
			if (password == null || !password.equals(PASSWORDS.get(row.get("objectId")))) {
				throw new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The username and password mismatch.");
			}
			AVUser user = (AVUser) create("_User", null);
			Store.fill(user, row, new java.util.HashSet<String>());
			user.sessionToken = Store.newId();
			current = user;
			return user;
		}
	}

	public static void logInInBackground(final String username, final String password, final LogInCallback<AVUser> callback) {
		// logIn runs on the calling thread before this method returns, and only callback is
		// deferred to the main looper; the real client logs in on a background thread.
		Store.inBackground(new Store.Call<AVUser>() {
			public AVUser run() throws AVException {
				return logIn(username, password);
			}

			public void done(AVUser result, AVException e) {
				callback.done(result, e);
			}
		});
	}

	public static void logOut() {
		current = null;
	}

	/** Adds a _Followee row (user, followee) and a _Follower row (user, follower). */
	public void followInBackground(final String userObjectId, final FollowCallback callback) {
		final AVUser user = this;
		Store.inBackground(new Store.Call<AVObject>() {
			public AVObject run() throws AVException {
				synchronized (Store.DB) {
					AVObject other = createWithoutData("_User", userObjectId);
					List<AVObject> rows = links("_Followee", "followee", user, other);
					if (!rows.isEmpty()) {
						return rows.get(0);
					}
					AVObject followee = new AVObject("_Followee");
					followee.put("user", user);
					followee.put("followee", other);
					followee.save();
					AVObject follower = new AVObject("_Follower");
					follower.put("user", other);
					follower.put("follower", user);
					follower.save();
					return followee;
				}
			}

			public void done(AVObject result, AVException e) {
				if (callback != null) {
					callback.done(result, e);
				}
			}
		});
	}

	public void unfollowInBackground(final String userObjectId, final FollowCallback callback) {
		final AVUser user = this;
		Store.inBackground(new Store.Call<AVObject>() {
			public AVObject run() throws AVException {
				synchronized (Store.DB) {
					AVObject other = createWithoutData("_User", userObjectId);
					for (AVObject row : links("_Followee", "followee", user, other)) {
						row.delete();
					}
					for (AVObject row : links("_Follower", "follower", other, user)) {
						row.delete();
					}
					return null;
				}
			}

			public void done(AVObject result, AVException e) {
				if (callback != null) {
					callback.done(result, e);
				}
			}
		});
	}

	private static List<AVObject> links(String cls, String key, AVObject user, AVObject other) throws AVException {
		AVQuery<AVObject> q = new AVQuery<AVObject>(cls);
		q.whereEqualTo("user", user);
		q.whereEqualTo(key, other);
		return q.find();
	}

	/** The users that userObjectId follows; constraints apply to the _Followee rows. */
	public static <T extends AVUser> AVQuery<T> followeeQuery(String userObjectId, Class<T> c) {
		return linkQuery("_Followee", "followee", userObjectId, c);
	}

	/** The users that follow userObjectId; constraints apply to the _Follower rows. */
	public static <T extends AVUser> AVQuery<T> followerQuery(String userObjectId, Class<T> c) {
		return linkQuery("_Follower", "follower", userObjectId, c);
	}

	private static <T extends AVUser> AVQuery<T> linkQuery(String cls, String key, String userObjectId, Class<T> c) {
		AVQuery<T> q = new AVQuery<T>(cls);
		q.whereEqualTo("user", createWithoutData("_User", userObjectId));
		q.selectKey = key;
		q.type = c;
		return q;
	}

	/** Records a reset code for the user with this phone (read it with getSmsCode). */
	public static void requestPasswordResetBySmsCodeInBackground(final String phone, final RequestMobileCodeCallback callback) {
		Store.inBackground(new Store.Call<Void>() {
			public Void run() throws AVException {
				synchronized (Store.DB) {
					if (findRow("mobilePhoneNumber", phone) == null) {
						throw new AVException(AVException.USER_DOESNOT_EXIST, "Could not find user with this phone number.");
					}
					// No text message is sent in this stub, unlike the real client. The six-digit
					// code is only kept in SMS_CODES, where getSmsCode can read it.
					SMS_CODES.put(phone, String.format("%06d", new Random().nextInt(1000000)));
					return null;
				}
			}

			public void done(Void result, AVException e) {
				callback.done(e);
			}
		});
	}

	/** The last reset code sent to this phone, or null. */
	public static String getSmsCode(String phone) {
		return SMS_CODES.get(phone);
	}

	public static void resetPasswordBySmsCodeInBackground(final String code, final String newPassword, final UpdatePasswordCallback callback) {
		Store.inBackground(new Store.Call<Void>() {
			public Void run() throws AVException {
				synchronized (Store.DB) {
					for (Map.Entry<String, String> c : SMS_CODES.entrySet()) {
						Map<String, Object> row = findRow("mobilePhoneNumber", c.getKey());
						if (c.getValue().equals(code) && row != null) {
							PASSWORDS.put((String) row.get("objectId"), newPassword);
							SMS_CODES.remove(c.getKey());
							return null;
						}
					}
				}
				throw new AVException(AVException.OTHER_CAUSE, "Invalid SMS code.");
			}

			public void done(Void result, AVException e) {
				callback.done(e);
			}
		});
	}
}
