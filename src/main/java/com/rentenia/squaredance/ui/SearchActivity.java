/*
 * Drives a search screen that sends a keyword to a remote search API, shows the returned videos,
 * and opens a player for the one tapped. A keyword can come from three places: a tapped entry of
 * the local history grid, the keyboard's search action, or a tapped hot-search entry fetched when
 * the screen opens. All three run the same sequence: show a progress dialog, call
 * APIResult.AResult.getSearchList, bind the first result's video list, dismiss the dialog through
 * the handler, and save the keyword with a timestamp in the searchrecord table. The history grid
 * is read back from that table by getSearchRecode, newest first and at most six. Without a network
 * at startup none of the search listeners are set; relativeLayout2 to relativeLayout5 are hidden
 * and relativeLayout6 is shown instead.
 */
package com.rentenia.squaredance.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.rentenia.adapter.HotSearchAdapter;
import com.rentenia.adapter.SearchListAdapter;
import com.rentenia.db.DBHelper;
import com.rentenia.squaredance.R;
import com.rentenia.squaredance.utils.APIResult;
import com.rentenia.squaredance.utils.JsonProxy;
import com.rentenia.squaredance.utils.Util;
import com.rentenia.squaredance.utils.ViewRecycler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State is kept in fields shared by the anonymous listeners below, because each nested callback
 * needs the views, the database and the latest results after onCreate has returned.
 */
public class SearchActivity extends SquareDanceActivity {
    /**
     * The only message code the handler acts on; receiving it dismisses progressDialog.
     */
    private static final int MESSAGETYPE_01 = 1;
    /**
     * intent and bundle are created once in onCreate and reused by every result tap, so each tap
     * overwrites the same four bundle keys before calling startActivity.
     */
    Intent intent;
    Bundle bundle;
    EditText et_search_keyword;
    Button btn_cancel;
    GridView gv_hot_search;
    ListView lv_search_list;
    GridView gv_search_keyword;
    List<JsonProxy.FocusPicture> listHotSearch = null; // 存储热门搜索的List
    List<JsonProxy.SearchList> listSearchList = null; // 存储搜索结果的List
    List<Map<String, Object>> listSearchRecode = null; // 存储搜索记录的List
    Context context;
    Button btn_keyword_clear;
    RelativeLayout relativeLayout2;
    RelativeLayout relativeLayout3;
    RelativeLayout relativeLayout4;
    RelativeLayout relativeLayout5;
    RelativeLayout relativeLayout6;
    /**
     * Holds the keyword of the last search started from the history grid or the keyboard; a
     * hot-search tap uses its own local string instead.
     */
    String keyword;
    /**
     * Opened once in onCreate from DBHelper and used both to read the history and to write each
     * finished search.
     */
    SQLiteDatabase db;
    InputMethodManager imm;
    /**
     * Replaced by a new dialog at the start of every search and dismissed only through handler.
     */
    private ProgressDialog progressDialog = null;
    ViewRecycler mViewRecycler = new ViewRecycler();

