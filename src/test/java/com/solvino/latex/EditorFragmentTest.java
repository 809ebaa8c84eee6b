/*
 * Checks the editor page through a launched MainActivity: typing drives the math view and the
 * intro, and sharing sends a PNG through a chooser. The two bitmap helpers are tested on their
 * own, cropping to drawn content and padding with white.
 */
package com.solvino.latex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives Canvas and getPixel real pixels, which the bitmap checks read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorFragmentTest {

    /**
     * Looks the editor up in the fragment manager instead of holding a reference, so it also finds
     * a page restored after recreation; an AssertionError marks a missing page.
     */
    static EditorFragment editorOf(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof EditorFragment) return (EditorFragment) f;
        }
        throw new AssertionError("no editor page");
    }

    @Test
    public void typingRendersFormulaAndTogglesIntro() {
        EditorFragment editor = editorOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        editor.editText.setText("x^2");
        assertEquals("\\(x^2\\)", editor.mathView.getText().toString());
        assertEquals(View.GONE, editor.introLayout.getVisibility());
        // Whitespace-only input counts as empty, so the intro comes back.
        editor.editText.setText("   ");
        assertEquals(View.VISIBLE, editor.introLayout.getVisibility());
    }

    @Test
    public void shareSendsPngThroughFileProvider() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditorFragment editor = editorOf(activity);
        editor.editText.setText("e^{i\\pi}+1=0");
        // Runs the work the text change posted to the main looper, so the click shares the settled
        // editor.
        shadowOf(Looper.getMainLooper()).idle();
        editor.shareButton.performClick();

        // The read grant lets the chosen app open the provider URI, and the PNG itself lands under
        // images/ in the cache directory.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.solvino.latex.provider", uri.getAuthority());
        assertTrue(new File(activity.getCacheDir(), "images/image.png").length() > 0);
    }

    @Test
    public void trimWhitespaceCropsToContentOrGivesNull() {
        Bitmap bmp = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        // An all-white bitmap has no content, so trimming gives null.
        assertNull(EditorFragment.trimWhitespace(bmp));

        Paint black = new Paint();
        black.setColor(Color.BLACK);
        // The expected 40 by 25 size and black corner pin the exact bounds trimWhitespace cuts
        // around this rectangle.
        new Canvas(bmp).drawRect(10, 5, 51, 31, black);
        Bitmap trimmed = EditorFragment.trimWhitespace(bmp);
        assertEquals(40, trimmed.getWidth());
        assertEquals(25, trimmed.getHeight());
        assertEquals(Color.BLACK, trimmed.getPixel(0, 0));
    }

    @Test
    public void addBorderPadsTowardsSquare() {
        // The 200-wide bitmap gains 20 on each side to reach 240, and its 50-high side is padded
        // to the same 240, filled with white.
        Bitmap padded = new EditorFragment().addBorder(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888), 20, 20);
        assertEquals(240, padded.getWidth());
        assertEquals(240, padded.getHeight());
        assertEquals(Color.WHITE, padded.getPixel(0, 0));
    }
}
