package testsupport;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Loads Host in each Robolectric sandbox before any test sets up its application, so that
 * Retrofit's platform is chosen the way Host chooses it whichever test runs first.
 */
public class HostFirst implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Class.forName(Host.class.getName(), true, HostFirst.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
