package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Base of the tests that run against the server stand-in: starts it, registers the app, points the SDK at it. */
public abstract class ServerTest {
	protected Context ctx;
	protected SdkServer server;

	@Before
	public void startServer() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		server = new SdkServer().start().useAsSdkServer();
		server.registerApp(DeviceUtil.getAppKey(ctx), DeviceUtil.getAppSecret(ctx));
		CookieStore.setQid(null);
		CookieStore.setToken(null);
	}

	@After
	public void stopServer() throws InterruptedException {
		// requests still queued (a login's user config) reach this server, not the hosts in their URLs
		CountDownLatch drained = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		drained.await(10, TimeUnit.SECONDS);
		// answers to what the test left in flight are handled in this test, not in the next one's start
		long end = System.currentTimeMillis() + 30000;
		do {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		} while (!server.quietFor(300) && System.currentTimeMillis() < end);
		CookieStore.setQid(null);
		server.stop();
	}

	/** Logs in a new user of the stand-in the way the login module will: qid and token in CookieStore. */
	protected SdkServer.User login(String name) {
		SdkServer.User u = server.addUser(name);
		CookieStore.setQid(u.qid);
		CookieStore.setToken(u.token);
		return u;
	}

	/** Runs the main looper until done holds (background work runs on real threads). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
