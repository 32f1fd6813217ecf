/*
 * Persists SDK login data in the private SharedPreferences file named conifg, always reached
 * through LorronorMgr.context, which must be set before any call. Token and expiry are written and
 * removed as a pair. The username key holds either a pipe-joined string from saveInfo2 or a
 * serialized user list from saveInfoList, and whichever was written last replaces the other. Every
 * write uses commit, which saves synchronously; its result is ignored.
 */
package com.lorronor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lorronor.sdk.User;
import com.lorronor.sdk.Utils;
import com.lorronor.sdk.listener.LorronorMgr;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class LorronorSharePref {

	static String tag = "LorronorSharePref";
	
	// 保存token和expire
	public static void saveInfo(String token,String expire) {
		SharedPreferences mySP = LorronorMgr.context.getSharedPreferences("conifg",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor myEdit = mySP.edit();
		myEdit.putString("token", token);
		myEdit.putString("expire", expire);
		myEdit.commit();
	}
	public static void clearInfo() {
		SharedPreferences mySP = LorronorMgr.context.getSharedPreferences("conifg",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor myEdit = mySP.edit();
		myEdit.remove("token");
		myEdit.remove("expire");
		myEdit.commit();
	}
	public static void saveInfo2(String data,String userid,String sid) {
		SharedPreferences mySP = LorronorMgr.context.getSharedPreferences("conifg",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor myEdit = mySP.edit();
		// Example: data a, userid 7 and sid s1 are stored as a|7|s1.
		myEdit.putString("username", data+"|"+userid+"|"+sid);
		myEdit.commit();
	}
	public static void saveInfoList(ArrayList<User> data) {
		SharedPreferences mySP = LorronorMgr.context.getSharedPreferences("conifg",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor myEdit = mySP.edit();
		try {
			 // If serialising throws, commit is skipped and the stored username keeps its old
			 // value.
			 myEdit.putString("username", Utils.SceneList2String(data));
			 myEdit.commit();
		} catch (IOException e) {
			Log.e(tag, "saveInfoList()保存用户信息"+e.toString());
			e.printStackTrace();
		}
	}
	/**
	 * 将SharedPreferences 转换成ArrayList
	 * @param nkey
	 * @return 用户列表，没有数据时为空列表
	 */
	public static ArrayList<User> GetSPUserList(String nkey) {
		ArrayList<User> arrayList = new ArrayList<User>();
		SharedPreferences sp = LorronorMgr.context.getSharedPreferences("conifg",
				Context.MODE_PRIVATE);
		String ArrayListBase64 = sp.getString(nkey, "");
		// An absent key or empty value, like a decode that throws, leaves the empty list created
		// above as the result.
		if (ArrayListBase64 != null && !ArrayListBase64.equals("")) {
			try {
				arrayList = Utils.String2SceneList(ArrayListBase64);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}

}
