/*
 * Wraps each remote endpoint in a pair of methods. The private one builds the request string, does
 * a blocking connection.get and wraps the text in a CallBackResult. The public one runs that work
 * on a new thread and passes the result to the caller's CallbackHandler through a Handler made in
 * call_handler, so the callback runs on the caller's thread, which needs a Looper. Failures are
 * printed and swallowed, and the callback still gets a result. One connection object serves every
 * request, and AResult offers a shared instance.
 */
package com.rentenia.squaredance.utils;

import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

public class APIResult {
	public static class CallBackResult{
		public String value;
		/**
		 * The constructor is package-private, so results are made only inside this package; value
		 * holds the response text as returned.
		 */
		CallBackResult(String message){
			value = message;
		}
	}
	
	public interface CallbackHandler{
		public void getResult(CallBackResult message);
	}
	
	/**
	 * Every worker thread started below uses this one object, so requests from separate calls may
	 * run on it at the same time.
	 */
	APIConnection connection = new APIConnection();
	
	public static APIResult AResult = new APIResult();
	
	private Handler call_handler(final CallbackHandler handler){
		// new Handler() binds to the Looper of the thread calling this method. Each public method
		// must therefore be called from a thread with a Looper, usually the main thread, and
		// getResult then runs on that thread.
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// This cast holds because every worker below puts a CallBackResult into msg.obj.
				handler.getResult((CallBackResult)msg.obj);
				super.handleMessage(msg);
			}
		};
	}
	
	private CallBackResult getFocusPicture(){
		String result = "";
		try {
			// Any exception, network failures included, is printed and leaves result at its
			// initial value, so the callback still fires.
			result = connection.get("m.interface.videosite.example/interfaces/getMobileRecommInfo.ashx?jsoncallback=?&datatype=getReCommByTagID&userid=0&tagid=1609&vs=-1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new CallBackResult(result);
	}
	public void getFocusPicture(CallbackHandler handler){
		final Handler h = call_handler(handler);
		// Each call starts its own thread for the blocking request; the result comes back only
		// through the Handler message.
		new Thread(new Runnable() {
			public void run() {
				// Message.obtain takes a Message from the system pool instead of allocating a new
				// one.
				Message msg = Message.obtain();
				// The request runs here on the worker thread; only sendMessage crosses back to the
				// Handler's thread.
				msg.obj = APIResult.this.getFocusPicture();
				h.sendMessage(msg);
			}
		}).start();
	}
	
	private CallBackResult getClassification(){
		String result = "";
		try {
			// Asks for datatype getVideoList by classid, unlike the tag-based requests around it.
			result = connection.get("m.interface.videosite.example/interfaces/getMobileRecommInfo.ashx?jsoncallback=?&datatype=getVideoList&userid=0&classid=65&vs=-1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new CallBackResult(result);
	}
	
	public void getClassification(CallbackHandler handler){
		final Handler h = call_handler(handler);
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				msg.obj = APIResult.this.getClassification();
				h.sendMessage(msg);
			}
		}).start();
	}
	
	private CallBackResult getClassificationList(){
		String result = "";
		try {
			// Same tag query as getFocusPicture, but with a different tagid and no vs parameter.
			result = connection.get("m.interface.videosite.example/interfaces/getMobileRecommInfo.ashx?jsoncallback=?&datatype=getReCommByTagID&userid=0&tagid=1614");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new CallBackResult(result);
	}
	
	public void getClassificationList(CallbackHandler handler){
		final Handler h = call_handler(handler);
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				msg.obj = APIResult.this.getClassificationList();
				h.sendMessage(msg);
			}
		}).start();
	}
	
	private CallBackResult getClassificationDetail(final int id){
		String result = "";
		try {
			// The int id becomes the tagid, so id 1609 gives tagid=1609&vs=-1.
			result = connection.get("m.interface.videosite.example/interfaces/getMobileRecommInfo.ashx?jsoncallback=?&datatype=getReCommByTagID&userid=0&tagid="+id+"&vs=-1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new CallBackResult(result);
	}
	public void getClassificationDetail(final int id, CallbackHandler handler){
		final Handler h = call_handler(handler);
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				msg.obj = APIResult.this.getClassificationDetail(id);
				h.sendMessage(msg);
			}
		}).start();
	}
	
	private CallBackResult getHotSearch(){
		String result = "";
		try {
			result = connection.get("m.interface.videosite.example/interfaces/getMobileRecommInfo.ashx?jsoncallback=?&datatype=getReCommByTagID&userid=0&tagid=1612");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new CallBackResult(result);
	}
	
	public void getHotSearch(CallbackHandler handler){
		final Handler h = call_handler(handler);
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				msg.obj = APIResult.this.getHotSearch();
				h.sendMessage(msg);
			}
		}).start();
	}
	
	private CallBackResult getSearchList(final String keyword){
		String result = "";
		try {
			// The keyword goes through encode, so spaces and non-ASCII text are percent-encoded.
			// If encoding throws, the catch below still leaves a result for the callback.
			result = connection.get("so.videosite.example/interfaces/SeachVideo.ashx?jsoncallback=?&keyword="+encode(keyword)+"&pagesize=30&curpage=1&classid=55");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new CallBackResult(result);
	}
	
	public void getSearchList(final String keyword, CallbackHandler handler){
		final Handler h = call_handler(handler);
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				msg.obj = APIResult.this.getSearchList(keyword);
				h.sendMessage(msg);
			}
		}).start();
	}
	
	private CallBackResult getVideoUrl(final int videoid){
		String result = "";
		try {
			// videoid is sent as the flvid query value.
			result = connection.get("play.videosite.example/getvideourl.aspx?flvid="+videoid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new CallBackResult(result);
	}
	
	public void getVideoUrl(final int videoid, CallbackHandler handler){
		final Handler h = call_handler(handler);
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				msg.obj = APIResult.this.getVideoUrl(videoid);
				h.sendMessage(msg);
			}
		}).start();
	}
	
	private CallBackResult getRelatedVideo(final int videoid){
		String result = "";
		try {
			// Asks another endpoint for the videos following videoid, with fixed channel and type
			// values.
			result = connection.get("video.interface.videosite.example/VideoApi.asmx/GetNextVideo?pageType=listRecommend&vId="+videoid+"&channelId=0&type=0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new CallBackResult(result);
	}
	
	public void getRelatedVideo(final int videoid, CallbackHandler handler){
		final Handler h = call_handler(handler);
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				msg.obj = APIResult.this.getRelatedVideo(videoid);
				h.sendMessage(msg);
			}
		}).start();
	}
	
	private CallBackResult getRenteniaApp(){
		String result = "";
		try {
			result = connection.get("m.interface.videosite.example/interfaces/getMobileRecommInfo.ashx?jsoncallback=?&datatype=getReCommByTagID&userid=0&tagid=1613");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new CallBackResult(result);
	}
	
	public void getRenteniaApp(CallbackHandler handler){
		final Handler h = call_handler(handler);
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				msg.obj = APIResult.this.getRenteniaApp();
				h.sendMessage(msg);
			}
		}).start();
	}
	
	//应用更新检测获取版本信息
	private CallBackResult getServerVersion(){
		String result = "";
		try {
			// appid and fr are fixed, so every caller gets the same version record.
			result = connection.get("m.interface.videosite.example/Interfaces/appupdate.ashx?appid=2&fr=1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new CallBackResult(result);
	}
	
	public void getServerVersion(CallbackHandler handler){
		final Handler h = call_handler(handler);
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				msg.obj = APIResult.this.getServerVersion();
				h.sendMessage(msg);
			}
		}).start();
	}
	
	//添加赞的内容
	private CallBackResult addZanCount(final int videoID,final String android_id){
		String result = "";
		try {
			// The nickname is the fixed prefix plus nine digits from MyRandom, so each like is
			// sent under a freshly generated name. android_id goes unencoded as access_token, and
			// content is fixed at 1.
			result = connection.get("m.interface.videosite.example/Interfaces/actions.ashx?actiontype=1&apptype=2&objid="+videoID+"&objtype=2&uid=1&nickname=匿名"+MyRandom(9)+"&userimgurl=http://view01.img.videosite.example/yd3004b3a-e494-40c0-8cc7-8342e17de5e7.png&content=1&access_token="+android_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new CallBackResult(result);
	}
	//视频的赞
	public void addZanCount(final int videoID, final String android_id, CallbackHandler handler){
		final Handler h = call_handler(handler);
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				msg.obj = APIResult.this.addZanCount(videoID,android_id);
				h.sendMessage(msg);
			}
		}).start();
	}
	
	//提交评论内容
	private CallBackResult addContent(final int videoID,final String android_id,final String content){
		String result = "";
		try {
			// Same request shape as addZanCount with actiontype 5, but the user's text passes
			// through encode. A null content makes URLEncoder throw, which the catch turns into an
			// empty result.
			result = connection.get("m.interface.videosite.example/Interfaces/actions.ashx?actiontype=5&apptype=2&objid="+videoID+"&objtype=2&uid=1&nickname=匿名"+MyRandom(9)+"&userimgurl=http://view01.img.videosite.example/yd3004b3a-e494-40c0-8cc7-8342e17de5e7.png&content="+encode(content)+"&access_token="+android_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new CallBackResult(result);
	}
	//视频的评论提交
	public void addContent(int videoID, String android_id, String content, CallbackHandler handler){	
		// The parameters are not declared final yet the Runnable captures them, which compiles
		// because none is reassigned (effectively final).
		final Handler h = call_handler(handler);
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				msg.obj = APIResult.this.addContent(videoID, android_id, content);
				h.sendMessage(msg);
			}
		}).start();
	}
	
	//评论刷新、分页、读取数量（微热线）
	private CallBackResult getContentList(final int videoID,final int page,final int minid){
		String result = "";
		try {
			// page and minid go into the query unchanged; nothing here checks their range.
			result = connection.get("m.interface.videosite.example/Interfaces/getlist.ashx?type=rlist&objid="+videoID+"&page="+page+"&minid="+minid+"&objtype=2&appid=2");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new CallBackResult(result);
	}
	//视频的评论列表
	public void getContentList(final int videoID,final int page,final int minid, CallbackHandler handler){	
		final Handler h = call_handler(handler);
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				msg.obj = APIResult.this.getContentList(videoID, page, minid);
				h.sendMessage(msg);
			}
		}).start();
	}
	

	//视频点赞的数量（赞、微热线）
	private CallBackResult getZanContentCount(final int videoID){
		String result = "";
		try {
			// Uses type=action on the same getlist endpoint that getContentList calls with
			// type=rlist.
			result = connection.get("m.interface.videosite.example/Interfaces/getlist.ashx?type=action&objid="+videoID+"&appid=2");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new CallBackResult(result);
	}
	//视频的赞数量获取
	public void getZanContentCount(final int videoID, CallbackHandler handler){	
		final Handler h = call_handler(handler);
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				msg.obj = APIResult.this.getZanContentCount(videoID);
				h.sendMessage(msg);
			}
		}).start();
	}
	

	// 参数值编码，空格编成%20（加号会被当成加号本身）
	private static String encode(String value) throws UnsupportedEncodingException {
		// URLEncoder uses form encoding, which turns spaces into plus signs. Swapping them for %20
		// cannot touch a real plus, which is already %2B: "a b+c" becomes "a+b%2Bc" and then
		// "a%20b%2Bc".
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}

	/**
	 * Builds length decimal digits, each drawn from 0 to 9 by a new Random, so length 3 might give
	 * "407". Leading zeros are kept, and a length of zero or less makes no digits.
	 */
	public static String MyRandom(int length){
		String  numberChar="0123456789"; 
		StringBuffer sb=new StringBuffer(); 
		Random rand=new Random(); 
		for(int i=0;i<length;i++) 
		{ 
		sb.append(numberChar.charAt(rand.nextInt(numberChar.length()))); 
		} 
		return sb.toString();
	  
	}
	
}
