/*
 * Covers three helpers that need no server: name handling in KGApiParameterList, fastjson mapping
 * of a bank-card reply into KGBankCardResult, and both the KGIntentTransportData store and the way
 * FixedAspectRatioFrameLayout measures itself.
 */
package com.almetix.kgocr;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.almetix.kgocr.bankcard.KGBankCardResult;
import com.almetix.kgocr.ui.FixedAspectRatioFrameLayout;
import com.almetix.kgocr.util.KGApiParameterList;
import com.almetix.kgocr.util.KGIntentTransportData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void parameterListAddsFindsAndRemovesByName() {
        // " name " is later found as "name", so names are expected to be trimmed; values keep
        // their types, here a String, an Integer 2 and a byte array.
        KGApiParameterList list = KGApiParameterList.createWith(" name ", "张三").with("name_2", 2).with("file", new byte[1]);
        assertTrue(list.add("id", "1"));
        assertTrue(list.contains("name"));
        assertEquals("张三", list.getValue("name"));
        assertEquals(2, list.getValue("name_2"));
        assertNull(list.getValue("missing"));
        list.remove("id");
        assertFalse(list.contains("id"));
        // At this point the list holds name, name_2 and file; removeContains drops both names that
        // contain "name", leaving file alone.
        list.removeContains("name");
        assertEquals(1, list.size());
        assertTrue(list.contains("file"));
        try {
            // A name that is blank after trimming must be refused with IllegalArgumentException.
            list.add("  ", "x");
            fail("a blank name is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void bankCardResultReadsTheSnakeCaseJson() {
        // The JSON keys are snake_case or run-together lowercase while the getters are camelCase,
        // so the test checks that each key reaches its getter.
        KGBankCardResult result = JSON.parseObject("{\"bankid\":\"0102\",\"bankname\":\"工商银行\",\"cardtype\":\"借记卡\","
                + "\"code\":1,\"image_crop\":\"abc\",\"request_id\":\"r-9\",\"num_item\":{\"digit_content\":\"6222020200112233445\",\"digit_count\":19},"
                + "\"corners\":[{\"x\":1,\"y\":2},{\"x\":3,\"y\":4}]}", KGBankCardResult.class);
        assertEquals("0102", result.getBankId());
        assertEquals("工商银行", result.getBankName());
        assertEquals("借记卡", result.getCardType());
        assertEquals(1, result.getCode());
        assertEquals("abc", result.getImageCrop());
        assertEquals("r-9", result.getRequestId());
        // "valid" is absent from the JSON, so it keeps the int default 0.
        assertEquals(0, result.getValid());
        assertEquals("6222020200112233445", result.getNumItem().getDigitContent());
        assertEquals(19, result.getNumItem().getDigitCount());
        assertEquals(2, result.getCorners().size());
        // Corner coordinates are integers in the JSON but are read back as floats.
        assertEquals(3f, result.getCorners().get(1).getX(), 0f);
        assertEquals(4f, result.getCorners().get(1).getY(), 0f);
    }

    @Test
    public void transportDataAndAspectRatioLayout() {
        // A process-wide singleton, so every key put here is removed again to keep other tests
        // unaffected.
        KGIntentTransportData data = KGIntentTransportData.getInstance();
        data.putData("k", "v");
        assertEquals("v", data.getData("k"));
        assertEquals("v", data.removeData("k"));
        assertNull(data.getData("k"));

        FixedAspectRatioFrameLayout layout = new FixedAspectRatioFrameLayout(RuntimeEnvironment.getApplication());
        layout.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        // Both cases pick the larger of the two 3:4 boxes. From height 1600 the width is 1200,
        // larger than from width 720 (720×960), so 1200×1600. From width 720 the height is 960,
        // larger than from height 800 (600×800), so 720×960.
        assertEquals(1200, layout.getMeasuredWidth());
        assertEquals(1600, layout.getMeasuredHeight());
        layout.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        assertEquals(720, layout.getMeasuredWidth());
        assertEquals(960, layout.getMeasuredHeight());
    }
}
