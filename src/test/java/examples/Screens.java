/*
 * Prints and snapshots each activity the app starts. follow drains Stages.next until no started
 * intent is left and returns the last activity, while print lists the content view tree with ids,
 * text, sizes and visibility, then draws the decor view into a PNG under target/screens numbered
 * by the shared static counter.
 */
package examples;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tech.belnevex.core.Stages;

/**
 * Plays the activity manager's part for the start command and the examples: starts each activity
 * that the app asks for, prints what its screen holds and writes a PNG of it.
 */
public class Screens {
    private static int count;

    /** Starts, one after another, every activity the app has asked to start; returns the last. */
    public static Activity follow() throws IOException {
        Activity last = null;
        Activity activity;
        // Each Stages.next consumes one started intent, so an activity that asks for another
        // during its setup is picked up on the next pass.
        while ((activity = Stages.next()) != null) {
            print(activity);
            last = activity;
        }
        return last;
    }

    public static void print(Activity activity) throws IOException {
        Bundle extras = activity.getIntent().getExtras();
        System.out.println("== screen: " + activity.getClass().getName());
        if (extras != null && extras.containsKey("__ContextID")) {
            System.out.println("   stage path: " + extras.getString("__Path") + ", context id: " + extras.getString("__ContextID"));
        }
        View root = activity.getWindow().getDecorView();
        printView(root.findViewById(android.R.id.content), "   ");
        // The third screen printed, if it is a WeexActivity, goes to
        // target/screens/3-WeexActivity.png, relative to the working directory.
        File png = new File("target/screens/" + (++count) + "-" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        // A view not yet laid out reports 0x0, and createBitmap rejects zero sizes, so each side
        // is at least one pixel.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   png: " + png.getAbsolutePath());
    }

    private static void printView(View view, String indent) {
        // Views without an id print no name, since NO_ID has no resource entry to look up.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printView(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
