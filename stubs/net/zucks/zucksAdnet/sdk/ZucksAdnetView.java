/*
 * Stand-in for the Zucks Ad Network SDK's banner view: it asks no server and shows the
 * network's name as plain text, so the banner is seen.
 */
package net.zucks.zucksAdnet.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ZucksAdnetView extends TextView {

	public ZucksAdnetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Zucks");
	}
}
