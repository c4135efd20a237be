/*
 * Only title, text and url are kept for show; every other setter is ignored here.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

/**
 * ShareSDK 一键分享的替身（stand-in）：没有分享平台，
 * show 打开 Android 自带的分享选择框（ACTION_SEND，文本）。
 * 只有 VideoPlayActivity 调用的方法；平台才用到的设置不起作用。
 */
public class OnekeyShare {
	private String title;
	private String text;
	private String url;

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// 文本中没有链接时把链接附在后面
		send.putExtra(Intent.EXTRA_TEXT, text.contains(url) ? text : text + " " + url);
		context.startActivity(Intent.createChooser(send, title));
	}
}
