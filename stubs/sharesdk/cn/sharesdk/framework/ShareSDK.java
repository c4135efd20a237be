package cn.sharesdk.framework;

import android.content.Context;

/**
 * ShareSDK 的替身（stand-in）：真正的 SDK 不能从任何仓库取得。
 * 没有分享平台和 key，初始化无事可做。
 */
public class ShareSDK {

	/**
	 * Does nothing in this stub, unlike ShareSDK's own initSDK.
	 */
	public static void initSDK(Context context) {
	}
}
