/*
 * Integer event ids passed to EventNotifyCenter together with NetworkEvents.class. The constants
 * cover 256 to 271. NETWORK_CONNECTIVITY_CHANGED, 270, is the one NetworkChangeReceiver posts,
 * with true for connected and false for no network.
 */
package com.welvavan.framework;

public abstract class NetworkEvents {
	
	public static final int NETWORK_EVENT_256 = 256;
	public static final int NETWORK_EVENT_257 = 257;
	public static final int NETWORK_EVENT_258 = 258;
	public static final int NETWORK_EVENT_259 = 259;
	public static final int NETWORK_EVENT_260 = 260;
	public static final int NETWORK_EVENT_261 = 261;
	public static final int NETWORK_EVENT_262 = 262;
	public static final int NETWORK_EVENT_263 = 263;
	public static final int NETWORK_EVENT_264 = 264;
	public static final int NETWORK_EVENT_265 = 265;
	public static final int NETWORK_EVENT_266 = 266;
	public static final int NETWORK_EVENT_267 = 267;
	public static final int NETWORK_EVENT_268 = 268;
	public static final int NETWORK_EVENT_269 = 269;
	public static final int NETWORK_CONNECTIVITY_CHANGED = 270;
	public static final int NETWORK_EVENT_271 = 271;
}
