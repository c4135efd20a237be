/*
 * Builds a recommendation screen with a looping image carousel of three featured videos and five
 * channel sections, each showing up to four videos in a grid. onCreate binds the views, attaches
 * the pull-to-refresh listener and, only when a network is present, starts two asynchronous
 * requests whose callbacks fill the carousel and the channel grids. The carousel holds the three
 * images between a copy of the last and a copy of the first, so pages run 0 to 4 and
 * onPageSelected jumps silently from a copy to its real page. TaggleHandler advances the shared
 * currentItem every three seconds. Every click fills the same Intent and Bundle fields and starts
 * either the video player or the channel detail screen.
 */
package com.rentenia.squaredance.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentenia.adapter.ClassificationAdapter;
import com.rentenia.refresh.RefreshableView;
import com.rentenia.squaredance.R;
import com.rentenia.squaredance.utils.APIResult;
import com.rentenia.squaredance.utils.AdvInfo;
import com.rentenia.squaredance.utils.JsonProxy;
import com.rentenia.squaredance.utils.MyGridView;
import com.rentenia.squaredance.utils.Util;
import com.rentenia.squaredance.utils.ViewRecycler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RefreshListener so the pull-to-refresh view calls onRefresh here.
 */
public class RecommendActivity extends SquareDanceActivity implements
		RefreshableView.RefreshListener {
	MyGridView gv_recommend1, gv_recommend2, gv_recommend3, gv_recommend4,
			gv_recommend5;
	TextView tv_recommend1, tv_recommend2, tv_recommend3, tv_recommend4,
			tv_recommend5;
	RelativeLayout relativeLayout4, rl_recommend1, rl_recommend2,
			rl_recommend3, rl_recommend4, rl_recommend5;
	Button btn_recommend1, btn_recommend2, btn_recommend3, btn_recommend4,
			btn_recommend5;
	/**
	 * The scroll view holding all content; despite its name it is hidden when offline, while
	 * relativeLayout4 is shown instead.
	 */
	ScrollView relativeLayout3;
	Intent intent;
	Bundle bundle;
	Context context;
	View line1, line2, line3, line4, line5;
	private ViewPager mPager;// 页卡内容
	TextView tv_title,tv_title2;
	/**
	 * Both lists stay null until their request callback runs, so code reading them must run after
	 * those callbacks.
	 */
	List<JsonProxy.FocusPicture> listFocus = null;
	List<JsonProxy.Classification> listClass = null;
	private View view1;
	private ArrayList<View> views;
	private LinearLayout dot;
	private List<ImageView> dotList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Title, video URL, name and id of the first three focus pictures, stored by the focus
	 * callback and read by the carousel click handler for pages 1 to 3.
	 */
	String videourl1, videourl2, videourl3;
	String videoname1, videoname2, videoname3;
	int videoid1, videoid2, videoid3;
	String url1, url2, url3;
	private RefreshableView mRefreshableView;// 下拉刷新
	/**
	 * Starts at 1 because page 0 is the copy of the last image; it is shared by onPageSelected and
	 * TaggleHandler.
	 */
	private int currentItem = 1;
	/**
	 * Carousel image sources; bindList appends to it and never clears it, and the pager page count
	 * is derived from its size.
	 */
	private List<AdvInfo> list = new ArrayList<AdvInfo>();

	// 缓存初始化
	public static void initImageLoader(Context context) {
		// Configures the process-wide ImageLoader singleton: MD5-hashed disc cache names, one
		// cached size per image in memory, and newest requests loaded first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	// 图片缓存工具
	private void initImageUtil() {
		imageLoader = ImageLoader.getInstance();
		// A placeholder drawable shows until the download finishes; images are cached on disc and
		// in memory and stretched to fill the target view.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.rentenia)
				.cacheOnDisc().cacheInMemory()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recommend);

		relativeLayout3 = (ScrollView) findViewById(R.id.relativeLayout3);
		relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
		rl_recommend1 = (RelativeLayout) findViewById(R.id.rl_recommend1);
		tv_recommend1 = (TextView) findViewById(R.id.tv_recommend1);
		btn_recommend1 = (Button) findViewById(R.id.btn_recommend1);
		gv_recommend1 = (MyGridView) findViewById(R.id.gv_recommend1);
		rl_recommend2 = (RelativeLayout) findViewById(R.id.rl_recommend2);
		tv_recommend2 = (TextView) findViewById(R.id.tv_recommend2);
		btn_recommend2 = (Button) findViewById(R.id.btn_recommend2);
		gv_recommend2 = (MyGridView) findViewById(R.id.gv_recommend2);
		rl_recommend3 = (RelativeLayout) findViewById(R.id.rl_recommend3);
		tv_recommend3 = (TextView) findViewById(R.id.tv_recommend3);
		btn_recommend3 = (Button) findViewById(R.id.btn_recommend3);
		gv_recommend3 = (MyGridView) findViewById(R.id.gv_recommend3);
		rl_recommend4 = (RelativeLayout) findViewById(R.id.rl_recommend4);
		tv_recommend4 = (TextView) findViewById(R.id.tv_recommend4);
		btn_recommend4 = (Button) findViewById(R.id.btn_recommend4);
		gv_recommend4 = (MyGridView) findViewById(R.id.gv_recommend4);
		rl_recommend5 = (RelativeLayout) findViewById(R.id.rl_recommend5);
		tv_recommend5 = (TextView) findViewById(R.id.tv_recommend5);
		btn_recommend5 = (Button) findViewById(R.id.btn_recommend5);
		gv_recommend5 = (MyGridView) findViewById(R.id.gv_recommend5);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		line4 = findViewById(R.id.line4);
		line5 = findViewById(R.id.line5);
		// The anonymous listeners below use this field as their Context, since inside them "this"
		// is the listener.
		context = this;

		// One Intent and one Bundle are shared by every click handler, so keys put by an earlier
		// click stay in the extras of later launches unless overwritten.
		intent = new Intent();
		bundle = new Bundle();

		// Starts the content at the top of the scroll view.
		relativeLayout3.smoothScrollTo(0, 0);

		// Must run before any refresh can happen, because it looks up the refresh view and
		// registers this activity as its listener.
		init();

		// Offline, no request is made and only the alternative layout is shown; the carousel and
		// grids are never set up.
		boolean isNetwork = Util.checkNetworkStatus(context);

		if (isNetwork) {
			relativeLayout4.setVisibility(View.GONE);

			// Callback for the featured pictures; it stores the first three entries and only then
			// builds the image loader, pager and dots, because initViewPager and initDot read
			// those fields.
			APIResult.AResult.getFocusPicture(new APIResult.CallbackHandler() {
				@Override
				public void getResult(APIResult.CallBackResult result) {
					listFocus = JsonProxy.JsongetFocusPicture(result.value);
					// With fewer than three entries the carousel is never built, mPager stays null
					// and the auto-scroll is never started.
					if (listFocus.size() < 3) {
						return;// 请求失败或焦点图不足三张，不显示轮播
					}

					url1 = listFocus.get(0).getVideoimgurl();
					url2 = listFocus.get(1).getVideoimgurl();
					url3 = listFocus.get(2).getVideoimgurl();

					videourl1 = listFocus.get(0).getVideourl();
					videourl2 = listFocus.get(1).getVideourl();
					videourl3 = listFocus.get(2).getVideourl();

					videoname1 = listFocus.get(0).getVideoname();
					videoname2 = listFocus.get(1).getVideoname();
					videoname3 = listFocus.get(2).getVideoname();

					videoid1 = listFocus.get(0).getVideoid();
					videoid2 = listFocus.get(1).getVideoid();
					videoid3 = listFocus.get(2).getVideoid();

					// Order matters: the loader must be configured before the adapter's
					// instantiateItem calls displayImage, and initDot sizes its dots from the
					// views list that initViewPager creates.
					initImageLoader(context);
					initImageUtil();
					initViewPager();
					initDot();
					// Queues the first auto-scroll tick three seconds from now.
					taggletHandler.sleep(3000);
				}
			});

			// Callback for channels; it needs at least five, since sections 1 to 5 read indexes 0
			// to 4 unchecked.
			APIResult.AResult.getClassification(new APIResult.CallbackHandler() {
				@Override
				public void getResult(APIResult.CallBackResult result) {
					listClass = JsonProxy.JsongetClassification(result.value);
					if (listClass.size() < 5) {
						return;// 请求失败或频道不足五个
					}

					tv_recommend1.setText(listClass.get(0).getClassname());
					// Keeps at most four videos per channel: 7 items give indexes 0 to 3, 2 items
					// give both, an empty list gives an empty grid. subList is a view backed by
					// the channel's own list.
					final List<JsonProxy.FocusPicture> list0 = listClass.get(0)
							.list.subList(0, Math.min(4, listClass.get(0).list.size()));

					// The item click listener below reads from the same truncated list as the
					// adapter, so grid position arg2 maps straight to list0.get(arg2).
					ClassificationAdapter adapter0 = new ClassificationAdapter(
							context, 0, list0);
					gv_recommend1.setAdapter(adapter0);
					gv_recommend1.setFocusable(false);
					// The "more" button and divider line are only made visible once the channel
					// data has arrived.
					btn_recommend1.setVisibility(View.VISIBLE);
					line1.setVisibility(View.VISIBLE);
					// Opens the channel detail screen with the channel id and name; the other four
					// sections repeat this with indexes 1 to 4.
					btn_recommend1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							intent.setClass(context,
									ClassificationDetailActivity.class);

							bundle.putInt("classid", listClass.get(0)
									.getClassid());
							bundle.putString("classname", listClass.get(0)
									.getClassname());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					// Opens the player for the tapped video, passing its id, name, image URL and
					// video URL under the same keys the carousel uses.
					gv_recommend1
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									intent.setClass(context,
											VideoPlayActivity.class);

									bundle.putInt("videoid", list0.get(arg2)
											.getVideoid());
									bundle.putString("videoname", list0.get(
											arg2).getVideoname());
									bundle.putString("videoimgurl", list0.get(
											arg2).getVideoimgurl());
									bundle.putString("videourl", list0.get(arg2)
											.getVideourl());
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});

					// Sections 2 to 5 repeat section 1 with the next channel index and their own
					// grid, button and line.
					tv_recommend2.setText(listClass.get(1).getClassname());

					final List<JsonProxy.FocusPicture> list1 = listClass.get(1)
							.list.subList(0, Math.min(4, listClass.get(1).list.size()));

					ClassificationAdapter adapter1 = new ClassificationAdapter(
							context, 0, list1);

					gv_recommend2.setAdapter(adapter1);
					gv_recommend2.setFocusable(false);
					btn_recommend2.setVisibility(View.VISIBLE);
					line2.setVisibility(View.VISIBLE);
					btn_recommend2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							intent.setClass(context,
									ClassificationDetailActivity.class);

							bundle.putInt("classid", listClass.get(1)
									.getClassid());
							bundle.putString("classname", listClass.get(1)
									.getClassname());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					gv_recommend2
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									intent.setClass(context,
											VideoPlayActivity.class);

									bundle.putInt("videoid", list1.get(arg2)
											.getVideoid());
									bundle.putString("videoname", list1.get(
											arg2).getVideoname());
									bundle.putString("videoimgurl", list1.get(
											arg2).getVideoimgurl());
									bundle.putString("videourl",
											list1.get(arg2).getVideourl());
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});

					tv_recommend3.setText(listClass.get(2).getClassname());
					final List<JsonProxy.FocusPicture> list2 = listClass.get(2)
							.list.subList(0, Math.min(4, listClass.get(2).list.size()));

					ClassificationAdapter adapter2 = new ClassificationAdapter(
							context, 0, list2);
					gv_recommend3.setAdapter(adapter2);
					gv_recommend3.setFocusable(false);
					btn_recommend3.setVisibility(View.VISIBLE);
					line3.setVisibility(View.VISIBLE);
					btn_recommend3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							intent.setClass(context,
									ClassificationDetailActivity.class);

							bundle.putInt("classid", listClass.get(2)
									.getClassid());
							bundle.putString("classname", listClass.get(2)
									.getClassname());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					gv_recommend3
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									intent.setClass(context,
											VideoPlayActivity.class);

									bundle.putInt("videoid", list2.get(arg2)
											.getVideoid());
									bundle.putString("videoname", list2.get(
											arg2).getVideoname());
									bundle.putString("videoimgurl", list2.get(
											arg2).getVideoimgurl());
									bundle.putString("videourl",
											list2.get(arg2).getVideourl());
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});

					tv_recommend4.setText(listClass.get(3).getClassname());
					final List<JsonProxy.FocusPicture> list3 = listClass.get(3)
							.list.subList(0, Math.min(4, listClass.get(3).list.size()));

					ClassificationAdapter adapter3 = new ClassificationAdapter(
							context, 0, list3);
					gv_recommend4.setAdapter(adapter3);
					gv_recommend4.setFocusable(false);
					btn_recommend4.setVisibility(View.VISIBLE);
					line4.setVisibility(View.VISIBLE);
					btn_recommend4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							intent.setClass(context,
									ClassificationDetailActivity.class);

							bundle.putInt("classid", listClass.get(3)
									.getClassid());
							bundle.putString("classname", listClass.get(3)
									.getClassname());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					gv_recommend4
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {

									intent.setClass(context,
											VideoPlayActivity.class);

									bundle.putInt("videoid", list3.get(arg2)
											.getVideoid());
									bundle.putString("videoname", list3.get(
											arg2).getVideoname());
									bundle.putString("videoimgurl", list3.get(
											arg2).getVideoimgurl());
									bundle.putString("videourl",
											list3.get(arg2).getVideourl());
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
					
					tv_recommend5.setText(listClass.get(4).getClassname());
					final List<JsonProxy.FocusPicture> list4 = listClass.get(4)
							.list.subList(0, Math.min(4, listClass.get(4).list.size()));

					ClassificationAdapter adapter4 = new ClassificationAdapter(
							context, 0, list4);
					gv_recommend5.setAdapter(adapter4);
					gv_recommend5.setFocusable(false);
					btn_recommend5.setVisibility(View.VISIBLE);
					line5.setVisibility(View.VISIBLE);
					btn_recommend5.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							intent.setClass(context,
									ClassificationDetailActivity.class);

							bundle.putInt("classid", listClass.get(4)
									.getClassid());
							bundle.putString("classname", listClass.get(4)
									.getClassname());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					gv_recommend5
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
									intent.setClass(context,
											VideoPlayActivity.class);

									bundle.putInt("videoid", list4.get(arg2)
											.getVideoid());
									bundle.putString("videoname", list4.get(
											arg2).getVideoname());
									bundle.putString("videoimgurl", list4.get(
											arg2).getVideoimgurl());
									bundle.putString("videourl",
											list4.get(arg2).getVideourl());
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
				}
			});
		} else {
			// Offline layout: the content is hidden and the alternative view is shown.
			relativeLayout3.setVisibility(View.GONE);
			relativeLayout4.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the queued auto-scroll message so the handler stops posting after the screen is
		// gone.
		taggletHandler.removeMessages(0);// 停止轮播
		mViewRecycler.recycleAllActiveViews();// 列表显示「按需载入」回收已有的资源
	}

	/**
	 * Appends one AdvInfo per featured image URL; after one call the list holds three entries, in
	 * the same order as listFocus.
	 */
	public void bindList() {
		AdvInfo advinfo1 = new AdvInfo();
		advinfo1.setImagesrc(url1);

		AdvInfo advinfo2 = new AdvInfo();
		advinfo2.setImagesrc(url2);

		AdvInfo advinfo3 = new AdvInfo();
		advinfo3.setImagesrc(url3);

		list.add(advinfo1);
		list.add(advinfo2);
		list.add(advinfo3);

	}

	@SuppressLint("ResourceAsColor")
	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.viewPager);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		
		tv_title.setText(listFocus.get(0).getVideoname());
		tv_title.setBackgroundColor(getResources().getColor(R.color.recommend_title));
		tv_title2.setBackgroundColor(getResources().getColor(R.color.recommend_title));
		
		// The pager takes 30% of the screen height and the full width, for example a 1080 x 1920
		// display gives a 1080 x 576 pager.
		int h = getWindowManager().getDefaultDisplay().getHeight();
		int w = getWindowManager().getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams layoutParams = mPager.getLayoutParams();
		layoutParams.height = (h * 3) / 10;
		layoutParams.width = w;
		mPager.setLayoutParams(layoutParams);

		// 构造广告图片页面列表
		views = new ArrayList<View>();

		LayoutInflater mInflater = LayoutInflater.from(this);

		bindList();

		// Two extra pages frame the real ones: with three images there are 5 pages, page 0 shows
		// image 3, pages 1 to 3 show images 1 to 3 and page 4 shows image 1.
		int length = list.size() + 2;
		for (int i = 0; i < length; i++) {
			view1 = mInflater.inflate(R.layout.view1, null);
			views.add(view1);
		}
		// The adapter reads views and list, so both must be filled before this call.
		mPager.setAdapter(new myPagerAdapter());
		// Opens on the first real image rather than the leading copy.
		mPager.setCurrentItem(1);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {

			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Maps the copies to their real pages: position 0 becomes 3 and position 4 becomes 1,
			// while 1 to 3 stay as they are. The jump is made without animation, so the loop looks
			// seamless.
			public void onPageSelected(int position) {
				int tempIndex = position;

				if (position == 0) {
					tempIndex = list.size();
				} else if (position == list.size() + 1) {
					tempIndex = 1;
				}

				if (position != tempIndex) {
					currentItem = tempIndex;
				} else {
					currentItem = position;
				}

				mPager.setCurrentItem(currentItem, false);

				// currentItem is now always 1 to 3, so subtracting 1 gives the index of the
				// matching focus picture.
				tv_title.setText(listFocus.get(currentItem - 1)
						.getVideoname());

				// 当前页的圆点为红色，其余为白色
				for (int i = 0; i < dotList.size(); i++) {
					// Dot indexes match page indexes; dots 0 and 4 are hidden, so exactly one
					// visible dot is red.
					if (i == currentItem) {
						dotList.get(i)
								.setBackgroundResource(R.drawable.dot_red);
					} else {
						dotList.get(i)
								.setBackgroundResource(R.drawable.dot_white);
					}
				}

			}
		});
	}

	// viewpager适配器
	class myPagerAdapter extends PagerAdapter {
		/**
		 * One page for every inflated view, i.e. the image count plus the two copies.
		 */
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view kept in views; the view object is reused when the page is
			// instantiated again.
			container.removeView(views.get(position));
		}

		/**
		 * Adds the pre-inflated view for this position and loads its image. The layout's root is
		 * cast to ImageView, so view1 must inflate an ImageView.
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position));
			if (views.get(position) != null) {
				// The copy pages load the image of the real page they stand in for, the last image
				// at 0 and the first at the end.
				if (position == 0) {
					imageLoader.displayImage(
							list.get(list.size() - 1).getImagesrc(),
							(ImageView) views.get(position), options);
				} else if (position == views.size() - 1) {
					imageLoader.displayImage(list.get(0).getImagesrc(),
							(ImageView) views.get(position), options);
				} else {
					imageLoader.displayImage(list.get(position - 1)
							.getImagesrc(), (ImageView) views.get(position),
							options);
				}

				// Only positions 1 to 3 have a case; a tap on either copy page does nothing.
				views.get(position).setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						switch (position) {
						case 1:
							intent.setClass(context,
									VideoPlayActivity.class);
							bundle.putString("videoname", videoname1);
							bundle.putString("videoimgurl", url1);
							bundle.putString("videourl", videourl1);
							bundle.putInt("videoid", videoid1);
							intent.putExtras(bundle);
							startActivity(intent);
							break;
						case 2:
							intent.setClass(context,
									VideoPlayActivity.class);
							bundle.putString("videoname", videoname2);
							bundle.putString("videoimgurl", url2);
							bundle.putString("videourl", videourl2);
							bundle.putInt("videoid", videoid2);
							intent.putExtras(bundle);
							startActivity(intent);
							break;
						case 3:
							intent.setClass(context,
									VideoPlayActivity.class);
							bundle.putString("videoname", videoname3);
							bundle.putString("videoimgurl", url3);
							bundle.putInt("videoid", videoid3);
							bundle.putString("videourl", videourl3);
							intent.putExtras(bundle);
							startActivity(intent);
							break;
						}
					}
				});

			}
			return views.get(position);
		}

	}

	// 设置圆点
	private void initDot() {
		// Builds one dot per page, so the dot indexes line up with the pager positions used in
		// onPageSelected.
		dot = (LinearLayout) findViewById(R.id.dot);
		dotList = new ArrayList<ImageView>();

		for (int i = 0; i < views.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(12, 0, 12, 0);
			ImageView view = new ImageView(this);
			// The copy pages at both ends get hidden dots; of the visible ones, index 1 starts red
			// because the pager opens on page 1.
			if (i == 0) {
				view.setVisibility(View.GONE);
			} else if (i == 1) {
				view.setVisibility(View.VISIBLE);
				view.setBackgroundResource(R.drawable.dot_red);// 默认选中的是第一张图片，显示红色圆点
			} else if (i > 1 && i < views.size() - 1) {
				view.setVisibility(View.VISIBLE);
				view.setBackgroundResource(R.drawable.dot_white);// 其他图片都是白色球
			} else {
				view.setVisibility(View.GONE);
			}
			view.setLayoutParams(params);
			dot.addView(view);
			dotList.add(view);
		}
	}

	// 下拉刷新
	Handler handler = new Handler() {
		// Runs two seconds after a pull, closes the refresh header and shows a completion toast;
		// no data is reloaded here.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mRefreshableView.finishRefresh();
			Toast.makeText(context, "下拉刷新完毕", Toast.LENGTH_SHORT).show();
		};
	};

	private void init() {
		initView();
	}

	private void initView() {
		// 下拉刷新
		mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
		initData();
	}

	private void initData() {
		// Registering the listener is the whole effect of init(), so calling it again on refresh
		// only re-registers this activity.
		mRefreshableView.setRefreshListener(this);
	}

	@Override
	public void onRefresh(RefreshableView view) {
		// The message delay stands in for the time a reload would take before finishFinish is
		// signalled to the refresh view.
		handler.sendEmptyMessageDelayed(1, 2000);

		// 初始化
		init();
	}

	// 实现滚动图片
	TaggleHandler taggletHandler = new TaggleHandler();

	/**
	 * Auto-scroll timer: each message moves the pager to currentItem, queues the next tick and
	 * then advances currentItem.
	 */
	class TaggleHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Selecting a page also runs onPageSelected, which may rewrite currentItem; for
			// example, moving to page 4 resets it to 1 before the increment below.
			mPager.setCurrentItem(currentItem);
			taggletHandler.sleep(3000);
			// With 5 pages the counter runs 1, 2, 3, 4; passing the end wraps it back to 1.
			if (currentItem >= views.size()) {
				currentItem = 1;
			} else {
				currentItem++;
			}
		}

		public void sleep(long delayMillis) {
			// Clearing pending what-0 messages first keeps at most one tick queued, so repeated
			// calls cannot speed up the carousel.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	/**
	 * Its active views are recycled in onDestroy.
	 */
	ViewRecycler mViewRecycler = new ViewRecycler();

}
