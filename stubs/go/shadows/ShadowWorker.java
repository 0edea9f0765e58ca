package go.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import worker.Environ;
import worker.ServiceWorker;
import worker.Worker;

/**
 * Stand-in for the native worker library (not available): the static factories the app calls.
 */
@Implements(Worker.class)
public class ShadowWorker {
    @Implementation
    protected static Environ newEnviron() {
        return new Environ();
    }

    @Implementation
    protected static ServiceWorker newServiceWorker(Environ e) {
        return new ServiceWorker(e);
    }
}
