package tech.belnevex.core;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the activity manager for tests: starts the activity that the app last asked for.
 */
public class Stages {
    /**
     * getNextStartedActivity takes the request off the queue, so each request is started once.
     * Returns null when the app has asked for nothing.
     */
    public static <T extends Activity> T next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : Stages.<T>start(intent);
    }

    /** Starts the activity that intent names, through resume. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // A missing class becomes an unchecked IllegalStateException, so callers need not
            // declare it.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches a stage through the worker and starts its screen. */
    public static <T extends Activity> T launch(String stage) {
        // A stage is written as scheme:path with an optional query.
        Engine.launchStage(stage);
        return next();
    }
}
