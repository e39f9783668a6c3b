/*
 * Static helpers that read colors and value types from the current theme. They pick platform
 * attributes on API 21 and later and the library's own attributes on older versions. All color
 * getters go through resolveAttrColor, which returns the caller's default whenever the attribute
 * cannot be read.
 */
package com.rey.material.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;

public class ThemeUtil
{
    /**
     * Created on first use and reused by every later resolveAttrColor call.
     */
    private static TypedValue typedValue;
    
    /**
     * Adding 0.5 before the int cast rounds positive results: 3 dp at density 1.5 gives 4.5 + 0.5
     * = 5.0, so 5 pixels.
     */
    public static int dpToPx(Context context, int dp) {
      // Convert the dps to pixels, rounded to the nearest pixel
      return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
    }
        
    private static int resolveAttrColor(Context context, int resId, int defaultColor)
    {
        if (typedValue == null)
            typedValue = new TypedValue();

        try
        {
            Resources. Theme theme = context.getTheme();

            if (theme != null && theme.resolveAttribute(resId, typedValue, true))
            {
                // Integer types such as color literals use data directly, while a string type is a
                // resource path whose resourceId is loaded with getColor. Any other type, an
                // unresolved attribute, a null theme or an exception from getColor leaves
                // defaultColor.
                if (typedValue.type >= TypedValue.TYPE_FIRST_INT && typedValue.type <= TypedValue.TYPE_LAST_INT)
                    defaultColor = typedValue.data;
                else if (typedValue.type == TypedValue.TYPE_STRING)
                    defaultColor = context.getResources().getColor(typedValue.resourceId);
            }
        }
        catch (Exception e)
        {}

        return defaultColor;
    }

    /**
     * Before API 21, peekValue stands in for getType, and 0 is returned when the index has no
     * value.
     */
    public static int getValueType(TypedArray typedArray, int attrId)
    {
        if(Build.VERSION.SDK_INT >= 21)
            return typedArray.getType(attrId);
        
        TypedValue typedValue = typedArray.peekValue(attrId);
        
        return typedValue == null ? 0 : typedValue.type;
    }

    public static int getWindowBackgroundColor(Context context, int defaultColor)
    {
        return resolveAttrColor(context, android.R.attr.windowBackground, defaultColor);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) 
    public static int getPrimaryColor(Context context, int defaultColor)
    {
        // API 21 and later read the platform attribute; older versions read the library's
        // attribute of the same name, a pattern the getters below repeat.
        if(Build.VERSION.SDK_INT >= 21)
            return resolveAttrColor(context, android.R.attr.colorPrimary, defaultColor);
        return resolveAttrColor(context, com.rey.material.R.attr.colorPrimary, defaultColor);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) 
    public static int getAccentColor(Context context, int defaultColor)
    {
        if(Build.VERSION.SDK_INT >= 21)
            return resolveAttrColor(context, android.R.attr.colorAccent, defaultColor);
        return resolveAttrColor(context, com.rey.material.R.attr.colorAccent, defaultColor);
    }
        
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) 
    public static int getControlNormalColor(Context context, int defaultColor)
    {
        if(Build.VERSION.SDK_INT >= 21)
            return resolveAttrColor(context, android.R.attr.colorControlNormal, defaultColor);
        return resolveAttrColor(context, com.rey.material.R.attr.colorControlNormal, defaultColor);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) 
    public static int getControlActivatedColor(Context context, int defaultColor)
    {
        if(Build.VERSION.SDK_INT >= 21)
            return resolveAttrColor(context, android.R.attr.colorControlActivated, defaultColor);
        return resolveAttrColor(context, com.rey.material.R.attr.colorControlActivated, defaultColor);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getControlHighlightColor(Context context, int defaultColor)
    {
        if(Build.VERSION.SDK_INT >= 21)
            return resolveAttrColor(context, android.R.attr.colorControlHighlight, defaultColor);
        return resolveAttrColor(context, com.rey.material.R.attr.colorControlHighlight, defaultColor);
    }
}
