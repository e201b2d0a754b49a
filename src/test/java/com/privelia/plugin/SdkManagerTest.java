/*
 * Robolectric tests that drive SdkManager against the UCGameSDK stub and judge each step by the
 * log lines written under the SdkManager and UCGameSDK tags. NativeSide replaces SdkManager's
 * onLoginSuccess to record which session id arrived and on which thread. SdkManager's flags and GL
 * view, UCSdkConfig's ids and NativeSide's fields are all static, so setUp resets them before
 * every test. Work that SdkManager posts to the main looper runs only when idle() drains it, and
 * work on other threads is awaited with waitFor. charge holds a local HTTP server's answer back
 * until the progress dialog has been seen.
 */
package com.privelia.plugin;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;

import cn.uc.gamesdk.UCGameSDK;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkManagerTest.NativeSide.class)
public class SdkManagerTest {
	/** Plays the game's native onLoginSuccess. */
	@Implements(SdkManager.class)
	public static class NativeSide {
		/**
		 * Volatile because the GL-thread test writes these fields on another thread while the test
		 * thread polls them.
		 */
		static volatile String sessionId;
		static volatile Thread thread;

		@Implementation
		protected static void onLoginSuccess(String id) {
			sessionId = id;
			thread = Thread.currentThread();
		}
	}

	/**
	 * %s fills status and %d fills totalFee; in the pay log, totalFee becomes amount, orderId
	 * becomes customInfo, playerId becomes roleId and userLevel becomes grade.
	 */
	private static final String ORDER = "{\"status\":\"%s\",\"orderId\":\"A1\",\"playerId\":\"p7\",\"totalFee\":%d,"
			+ "\"roleName\":\"r\",\"userLevel\":\"3\"}";
	private Activity activity;
	private HttpServer server;

