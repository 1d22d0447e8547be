package app.resources;

/**
 * The app's layouts that the code names by number.
 */
public class LayoutIds {
    public static final int notification_imageview = R.layout.notification_imageview;
}
