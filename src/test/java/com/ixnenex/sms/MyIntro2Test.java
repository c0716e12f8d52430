/*
 * Checks the intro that a first start of MainActivity opens: the thirteen slide fragments in pager
 * order, the first slide shown, the next button moving one page with a 30 ms vibration, and done
 * on the last page closing the screen.
 */
package com.ixnenex.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import slides.EighthSlide;
import slides.ElevenSlide;
import slides.FithSlide;
import slides.FourthSlide;
import slides.NinethSlide;
import slides.SecondSlide;
import slides.SeventhSlide;
import slides.SixthSlide;
import slides.TenSlide;
import slides.ThirdSlide;
import slides.ThirdSlideb;
import slides.TwelveSlide;
import slides.TwelveSlideb;

@RunWith(RobolectricTestRunner.class)
public class MyIntro2Test {

    @Test
    public void introShowsTheSlidesInOrderVibratesAndDoneCloses() {
        // Nothing stored yet, so this start opens the intro, whose intent comes from the main
        // screen's queue.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intro = MainActivityTest.started(main, MyIntro2.class);
        MyIntro2 activity = Robolectric.buildActivity(MyIntro2.class, intro).setup().get();

        // Expected order; a new or moved slide must be placed here at the same position.
        List<Class<?>> order = Arrays.asList(SecondSlide.class, ThirdSlide.class, ThirdSlideb.class, FourthSlide.class,
                FithSlide.class, SixthSlide.class, SeventhSlide.class, EighthSlide.class, NinethSlide.class,
                TenSlide.class, ElevenSlide.class, TwelveSlide.class, TwelveSlideb.class);
        // The adapter count must equal the list length, so no slide is missing or extra.
        assertEquals(order.size(), activity.getPager().getAdapter().getCount());
        for (int i = 0; i < order.size(); i++) {
            assertEquals(order.get(i), activity.getSlides().get(i).getClass());
        }
        assertTrue(activity.getSlides().get(0).getView().isShown());

        activity.findViewById(R.id.next).performClick();
        assertEquals(1, activity.getPager().getCurrentItem());
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow vibrator records the last duration, which the next click must set to 30.
        assertEquals(30, shadowOf(vibrator).getMilliseconds());

        // Jump to the last page before pressing done.
        activity.getPager().setCurrentItem(order.size() - 1);
        activity.findViewById(R.id.done).performClick();
        assertTrue(activity.isFinishing());
    }
}
