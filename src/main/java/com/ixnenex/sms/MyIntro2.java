/*
 * Builds a swipeable introduction on top of the AppIntro2 base from thirteen slide fragments,
 * enables the library's vibration feedback at intensity 30, and closes the screen when the user
 * presses done.
 */
package com.ixnenex.sms;

import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro2;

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

public class MyIntro2 extends AppIntro2 {
	
	/**
	 * Called by the base class during setup; pages appear in the order of the addSlide calls, so a
	 * new slide must be added at the position where it should be shown.
	 */
	@Override
	public void init(Bundle savedInstanceState) {
		addSlide(new SecondSlide());
		addSlide(new ThirdSlide());
		addSlide(new ThirdSlideb());
		addSlide(new FourthSlide());
		addSlide(new FithSlide());
		addSlide(new SixthSlide());
		addSlide(new SeventhSlide());
		addSlide(new EighthSlide());
		addSlide(new NinethSlide());
		addSlide(new TenSlide());
		addSlide(new ElevenSlide());
		addSlide(new TwelveSlide());
		addSlide(new TwelveSlideb());
		setVibrate(true);
		setVibrateIntensity(30);

	}

	/**
	 * Finishing returns the user to whatever activity started the intro, such as the settings
	 * screen's demo button.
	 */
	@Override
	public void onDonePressed() {
		finish();
	}


}
