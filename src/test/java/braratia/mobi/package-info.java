/** The game's tests draw real pixels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package braratia.mobi;

import org.robolectric.annotation.GraphicsMode;
