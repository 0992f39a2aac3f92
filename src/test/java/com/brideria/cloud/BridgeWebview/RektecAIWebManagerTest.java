/*
 * Tests the AI web view manager, whose page talks to the app through a JavaScript interface
 * registered as XrmVoiceData. The fields build a fresh harness, manager, view, platform WebView
 * shadow and interface for each test. Recording depends on RECORD_AUDIO: a denial or a grant is
 * reported through onAppCanStartRecordInfo. A finished recording is sent as a Base64 data URL and
 * deleted once the page's callback runs. Voice playback uses a MediaPlayer kept in a private
 * field, which the tests read by reflection to check the pause, restart and stop commands.
 */
package com.brideria.cloud.BridgeWebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.util.Base64;
import android.view.ViewGroup;

import com.brideria.cloud.AppHarness;
import com.facebook.react.bridge.WritableNativeMap;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RektecAIWebManagerTest {
    private static final String VOICE_URL = "https://ai.brideria.com/voice/1.mp3";

    private final AppHarness app = new AppHarness();
    private final RektecAIWebManager manager = app.viewManager("RektecAIWebView");
    private final WebView view = manager.createView(app.themedContext());
    /**
     * GaiaWebViewHarness.systemWebView reaches the platform WebView under the view. Its shadow
     * records the loaded URLs, evaluated scripts and registered interfaces that the assertions
     * read.
     */
    private final ShadowWebView page = shadowOf(GaiaWebViewHarness.systemWebView(view));
    private final RektecAIWebManager.XrmVoiceData voice = (RektecAIWebManager.XrmVoiceData) page.getJavascriptInterface("XrmVoiceData");

    /**
     * The player lives only in a private field, so it is read by reflection. The field can change
     * after a stop, which is why the second test saves the player before stopping it.
     */
    private MediaPlayer player() throws Exception {
        Field field = RektecAIWebManager.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(manager);
    }

    private void playVoice() {
        // Registering media info for the URL lets the shadow player prepare it with a 3000 ms
        // duration, so completion fires once the looper moves past that time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOICE_URL), new ShadowMediaPlayer.MediaInfo(3000, 0));
        voice.playAiVoice("{\"url\":\"" + VOICE_URL + "\",\"key\":\"answer-1\"}");
        // Playback starts through the main looper, which must be drained before the player reports
        // that it is playing.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void recordsVoiceForThePageAndPlaysTheAiVoice() throws Exception {
        ((ViewGroup) app.activity.findViewById(android.R.id.content)).addView(view);
        manager.updateProperty(view, "source", new WritableNativeMap(Collections.singletonMap("htmlString", "https://ai.brideria.com/")));
        assertEquals("https://ai.brideria.com/", page.getLastLoadedUrl());

        voice.startVoiceAssistantRecordV2("{\"hasAnimation\":true,\"isLongPressed\":true}");
        // The first start has no permission, so the harness answers the request with a denial and
        // the page is told false.
        app.answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        ShadowLooper.idleMainLooper();
        assertEquals("onAppCanStartRecordInfo('false')", page.getLastEvaluatedJavascript());
        // Stopping after a denied start must not fail, even though nothing was recorded.
        voice.stopVoiceAssistantRecord();

        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        voice.startVoiceAssistantRecordV2("{\"hasAnimation\":true,\"isLongPressed\":true}");
        ShadowLooper.idleMainLooper();
        assertEquals("onAppCanStartRecordInfo('true')", page.getLastEvaluatedJavascript());
        File recorded = new File(app.activity.getFilesDir(), "recorder.m4a");
        // stopVoiceAssistantRecord reads these four bytes from recorder.m4a in the files
        // directory, so the expected Base64 is computed from the same bytes.
        Files.write(recorded.toPath(), new byte[]{1, 2, 3, 4});
        voice.stopVoiceAssistantRecord();
        String call = "onAppVoiceAssistantSoundInfo(";
        // The sound info arrives asynchronously, so this polls up to 200 times at 10 ms (about two
        // seconds), draining the looper each time until the call appears.
        for (int i = 0; i < 200 && !page.getLastEvaluatedJavascript().startsWith(call); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        String script = page.getLastEvaluatedJavascript();
        // The script has the form onAppVoiceAssistantSoundInfo(json); cutting the prefix and the
        // final parenthesis leaves the JSON argument.
        JSONObject info = new JSONObject(script.substring(call.length(), script.length() - 1));
        assertEquals("data:audio/mpeg;base64," + Base64.encodeToString(new byte[]{1, 2, 3, 4}, Base64.DEFAULT),
                info.getString("audioBase64"));
        // The recording is deleted only when the page's evaluation callback runs, which is invoked
        // here by hand with a null result.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertFalse(recorded.exists());

        // An empty payload comes first; the assertions after it check only that the later, valid
        // request still plays.
        voice.playAiVoice("");
        playVoice();
        assertTrue(player().isPlaying());
        // Advancing 3001 ms passes the 3000 ms duration, so completion fires and the page receives
        // the key from the play request.
        ShadowLooper.idleMainLooper(3001, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("onPlayAiVoiceCompleted({\"key\":\"answer-1\"})", page.getLastEvaluatedJavascript());
    }

    @Test
    public void commandsPauseRestartStopGoBackAndDestroy() throws Exception {
        playVoice();
        // Command 5 toggles playback: the first call pauses the voice and the second resumes it.
        manager.receiveCommand(view, 5, null);
        assertFalse(player().isPlaying());
        manager.receiveCommand(view, 5, null);
        assertTrue(player().isPlaying());
        MediaPlayer stopped = player();
        // Command 6 releases the player into the END state and still reports completion to the
        // page with the same key.
        manager.receiveCommand(view, 6, null);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
        assertEquals("onPlayAiVoiceCompleted({\"key\":\"answer-1\"})", page.getLastEvaluatedJavascript());

        manager.receiveCommand(view, 2, null);
        // This manager's CLOSE_WEBVIEW event carries false as its data.
        assertEquals(Collections.singletonList(false), app.eventData("CLOSE_WEBVIEW"));
        page.pushEntryToHistory("https://ai.brideria.com/");
        page.pushEntryToHistory("https://ai.brideria.com/chat");
        manager.receiveCommand(view, 2, null);
        assertEquals(1, page.getGoBackInvocations());

        manager.receiveCommand(view, 1, null);
        // Command 1 destroys the platform WebView under the view.
        assertTrue(shadowOf(GaiaWebViewHarness.systemWebView(view)).wasDestroyCalled());
    }
}