	@Before
	public void setUp() {
		// Clears what an earlier test's init, login or GL view left behind, so each test starts
		// logged out and uninitialized.
		SdkManager.setInitialized(false);
		SdkManager.setLogin(false);
		SdkManager.setGLSurfaceView(null);
		NativeSide.sessionId = null;
		NativeSide.thread = null;
		// Positive ids make the stub's initSDK answer code 0; a test that needs refusal overwrites
		// them with 0 afterwards.
		UCSdkConfig.cpId = 1;
		UCSdkConfig.gameId = 2;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// charge stops its own server, but this still stops it when an assertion fails in the
		// middle of charge.
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void initSucceedsOnceTheLooperRuns() {
		SdkManager.init(activity);
		// init does not finish synchronously; its result lands only once the main looper runs.
		assertFalse(SdkManager.isInitialized());
		idle();
		assertTrue(SdkManager.isInitialized());
		assertTrue(logged("SdkManager", "initCallbackListener code=0"));
	}

	@Test
	public void initWithoutIdsIsRefusedAndLoginAsksNothing() {
		UCSdkConfig.cpId = 0;
		UCSdkConfig.gameId = 0;
		init();
		assertFalse(SdkManager.isInitialized());
		SdkManager.login();
		idle();
		// The stub logs "login guest sid=..." on every login, so the absence of that prefix means
		// login never reached the SDK.
		assertFalse(logged("UCGameSDK", "login"));
	}

	@Test
	public void loginHandsTheSessionToTheNativeSideThenShowsTheFloatButtonOnce() {
		init();
		SdkManager.login();
		idle();
		assertNotNull(NativeSide.sessionId);
		// The stub makes a fresh UUID sid on each login, and the native side must receive exactly
		// that value.
		assertEquals(UCGameSDK.defaultSDK().getSid(), NativeSide.sessionId);
		assertTrue(SdkManager.isLogin());
		assertTrue(logged("UCGameSDK", "createFloatButton"));
		assertTrue(logged("UCGameSDK", "showFloatButton"));

		// Clears the log so the second login is judged alone: while already logged in, login must
		// not call the SDK again.
		ShadowLog.clear();
		SdkManager.login();
		idle();
		assertFalse(logged("UCGameSDK", "login"));
	}

	@Test
	public void loginRunsTheNativeSideOnTheGlThread() throws Exception {
		// A view with a renderer starts its own GL thread; the native call is then expected there
		// instead of on the main looper, so the test polls rather than idling once.
		GLSurfaceView view = new GLSurfaceView(activity);
		view.setRenderer(new GLSurfaceView.Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
			}

			public void onDrawFrame(GL10 gl) {
			}
		});
		SdkManager.setGLSurfaceView(view);
		init();
		SdkManager.login();
		waitFor(() -> NativeSide.thread != null);
		assertNotEquals(getMainLooper().getThread(), NativeSide.thread);
		assertTrue(NativeSide.thread.getName().startsWith("GLThread"));
		waitFor(() -> logged("UCGameSDK", "showFloatButton"));
		assertTrue(logged("UCGameSDK", "showFloatButton"));
	}

	@Test
	public void logoutTellsTheLogoutListenerAndLetsThePlayerLogInAgain() {
		init();
		SdkManager.login();
		idle();
		SdkManager.logout();
		idle();
		assertTrue(logged("UCGameSDK", "logout"));
		// The stub's logout calls the registered logout listener with 0, which SdkManager logs.
		assertTrue(logged("SdkManager", "LogoutNotifyListener statusCode=0"));

		ShadowLog.clear();
		SdkManager.login();
		idle();
		// Login reaching the SDK again shows that logout cleared the login flag.
		assertTrue(logged("UCGameSDK", "login"));
	}

	@Test
	public void chargePaysTheFetchedOrder() throws Exception {
		charge(200, String.format(ORDER, "success", 6));
		// With totalFee 6, orderId A1, playerId p7 and userLevel 3, the request reads amount=6
		// customInfo=A1 roleId=p7 grade=3, with serverId 0.
		assertTrue(logged("UCGameSDK", "pay amount=6 customInfo=A1 serverId=0 roleId=p7 roleName=r grade=3"));
	}

	@Test
	public void chargeOfNothingShowsAMessageThatOnlyOkCloses() throws Exception {
		// A totalFee of 0 must stop before pay and show a message that cannot be cancelled, only
		// closed by its OK button.
		charge(200, String.format(ORDER, "success", 0));
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("支付金额数量非法", shadowOf(alert).getMessage().toString());
		assertFalse(shadowOf(alert).isCancelable());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(alert.isShowing());
		assertFalse(logged("UCGameSDK", "pay"));
	}

	@Test
	public void chargeWithoutAGoodOrderDoesNotPay() throws Exception {
		// A body whose status is "fail" and an HTTP 404, for which doGet returns null, must both
		// end without pay; each charge call builds its own server.
		charge(200, String.format(ORDER, "fail", 6));
		charge(404, String.format(ORDER, "success", 6));
		assertFalse(logged("UCGameSDK", "pay"));
	}

	@Test
	public void exitDestroysTheFloatButtonAndEndsTheGame() {
		init();
		SecurityManager previous = System.getSecurityManager();
		// Turns System.exit into a SecurityException so the JVM survives; the empty
		// checkPermission allows everything else, including restoring the previous manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			SdkManager.ucSdkExit();
			idle();
			fail("no System.exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		assertTrue(logged("UCGameSDK", "destoryFloatButton"));
		// Exit also finishes the host activity.
		assertTrue(activity.isFinishing());
	}

	/** Serves one answer, held until the progress dialog is seen, and charges against it. */
	private void charge(int status, String body) throws Exception {
		// Without this latch a fast local answer could close the progress dialog before the check
		// below sees it showing.
		CountDownLatch seen = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, read back when the URL is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				// Blocks the server's handler thread until the test has seen the dialog.
				seen.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] bytes = body.getBytes(UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		init();
		SdkManager.doCharge("http://127.0.0.1:" + server.getAddress().getPort() + "/order");
		idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		seen.countDown();
		// The fetch ends off the main thread, and its result is posted back, so waitFor keeps
		// draining the looper until the dialog closes.
		waitFor(() -> !progress.isShowing());
		assertFalse(progress.isShowing());
		// Stopped here so a second charge in the same test can replace server with a new one.
		server.stop(0);
	}

	private void init() {
		SdkManager.init(activity);
		idle();
	}

	private static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 250 rounds of 20 ms, about 5 s; a timeout does not fail, so callers assert
		// afterwards, and the last idle runs whatever the final change posted.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	private static boolean logged(String tag, String start) {
		// Prefix match over every log line for the tag since the last ShadowLog.clear.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(start));
	}
}
