package com.mm.android.avnetsdk.operate;

/**
 * What a pending request waits for; COperateData matches each reply to its request by this type.
 */
public enum OpType {
	NULL,				// 不等待回复
	F5_F6_SEQUENCE,		// 按序列号匹配
	/**
	 * From here on, a reply is matched by its request type alone, not by a sequence number.
	 */
	REQ_LOGIN,
	REQ_SI_DEVICE_ID,
	REQ_SI_DEVICE_VERSION,
	REQ_SI_AUDIO_TALK_FORMAT,
	REQ_SI_DEVICE_PICTURE,
	REQ_SI_DEVICE_FUN_LIST,
	REQ_SI_FRONT_CAPTURE,
	REQ_SI_VIDEO_PROPERTY,
	REQ_UA_AUTH_LIST,
	REQ_UA_USER_ACCOUNT,
	REQ_AUDIO_TALK,
	REQ_CFG_GET_ENCODE,
	REQ_CFG_GET_CHANNEL_NAME,
	REQ_CFG_SET,
	REQ_SEARCH_RECORD,
	REQ_ALARM_SEARCH,
	REQ_MEDIA_ABILITY,
	EXT_Dahua_Device_Network_ControlConnection_Passive
}
