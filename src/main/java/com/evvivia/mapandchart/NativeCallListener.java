package com.evvivia.mapandchart;

// Interface for communicate ndk-to-java.
public interface NativeCallListener {
	/* Called from native module code, which need tile-map download */
	public void onNativeNeedLoadCall(String url);

}
