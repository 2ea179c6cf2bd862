// Test-only stand-in: AppTestSupport uses androidx.test:core's ApplicationProvider, but the pom brings
// only androidx.test:monitor (Robolectric's own dependency). Drop this file once androidx.test:core
// is a test dependency.
package androidx.test.core.app;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

public final class ApplicationProvider {

    private ApplicationProvider() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends Context> T getApplicationContext() {
        return (T) RuntimeEnvironment.getApplication();
    }
}
