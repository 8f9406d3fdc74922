/*
 * Animates an ImageView through thirty splash frames, one every 600 ms, by reposting itself on the
 * view's message queue. Each run moves currSplashAnimation to the next frame, wrapping from
 * splash_29 to splash_00. It then shows that frame and schedules the next run. The caller must
 * post or run it once to start the loop. stopAnimation ends the loop at the next run.
 */
package com.vallerel.pivot.mogapgp.core;

import android.widget.ImageView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.utils.Logger;

public final class SplashAnimation implements Runnable {

	private ImageView imageView = null;
	/**
	 * It starts at splash_00, so the first run shows splash_01; splash_00 appears only after a
	 * full wrap.
	 */
	private int currSplashAnimation = R.drawable.splash_00;
	
	public SplashAnimation(ImageView image) {
		imageView = image;
		currSplashAnimation = R.drawable.splash_00;
	}
	
	/**
	 * A run already posted on the previous view still fires. Because it reads this field, that run
	 * draws into the new view.
	 */
	public void setImageView(ImageView image) {
		imageView = image;
		currSplashAnimation = R.drawable.splash_00;
	}
	
	@Override
	public void run() {
		try {
			switch (currSplashAnimation) {
				case R.drawable.splash_00:
					currSplashAnimation = R.drawable.splash_01;
					break;
				case R.drawable.splash_01:
					currSplashAnimation = R.drawable.splash_02;
					break;
				case R.drawable.splash_02:
					currSplashAnimation = R.drawable.splash_03;
					break;
				case R.drawable.splash_03:
					currSplashAnimation = R.drawable.splash_04;
					break;
				case R.drawable.splash_04:
					currSplashAnimation = R.drawable.splash_05;
					break;
				case R.drawable.splash_05:
					currSplashAnimation = R.drawable.splash_06;
					break;
				case R.drawable.splash_06:
					currSplashAnimation = R.drawable.splash_07;
					break;
				case R.drawable.splash_07:
					currSplashAnimation = R.drawable.splash_08;
					break;
				case R.drawable.splash_08:
					currSplashAnimation = R.drawable.splash_09;
					break;
				case R.drawable.splash_09:
					currSplashAnimation = R.drawable.splash_10;
					break;
				case R.drawable.splash_10:
					currSplashAnimation = R.drawable.splash_11;
					break;
				case R.drawable.splash_11:
					currSplashAnimation = R.drawable.splash_12;
					break;
				case R.drawable.splash_12:
					currSplashAnimation = R.drawable.splash_13;
					break;
				case R.drawable.splash_13:
					currSplashAnimation = R.drawable.splash_14;
					break;
				case R.drawable.splash_14:
					currSplashAnimation = R.drawable.splash_15;
					break;
				case R.drawable.splash_15:
					currSplashAnimation = R.drawable.splash_16;
					break;
				case R.drawable.splash_16:
					currSplashAnimation = R.drawable.splash_17;
					break;
				case R.drawable.splash_17:
					currSplashAnimation = R.drawable.splash_18;
					break;
				case R.drawable.splash_18:
					currSplashAnimation = R.drawable.splash_19;
					break;
				case R.drawable.splash_19:
					currSplashAnimation = R.drawable.splash_20;
					break;
				case R.drawable.splash_20:
					currSplashAnimation = R.drawable.splash_21;
					break;
				case R.drawable.splash_21:
					currSplashAnimation = R.drawable.splash_22;
					break;
				case R.drawable.splash_22:
					currSplashAnimation = R.drawable.splash_23;
					break;
				case R.drawable.splash_23:
					currSplashAnimation = R.drawable.splash_24;
					break;
				case R.drawable.splash_24:
					currSplashAnimation = R.drawable.splash_25;
					break;
				case R.drawable.splash_25:
					currSplashAnimation = R.drawable.splash_26;
					break;
				case R.drawable.splash_26:
					currSplashAnimation = R.drawable.splash_27;
					break;
				case R.drawable.splash_27:
					currSplashAnimation = R.drawable.splash_28;
					break;
				case R.drawable.splash_28:
					currSplashAnimation = R.drawable.splash_29;
					break;
				// Wrapping back to the first frame makes the loop endless until it is stopped. A
				// full cycle is 30 frames × 600 ms = 18 s.
				case R.drawable.splash_29:
					currSplashAnimation = R.drawable.splash_00;
					break;
			} // switch
			
			// -1 matches no case in the switch, so it stays -1. Nothing is drawn or reposted, and
			// the last frame shown stays on screen.
			if(currSplashAnimation != -1) {
				imageView.setImageResource(currSplashAnimation);
				imageView.postDelayed(this, 600);
			}
		} catch (Exception e) {
			// An exception, such as one from a null imageView, is logged and also ends the loop,
			// because the repost is skipped.
			Logger.writeException("Splash Animation", e);
		}
	}
	
	public void stopAnimation() {
		// Takes effect at the next scheduled run, up to 600 ms later; the pending callback is not
		// removed.
		currSplashAnimation = -1;
	}
	
}
