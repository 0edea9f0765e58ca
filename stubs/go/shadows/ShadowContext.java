package go.shadows;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;

import worker.Context;
import worker.ServiceWorker;

/**
 * Stand-in for the native worker library (not available): the context of one stage that the
 * worker launched, with the stage's params, its token and its timestamp.
 */
@Implements(Context.class)
public class ShadowContext {
    ServiceWorker worker;
    Map<String, String> params;
    private JSONObject claims;
    private String timestamp = "";

    private ShadowServiceWorker shadowWorker() {
        return Shadow.extract(worker);
    }

    @Implementation
    protected String getParam(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    @Implementation
    protected void launchStage(String stage) {
        shadowWorker().launch(stage);
    }

    @Implementation
    protected void replaceStage(String stage) {
        shadowWorker().replace(stage);
    }

    @Implementation
    protected void finish() {
        ShadowServiceWorker.callEngine("finishStage");
    }

    /** Launches the stage named by this stage's "next" param. */
    @Implementation
    protected void next() {
        shadowWorker().launch(getParam("next"));
    }

    @Implementation
    protected String secureGetString(String key) {
        return worker.secureGetString(key);
    }

    @Implementation
    protected void secureSetString(String key, String value) {
        worker.secureSetString(key, value);
    }

    @Implementation
    protected String sessionGetString(String key) {
        return worker.sessionGetString(key);
    }

    @Implementation
    protected void sessionSetString(String key, String value) {
        worker.sessionSetString(key, value);
    }

    @Implementation
    protected String envGet(String key) {
        return worker.envGet(key);
    }

    /** Keeps a JWT whose middle part is base64url JSON and answers 1; else keeps nothing, 0. */
    @Implementation
    protected long setToken(String value) {
        String[] parts = value == null ? new String[0] : value.split("\\.");
        if (parts.length != 3) {
            return 0;
        }
        try {
            claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    /** 1 while a token is kept that has no "exp", or an "exp" (seconds) still ahead. */
    @Implementation
    protected long checkToken() {
        if (claims == null) {
            return 0;
        }
        if (!claims.has("exp")) {
            return 1;
        }
        return claims.optLong("exp") > System.currentTimeMillis() / 1000 ? 1 : 0;
    }

    @Implementation
    protected void clearToken() {
        claims = null;
    }

    @Implementation
    protected String getTokenClaimString(String key) {
        return claims == null ? "" : claims.optString(key, "");
    }

    @Implementation
    protected String getTokenClaimKeys() {
        StringBuilder keys = new StringBuilder();
        if (claims != null) {
            for (Iterator<String> it = claims.keys(); it.hasNext(); ) {
                keys.append(keys.length() == 0 ? "" : ",").append(it.next());
            }
        }
        return keys.toString();
    }

    @Implementation
    protected String getTimestamp() {
        return timestamp;
    }

    @Implementation
    protected void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Implementation
    protected String hashSHA256(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    @Implementation
    protected String getMappedFileUrl(String path) {
        return new File(worker.envGet("DataDir"), path).toURI().toString();
    }

    @Implementation
    protected String deviceSignature() {
        return hashSHA256(worker.envGet("DeviceID") + worker.envGet("ApplicationID"));
    }

    /** Launches value and answers 1 when it is a stage, else 0. */
    @Implementation
    protected long handleQRCode(String value) {
        return shadowWorker().launch(value) ? 1 : 0;
    }

    @Implementation
    protected void shutdown() {
        worker.shutdown();
    }
}
