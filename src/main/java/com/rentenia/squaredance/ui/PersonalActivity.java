/*
 * Shows the personal screen, which has three tappable rows, each opening its own activity: play
 * history, share history and an app screen. onCreate creates one Intent that all three listeners
 * share. Each click first retargets it with setClass and then starts it, so the row tapped last
 * decides the target.
 */
package com.rentenia.squaredance.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rentenia.squaredance.R;

/**
 * 个人
 */
public class PersonalActivity extends SquareDanceActivity 
{
	Context context;
	Intent intent;
	private LinearLayout ll_play_recode;
	private LinearLayout ll_share_recode;
	private LinearLayout ll_rentenia_app;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal);
		// Kept in a field so the anonymous listeners can pass the activity as the Intent's package
		// context.
		context = this;
		// Reused across clicks and given no extras here, so only the class set in each listener
		// matters.
		intent = new Intent();
		ll_play_recode = (LinearLayout)findViewById(R.id.ll_play_recode);
		ll_share_recode = (LinearLayout)findViewById(R.id.ll_share_recode);
		ll_rentenia_app = (LinearLayout)findViewById(R.id.ll_rentenia_app);
		/*--------------------------------播放记录--------------------------------------*/
		ll_play_recode.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				/*--------------------------------Intent跳转--------------------------------------*/
				intent.setClass(context, PlayRecordActivity.class);
				startActivity(intent);
			}
		});
		/*--------------------------------分享记录--------------------------------------*/
		ll_share_recode.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				/*--------------------------------Intent跳转--------------------------------------*/
				intent.setClass(context, ShareRecordActivity.class);
				startActivity(intent);
			}
		});
		/*--------------------------------包米花微客户端--------------------------------------*/
		ll_rentenia_app.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				/*--------------------------------Intent跳转--------------------------------------*/
				intent.setClass(context, RenteniaAppActivity.class);
				startActivity(intent);
			}
		});
	}

	
	
	
}
