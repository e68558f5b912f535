package com.mm.android.avnetsdk.param;

/**
 * Chooses which AV_IN_Config fields carry the request.
 */
public enum E_ConfigType {
	MEDIA_CAPABILITY,	// 媒体能力, value is a CFG_MediaAbility
	NORMAL_CFG			// 普通配置, nNormalCfgType / nNormalCfgSubType
}
