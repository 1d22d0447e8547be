package org.renvaren.app.android.scripture;

/**
 * The layouts that the code names by this holder.
 */
public final class Layouts {
    public static final int layout_interlinear = R.layout.layout_interlinear;
    public static final int sort_order_item = R.layout.sort_order_item;
}
