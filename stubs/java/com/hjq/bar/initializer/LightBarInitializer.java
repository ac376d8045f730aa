// Stand-in for hjq TitleBar's LightBarInitializer (com.hjq.bar.initializer): gives TitleBars their back icon;
// none unless a subclass overrides getBackIcon (TitleBar.setDefaultInitializer installs it).
package com.hjq.bar.initializer;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class LightBarInitializer {
    public Drawable getBackIcon(Context context) {
        return null;
    }

    public static Drawable getDrawableResources(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
