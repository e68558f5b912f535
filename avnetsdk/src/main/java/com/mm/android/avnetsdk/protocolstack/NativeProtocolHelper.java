/*
 * Declares static native methods backed by the NativeProtocolHelper library. They take raw byte
 * buffers and either return ints or classstruct objects, or fill arrays the caller passes in. Some
 * also take user, password, random or MAC strings. The class keeps no Java state, and the static
 * block must load the library before any method can run.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Audio_Format;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevDspCap;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassEncodeOption;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassPrevideoCapture;
import com.mm.android.avnetsdk.protocolstack.classstruct.DIRINFO2;
import com.mm.android.avnetsdk.protocolstack.classstruct.RecordEnable;

public class NativeProtocolHelper {
    static {
        // Runs once, when the class is initialized. If the library cannot be found, loadLibrary
        // throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("NativeProtocolHelper");
    }


    public static final int SN_CONFIG_CAPTURE = 1;
    public static final int SN_CONFIG_CAPTURE_V2201 = 2;
    public static final int SN_NEW_CONFIG_CAPTURE = 3;
    public static final int SN_DIRINFO = 4;
    public static final int SN_DIRINFO2 = 5;
    public static final int SN_DIRINFO3 = 6;

    public static native int getStructSize(int size);
    public static native void setAssiOption(byte[] data, ClassEncodeOption[] OptionArr, int OptionNum);
    public static native ClassEncodeOption[] getAssiOption(byte[] data, int OptoinSize,int structSize);
    public static native ClassPrevideoCapture[] getPreCapture(byte[] data,int OptoinSize);
    public static native ClassDevDspCap getDevDspCap(byte[] data,int structSize);
    public static native RecordEnable getRecordEnable(byte[] data ,int structSize);
    public static native int getExtStream(byte[] data, int[] scope);
    public static native int getVideoStandard(byte[] data,int structSize);
    public static native int getEncodeCap(byte[] data);
    public static native int getTalkFormat(byte[] data,int AudioIn_Number,int AudioAdd_Number,AV_Audio_Format[] audioFmt,int nArraySize);
    /**
     * Both methods return void, so their output can only come back through the caller-allocated
     * _dhTime array.
     */
    public static native void getDHTIMEBuffer(byte[] _dhTime ,int year,int month,int day, int hour, int minute, int second);
    public static native void getDHTIMEBuffer2(byte[] _dhTime ,int year,int month,int day, int hour, int minute, int second);
    // Dir
    public static native void getDirInfo(byte[] _buffer, int number,int size, DIRINFO2[] dir);
    public static native void getDirInfo3(byte[] _buffer, int number,int size, DIRINFO2[] dir);

    // Encrypted
    public static native int DahuaEncryptInit();
    public static native int DahuaMacValidate(String macAddress);
    public static native int DahuaAuthorizationCheck(String pszUserName, String pszPassWord, String pszRandom);

}
