/*
 * Checks three small camera-side helpers under Robolectric. The camera opener factory must choose
 * its implementation from the SDK level. The preview dispatcher must hand a single frame to a
 * registered handler and then stop. The permutation helper must collect every ordering in its
 * shared static list, which the test clears first.
 */
package com.meldavik.phoneface.ui.camera;

import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldavik.phoneface.ui.camera.open.GingerbreadOpenCameraInterface;
import com.meldavik.phoneface.ui.camera.open.OpenCameraInterface;
import com.meldavik.phoneface.ui.camera.open.OpenCameraManager;
import com.meldavik.utils.PermAComb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraPartsTest {

    @Test
    public void openCameraManagerPicksTheOpenerForTheApiLevel() {
        // At the runner's default SDK level the factory yields the Gingerbread opener; the forced
        // level below is needed to reach the other branch.
        assertTrue(new OpenCameraManager().build() instanceof GingerbreadOpenCameraInterface);
        int sdk = Build.VERSION.SDK_INT;
        // Robolectric rewrites the static SDK_INT here; the finally block restores it so later
        // tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 8);
        try {
            OpenCameraInterface opener = new OpenCameraManager().build();
            assertEquals("DefaultOpenCameraInterface", opener.getClass().getSimpleName());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void dispatcherPassesOneFramePerRequestWithThePreviewSize() {
        final List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is kept for
                // the asserts.
                got.add(Message.obtain(msg));
            }
        };
        PreviewFrameDispatcher dispatcher = new PreviewFrameDispatcher(new ResolutionProvider() {
            @Override
            public Point getResolution() {
                return new Point(64, 48);
            }
        });
        byte[] first = new byte[1];
        // No handler is registered yet, so this frame must be dropped.
        dispatcher.onPreviewFrame(first, null);
        dispatcher.setPreviewHandler(handler, 7);
        dispatcher.onPreviewFrame(first, null);
        // The registration is used up by the frame before, so this one is dropped too. That leaves
        // one message: what 7, arg1 64 and arg2 48 from the resolution, and obj the very array
        // passed in.
        dispatcher.onPreviewFrame(new byte[2], null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals(7, got.get(0).what);
        assertEquals(64, got.get(0).arg1);
        assertEquals(48, got.get(0).arg2);
        assertTrue(first == got.get(0).obj);
    }

    @Test
    public void permutationListsEveryOrdering() {
        // allSorts is static and outlives a test, so it is emptied before counting.
        PermAComb.allSorts.clear();
        PermAComb.permutation(new int[]{1, 2, 3}, 0, 2);
        Set<String> orderings = new HashSet<>();
        for (int[] sort : PermAComb.allSorts) {
            orderings.add(Arrays.toString(sort));
        }
        // Three distinct values give 3! = 6 orderings; six entries matching six distinct strings
        // also rules out duplicates.
        assertEquals(6, PermAComb.allSorts.size());
        assertEquals(new HashSet<>(Arrays.asList("[1, 2, 3]", "[1, 3, 2]", "[2, 1, 3]", "[2, 3, 1]", "[3, 2, 1]", "[3, 1, 2]")),
                orderings);
    }
}
