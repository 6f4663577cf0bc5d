/*
 * Loads typefaces from the app's assets under "fonts/" and keeps each one in a shared map keyed by
 * file name. The check, load and store all happen while holding the map's lock, so concurrent
 * callers never load the same font twice.
 */
package app.fonts;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.ArrayMap;

public final class FontLoader {
   
   public static Typeface loadTypeface(final Context context, final String fontname) {
      Typeface typeface;
      synchronized (fontCache) {
         if (!fontCache.containsKey(fontname)) {
            Typeface loaded;
            try {
               loaded = Typeface.createFromAsset(context.getAssets(),
                     String.format("fonts/%s", fontname));
               fontCache.put(fontname, loaded);
            } catch (RuntimeException ex) {
               // a font that fails to load is not cached, so a later call tries again
               loaded = null;
            }
            // A failed load returns null, which callers must handle.
            typeface = loaded;
         } else {
            typeface = fontCache.getOrDefault(fontname, null);
         }
      }
      return typeface;
   }
   
   public static final ArrayMap<String, Typeface> fontCache = new ArrayMap<>();
}
