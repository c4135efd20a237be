/*
 * Turns JSON response strings into plain holder objects (video entries, channels, search pages,
 * app entries, version info, comments and counts) for the rest of the app. Each static parser
 * creates its result before the try block, walks a fixed path of keys (usually result then an item
 * array), copies named fields into new holders and adds each one once all its fields are read. On
 * a JSONException it prints the stack trace and returns what it has built so far, so callers get
 * an empty or partial list, or a default-valued object, instead of an exception. The parsers share
 * no state and can be called in any order. FocusPicture and ContentList are reused by several
 * parsers, and each parser fills only the fields its response provides.
 */
package com.rentenia.squaredance.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**对Json字符串进行解析
 * @className JsonProxy
 */
public class JsonProxy {
	/**
	 * One video entry; JsongetFocusPicture, JsongetClassification, JsongetClassificationDetail and
	 * JsongetRelatedVideo fill all four fields, while JsongetHotSearch sets only videoname,
	 * leaving the strings null and videoid 0.
	 */
	public static class FocusPicture{
		public String videoimgurl;//视频图片
		public String videoname;//视频名字
		public String videourl;//视频地址
		public int videoid;//视频id
		public String getVideoimgurl() {
			return videoimgurl;
		}
		public void setVideoimgurl(String videoimgurl) {
			this.videoimgurl = videoimgurl;
		}
		public String getVideoname() {
			return videoname;
		}
		public void setVideoname(String videoname) {
			this.videoname = videoname;
		}
		public String getVideourl() {
			return videourl;
		}
		public void setVideourl(String videourl) {
			this.videourl = videourl;
		}
		public int getVideoid() {
			return videoid;
		}
		public void setVideoid(int videoid) {
			this.videoid = videoid;
		}

	}
	/**
	 * One channel together with its videos, as built by JsongetClassification from one element of
	 * result.channel.
	 */
	public static class Classification{
		public String classname;//列表名称
		public int classid;//列表id
		public List<FocusPicture> list;
		public int isorder;
		public String getClassname() {
			return classname;
		}
		public void setClassname(String classname) {
			this.classname = classname;
		}
		public List<FocusPicture> getList() {
			return list;
		}
		public void setList(List<FocusPicture> list) {
			this.list = list;
		}
		public int getClassid() {
			return classid;
		}
		public void setClassid(int classid) {
			this.classid = classid;
		}
		public int getIsorder() {
			return isorder;
		}
		public void setIsorder(int isorder) {
			this.isorder = isorder;
		}

	}
	/**
	 * Entry of the home page lower list, read from the same item keys as FocusPicture except that
	 * classname and classid take the place of videoname and videoid.
	 */
	public static class ClassificationList{
		public String videoimgurl;//列表图片
		public String classname;//列表名字
		public String videourl;//列表地址
		public int classid;//列表id
		public String getVideoimgurl() {
			return videoimgurl;
		}
		public void setVideoimgurl(String videoimgurl) {
			this.videoimgurl = videoimgurl;
		}
		public String getClassname() {
			return classname;
		}
		public void setClassname(String classname) {
			this.classname = classname;
		}
		public String getVideourl() {
			return videourl;
		}
		public void setVideourl(String videourl) {
			this.videourl = videourl;
		}
		public int getClassid() {
			return classid;
		}
		public void setClassid(int classid) {
			this.classid = classid;
		}

	}
	/**
	 * One page of search results; totalNum comes from the response itself, so it can exceed
	 * list.size() when the server returns only part of the matches.
	 */
	public static class SearchList{
		int totalNum;//总记录数
		public int getTotalNum() {
			return totalNum;
		}
		public void setTotalNum(int totalNum) {
			this.totalNum = totalNum;
		}
		public List<VideoList> getList() {
			return list;
		}
		public void setList(List<VideoList> list) {
			this.list = list;
		}
		public List<VideoList> list;//结果列表
		
	}
	/**
	 * Search hit read from one videoList element; its fields are package-private, so code outside
	 * this package must use the accessors.
	 */
	public static class VideoList{
		int videoID;//视频id
		public int getVideoID() {
			return videoID;
		}
		public void setVideoID(int videoID) {
			this.videoID = videoID;
		}
		public String getGraburl() {
			return graburl;
		}
		public void setGraburl(String graburl) {
			this.graburl = graburl;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		String graburl;//视频抓图地址
		String title;//视频名称
	}
	/**
	 * Application entry built by JsongetRenteniaApp from one element of result.item.
	 */
	public static class RenteniaApp{
		public String iconurl;
		public String appname;
		public String downloadurl;
		public int applicationid;
		public String getIconurl() {
			return iconurl;
		}
		public void setIconurl(String iconurl) {
			this.iconurl = iconurl;
		}
		public String getAppname() {
			return appname;
		}
		public void setAppname(String appname) {
			this.appname = appname;
		}
		public String getDownloadurl() {
			return downloadurl;
		}
		public void setDownloadurl(String downloadurl) {
			this.downloadurl = downloadurl;
		}
		public int getApplicationid() {
			return applicationid;
		}
		public void setApplicationid(int applicationid) {
			this.applicationid = applicationid;
		}
	}
	/**
	 * Result of JsongetServerVersion; when parsing fails before version is read, it keeps version
	 * 0 and a null apkurl.
	 */
	public static class ServerVersion{
		int version;
		public int getVersion() {
			return version;
		}
		public void setVersion(int version) {
			this.version = version;
		}
		public String getApkurl() {
			return apkurl;
		}
		public void setApkurl(String apkurl) {
			this.apkurl = apkurl;
		}
		String apkurl;
	}
	
