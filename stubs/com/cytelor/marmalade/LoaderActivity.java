// Stand-in for the Marmalade engine's activity; the engine is not rebuilt here.
package com.cytelor.marmalade;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class LoaderActivity extends Activity {
	public static LoaderActivity m_Activity;
	public FrameLayout m_FrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Activity = this;
		m_FrameLayout = new FrameLayout(this);
		setContentView(m_FrameLayout);
	}
}
