package obdeto;

import android.app.Application;

import com.ellabook.netwrok.http.EllaHttpService;
import com.ellabook.project.base.user.UserInfoProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;
import standin.signin.SignInStandIn;

/**
 * Each test runs the program as its start joins it, against a fresh server stand-in on a free port.
 */
public abstract class AppTest {
    protected StandInServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = StandInServer.start(0);
        EllaHttpService.baseUrl = server.url();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void signIn() {
        SignInStandIn.signIn(app);
        waitUntil(UserInfoProvider::isLogin);
    }

    /** Runs the main looper until the condition holds: the answers come from background threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
