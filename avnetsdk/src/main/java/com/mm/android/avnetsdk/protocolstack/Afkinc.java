/*
 * Shared integer codes for the device protocol: channel types, search types, config command types,
 * general config-type numbers, alarm sub-codes and an alarm config range. ConfigGetRequest and
 * ConfigSetRequest compare their config type against these CONFIG_TYPE values to choose which
 * header bytes carry the parameter. They treat codes strictly between CONFIG_TYPE_ALARM_BEGIN and
 * CONFIG_TYPE_ALARM_END as alarm types. Several groups reuse the same numbers, so a value only has
 * meaning together with the group it came from.
 */
package com.mm.android.avnetsdk.protocolstack;

public class Afkinc {
	//=======================Afk_sdk=========================================//
	// 通道类型
	public final static  int  AFK_CHANNEL_TYPE_MEDIA   = 1;
	/**
	 * Channel type codes run one by one from 1 with no gaps, and the AFX_ names from 19 continue
	 * the same sequence rather than starting a new one.
	 */
	public final static  int  AFK_CHANNEL_TYPE_SEARCH  = 2;
	public final static  int  AFK_CHANNEL_TYPE_DOWNLOAD = 3;
	public final static  int  AFK_CHANNEL_TYPE_UPGRADE = 4;
	public final static  int  AFK_CHANNEL_TYPE_PREVIEW = 5;
	public final static  int  AFK_CHANNEL_TYPE_ALARM   = 6;
	public final static  int  AFK_CHANNEL_TYPE_CONTROL = 7;
	public final static  int  AFK_CHANNEL_TYPE_CONFIG  = 8;
	public final static  int  AFK_CHANNEL_TYPE_STATISC = 9;
	public final static  int  AFK_CHANNEL_TYPE_TRANS   = 10;
	public final static  int  AFK_CHANNEL_TYPE_TALK    = 11;
	public final static  int  AFK_CHANNEL_TYPE_USER    = 12;
	public final static  int  AFK_CHANNEL_TYPE_DECODE  = 13;
	public final static  int  AFK_CHANNEL_TYPE_RENDER  = 14;
	public final static  int  AFK_CHANNEL_TYPE_USERMSG      = 15;
	public final static  int  AFK_CHANNEL_TYPE_DDNS         = 16;
	public final static  int  AFK_CHANNEL_TYPE_CAPTURE      = 17;
	public final static  int  AFK_CHANNEL_TYPE_GPS          = 18;
	public final static  int  AFX_CHANNEL_TYPE_REQUEST      = 19;
    public final static  int  AFX_CHANNEL_TYPE_JSONCONFIG   = 20;
    public final static  int  AFX_CHANNEL_TYPE_IVS_REALPIC  = 21;
    public final static  int  AFX_CHANNEL_TYPE_NEWCONFIG    = 22;
    public final static  int  AFX_CHANNEL_TYPE_IVS_SEARCHPIC   = 23;

	// 查询类型
	public final static  int  AFK_CHANNEL_SEARCH_RECORD         = 0x0000;
	/**
	 * Search type codes start at zero and run to 0x0011 without gaps, then jump to 0x0064.
	 */
	public final static  int  AFK_CHANNEL_SEARCH_LOG            = 0x0001;
	public final static  int  AFK_CHANNEL_SEARCH_CHANNELNAME    = 0x0002;
	public final static  int  AFK_CHANNEL_SEARCH_ALARMCTRL_IN   = 0x0003;
	public final static  int  AFK_CHANNEL_SEARCH_ALARMCTRL_OUT  = 0x0004;
	public final static  int  AFK_CHANNEL_SEARCH_CONFIG         = 0x0005;
	public final static  int  AFK_CHANNEL_SEARCH_RECORDSTATE    = 0x0006;
	public final static  int  AFK_CHANNEL_SEARCH_DEVTIME        = 0x0007;
	public final static  int  AFK_CHANNEL_SEARCH_COMMPROTOCOL   = 0x0008;
	public final static  int  AFK_CHANNEL_SEARCH_DCDPROTOCOL    = 0x0009;
	public final static  int  AFK_CHANNEL_SEARCH_SYSTEM_INFO    = 0x0a;
	public final static  int  AFK_CHENNEL_SEARCH_DEVWORKSTATE   = 0x0b;
	public final static  int  AFK_CHENNEL_SEARCH_DEVSTATE   = 0x0c;
	public final static  int  AFK_CHANNEL_SEARCH_PTZ       = 0x0d;
	public final static  int  AFK_CHANNEL_SEARCH_WIRELESS_ALARMOUT     = 0x000e; // 无线报警输出
	public final static  int  AFK_CHANNEL_SEARCH_ALARMTRRIGER_MODE     = 0x000f; // 报警器触发方式
	public final static  int  AFK_CHANNEL_SEARCH_TRANSCOM              = 0x0010; // 低速串口参数
	public final static  int  AFK_CHANNEL_SEARCH_TESTFUN               = 0x0011; // 设备测试功能
	public final static  int  AFK_CHANNEL_SEARCH_DDNSIP_BYNAME         = 0x0064;
	
