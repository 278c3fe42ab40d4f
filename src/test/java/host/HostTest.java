package host;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test that drives the plug-ins as Unity does, through a UnityHost of its own. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected final UnityHost host = new UnityHost();

    @After
    public void closeHost() {
        host.close();
    }

    /** Unity got the answer of the call with that callback id: its result starts with the text given. */
    protected static void assertAnswer(String out, String callbackId, String result) {
        assertTrue(out, out.contains("\"callback_id\":\"" + callbackId + "\",\"result\":" + result));
    }

    /** Unity got the error of that code for the call with that callback id. */
    protected static void assertError(String out, String callbackId, int errorCode) {
        assertAnswer(out, callbackId, "{\"data\":{},\"error\":{\"error_code\":" + errorCode + ",");
    }
}
