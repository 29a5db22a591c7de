/*
 * Looks up resource ids by name in the app's own package, for the string, drawable and array
 * types.
 */
package com.tv.util;

import android.content.Context;

public class ResourceIds {
  public static int getStringId(Context context, String id) {
    // getIdentifier returns 0 when no resource of that name and type exists.
    return context.getResources().getIdentifier(id, "string", context.getPackageName());
  }

  public static int getDrawableId(Context context, String id) {
    return context.getResources().getIdentifier(id, "drawable", context.getPackageName());
  }

  public static int getArrayId(Context context, String id) {
    return context.getResources().getIdentifier(id, "array", context.getPackageName());
  }
}
