/*
 * Turns an account list into Base64 text of its Java-serialized form and back; String2SceneList
 * undoes SceneList2String.
 */
package com.lorronor.sdk;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class Utils {

	/**
	 * 账号列表序列化成Base64字符串，保存到SharedPreferences
	 */
	public static String SceneList2String(ArrayList<User> list) throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
		objectStream.writeObject(list);
		objectStream.close();
		// Base64.DEFAULT wraps long output into lines, which the DEFAULT decode below accepts.
		return Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Base64字符串还原成账号列表
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<User> String2SceneList(String str)
			throws StreamCorruptedException, IOException, ClassNotFoundException {
		// A null str throws here; text that is not a serialized ArrayList throws on readObject or
		// on the cast.
		byte[] bytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
		ObjectInputStream objectStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
		ArrayList<User> list = (ArrayList<User>) objectStream.readObject();
		objectStream.close();
		return list;
	}
}
