package examples;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import tech.belnevex.core.Stages;

/**
 * The start command: Robolectric runs the manifest's Application, then this starts its LAUNCHER
 * activity and every activity the app asks for after it, printing each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application: " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        // The LAUNCHER activity is printed first. follow then starts whatever it and its
        // successors asked for.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Screens.print(Stages.start(launcher));
        Activity last = Screens.follow();
        // last is null when the launcher started nothing further.
        System.out.println("== started stage screen: " + (last == null ? "none" : last.getClass().getName()));
    }
}
