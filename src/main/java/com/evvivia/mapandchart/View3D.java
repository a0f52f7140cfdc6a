/*
 * Drives the map through native calls on the GL thread. Surface creation passes the storage path
 * and the screen's millimetres per pixel to native setup. Each frame calls OnRender and maps its
 * code to GPS and search-text modes. Size changes are forwarded to the activity.
 */
package com.evvivia.mapandchart;

import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class View3D implements GLSurfaceView.Renderer {
	public float mPosX;
	public float mPosY;
	public float mLastTouchX;
	public float mLastTouchY;
	public float mScaleFactor = 1.0f;
	public float mRotationDegrees = 0.0f;
	
	private EvviViaActivity mContext;
	
	public View3D(EvviViaActivity cnt)
	{
		mContext = cnt;
	}	
	
	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		File appfolder = Environment.getExternalStorageDirectory();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// 25.4 mm per inch divided by dots per inch; at 160 xdpi this gives about 0.159 mm per
		// pixel.
		float milimeterperpixel_x = 25.4f/displaymetrics.xdpi;
		float milimeterperpixel_y = 25.4f/displaymetrics.ydpi;
		mContext.OnNativeCreate(appfolder.getAbsolutePath()+mContext.strModulePath+"/",milimeterperpixel_x,milimeterperpixel_y,mContext.mtvheight,mContext.strLoc);
	}
	
	public void Update()
	{
		
		
	}

	@Override
    public void onDrawFrame(GL10 unused) 
	{
		boolean bGPSMode=false;
		boolean bSearchTextMode=false;
		
		int ir=mContext.OnRender();
		
		// Code 8 finishes the activity, but the mode updates below still run for this frame.
		if (ir==8)
		{
			mContext.finish(); //terminate
		}
		
		// Code 3 turns on both modes.
		if (ir==1||ir==3) 
			bGPSMode=true;
		
		if (ir==2||ir==3)
			bSearchTextMode=true;
        mContext.onUseGPS(bGPSMode);
        mContext.onFindTextMode(bSearchTextMode);
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		mContext.SetSize(width, height);
	}

    
}
