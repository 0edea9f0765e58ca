/*
 * Initializes the engine once at application start, with logging on and no completion callback.
 */
package tech.belnevex.core;

import android.app.Application;

public class DefaultApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Engine.initEnvironment(this, null);
    }
}
