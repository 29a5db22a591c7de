/*
 * An activity that only runs the base FragmentActivity creation and sets no content of its own.
 */
package com.tv;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

public class ErrActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
}
