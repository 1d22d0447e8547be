/*
 * Builds Android notifications from NotificationData and posts them. build picks one of three
 * styles by the data's type: a rendered text bitmap for CUSTOM, a big picture for PICTURE, or big
 * text for anything else. It then applies the shared settings: auto-cancel, accent color, icons,
 * sound, tap intent and action buttons. The constructor stores the context and session and then
 * calls init, so on Android O and later the "channel-message" channel exists before any
 * notification is built. Subclasses implement render, and show posts a built notification.
 */
package app.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import app.resources.R;
import app.resources.NotificationApplication;
import app.resources.ResourceProvider;
import app.resources.TextMeasurer;
import app.resources.ViewIds;
import app.text.Localizer;
import app.text.TextUtils;
import app.ui.util.TextLayout;
import app.ui.util.UiUtils;
import app.lib.reader.common.base.BaseSession;
import text.model.CaptionStyle;
import text.model.LengthUnit;
import text.model.NotificationType;
import text.model.TextAlignment;
import text.model.TextEffect;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/**
 * NotificationBuilderBase is responsible for creating and configuring notifications
 * based on the provided NotificationData. It supports various notification styles
 * such as text, image, and custom views, and handles notification rendering,
 * actions, and channel creation for Android 8.0+.
 */
public abstract class NotificationBuilderBase {

    /**
     * Filled on the first getLargeIcon call and then reused for every later non-picture
     * notification from this builder.
     */
    private Bitmap cachedLargeIcon;
    private Context context;
    private BaseSession app;

    public NotificationBuilderBase(Context ctx, BaseSession app) {
        this.context = ctx;
        this.app = app;
        // init runs only after both fields are set, because createChannel reads the context
        // through getContext; a subclass override of init runs before the subclass constructor
        // body.
        init();
    }

    /**
     * Draws or measures the bold title with a 1px outline at top margin 0, then the body directly
     * below it, and returns their combined height. renderCustomView calls it first with a null
     * canvas to get the height, then again with a real canvas. It changes the shared style in
     * place.
     */
    private int measureText(Canvas canvas, CaptionStyle style, TextLayout layout,
                            String title, String text, boolean render) {
        style.setBold(true);
        style.setOutlineWidth(1);
        style.setTopMargin(LengthUnit.PIXELS, 0);

        // The title height becomes the body's top margin. For example, a 40px title starts the
        // body at 40, and a 60px body makes the method return 100.
        int y = getRenderer().measure(canvas, style, layout, title, "");

        style.setBold(false);
        // The render flag only decides whether the body text gets an outline; the title always has
        // one.
        style.setOutlineWidth(render ? 1 : 0);
        style.setTopMargin(LengthUnit.PIXELS, y);

        y += getRenderer().measure(canvas, style, layout, text, "");

        return y;
    }

