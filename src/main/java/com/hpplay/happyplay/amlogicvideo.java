/*
 * Java binding for the native amlogiccast library. The static block tries to load the library once
 * and records the outcome in libraryLoaded. getInstance hands out one lazily created instance, and
 * its three native methods do the actual init, input queueing and teardown.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;

public class amlogicvideo {	

	// Loads the 'amlogiccast' library when the class is initialized.
	public static boolean libraryLoaded;
    static {
    	try{
		System.loadLibrary("amlogiccast");
		libraryLoaded = true;
    	}catch(UnsatisfiedLinkError e){
    		// If loading fails the class still initializes, but calling any native method then
    		// throws UnsatisfiedLinkError.
    		libraryLoaded = false;
    		Logger.info("amlogicvideo", "catch load libamlogiccast.so ");
    	}
    }

	
	
	//singleton mode
	private static amlogicvideo instance = null;
	public static amlogicvideo getInstance(){
		if(instance == null)
			instance = new amlogicvideo();
		// The load status is logged on every call, not only the first.
		Logger.info("amlogicvideo", "amlogicvideo_status="+libraryLoaded);
		return instance;
	}
	
	/* native interface functions */
    public native int init(int type, int width, int height);
    public native int queueInputBuffer(byte[] bit_map, int size, long timestamp);
    public native int destroy(int type);
	
}
