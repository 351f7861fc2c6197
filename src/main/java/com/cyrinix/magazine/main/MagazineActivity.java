/*
 * Runs a full-screen page viewer: onCreate finds the page widget, thumbnail strip, arrow buttons
 * and page counter, and wires their listeners. onResume measures the arrow images, rebuilds the
 * thumbnail adapter and posts onShow. onShow creates a UI-thread Handler and starts a worker
 * thread that initializes ImageResource. The worker reports back with arg1 0, which shows the
 * toolbar and refreshes the pages, or with -1, which shows an error that closes the screen. Page
 * changes go through ImagePageWidget's autoFlipBy and autoFlipTo. The public setImageProgress and
 * setBusy update the counter, thumbnails, arrow states and the flag that gates flips.
 */
package com.cyrinix.magazine.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrinix.magazine.util.Application;
import com.cyrinix.magazine.util.MagazineConfig;
import com.cyrinix.magazine.view.ImagePageWidget;
import com.cyrinix.magazine.view.ImageResource;
import com.cyrinix.magazine.view.ThumbnailAdapter;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MagazineActivity extends Activity {
	private ImagePageWidget __view;
	

	/**
	 * When true, the arrow and page-number listeners ignore taps. It is changed only through
	 * setBusy.
	 */
	private boolean __busy;
	private final boolean REGISTER_FLAG = true; //true : 注册 false  ：未注册
	ImageView __backBtn = null;
	ImageView __nextBtn = null;
	TextView __indexView = null;	
	
	/**
	 * Pixel widths of the back and next bitmaps, read in getInitParams and subtracted from the
	 * view width in resetToolbarPosition.
	 */
	private int __backButtonWidth = 0;
	private int __nextButtonWidth = 0;
	
	// 工具栏是否显示
	private boolean __showFlag = true;
	// 缩略图view
	private Gallery __thumbView = null;
	// 刷新UI用
	Handler __handler = null;
	
	AdView __adView = null;
	AdRequest __adRequest = null;

	/**
	 * A tap on the page already shown, or on a position ImageResource does not report as
	 * effective, does nothing; any other tap starts an animated flip to that page.
	 */
	private AdapterView.OnItemClickListener __thumbListener = new AdapterView.OnItemClickListener() 
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{
			if (position == MagazineConfig.getImageIndex() ) 
				return;
			if ( ! ImageResource.Instance().isEffective(position) )
				return;
			__view.autoFlipTo(position);
		}
		
	};
	
	/**
	 * Each branch sends exactly one message to __handler. The Handler was created on the UI
	 * thread, so the views are touched in handleMessage on that thread rather than on this worker.
	 */
	Runnable __initThread = new Runnable() 
	{
		public void run() 
		{
			ImageResource.Instance().init();
			//SdCard不存在且资源需要SDCard时报错
			if ( ! Application.SDCardExists() && ImageResource.Instance().needSDCard()) 
			{
				Message msg = __handler.obtainMessage();
				msg.arg1 = -1;
				__handler.sendMessage(msg);
			}
			else
			{
				Message msg = __handler.obtainMessage();
				msg.arg1 = 0;
				__handler.sendMessage(msg);						
			}
				
		};
	};

	private View.OnClickListener __backClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			// Flips are ignored while __busy is set through setBusy(), so a new flip cannot start
			// on top of one in progress.
			if(!__busy)
				__view.autoFlipBy(-1);
		}
		
	};
	private View.OnClickListener __nextClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			if(!__busy)
				__view.autoFlipBy(1);
		}
		
	};
	
	private View.OnClickListener __indexListener = new View.OnClickListener()
	{


		@Override
		public void onClick(View v) 
		{
			if(__busy)
				return;
   	       // Application.mainActivity is the instance stored by onCreate, so the dialog is
   	       // attached to this screen.
   	       final Activity activity = Application.mainActivity;
   	       AlertDialog.Builder alert = new AlertDialog.Builder(activity);
   	       final EditText input = new EditText(activity);
   	       // The box starts with the 1-based page number, so internal index 4 shows as "5".
   	       String sPageText = Integer.toString(MagazineConfig.getImageIndex() + 1);
   	       input.setText(sPageText);
   	       alert.setTitle(R.string.input_page);
   	       alert.setView(input);

   	       alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
   	    	   
   	        	public void onClick(DialogInterface dialog, int whichButton) {
   	        		String value = input.getText().toString().trim();
   	        		try 
   	        		{
   	        			// Converts back to a zero-based index. Non-numeric text throws
   	        			// NumberFormatException, which the empty catch absorbs, so the dialog
   	        			// closes without flipping. Numbers outside the pages are stopped by
   	        			// isEffective.
   	        			int index = Integer.parseInt(value) - 1 ;
   	        			boolean effective = ImageResource.Instance().isEffective(index);   	        			
   	        			if ( ! effective )
   	        				return;
   	        			__view.autoFlipTo(index);
					} 
   	        		catch (Exception e) 
					{
					}
   	        	  
   	        	  
   	           }
   	        });

   	        alert.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
   	        	public void onClick(DialogInterface dialog, int whichButton) {
   	        		dialog.cancel();
   	        	}
   	        });

   	        alert.show();
			
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These statics are filled before anything else so that other code, such as the index
		// dialog, can reach the context and this activity.
		Application.context = getApplicationContext();
		Application.mainActivity = this;
		
		// setFullScreen calls requestWindowFeature, which has to run before setContentView below.
		setFullScreen();
		
		setContentView(R.layout.main);
		__view = (ImagePageWidget)findViewById(R.id.main_view);
		__thumbView = (Gallery)findViewById(R.id.thumb_view);		
		__thumbView.setOnItemClickListener( __thumbListener );
		
		__backBtn = (ImageView)findViewById(R.id.btn_back);
		__nextBtn = (ImageView)findViewById(R.id.btn_next);
		__indexView = (TextView)findViewById(R.id.text_index);

		__backBtn.setOnClickListener(__backClick);
		__nextBtn.setOnClickListener(__nextClick);
		
		
	}

	/**
	 * Decodes each arrow drawable only to read its width for the toolbar layout arithmetic.
	 */
	private void getInitParams()
	{
		Resources res = getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.back);
        __backButtonWidth = bitmap.getWidth();
        bitmap = BitmapFactory.decodeResource(res, R.drawable.next);
        __nextButtonWidth= bitmap.getWidth();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// The button widths and the thumbnail adapter are rebuilt on every resume. onShow is
		// posted to the page view's queue, so it runs after onResume has returned.
		getInitParams();
		initThumbnails();	
		__showFlag = MagazineConfig.getShowToolbar();
		__view.post(new Runnable()
		{

			@Override
			public void run() 
			{
				onShow();
			}			
		});	
		
	};

	
	private void onShow()
	{
		
		
		// The handler must exist before initResource, because the init work's result messages go
		// through it.
		__handler = new Handler()
		{

			@Override
			public void handleMessage(Message msg) 
			{
				// 0 means initialization finished and no missing SD card blocks it. -1 means the
				// resources need an SD card that is absent.
				if(msg.arg1 == 0)
				{
					showOrHideToolbar(__showFlag);
					__view.refresh();
					__indexView.setOnClickListener(__indexListener );
				}					
				
				if(msg.arg1 == -1)
				{
					showError(R.string.error_need_sdcard);
				}
					
			}
			
		};
        
        //解析资源
        initResource();               
	}

    protected void onStop() 
    {
    	// Page bitmaps are released whenever the screen stops. The next onResume runs
    	// initialization and refresh again.
    	__view.freeBitmaps();
    	super.onStop();
    };

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		super.setRequestedOrientation(requestedOrientation);
	}


	@Override
	public int getRequestedOrientation() {
		return super.getRequestedOrientation();
	}
	@Override
	public void onConfigurationChanged(Configuration _newConfig) {
		super.onConfigurationChanged(_newConfig);
	}

    public void initResource()
    {
        // The toolbar stays hidden while the worker loads. The success message shows it again
        // according to __showFlag.
        showOrHideToolbar(false);
    	new Thread(__initThread).start();
    }
    
    /**
     * Flips the toolbar's visibility and saves the new state in MagazineConfig, which onResume
     * reads back on the next resume.
     */
    public void showOrHideToolbar()
    {
    	  showOrHideToolbar(! __showFlag );     
    	  MagazineConfig.setShowToolbar( ! __showFlag );
    	  __showFlag = !__showFlag;       
	}

	private void showOrHideToolbar(boolean show)
	{		     
		if( show == false)
		{
    		__thumbView.setVisibility(View.GONE);
    		__nextBtn.setVisibility(View.GONE);
    		__indexView.setVisibility(View.GONE);  
    		__backBtn.setVisibility(View.GONE);       				
		}
		else
		{
    		__backBtn.setVisibility(View.VISIBLE);    	
    		// bringToFront raises each toolbar view above its siblings, such as the page widget,
    		// in its parent.
    		__backBtn.bringToFront();
    		
    		__indexView.setVisibility(View.VISIBLE);
    		__indexView.bringToFront();
    		
    		__nextBtn.setVisibility(View.VISIBLE);
    		__nextBtn.bringToFront();
    		
    		__thumbView.setVisibility(View.VISIBLE);
    		__thumbView.bringToFront();     						
    		resetToolbarPosition();
		}
    }
    
	
	private void resetToolbarPosition()
	{
		// The counter fills the space between the arrows. For example, a 480-wide view with
		// 60-pixel arrows gives 480 - 60 - 60 = 360. The + 0.5 rounds the value before the int
		// cast.
		int iProgressWidth = (int)(__view.ViewWidth() - __backButtonWidth - __nextButtonWidth + 0.5);
		ViewGroup.LayoutParams lp = __indexView.getLayoutParams();
		lp.width = iProgressWidth;
		__indexView.setLayoutParams(lp);	
		
		__indexView.setBackgroundResource(R.drawable.progress_bg);
	}
	
	public void setImageProgress(int currentIndex)
	{		
		int  iTotalCount = __view.ImageCount();		
		// The counter is 1-based, so currentIndex 2 of 10 images reads "3 / 10".
		final String sProgress = String.format("%d / %d", currentIndex + 1, iTotalCount);
		__indexView.setText(sProgress);		
		

		// The strip first moves to the current page. The posted setSelection(-1) then runs on a
		// later pass of the UI queue.
		__thumbView.setSelection( currentIndex );
		__thumbView.post( new Runnable(){

			@Override
			public void run() {
				__thumbView.setSelection( -1 );
			}
			
		});
				
		resetToolbarPosition();
		enableButtons(currentIndex, iTotalCount);
	}
		
	
	private void initThumbnails()
	{
		int  iImageCount = ImageResource.Instance().imageCount();				
		ThumbnailAdapter adapter = new ThumbnailAdapter(iImageCount);
		__thumbView.setAdapter(adapter);	
	}
	
	/**
	 * The banner is created once and inserted at the top of top_layout. Later calls reuse the same
	 * view and request and only reload the ad.
	 */
	public void requestAdmob() 
	{
		// Create an ad.
		if (__adView == null) 
		{
			String sPublishId = Application.getPublishId();
			Log.i(null, sPublishId);
			__adView = new AdView(this, AdSize.BANNER,sPublishId);

			// Add the adView to it
			LinearLayout topLayout = (LinearLayout) findViewById(R.id.top_layout);
			topLayout.addView(__adView, 0);
		}
		// Initiate a generic request to load it with an ad
		if (__adRequest == null) 
		{
			__adRequest = new AdRequest();
		}
		__adView.loadAd(__adRequest);

	}
	private int getScreenWidth() 
	{
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		return width;
	}
	private int getScreenHeight() 
	{
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels;
		return height;
	}
	private void setFullScreen() 
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	private void showDialog() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.demo_message);
		builder.setTitle(R.string.demo_title);
		builder.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	/**
	 * Pressing OK dismisses the dialog and finishes the activity, so errors reported here end the
	 * viewer.
	 */
	private void showError(int errorDescription) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorDescription);
		builder.setTitle(R.string.error_title);
		builder.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MagazineActivity.this.finish();
					}
				});
		builder.create().show();
	}
	
	/**
	 * For example, with count 5, index 0 disables back and enables next, and index 4 enables back
	 * and disables next. With count 1, both arrows are disabled.
	 */
	private void enableButtons( int index, int count)
	{
		if ( index  <= 0 )
		{
			__backBtn.setEnabled(false);
			__backBtn.setImageResource(R.drawable.back_disable);
		}
		else
		{
			__backBtn.setEnabled(true);
			__backBtn.setImageResource(R.drawable.back);			
		}
		
		if ( index >= count-1 )
		{
			__nextBtn.setEnabled(false);
			__nextBtn.setImageResource(R.drawable.next_disable);
		}
		else
		{
			__nextBtn.setEnabled(true);
			__nextBtn.setImageResource(R.drawable.next);
		}
	}
	
	/**
	 * Sets the flag that makes the arrow and page-number listeners ignore input while it is true.
	 */
	public void setBusy(boolean busy)
	{
		__busy = busy;
	}

}