    /**
     * Targets the application's activity class with the extras copied in, and adds its parent
     * stack so Back leads through the app. The request code is the extras' hashCode and null maps
     * use 0. Equal maps therefore resolve to one PendingIntent, and FLAG_UPDATE_CURRENT replaces
     * its extras with the newest ones.
     */
    private PendingIntent createIntent(Map<String, String> extras) {
        Intent intent = new Intent(getContext(), getActivityClass());

        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        TaskStackBuilder builder = TaskStackBuilder.create(getContext());
        builder.addNextIntentWithParentStack(intent);

        return builder.getPendingIntent(extras != null ? extras.hashCode() : 0,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Paints the drawable into a new ARGB_8888 bitmap of its intrinsic size and returns null for a
     * null drawable. A drawable with no intrinsic size reports -1, which createBitmap rejects with
     * an exception.
     */
    public static Bitmap drawableToBitmap(Drawable src) {
        Bitmap result = null;
        if (src != null) {
            // Before Lollipop, wrap plus mutate gives this drawable its own state, so setBounds
            // does not change other users of the same resource.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                src = DrawableCompat.wrap(src).mutate();
            }
            result = Bitmap.createBitmap(src.getIntrinsicWidth(), src.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            src.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            src.draw(canvas);
        }
        return result;
    }

    /**
     * The font comes from the data's CSS font-family, else the first configured font. The text is
     * black and left-aligned, with a 15dp blur and a 2dp horizontal offset. The layout uses a
     * provisional 265dp height to measure the text, then draws into a bitmap cut to the measured
     * height plus 3dp.
     */
    private Bitmap renderCustomView(NotificationData data, boolean render) {
        String fontName = null;
        if (data.hasCssProperties()) {
            fontName = data.getCssProperties().getProperty("font-family");
        }
        if (TextUtils.isBlank(fontName)) {
            fontName = getAppConfig().getSettingsProvider().getFontConfig().getFirst().getName();
        }
        TextLayout layout = getHelperInstance().createLayout(getContext(),
                getAppConfig(),
                fontName);

        int blur = UiUtils.dpToPx(getContext(), 15);
        int x = UiUtils.dpToPx(getContext(), 2);
        CaptionStyle style = new CaptionStyle();
        style.setBlurRadius(LengthUnit.PIXELS, blur);
        style.setHorizontalOffset(LengthUnit.PIXELS, x);
        style.setColorHex(Color.BLACK);
        style.setHorizontalAlign(TextAlignment.LEFT);
        style.setEffect(TextEffect.NONE);
        style.setLeftMargin(0);
        style.setTopMargin(LengthUnit.PIXELS, 0);
        style.setLineWidth(100);

        // The width is 70% of the screen, truncated; for example, 1080px gives 756.
        int baseW = (int) ((double) UiUtils.getScreenWidth(getContext()) * 0.7D);
        int baseH = UiUtils.dpToPx(getContext(), 265);

        style.setBaseWidth(baseW);
        style.setBaseHeight(baseH);

        // The measured text height replaces the provisional 265dp, so the bitmap is no taller than
        // its text.
        baseH = measureText(null, style, layout,
                data.getTitle(),
                data.getText(),
                render);

        // Leave a little room below the text
        baseH += UiUtils.dpToPx(getContext(), 3);

        // The style must carry the final height before the drawing pass, so the layout matches the
        // bitmap created below.
        style.setBaseHeight(baseH);

        Bitmap result = Bitmap.createBitmap(baseW, baseH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // The returned height is ignored here; this pass only paints onto the canvas.
        measureText(canvas, style, layout,
                data.getTitle(),
                data.getText(),
                render);

        return result;
    }

    public abstract void render();

    /**
     * From Android O on, sound comes from the channel, so it is set per notification only on older
     * versions.
     */
    private void applySound(NotificationCompat.Builder builder) {
        if (!supportsChannels()) {
            builder.setSound(getDefaultSoundUri());
        }
    }

    /**
     * decodeFile returns null for a missing or unreadable file. The same bitmap is both the big
     * picture and the collapsed large icon, and bigLargeIcon(null) hides that icon when expanded.
     * applyIcons leaves the large icon alone for PICTURE.
     */
    private void applyPictureStyle(NotificationCompat.Builder builder, NotificationData data) {
        Bitmap picture = BitmapFactory.decodeFile(data.getPicturePath());
        builder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(picture)
                        .bigLargeIcon(null))
                .setContentTitle(data.getTitle())
                .setContentText(data.getText())
                .setLargeIcon(picture);
    }

    /**
     * Both views use the same layout. The collapsed view gets the bitmap with an outlined body and
     * the expanded view gets it without, so the text is laid out four times in total.
     */
    private void applyCustomView(NotificationCompat.Builder builder, NotificationData data) {
        RemoteViews smallView = new RemoteViews(getContext().getPackageName(), R.layout.notification_imageview);
        RemoteViews bigView = new RemoteViews(getContext().getPackageName(), R.layout.notification_imageview);

        Bitmap mask = renderCustomView(data,
                true);
        smallView.setImageViewBitmap(ViewIds.imgView, mask);

        mask = renderCustomView(data, false);
        bigView.setImageViewBitmap(ViewIds.imgView, mask);

        builder.setCustomContentView(smallView);
        builder.setCustomBigContentView(bigView);
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
    }

    /**
     * The authority is the package name plus ".file.provider" and must match a FileProvider
     * declared for the app. getUriForFile throws for files outside that provider's configured
     * paths. The read grant lets the viewer open the URI, and FLAG_ONE_SHOT makes the intent
     * usable once.
     */
    private PendingIntent createFileIntent(String filePath) {
        String authority = getContext().getApplicationContext().getPackageName() + ".file.provider";
        File file = new File(filePath);
        Uri uri = FileProvider.getUriForFile(getContext(), authority, file);
        Intent target = new Intent(Intent.ACTION_VIEW, uri);
        target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return PendingIntent.getActivity(
                getContext(),
                0,
                target,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    private void applyTextStyle(NotificationCompat.Builder builder, NotificationData data) {
        builder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(data.getText())
                        .setBigContentTitle(data.getTitle()))
                .setContentTitle(data.getTitle())
                .setContentText(data.getText());
    }

    /**
     * Tapping a PICTURE notification opens the image itself; every other type opens the app
     * activity with the data's extras.
     */
    private void applyContentIntent(NotificationCompat.Builder builder, NotificationData data) {
        PendingIntent intent;
        if (data.getType() == NotificationType.PICTURE) {
            intent = createFileIntent(data.getPicturePath());
        } else {
            intent = createIntent(data.getExtras());
        }
        builder.setContentIntent(intent);
    }

    private void applyIcons(NotificationCompat.Builder builder, NotificationData data) {
        builder.setSmallIcon(getSmallIcon());
        if (data.getType() != NotificationType.PICTURE) {
            builder.setLargeIcon(getLargeIcon());
        }
    }

    /**
     * Reads the dialog button color from the style settings, with Color.DKGRAY as the fallback
     * passed to parseColorSafe.
     */
    private int resolveButtonColor() {
        String value = this.getAppConfig().getSettingsProvider().getStyleValue("ui.dialog.button", "color");
        return UiUtils.parseColorSafe(value, Color.DKGRAY);
    }

    private TextMeasurer getRenderer() {
        return getAppInstance().getTextServices().getMeasurer();
    }

    private Bitmap getLargeIcon() {
        if (cachedLargeIcon == null) {
            Drawable drawable = ContextCompat.getDrawable(context, getIconResource());
            if (drawable instanceof BitmapDrawable) {
                cachedLargeIcon = ((BitmapDrawable) drawable).getBitmap();
            } else {
                cachedLargeIcon = drawableToBitmap(drawable);
            }
        }
        return cachedLargeIcon;
    }

    private int getIconResource() {
        return getAppInstance().getIconResId();
    }

    private Class<?> getActivityClass() {
        return getAppInstance().getActivityClass();
    }

    /**
     * An override of 0 means none, so the app icon is used as the small icon too.
     */
    private int getSmallIcon() {
        int result = getAppInstance().getSmallIconOverride();
        if (result == 0) {
            result = getAppInstance().getIconResId();
        }
        return result;
    }

    /**
     * The type is ignored. IMPORTANCE_NONE is only the pre-O result, and no channel is created
     * then.
     */
    protected int getImportance(String type) {
        int result = NotificationManager.IMPORTANCE_NONE;
        if (supportsChannels()) {
            result = NotificationManager.IMPORTANCE_HIGH;
        }
        return result;
    }

    /**
     * The builder uses the data's channel id. On O and later it must name an existing channel, and
     * createChannel here creates only "channel-message". The style is applied before applyIcons so
     * the large icon set there applies only to non-picture types.
     */
    public Notification build(NotificationData data) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), data.getChannelId())
                .setPriority(getPriority(data.getChannelId()));

        switch (data.getType()) {
            case CUSTOM:
                applyCustomView(builder, data);
                break;
            case PICTURE:
                applyPictureStyle(builder, data);
                break;
            default:
                applyTextStyle(builder, data);
        }

        builder.setAutoCancel(true);
        builder.setColor(resolveButtonColor());

        applyIcons(builder, data);
        applySound(builder);
        applyContentIntent(builder, data);
        addActions(builder, data);

        return builder.build();
    }

