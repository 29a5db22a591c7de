/*
 * Exposes a native audio library to Java. The static block loads libhpplayaudio when the class is
 * first used, and getInstance hands out one shared object whose methods are all native. The Java
 * side holds no decoder state, so the order of the init, decode and close calls is left to callers
 * and the library.
 */
package com.hpplay.happyplay;

import android.os.Build;

public class aaceld {

    private static aaceld sInstance = null;

    public native int FdkDecodeAudio(
            short[] outBuffer, Integer outputBufLen,byte[] inBuffer, int length);
   public native void  CloseFdkDecoder();
    public native int InitFdkAacDecoder();

    public native void Wait(int duration);

    static {
        try {
            System.loadLibrary("hpplayaudio");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            // If the normal lookup fails, the .so is loaded straight from the system library
            // directory. SUPPORTED_ABIS exists only from API 21, so older devices always use
            // /system/lib. A failed fallback is ignored, and native calls then throw
            // UnsatisfiedLinkError.
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    String abi = getFirstSupportedABI();
                    if (abi.startsWith("arm64-v8a")) {
                        System.load("/system/lib64/lib" + "hpplayaudio" + ".so");
                    } else {
                        System.load("/system/lib/lib" + "hpplayaudio" + ".so");
                    }
                } catch (UnsatisfiedLinkError ignored) {
                }
            } else {
                try {
                    System.load("/system/lib/lib" + "hpplayaudio" + ".so");
                } catch (UnsatisfiedLinkError ignored) {
                }
            }
        }
    }

    private static final String getFirstSupportedABI() {
        return Build.SUPPORTED_ABIS[0];
    }

    public static aaceld getInstance(){
        // The first call creates the instance; later calls return the same one.
        if(sInstance ==null){
            sInstance = new aaceld();
        }
        return sInstance;
    }
   public native void   FdkDecodeAudioFun6(byte audioType1);


    public native int FdkDecodeAudioFun7(byte[] inBuffer, int[] inBufferLengths);


    public native int FdkDecodeAudioFun8(byte[] inBuffer, int outBytes, byte[] outbuffer, int[] inBufferLengths, int v);

    public native int FdkDecodeAudioFun9(byte[] inBuffer, int outBytes, byte[] outbuffer, int[] inBufferLengths, int v);


    public native int FdkDecodeAudioFun12(byte[] number ,String airplay);


    public native int alacInit();

    public native int alacDecode(short[] outBuffer, Integer outputBufLen, byte[] inBuffer, int length);

    public native int alacDestroy();


    public native int FdkDecodeAudioFun1(byte[] inBuffer, int inBufferLength, byte[] outBuffer, int[] outBufferLength, String mirrid,String deviceId);

    public native int FdkDecodeAudioFun2(byte[] inBuffer, int inBufferLength, byte[] outbuffer, int[] mirriSuccess);

    public native int FdkDecodeAudioFun3(byte[] inBuffer, int inBufferLength, byte[] outbuffer, int[] inBufferLength2);
    public native int FdkDecodeAudioFun10(byte[] inBuffer, int inBufferLength, byte[] outbuffer, int[] inBufferLength2,int data,String name);

    public native int FdkDecodeAudioFun11(byte[] inBuffer, int inBufferLength, byte[] outbuffer, int[] inBufferLength2);

}
