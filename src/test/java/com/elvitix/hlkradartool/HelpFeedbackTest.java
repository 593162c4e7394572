/*
 * Opens the help screens from the device list's menu against a local firmware server serving
 * src/test/server. The manual list loads its documents from the server, and tapping one hands the
 * downloaded PDF to the renderer. The feedback form refuses bad addresses, then posts to the
 * server and returns to the list. The server is started before and stopped after each test, with
 * its URL in the system property the app reads. Results arrive asynchronously, so waitFor polls
 * and drains the main looper until a condition holds.
 */
package com.elvitix.hlkradartool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.activity.BLEListActivity;
import com.elvitix.hlkradartool.activity.FeedbackActivity;
import com.elvitix.hlkradartool.activity.HelperInfoActivity;
import com.elvitix.hlkradartool.activity.ShowPDFActivity;
import com.elvitix.hlkradartool.http.ApiConstant;
import com.elvitix.hlkradartool.server.FirmwareServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HelpFeedbackTest.ShadowPdfRenderer.class)
public class HelpFeedbackTest {
    private static final File SERVER_FILES = new File("src/test/server");
    private FirmwareServer server;

    /** Robolectric has no PDF renderer: this one keeps the bytes of the file it is handed. */
    @Implements(PdfRenderer.class)
    public static class ShadowPdfRenderer {
        /**
         * Shared across instances and tests; start resets it to null so a PDF opened by an earlier
         * test cannot satisfy the wait.
         */
        static byte[] opened;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            // Reads the whole file through the descriptor when the renderer is built, so the bytes
            // are ready as soon as the screen creates it.
            opened = new FileInputStream(input.getFileDescriptor()).readAllBytes();
        }

        @Implementation
        protected int getPageCount() {
            return 0;
        }

        @Implementation
        protected void close() {
        }
    }

    @Before
    public void start() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowPdfRenderer.opened = null;
        server = new FirmwareServer(SERVER_FILES);
        System.setProperty(ApiConstant.SERVER_PROPERTY, server.url());
    }

    @After
    public void stop() {
        // Clearing the property keeps the stopped server's address from carrying over to later
        // tests.
        System.clearProperty(ApiConstant.SERVER_PROPERTY);
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 100 rounds of 50 ms, about 5 s in all. Each round runs queued main-thread
        // work so callbacks from background requests are delivered. The final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the device list's menu, taps the item and starts the screen it asks for. */
    private static <T extends Activity> T openFromMenu(int item, Class<T> screen) {
        BLEListActivity list = Robolectric.buildActivity(BLEListActivity.class).setup().get();
        list.findViewById(R.id.btnMenu).performClick();
        // Performing the item's action on the latest popup is what makes the list start the next
        // activity.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void userManualListsTheServersDocumentsAndShowsTheOneTapped() throws Exception {
        HelperInfoActivity help = openFromMenu(R.id.menu_item1, HelperInfoActivity.class);
        RecyclerView list = help.findViewById(R.id.rvVersionInfo);
        // The list fills once the document list has been fetched; the served files yield one
        // entry.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("LD2410B user manual", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        list.getChildAt(0).findViewById(R.id.llParent).performClick();

        Intent intent = shadowOf(help).getNextStartedActivity();
        ShowPDFActivity pdf = Robolectric.buildActivity(ShowPDFActivity.class, intent).setup().get();
        assertEquals("LD2410B user manual", ((TextView) pdf.findViewById(R.id.tvTitle)).getText().toString());
        waitFor(() -> ShadowPdfRenderer.opened != null);
        // The bytes handed to the renderer must match the served file exactly, so the download was
        // neither cut nor altered.
        assertArrayEquals(Files.readAllBytes(new File(SERVER_FILES, "manual_en.pdf").toPath()), ShadowPdfRenderer.opened);
    }

    @Test
    public void feedbackNeedsAGoodAddressThenGoesToTheServerAndBackToTheList() throws Exception {
        FeedbackActivity feedback = openFromMenu(R.id.menu_item2, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("No reply after the baud rate is set");
        ((EditText) feedback.findViewById(R.id.firmware_version_edit)).setText("2.04.23022511");
        // Both an empty address and one with no dot after the @ must be refused with the
        // check_input toast; the single kept request below shows neither reached the server.
        for (String bad : new String[]{"", "user@example"}) {
            ((EditText) feedback.findViewById(R.id.email_edit)).setText(bad);
            feedback.findViewById(R.id.submit).performClick();
            assertEquals(feedback.getString(R.string.check_input), ShadowToast.getTextOfLatestToast());
        }
        ((EditText) feedback.findViewById(R.id.email_edit)).setText("user@example.com");
        feedback.findViewById(R.id.submit).performClick();

        // Peeking leaves the started intent in place, so the last line can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(feedback).peekNextStartedActivity() != null);
        // The server keeps each posted JSON body under its request path.
        List<JsonObject> kept = server.received.get("/api/v1/http2/sendquestion");
        assertEquals(1, kept.size());
        assertEquals("user@example.com", kept.get(0).get("Email").getAsString());
        assertEquals("No reply after the baud rate is set", kept.get(0).get("Question").getAsString());
        assertEquals("2.04.23022511", kept.get(0).get("FirmwareVersion").getAsString());
        assertEquals(BLEListActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
    }
}