    /**
     * Tries the Localizer for the device language, then translateKey, then the fallback. The
     * fallback is used when the result is blank or equals the id, which means the key was echoed
     * back untranslated. For example, with no translation, "Notification_Channel_Name_Messages"
     * becomes "Messages".
     */
    protected String getLocalizedString(String id, String fallback) {
        String language = Locale.getDefault().getLanguage();
        String result;
        if (Localizer.INSTANCE.hasTranslation(id, language)) {
            result = Localizer.INSTANCE.translate(id, language);
        } else {
            result = "";
        }
        if (TextUtils.isBlank(result)) {
            result = translateKey(id);
        }
        if (TextUtils.isBlank(result) || result.equals(id)) {
            result = fallback;
        }
        return result;
    }

    /**
     * This runs on every construction. Creating a channel whose id already exists only refreshes
     * its name and description, so repeated calls do not create duplicates.
     */
    protected void createChannel() {
        if (supportsChannels()) {
            NotificationManager manager = getContext().getSystemService(NotificationManager.class);
            if (manager != null) {
                String channelId = "channel-message";

                String name = getLocalizedString("Notification_Channel_Name_Messages", "Messages");

                NotificationChannel channel = new NotificationChannel(channelId,
                        name,
                        getImportance(channelId));
                channel.setDescription(name);

                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Posting again with the same id replaces the notification already shown under it.
     */
    public void show(int id, Notification nf) {
        NotificationManagerCompat.from(getContext()).notify(id, nf);
    }

    /**
     * Every action button uses the app icon. Actions whose extras maps are equal share one
     * PendingIntent, because createIntent derives the request code from the map's hashCode.
     */
    protected void addActions(NotificationCompat.Builder builder, NotificationData data) {
        if (data.hasActions()) {
            for (NotificationAction action : data.getActions()) {
                PendingIntent pi = createIntent(action.getExtras());
                builder.addAction(getIconResource(), action.getTitle(), pi);
            }
        }
    }

    /**
     * Returns PRIORITY_HIGH for every type; it is the pre-O counterpart of getImportance's
     * IMPORTANCE_HIGH.
     */
    protected int getPriority(String type) {
        int result = NotificationCompat.PRIORITY_HIGH;
        return result;
    }

    protected AlarmManager getAlarmManager() {
        return (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
    }

    protected Class<?> getRecipientClass() {
        return getAppInstance().getAlertReceiverClass();
    }

    protected String translateKey(String key) {
        return Localizer.INSTANCE.translate(key);
    }

    /**
     * The cast requires the application class to be a NotificationApplication; otherwise it throws
     * ClassCastException.
     */
    protected NotificationApplication getAppInstance() {
        return (NotificationApplication) getContext().getApplicationContext();
    }

    protected BaseSession getAppConfig() {
        return app;
    }

    protected Context getContext() {
        return context;
    }

    protected Uri getDefaultSoundUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    protected ResourceProvider getHelperInstance() {
        return ResourceProvider.INSTANCE;
    }

    protected boolean hasReceiver() {
        return getRecipientClass() != null;
    }

    protected void init() {
        createChannel();
    }

    /**
     * Notification channels exist only from API 26 (Android O) on.
     */
    protected boolean supportsChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
