package app.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Arrays;

import androidx.collection.ArrayMap;

public final class FontLoader {
   
   /**
    * Returns the typeface for fonts/<fontname> from assets, or null if it can't be created. Only
    * successful loads are cached, by name.
    */
   public static Typeface loadTypeface(final Context c, final String fontname) {
      final ArrayMap<String, Typeface> mCache = fontCache;
      Typeface typeface;
      // Holding the cache lock across check and load means concurrent callers create each font
      // only once.
      synchronized (mCache) {
         if (!mCache.containsKey(fontname)) {
            Typeface typeface2;
            try {
               typeface2 = Typeface.createFromAsset(c.getAssets(),
                     String.format("fonts/%s", Arrays.copyOf(new Object[]{fontname}, 1)));
               mCache.put(fontname, typeface2);
            } catch (RuntimeException ex) {
               // a font that fails to load is not cached, so a later call tries again
               typeface2 = null;
            }
            typeface = typeface2;
         } else {
            typeface = mCache.getOrDefault(fontname, null);
         }
      }
      return typeface;
   }
   
   public static final ArrayMap<String, Typeface> fontCache = new ArrayMap<>();
}
