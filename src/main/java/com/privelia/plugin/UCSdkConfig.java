package com.privelia.plugin;

// 配置文件，cpId 与 gameId 由UC分配
public class UCSdkConfig {
	/**
	 * Read when init builds GameParamInfo; set before SdkManager.init.
	 */
	public static int cpId = 0;
	public static int gameId = 0;
	public static int serverId = 0;
	public static boolean debugMode = false;
}
