/*
 * Drives the page's showPDF bridge call end to end. It writes a small PDF into the app's files
 * directory, expects the call to start PreviewPdfActivity, and builds that activity from the
 * captured intent. It then checks the title and the share button, and follows a share click into a
 * chooser whose SEND intent streams a content URI. Finally it checks that the back button finishes
 * the activity and that rebuilding with isShare false hides the share button.
 */
package com.brideria.cloud.BridgeWebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.brideria.cloud.AppHarness;
import com.brideria.cloud.R;
import com.brideria.cloud.preview.PreviewPdfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PreviewPdfActivityTest {

    @Test
    public void pageShowsThePdfWhichSharesThroughTheFileProviderAndGoesBack() throws Exception {
        GaiaWebViewHarness web = new GaiaWebViewHarness();
        AppHarness app = web.app;
        File pdf = new File(app.activity.getFilesDir(), "合同.pdf");
        // Only a PDF header and end marker are written, because only routing and sharing are
        // checked; the file just has to exist at the path given to showPDF.
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        web.call("showPDF", "{\"fileName\":\"合同.pdf\",\"filePath\":\"" + pdf.getAbsolutePath() + "\",\"isShare\":true}", null);

        // showPDF opens the preview through startActivity, so the intent is taken from the
        // shadow's record of started activities.
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(PreviewPdfActivity.class.getName(), started.getComponent().getClassName());
        PreviewPdfActivity preview = Robolectric.buildActivity(PreviewPdfActivity.class, started).setup().get();
        assertEquals("合同.pdf", ((TextView) preview.findViewById(R.id.tx_title)).getText().toString());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.bt_share).getVisibility());

        preview.findViewById(R.id.bt_share).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        // The share click starts a chooser, so the SEND intent itself is carried in the chooser's
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The stream must be a content URI under the FileProvider authority, and its path keeps
        // the file name, including its non-ASCII characters.
        assertEquals("com.brideria.cloud.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/合同.pdf"));

        preview.findViewById(R.id.bt_back).performClick();
        assertTrue(preview.isFinishing());

        // Overwriting isShare on the captured intent builds a second activity that differs only in
        // that flag; assertNotEquals accepts either GONE or INVISIBLE.
        started.putExtra("isShare", false);
        PreviewPdfActivity noShare = Robolectric.buildActivity(PreviewPdfActivity.class, started).setup().get();
        assertNotEquals(View.VISIBLE, noShare.findViewById(R.id.bt_share).getVisibility());
    }
}
