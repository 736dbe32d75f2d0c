/*
 * Robolectric tests for the shared helpers: HTML and URI conversion, clipping and percentage
 * maths, alpha on a colour, cross-fading, text with visibility, wrapping views as Seekable, and dp
 * conversion. Each test builds real views against the Robolectric application and checks their
 * state after a helper call.
 */
package io.calvaza.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import io.calvaza.android.utils.views.seekable.Seekable;
import io.calvaza.android.utils.views.seekable.SeekableView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void htmlAndUris() {
        assertEquals("a", HtmlUtils.htmlToString("<p>a</p>"));
        assertEquals("a", HtmlUtils.htmlToTrimmedSpanned("<p>a</p>").toString());
        // The empty and null pieces contribute nothing, so four arguments yield two lines joined
        // by one newline.
        assertEquals("a\nb", HtmlUtils.joinHtml("<p>a</p>", "", null, "b").toString());
        assertEquals("file:///a", UriUtils.pathToFileUri("/a"));
        assertNull(UriUtils.pathToFileUri(null));
        assertEquals("http://h/p?q=1", UriUtils.uriToString(Uri.parse("http://h/p?q=1")));
    }

    @Test
    public void clipsAndScales() {
        assertEquals(0.5f, AnimUtils.clip(0.5f, 0f, 1f), 0f);
        assertEquals(0f, AnimUtils.clip(-1f, 0f, 1f), 0f);
        assertEquals(1f, AnimUtils.clip(2f, 0f, 1f), 0f);
        assertEquals(0, AnimUtils.clip(-5, 0, 10));
        assertEquals(10, AnimUtils.clip(15, 0, 10));
        try {
            // A minimum above the maximum is rejected with IllegalArgumentException.
            AnimUtils.clip(1f, 2f, 0f);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Equal bounds give 0 instead of dividing by zero: 5 between 3 and 3 yields 0.
        assertEquals(0f, AnimUtils.percentageFor(5, 3, 3), 0f);
        // (15 - 10) / (20 - 10) = 0.5; the next case, 30, lies above the range and is clipped to
        // 1.
        assertEquals(0.5f, AnimUtils.percentageFor(15, 10, 20), 0f);
        assertEquals(1f, AnimUtils.percentageFor(30, 10, 20), 0f);
        // Half alpha on opaque red: 0.5 × 255 = 127.5 comes out as 127, while the RGB bits stay
        // those of red.
        int color = AnimUtils.alphaOn(0.5f, Color.RED);
        assertEquals(127, Color.alpha(color));
        assertEquals(Color.RED & 0xFFFFFF, color & 0xFFFFFF);
    }

    @Test
    public void crossFadeEndsWithShownAndHiddenViews() {
        View show = new View(context), hide = new View(context);
        AnimUtils.crossFade(show, hide, 100);
        // Advances the paused main looper's clock by 500 ms so the cross-fade's animations can run
        // to their end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, show.getVisibility());
        assertTrue(show.isEnabled());
        assertEquals(1f, show.getAlpha(), 0f);
        // The hidden view ends invisible rather than gone, and disabled.
        assertEquals(View.INVISIBLE, hide.getVisibility());
        assertFalse(hide.isEnabled());
    }

    @Test
    public void setsTextAndVisibility() {
        TextView view = new TextView(context);
        ViewUtils.setTextAndVisibility(view, "hi");
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("hi", view.getText().toString());
        ViewUtils.setTextAndVisibility(view, "");
        assertEquals(View.GONE, view.getVisibility());
        // Made visible again so the null case is seen to hide it too.
        view.setVisibility(View.VISIBLE);
        ViewUtils.setTextAndVisibility(view, null);
        assertEquals(View.GONE, view.getVisibility());
        // A null view must not throw.
        ViewUtils.setTextAndVisibility(null, "x");
    }

    @Test
    public void seekableViewFromViews() {
        SeekBar bar = new SeekBar(context);
        // Wraps a plain SeekBar; max and progress pass through in both directions.
        SeekableView fromBar = SeekableView.seekableViewFrom(bar);
        fromBar.setMax(50);
        fromBar.setProgress(20);
        assertEquals(50, bar.getMax());
        assertEquals(20, bar.getProgress());
        bar.setProgress(30);
        assertEquals(30, fromBar.getProgress());

        OwnSeekable own = new OwnSeekable(context);
        SeekableView fromOwn = SeekableView.seekableViewFrom(own);
        // A view that is itself Seekable is used as is, so its own setOnChangeListener is the one
        // called.
        assertSame(own, fromOwn.getView());
        fromOwn.setOnChangeListener(null);
        assertTrue(own.called);
        // A view that is neither a SeekBar nor Seekable gives null.
        assertNull(SeekableView.seekableViewFrom(new View(context)));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpToPxUsesDensity() {
        assertEquals(8, DimensionUtils.dpToPx(4));
    }

    // Also a SeekBar, to check that its own Seekable methods win.
    static class OwnSeekable extends SeekBar implements Seekable {
        boolean called;

        OwnSeekable(Context context) {
            super(context);
        }

        /**
         * Only records the call; the SeekBar's listener is left as it was.
         */
        public void setOnChangeListener(SeekBar.OnSeekBarChangeListener listener) {
            called = true;
        }
    }
}
