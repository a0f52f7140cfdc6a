package com.evvivia.mapandchart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivia.mapandchart.util.OpenFileDialog;
import com.evvivia.mapandchart.util.SystemUiHider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;


public class EvviViaActivity extends Activity implements SensorEventListener,TextWatcher,TextToSpeech.OnInitListener{
	
	/**
	 * True from CapyAssestTask.onPreExecute until its onPostExecute has created the view; onCreate
	 * sets it false directly when no copy is needed.
	 */
	public boolean IsInstaling()
	{
		return mInstalling;
	}
	
	/**
	 * Stores the size before notifying native code, so GetScreenSize already reports the new
	 * values while OnSize runs.
	 */
	public void SetSize(int w,int h)
	{
		width=w;
		height=h;
		OnSize(w,h);
	}
	
	/**
	 * Fills the caller's Point rather than returning a new one; both values stay 0 until SetSize
	 * is first called.
	 */
	public void GetScreenSize(Point screeSize)
	{
		screeSize.x=width;
		screeSize.y=height;
	}
	
	/**
	 * Measures with width capped at the display width (AT_MOST) and unbounded height, so the
	 * result is the wrapped text's natural height; this works in onCreate, before layout, when
	 * getHeight would still be 0.
	 */
	public static int getTextViewHeight(TextView textView) {  
	    WindowManager wm = (WindowManager) textView.getContext().getSystemService(Context.WINDOW_SERVICE);  
	    Display display = wm.getDefaultDisplay();  
	    int deviceWidth = display.getWidth();  
	    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth,  View.MeasureSpec.AT_MOST);  
	    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);  
	    textView.measure(widthMeasureSpec, heightMeasureSpec);  
	    return textView.getMeasuredHeight();  
	}
	
	/**
	 * Edge-triggered: acts only when the native download state differs from the last one seen. The
	 * keep-screen-on flag is shared with GPS use, so it is cleared only when GPS is off too;
	 * onPause and CheckUseGPS also read bDownloading.
	 */
	public void CheckDownloading()
	{
		bDownloading=IsDownloading();
		if(bDownloading!=bDownloadingLast)
		{
			bDownloadingLast=bDownloading;
			if(bDownloading)
			{
	        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			else if(!bGPSUse)
			{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
			}
		}
	}
	/**
	 * Applies bGPSUse, which onUseGPS sets, only when it differs from the last applied value.
	 * onResume resets bGPSUseLast when GPS is on, so the next call runs the ON branch again and
	 * restarts location updates.
	 */
	public void CheckUseGPS()
	{
		if(bGPSUse!=bGPSUseLast)
		{
			bGPSUseLast=bGPSUse;
			if(bGPSUse)
			{
				Log.i("evvivia", "GPS ON ");
		        if (gps == null) 
		        {
		            gps = new GPSTracker(this);
		        }
		        gps.startUsingGPS();
	            if (gps.canGetLocation()) 
	            {
	                double latitude = gps.getLatitude();
	                double longitude = gps.getLongitude();
	                // An exact (0,0) fix is treated as no position, so the map is not re-centred
	                // there.
	                if(!((latitude==0.0)&&(longitude==0.0)))
	                {
	                	NativeSetCenter(latitude,longitude,0.0f);	
	                }
	            } else 
	            {
	                gps.showSettingsAlert();
	            }
	        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			else
			{
				Log.i("evvivia", "GPS OFF ");
				if(gps!=null)
				{
					gps.stopUsingGPS();
				}
				// Mirror of CheckDownloading: the screen may sleep only if no download still needs
				// it on.
				if(!bDownloading)
				{
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}
	}
	public void callbackFindText(String str)
	{
		Log.i("evvivia", "callbackFindText "+str);
	}

	/**
	 * Edge-triggered on bFindText. Opening clears the field and sends an empty query with the
	 * field's bottom edge. A bottom of 0 means the field, GONE until now, has not been laid out
	 * yet, so bFindTextLast is reset and the next call repeats the ON branch with a real position.
	 */
	public void CheckShowFindText()
	{
		if(bFindText!=bFindTextLast)
		{
			bFindTextLast=bFindText;
			if(bFindText)
			{
				Log.i("evvivia", "bFindText ON ");
				editSearch.setVisibility(View.VISIBLE);
				editSearch.setText("");
				editSearch.requestFocus();
				String strFind = editSearch.getText().toString();
				NativeFindString(strFind,editSearch.getBottom());
				if(editSearch.getBottom()==0)
				{
					bFindTextLast=false;
				}
			}
			else
			{
				Log.i("evvivia", "bFindText OFF ");
				CloseUI();
			}
		}
	}
	/**
	 * Only records the request; the GPS change happens on the next CheckUseGPS call.
	 */
	public void onUseGPS(boolean bUse)
	{
		if(bGPSUse!=bUse)
		{
			bGPSUse=bUse;
		}
	}
	/**
	 * Only records the request; the panel is shown or hidden on the next CheckShowFindText call.
	 */
	public void onFindTextMode(boolean bUse)
	{
		if(bFindText!=bUse)
		{
			bFindText=bUse;
		}
	}
	/**
	 * Hides the soft keyboard of whichever view has focus, then the field. Clearing bFindText
	 * while bFindTextLast may still be true, as after the back key, makes the next
	 * CheckShowFindText run this method once more, repeating the same hiding steps.
	 */
	public void CloseUI()
	{
    	View view = this.getCurrentFocus();  
		if (view != null) 
		{  
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		editSearch.setVisibility(View.GONE);
		OnNativeHideFindPanel();
		bFindText=false;
        findViewById(R.id.fullscreen_content).requestFocus();
	}
    /**
     * The timer keeps running while a native download is in progress; otherwise it is removed and
     * mStopTimer records that onResume must post it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mStopTimer=!IsDownloading();
        if(mStopTimer)
        {
            handler.removeCallbacks(tick);
        }
        sensorManager.unregisterListener(this);
    }
    
    /**
     * Reposts tick only if onPause removed it, so a running timer is never queued twice; the
     * orientation listener dropped in onPause is registered again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mStopTimer)
        {
        	handler.postDelayed(tick, 30);
        }
        mStopTimer=false;
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null) {
        	sensorManager.registerListener(this, sensorManager
                    .getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
        }
        if(bGPSUse)
        {
        	bGPSUseLast=false;
        }
    }
    
    /**
     * Releases TTS and the install receiver, stops the timer, GPS and sensor, and calls native
     * OnClose last, after the Java-side sources that call into native code are stopped.
     */
    @Override
    protected void onDestroy() {
    	Log.i("evvivia", "onDestroy");
        if (myTTS != null) {
            myTTS.stop();
            myTTS.shutdown();
        }
        if (mLanguagesChangedReceiver != null) {
            unregisterReceiver(mLanguagesChangedReceiver);
        }
    	super.onDestroy();
        handler.removeCallbacks(tick);
        if(gps!=null)
        {
            gps.stopUsingGPS();
        }
        sensorManager.unregisterListener(this);
        OnClose();
    }
    /**
     * Removes any pending tick before making a new one, so only one UpdateTimerTask is queued; the
     * first run comes 30 ms later.
     */
    @Override
    protected void onStart()
    {
		Log.i("evvivia", "OnStart");
		handler.removeCallbacks(tick);
		tick = new UpdateTimerTask(this);
        handler.postDelayed(tick, 30);
        mStopTimer=false;
        beginTime=System.currentTimeMillis();
        super.onStart();
    }
	/**
	 * Menu shows the search field but still goes to super, because bRes comes from the else branch
	 * of the Search test; Search shows the field and consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
		boolean bRes=false;
		if (keyCode == KeyEvent.KEYCODE_MENU) 
		{ 
			Log.i("EvviVia","KEYCODE_MENU"); 
			editSearch.setVisibility(View.VISIBLE);
			editSearch.requestFocus();
		}
		if (keyCode == KeyEvent.KEYCODE_SEARCH) 
		{ 
			Log.i("EvviVia","KEYCODE_SEARCH"); 
			editSearch.setVisibility(View.VISIBLE);
			editSearch.requestFocus();
			bRes=true;
		}
		else 
		{
			bRes=super.onKeyDown(keyCode, event); 
		}
		return bRes; 
	}
	/**
	 * Back closes an open search field, otherwise only tells native code to hide its find panel;
	 * super.onBackPressed is not called, so back does not finish the activity here.
	 */
	@Override
	public void onBackPressed() 
	{
		if(editSearch.isShown())
		{
			CloseUI();
		}
		else
		{
			OnNativeHideFindPanel();
		}
    }
	/**
	 * Text is dropped until bTTSInitialized is set in onInit or the install receiver. bFlush true
	 * uses QUEUE_FLUSH, which cuts off current speech; false uses QUEUE_ADD, which queues behind
	 * it.
	 */
	public void speakWords(String speech, boolean bFlush) 
	{
		if(bTTSInitialized)
		{
			Log.i("EvviVia","speakWords "+speech); 
	        if(bFlush)
	        {
		        myTTS.speak(speech, TextToSpeech.QUEUE_FLUSH, null);
	        }
	        else
	        {
		        myTTS.speak(speech, TextToSpeech.QUEUE_ADD, null);
	        }
		}
    }
	 /**
	  * Only stores the request; ShowInfoText displays it later, so several calls in between keep
	  * just the last text and duration.
	  */
	 public void showText(String text,boolean bLongTime)
	 {
		 strInfoText=text;
		 bShowLongTime=bLongTime;
		 bNeedShowInfoText=true;
	 }
	 /**
	  * Cancels the previous toast first so messages replace rather than queue; an empty text just
	  * cancels it. The default background is swapped for a filled shape with a 16 px corner
	  * radius.
	  */
	 public void ShowInfoText()
	 {
		if(bNeedShowInfoText)
		{
   			if(mInfoToast!=null)
			{
				mInfoToast.cancel();
			}
			if(strInfoText.length()>0)
			{
				if(bShowLongTime)
				{
					mInfoToast=Toast.makeText(getApplicationContext(),strInfoText, Toast.LENGTH_LONG);	
				}
				else
				{
					mInfoToast=Toast.makeText(getApplicationContext(),strInfoText, Toast.LENGTH_SHORT);
				}
				GradientDrawable shape =  new GradientDrawable();
				shape.setColor(0xBB2A2A46);
				mInfoToast.getView().getBackground();
				shape.setCornerRadius( 16 );
				mInfoToast.getView().setBackgroundDrawable( shape );
   				mInfoToast.show();
			}
			bNeedShowInfoText=false;
		}
	}
	/**
	 * First step of TTS setup: the engine's data check returns to onActivityResult under
	 * MY_DATA_CHECK_CODE.
	 */
	public void InitTTS()
	{
		Log.i("EvviVia","InitTTS ");
	    //check for TTS data
	    Intent checkTTSIntent = new Intent();
	    checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
	    startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);
	}
	/**
	 * Only sets the flag; OnShowOpenFileDialog builds the dialog.
	 */
	public void ShowOpenFileDialog()
	{
		Log.i("EvviVia","ShowOpenFileDialog ");
		bOpenFileFialog=true;
	}
	/**
	 * Builds one dialog per request, listing only names that match the regex ".*\\.000", and hands
	 * the chosen path to NativeOpenS57; the flag is cleared after show so the next call does
	 * nothing.
	 */
	public void OnShowOpenFileDialog()
	{
		if(bOpenFileFialog)
		{
			bOpenFileFialog=true;
	    	OpenFileDialog fileDialog  = new OpenFileDialog(this);
	    	fileDialog.setFilter(".*\\.000");
	    	fileDialog.setFolderIcon(mContext.getResources().getDrawable(R.drawable.folder));
	    	fileDialog.setOpenDialogListener(new OpenFileDialog.OpenDialogListener() 
	    	{
	    		@Override
	    		public void OnSelectedFile(String fileName) {
	    			NativeOpenS57(fileName);
	    		}
	    	});
	    	fileDialog.show();
	    	bOpenFileFialog=false;
		}
	}
	/**
	 * With voice data present, creates the engine with this activity as listener, so onInit
	 * follows; otherwise starts the data installer in a new task and TTS stays uninitialized.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	     if (requestCode == MY_DATA_CHECK_CODE) 
	     {
	         if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) 
	         {
	             myTTS = new TextToSpeech(this, this);
	         }
	         else 
	         {
	        	 Intent installTTSIntent = new Intent(); 
	             installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA); 
	             installTTSIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	             startActivity(installTTSIntent); 
	         }
	     }
	}
    /**
     * Always returns false; OK opens the TTS data installer, cancel just closes the dialog.
     */
    public boolean ShowTextToSpeechInstallDialog()
    {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
	 
		// Setting Dialog Title
		alertDialog.setTitle(R.string.navigation);
	 
		// Setting Dialog Message
		alertDialog.setMessage(R.string.TTS_install); 
	 
		// On pressing OK button
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
				@Override
				public void onClick(DialogInterface dialog,int which) {
					Intent installTTSIntent = new Intent(); 
				    installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA); 
				    startActivity(installTTSIntent); 
				}
		});
	 
		// on pressing cancel button
		alertDialog.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
				}
			});
		alertDialog.show();
		return false;
    }

	/**
	 * Native code picks the TTS locale for the device language. Only LANG_AVAILABLE is accepted,
	 * so a result such as LANG_COUNTRY_AVAILABLE also takes the English fallback path.
	 */
	@Override
	public void onInit(int initStatus) {
		String loc=Locale.getDefault().getLanguage();
		strSuppurtTTS=GetSupportedTTSLocale(loc);
	    //check for successful instantiation
	    if (initStatus == TextToSpeech.SUCCESS) {
            // Drops a receiver left from an earlier onInit so only one is registered at a time.
            if (mLanguagesChangedReceiver != null) {
                unregisterReceiver(mLanguagesChangedReceiver);
            }
            mLanguagesChangedReceiver = new BroadcastReceiver() {
            @Override
              public void onReceive(final Context context, final Intent intent) {
                // After voice data is installed, repeats the preferred-locale setup; unlike the
                // direct path, it has no English fallback.
                if (TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED.equals(intent.getAction())) {
            	  Locale locale = new Locale(strSuppurtTTS);
            	  int res = myTTS.isLanguageAvailable(locale);
            	  if(res == TextToSpeech.LANG_AVAILABLE)
                  {
            		  myTTS.setLanguage(locale);
            		  myTTS.setSpeechRate(1);
            		  strLoc=Locale.getDefault().getLanguage();
            		  strTTSLoc=Locale.getDefault().getLanguage();
            		  NativeSetLocale(Locale.getDefault().getLanguage(),strSuppurtTTS);
            		  bTTSInitialized=true;
                  }
             }
           }
         };
	    	registerReceiver(mLanguagesChangedReceiver,
	    			new IntentFilter(TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED));    
	    	Locale locale = new Locale(strSuppurtTTS);
	      int res = myTTS.isLanguageAvailable(locale);
	      if(res == TextToSpeech.LANG_AVAILABLE)
	      {
	    	  myTTS.setLanguage(locale);
	    	  myTTS.setSpeechRate(1);
	    		strLoc=Locale.getDefault().getLanguage();
	    		strTTSLoc=Locale.getDefault().getLanguage();
	    		NativeSetLocale(Locale.getDefault().getLanguage(),strSuppurtTTS);
	    	  bTTSInitialized=true;
	      }
	      else
	      {
	    	  // Offers the install dialog, then falls back to English so speech still works;
	    	  // native code gets the device language with English as the TTS locale.
	    	  ShowTextToSpeechInstallDialog();
	    	  // Fall back to English if the preferred language is not available
	    	  res = myTTS.isLanguageAvailable(Locale.ENGLISH);
		      if(res == TextToSpeech.LANG_AVAILABLE)
		      {
		    	  myTTS.setLanguage(Locale.ENGLISH);
				  myTTS.setSpeechRate(1);
		    		strLoc=Locale.getDefault().getLanguage();
		    		strTTSLoc=Locale.ENGLISH.getLanguage();
		    		NativeSetLocale(Locale.getDefault().getLanguage(),Locale.ENGLISH.getLanguage());
		    		bTTSInitialized=true;
		      }
	      }
	      // After any successful init, whatever language was chosen, the music stream is set to
	      // its maximum volume.
	      AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	      int amStreamMusicMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	      am.setStreamVolume(AudioManager.STREAM_MUSIC, amStreamMusicMaxVol, 0);
	      Log.i("EvviVia"," setStreamVolume to "+Float.toString(amStreamMusicMaxVol));
	    }  
	    else if (initStatus == TextToSpeech.ERROR) 
	    {
	      Toast.makeText(this, R.string.TTS_error, Toast.LENGTH_LONG).show();
	    }
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		strLoc=Locale.getDefault().getLanguage();
        super.onCreate(savedInstanceState);
        File extStore = Environment.getExternalStorageDirectory();
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float mmPerXDpi=25.4f/displaymetrics.xdpi;
        float mmPerYDpi=25.4f/displaymetrics.ydpi;

        Log.i("EvviVia" ,extStore.getAbsolutePath());
        String strPath=extStore.getAbsolutePath();
        // The module folder is the external storage root plus strModulePath; mkdir creates only
        // that one level under the root.
        strPath=strPath+strModulePath;
        File mFolder = new File(strPath, "");
        if (!mFolder.exists()) 
        {
            mFolder.mkdir();
        }
        String strPathPreslib=strPath+"/preslib";
        // The "ver10" files under preslib and data act as install markers: File.length is 0 for a
        // missing or empty file, which selects the copy paths below.
        File outFile = new File(strPathPreslib, "ver10");
        if (!outFile.getParentFile().exists()) 
        {
        	outFile.getParentFile().mkdir();
        }
        String strPathData=strPath+"/data";
        File dataFile = new File(strPathData, "ver10");
        if (!dataFile.getParentFile().exists()) 
        {
        	dataFile.getParentFile().mkdir();
        }
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        
        boolean bCompasPresent=false;
        boolean bLocationPresent=false;
        
        
        // Only the orientation sensor is registered; location presence is always reported to
        // native code as false here.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null) {
        	bCompasPresent=true;
        	Log.i("evvivia", "Compas present ");
        	sensorManager.registerListener(this, sensorManager
                    .getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
        }
        else
        {
        	Log.i("evvivia", "Compas not present ");
        }
        
        SetSensorsPresent(bCompasPresent, bLocationPresent);
        setContentView(R.layout.activity_map_and_chart);

        editSearch=findViewById(R.id.editSearch);
        editSearch.addTextChangedListener(this);
		// Measured before setContentView lays anything out, which is why getTextViewHeight
		// measures manually.
		int tvheight=getTextViewHeight(editSearch);
		mtvheight=tvheight;
		Log.i("evvivia", "tvheight "+Float.toString(tvheight));
        mContext=this;
        glView = new GLSurfaceView(this);
        // ES 2 context with RGB565 color, no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glView.setEGLContextClientVersion(2);
        glView.setEGLConfigChooser(5,6,5,0,16,8);
		// Empty preslib marker: the whole asset tree is copied asynchronously and onPostExecute
		// creates the view. Otherwise, if only the data marker is empty, just the "data" subtree
		// is copied synchronously on the UI thread, and the view is created at once.
		if((outFile.length()==0))
		{
	        if(toast==null)
	        {
				toast=Toast.makeText(getApplicationContext(), R.string.wait_string, Toast.LENGTH_LONG);
			}
	        toast.show();
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        assestTask=new CapyAssestTask();
	        assestTask.execute();
		}
		else
		{
			if(dataFile.length()==0)
			{
		        Log.i("evvivia", "Update data path");
				copyAssetsToSDCatd2("data",strPath);
			}
			mInstalling=false;
			CreateView();
		}

        mcontentView = findViewById(R.id.fullscreen_content);
        // The empty click listener makes the view clickable, so its own touch handling consumes
        // ACTION_DOWN and later MOVE and UP events keep reaching the listener below even though it
        // returns false.
        mcontentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mcontentView.setOnTouchListener(new View.OnTouchListener()   
        {  
            @Override  
            public boolean onTouch(View v, MotionEvent event)    
            {
            	// Touches are ignored while assets are still being copied and no view exists.
            	if(!mInstalling)
            	{
   	           	 final int pCnt = event.getPointerCount();
   	           	 final int action = event.getAction();
   	       	  if(pCnt==1)
   	       	  {
				final int x = (int)event.getX(0);
				final int y = (int)event.getY(0);
				switch (action & MotionEvent.ACTION_MASK) 
				{
					case MotionEvent.ACTION_DOWN:
						{
				                OnNativeClickDown(x,y);
							break;
						}
					case MotionEvent.ACTION_UP:
					{
			                OnNativeClickUp(x,y);
							break;
					}
					case MotionEvent.ACTION_CANCEL:
					{
						break;
					}
					case MotionEvent.ACTION_MOVE: 
					{
							OnNativeCursorMove(x,y);
							break;
					}
				}
   	       	  	}
   	       	  	else
				{
					// With two or more pointers only moves are forwarded, using the first two
					// pointers; pointer down and up events are dropped, and the stream falls back
					// to the single-pointer path once one finger remains.
					if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
						// Fetch the positions of the first two pointers
						final int x1 = (int) event.getX(0);
						final int y1 = (int) event.getY(0);
						final int x2 = (int) event.getX(1);
						final int y2 = (int) event.getY(1);
						OnNativeProccessFingers(x1, y1, x2, y2);
					}
				}

				}
            	return false;  
            }  
        });  
    }
	
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
    float[] mGravs = new float[3];
    float[] mGeoMags = new float[3];
    float[] mRotationM = new float[16];
    float[] mInclinationM = new float[16];
    float[] mOrientation = new float[3];
    float[] mOldOreintation = new float[3];
	/**
	 * Only TYPE_ORIENTATION is registered, and values[0] is its azimuth in degrees. It is
	 * forwarded only when it moves more than 1 degree from the last sent value, then converted to
	 * negated radians: 90 degrees becomes -90*3.14/180 = -1.57.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(!mInstalling)
		{
    		synchronized (this) {
    				switch (event.sensor.getType()) {
    				case Sensor.TYPE_ACCELEROMETER:
    					System.arraycopy(event.values, 0, mGravs, 0, 3);
    					break;
    				case Sensor.TYPE_MAGNETIC_FIELD:
    					System.arraycopy(event.values, 0, mGeoMags, 0, 3);
    					break;
    				case Sensor.TYPE_ORIENTATION:
    					System.arraycopy(event.values, 0, mOldOreintation, 0, 3);
    	                    if(Math.abs(mOldOreintation[0]-azimut)>1)
    	                    {
    	                    	azimut=mOldOreintation[0];
    	                    	NativeSetOrientation(-mOldOreintation[0]*3.14f/180.0f);
    	                    }
    					break;
    				default:
    					// Any other sensor type returns before the shared block below.
    					return;
    				}

    				if (mGravs != null && mGeoMags != null) 
    				{
    				}
    		}
		}
	}
	/**
	 * Last azimuth sent to native code, in degrees; starts at 0, so the first reading above 1
	 * degree is forwarded.
	 */
	Float azimut=0.0f;
    // A callback is called when text of the EditText is changed
    // (1) after text is changed
    @Override
    public void afterTextChanged(Editable arg0) 
    {
    }
    // (2) before text is changed
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    // (3) when text is changing
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) 
    {
    	// Every edit sends the full current text, not the changed part, with the field's bottom
    	// edge so native code can lay out results below it.
    	String strFind = editSearch.getText().toString();
    	Log.i("evvivia", "beforeTextChanged "+strFind);
    	NativeFindString(strFind,editSearch.getBottom());
    }    
    
    /**
     * GLSurfaceView accepts setRenderer only once, so this runs on exactly one path per onCreate;
     * setRenderMode must follow setRenderer, and WHEN_DIRTY draws only when a render is requested.
     */
    public void CreateView()
    {
        LinearLayout layout = findViewById(R.id.fullscreen_content);
		pView3D = new View3D(this);
		glView.setRenderer(pView3D);
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		layout.addView(glView);
    }
    
    /**
     * Recursive copy: an asset path with a non-empty listing is treated as a folder and entered,
     * anything else is opened as a file. The target is destCatalog/sourseAsset/filename, so "data"
     * and "a.txt" under "/sdcard/MapAndChart2" give "/sdcard/MapAndChart2/data/a.txt". The loop
     * sits inside the try, so one IOException ends the remaining copy.
     */
    public void copyAssetsToSDCatd2(String sourseAsset, String destCatalog){

        AssetManager assetManager = getAssets();

        String[] files = null;

        try {

            // Получаем список файлов в папке sourseAsset
            files = assetManager.list(sourseAsset);

        for(String filename : files) {

            String strCatalog;

            // Если путь sourseAsset не пустой, то добавим "/"
            if(sourseAsset.length()>0){
                strCatalog = sourseAsset + "/" + filename;
            } else {
                strCatalog = filename;
            }

            // Если в текущем каталоге можно получить список файлов, то это папка и нам нужно погрузиться в нее
            if( assetManager.list(strCatalog).length > 0) {
                String strCatDest=sourseAsset+"/"+filename;
                File outFile = new File(destCatalog, strCatDest);
                File destParentDir = outFile.getParentFile();
                // mkdir creates one level only; this works because recursion goes down one folder
                // at a time, so each parent's own parent already exists.
                destParentDir.mkdir();
                {
                    if (outFile.isDirectory()) 
                    {
                    	if (!outFile.isDirectory()) 
                    	{ 
                    		outFile.mkdirs();
                    	}

                	} 

                }
                copyAssetsToSDCatd2(strCatalog, destCatalog);

            } else {

                // Иначе копируем файл в директорию
                InputStream in  = assetManager.open(strCatalog);

                String strCatDest=sourseAsset+"/"+filename;
                File outFile = new File(destCatalog, strCatDest);

                File destParentDir = outFile.getParentFile();
                destParentDir.mkdir();
                if (outFile.isDirectory()) 
                {
                	if (!outFile.isDirectory()) 
                	{ 
                		outFile.mkdirs();
                	}

            	} 
            	else
                {
                	OutputStream out = new FileOutputStream(outFile);
                	copyFile2(in, out);
                	out.flush();
                	out.close();
            	} 
                in.close();
            }

        }

        } catch (IOException e) {

            Log.e("tag", "Failed to get asset file.", e);

        }

    }

    /**
     * Copies in 1 KB chunks until read returns -1; the caller flushes and closes both streams.
     */
    private void copyFile2(InputStream in, OutputStream out) throws IOException {

        byte[] buffer = new byte[1024];

        int read;

        while((read = in.read(buffer)) != -1){

        out.write(buffer, 0, read);

        }

    }
    
    /**
     * Full first-run asset copy off the UI thread, with onPreExecute, doInBackground and
     * onPostExecute running in that order.
     */
    class CapyAssestTask extends AsyncTask<Void, Void ,Void>
    { 
        public void copyAssetsToSDCatd(String sourseAsset, String destCatalog){

            AssetManager assetManager = getAssets();

            String[] files = null;

            try {

                // Получаем список файлов в папке sourseAsset
                files = assetManager.list(sourseAsset);

            for(String filename : files) {

                String strCatalog;

                // Если путь sourseAsset не пустой, то добавим "/"
                if(sourseAsset.length()>0){
                    // With the root call's empty sourseAsset, strCatDest becomes "/" plus
                    // filename, which File joins as destCatalog/filename.
                    strCatalog = sourseAsset + "/" + filename;
                } else {
                    strCatalog = filename;
                }

                // Если в текущем каталоге можно получить список файлов, то это папка и нам нужно погрузиться в нее
                if( assetManager.list(strCatalog).length > 0) {
                    String strCatDest=sourseAsset+"/"+filename;
                    File outFile = new File(destCatalog, strCatDest);
                    File destParentDir = outFile.getParentFile();
                    destParentDir.mkdir();
                    {
                        if (outFile.isDirectory()) 
                        {
                        	if (!outFile.isDirectory()) 
                        	{ 
                        		outFile.mkdirs();
                        	}

                    	} 

                    }
                    copyAssetsToSDCatd(strCatalog, destCatalog);

                } else {

                    // Иначе копируем файл в директорию
                    InputStream in  = assetManager.open(strCatalog);

                    String strCatDest=sourseAsset+"/"+filename;
                    File outFile = new File(destCatalog, strCatDest);

                    File destParentDir = outFile.getParentFile();
                    destParentDir.mkdir();
                    if (outFile.isDirectory()) 
                    {
                    	if (!outFile.isDirectory()) 
                    	{ 
                    		outFile.mkdirs();
                    	}

                	} 
                	else
                    {
                    	OutputStream out = new FileOutputStream(outFile);
                    	copyFile(in, out);
                    	out.flush();
                    	out.close();
                	} 
                    in.close();
                }

            }

            } catch (IOException e) {

                Log.e("tag", "Failed to get asset file.", e);

            }

        }

        private void copyFile(InputStream in, OutputStream out) throws IOException {
            // Reports once per copied file, so onProgressUpdate shows the wait toast again on the
            // UI thread and keeps it visible during a long copy.
            this.publishProgress();

            byte[] buffer = new byte[1024];

            int read;

            while((read = in.read(buffer)) != -1){

            out.write(buffer, 0, read);

            }

        }
        public void CopyAssest()
        {
            File extStore = Environment.getExternalStorageDirectory();
            String strPath=extStore.getAbsolutePath();
            strPath=strPath+strModulePath;
            // Starts at the asset root, "", so every bundled folder lands under the module folder.
            copyAssetsToSDCatd("",strPath);
        }
        @Override
        protected void onPreExecute()
        {// Pre Code 
        	// Runs on the UI thread before the background copy, so touch and sensor input is
        	// blocked from the start.
        	mInstalling=true;
        	Log.i("EvviVia", "not installed. Copy assest to sdcard");
        	super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... unused) 
        {// Background Code 
        	CopyAssest();
			return null;
        }        
        @Override
        protected void onProgressUpdate(Void... unused) 
        {// UI Code
            super.onProgressUpdate();
            toast.show();
        }
        @Override
        protected void onPostExecute(Void result) 
        {// Post Code 
            super.onPostExecute(result);
            // The view is created before mInstalling is cleared, so forwarding resumes only once
            // the renderer exists.
            CreateView();
        	mInstalling=false;
        }
    }
	private static final boolean AUTO_HIDE = true;

	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

	private static final boolean TOGGLE_ON_CLICK = true;

	private static final int HIDER_FLAGS = 6;

	private static final int INVALID_POINTER_ID = -1;

	private SystemUiHider mSystemUiHider;
	private Context mContext;
	SensorManager sensorManager;
	GPSTracker gps;
	Toast toast;
	public int mtvheight;
	UpdateTimerTask tick;
	View mcontentView;
	TextView editSearch;
	CapyAssestTask assestTask;
	public GLSurfaceView glView;
	String strInfoText;
	String strSuppurtTTS;
	boolean bShowLongTime;
	Toast mInfoToast;
	/**
	 * Appended to the external storage root both in onCreate and in CopyAssest; the two must
	 * match.
	 */
	String strModulePath="/MapAndChart2";
	private TextToSpeech myTTS;
	private BroadcastReceiver mLanguagesChangedReceiver;
	/**
	 * Created while the activity is constructed on the main thread, so tick runs on the UI thread.
	 */
	public  Handler handler = new Handler(); 
	public String strLoc;
	public String strTTSLoc;
	private View3D pView3D;
	boolean bTTSInitialized=false;
	/**
	 * Request code that links InitTTS to onActivityResult.
	 */
	private int MY_DATA_CHECK_CODE = 0;
	boolean bGPSUse=false;
	boolean bGPSUseLast=false;
	boolean bOpenFileFialog=false;
	boolean bNeedShowInfoText=false;
	boolean bDownloading=false;
	boolean bDownloadingLast=false;
	boolean bFindText=false;
	boolean bFindTextLast=false;
	int width=0;
	int height=0;
	private float m_fScale = 50000.0f;  //The scale factor
    private boolean mStopTimer = false;
	public boolean mInstalling=false;
	private int mActivePointerId = INVALID_POINTER_ID;
	public long beginTime=0;
	View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			return false;
		}
	};
	Handler mHideHandler = new Handler();
	static {
		// Loads the native library when the class is initialized, before any native method below
		// can be called.
		System.loadLibrary("evvivia");

	}

	public native void OnNativeCreate(String path,float mmPerXDpi,float mmPerYDpi,int tvheight,String strLoc);
	public native void OnNativeHideFindPanel();
	public native void OnNativeScale(float fScale);
	public native void OnNativeClickDown(int x,int y);
	public native void OnNativeClickUp(int x,int y);
	public native void OnNativeAngle(float fAngle);
	public native void OnNativeCursorMove(int x,int y);
	public native void OnNativeProccessFingers(int xf1,int yf1,int xf2,int yf2);
	public native void OnClose();
	public native int OnTime();
	public native void OnSize(int x,int y);
	public native int OnRender();
	public native void SetSensorsPresent(boolean bCompas,boolean bLocation);
	public native String NativeSetEditHeight(int height);
	public native void NativeOpenS57(String fileName);
	public native void NativeFindString(String findString,int tvheight);
	public native boolean IsDownloading();
	public native void NativeSetCenter(double lat,double lon,float zoom);
	public native void NativeSetOrientation(float alpha);
	public native String NativeSetLocale(String language,String ttsLocale);
	public native String GetSupportedTTSLocale(String language);
}
