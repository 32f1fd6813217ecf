/*
 * Turns resource names into integer ids at run time, so code can reach layouts, strings, drawables
 * and other resources by name. Each typed getter passes its resource type to GetIdByName, which
 * asks the Context's Resources for that name and type in the app's own package. The result is 0
 * when the context is null, the name is not found, or the lookup throws.
 */
package com.lorronor.sdk.util;

import android.content.Context;

public class LorronorResource {

	static final String TAG_ID = "id";
	static final String TAG_LAYOUT = "layout";
	static final String TAG_DRAWABLE = "drawable";
	static final String TAG_STR = "string";
	static final String TAG_BOOL = "bool";
	static final String TAG_INT = "integer";
	static final String TAG_ANIM = "anim";
	static final String TAG_COLOR = "color";
	static final String TAG_STYLE = "style";

	public static int GetID(Context context,String str) {
		return GetIdByName(context,TAG_ID, str);
	}

	public static int GetImage(Context context,String str) {
		return GetIdByName(context,TAG_DRAWABLE, str);
	}

	public static int GetLayout(Context context,String str) {
		return GetIdByName(context,TAG_LAYOUT, str);
	}

	public static int GetString(Context context,String str) {
		return GetIdByName(context,TAG_STR, str);
	}
	public static int GetBool(Context context,String str) {
		return GetIdByName(context,TAG_BOOL, str);
	}
	public static int GetInt(Context context,String str) {
		return GetIdByName(context,TAG_INT, str);
	}
	public static int GetAnim(Context context,String str) {
		return GetIdByName(context,TAG_ANIM, str);
	}
	public static int GetColor(Context context,String str) {
		return GetIdByName(context,TAG_COLOR, str);
	}
	public static int GetStyle(Context context,String str) {
		return GetIdByName(context,TAG_STYLE, str);
	}

	/**
	 * 
	 * @param context
	 * @param className
	 *            资源定义关键字
	 * @param name
	 *            id字段名字
	 * @return 资源id，找不到时为0
	 */
	public static int GetIdByName(Context context, String className, String name) {
		int id = 0;
		// Logging goes through LorronorLog, whose class initialisation needs LorronorMgr.context to be
		// set.
		if (context == null) {
			LorronorLog.e("context = null");
			return id;
		}
		try {
			// getIdentifier itself returns 0 when nothing matches, so callers cannot tell a
			// missing name from a failed lookup. For example, GetString(ctx, "sdk_from") searches
			// type string for the name sdk_from.
			id = context.getResources().getIdentifier(name, className,
					context.getPackageName());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return id;
	}
}
