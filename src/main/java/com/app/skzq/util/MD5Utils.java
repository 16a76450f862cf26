package com.app.skzq.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
	/**
	 * [密码加密] The password as it is sent and kept: the MD5 of its UTF-8 bytes as 32 lower-case
	 * hex digits.
	 */
	public static String getMD5Password(String password) {
		try {
			// A null password throws NullPointerException here.
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					password.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask makes each byte unsigned and %02x keeps the leading zero. Each byte
				// therefore gives exactly two digits: 0x0a gives "0a", and -1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has MD5
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			// every Java platform has UTF-8
			throw new IllegalStateException(e);
		}
	}
}
