/*
 * Connects the game to the game SDK (init, login, logout, float button, payment and exit) and
 * hands login results to native code. init stores the Activity, builds a main-thread Handler and
 * starts SDK setup, and the SDK reports back through the listener fields, which update the static
 * initialized and login flags. Most SDK calls and dialogs are posted through runOnMainThread,
 * while login success is passed to native code on the GL thread. A charge goes doCharge, then a
 * background HTTP GET, then the Handler, then payOrder, then ucSdkPay.
 */
package com.privelia.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import org.json.JSONObject;

public class SdkManager {
	private static final String TAG = SdkManager.class.getSimpleName();
	/**
	 * initialized becomes true only when the init callback returns code 0. login is set by the
	 * login callback and cleared by the logout listener, and login() reads both flags.
	 */
	private static boolean initialized = false;
	private static boolean login = false;
	private static Activity mActivity;
	/**
	 * Built on the UI thread, so it is bound to the main looper. runOnMainThread and doCharge both
	 * depend on it, and work posted before it exists is dropped.
	 */
	private static Handler mHandler = null;
	private static ProgressDialog mProgressDialog = null;

	/**
	 * @param activity
	 *            传入当前主Activity
	 */
	public static void init(Activity activity) {
		// Stored first because both the Handler-creating runnable and the SDK setup read
		// mActivity.
		mActivity = activity;
		// 创建Handler
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				createMainHandler();
			}
		});
		// 初始化SDK
		SdkManager.ucSdkInit(mActivity);
	}

	private static void createMainHandler() {
		// Only doCharge sends messages here: the progress dialog is hidden first, then a non-null
		// result string goes to payOrder.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideProgressDialog();
				if (msg.obj != null) {
					String result = msg.obj.toString();
					log("result=" + result);
					payOrder(result);
				}
				super.handleMessage(msg);
			}
		};
	}

	// 进行初始化SDK
	private static void ucSdkInit(Activity activity) {
		try {
			// The SDK settings are applied on the caller's thread, but initSDK itself is posted to
			// the main looper, and its outcome arrives later in initCallbackListener.
			final GameParamInfo gpi = new GameParamInfo();
			gpi.setCpId(UCSdkConfig.cpId);
			gpi.setGameId(UCSdkConfig.gameId);
			gpi.setServerId(UCSdkConfig.serverId);
			gpi.setFeatureSwitch(new FeatureSwitch(true, false));
			UCGameSDK.defaultSDK().setOrientation(UCOrientation.PORTRAIT);
			UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);
			UCGameSDK.defaultSDK().setLogoutNotifyListener(logoutNotifyListener);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						UCGameSDK.defaultSDK().initSDK(mActivity, UCLogLevel.DEBUG, UCSdkConfig.debugMode, gpi,
								initCallbackListener);
					} catch (UCCallbackListenerNullException e) {
						e.printStackTrace();
					}
				}

			});
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化返回监听接口
	private static UCCallbackListener<String> initCallbackListener = new UCCallbackListener<String>() {
		@Override
		public void callback(int code, String msg) {
			log("initCallbackListener code=" + code + ";msg=" + msg);
			// Any non-zero code leaves initialized false, so later login() calls do nothing.
			if (code == 0) {
				// 初始化成功
				setInitialized(true);
			}
		}
	};

	// 注销监听接口
	private static UCCallbackListener<String> logoutNotifyListener = new UCCallbackListener<String>() {
		@Override
		public void callback(int code, String msg) {
			log("LogoutNotifyListener statusCode=" + code + ";msg=" + msg);
			// Logged out, so that login() asks the SDK again.
			setLogin(false);
		}
	};

	public static void login() {
		log("login()...");
		// Does nothing before init succeeds or while a session is active, so repeated calls open
		// the login UI at most once per session.
		if (isInitialized() && !isLogin()) {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					try {
						UCGameSDK.defaultSDK().login(mActivity, loginCallbackListener);
					} catch (UCCallbackListenerNullException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	// 登录返回监听事件
	private static UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>() {
		@Override
		public void callback(int code, String msg) {
			log("loginCallbackListener code=" + code + ";msg=" + msg);
			switch (code) {
			case 0:
				// 登录成功
				setLogin(true);
				// The session id is read only after success, and an empty one skips the native
				// call and the float button.
				final String sessionId = UCGameSDK.defaultSDK().getSid();
				if (!TextUtils.isEmpty(sessionId)) {
					// The native callback runs on the GL thread, and the button create and show
					// are then posted in that order to the main looper, so creation runs before
					// showing.
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							onLoginSuccess(sessionId);
							ucSdkCreateFloatButton();
							ucSdkShowFloatButton();
						}
					});
				}
				break;
			case -600:
				// 登录界面关闭
				if (!isLogin()) {
					Log.i(TAG, "用户取消登录");
					SdkManager.exit();
				}
				break;
			default:
				break;
			}
		}
	};

	public static void logout() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().logout();
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void ucSdkDestoryFloatButton() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().destoryFloatButton(mActivity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void showProgressDialog() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// A single dialog is reused while it exists, and show is skipped if it is already
				// visible, so repeated calls never stack dialogs.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(mActivity);
					mProgressDialog.setMessage("正在处理数据...");
					mProgressDialog.setCancelable(true);
				}
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			}
		});
	}

	public static void hideProgressDialog() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						// Cleared so that the next showProgressDialog builds a fresh dialog.
						mProgressDialog = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void exit() {
		// Finishes the Activity, then kills the process, and does nothing if init was never
		// called.
		if (mActivity != null) {
			mActivity.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	public static void runOnMainThread(Runnable r) {
		// Runnables are silently dropped while the Handler is null.
		if (mHandler != null) {
			mHandler.post(r);
		}
	}

	private static void ucSdkCreateFloatButton() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().createFloatButton(mActivity, new UCCallbackListener<String>() {
						@Override
						public void callback(int statuscode, String data) {
							log("ucSdkCreateFloatButton code=" + statuscode + ";msg=" + data);
						}
					});
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				} catch (UCFloatButtonCreateException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static void ucSdkShowFloatButton() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().showFloatButton(mActivity, 100.0, 50.0, true);
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void ucSdkExit() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				UCGameSDK.defaultSDK().exitSDK(mActivity, new UCCallbackListener<String>() {
					@Override
					public void callback(int statuscode, String data) {
						switch (statuscode) {
						// Only -702 tears down and exits; any other code keeps the game running. The exit
						// is posted after the float button's destruction so that it runs first.
						case -702:
							ucSdkDestoryFloatButton();
							runOnMainThread(new Runnable() {
								@Override
								public void run() {
									exit();
								}
							});
							break;
						default:
							break;
						}
					}
				});
			}
		});
	}

	// 充值计费
	public static void doCharge(final String url) {
		log("url=" + url);
		showProgressDialog();
		new Thread(new Runnable() {
			public void run() {
				try {
					// The GET runs off the main thread, and its result reaches the main thread
					// only through mHandler.
					String result = HttpUtils.doGet(url);
					Message msg = mHandler.obtainMessage();
					msg.obj = result;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Expects JSON with status, orderId, playerId, totalFee (an int), roleName and userLevel. Any
	 * missing key throws a JSONException that is caught and printed, and a status other than
	 * "success" is only logged.
	 */
	public static void payOrder(final String str) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!TextUtils.isEmpty(str)) {
						JSONObject obj = new JSONObject(str);
						String status = obj.getString("status");
						if ("success".equals(status)) {
							String orderId = obj.getString("orderId");
							String playerId = obj.getString("playerId");
							int totalFee = obj.getInt("totalFee");
							String roleName = obj.getString("roleName");
							String userLevel = obj.getString("userLevel");
							// For example, totalFee 0 or -5 shows an error dialog, while 600
							// starts a payment of 600.
							if (totalFee <= 0) {
								showMessage("支付金额数量非法");
							} else {
								// playerId from the server is passed on as the SDK role id.
								ucSdkPay(totalFee, orderId, playerId, roleName, userLevel);
							}
						} else {
							Log.i(TAG, "data error...");
						}
					} else {
						Log.i(TAG, "data error...");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>() {
		@Override
		public void callback(int statusCode, OrderInfo orderInfo) {
			log("payResultListener code=" + statusCode);
		}
	};

	private static void ucSdkPay(int total_fee, String orderId, String roleId, String roleName, String level) {
		try {
			PaymentInfo pInfo = new PaymentInfo();
			// The order id travels as custom info, and the server id is fixed at 0 here rather
			// than taken from UCSdkConfig.
			pInfo.setCustomInfo(orderId);

			pInfo.setServerId(0);
			pInfo.setRoleId(roleId);
			pInfo.setRoleName(roleName);
			pInfo.setGrade(level);
			pInfo.setAmount(total_fee);
			UCGameSDK.defaultSDK().pay(mActivity, pInfo, payResultListener);
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
			showMessage(e.toString());
		}
	}

	/*
	 * 打印日志
	 */
	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void showMessage(final String msg) {
		runOnMainThread(new Runnable() {
			public void run() {
				// 弹出对话框
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage(msg);
				builder.setCancelable(false);
				// The dialog cannot be cancelled, so the platform OK button is the only way to
				// close it.
				builder.setPositiveButton(mActivity.getResources().getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	private static GLSurfaceView sGLSurfaceView = null;

	public static void setGLSurfaceView(GLSurfaceView value) {
		sGLSurfaceView = value;
	}

	public static void runOnGLThread(Runnable r) {
		// With a GL view set, the runnable is queued to its render thread. Without one, it runs
		// right away on the caller's thread, which for login is the SDK callback thread.
		if (sGLSurfaceView != null) {
			sGLSurfaceView.queueEvent(r);
		} else {
			Log.i(TAG, "runOnGLThread sGLSurfaceView is null");
			r.run();
		}
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void setInitialized(boolean initialized) {
		SdkManager.initialized = initialized;
	}

	public static boolean isLogin() {
		return login;
	}

	public static void setLogin(boolean login) {
		SdkManager.login = login;
	}

	/**
	 * Implemented in native code, and called from runOnGLThread with the non-empty session id.
	 */
	public static native void onLoginSuccess(String sessionId);
}
