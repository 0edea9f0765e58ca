/*
 * Calls each method of the context module by name on a launched stage's WXSDKInstance and checks
 * the synchronous results. The calls share that instance and run in order, so the stage opened
 * from the QR code is the one that shutdown then finishes.
 */
package tech.belnevex.core.weexsupport;

import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import tech.belnevex.core.Stages;
import tech.belnevex.core.WeexActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContextModuleTest {

    @Test
    public void everyContextMethodCalledByName() throws Exception {
        WeexActivity page = Stages.launch("weex:/home.js?uid=7");
        WXSDKInstance instance = page.getWXSDKInstance();

        assertEquals("7", instance.callModule("context", "getParam", "uid"));
        instance.callModule("context", "secureSetString", "pin", "1234");
        assertEquals("1234", instance.callModule("context", "secureGetString", "pin"));
        instance.callModule("context", "sessionSetString", "cart", "3");
        assertEquals("3", instance.callModule("context", "sessionGetString", "cart"));
        assertEquals("android", instance.callModule("context", "envGet", "OSType"));
        instance.callModule("context", "setTimestamp", "1700000000");
        assertEquals("1700000000", instance.callModule("context", "getTimestamp"));
        // The hex SHA-256 digest of abc, the standard test vector.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                instance.callModule("context", "hashSHA256", "abc"));
        // A relative path resolves under the app's files directory and comes back as a file URI.
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "a/b.txt").toURI().toString(),
                instance.callModule("context", "getMappedFileUrl", "a/b.txt"));
        // The signature is hashSHA256 of DeviceID followed directly by the package name.
        String deviceId = (String) instance.callModule("context", "envGet", "DeviceID");
        assertEquals(instance.callModule("context", "hashSHA256", deviceId + "com.melvitix.dev.sanyibank"),
                instance.callModule("context", "deviceSignature"));

        // handleQRCode returns 1 and launches the stage when the text is a stage URL, and 0 for
        // plain text or a scheme with no route.
        assertEquals(1, instance.callModule("context", "handleQRCode", "weex:/qr.js?code=9"));
        WeexActivity scanned = Stages.next();
        assertEquals("9", scanned.stageContext.getParam("code"));
        assertEquals(0, instance.callModule("context", "handleQRCode", "just some text"));
        assertEquals(0, instance.callModule("context", "handleQRCode", "nowhere:/x"));
        instance.callModule("context", "shutdown");
        assertTrue(scanned.isFinishing());

        // status_bar_height comes back as an Integer above zero.
        Map<?, ?> info = (Map<?, ?>) instance.callModule("context", "getDeviceInfo");
        assertNotNull(info.get("status_bar_height"));
        assertTrue((Integer) info.get("status_bar_height") > 0);
    }
}
