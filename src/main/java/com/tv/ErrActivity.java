package com.tv;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Activity with no content view; it only runs the base creation.
 */
public class ErrActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
}
