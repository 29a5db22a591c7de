/*
 * Behaves exactly as the leanback BrowseFrameLayout, except that it prints a fixed marker line to
 * standard output from each constructor and on every focusSearch call.
 */
package com.tv.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BrowseFrameLayout
  extends androidx.leanback.widget.BrowseFrameLayout
{
  public BrowseFrameLayout(Context context)
  {
    super(context);
    
      System.out.println("!!==!! xxxx 99999 BrowseFrameLayout");
  }
  
  public BrowseFrameLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    
      System.out.println("!!==!! xxxx 99999 BrowseFrameLayout");
  }
  
  public BrowseFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    
      System.out.println("!!==!! xxxx 99999 BrowseFrameLayout");
  }
  
  /**
   * Prints the marker, then returns whatever the leanback parent's search picks, so focus movement
   * itself is unchanged.
   */
  @Override
  public View focusSearch(View focused, int direction) {
	  System.out.println("!!==!! xxxx 99999 BrowseFrameLayout");
	  return super.focusSearch(focused, direction);
  }
}
