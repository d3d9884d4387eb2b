/*
 * Shows an animated splash image, then after 3000 ms opens the ringtone list with a slide
 * transition and closes itself, so back does not return here.
 */
package jp.jallarix.ringtone3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class Top_dami extends Activity {

	AnimationDrawable imageA;
	private ImageView img;
	private Runnable openList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_dami);
		img = findViewById(R.id.opning);
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.topani);
		img.startAnimation(ani);

		openList = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(Top_dami.this, MainRingtone.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		};
		// Posted on the image view so the delayed open runs on the main thread and can be removed
		// by reference in onDestroy.
		img.postDelayed(openList, 3000);
	}

	@Override
	protected void onDestroy() {
		// Leaving before the 3000 ms are up, by back or a rotation, cancels the pending open.
		img.removeCallbacks(openList);
		super.onDestroy();
	}
}
