/*
 * Checks the Video tutorial: a ViewPager of three slides, each with a next link and a player whose
 * parent view reacts to swipes. Where the last step leads depends on a "from" extra. Helpers find
 * per-slide views by building names such as nextVideo_0 and resolving them to ids at run time.
 * Video.from is static and outlives each activity, so it is cleared before every test.
 */
package fr.solberel.myprovence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private Video video;

    @Before
    public void forgetWhereTheTutorialCameFrom() {
        // Clearing it keeps a value set by one test's launch from reaching the next test through
        // the static field.
        Video.from = null;
    }

    private void open(Intent intent) {
        video = Robolectric.buildActivity(Video.class, intent).setup().get();
    }

    private int slide() {
        return ((ViewPager) video.findViewById(R.id.pager)).getCurrentItem();
    }

    /**
     * Resolves the id named nextVideo_<index> through getIdentifier. A name with no such id gives
     * 0.
     */
    private void next(int index) {
        video.findViewById(video.getResources().getIdentifier("nextVideo_" + index, "id", video.getPackageName()))
                .performClick();
    }

    /**
     * Sends a down and an up with the same timestamp and the same y of 100, differing only in x,
     * to the parent of the slide's player. There is no move event in between; the test expects
     * only the horizontal distance from fromX to toX to count.
     */
    private void swipe(int index, float fromX, float toX) {
        View slide = (View) video.findViewById(video.getResources()
                .getIdentifier("videoPlayer_" + index, "id", video.getPackageName())).getParent();
        long now = SystemClock.uptimeMillis();
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void theNextLinkGoesThroughTheSlidesThenToProfile() {
        open(new Intent());
        next(0);
        assertEquals(1, slide());
        next(1);
        assertEquals(2, slide());
        next(2);
        // The next link on the last slide leaves the pager: Profile is started and the tutorial
        // finishes itself.
        assertEquals(Profile.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        assertTrue(video.isFinishing());
    }

    @Test
    public void aRecreatedTutorialKeepsItsSlides() {
        ActivityController<Video> controller = Robolectric.buildActivity(Video.class, new Intent()).setup();
        // recreate() destroys the activity and rebuilds it, as a configuration change would; the
        // next link on the rebuilt activity must still move the pager.
        video = controller.recreate().get();
        next(0);
        assertEquals(1, slide());
    }

    @Test
    public void swipesOfMoreThan150PixelsMove() {
        open(new Intent());
        // 300 to 100 is a leftward move of 200, more than 150, so the pager goes forward to slide
        // 1.
        swipe(0, 300, 100);
        assertEquals(1, slide());
        // A rightward move of 100 is too short, so the slide stays at 1. The next swipe, 100 to
        // 300, is 200 to the right and goes back to slide 0.
        swipe(1, 100, 200);
        assertEquals(1, slide());
        swipe(1, 100, 300);
        assertEquals(0, slide());
        // On the first slide, a long rightward swipe has no earlier slide to reach and stays at 0.
        swipe(0, 100, 300);
        assertEquals(0, slide());
    }

    @Test
    public void fromTheMenuTheLastSlideAndBackOpenDealAndALaterLaunchForgetsIt() {
        // setCurrentItem with smoothScroll false jumps straight to the last slide without
        // animating.
        open(new Intent().putExtra("from", "menu"));
        ((ViewPager) video.findViewById(R.id.pager)).setCurrentItem(2, false);
        next(2);
        assertEquals(Deal.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());

        open(new Intent().putExtra("from", "menu"));
        // Pressing back on a tutorial opened from the menu also goes to Deal.
        video.onBackPressed();
        assertEquals(Deal.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());

        // This launch has no extra, and Video.from was not cleared after the menu launches. The
        // tutorial must still forget the menu origin and end on Profile.
        open(new Intent());
        ((ViewPager) video.findViewById(R.id.pager)).setCurrentItem(2, false);
        next(2);
        assertEquals(Profile.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
    }
}
