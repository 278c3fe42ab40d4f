package host;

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
}
