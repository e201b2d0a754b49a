// Stand-in for the game SDK (a sign-in and billing service that can't be had here): it signs in a
// guest, never bills, and logs each call under one tag so that a run shows what the SDK was asked.
package cn.uc.gamesdk;

import android.app.Activity;
import android.util.Log;

import java.util.UUID;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

/**
 * Unlike the real SDK, which opens its own screens for sign-in and payment, every call here
 * returns at once with no screen: login makes a random sid with no account behind it, and pay
 * always reports -500 with a null order.
 */
public class UCGameSDK {
	private static final String TAG = "UCGameSDK";
	private static final UCGameSDK SDK = new UCGameSDK();
	private UCCallbackListener<String> logoutListener;
	private String sid;

	public static UCGameSDK defaultSDK() {
		return SDK;
	}

	private static void need(UCCallbackListener<?> listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException();
		}
	}

	public void setOrientation(UCOrientation orientation) {
		Log.d(TAG, "setOrientation " + orientation);
	}

	public void setLoginUISwitch(UCLoginFaceType type) {
		Log.d(TAG, "setLoginUISwitch " + type);
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		Log.d(TAG, "setLogoutNotifyListener");
		need(listener);
		logoutListener = listener;
	}

	public void initSDK(Activity activity, UCLogLevel level, boolean debug, GameParamInfo info,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		Log.d(TAG, "initSDK level=" + level + " debug=" + debug + " " + info);
		need(listener);
		if (info.getCpId() > 0 && info.getGameId() > 0) {
			listener.callback(0, "init ok");
		} else {
			listener.callback(-100, "cpId and gameId were not set before init");
		}
	}

	public void login(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		need(listener);
		sid = UUID.randomUUID().toString();
		Log.d(TAG, "login guest sid=" + sid);
		listener.callback(0, "guest");
	}

	public String getSid() {
		return sid;
	}

	public void logout() throws UCCallbackListenerNullException {
		Log.d(TAG, "logout sid=" + sid);
		need(logoutListener);
		sid = null;
		logoutListener.callback(0, "logout");
	}

	public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException, UCFloatButtonCreateException {
		Log.d(TAG, "createFloatButton");
		need(listener);
		listener.callback(0, "float button created");
	}

	public void showFloatButton(Activity activity, double x, double y, boolean visible)
			throws UCCallbackListenerNullException {
		Log.d(TAG, "showFloatButton x=" + x + " y=" + y + " visible=" + visible);
	}

	public void destoryFloatButton(Activity activity) {
		Log.d(TAG, "destoryFloatButton");
	}

	public void exitSDK(Activity activity, UCCallbackListener<String> listener) {
		Log.d(TAG, "exitSDK: the player confirms leaving");
		listener.callback(-702, "exit");
	}

	public void pay(Activity activity, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		Log.d(TAG, "pay " + info + ": unpaid, billing can't be had here");
		need(listener);
		listener.callback(-500, null);
	}
}