	// 配置类型
	
	public final static  int  AFK_CHANNEL_CONFIG_RECORDSTATE    = 0x0006;
	public final static  int  AFK_CHANNEL_CONFIG_ALARMCTRL      = 0x0003;
	public final static  int  AFK_CHANNEL_CONFIG_CONFIG         = 0x0005;
	public final static  int  AFK_CHANNEL_CONFIG_DEVTIME        = 0x0007;
	public final static  int  AFK_CHANNEL_CONFIG_ALARMTRRIGER_MODE     = 0x000f; // 报警器触发方式
	
	/**
	 * Of the codes from 0x0063 to 0x0066, only 0x0064 also appears among the search codes, as
	 * AFK_CHANNEL_SEARCH_DDNSIP_BYNAME.
	 */
	public final static  int  AFK_CHANNEL_CONFIG_LIMIT_FLUX	= 0x0063;	//流量控制
	
	public final static  int  AFK_CHANNEL_CONFIG_ALARMDCD_OUT      = 0x0064; // 报警解码器报警输出配置
	public final static  int  AFK_CHANNEL_CONFIG_CHANNEL_OSD = 0x0065; // 通道OSD设置
	public final static  int  AFK_CHANNEL_CONFIG_FORCE_IFRAME = 0x0066;	//强制I帧  
	
    
    /**
     * General config-type numbers are written as a single byte into header byte 16 of both config
     * requests, and every value in this block fits in one byte. CONFIG_TYPE_GENERAL (0) and
     * CONFIG_TYPE_WLAN also make both requests put the parameter in byte 24.
     */
    public final static  int  CONFIG_TYPE_GENERAL                   =0x0000;
	public final static  int  CONFIG_TYPE_SERIAL_COMM               =0x0001;
	public final static  int  CONFIG_TYPE_NET                       =0x0002;
	public final static  int  CONFIG_TYPE_RECORD                    =0x0003;
	public final static  int  CONFIG_TYPE_CAPTURE                   =0x0004;
	public final static  int  CONFIG_TYPE_PTZ                       =0x0005;
	public final static  int  CONFIG_TYPE_DETECT                    =0x0006;
	public final static  int  CONFIG_TYPE_ALARM                     =0x0007;
	public final static  int  CONFIG_TYPE_DISPLAY                   =0x0008;
	/**
	 * In ConfigSetRequest this type alone switches the command byte from 0xc1 to 0xc6, the byte
	 * ChannelNameSetRequest also sends, and leaves byte 16 at zero.
	 */
	public final static  int  CONFIG_TYPE_TITLE                     =0x000a;
	public final static  int  CONFIG_TYPE_MAIL                      =0x000b;
	public final static  int  CONFIG_TYPE_PREVIEW                   =0x000c;
	public final static  int  CONFIG_TYPE_PPPOE                     =0x000d;
	public final static  int  CONFIG_TYPE_DDNS                      =0x000e;
	public final static  int  CONFIG_TYPE_SNIFFER                   =0x000f;
	public final static  int  CONFIG_TYPE_DSPCAP                    =0x0010;
	public final static  int  CONFIG_TYPE_AUTO_MT       	        =0x0012;
	public final static  int  CONFIG_TYPE_NTP                       =0x0013;
	public final static  int  CONFIG_TYPE_LIMIT_BR                  =0x0014;
	public final static  int  CONFIG_TYPE_WATERMAKE                 =0x001D;
	/**
	 * Both requests put the parameter in byte 18 for this type.
	 */
	public final static  int  CONFIG_TYPE_VIDEO_MATRIX              =0x001E;
	/**
	 * For this type and CONFIG_TYPE_INTERVIDEO, both requests put the parameter in byte 17, next
	 * to the type byte.
	 */
	public final static  int  CONFIG_TYPE_COVER                     =0x0022;
	public final static  int  CONFIG_TYPE_DHCP                      =0x0023;
	public final static  int  CONFIG_TYPE_WEB_URL                   =0x0024;
	public final static  int  CONFIG_TYPE_FTP_PRO                   =0x0025;
	public final static  int  CONFIG_TYPE_CAMERA                    =0x0026;
	/**
	 * For this type both requests put the parameter in byte 24.
	 */
	public final static  int  CONFIG_TYPE_ETHERNET                  =0x0027;
	public final static  int  CONFIG_TYPE_DNS                       =0x0028;
	public final static  int  CONFIG_TYPE_STORSTATION               =0x0029;
	public final static  int  CONFIG_TYPE_DOWNLOAD_STRATEGY         =0x002a;
	public final static  int  CONFIG_TYPE_VIDEO_OSD                 =0x002c;
	public final static  int  CONFIG_TYPE_MACHINE                   =0x002e;
	public final static  int  CONFIG_TYPE_FTP_PRO_EX                =0x0039;
	public final static  int  CONFIG_TYPE_SYSLOG_RS                 =0x003a;
	public final static  int  CONFIG_TYPE_ALARM_CENTER_UP           =0x0078;
	public final static  int  CONFIG_TYPE_RECORD_NEW                =0x007b;
	/**
	 * Both requests split the parameter for this type: bits 16 and up, cast to a byte, go to byte
	 * 24, and the low byte goes to byte 25. For example, 0x00020005 gives 0x02 and 0x05.
	 */
	public final static  int  CONFIG_TYPE_TIMESHEET					=0x007D;
	public final static  int  CONFIG_TYPE_COLOR						=0x007e;
	public final static  int  CONFIG_TYPE_CAPTURE_127               =0x007f;
	public final static  int  CONFIG_TYPE_CAPTURE_128               =0x0080;
	public final static  int  CONFIG_TYPE_AUDIO_CAPTURE             =0x0081;
	public final static  int  CONFIG_TYPE_WLAN                      =0x0083;
	public final static  int  CONFIG_TYPE_TRANSFER_STRATEGY         =0x0085;
	/**
	 * Here too the parameter goes to byte 24; ConfigSetRequest writes the type byte in its own
	 * branch.
	 */
	public final static  int  CONFIG_TYPE_WIRELESS_ADDR             =0x0086;
	public final static  int  CONFIG_TYPE_WLAN_DEVICE               =0x0087;
	public final static  int  CONFIG_TYPE_BACKUP_VIDEO_FORMAT		=0x0088;
	public final static  int  CONFIG_TYPE_RTSP                      =0x0089;
	public final static  int  CONFIG_TYPE_MULTI_DDNS                 =0x008c;
	public final static  int  CONFIG_TYPE_SERIAL_COMM_EX            =0x0098;
	public final static  int  CONFIG_TYPE_NETCARD                   =0x0099;
	public final static  int  CONFIG_TYPE_INTERVIDEO                =0x00be;
	public final static  int  CONFIG_TYPE_OEM_INFO                  =0x00c8;
	public final static  int  CONFIG_TYPE_DSP_MASK                  =0x00d2;
	
