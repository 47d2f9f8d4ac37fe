// Replacement for the cloud data service's client: data kept in memory in the app's process.
package com.avos.avoscloud;

public class AVException extends Exception {
	public static final int OTHER_CAUSE = -1;
	public static final int OBJECT_NOT_FOUND = 101;
	public static final int SCRIPT_ERROR = 141;
	public static final int USERNAME_TAKEN = 202;
	public static final int USERNAME_PASSWORD_MISMATCH = 210;
	public static final int USER_DOESNOT_EXIST = 211;
	public static final int USER_MOBILE_PHONENUMBER_TAKEN = 214;

	private final int code;

	public AVException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
