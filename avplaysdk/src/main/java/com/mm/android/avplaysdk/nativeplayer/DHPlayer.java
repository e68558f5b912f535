/*
 * Binds Java to the native SimplePlayer library. Every method here is a static native call, and
 * the library is loaded when the class initializes. Native objects are addressed by long handles:
 * createPlayer, createIndexBuilder and createEngine return them, the other calls take them, and
 * the matching destroy call releases them. createEngine builds an engine on top of a player
 * handle, and inputStream and sendData then feed that engine. Results are raw native codes,
 * booleans or counts; the int constants give meaning to some of them.
 */
package com.mm.android.avplaysdk.nativeplayer;

import com.mm.android.avplaysdk.indexer.IIndexListener;
import com.mm.android.avplaysdk.render.IRenderListener;

public class DHPlayer {
	
	/**
	 * @brief 数据解析模式
	 * */
	public static final int PARSE_MODE_STREAM = 0;		///< 码流实时播放
	public static final int PARSE_MODE_FILE = 1;		///< 文件播放

	/**
	 * @brief 索引类型
	 * @see createIndexBuilder
	 * */
	public static final int INDEX_TYPE_PLAYBACK = 0;			///< 回放
	public static final int INDEX_TYPE_PLAYFILE = 1;			///< 本地播放

	/**
	 * @brief 输入数据返回码
	 * @see inputData
	 * */
	public static final int SEND_DATA_NO_ERROR = 0;				///< 数据输入成功
	public static final int SEND_DATA_NO_MORE_DATA = 1;			///< 已经输入所有数据
	public static final int SEND_DATA_LIST_FULL = 2;			///< 播放库数据区满

	/**
	 * @brief 播放库初始化错误码
	 * @see startup
	 * */	
	public static final int INIT_ERR_OK = 0;
	public static final int INIT_ERR_DECODER = -1;
	public static final int INIT_ERR_PLAYBACK = -2;		///< 播放库初始化失败
	/**
	 * @brief 播放库初始化
	 * @param [in] strLogPath 日志路径
	 * @return 播放库初始化错误码
	 * @see INIT_ERR_OK INIT_ERR_DECODER INIT_ERR_PLAYBACK
	 * */
	public native static int startup(
		String strLogPath
	);
	
	/**
	 * @brief 播放库销毁
	 * @return 播放是否结束
	 * @retval true 播放结束
	 * @retval false 播放未结束
	 * */
	public native static boolean cleanup();
	
	/**
	 * @brief 创建播放器
	 * @return 播放器句柄
	 * */
	public native static long createPlayer(
		int nParseMode,
		int nPlayType,
		boolean bSurface
	);
	
	/**
	 * @brief 销毁播放器
	 * @param [in] lPlayerHandle 播放器句柄
	 * @return 销毁是否成功
	 * */
	public native static boolean destroyPlayer(
		long lPlayerHandle
	);
	
	public native static boolean play(
		long lPlayerHandle,
		long lStartPos
	);

	/**
	 * Passes the slice of abyData that starts at nOffset and runs nDataLen bytes. The SEND_DATA
	 * constants above describe the int it returns.
	 */
	public native static int inputData(
		long lPlayerHandle,
		byte[] abyData,
		int nOffset,
		int nDataLen
	);
	
	public native static boolean stop(
		long lPlayerHandle
	);

	/**
	 * The player reports to the IRenderListener callbacks given here.
	 */
	public native static boolean setRenderListener(
		long lPlayerHandle,
		IRenderListener renderListener
	);
	
	public native static boolean renderOneFrame(
		long lPlayerHandle,
		boolean bWait
	);
	
	public native static void surfaceCreated(
		long lPlayerHandle
	);
	
	public native static void surfaceChanged(
		long lPlayerHandle, 
		int nWidth, 
		int nHeight
	);
	
	public native static boolean playSound(
		long lPlayerHandle
	);
	
	public native static boolean stopSound(
		long lPlayerHandle
	);
	
	/**
	 * BasicSurfaceView reads a positive result as a frame written to abyRgbData, with width and
	 * height in anVideoInfo[0] and [1]. It reads a negative result as a buffer that is too small
	 * and regrows the buffer from those two values.
	 */
	public native static int decodeOneVideoFrame(
		long lPlayerHandle,
		byte[] abyRgbData, 
		int[] anVideoInfo,
		boolean bNeedRender
	);
	
	public native static boolean getFileInfo(
		long lPlayerHandle,
		String strFileName, 
		int[] info
	);
	
	public native static int getFrameListSize(
		long lPlayerHandle
	);
	
	public native static int resetPlayer(
		long lPlayerHandle
	);

	/**
	 * nIndexType takes one of the INDEX_TYPE constants. The returned handle is the one that
	 * setIndexListener, clearPlayList, clearIndexList, getIndexRemainTime and destroyIndexBuilder
	 * take.
	 */
	public native static long createIndexBuilder(
		int nIndexType,
		String strSDCardPath
	);

	public native static boolean destroyIndexBuilder(
		long lBuilderHandle
	);

	/**
	 * Takes a player handle and returns a separate engine handle, which destroyEngine releases.
	 */
	public native static long createEngine(
		long lPlayerHandle
	);

	public native static boolean destroyEngine(
		long lEngineHandle
	);

	public native static boolean inputStream(
		long lEngineHandle,
		byte[] abyData,
		int nOffset,
		int nDataLen
	);

	public native static int sendData(
		long lEngineHandle,
		long lStreamBuffer,
		long lBufferSize,
		long lStartTime
	);

	public native static boolean setIndexListener(
		long lBuilderHandle,
		IIndexListener indexListener
	);

	public native static boolean clearPlayList(
		long lBuilderHandle
	);

	public native static boolean clearIndexList(
		long lBuilderHandle
	);

	public native static int getIndexRemainTime(
		long lBuilderHandle
	);

	static {
		// Loading in the static initializer binds the native methods before their first call; if
		// the library cannot be found, class initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("SimplePlayer");
	}
}
