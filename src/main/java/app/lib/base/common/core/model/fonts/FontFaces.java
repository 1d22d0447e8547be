/*
 * A list of font faces; getFirst gives null rather than throwing when the list is empty.
 */
package app.lib.base.common.core.model.fonts;

import java.util.ArrayList;

public class FontFaces extends ArrayList<FontFace> {

    public FontFace getFirst() {
        return isEmpty() ? null : get(0);
    }
}