	/**
	 * Shared by three parsers that fill different subsets: JsongetContentList sets reviewID,
	 * createTime, content and the user fields; JsongetreviewCount sets only reviewCount;
	 * JsongetZanContentCount sets zanCount and reviewCount. Fields a parser does not set stay null
	 * or 0.
	 */
	public static class ContentList{
		public String createTime;//评论日期
		public String content;//评论内容
		public int userID;//用户id
		public String nickName;//用户昵称
		public String userImgURL;//用户头像
		public int zanCount;//点赞数
		public int reviewCount;//评论数
		public int reviewID;//评论id
		public String getCreateTime() {
			return createTime;
		}
		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public int getUserID() {
			return userID;
		}
		public void setUserID(int userID) {
			this.userID = userID;
		}
		public String getNickName() {
			return nickName;
		}
		public void setNickName(String nickName) {
			this.nickName = nickName;
		}
		public String getUserImgURL() {
			return userImgURL;
		}
		public void setUserImgURL(String userImgURL) {
			this.userImgURL = userImgURL;
		}
		public int getReviewCount() {
			return reviewCount;
		}
		public void setReviewCount(int reviewCount) {
			this.reviewCount = reviewCount;
		}
		public int getZanCount() {
			return zanCount;
		}
		public void setZanCount(int zanCount) {
			this.zanCount = zanCount;
		}
		public int getReviewID() {
			return reviewID;
		}
		public void setReviewID(int reviewID) {
			this.reviewID = reviewID;
		}
		
	}
	
	/**
	 * Holds the errmsg string of a comment submission response; it stays null when the response
	 * cannot be parsed.
	 */
	public static class ContentResult{
		public String errmsg;//返回的信息
		public String getErrmsg() {
			return errmsg;
		}

		public void setErrmsg(String errmsg) {
			this.errmsg = errmsg;
		}

	}
	
