/*
 * Drives FeedbackActivity through its views: a picture chosen by an ACTION_GET_CONTENT result and
 * read through the ContentResolver, then message, brand and model submitted to the local
 * AppServer. A successful send shows a toast and finishes the screen, while a blank message or a
 * failed request shows a toast and keeps it open. The server starts before the activity is built
 * so its remote-config URL is in place.
 */
package com.dradanor.osportplus.function.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.osportplus.R;
import com.dradanor.osportplus.TestSupport;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** The feedback screen as Android opens it, sending to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private AppServer server;
    private FeedbackActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // setup() takes the activity through create, start and resume, so its views are live.
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendsMessageBrandModelAndPictureThenFinishes() throws Exception {
        // The toolbar title comes from feedback_title.
        assertEquals(str(R.string.feedback_title), text(R.id.tv_toolbar_connect_title));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] bytes = png.toByteArray();
        Uri uri = Uri.parse("content://gallery/picture/1");
        // Each open of the uri gets a fresh stream over the same bytes.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));

        click(R.id.iv_addpic);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Delivers the picker's result with the uri as data, as onActivityResult receives it; the
        // adapter then lists one picture.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_iamges)).getAdapter().getItemCount());

        type(R.id.et_message, "Screen stays dark");
        type(R.id.et_brand, "Dradanor");
        type(R.id.et_model, "DW-5");
        click(R.id.cd_submit);
        // Finishing comes after the send, so once it is true the server holds the feedback.
        TestSupport.waitUntil(() -> activity.isFinishing());

        assertEquals(1, server.feedbacks.size());
        AppServer.Feedback feedback = server.feedbacks.get(0);
        Map<String, Object> model = feedback.model;
        // The model carries exactly these keys, with the watch brand and model taken from the two
        // text fields.
        assertEquals(Set.of("UUID", "FIID", "BD_ADDR", "APP", "PhoneModel", "PhoneOSVersion", "Language",
                "SmartwatchBrand", "SmartwatchModel", "AdapterID", "Permission"), model.keySet());
        assertEquals("Dradanor", model.get("SmartwatchBrand"));
        assertEquals("DW-5", model.get("SmartwatchModel"));
        assertEquals("Screen stays dark", feedback.message);
        assertEquals(1, feedback.pictures.size());
        // The upload equals the provided bytes exactly, so the picture is sent as read.
        assertArrayEquals(bytes, feedback.pictures.get(0));
        assertEquals(str(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankMessageIsNotSent() throws Exception {
        // Whitespace-only text counts as empty: no request, the feedback_empty toast, and the
        // screen stays open.
        type(R.id.et_message, "   ");
        click(R.id.cd_submit);
        Thread.sleep(500);
        assertTrue(server.requests.isEmpty());
        assertEquals(str(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedRequestShowsFailureAndStays() throws Exception {
        // With the server stopped the request fails, the failure toast appears and the screen
        // stays open.
        server.stop();
        type(R.id.et_message, "Screen stays dark");
        click(R.id.cd_submit);
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(str(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** Clicks, then runs the main looper so ButterKnife's debouncing lets the next click through. */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, without key events.
     */
    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
