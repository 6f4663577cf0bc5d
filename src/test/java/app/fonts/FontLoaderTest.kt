/*
 * Checks FontLoader under Robolectric: an asset font loads, and loading it again returns the same
 * object from the cache.
 */
package app.fonts

import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FontLoaderTest {
    @Test
    fun fontsComeFromAssetsAndOnlyLoadedOnesAreCached() {
        val context = RuntimeEnvironment.getApplication()
        val font = FontLoader.loadTypeface(context, "NotoSansLydian-Regular.ttf")
        assertNotNull(font)
        assertSame(font, FontLoader.loadTypeface(context, "NotoSansLydian-Regular.ttf"))
        assertNull(FontLoader.loadTypeface(context, "missing.ttf"))
        // A missing font gives null and leaves no cache entry, so a later call looks in the assets
        // again.
        assertFalse(FontLoader.fontCache.containsKey("missing.ttf"))
    }
}