    /**
     * Created when the activity is instantiated, so its messages are handled on the main thread's
     * looper; the worker threads below use it to close the progress dialog there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MESSAGETYPE_01:
                    progressDialog.dismiss();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Last timestamp written to searchrecord; every finished search rebuilds it.
     */
    String systemtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        // Kept for hiding the soft keyboard before each search and on any touch that reaches the
        // activity.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        context = this;
        db = DBHelper.getDB(context);
        intent = new Intent();
        bundle = new Bundle();
        et_search_keyword = (EditText) findViewById(R.id.et_search_keyword);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_keyword_clear = (Button) findViewById(R.id.btn_keyword_clear);
        gv_hot_search = (GridView) findViewById(R.id.gv_hot_search);
        relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
        relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
        lv_search_list = (ListView) findViewById(R.id.lv_search_list);
        relativeLayout5 = (RelativeLayout) findViewById(R.id.relativeLayout5);
        gv_search_keyword = (GridView) findViewById(R.id.gv_search_keyword);
        relativeLayout6 = (RelativeLayout) findViewById(R.id.relativeLayout6);
        // The history grid is filled once here and rebuilt only when btn_cancel is pressed, so
        // searches made in between do not appear in it until then.
        listSearchRecode = getSearchRecode();
        SimpleAdapter adapter = new SimpleAdapter(context, listSearchRecode,
                R.layout.search_title, new String[] {
                    "keyword"
                }, new int[] {
                    R.id.tv_search_title
                });
        gv_search_keyword.setAdapter(adapter);
        // Everything interactive is wired only when the network is up at creation; connectivity is
        // not checked again in this class.
        boolean isNetwork = Util.checkNetworkStatus(context);
        if (isNetwork) {// 判断网络状态是否连通
            gv_search_keyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    imm.hideSoftInputFromWindow(et_search_keyword.getWindowToken(), 0);
                    // Each entry map from getSearchRecode holds its text under the key "keyword",
                    // the same column the SimpleAdapter binds to tv_search_title.
                    HashMap<String, Object> item = (HashMap<String, Object>) parent
                            .getItemAtPosition(position);
                    keyword = (String) item.get("keyword");
                    et_search_keyword.setText(keyword);
                    // A new modal dialog is shown for each search and closed once the result has
                    // been bound.
                    progressDialog = ProgressDialog.show(context, "搜索", "正在搜索中,请稍候!");

                    APIResult.AResult.getSearchList(keyword, new APIResult.CallbackHandler() {

                        @Override
                        public void getResult(APIResult.CallBackResult result) {

                            // Only index 0 of the parsed result is read, and its list field holds
                            // the videos shown; the whole list is kept in the field so the item
                            // listener can read it at tap time.
                            listSearchList = JsonProxy.JsongetSearchList(result.value);
                            listSearchList.get(0).getTotalNum();
                            // Results replace the history and hot-search areas: relativeLayout5
                            // and relativeLayout3 are hidden and relativeLayout4 is shown, the
                            // reverse of what btn_cancel restores.
                            relativeLayout5.setVisibility(View.GONE);
                            relativeLayout3.setVisibility(View.GONE);
                            relativeLayout4.setVisibility(View.VISIBLE);
                            SearchListAdapter adapter_Search = new SearchListAdapter(context, 0,
                                    listSearchList.get(0).list);

                            lv_search_list.setAdapter(adapter_Search);
                            // 通过handler关闭进度对话框
                            new Thread() {
                                @Override
                                public void run() {
                                    // The dismissal is routed through handler from a short-lived
                                    // thread, so progressDialog.dismiss runs on the handler's
                                    // main-thread looper rather than on this thread.
                                    Message m = new Message();
                                    m.what = MESSAGETYPE_01;
                                    handler.sendMessage(m);
                                }
                            }.start();
                            // Deleting any row with the same keyword before inserting keeps one
                            // row per keyword, so a repeated search moves that keyword to the top
                            // instead of adding a second entry. The text field is read here rather
                            // than keyword; it was just set to the same value.
                            db.delete("searchrecord", "keyword=?", new String[] {
                                et_search_keyword.getText().toString()
                            });
                            // Builds a local timestamp from the device clock and default time
                            // zone.
                            Calendar c = Calendar.getInstance();
                            int year = c.get(Calendar.YEAR);
                            int month = c.get(Calendar.MONTH);
                            int date = c.get(Calendar.DATE);
                            int hour = c.get(Calendar.HOUR_OF_DAY);
                            int minute = c.get(Calendar.MINUTE);
                            int second = c.get(Calendar.SECOND);
                            // Calendar.MONTH counts from 0, hence month + 1. Each part is padded
                            // by format, so month index 0 gives "01" and hour 9 gives "09". The
                            // padding makes the strings sort by text in time order, which the
                            // "updatetime DESC" ordering in getSearchRecode relies on.
                            systemtime = year + "/" + format(month + 1) + "/"
                                    + format(date) + " " + format(hour) + ":"
                                    + format(minute) + ":" + format(second);
                            // Stores the searched keyword with that timestamp as a new
                            // searchrecord row.
                            ContentValues values = new ContentValues();
                            values.put("keyword", et_search_keyword.getText().toString());
                            values.put("updatetime", systemtime);
                            db.insert("searchrecord", null, values);

                            // The listener is set again after each search. It reads listSearchList
                            // when a row is tapped, so it opens entries from the most recent
                            // results.
                            lv_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                                    List<JsonProxy.VideoList> VideoList = listSearchList.get(0).list;
                                    // position indexes the same list that was given to
                                    // SearchListAdapter, so the tapped row maps to that video
                                    // entry.
                                    int videoid = VideoList.get(position).getVideoID();
                                    String videoname = null;
                                    // Titles arrive URL-encoded; decoding turns sequences such as
                                    // "%20" and "+" into spaces. If the charset were rejected,
                                    // videoname would stay null and be passed on as null.
                                    try {
                                        videoname = URLDecoder.decode(VideoList.get(position)
                                                .getTitle(), "utf-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    String videoimgurl = VideoList.get(position).getGraburl(); // 视频图片缩略图url
                                    // The shared intent and bundle are reused, and putExtras adds
                                    // the bundle's entries to the intent's extras on each tap.
                                    intent.setClass(context, VideoPlayActivity.class);
                                    bundle.putInt("videoid", videoid);
                                    bundle.putString("videoname", videoname);
                                    bundle.putString("videoimgurl", videoimgurl);
                                    // videourl is always sent empty from this screen; only the id,
                                    // the name and the thumbnail URL carry data.
                                    bundle.putString("videourl", "");
                                    intent.putExtras(bundle);
                                    startActivity(intent);

                                }
                            });
                        }
                    });

                }
            });
            // Runs a search when the keyboard's search key is pressed; other editor actions pass
            // through untouched.
            et_search_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        keyword = et_search_keyword.getText().toString();
                        // An empty field only hides the keyboard and shows a long toast; no
                        // request is made.
                        if (keyword != null && !"".equals(keyword)) {
                            imm.hideSoftInputFromWindow(et_search_keyword.getWindowToken(), 0);
                            progressDialog = ProgressDialog.show(context, "搜索", "正在搜索中,请稍候!");

                            // Same sequence as the history-grid search: bind index 0's video list,
                            // dismiss the dialog via handler, replace the keyword's history row
                            // and set the list's tap listener.
                            APIResult.AResult.getSearchList(keyword, new APIResult.CallbackHandler() {

                                @Override
                                public void getResult(APIResult.CallBackResult result) {

                                    listSearchList = JsonProxy.JsongetSearchList(result.value);
                                    listSearchList.get(0).getTotalNum();
                                    relativeLayout5.setVisibility(View.GONE);
                                    relativeLayout3.setVisibility(View.GONE);
                                    relativeLayout4.setVisibility(View.VISIBLE);
                                    SearchListAdapter adapter_Search = new SearchListAdapter(
                                            context, 0, listSearchList.get(0).list);

                                    lv_search_list.setAdapter(adapter_Search);
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            Message m = new Message();
                                            m.what = MESSAGETYPE_01;
                                            handler.sendMessage(m);
                                        }
                                    }.start();
                                    db.delete("searchrecord", "keyword=?", new String[] {
                                        et_search_keyword.getText().toString()
                                    });
                                    Calendar c = Calendar.getInstance();
                                    int year = c.get(Calendar.YEAR);
                                    int month = c.get(Calendar.MONTH);
                                    int date = c.get(Calendar.DATE);
                                    int hour = c.get(Calendar.HOUR_OF_DAY);
                                    int minute = c.get(Calendar.MINUTE);
                                    int second = c.get(Calendar.SECOND);
                                    systemtime = year + "/" + format(month + 1) + "/"
                                            + format(date) + " " + format(hour) + ":"
                                            + format(minute) + ":" + format(second);
                                    ContentValues values = new ContentValues();
                                    values.put("keyword", et_search_keyword.getText().toString());
                                    values.put("updatetime", systemtime);
                                    db.insert("searchrecord", null, values);

                                    lv_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                                            List<JsonProxy.VideoList> VideoList = listSearchList
                                                    .get(0).list;
                                            int videoid = VideoList.get(position).getVideoID();
                                            String videoname = null;
                                            try {
                                                videoname = URLDecoder.decode(
                                                        VideoList.get(position).getTitle(), "utf-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            String videoimgurl = VideoList.get(position)
                                                    .getGraburl(); // 视频图片缩略图url
                                            intent.setClass(context, VideoPlayActivity.class);
                                            bundle.putInt("videoid", videoid);
                                            bundle.putString("videoname", videoname);
                                            bundle.putString("videoimgurl", videoimgurl);
                                            bundle.putString("videourl", "");
                                            intent.putExtras(bundle);
                                            startActivity(intent);

                                        }
                                    });
                                }
                            });
                        } else {
                            imm.hideSoftInputFromWindow(et_search_keyword.getWindowToken(), 0);
                            Toast.makeText(context, "搜索关键字不能为空！", Toast.LENGTH_LONG).show();

                        }
                    }

                    // Returning false leaves the action unconsumed, so the editor's default
                    // handling still runs after a search.
                    return false;
                }
            });
            btn_keyword_clear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clears only the text; any visible results stay as they are.
                    et_search_keyword.setText(null);

                }
            });
            // Returns to the initial view. It rebuilds the history grid from the table so keywords
            // saved by earlier searches appear, clears the field, and swaps relativeLayout4 back
            // for relativeLayout5 and relativeLayout3.
            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SimpleAdapter adapter = new SimpleAdapter(context, getSearchRecode(),
                            R.layout.search_title, new String[] {
                                "keyword"
                            }, new int[] {
                                R.id.tv_search_title
                            });
                    gv_search_keyword.setAdapter(adapter);
                    et_search_keyword.setText(null);
                    relativeLayout5.setVisibility(View.VISIBLE);
                    relativeLayout3.setVisibility(View.VISIBLE);
                    relativeLayout4.setVisibility(View.GONE);
                }
            });

            // Fetched once per creation; the hot-search grid and its tap listener exist only after
            // this callback runs.
            APIResult.AResult.getHotSearch(new APIResult.CallbackHandler() {

                @Override
                public void getResult(APIResult.CallBackResult result) {
                    listHotSearch = JsonProxy.JsongetHotSearch(result.value);
                    HotSearchAdapter adapter_HotSearch = new HotSearchAdapter(context, 0, listHotSearch);
                    gv_hot_search.setAdapter(adapter_HotSearch);
                    // relativeLayout4 is hidden when the hot list arrives, so no result area shows
                    // until a search completes.
                    relativeLayout4.setVisibility(View.GONE);
                    gv_hot_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                            imm.hideSoftInputFromWindow(et_search_keyword.getWindowToken(), 0);
                            // A hot entry's videoname is used as the search text and written into
                            // the field, so the history row saved below stores that same text.
                            String s = listHotSearch.get(position).videoname;
                            et_search_keyword.setText(s);
                            progressDialog = ProgressDialog.show(context, "搜索", "正在搜索中,请稍候!");

                            // Same sequence as the other two searches, with the hot entry's text
                            // as the query.
                            APIResult.AResult.getSearchList(s, new APIResult.CallbackHandler() {

                                @Override
                                public void getResult(APIResult.CallBackResult result) {

                                    listSearchList = JsonProxy.JsongetSearchList(result.value);
                                    listSearchList.get(0).getTotalNum();
                                    relativeLayout5.setVisibility(View.GONE);
                                    relativeLayout3.setVisibility(View.GONE);
                                    relativeLayout4.setVisibility(View.VISIBLE);
                                    SearchListAdapter adapter_Search = new SearchListAdapter(
                                            context, 0, listSearchList.get(0).list);

                                    lv_search_list.setAdapter(adapter_Search);
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            Message m = new Message();
                                            m.what = MESSAGETYPE_01;
                                            handler.sendMessage(m);
                                        }
                                    }.start();
                                    db.delete("searchrecord", "keyword=?", new String[] {
                                        et_search_keyword.getText().toString()
                                    });
                                    Calendar c = Calendar.getInstance();
                                    int year = c.get(Calendar.YEAR);
                                    int month = c.get(Calendar.MONTH);
                                    int date = c.get(Calendar.DATE);
                                    int hour = c.get(Calendar.HOUR_OF_DAY);
                                    int minute = c.get(Calendar.MINUTE);
                                    int second = c.get(Calendar.SECOND);
                                    systemtime = year + "/" + format(month + 1) + "/"
                                            + format(date) + " " + format(hour) + ":"
                                            + format(minute) + ":" + format(second);
                                    ContentValues values = new ContentValues();
                                    values.put("keyword", et_search_keyword.getText().toString());
                                    values.put("updatetime", systemtime);
                                    db.insert("searchrecord", null, values);

                                    lv_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                                            List<JsonProxy.VideoList> VideoList = listSearchList
                                                    .get(0).list;
                                            int videoid = VideoList.get(position).getVideoID();
                                            // Here the intent's target is set before the bundle is
                                            // filled; the order has no effect because
                                            // startActivity comes last.
                                            intent.setClass(context, VideoPlayActivity.class);
                                            String videoname = null;
                                            try {
                                                videoname = URLDecoder.decode(
                                                        VideoList.get(position).getTitle(), "utf-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            String videoimgurl = VideoList.get(position)
                                                    .getGraburl();
                                            bundle.putInt("videoid", videoid);
                                            bundle.putString("videoname", videoname);
                                            bundle.putString("videoimgurl", videoimgurl);
                                            bundle.putString("videourl", "");
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            });

                        }
                    });
                }
            });
        } else {
            // Offline at startup: all the layouts used by searching are hidden, relativeLayout6 is
            // shown, and no search listener is attached.
            relativeLayout2.setVisibility(View.GONE);
            relativeLayout5.setVisibility(View.GONE);
            relativeLayout3.setVisibility(View.GONE);
            relativeLayout4.setVisibility(View.GONE);
            relativeLayout6.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ViewRecycler's recycleAllActiveViews is called after the base class has run its own
        // teardown.
        mViewRecycler.recycleAllActiveViews();
    }

    /**
     * Returns up to six distinct keywords from searchrecord, newest updatetime first, each wrapped
     * in a map under "keyword" to match the SimpleAdapter bindings in onCreate.
     */
    public List<Map<String, Object>> getSearchRecode() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        // Passing distinct as true with only the keyword column selected collapses repeated
        // keywords; the row limit is given as the string "6".
        Cursor c = db.query(true, "searchrecord", new String[] {
            "keyword"
        }, null, null, null, null, "updatetime DESC", "" + 6);
        while (c.moveToNext())

        {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                String cha = c.getString(c.getColumnIndex("keyword"));
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("keyword", cha);
                data.add(map);
            }
        }
        // The cursor is closed before returning; the maps hold plain String values read from it.
        c.close();
        return data;
    }

    /**
     * Zero-pads a value to at least two digits: 5 becomes "05" and 12 stays "12". A value of three
     * or more digits is left unchanged.
     */
    private static String format(int x) {
        String s = "" + x;
        if (s.length() == 1)
            s = "0" + s;
        return s;
    }

    /**
     * Hides the soft keyboard when a press reaches the activity, that is, a touch that no view
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Both the focused view and its window token are checked, so hideSoftInputFromWindow
            // is only called with a real token.
            if (this.getCurrentFocus() != null) {
                if (this.getCurrentFocus().getWindowToken() != null) {
                    // HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
                    imm.hideSoftInputFromWindow(this.getCurrentFocus()
                            .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        // The event is still passed to the base class, so hiding the keyboard does not consume it.
        return super.onTouchEvent(event);
    }
}
