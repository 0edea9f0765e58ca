package go.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

import worker.Environ;

/**
 * Stand-in for the native worker library (not available): the environment, a map.
 */
@Implements(Environ.class)
public class ShadowEnviron {
    private final Map<String, String> env = new HashMap<>();

    @Implementation
    protected String getEnv(String item) {
        String value = env.get(item);
        return value == null ? "" : value;
    }

    @Implementation
    protected void setEnv(String item, String value) {
        env.put(item, value);
    }
}
