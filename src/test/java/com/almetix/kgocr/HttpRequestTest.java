/*
 * Runs KGHttpRequestUtils against one local VerifyServer that is shared by the whole class and
 * started before any test. Each request's asynchronous callback completes a CompletableFuture with
 * a string, and the test waits on that string and compares it. The liveness check posts to an
 * explicit URL. The card and video posts go to the base URL set by initClient, so that call must
 * come before them. The server's lastFields and lastPath show what actually went over the wire.
 */
package com.almetix.kgocr;

import com.almetix.kgocr.util.KGHttpRequestUtils;
import com.almetix.kgocr.util.KGNetworkCallback;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HttpRequestTest {
    private static VerifyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server binds a free loopback port, so every address must come from server.url rather
        // than a fixed port.
        server = new VerifyServer("app-1", "s3cret");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** "ok:<body>" or "fail:<status>:<body>" */
    private static CompletableFuture<String> answer() {
        return new CompletableFuture<>();
    }

    /**
     * Success and failure both complete the future normally, so an HTTP error never makes await
     * throw; only the "ok:" or "fail:" prefix tells them apart.
     */
    private static KGNetworkCallback into(final CompletableFuture<String> answer) {
        return new KGNetworkCallback() {
            @Override
            public void completed(String result) {
                answer.complete("ok:" + result);
            }

            @Override
            public void failed(int statusCode, String statusString) {
                answer.complete("fail:" + statusCode + ":" + statusString);
            }
        };
    }

    private static String await(CompletableFuture<String> answer) throws Exception {
        // A callback that is never called fails the test with a TimeoutException after 20 seconds
        // instead of hanging the run.
        return answer.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void verifyLivenessGetsTheServersScoresOrItsError() throws Exception {
        CompletableFuture<String> ok = answer();
        KGHttpRequestUtils.postVerifyLiveness(server.url("/verify"), "app-1", "s3cret", "张三", "110101199001011234",
                "encrypted liveness".getBytes(StandardCharsets.UTF_8), into(ok));
        String body = await(ok);
        // The server derives the scores from the data bytes, so only their shape is checked:
        // digits for verify_score and a single digit for hack_score, which is a checksum modulo
        // 10.
        assertTrue(body, body.matches("ok:\\{\"verify_score\":\"\\d+\",\"hack_score\":\"\\d\"}"));
        assertEquals("张三", new String(server.lastFields.get("name"), StandardCharsets.UTF_8));
        assertEquals("encrypted liveness", new String(server.lastFields.get("liveness_data_file"), StandardCharsets.UTF_8));

        // A wrong secret changes the MD5 signature, so the server answers 401 before it reads any
        // field.
        CompletableFuture<String> badSecret = answer();
        KGHttpRequestUtils.postVerifyLiveness(server.url("/verify"), "app-1", "wrong", "张三", "1",
                new byte[]{1}, into(badSecret));
        assertEquals("fail:401:{\"error\":\"bad signature\"}", await(badSecret));

        // The test expects a null id number to arrive empty or absent, which the server rejects
        // with 400 naming that field.
        CompletableFuture<String> missing = answer();
        KGHttpRequestUtils.postVerifyLiveness(server.url("/verify"), "app-1", "s3cret", "张三", null,
                new byte[]{1}, into(missing));
        assertEquals("fail:400:{\"error\":\"missing id_number\"}", await(missing));

        CompletableFuture<String> noUrl = answer();
        // The test expects an empty URL to fail inside the client itself: the 404 and its text
        // come from KGHttpRequestUtils, not from VerifyServer.
        KGHttpRequestUtils.postVerifyLiveness("", "app-1", "s3cret", "张三", "1", new byte[]{1}, into(noUrl));
        assertEquals("fail:404:URL无效", await(noUrl));
    }

    @Test
    public void cardAndVideoGoToTheBaseUrl() throws Exception {
        KGHttpRequestUtils.initClient(server.url("/base"));
        CompletableFuture<String> card = answer();
        KGHttpRequestUtils.postDecodeCard("app-1", "s3cret", new byte[]{1, 2, 3}, into(card));
        // For requests without liveness data, the server echoes each field's byte length; file:3
        // shows that the whole three-byte array arrived.
        assertEquals("ok:{\"api_id\":11,\"api_secret\":15,\"file\":3}", await(card));
        assertEquals("/base", server.lastPath);

        CompletableFuture<String> video = answer();
        File clip = File.createTempFile("liveness", ".mp4");
        clip.deleteOnExit();
        // Eight bytes are written, so the reply must show file:8, and the byte-by-byte comparison
        // below checks the content itself.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        KGHttpRequestUtils.postVideo("app-1", "s3cret", clip.getPath(), into(video));
        assertEquals("ok:{\"api_id\":11,\"api_secret\":15,\"file\":8}", await(video));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), server.lastFields.get("file"));
    }
}
