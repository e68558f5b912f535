/*
 * Plain holder for what is known about one connected device: version, session bytes, channel and
 * alarm counts, capability flags and identity strings, plus an enum listing kinds of device
 * information.
 */
package com.mm.android.avnetsdk.protocolstack;

public class Afk_dvrdevice_info {

	/**
	 * Only names are declared, so each constant's ordinal follows its position; inserting or
	 * reordering entries shifts any ordinal stored or compared elsewhere.
	 */
	public enum afk_device_info_type {
		dit_special_cap_flag,
		dit_protocol_version,
		dit_talk_encode_type,
		dit_recordprotocol_type,
		dit_logprotocol_type,
		dit_session_id,
		dit_ether_flag,
		dit_talk_use_mode,
		dit_card_query,
		dit_alarmin_num,
		dit_talk_encode_list,
		dit_audio_alarmin_num,
		dit_dev_type,
		dit_alarm_listen_use_mode,
		dit_multiplay_flag,
		dit_heart_beat,
		dit_device_task,
		dit_execute_task,
		dit_online_flag,
		dit_config_authority_mode,
		dit_user_name,
		dit_set_callback,
		dit_asyn_timeout,
		dit_firstqueryrecord_flag,
		dit_nvd_playback_flag,
		dit_svr_alarm_flag,
		dit_ether_info,
		dit_login_device_flag,
		dit_quick_config,
		dit_cleanres_flag,
		dit_talk_channel_flag,
		dit_gently_playback_flag;
	}
	
	public int version;//设备版本号
	public byte[] sessionId;//sessionId	
	public int protocol_version; //网络协议版本
	public int enctype; //对讲编码格式
	public int channelcount; //通道个数
	public int alarminputcount; //报警输入个数
	public int alarmoutputcount; //报警输出个数
	public boolean istalk; //是否支持对讲
	public boolean ispreview; //是否支持预览
	public boolean bAutoRegister;
	public boolean istrans; //是否透明串口通道
	public boolean ispal; //是否pal制式
	public String strRandom; //激活随机数
	public String strBackRandom;
	public String strMac; //mac地址
	public String szDevType; //设备型号
	/**
	 * Kept as an int flag, unlike the boolean capability fields above.
	 */
	public int IsQuickConfig;//是否支持快速配置
	public int type;

}
