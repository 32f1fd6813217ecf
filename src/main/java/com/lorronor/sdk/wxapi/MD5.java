/*
 * Delegates the digest unchanged to LorronorTools.ToMD5.
 */
package com.lorronor.sdk.wxapi;

import com.lorronor.sdk.util.LorronorTools;

public class MD5 {

	/**
	 * 小写十六进制MD5
	 */
	public static String getMessageDigest(byte[] buffer) {
		return LorronorTools.ToMD5(buffer);
	}
}
