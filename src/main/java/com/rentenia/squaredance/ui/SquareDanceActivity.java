package com.rentenia.squaredance.ui;

import android.app.Activity;

/**
 * 除两个标签页宿主外，所有界面的基类
 */
public class SquareDanceActivity extends Activity {
}