	/**解析首页轮播图json
	 * @Title: JsongetFocusPicture
	 * @param JsonStr
	 * @return List<FocusPicture>
	 */
	public static List<FocusPicture> JsongetFocusPicture(String JsonStr){
		// Created before the try so a malformed response still yields an empty list rather than
		// null.
		List<FocusPicture> list=new ArrayList<FocusPicture>();
		try {
			JSONObject jsonObj=new JSONObject(JsonStr);
			// Expected shape is {"result":{"item":[{videoimgurl, videoname, videourl, videoid},
			// ...]}}; any missing key throws JSONException and ends parsing.
			JSONObject result=jsonObj.getJSONObject("result");
			JSONArray json=result.getJSONArray("item");
			for (int i=0;i<json.length();i++) {
				FocusPicture focuspicture=new FocusPicture();
				focuspicture.setVideoimgurl(json.getJSONObject(i).getString("videoimgurl"));
				focuspicture.setVideoname(json.getJSONObject(i).getString("videoname"));
				focuspicture.setVideourl(json.getJSONObject(i).getString("videourl"));
				focuspicture.setVideoid(json.getJSONObject(i).getInt("videoid"));
				// An entry is added only after all four fields are read, so a half-filled entry
				// never reaches the list.
				list.add(focuspicture);
			}
			
		} catch (JSONException e) {
			// Entries parsed before the failure are kept: if the third item lacks videoid, that
			// item is discarded and the first two are returned.
			e.printStackTrace();
		}
		return list;
	}
	/**解析分类频道及其视频列表的json
	 * @Title: JsongetClassification
	 * @param JsonStr
	 * @return List<Classification>
	 */
	public static List<Classification> JsongetClassification(String JsonStr){
		List<Classification> list=new ArrayList<Classification>();
		try {
			JSONObject jsonObj=new JSONObject(JsonStr);
			JSONObject resultObj=jsonObj.getJSONObject("result");
			// Channels live under result.channel, each holding classname, classid and its own item
			// array of videos.
			JSONArray jsonArr=resultObj.getJSONArray("channel");
			for (int i = 0; i < jsonArr.length(); i++) {
				// A new inner list per channel keeps each Classification's videos separate from
				// every other channel's.
				List<FocusPicture> list2=new ArrayList<FocusPicture>();
				JSONObject jsonObj3=jsonArr.getJSONObject(i);
				String classname=jsonObj3.getString("classname");
				int classid=jsonObj3.getInt("classid");
				JSONArray json=jsonObj3.getJSONArray("item");
				for (int j=0;j<json.length();j++) {
					FocusPicture focuspicture=new FocusPicture();
					focuspicture.setVideoimgurl(json.getJSONObject(j).getString("videoimgurl"));
					focuspicture.setVideoname(json.getJSONObject(j).getString("videoname"));
					focuspicture.setVideourl(json.getJSONObject(j).getString("videourl"));	
					focuspicture.setVideoid(json.getJSONObject(j).getInt("videoid"));				
					list2.add(focuspicture);
				}
				// The Classification is built only after its whole item array is parsed, so a
				// channel with one bad video is dropped along with every channel after it.
				Classification Classification=new Classification();
				Classification.setClassname(classname);
	    	Classification.setClassid(classid);
				Classification.setList(list2);
				
				list.add(Classification);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**首页下排列表的json
	 * @Title: JsongetClassificationList
	 * @param JsonStr
	 * @return List<ClassificationList>
	 */
	public static List<ClassificationList> JsongetClassificationList(String JsonStr){
		List<ClassificationList> list=new ArrayList<ClassificationList>();
		try {
			JSONObject jsonObj=new JSONObject(JsonStr);
			JSONObject result=jsonObj.getJSONObject("result");
			// Same result.item path as the carousel parser, but each entry carries classname and
			// classid instead of a video name and id.
			JSONArray json=result.getJSONArray("item");
			for (int i=0;i<json.length();i++) {
				ClassificationList classificationlist=new ClassificationList();
				classificationlist.setVideoimgurl(json.getJSONObject(i).getString("videoimgurl"));
				classificationlist.setClassname(json.getJSONObject(i).getString("classname"));
				classificationlist.setVideourl(json.getJSONObject(i).getString("videourl"));
				classificationlist.setClassid(json.getJSONObject(i).getInt("classid"));
				list.add(classificationlist);
			}		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 分类详情的视频列表
	 * @Title: JsongetClassificationDetail
	 * @param JsonStr
	 * @return List<FocusPicture>
	 */
	public static List<FocusPicture> JsongetClassificationDetail(String JsonStr){
		List<FocusPicture> list=new ArrayList<FocusPicture>();
		try {
			// Reads the same path and keys as JsongetFocusPicture and returns entries of the same
			// shape.
			JSONObject jsonObj=new JSONObject(JsonStr);
			JSONObject result=jsonObj.getJSONObject("result");
			JSONArray json=result.getJSONArray("item");
			for (int i=0;i<json.length();i++) {
				FocusPicture focuspicture=new FocusPicture();
				focuspicture.setVideoimgurl(json.getJSONObject(i).getString("videoimgurl"));
				focuspicture.setVideoname(json.getJSONObject(i).getString("videoname"));
				focuspicture.setVideourl(json.getJSONObject(i).getString("videourl"));
				focuspicture.setVideoid(json.getJSONObject(i).getInt("videoid"));
				list.add(focuspicture);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Reads hot search terms from result.item, keeping only each entry's videoname; the returned
	 * objects have no image, url or id.
	 */
	public static List<FocusPicture> JsongetHotSearch(String JsonStr){
		List<FocusPicture> list=new ArrayList<FocusPicture>();
		try {
			JSONObject jsonObj=new JSONObject(JsonStr);
			JSONObject result=jsonObj.getJSONObject("result");
			JSONArray json=result.getJSONArray("item");
			for (int i=0;i<json.length();i++) {
				FocusPicture focuspicture=new FocusPicture();
				focuspicture.setVideoname(json.getJSONObject(i).getString("videoname"));
				list.add(focuspicture);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 搜索列表
	 * @Title: JsongetSearchList
	 * @param JsonStr
	 * @return List<SearchList>
	 */
	public static List<SearchList> JsongetSearchList(String JsonStr){
		List<SearchList> list=new ArrayList<SearchList>();
		try {
			// 跳过响应开头的两个字符
			JSONObject jsonObj=new JSONObject(JsonStr.substring(2));
			// Unlike the other parsers, totalNum and videoList sit at the top level of the object,
			// not under result.
			int totalNum=jsonObj.getInt("totalNum");
			JSONArray jsonArr=jsonObj.getJSONArray("videoList");
			List<VideoList> list2=new ArrayList<VideoList>();
			for (int i = 0; i <  jsonArr.length(); i++) {
				JSONObject jobj=jsonArr.getJSONObject(i);
				VideoList  videolist=new VideoList();
				videolist.setGraburl(jobj.getString("graburl"));
				videolist.setVideoID(jobj.getInt("videoID"));
				videolist.setTitle(jobj.getString("title"));
				list2.add(videolist);
			}
			// The SearchList is added only after every videoList element is parsed, so success
			// yields exactly one element and any JSON failure yields an empty list, never a
			// partial page.
			SearchList searchList=new SearchList();
			searchList.setTotalNum(totalNum);
			searchList.setList(list2);
			list.add(searchList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 相关视频
	 * @Title: JsongetRelatedVideo
	 * @param JsonStr
	 * @return List<FocusPicture>
	 */
	public static List<FocusPicture> JsongetRelatedVideo(String JsonStr){
		List<FocusPicture> list=new ArrayList<FocusPicture>();
		try {
			JSONObject jsonObj=new JSONObject(JsonStr);
			// Here result is itself the array of videos, with no item wrapper around it.
			JSONArray jsonArray=jsonObj.getJSONArray("result");
			for (int i = 0; i < jsonArray.length(); i++) {
				FocusPicture focuspicture=new FocusPicture();
				focuspicture.setVideoimgurl(jsonArray.getJSONObject(i).getString("videoimgurl"));
				focuspicture.setVideoname(jsonArray.getJSONObject(i).getString("videoname"));
				focuspicture.setVideourl(jsonArray.getJSONObject(i).getString("videourl"));
				focuspicture.setVideoid(jsonArray.getJSONObject(i).getInt("videoid"));
				list.add(focuspicture);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * 获取包米花应用的信息
	 * @param JsonStr
	 * @return List<RenteniaApp>
	 */
	public static List<RenteniaApp> JsongetRenteniaApp(String JsonStr){
		List<RenteniaApp> list=new ArrayList<RenteniaApp>();
		try {
			JSONObject jsonObj=new JSONObject(JsonStr);
			JSONObject result=jsonObj.getJSONObject("result");
			// Each result.item entry supplies iconurl, appname, downloadurl and applicationid; a
			// failure keeps the apps already added.
			JSONArray json=result.getJSONArray("item");
			for (int i=0;i<json.length();i++) {
				RenteniaApp  rentenia=new RenteniaApp ();
				rentenia.setIconurl(json.getJSONObject(i).getString("iconurl"));
				rentenia.setAppname(json.getJSONObject(i).getString("appname"));
				rentenia.setDownloadurl(json.getJSONObject(i).getString("downloadurl"));
				rentenia.setApplicationid(json.getJSONObject(i).getInt("applicationid"));
				list.add(rentenia);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**获取服务器版本
	 * @param JsonStr
	 * @return ServerVersion
	 */
	public static ServerVersion JsongetServerVersion(String JsonStr){
		// Created before parsing so callers always receive a non-null object; if version parses
		// but apkurl is missing, version is kept and apkurl stays null.
		ServerVersion serverVersion=new ServerVersion();
		try {
			JSONObject jsonObj=new JSONObject(JsonStr);
			JSONObject result=jsonObj.getJSONObject("result");
			// Version and download url are read directly from result, not from an item array.
			serverVersion.setVersion(result.getInt("version"));
			serverVersion.setApkurl(result.getString("apkurl"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return serverVersion;
	}
	/**获取评论列表
	 * @Title: JsongetContentList
	 * @param JsonStr
	 * @return List<ContentList>
	 */
	public static List<ContentList> JsongetContentList(String JsonStr){
		List<ContentList> list=new ArrayList<ContentList>();
		try {
			JSONObject jsonObj=new JSONObject(JsonStr);
			JSONObject result=jsonObj.getJSONObject("result");
			JSONArray json=result.getJSONArray("item");
			for (int i=0;i<json.length();i++) {
				ContentList  contentlist=new ContentList ();
				// reviewID, createTime and content are set first, but the entry is added only
				// after the user fields, so an item whose user object is missing is dropped
				// entirely.
				contentlist.setReviewID(json.getJSONObject(i).getInt("reviewID"));
				contentlist.setCreateTime(json.getJSONObject(i).getString("createTime"));
				contentlist.setContent(json.getJSONObject(i).getString("content"));
				// User details sit one level deeper, in each item's user object.
				JSONObject	userObj=json.getJSONObject(i).getJSONObject("user");
				contentlist.setUserID(userObj.getInt("userID"));
				contentlist.setNickName(userObj.getString("nickName"));
				contentlist.setUserImgURL(userObj.getString("userImgURL"));
				list.add(contentlist);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 获取评论数
	 * @Title: JsongetreviewCount
	 * @param JsonStr
	 * @return ContentList
	 */
	public static ContentList JsongetreviewCount(String JsonStr){
		
		// Returned even when parsing fails, in which case reviewCount stays 0, the same value a
		// real count of zero would give.
		ContentList  contentlist=new ContentList ();
		try {
			JSONObject jsonObj=new JSONObject(JsonStr);
			JSONObject result=jsonObj.getJSONObject("result");
			// The count sits at result.action.reviewCount.
			JSONObject action=result.getJSONObject("action");
			contentlist.setReviewCount(action.getInt("reviewCount"));		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contentlist;
	}
	
	/**提交评论
	 * @Title: JsongetContentResult
	 * @param JsonStr
	 * @return ContentResult
	 */
	public static ContentResult JsongetContentResult (String JsonStr){
		// errmsg stays null if either result or its errmsg key is missing.
		ContentResult ContentResult=new ContentResult();
		try {
			JSONObject jsonObj=new JSONObject(JsonStr);
			JSONObject json=jsonObj.getJSONObject("result");
			ContentResult.setErrmsg(json.getString("errmsg"));	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ContentResult;
	}
	
	/**点赞数和评论数打包.
	 * @Title: JsongetZanContentCount
	 * @param JsonStr
	 * @return List<ContentList>
	 */
	public static List<ContentList> JsongetZanContentCount(String JsonStr){
		List<ContentList> list=new ArrayList<ContentList>();
		try {
			JSONObject jsonObj=new JSONObject(JsonStr);
			JSONObject result=jsonObj.getJSONObject("result");
			JSONArray json=result.getJSONArray("item");
			// The list keeps item order, so element i holds the counts of the i-th entry of
			// result.item.
			for (int i=0;i<json.length();i++) {
				ContentList  contentlist=new ContentList();
				contentlist.setZanCount(json.getJSONObject(i).getInt("zanCount"));		
				contentlist.setReviewCount(json.getJSONObject(i).getInt("reviewCount"));
				list.add(contentlist);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
}
