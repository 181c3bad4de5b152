/*
 * Checks Icon path lookup and the two DrawableUtils loaders under native graphics: a plain icon is
 * scaled to the width and height asked for, and a button image becomes a nine-patch. Drawing the
 * nine-patch into a 400 by 40 bitmap and sampling alpha along the top row and one centre pixel
 * shows that the corners keep their size while the middle stretches.
 */
package com.landaRen.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.utils.DrawableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes draw render real pixels that getPixel can read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlatformImagesTest {
    @Test
    public void iconsResolveToTheirPlaceholdersAndNinePatchesStretchBetweenTheirCorners() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("sdk/image/mdk/normal/clear.png", Icon.getIconPath(Icon.CLEAR));
        assertEquals("sdk/image/mdk/normal/bg.png", Icon.getIconPath(Icon.Ext.BG));
        // 30 and 20 are the width and height asked for, which the drawable then reports as its
        // intrinsic size.
        Drawable clear = DrawableUtils.getDrawable(context, Icon.getIconPath(Icon.CLEAR), 30, 20);
        assertEquals(30, clear.getIntrinsicWidth());
        assertEquals(20, clear.getIntrinsicHeight());

        Drawable button = DrawableUtils.getNineDrawableForMainStyleButton(context, Icon.getIconPath(Icon.BTN), 40);
        assertTrue(button instanceof NinePatchDrawable);
        Bitmap bitmap = Bitmap.createBitmap(400, 40, Bitmap.Config.ARGB_8888);
        button.setBounds(0, 0, 400, 40);
        button.draw(new Canvas(bitmap));
        // The corners keep their size (a scaled image would round off far more of the top edge)
        // and the middle stretches over the whole width.
        assertEquals(0, bitmap.getPixel(1, 1) >>> 24);
        assertEquals(0, bitmap.getPixel(398, 1) >>> 24);
        assertEquals(0xff, bitmap.getPixel(9, 1) >>> 24);
        assertEquals(0xff, bitmap.getPixel(391, 1) >>> 24);
        // The centre pixel is the button's opaque fill colour.
        assertEquals(0xff3a6bd8, bitmap.getPixel(200, 20));
    }
}
