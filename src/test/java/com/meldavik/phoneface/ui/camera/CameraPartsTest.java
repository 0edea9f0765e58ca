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
import com.meldavik.yuvtorgb.ImageNdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraPartsTest {

    @Test
    public void openCameraManagerPicksTheOpenerForTheApiLevel() {
        assertTrue(new OpenCameraManager().build() instanceof GingerbreadOpenCameraInterface);
        int sdk = Build.VERSION.SDK_INT;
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
        dispatcher.onPreviewFrame(first, null);
        dispatcher.setPreviewHandler(handler, 7);
        dispatcher.onPreviewFrame(first, null);
        dispatcher.onPreviewFrame(new byte[2], null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals(7, got.get(0).what);
        assertEquals(64, got.get(0).arg1);
        assertEquals(48, got.get(0).arg2);
        assertTrue(first == got.get(0).obj);
    }

    @Test
    public void nv21BecomesRgb24ForEachRotation() {
        // 2x2 frame: luma 0, 80, 160, 240 row by row, one chroma pair (V=128+50, U=128-30)
        byte[] nv21 = {0, 80, (byte) 160, (byte) 240, (byte) 178, 98};
        int[] r = new int[4];
        int[] g = new int[4];
        int[] b = new int[4];
        int[] luma = {0, 80, 160, 240};
        for (int i = 0; i < 4; i++) {
            r[i] = clamp(luma[i] + 1.402 * 50);
            g[i] = clamp(luma[i] - 0.344136 * -30 - 0.714136 * 50);
            b[i] = clamp(luma[i] + 1.772 * -30);
        }
        // where source pixels 0..3 land for 0, 90, 180 and 270 degrees
        int[][] layouts = {{0, 1, 2, 3}, {2, 0, 3, 1}, {3, 2, 1, 0}, {1, 3, 0, 2}};
        int[] rotations = {0, 90, 180, 270};
        for (int k = 0; k < 4; k++) {
            byte[] rgb = new byte[12];
            int[] size = {2, 2};
            assertEquals(0, ImageNdk.nativeNV21ToRGB24(nv21, rgb, size, rotations[k]));
            for (int p = 0; p < 4; p++) {
                int src = layouts[k][p];
                assertArrayEquals("rotation " + rotations[k] + " pixel " + p, new byte[]{(byte) r[src], (byte) g[src], (byte) b[src]},
                        Arrays.copyOfRange(rgb, p * 3, p * 3 + 3));
            }
        }

        int[] size = {4, 2};
        ImageNdk.nativeNV21ToRGB24(new byte[12], new byte[24], size, 90);
        assertArrayEquals(new int[]{2, 4}, size);
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    @Test
    public void permutationListsEveryOrdering() {
        PermAComb.allSorts.clear();
        PermAComb.permutation(new int[]{1, 2, 3}, 0, 2);
        Set<String> orderings = new HashSet<>();
        for (int[] sort : PermAComb.allSorts) {
            orderings.add(Arrays.toString(sort));
        }
        assertEquals(6, PermAComb.allSorts.size());
        assertEquals(new HashSet<>(Arrays.asList("[1, 2, 3]", "[1, 3, 2]", "[2, 1, 3]", "[2, 3, 1]", "[3, 2, 1]", "[3, 1, 2]")),
                orderings);
    }
}
