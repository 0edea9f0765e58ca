/*
 * Tests the page's OCR module, which takes a picture from the camera or the gallery and answers it
 * as Base64 JPEG. Each path first answers a three-permission request, then finds the started
 * intent, stores a small PNG where the module will read it and delivers the activity result.
 * assertPictureAnswer decodes the answer back and checks size and colour. Native graphics mode
 * makes bitmap encoding and decoding real, and setUp mounts external storage, which the module
 * checks before starting either path.
 */
package com.melvitix.dev.sanyibank;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import tech.belnevex.core.Stages;
import tech.belnevex.core.WeexActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OCRModuleTest {
    /**
     * The permissions both paths request, in this order; answerPermissions must get one grant per
     * entry.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private WeexActivity activity;
    private WXSDKInstance page;
    private final PageCalls calls = new PageCalls();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Stages.launch("weex:/ocr.js");
        page = activity.getWXSDKInstance();
    }

    /** A 12x8 picture stored at uri, as the camera or the gallery would leave it. */
    private void pictureAt(Uri uri) {
        // 12 by 8 pixels, all red, encoded as PNG and registered with the content resolver so that
        // opening uri yields these bytes.
        Bitmap picture = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
    }

    private void assertPictureAnswer() throws Exception {
        JSONObject answer = calls.next();
        assertEquals("1", answer.getString("isSuccess"));
        // The answer carries a Base64 JPEG; decoding it restores a bitmap to inspect.
        byte[] jpeg = Base64.decode(answer.getString("imgBase64"), Base64.DEFAULT);
        Bitmap back = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The size must come back unchanged, 12 by 8.
        assertEquals(12, back.getWidth());
        assertEquals(8, back.getHeight());
        // JPEG is lossy, so the centre pixel at (6, 4) only has to stay mostly red, above 200 of
        // 255.
        assertTrue(Color.red(back.getPixel(6, 4)) > 200);
    }

    @Test
    public void cameraCaptureComesBackAsBase64() throws Exception {
        // the liveness module on the same page leaves the camera's permission answer alone
        page.callModule("almetix-ocr", "configSDKServerApiIdSecret", "http://127.0.0.1:9/verify", "app", "secret");
        page.callModule("ocr", "startCamera", calls);
        // Three grants, all 0, grant every permission; the returned names must match PERMISSIONS.
        assertArrayEquals(PERMISSIONS, PageCalls.answerPermissions(activity, 0, 0, 0));
        Intent capture = PageCalls.nextStarted(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The module chooses where the camera writes. The picture is placed there before the
        // result arrives, and the result carries no data intent since the image is already at that
        // uri.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        pictureAt(output);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertPictureAnswer();

        page.callModule("ocr", "startCamera", calls);
        PageCalls.answerPermissions(activity, 0, 0, 0);
        // A cancelled capture answers isSuccess 0 with the cancel error.
        shadowOf(activity).receiveResult(PageCalls.nextStarted(activity), Activity.RESULT_CANCELED, null);
        JSONObject cancelled = calls.next();
        assertEquals("0", cancelled.getString("isSuccess"));
        assertEquals("取消选取图片", cancelled.getString("error"));
        assertNull("a failure carries no earlier image", cancelled.getString("imgBase64"));
    }

    @Test
    public void galleryPickComesBackAsBase64OrShowsItsToast() throws Exception {
        page.callModule("ocr", "startGallery", calls);
        PageCalls.answerPermissions(activity, 0, 0, 0);
        Intent pick = PageCalls.nextStarted(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery pick asks for any image type.
        assertEquals("image/*", pick.getType());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        pictureAt(picked);
        // The picked uri comes back as the result intent's data, as a gallery would return it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertPictureAnswer();

        page.callModule("ocr", "startGallery", calls);
        PageCalls.answerPermissions(activity, 0, 0, 0);
        // RESULT_OK but no uri in the data: the module shows the failure toast and answers the
        // same text as its error.
        shadowOf(activity).receiveResult(PageCalls.nextStarted(activity), Activity.RESULT_OK, new Intent());
        assertEquals("选取图片失败", ShadowToast.getTextOfLatestToast());
        assertEquals("选取图片失败", calls.next().getString("error"));
    }

    @Test
    public void noSdCardOrADeniedPermissionAnswersItsError() throws Exception {
        page.callModule("ocr", "startCamera", calls);
        // One refusal (-1) among three grants is enough to answer the permission error and start
        // no screen.
        PageCalls.answerPermissions(activity, 0, -1, 0);
        assertEquals("权限不够，请去设置-打开相机及存储权限", calls.next().getString("error"));
        assertNull(PageCalls.nextStarted(activity));
        page.callModule("ocr", "startCamera", calls);
        // No grants at all, as when a request is interrupted, counts as refused.
        PageCalls.answerPermissions(activity);
        assertEquals("an interrupted request grants nothing", "权限不够，请去设置-打开相机及存储权限",
                calls.next().getString("error"));
        assertNull(PageCalls.nextStarted(activity));

        // With storage removed, the module answers its no-SD-card error after the permissions
        // instead of starting the gallery.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        page.callModule("ocr", "startGallery", calls);
        PageCalls.answerPermissions(activity, 0, 0, 0);
        JSONObject answer = calls.next();
        assertEquals("0", answer.getString("isSuccess"));
        assertEquals("设备没有SD卡", answer.getString("error"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
