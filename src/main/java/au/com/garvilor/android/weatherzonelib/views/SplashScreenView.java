/*
 * Image view that fades in or out with the framework fade animations. fadeIn and fadeOut record
 * the target visibility, and onAnimationEnd applies it once the animation finishes.
 */
package au.com.garvilor.android.weatherzonelib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class SplashScreenView extends ImageView {

	/**
	 * Holds 0, which equals View.VISIBLE, until a fade has run.
	 */
	private int mVisibilityOnAnimationEnd;
	
	public SplashScreenView(Context context) {
		super(context);
	}
	
	public SplashScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void fadeIn() {
		// Skipped when already visible, so a repeated call does not restart the animation.
		if (getVisibility() != View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(
	        		getContext(), 
	        		android.R.anim.fade_in
		    );
			startAnimation(anim);
			mVisibilityOnAnimationEnd = View.VISIBLE;
		}
	}
	
	public void fadeOut() {
		if (getVisibility() != View.GONE) {
			Animation anim = AnimationUtils.loadAnimation(
	        		getContext(), 
	        		android.R.anim.fade_out
		    );
			startAnimation(anim);
			mVisibilityOnAnimationEnd = View.GONE;
		}
	}
	
	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
		
		setVisibility(mVisibilityOnAnimationEnd);
	}
	
}
