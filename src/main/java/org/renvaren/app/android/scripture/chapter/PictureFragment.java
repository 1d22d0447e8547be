package org.renvaren.app.android.scripture.chapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.book.model.BookModel;
import app.book.model.Passage;
import app.book.model.ReaderSession;
import app.book.model.Section;
import app.resources.LoggingMediaPlayer;
import app.text.Localizer;
import appcore.lib.base.common.ui.download.DownloadItem;
import appcore.lib.base.common.ui.files.FileScanner;
import org.renvaren.app.android.scripture.notifications.NotificationsManager;
import text.model.CaptionStyle;
import text.model.LengthUnit;
import text.model.SourceType;
import text.model.TextAlignment;

import org.renvaren.app.android.common.components.Slider;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.adapter.ImageAdapter;
import org.renvaren.app.android.scripture.audio.AudioFileManager;
import org.renvaren.app.android.scripture.audio.MediaRequest;

/**
 * The picture screen: the selected verses as a caption on one of the app's pictures. The reader picks
 * the picture from a grid, places the caption by touch (its top), by the strip under the picture (its
 * side offset), by the slider (its width) and by pinching (its size), aligns it, and saves or shares the
 * result as a PNG of the picture's size. A picture on the web is downloaded once into the app's pictures;
 * with the audio on, the chapter's audio plays while the picture is shown.
 */
public class PictureFragment extends Fragment {
    ImageView imageView;
    Bitmap displayBitmap;
    Bitmap loadedBitmap;
    Bitmap placeholder;
    GestureDetector gestureDetector;
    ScaleGestureDetector scaleDetector;
    /**
     * The strip's position, 0 to 100; 50 means no side offset (see applySeek).
     */
    int seekPosition = 50;
    boolean selectionPending = true;
    ImageAdapter adapter;
    /**
     * Also the lock that displayImage holds while it sets the base size and the drawn bitmap.
     */
    private final CaptionStyle caption = new CaptionStyle();
    private String text;
    private BookModel book;
    private Passage passage;
    private MediaRequest audioRequest;
    private LoggingMediaPlayer player;
    private float textScale = 1;
    private View swipeStrip;
    private Button center;
    private Button right;
    private Button audio;
    private Button save;

    public static PictureFragment newInstance(String text) {
        PictureFragment fragment = new PictureFragment();
        Bundle arguments = new Bundle();
        // onCreateView reads the caption text back under this key.
        arguments.putString("caption", text);
        fragment.setArguments(arguments);
        return fragment;
    }

