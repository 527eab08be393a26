/*
 * Hosts a single sync icon, sized 25 dp square and centered in this layout. setAnimate either
 * starts a rotation animation loaded from resources on that icon or detaches it again.
 */
package ch.rendato.mobile.moneytab.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ch.rendato.mobile.moneytab.R;

public class TitleBarSyncIV extends RelativeLayout {
	private Context mContext;
	private ImageView mSyncIcon;

	public TitleBarSyncIV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public TitleBarSyncIV(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TitleBarSyncIV(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs){
		mContext = context;
		
		// Create and add a ImageView
		mSyncIcon = new ImageView(context);
		mSyncIcon.setImageResource(R.drawable.title_bar_icon_sync_anim);
		
		// Set the size
		float scale = context.getResources().getDisplayMetrics().density;
		// Converts 25 dp to pixels; at density 2.0 this gives 50 px per side, rounded to the
		// nearest int.
		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(Math.round(25 * scale), Math.round(25* scale));
		lparams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lparams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		mSyncIcon.setLayoutParams(lparams);
		
		addView(mSyncIcon);
	}
	
	/**
	 * Set the state. True will start the spinning icon, false will stop it.
	 */
	public void setAnimate(boolean animate){
		if (animate){
			// Loads a fresh animation instance on each call and starts it on the icon at once.
			mSyncIcon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.title_bar_syncing));
		} else {
			// Detaches the animation that the true branch attached to the icon.
			mSyncIcon.setAnimation(null);
		}
	}
}
