/*
 * Polls the activity every 30 ms via its handler; when OnTime returns 1 it requests a GL frame and
 * runs the activity's checks.
 */
package com.evvivia.mapandchart;

class UpdateTimerTask implements Runnable {
    
	public EvviViaActivity mContext;
    UpdateTimerTask( EvviViaActivity cnt){
    	mContext = cnt;
    }

    public void run() {
    	if (mContext.OnTime()==1)
    	{
    		mContext.glView.requestRender();
    		mContext.CheckUseGPS();
    		mContext.CheckDownloading();
    		mContext.CheckShowFindText();
    		mContext.OnShowOpenFileDialog();
    		mContext.ShowInfoText();
    	}
    	// Reposts whatever OnTime returns, so polling never stops here.
    	mContext.handler.postDelayed(this, 30); // fire every 30 ms.
    }
  
}