    private ReaderSession getSession() {
        return ((ScriptureApplication) requireActivity().getApplication()).getAppHost().getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        text = requireArguments().getString("caption");
        book = getSession().getCurrentBook();
        passage = getSession().getEffectiveChapter();
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // A dark grey 320 by 240 picture stands in until one is loaded, so the caption always has
        // a base size to draw on.
        placeholder = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        placeholder.eraseColor(Color.DKGRAY);
        imageView = new ImageView(requireContext());
        imageView.setContentDescription(text);
        gestureDetector = new GestureDetector(requireContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                textScale = 1;
                refreshDisplay();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(requireContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                textScale *= detector.getScaleFactor();
                refreshDisplay();
                notifyChanged();
                return true;
            }
        });
        View.OnTouchListener drag = new PictureTouchListener(this);
        View.OnTouchListener gestures = new PictureGestureForwarder(this);
        // The gesture forwarder sees every touch first. If it returns false, the drag listener is
        // not called. With more than one finger down the touch is a pinch, not a drag, so the drag
        // listener is skipped.
        imageView.setOnTouchListener((view, event) -> gestures.onTouch(view, event)
                && (event.getPointerCount() > 1 || drag.onTouch(view, event)));
        // Zero height with weight 1: the picture takes the height the strip, slider, buttons and
        // grid leave.
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        swipeStrip = new View(requireContext());
        swipeStrip.setBackgroundColor(Color.LTGRAY);
        swipeStrip.setOnTouchListener(new PictureSwipeTouchListener(this));
        // 48 raw pixels high, not scaled by the display density as the grid's height is.
        layout.addView(swipeStrip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 48));
        Slider slider = new Slider(requireContext());
        slider.setMax(100);
        // The slider's 0 to 100 is the caption's width in percent of the picture's.
        slider.setProgress((int) caption.getLineWidth());
        slider.setOnValueChangeListener(new PictureSeekListener(this));
        layout.addView(slider);

        LinearLayout buttons = new LinearLayout(requireContext());
        center = addButton(buttons, "Picture_Center", new CenterClickListener(this));
        right = addButton(buttons, "Picture_Right", new RightClickListener(this));
        audio = addButton(buttons, "Picture_Audio", new PictureAudioToggleClickListener(this));
        save = addButton(buttons, "Picture_Save", v -> {
            File file = savePicture();
            if (file != null) {
                // A notification is made only when the file was written.
                new NotificationsManager(requireContext(), getSession()).createFileIntent(file.getPath());
            }
        });
        addButton(buttons, "Menu_Share", v -> sharePicture());
        layout.addView(buttons);

        RecyclerView grid = new RecyclerView(requireContext());
        grid.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        adapter = new ImageAdapter(requireContext(), getSession(), getSession().getCatalog().getPictures());
        adapter.setListener(new PictureSelectionListener(this));
        grid.setAdapter(adapter);
        layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Math.round(96 * getResources().getDisplayMetrics().density)));

        // Runs after the buttons exist, since both methods use them. updateAudioState may start
        // the audio at once.
        updateControls();
        updateAudioState();
        displayImage(placeholder);
        return layout;
    }

    private Button addButton(LinearLayout row, String label, View.OnClickListener listener) {
        Button button = new Button(requireContext());
        button.setText(Localizer.INSTANCE.translate(label));
        button.setOnClickListener(listener);
        row.addView(button);
        return button;
    }

    /**
     * Returns the same object as getTextSettings.
     */
    public CaptionStyle getSettings() {
        return caption;
    }

    public CaptionStyle getTextSettings() {
        return caption;
    }

    /**
     * The picture chosen in the grid: Glide loads it from the app's assets, or a web address from the
     * app's pictures, where it is downloaded first and then added to the media store.
     */
    void reloadPictures() {
        String path = caption.getAssetPath();
        // By default the path names a file in the app's assets.
        Uri uri = Uri.parse("file:///android_asset/" + path);
        // A "://" in the path marks a web address.
        if (path.contains("://")) {
            // The local file is named by the address's last path segment, so two addresses that
            // end alike share one file.
            File file = new File(requireContext().getFilesDir(), "pictures/" + Uri.parse(path).getLastPathSegment());
            if (!file.exists()) {
                DownloadItem item = new DownloadItem(path, file);
                PictureDownloadListener listener = new PictureDownloadListener(this);
                android.content.Context context = requireContext().getApplicationContext();
                // Downloads off the main thread and returns at once. When the download fails,
                // nothing more happens and the shown picture stays.
                new Thread(() -> {
                    if (item.download(listener)) {
                        FileScanner.scan(context, file.getPath(), new PictureScanCallback(this, file.getPath()));
                        // On the main thread again, the file now exists, so this call goes
                        // straight on to Glide.
                        imageView.post(this::reloadPictures);
                    }
                }).start();
                return;
            }
            uri = Uri.fromFile(file);
        }
        // Loads without blocking; PictureLoadListener gets the bitmap.
        Glide.with(this).asBitmap().load(uri).listener(new PictureLoadListener(this)).submit();
    }

    /**
     * Shows the named picture of the app.
     */
    void showPicture(String name) {
        caption.setSource(SourceType.ASSETS, name);
        reloadPictures();
    }

    void clearPictureSelection() {
        caption.setSource(SourceType.ASSETS, null);
        loadedBitmap = null;
        displayImage(placeholder);
        notifyChanged();
    }

    /**
     * Shows the picture with the caption on it (from any thread).
     */
    void displayImage(Bitmap picture) {
        // Held so that a call from a loading thread and one from the main thread do not mix one
        // picture's base size with the other's bitmap.
        synchronized (caption) {
            caption.setBaseWidth(picture.getWidth());
            caption.setBaseHeight(picture.getHeight());
            // Draws on a mutable copy, so the loaded picture stays free of captions and can be
            // redrawn with new settings.
            Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
            drawCaption(new Canvas(result));
            displayBitmap = result;
        }
        // The ImageView is changed only on its own thread.
        imageView.post(new PictureBitmapRunnable(this));
    }

    private void drawCaption(Canvas canvas) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor(caption.getColorHex()));
        paint.setTextSize(caption.percentOfBaseHeight(8) * textScale);
        // At least 1, since the layout needs a positive width, even at a width of 0 percent.
        int width = Math.max(1, caption.percentOfBaseWidth(caption.getLineWidth()));
        // RIGHT maps to ALIGN_OPPOSITE, CENTER to ALIGN_CENTER, and anything else to ALIGN_NORMAL,
        // all within the caption's width.
        Layout.Alignment alignment = caption.getHorizontalAlign() == TextAlignment.RIGHT ? Layout.Alignment.ALIGN_OPPOSITE
                : caption.getHorizontalAlign() == TextAlignment.CENTER ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL;
        StaticLayout lines = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).setAlignment(alignment).build();
        canvas.save();
        // The caption box is first centred on the picture, then moved by the side offset. Its top
        // is the top margin.
        canvas.translate((caption.getBaseWidth() - width) / 2f + caption.getHorizontalOffsetPx(caption.getBaseWidth()),
                caption.getTopMarginPx());
        lines.draw(canvas);
        // Undoes the translation so later drawing on the canvas starts at the origin again.
        canvas.restore();
    }

    /**
     * The caption's top for a touch on the picture, in percent of its height.
     */
    int hitTestPicture(int x, int y) {
        // View coordinates, not the bitmap's. For y = 300 on a view 600 high this gives 50. The
        // max keeps a view not yet laid out from dividing by zero. x is not used.
        return y * 100 / Math.max(1, imageView.getHeight());
    }

    int seekPositionFor(int x) {
        // For x = 270 on a strip 1080 wide this gives 25, which applySeek turns into an offset of
        // -25 percent.
        return x * 100 / Math.max(1, swipeStrip.getWidth());
    }

    /**
     * The caption's side offset from the strip's position (50 is the middle).
     */
    void applySeek(int position) {
        // 0 gives -50, 50 gives 0, and 100 gives +50 percent.
        caption.setHorizontalOffset(LengthUnit.PERCENT, position - 50);
    }

    void updateViewport() {
        // Sets the base size without redrawing.
        Bitmap picture = loadedBitmap != null ? loadedBitmap : placeholder;
        caption.setBaseWidth(picture.getWidth());
        caption.setBaseHeight(picture.getHeight());
    }

    void refreshDisplay() {
        displayImage(loadedBitmap != null ? loadedBitmap : placeholder);
    }

    void updatePicture() {
        refreshDisplay();
    }

    /**
     * The caption's width, in percent of the picture's.
     */
    void applySliderValue(Slider slider, int value) {
        caption.setLineWidth(value);
        refreshDisplay();
    }

    /**
     * The picture without the section's audio.
     */
    void resetPicture() {
        // Does nothing when no audio plays, so it can be called at any time.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Plays the section's audio while the picture is shown.
     */
    void showSectionPicture(Section section, String path) {
        // Releases any earlier player first, so at most one plays.
        resetPicture();
        player = new LoggingMediaPlayer();
        try {
            getAudioManager().openAudio(player, book, section);
        } catch (IOException | RuntimeException e) {
            Log.e("PictureFragment", "The audio " + path + " cannot be played", e);
            // Releases the player that failed to open.
            resetPicture();
            return;
        }
        // Keeps the request of this moment, so the completion ends this request even if
        // audioRequest is replaced later.
        MediaRequest request = audioRequest;
        // The request's end reaches PictureAudioListener, which releases the player.
        player.setOnCompletionListener(mp -> request.getListener().onRequestEnd(request));
        player.start();
    }

    private AudioFileManager getAudioManager() {
        return ((ScriptureApplication) requireActivity().getApplication()).getAudioManager();
    }

    void updateControls() {
        center.setSelected(caption.getHorizontalAlign() == TextAlignment.CENTER);
        right.setSelected(caption.getHorizontalAlign() == TextAlignment.RIGHT);
    }

    /**
     * The audio button shows whether the chapter's audio goes with the picture; on, it plays.
     */
    void updateAudioState() {
        audio.setSelected(caption.isEnabled());
        Section section = book.getSectionFor(passage);
        // Only a section that has audio gets a request. Otherwise any audio playing stops.
        if (caption.isEnabled() && section != null && section.hasAudio()) {
            audioRequest = new MediaRequest(book, getAudioManager().getIndex().lookup(section.getSegment()), section.getSegment(),
                    new PictureAudioListener(this, section), false);
            // Starting the request plays the section's audio right away, through
            // showSectionPicture.
            audioRequest.getListener().onRequestStart(audioRequest);
        } else {
            resetPicture();
        }
    }

    @Override
    public void onDestroyView() {
        // The player is released together with the view.
        resetPicture();
        super.onDestroyView();
    }

    void notifyChanged() {
        // Each change makes saving possible again. savePicture turns it off after a save.
        save.setEnabled(true);
    }

    void onDownloadCancelled() {
        displayImage(placeholder);
    }

    /**
     * Writes the picture with its caption as a PNG in the device's pictures folder and adds it to the media
     * store.
     */
    File savePicture() {
        File file = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES),
                "picture-" + System.currentTimeMillis() + ".png");
        // A failure to create the folder shows up when the file is opened and is handled there.
        file.getParentFile().mkdirs();
        try (OutputStream output = new FileOutputStream(file)) {
            // Saves the last drawn bitmap, caption included. onCreateView has already drawn the
            // placeholder, so there is always one.
            displayBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        } catch (IOException e) {
            Log.e("PictureFragment", "The picture cannot be saved", e);
            return null;
        }
        save.setEnabled(false);
        MediaScannerConnection.scanFile(requireContext(), new String[] { file.getPath() }, new String[] { "image/png" },
                new ImageScanLogger(this));
        return file;
    }

    private void sharePicture() {
        // Each share writes a new file first.
        File file = savePicture();
        if (file != null) {
            // The authority must match the file provider that the app declares.
            Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".file.provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, Localizer.INSTANCE.translate("Share_Via")));
        }
    }
}