	//报警相关配置信息
	public final static  int  DH_ALARMINPUT         =1;        //报警输入
	public final static  int  DH_ALARMOUTPUT        =2;        //报警输出
	public final static  int  DH_DECODER_ALARMOUT   =3;        //报警解码器报警输出
	public final static  int  DH_WIRELESS_ALARMOUT  =5;        //无线报警输出
	public final static  int  DH_ALARM_TRIGGER_MODE =7;        //报警触发方式
	
	/**
	 * Exclusive lower bound: both requests treat only codes strictly above 0x00F2 and strictly
	 * below CONFIG_TYPE_ALARM_END as alarm types, so BEGIN itself takes the ordinary path.
	 */
	public final static  int	CONFIG_TYPE_ALARM_BEGIN      = 0x00F2;       // 开始
	/**
	 * For a code in the range, byte 16 becomes 0x7c and byte 24 gets the offset from BEGIN, with
	 * the parameter's low byte in byte 25. CONFIG_TYPE_ALARM_MOTION gives 0x00F6 - 0x00F2 = 4.
	 */
	public final static  int  CONFIG_TYPE_ALARM_LOCALALM   = 0x00F3;       // 本地
	public final static  int    CONFIG_TYPE_ALARM_NETALM       = 0x00F4;       // 网络
	public final static  int    CONFIG_TYPE_ALARM_DECODER       = 0x00F5;      // 解码器
	public final static  int    CONFIG_TYPE_ALARM_MOTION       = 0x00F6;       // 动检
	public final static  int    CONFIG_TYPE_ALARM_BLIND        = 0x00F7;       // 视频遮挡
	public final static  int    CONFIG_TYPE_ALARM_LOSS         = 0x00F8;       // 视频丢失
	public final static  int    CONFIG_TYPE_ALARM_NODISK       = 0x00F9;       // 无磁盘
	public final static  int    CONFIG_TYPE_ALARM_DISKERR      = 0x00Fa;       // 磁盘错误
	public final static  int    CONFIG_TYPE_ALARM_DISKFULL     = 0x00Fb;       // 磁盘满
	public final static  int    CONFIG_TYPE_ALARM_NETBROKEN     = 0x00Fc;       // 网络断
	public final static  int    CONFIG_TYPE_ALARM_ENCODER      = 0x00Fd;       // 编码器
	public final static  int    CONFIG_TYPE_ALARM_WIRELESS     = 0x00Fe;       // 无线报警
	public final static  int    CONFIG_TYPE_ALARM_AUDIODETECT = 0x00Ff;     // 音频检测
	/**
	 * Codes from 0x0100 up exceed one byte, but inside the range only the offset is sent, such as
	 * 0x0100 - 0x00F2 = 14.
	 */
	public final static  int    CONFIG_TYPE_ALARM_DISKNUM           = 0x0100;    // 硬盘数量不足
	public final static  int    CONFIG_TYPE_ALARM_PANORAMA          = 0x0101;    // 全景配置
	public final static  int    CONFIG_TYPE_ALARM_LOSTFOCUS          = 0x0102;   // 失去焦点

	public final static  int    CONFIG_TYPE_ALARM_IPCOLLISION       =   0x0103;   // IP冲突
	public final static  int    CONFIG_TYPE_ALARM_STATIC              = 	0x0104;   // 静电报警
	public final static  int    CONFIG_TYPE_ALARM_MACCOLLISION       = 	0x0105;   // mac collision Alarm.

    public final static  int    CONFIG_TYPE_ALARM_OPERATION_OVERTIME = 	0x0106;   // operation overtime Alarm.
    /**
     * Exclusive upper bound; the last code inside the range is 0x0106, offset 20 from BEGIN.
     */
    public final static  int	CONFIG_TYPE_ALARM_END        = 0x0107;       // 结束 
	
	/**
	 * 0x00F1 lies just below CONFIG_TYPE_ALARM_BEGIN, so the requests send it as an ordinary type
	 * byte.
	 */
	public final static  int  CONFIG_TYPE_AUTO_REGISTER                  =0x00F1;
}
