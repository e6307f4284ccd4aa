// Stand-in for Google's +1 button (a sign-in service, not served): a button with the word +1
// that keeps what initialize is given.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button here; Google's PlusOneButton is a FrameLayout.
 */
public class PlusOneButton extends Button {
	public String url;
	public int requestCode;

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("+1");
	}

	public void initialize(String url, int activityRequestCode) {
		this.url = url;
		requestCode = activityRequestCode;
	}
}
