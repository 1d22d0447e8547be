/*
 * Shows one page of a book (a chapter, or the title page when no chapter matches) in a web view,
 * optionally framed by theme-tinted border images and topped by a still or pan-and-zoom picture,
 * and can swap to a text editor for the page's marked-up source. onCreateView reads the book,
 * collection, page and pane indices from the arguments, then either opens the editor or calls
 * refreshLayout, which builds the views and ends in loadChapter to render HTML or a player URL.
 * Script callbacks fill the verse and heading position lists that scrolling, saved positions and
 * scroll-sync reports depend on. selectedElements holds the current selection that bookmarking,
 * highlighting, notes, sharing and copying work from, and onAttach requires the host activity to
 * implement all ten listener interfaces the fragment reports to.
 */
package org.renvaren.app.android.scripture.chapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import app.resources.ResourceProvider;
import lib.app.core.android.common.fragments.FragmentIds;
import lib.app.core.android.common.graphics.GraphicsUtils;
import app.lib.reader.common.book.catalog.Catalog;
import lib.app.core.model.common.config.AnimationType;
import text.model.AudioSource;
import lib.app.core.model.common.config.AudioSourceType;
import lib.app.core.model.common.config.BorderImage;
import lib.app.core.model.common.config.BorderPosition;
import lib.app.core.model.common.config.PageSize;
import lib.app.core.model.common.config.ScreenOrientation;
import lib.app.core.model.common.config.StoryLayout;
import lib.app.core.model.common.config.StoryRect;
import lib.app.core.model.common.config.StyleNames;
import lib.app.core.model.common.config.links.DeepLinkProperty;
import lib.app.core.model.common.config.links.DeepLinks;
import app.style.StyleRule;
import app.json.JsonObject;
import app.json.JsonParser;
import app.text.DateUtils;
import lib.app.core.model.common.util.JsUtils;
import lib.app.core.model.common.util.StringUtils;
import app.video.model.VideoItem;
import app.book.annotation.Annotation;
import app.book.annotation.AnnotationList;
import lib.app.core.model.scripture.annotation.AnnotationManager;
import app.book.annotation.AnnotationType;
import app.book.model.BookCollection;
import app.book.model.BookModel;
import app.book.model.Line;
import lib.app.core.model.scripture.book.PageTimings;
import app.book.model.Passage;
import app.book.model.PassageMarkup;
import app.book.model.Reference;
import app.book.model.Section;
import lib.app.core.model.scripture.display.ContentBuilder;
import app.book.render.LayoutMode;
import lib.app.core.model.scripture.reading.ElementPosition;
import lib.app.core.model.scripture.reading.ElementSelection;
import lib.app.core.model.scripture.reading.PositionList;
import lib.app.core.model.scripture.reading.ScrollPosition;
import lib.app.core.model.scripture.reading.SelectedElement;
import lib.app.core.model.scripture.usfm.reader.UsfmTextParser;

import org.renvaren.app.android.common.components.AnimatedImageView;
import org.renvaren.app.android.common.components.AppWebView;
import org.renvaren.app.android.common.components.OnFontSizeChangedListener;
import org.renvaren.app.android.common.components.OnScreenTapListener;
import org.renvaren.app.android.common.components.OnTextChangedListener;
import org.renvaren.app.android.common.components.ShareHelper;
import org.renvaren.app.android.common.components.TappableImageView;
import org.renvaren.app.android.common.components.TextEditorWrapper;
import org.renvaren.app.android.scripture.AnnotationSaver;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.ReaderJsInterfaceBuilder;
import org.renvaren.app.android.scripture.audio.AudioEventListener;
import org.renvaren.app.android.scripture.audio.AudioSearchTask;
import org.renvaren.app.android.scripture.audio.AudioState;
import org.renvaren.app.android.scripture.audio.MediaRequest;
import org.renvaren.app.android.scripture.components.UsfmEditor;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.Transition;
import com.flaviofaria.kenburnsview.TransitionGenerator;

import widget.panzoom.animation.RectMath;

/**
 * The gesture callbacks below all return false so touches are never consumed here; double taps go
 * to ChapterTapListener. The transition listener only pauses the animated picture when a
 * transition ends.
 */
public class ChapterFragment extends BaseFragment implements
    GestureDetector.OnGestureListener,
    KenBurnsView.TransitionListener {
  /**
   * Assigned from the library in loadChapter, and only when the page is not text-only; sharing and
   * note creation read it afterwards.
   */
  private ContentBuilder textBuilder;
  /**
   * Static top picture; it is replaced by transitionView when the page layout asks for an
   * animation, and getTopImageView prefers the animated one.
   */
  private TappableImageView topImageView = null;
  private AnimatedImageView transitionView = null;
  /**
   * The page's web view, also returned by getWebView; addVideoPlayer creates a new one on every
   * layout and releaseVideo nulls it, after which hasWebView is false and scripts are dropped.
   */
  private AppWebView videoView;
  private TextEditorWrapper editorWrapper;
	private UsfmEditor editor;
	private Typeface typeface;
  private ViewSwitcher viewSwitcher;
  private TextView configButton = null;
  private String bookId = "";
  private String collectionId = "";
  /**
   * Position in the page list before the adjustments made in getCurrentChapter for reversed order
   * and a title page; -1 until onCreateView reads the arguments.
   */
  private int pageIndex = -1;
  /**
   * 0 for the first pane, anything else for the second; it picks the pane style prefixes, the
   * two-pane margin side and part of the border cache key.
   */
  private int paneIndex = 0;
  /**
   * Null means the title page is shown; getChapterContent and loadChapter fall back to the book's
   * title page in that case.
   */
  private Passage chapter = null;
  /**
   * Font size last pushed to the page or editor; setFontSize compares against it so an unchanged
   * size sends no script.
   */
  private int fontSize = 0;
  private Runnable retryScrollTask;
  private Runnable bookmarkTask;
  /**
   * Ids of the elements the reader has tapped; the order matters because canAddBookmark and
   * toggleBookmark only look at the first one.
   */
  private ElementSelection selectedElements;
  OnScreenTapListener tapListener = null;
  private OnPageLoadedListener pageLoadedListener = null;
  private OnFontSizeChangedListener fontSizeListener = null;
  OnTextChangedListener textChangedListener = null;
  private OnScrollPositionChangedListener scrollListener = null;
	private OnVerseSelectedListener verseListener = null;
	private AudioEventListener audioListener = null;
	OnLayoutListener layoutListener = null;
	private OnSelectedTextListener selectedTextListener = null;
	PopupFragment.OnPopupLinkListener popupLinkListener = null;
  private View rootView;
  private VideoItem lastVideo;
  GestureDetector gestureDetector = null;
  ScaleGestureDetector scaleDetector = null;
  /**
   * Height covered above the web view, subtracted in getViewportHeight when scroll targets are
   * computed.
   */
  private int topOffset = 0;
  private PopupWindow popup;
  /**
   * Web view scale captured when positions are collected or a scroll starts; positions are stored
   * in document units, so scroll pixels are divided by it and positions are multiplied by it.
   */
  private float zoomScale;
  /**
   * Document-space top of each reported element in document order, filled by addVersePosition;
   * null until the first collection.
   */
  private PositionList versePositions;
  private PositionList sectionHeadings;
  /**
   * Time of the last accepted pinch step, used to throttle font changes to one per 100 ms.
   */
  private long lastScaleTime = 0L;
  /**
   * Position id restored from saved state; handlePageLoaded prefers it over the app-wide scroll
   * target.
   */
  private String savedPositionId = null;
  /**
   * Created with the no-argument constructor, so it posts to the looper of the thread that
   * constructs the fragment; the retry scroll and selection reset tasks run through it.
   */
  private Handler handler = new Handler();
  /**
   * Scroll mode from the last highlightVerse call with a non-zero mode; scrollToVerseRange always
   * animates when it is 2.
   */
  private int highlightMode = 0;

  private ImageView topBorder;
  private ImageView rightBorder;
  private ImageView bottomBorder;
  private ImageView leftBorder;
  private ImageView topLeftBorder;
  private ImageView topRightBorder;
  private ImageView bottomRightBorder;
  private ImageView bottomLeftBorder;

  /**
   * Chooses between loading the player URL and HTML content, the interface name ParentProxy, and
   * whether postToPlayer sends anything.
   */
  private boolean isBloomPlayer() {
    BookModel book = getCurrentBook();
    return book.isBloomPlayer();
  }

  /**
   * Each accepted scale event moves the font setting by exactly one step regardless of how far the
   * fingers moved; for example a factor of 1.04 gives 104 and one increase, 0.97 gives 97 and one
   * decrease.
   */
  private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      // Events arriving within 100 ms of the last accepted step are skipped, so a continuous pinch
      // changes the size at most ten times a second.
      if (System.currentTimeMillis() - lastScaleTime > 100) {
        // Truncation means factors between 1.0 and 1.01 give exactly 100, so no size change
        // happens, yet the listener is still notified and the timer reset.
        int zoomFactor = (int) (detector.getScaleFactor() * 100);
        Catalog settings = getConfig();
        if (zoomFactor > 100) {
          settings.increaseFontSize();
          setFontSize(settings.getFontSize());
        } else if (zoomFactor < 100) {
          settings.decreaseFontSize();
          setFontSize(settings.getFontSize());
        }
        fontSizeListener.onFontSizeChanged();
        lastScaleTime = System.currentTimeMillis();
      }
      // Returning true tells the detector the event was handled, so movement during the throttled
      // interval is discarded rather than accumulated into the next factor.
      return true;
    }
  }

  /**
   * The argument keys written here are the ones onCreateView reads back; the fragment id from
   * FragmentIds is stored but not read in this class.
   */
  public static ChapterFragment newInstance(String bookId, String collectionId, int pageIndex, int paneIndex) {
    ChapterFragment fragment = new ChapterFragment();

    Bundle args = new Bundle();
    args.putInt("fragment-id", FragmentIds.next());
    args.putString("book-id", bookId);
    args.putString("book-collection-id", collectionId);
    args.putInt("page-index", pageIndex);
    args.putInt("pane-index", paneIndex);
    fragment.setArguments(args);
    return fragment;
  }

  private void replaceColor(Bitmap bitmap, int color, int newColor, int fuzz) {
    GraphicsUtils.replaceColor(bitmap, color, newColor, fuzz);
  }

  /**
   * Border images are drawn for a design page size and scaled by the ratio of screen size to page
   * size. In portrait with a wider-than-tall page the page sides are swapped; for example a 800 by
   * 600 page on a 600 by 1000 screen gives widthRatio 600/600 = 1 and heightRatio 1000/800 = 1.25.
   */
  private void updateBorders() {
    if (!shouldShowBorders())
      return;
    PageSize pageLayout = getConfig().getPageSize();
    int pageHeight = pageLayout.getHeight();
    int pageWidth = pageLayout.getWidth();
    float widthRatio;
    float heightRatio;
    if (isPortrait() && pageHeight < pageWidth) {
      widthRatio = (float)getScreenWidth() / (float)pageHeight;
      heightRatio = (float)getScreenHeight() / (float)pageWidth;
    } else {
      widthRatio = (float)getScreenWidth() / (float)pageWidth;
      heightRatio = (float)getScreenHeight() / (float)pageHeight;
    }

    // Mode 1 scales only height (edges stretch across by layout weight), mode 2 only width (sides
    // stretch vertically), mode 3 both (corners).
    loadBorderImage(BorderPosition.TOP, 1, widthRatio, heightRatio);
    loadBorderImage(BorderPosition.TOP_LEFT, 3, widthRatio, heightRatio);
    loadBorderImage(BorderPosition.TOP_RIGHT, 3, widthRatio, heightRatio);
    loadBorderImage(BorderPosition.LEFT, 2, widthRatio, heightRatio);
    loadBorderImage(BorderPosition.RIGHT, 2, widthRatio, heightRatio);
    loadBorderImage(BorderPosition.BOTTOM, 1, widthRatio, heightRatio);
    loadBorderImage(BorderPosition.BOTTOM_LEFT, 3, widthRatio, heightRatio);
    loadBorderImage(BorderPosition.BOTTOM_RIGHT, 3, widthRatio, heightRatio);
  }

  /**
   * Loads, tints, scales and applies one border image, caching the tinted drawable in the library
   * image cache so later layouts skip decoding.
   */
  private void loadBorderImage(BorderPosition positionType, int dimensionMode, float widthRatio, float heightRatio) {
    String imagePath = getBorderImagePath(positionType);
    ImageView borderView = getBorderView(positionType);
    // An empty path means no image is configured for this position and orientation, and a null
    // view means the border rows were never built.
    if (!StringUtils.isNotEmpty(imagePath) || borderView == null) {
      return;
    }
    // The key includes the theme and pane because the tint depends on both; for example
    // "a.png_Dark_1" and "a.png_Sepia_1" are cached separately.
    String cacheKey = imagePath + "_" + getConfig().getThemeName() + "_" + paneIndex;
    Drawable cachedDrawable = (Drawable) getLibrary().getImageCache().get(cacheKey);
    if (cachedDrawable != null) {
      scaleBorderImage(borderView, cachedDrawable, dimensionMode, widthRatio, heightRatio);
      setViewBackground(borderView, cachedDrawable);
      return;
    }
    AssetManager assets = getAssetManager();
    // The stream is closed by try-with-resources; on an IOException the view keeps whatever
    // background it had and nothing is cached.
    try (InputStream input = assets.open(imagePath)) {
      Drawable drawable = Drawable.createFromStream(input, null);
      drawable = applyThemeTint(drawable);
      scaleBorderImage(borderView, drawable, dimensionMode, widthRatio, heightRatio);
      setViewBackground(borderView, drawable);
      getLibrary().getImageCache().put(cacheKey, drawable);
    } catch (IOException e) {
      Log.e("Images", "Failed to load border image: " + e.getMessage());
    }
  }

  /**
   * Only the dimensions named by the mode change, any other mode leaves the params as they were;
   * for example an image 40 px high with heightRatio 1.25 becomes 50 px high in mode 1.
   */
  private void scaleBorderImage(ImageView imageView, Drawable drawable, int dimensionMode, float widthRatio, float heightRatio) {
    ViewGroup.LayoutParams params = imageView.getLayoutParams();
    if (dimensionMode == 1) {
      params.height = (int)(drawable.getIntrinsicHeight() * heightRatio);
    } else if (dimensionMode == 2) {
      params.width = (int)(drawable.getIntrinsicWidth() * widthRatio);
    } else if (dimensionMode == 3) {
      params.width = (int)(drawable.getIntrinsicWidth() * widthRatio);
      params.height = (int)(drawable.getIntrinsicHeight() * heightRatio);
    }
    imageView.setLayoutParams(params);
  }

  /**
   * Recolours a mutable ARGB_8888 copy so the decoded bitmap is left as it was. Sepia maps white
   * to the background and black to the theme text colour; any other theme except Dark only maps
   * white to the background.
   */
  private Drawable applyThemeTint(Drawable drawable) {
    String theme = getConfig().getThemeName();
    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap()
        .copy(Bitmap.Config.ARGB_8888, true);
    if (theme.equals("Sepia")) {
      replaceColor(bitmap, Color.WHITE, getBackgroundColor(), 20);
      int textColor = GraphicsUtils.parseColor(
          getConfig().getColorScheme().getColor("TextColor", theme),
          Color.BLACK);
      replaceColor(bitmap, Color.BLACK, textColor, 20);
    } else if (theme.equals("Dark")) {
      // Dark first maps white to a fixed gray instead of straight to the background, so the
      // following black-to-text replacement with fuzz 20 cannot also catch those pixels when the
      // background is near black; the exact gray is then mapped to the background with fuzz 0.
      int grayColor = Color.rgb(197, 198, 199);
      replaceColor(bitmap, Color.WHITE, grayColor, 20);
      int textColor = GraphicsUtils.parseColor(
          getConfig().getColorScheme().getColor("TextColor", theme),
          Color.WHITE);
      replaceColor(bitmap, Color.BLACK, textColor, 20);
      replaceColor(bitmap, grayColor, getBackgroundColor(), 0);
    } else {
      replaceColor(bitmap, Color.WHITE, getBackgroundColor(), 20);
    }
    return new BitmapDrawable(getResources(), bitmap);
  }

  /**
   * Border sets differ per orientation; an empty string is returned when none is configured for
   * the position.
   */
  private String getBorderImagePath(BorderPosition position) {
    ScreenOrientation orientation = isPortrait() ? ScreenOrientation.PORTRAIT : ScreenOrientation.LANDSCAPE;
    BorderImage border = getAppDefinition().getInterfaceConfig().getBorders().getImage(position, orientation);
    return border != null ? border.getFilename() : "";
  }

  /**
   * In two-pane layout each pane uses its own style key, otherwise the shared background key; an
   * unparsable or missing value falls back to white.
   */
  private int getBackgroundColor() {
    Catalog settings = getConfig();
    String prefix = settings.getLayoutMode() == LayoutMode.TWO_PANE ?
        (paneIndex == 0 ? "ui.pane1" : "ui.pane2") : "ui.background";
    String colorString = settings.getStyleValue(prefix, "background-color");
    return GraphicsUtils.parseColor(colorString, Color.WHITE);
  }

  /**
   * In right-to-left layouts the left and right views are swapped so a configured left image sits
   * on the reading-start side; top and bottom are not affected. Returns null until the border rows
   * have been built.
   */
  private ImageView getBorderView(BorderPosition position) {
    ImageView result = null;
    boolean isRtl = isRightToLeft();
    switch (position) {
      case TOP:
        result = topBorder;
        break;
      case LEFT:
        if (isRtl) {
          result = rightBorder;
        } else {
          result = leftBorder;
        }
        break;
      case RIGHT:
        if (isRtl) {
          result = leftBorder;
        } else {
          result = rightBorder;
        }
        break;
      case BOTTOM:
        result = bottomBorder;
        break;
      case TOP_RIGHT:
        if (isRtl) {
          result = topLeftBorder;
        } else {
          result = topRightBorder;
        }
        break;
      case TOP_LEFT:
        if (isRtl) {
          result = topRightBorder;
        } else {
          result = topLeftBorder;
        }
        break;
      case BOTTOM_RIGHT:
        if (isRtl) {
          result = bottomLeftBorder;
        } else {
          result = bottomRightBorder;
        }
        break;
      case BOTTOM_LEFT:
        if (isRtl) {
          result = bottomRightBorder;
        } else {
          result = bottomLeftBorder;
        }
        break;
    }
    return result;
  }

  /**
   * While positionsLoading is true, getPositionId and getCurrentScrollPosition return null and
   * scrollToTarget does nothing, so this is the public way to clear the flag.
   */
  public void resetZoomFlag() {
    positionsLoading = false;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      tapListener = (OnScreenTapListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnScreenTapListener");
    }
    try {
      scrollListener = (OnScrollPositionChangedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnScrollPositionChangedListener");
    }
    try {
      pageLoadedListener = (OnPageLoadedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnPageLoadedListener");
    }
    try {
      fontSizeListener = (OnFontSizeChangedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnFontSizeChangedListener");
    }
    try {
      textChangedListener = (OnTextChangedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnTextChangedListener");
    }
    try {
      popupLinkListener = (PopupFragment.OnPopupLinkListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnPopupLinkListener");
    }
    try {
      verseListener = (OnVerseSelectedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnVerseSelectedListener");
    }
    try {
      audioListener = (AudioEventListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnAudioEventListener");
    }
    try {
      layoutListener = (OnLayoutListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnLayoutListener");
    }
    try {
      selectedTextListener = (OnSelectedTextListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnSelectedTextListener");
    }
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Log.i("Configuration", "Configuration changed");
    BookModel book = getCurrentBook();
    if (BookModel.isPictureStory(book)) {
      refreshLayout();
    }
  }

  /**
   * Replaces the list with an empty one and runs a script that walks ids s1, s2, s3 and so on,
   * reporting each heading's document-space top and bottom; the walk stops at the first missing
   * id, so with no s3 a later s4 is never reported.
   */
  private void collectSectionHeadings() {
    sectionHeadings = new PositionList();
    evaluateScript("(function getSectionHeadingPositions() { var i = 1; var el = document.getElementById('s' + i); var yTop = 0; var yBottom = 0; while (el) {  var rect = el.getBoundingClientRect();  if (rect) {    yTop    = rect.top + window.pageYOffset;    yBottom = rect.bottom + window.pageYOffset;    JsInterface.addSectionHeadingPosition('s' + i, yTop, yBottom);   }  i++;  el = document.getElementById('s' + i); } })()");
    sectionsStale = false;
  }

  /**
   * Set by setFontSize because reflowed text moves every heading; scrollToVerse recollects when it
   * is true.
   */
  private boolean sectionsStale = false;
  private boolean versesStale = false;
  private boolean positionsLoading = false;

  /**
   * The builder is given this fragment, so the object the page calls through reaches the
   * fragment's public callbacks such as addVersePosition and onBloomPlayerMessage.
   */
  private Object buildJsInterface() {
    ReaderJsInterfaceBuilder builder = (ReaderJsInterfaceBuilder) getAppInstance().getJsInterfaceBuilder();
    return builder.build(getActivity(), this);
  }

  /**
   * Skipped until the web view is ready. The scale is captured at the same time as the positions
   * so they can be converted later, and positionsLoading blocks position lookups until the
   * script's finishing callback.
   */
  private void collectVersePositions() {
    if (hasWebView() && getWebView().isReady()) {
      zoomScale = getWebView().getScale();
      versePositions = new PositionList();
      positionsLoading = true;
      versesStale = false;
      // Reports every div with a non-empty id in document order, using rect.top plus pageYOffset
      // so the value is independent of the current scroll.
      evaluateScript("(function getVersePositions() { var nodes = document.getElementsByTagName('div'); var yTop = 0; var yBottom = 0; var i; for (i = 0; i < nodes.length; i++) {   var id = nodes[i].id;   if (id != '') {     var rect = nodes[i].getBoundingClientRect();     if (rect) {      yTop    = rect.top + window.pageYOffset;       yBottom = rect.bottom + window.pageYOffset;       JsInterface.addVersePosition(id, yTop, yBottom);     }  }}JsInterface.finishedUpdatingVersePositions(); })()");
    }
  }

  /**
   * The web view is removed with everything else in the main container and then released; the
   * config button lives in the outer frame, so it is removed separately.
   */
  private void clearViews(ViewGroup topContainer, ViewGroup mainContainer) {
    if (mainContainer != null) {
      mainContainer.removeAllViews();
      releaseVideo();
    }
    if (topContainer != null && configButton != null) {
      topContainer.removeView(configButton);
    }
  }

  /**
   * The button appears only when there is more than one collection and the primary collection
   * enables it; it shows the current collection's name, and END gravity puts it on the trailing
   * side in right-to-left layouts.
   */
  private void addConfigButton(FrameLayout parentFrame) {
    boolean enabled = getAppDefinition().getPrimaryCollection().getOptions().getBoolean("layout-show-config-button");
    int collectionCount = appDefinition.getCollections().size();
    if (collectionCount > 1 && enabled) {
      configButton = new TextView(getActivity());
      configButton.setPadding(12, 3, 12, 3);
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.WRAP_CONTENT,
          FrameLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.setMargins(0, dpToPx(2), dpToPx(4), 0);
      layoutParams.gravity = Gravity.TOP | Gravity.END;
      configButton.setLayoutParams(layoutParams);
      updateConfigButton();
      BookCollection bookCollection = getCurrentCollection();
      if (bookCollection != null) {
        String title = bookCollection.getDisplayName();
        configButton.setText(title);
      }
      parentFrame.addView(configButton);
      configButton.setOnClickListener(new ConfigButtonClickListener(this));
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    releaseVideo();
    super.onDestroyView();
  }

  /**
   * Continues only for the page that is currently the effective chapter. The first pane compares
   * passage objects by identity, while the second compares chapter numbers, so a different passage
   * object with the same number still counts; a title page gives 0 on both sides.
   */
  final void handlePageLoaded() {
    syncState();
    int chapterIndex = chapter != null ? chapter.getChapterNumber() : 0;
    Reference ref = new Reference(collectionId, bookId, chapterIndex);
    Log.i("App", "Page loaded: " + ref.format());
    boolean shouldProcess = false;
    if (paneIndex == 0) {
      shouldProcess = chapter == getAppDefinition().getEffectiveChapter();
    } else if (paneIndex == 1) {
      int chap = chapter != null ? chapter.getChapterNumber() : 0;
      int chap2 = getAppDefinition().getEffectiveChapter() != null ? getAppDefinition().getEffectiveChapter().getChapterNumber() : 0;
      shouldProcess = chap == chap2;
    }
    if (!shouldProcess) {
      return;
    }
    resumeVideo();
    pageLoadedListener.onPageLoaded();
    // A position restored from saved state wins over the app-wide scroll target.
    String positionId = savedPositionId;
    if (positionId == null) {
      positionId = getAppDefinition().getScrollToPosition();
    }
    if (StringUtils.isNotEmpty(positionId)) {
      String verseRef = resolveVerse(positionId);
      log("Scroll to verse: " + verseRef);
      log("Verse highlighting: " + StringUtils.booleanToString(getConfig().isVerseHighlighting()));
      // Highlighting is one-shot: the flag is cleared after the first use, so later page loads
      // only scroll. The highlight is applied instantly with scroll mode 1 and then faded toward
      // the configured fade value over 3000 ms.
      if (getConfig().isVerseHighlighting()) {
        String highlightColor = getHighlightColor();
        highlightVerse(verseRef, highlightColor, 1, true);
        getConfig().setVerseHighlighting(false);
        if (StringUtils.isNotEmpty(highlightColor)) {
          String fadeValue = getConfig().getHighlightFadeValue();
          fadeElement(verseRef, highlightColor, fadeValue, "");
        }
      } else {
        scrollToVerse(verseRef);
      }
    }
    searchForAudio();
  }

  /**
   * Recollects positions when missing or stale, stores the current scroll, and forwards the
   * derived position only when lastScrollTime is within the last second, so scroll changes long
   * after it are not reported.
   */
  final void handleScrollChanged() {
    if (versePositions == null || versesStale) {
      collectVersePositions();
    }
    if (hasWebView()) {
      scrollY = getWebView().getScrollYPosition();
      if (wasRecentlyScrolled()) {
        ScrollPosition position = getCurrentScrollPosition();
        if (position != null) {
          scrollListener.onScrollPositionChanged(position, collectionId);
        }
      }
    }
  }

  private String getHighlightColor() {
    return getConfig().getStyleValue("highlighting", "background-color");
  }

  @Override
  public void onPause() {
    log("onPause");
    syncState();
    pauseAll();
    pausePlayer();
    super.onPause();
  }

  @Override
  public void onResume() {
    log("onResume");
    super.onResume();
    resumeVideo();
    resumePlayer();
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    saveState(outState);
    outState.putBoolean("state-text-hidden", isTextHidden());
  }

  /**
   * Nothing is saved at scroll 0, so a restored page starts at the top; nothing is saved either
   * while positions are unavailable, because getPositionId then returns null.
   */
  private void saveState(Bundle inOutBundle) {
    if (scrollY > 0) {
      String positionId = getPositionId(true);
      if (StringUtils.isNotEmpty(positionId)) {
        inOutBundle.putString("state-current-position-id", positionId);
        Log.d("ChapterFragment", "Save position: " + positionId);
      }
    }
  }

  /**
   * Scripts are silently dropped when there is no web view, for example on a text-only page or
   * after releaseVideo.
   */
  private void evaluateScript(String js) {
    if (hasWebView()) {
      getWebView().runJavaScript(js);
    }
  }

  /**
   * Converts scroll pixels to document units and looks 10 units above the top; for example scrollY
   * 900 at scale 1.5 gives 600, so the lookup is at 590. Returns null until positions exist with a
   * positive scale and are not loading.
   */
  private String getPositionId(boolean atHeaderTop) {
    if (zoomScale <= 0.0F || versePositions == null || positionsLoading) {
      return null;
    } else {
      int topHeaderHeight = 10;
      int scaledY = (int)((float)scrollY / zoomScale);
      return versePositions.findIdAt(scaledY - topHeaderHeight, atHeaderTop);
    }
  }

  /**
   * Returns null when positions are unavailable, atTop true at scroll 0, and otherwise the first
   * verse below the top plus how far the top sits between it and the element before. Example:
   * verse 3 at 500, verse 4 at 620, scrollY 840 at scale 1.5 gives 560, so the next id is verse 4
   * and the percent is (620 - 560) * 100 / 120 = 50.
   */
  private ScrollPosition getCurrentScrollPosition() {
    ElementPosition previous = null;
    ScrollPosition position;
    if (zoomScale > 0.0F && versePositions != null && !positionsLoading) {
      position = new ScrollPosition();
      if (scrollY > 0) {
        position.setAtTop(false);
        int scaledY = (int)((float)scrollY / zoomScale);
        // find the first verse below the top of the view and how far the view is between it and the one before
        for (ElementPosition current : versePositions) {
          // Only verse ids qualify as next, but any reported element, such as a heading div, can
          // become previous.
          if (current.getY() > scaledY - 10 && StringUtils.isVerseId(current.getId())) {
            position.setNextId(current.getId());
            if (previous != null) {
              position.setPreviousId(previous.getId());
              int gap = current.getY() - previous.getY();
              if (gap != 0) {
                position.setPercent((current.getY() - scaledY) * 100 / gap);
                return position;
              }
            }
            return position;
          }
          previous = current;
        }
        // No verse lies below the top, so the position is returned with atTop false and no ids.
        return position;
      }
      position.setAtTop(true);
    } else {
      position = null;
    }
    return position;
  }

  private ImageView getTopImageView() {
    return transitionView == null ? topImageView : transitionView;
  }


  /**
   * The text comes from the content builder for the current selection, then the optional share
   * message on its own line, then, when deep links are enabled and the link domain is set, a link
   * whose ref value is the formatted reference with pipe separators turned into slashes.
   */
  private String buildShareText() {
    BookCollection bookCollection = getCurrentCollection();
    BookModel book = getCurrentBook();
    String shareText = textBuilder.getShareText(bookCollection, book, chapter, selectedElements);
    String shareMessage = getCurrentCollection().getOptions().getString("copy-share-message");
    if (StringUtils.isNotEmpty(shareMessage)) {
      shareText = shareText + "\n" + shareMessage;
    }
    DeepLinks shareLink = getAppDefinition().getInterfaceConfig().getDeepLinks();
    if (shareLink.isEnabled()) {
      String linkDomain = shareLink.getProperties().get(DeepLinkProperty.BRANCH_LINK_DOMAIN).getValue();
      if (StringUtils.isNotEmpty(linkDomain)) {
        Reference currentRef = getCurrentReference();
        String refString = currentRef.format().replace("|", "/");
        shareText = shareText + "\n" + linkDomain + "?ref=" + refString;
      }
    }
    return shareText;
  }

  /**
   * Page links arrive URL-decoded and are dispatched on their prefix; the numeric suffixes are
   * parsed with Integer.parseInt, so a non-numeric suffix throws NumberFormatException.
   * linkHandled is set after every branch, including URLs that match nothing.
   */
  final void handleLink(String url) {
    String decodedUrl = StringUtils.urlDecode(url);
    BookCollection collection = getCurrentCollection();
    String reference = null;
    if (decodedUrl.startsWith("SELECT-")) {
      // 7 and 9 are the lengths of the SELECT- and DESELECT- prefixes.
      selectElement(decodedUrl.substring(7));
    } else if (decodedUrl.startsWith("DESELECT-")) {
      deselectElement(decodedUrl.substring(9));
    } else if (decodedUrl.startsWith("A-")) {
      reference = decodedUrl.substring(2);
      audioListener.onPathChanged(reference);
    } else if (decodedUrl.startsWith("B-")) {
      // A bookmark link carries the index of the annotation in the markup list, the same index
      // toggleBookmark passed to the page, and selects the bookmarked element.
      int index = Integer.parseInt(decodedUrl.substring(2));
      Annotation annotation = getChapterContent().getAnnotations().get(index);
      clearSelectedElements();
      selectedElements.addElement(annotation.getElementId());
      canAddBookmark();
      selectElements(annotation.getElementId());
    } else if (decodedUrl.startsWith("F-")) {
      int index = Integer.parseInt(decodedUrl.substring(2));
      popupLinkListener.onFootnoteLink(collection, index, getChapterContent());
    } else if (decodedUrl.startsWith("E-")) {
      int index = Integer.parseInt(decodedUrl.substring(2));
      popupLinkListener.onEndnoteLink(collection, index, getChapterContent());
    } else if (decodedUrl.startsWith("G-")) {
      // The first integer in the link picks the collection and the last picks the entry; an
      // out-of-range collection index is ignored.
      int collectionIndex = StringUtils.getFirstInteger(decodedUrl);
      int bookIndex = StringUtils.getLastInteger(decodedUrl);
      if (collectionIndex < getAppDefinition().getCollections().size()) {
        BookCollection glossaryCollection = getAppDefinition().getCollections().get(collectionIndex);
        popupLinkListener.onGlossaryLink(glossaryCollection, bookIndex);
      }
    } else if (decodedUrl.startsWith("I-")) {
      int index = Integer.parseInt(decodedUrl.substring(2));
      popupLinkListener.onIllustrationLink(index, getChapterContent());
    } else if (decodedUrl.startsWith("N-")) {
      int index = Integer.parseInt(decodedUrl.substring(2));
      Annotation annotation = getChapterContent().getAnnotations().get(index);
      popupLinkListener.onNoteLink(annotation);
    } else if (decodedUrl.startsWith("X-")) {
      int index = Integer.parseInt(decodedUrl.substring(2));
      popupLinkListener.onCrossReferenceLink(collection, index, getChapterContent());
    } else if (decodedUrl.startsWith("R-")) {
      int index = Integer.parseInt(decodedUrl.substring(2));
      Reference ref = getChapterContent().getReference(index);
      popupLinkListener.onReferenceLink(collection, ref, 0);
    } else if (decodedUrl.startsWith("V-")) {
      reference = decodedUrl.substring(2);
      verseListener.onVerseSelected(reference);
    } else if (decodedUrl.startsWith("VIDEO-")) {
      // VIDEO- is distinct from V- because its second character is I, so the earlier V- branch
      // never takes these links.
      int index = Integer.parseInt(decodedUrl.substring(6));
      playVideoAt(index);
    } else {
      Intent intent;
      // The fallback checks the raw URL, not the decoded one: web and mail links open a viewer,
      // tel: opens the dialer and anything else is ignored.
      if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("mailto:")) {
        if (url.startsWith("tel:")) {
          intent = new Intent(Intent.ACTION_DIAL);
          intent.setData(Uri.parse(url));
          getActivity().startActivity(intent);
        }
      } else {
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        getActivity().startActivity(intent);
      }
    }
    linkHandled = true;
  }

  /**
   * Indexes beyond the marker list are ignored; the chosen video is remembered so replayVideo can
   * play it again.
   */
  private void playVideoAt(int index) {
    List<VideoItem> videos = getChapterContent().getMarkers();
    if (index < videos.size()) {
      VideoItem video = getChapterContent().getMarkers().get(index);
      lastVideo = video;
      if (video.isLocal()) {
        playVideo(video);
      } else if (video.isOnline()) {
        openVideo(video);
      }
    }
  }

  /**
   * The audio source is looked up by the video's title. Asset sources play the asset file
   * directly; folder and download sources play an existing local copy or start a download task; a
   * missing source or any other type plays nothing. The page element id is VIDEO plus the marker
   * index, so the third marker plays in VIDEO2.
   */
  void playVideo(VideoItem video) {
    AudioSource source = getConfig().getAudioSources().getById(video.getTitle());
    AudioSourceType sourceType = source != null ? source.getType() : AudioSourceType.NONE;
    String filePath = null;
    switch (sourceType) {
      case ASSETS:
        filePath = video.getAssetFilename();
        break;
      case FOLDER:
      case DOWNLOAD:
        if (hasPermissionFor(source, 202)) {
          getAudioManager().getVideoPath(video); // a video already in its folder
          if (video.isDownloaded()) {
            String videoPath = video.getLocalPath();
            if (StringUtils.isNotEmpty(videoPath)) {
              filePath = "file://" + videoPath;
            }
          }
          if (StringUtils.isEmpty(filePath)) {
            VideoRequestListener listener = new VideoRequestListener(this);
            MediaRequest params = new MediaRequest(source, video);
            BaseFragment.DownloadMediaTask playTask = new BaseFragment.DownloadMediaTask(params, listener);
            playTask.execute();
          }
        }
        break;
      default:
        break;
    }
    if (StringUtils.isNotEmpty(filePath)) {
      String videoId = "VIDEO" + getChapterContent().getMarkers().indexOf(video);
      evaluateScript("playVideoFile('" + videoId + "', '" + filePath + "')");
    }
  }

  /**
   * Uses the title page's markup when no chapter is set, so link indexes on the title page resolve
   * against it.
   */
  private PassageMarkup getChapterContent() {
    Passage passage = chapter;
    if (passage == null) {
      passage = getCurrentBook().getTitlePage();
    }
    return passage.getMarkup();
  }

  /**
   * MP4 videos play their URL in the page directly; other URLs are converted to an embed URL using
   * the configured options and played as online video.
   */
  void openVideo(VideoItem video) {
    if (canPlayVideoInline()) {
      String videoId = "VIDEO" + getChapterContent().getMarkers().indexOf(video);
      String url;
      String prefix;
      if (video.isMp4()) {
        url = video.getUrl();
        prefix = "playVideoFile('" + videoId + "', '" + url + "')";
      } else {
        url = VideoItem.toEmbedUrl(video.getUrl(), true, getConfig().getVideoEmbedOptions());
        prefix = "playOnlineVideo('" + videoId + "', '" + url + "')";
      }
      evaluateScript(prefix);
    } else {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(video.getUrl()));
      getActivity().startActivity(intent);
    }
  }

  private boolean canPlayVideoInline() {
    return true;
  }

  /**
   * Searches at most once per book: the cache flag is set before the audio manager is checked, so
   * a missing manager does not cause a retry. It only searches when audio is off, some section is
   * valid and the book has one of the three listed source types.
   */
  private void searchForAudio() {
    BookModel book = getCurrentBook();
    AudioState audioState = getAudioState();
    boolean spawnSearchTask = false;
    if (audioState == AudioState.OFF && book.anySectionValid() && !book.getCache().getBoolean("searched-for-audio", false)) {
      AudioSourceType audioLocation = AudioSourceType.FCBH;
      if (book.hasAudioSource(audioLocation) || book.hasAudioSource(AudioSourceType.DOWNLOAD) || book.hasAudioSource(AudioSourceType.FOLDER)) {
        spawnSearchTask = true;
      }
    }
    if (spawnSearchTask) {
      book.getCache().putBoolean("searched-for-audio", true);
      if (getAudioManager() != null) {
        AudioSearchTask searchTask = new AudioSearchTask();
        searchTask.setFileManager(getAudioManager());
        searchTask.setSearchContext(getAppDefinition());
        searchTask.setBook(book);
        searchTask.execute();
      }
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser)
      syncFontSize();
  }

  private void syncFontSize() {
    Catalog settings = getConfig();
    if (settings != null) {
      int newSize = settings.getFontSize();
      if (fontSize != newSize) {
        setFontSize(newSize);
      }
    }
  }

  /**
   * Styles the button from its pane's name style; the background falls back to the page background
   * and the border to light gray, with a 6 px corner radius and a 1 dp stroke.
   */
  private void updateConfigButton() {
    if (configButton != null) {
      String paneKey = paneIndex == 0 ? "ui.pane1.name" : "ui.pane2.name";
      applyTextStyle(getAppDefinition(), configButton, paneKey, getActivity());
      int backgroundColor = GraphicsUtils.parseColor(
          getConfig().getStyleValue(paneKey, "background-color"), getBackgroundColor());
      String borderColorStr = getConfig().getStyleValue(paneKey, "border-color");
      int borderColor = GraphicsUtils.parseColor(borderColorStr, Color.LTGRAY);
      GradientDrawable background = new GradientDrawable();
      background.setColor(backgroundColor);
      float radius = 6.0F;
      background.setCornerRadius(radius);
      int strokeWidth = dpToPx(1);
      background.setStroke(strokeWidth, borderColor);
      setViewBackground(configButton, background);
    }
  }

  @SuppressLint({"NewApi"})
  private void setViewBackground(View view, Drawable drawable) {
    int sdkInt = Build.VERSION.SDK_INT;
    if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
      view.setBackground(drawable);
    } else {
      view.setBackgroundDrawable(drawable);
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    initFragment();
    Bundle arguments = getArguments();
    if (arguments != null) {
      bookId = arguments.getString("book-id");
      collectionId = arguments.getString("book-collection-id");
      pageIndex = arguments.getInt("page-index", 0);
      paneIndex = arguments.getInt("pane-index", 0);
    }
    initServices();
    log("onCreateView");
    selectedElements = new ElementSelection();
    if (savedInstanceState != null) {
      savedPositionId = savedInstanceState.getString("state-current-position-id");
      textHidden = savedInstanceState.getBoolean("state-text-hidden");
    }
    rootView = inflater.inflate(R.layout.fragment_chapter, container, false);
    viewSwitcher = rootView.findViewById(R.id.viewSwitcher);
    if (hasAppDefinition()) {
      if (getAppDefinition().isEditMode() && appDefinition.getEffectiveChapter() == getCurrentChapter()) {
        showEditor();
      } else {
        refreshLayout();
      }
    }
    // The runnables are created after layout since they are only posted later, by scrollToVerse
    // and toggleBookmark.
    retryScrollTask = new RetryScrollRunnable(this);
    bookmarkTask = new ResetSelectionRunnable(this);
    return rootView;
  }

  public void setTopOffset(int topOffset) {
    this.topOffset = topOffset;
  }

  /**
   * Advances the view switcher away from the viewer, then wires the editor and fills it with the
   * page's source.
   */
  public void showEditor() {
    viewSwitcher.showNext();
    initEditor();
  }

  private void initEditor() {
    editor = rootView.findViewById(R.id.editor);
    editorWrapper = new TextEditorWrapper(editor);
    editor.addTextChangedListener(new EditorTextWatcher(this));
    typeface = ResourceProvider.INSTANCE.getTypeface(getAppDefinition(), "body", getAppInstance());
    loadEditorText();
  }

  /**
   * Rebuilds the page's source as marked-up text. For the title page it joins the book headers,
   * the extra elements and the title page lines; for the first page of a book without a title page
   * the headers and extras come before the chapter lines. History is cleared afterwards so undo
   * cannot return to the empty editor.
   */
  private void loadEditorText() {
    StringBuilder content = new StringBuilder();
    BookModel book = getCurrentBook();
    ResourceProvider.INSTANCE.applyStyle(appDefinition, editor, "body", this.typeface);
    if (book != null) {
      chapter = getCurrentChapter();
      if (book.hasTitlePage() && chapter == null) {
        List<Line> frontMatterLines = book.getBookHeaders();
        appendLines(frontMatterLines, content);
        frontMatterLines = book.getExtraElements();
        appendLines(frontMatterLines, content);
        Passage specialPage = book.getTitlePage();
        frontMatterLines = specialPage.getLines();
        appendLines(frontMatterLines, content);
      } else if (chapter != null) {
        if (!book.hasTitlePage() && chapter == book.getFirstPage()) {
          List<Line> prefaceLines = book.getBookHeaders();
          appendLines(prefaceLines, content);
          prefaceLines = book.getExtraElements();
          appendLines(prefaceLines, content);
        }
        Passage chapterContent = chapter;
        List<Line> chapterLines = chapterContent.getLines();
        appendLines(chapterLines, content);
      }
      fontSize = getConfig().getFontSize();
      // The editor uses scale-independent pixels while the web page uses CSS px for the same
      // number.
      editor.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
      editor.setText(content.toString());
      editor.highlightSyntax();
      editorWrapper.clearHistory();
    }
  }

  /**
   * Each line becomes a backslash, its type, then the value and text each preceded by a space when
   * non-empty; for example type v, value 3 and text "In the" give "\v 3 In the", while a type p
   * line with neither gives "\p".
   */
  private void appendLines(List<Line> lines, StringBuilder out) {
    Iterator<Line> lineIterator = lines.iterator();
    while (lineIterator.hasNext()) {
      Line line = lineIterator.next();
      out.append("\\").append(line.getType());
      String arg = line.getValue();
      if (!arg.isEmpty()) {
        out.append(" ").append(arg);
      }
      arg = line.getText();
      if (!arg.isEmpty()) {
        out.append(" ").append(arg);
      }
      out.append("\n");
    }
  }

  /**
   * Rebuild order: clear the old views, add the border rows or a plain web view, add the config
   * button, set up the web view, then load. A text-only page, a landscape picture story, gets no
   * web view, so loadChapter only shows the picture and sets the audio chapter.
   */
  private void refreshLayout() {
    FrameLayout topContainer = rootView.findViewById(R.id.viewerPage);
    LinearLayout mainContainer = rootView.findViewById(R.id.viewerContainer);
    clearViews(topContainer, mainContainer);
    if (!isTextOnly()) {
      if (shouldShowBorders()) {
        addTopBorderRow(mainContainer);
        addMiddleRow(mainContainer);
        addBottomBorderRow(mainContainer);
      } else {
        addVideoPlayer(mainContainer, false);
      }
      addConfigButton(topContainer);
      initWebView();
    }
    loadChapter();
  }

  /**
   * Gestures are created before the touch listener that feeds them, and finishSetup runs last once
   * all settings are applied.
   */
  private void initWebView() {
    AppWebView webView = getWebView();
    setupWebView(webView, getJsInterfaceName());
    int backgroundColor = getBackgroundColor();
    webView.setBackgroundColor(backgroundColor);
    webView.applySettings();
    initGestures();
    webView.setOnTouchListener(new ChapterTouchListener(this));
    if (allowsLongPressSelect()) {
      webView.suppressLongPress();
    }
    webView.finishSetup();
  }

  private void setupWebView(AppWebView webView, String interfaceName) {
    Object jsInterface = buildJsInterface();
    webView.setup(new ChapterPageListener(this), getActivity(), jsInterface, interfaceName);
  }

  /**
   * Returns true when there is no collection or when the collection option is false, and that
   * result decides whether initWebView suppresses long press.
   */
  private boolean allowsLongPressSelect() {
    BookCollection collection = getCurrentCollection();
    return collection == null ? true : !collection.getOptions().getBoolean("bc-allow-long-press-select");
  }

  /**
   * The scale detector is only created when pinch zoom is enabled.
   */
  private void initGestures() {
    gestureDetector = new GestureDetector(getActivity(), this);
    ChapterTapListener l = new ChapterTapListener(this);
    gestureDetector.setOnDoubleTapListener(l);
    if (isPinchZoomEnabled()) {
      scaleDetector = new ScaleGestureDetector(getActivity(), new PinchZoomListener());
    }
  }

  private boolean isPinchZoomEnabled() {
    return isFeatureEnabled("pinch-zoom");
  }

  /**
   * The name the page's scripts call through; the scripts in this class call JsInterface, while
   * player books use ParentProxy.
   */
  private String getJsInterfaceName() {
    return isBloomPlayer() ? "ParentProxy" : "JsInterface";
  }

  /**
   * Highlights are removed from the model for the whole selection first, then from the page one
   * element at a time.
   */
  private void removeHighlights() {
    chapter.removeHighlights(selectedElements);
    Iterator elementIt = selectedElements.iterator();
    while (elementIt.hasNext()) {
      SelectedElement element = (SelectedElement)elementIt.next();
      String elementId = element.getId();
      evaluateScript("removeHighlightingFromElements('" + elementId + "');");
    }
  }

  private void selectElements(String id) {
    if (StringUtils.isNotEmpty(id)) {
      evaluateScript("selectElements('" + id + "');");
    }
  }

  /**
   * Ignored while selection is locked or once the configured maximum is reached. The element is
   * added before canAddBookmark because that check reads the first selected element; if the
   * listener refuses, the element is removed again and never marked on the page.
   */
  private void selectElement(String id) {
    if (!isSelectionLocked()) {
      int MAX_SELECT = getAppFeatures().getInt("annotation-max-select");
      if (selectedElements.size() < MAX_SELECT) {
        selectedElements.addElement(id);
        selectedTextListener.onSelectionCountChanged(paneIndex);
        if (canAddBookmark()) {
          evaluateScript("modifyClassOfElements('" + id + "', 'selected', true);");
        } else {
          selectedElements.removeElement(id);
        }
      }
    }
  }

  /**
   * Emptying the selection also resets the selection state through the listener before the page
   * mark is removed.
   */
  private void deselectElement(String id) {
    if (!isSelectionLocked()) {
      selectedElements.removeElement(id);
      selectedTextListener.onSelectionCountChanged(paneIndex);
      if (selectedElements.isEmpty()) {
        resetSelectionState();
      }
      evaluateScript("modifyClassOfElements('" + id + "', 'selected', false);");
    }
  }

  /**
   * Only the first selected element is checked for an existing bookmark; the decision itself
   * belongs to the listener.
   */
  private boolean canAddBookmark() {
    boolean bookmarkInSelection = false;
    if (!selectedElements.isEmpty()) {
      SelectedElement element = (SelectedElement)selectedElements.get(0);
      AnnotationList annotations = chapter.getAnnotations().filterBookmarks(element.getId());
      if (annotations != null && !annotations.isEmpty()) {
        bookmarkInSelection = true;
      }
    }
    return selectedTextListener.canHighlightSelection(getCurrentCollection(), bookmarkInSelection);
  }

  final void resetSelectionState() {
    selectedTextListener.onSelectionReset();
  }

  /**
   * Height 0 with weight 1 makes this row take the space left between the top and bottom border
   * rows; the side borders wrap their width, set later by scaleBorderImage, and the web view takes
   * the remaining width.
   */
  private void addMiddleRow(LinearLayout parent) {
    LinearLayout horizontal = new LinearLayout(getActivity());
    horizontal.setOrientation(LinearLayout.HORIZONTAL);
    horizontal.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
    horizontal.setGravity(Gravity.CENTER);
    leftBorder = createBorderView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F);
    horizontal.addView(leftBorder);
    addVideoPlayer(horizontal, true);
    rightBorder = createBorderView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F);
    horizontal.addView(rightBorder);
    parent.addView(horizontal);
  }

  /**
   * In two-pane portrait layout a 12 px margin is put on the side facing the other pane: the
   * bottom for pane 0 and the top otherwise.
   */
  private void addVideoPlayer(LinearLayout parentLayout, boolean inFrame) {
    videoView = createWebView();

    videoView.setAllowFullScreen(isFeatureEnabled("video-allow-fullscreen"));
    int backgroundColor = getBackgroundColor();
    videoView.setBackgroundColor(backgroundColor);
    LinearLayout.LayoutParams layoutParams = null;
    int set = 12;
    if (inFrame) {
      layoutParams = new LinearLayout.LayoutParams(0,
          ViewGroup.LayoutParams.MATCH_PARENT,
          1.0F);
    } else {
      layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      LayoutMode paneConfig = getConfig().getLayoutMode();
      if (paneConfig == LayoutMode.TWO_PANE && isPortrait()) {
        if (paneIndex == 0) {
          layoutParams.setMargins(0, 0, 0, set);
        } else {
          layoutParams.setMargins(0, set, 0, 0);
        }
      }
    }
    videoView.setLayoutParams(layoutParams);
    parentLayout.addView(videoView);
  }

  public void pauseAll() {
    pauseVideo();
  }

  /**
   * Player control messages are JSON strings; postToPlayer does nothing for books that are not
   * player books.
   */
  private void resumePlayer() {
    postToPlayer("{\"messageType\":\"control\", \"resume\":true}");
  }

  private void pausePlayer() {
    postToPlayer("{\"messageType\":\"control\", \"pause\":true}");
  }

  /**
   * The message is posted to the host activity's UI thread rather than sent from the calling
   * thread.
   */
  private void postToPlayer(String messageJson) {
    if (isBloomPlayer()) {
      Activity activity = getHostActivity();
      activity.runOnUiThread(new BloomMessageRunnable(this, messageJson));
    }
  }

  /**
   * The corners wrap their content while the middle edge has weight 1 and stretches across the
   * row.
   */
  private void addBottomBorderRow(LinearLayout parent) {
    LinearLayout horizontal = new LinearLayout(getActivity());
    horizontal.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    horizontal.setLayoutParams(layoutParams);
    bottomLeftBorder = createBorderView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F);
    horizontal.addView(bottomLeftBorder);
    bottomBorder = createBorderView(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
    horizontal.addView(bottomBorder);
    bottomRightBorder = createBorderView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F);
    horizontal.addView(bottomRightBorder);
    parent.addView(horizontal);
  }

  /**
   * FIT_XY stretches the image to whatever size scaleBorderImage assigns.
   */
  private ImageView createBorderView(int width, int height, float weight) {
    ImageView element = new ImageView(getActivity());
    element.setLayoutParams(new LinearLayout.LayoutParams(width, height, weight));
    element.setAdjustViewBounds(true);
    element.setScaleType(ImageView.ScaleType.FIT_XY);
    return element;
  }

  private void addTopBorderRow(LinearLayout parent) {
    LinearLayout horizontal = new LinearLayout(getActivity());
    horizontal.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    horizontal.setLayoutParams(layoutParams);
    topLeftBorder = createBorderView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F);
    horizontal.addView(topLeftBorder);
    topBorder = createBorderView(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
    horizontal.addView(topBorder);
    topRightBorder = createBorderView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F);
    horizontal.addView(topRightBorder);
    parent.addView(horizontal);
  }

  /**
   * The chapter's own image wins; otherwise the book cover is used, including for chapters without
   * an image. Relative names are resolved to an illustration path, and an empty or null name is
   * returned as it is.
   */
  private String resolveTopImagePath() {
    String internalPath = null;
    if (chapter != null && chapter.hasImage()) {
      internalPath = chapter.getImageFilename();
    } else if (getCurrentBook().hasCoverImage()) {
      internalPath = getCurrentBook().getCoverImage();
    }
    return StringUtils.isNotEmpty(internalPath) ? getAppDefinition().getIllustrationPath(internalPath, getCurrentCollection(), getCurrentBook()) : internalPath;
  }

  /**
   * A hidden text page only clears the web view. Otherwise the current chapter is recorded in the
   * library, the top picture loaded and, unless the page is text-only, the borders updated and
   * either the book HTML for the title page or the chapter HTML loaded; the audio manager is
   * pointed at the passage in every case.
   */
  private void loadChapter() {
    BookModel book = getCurrentBook();
    if (isTextHidden()) {
      if (hasWebView()) {
        getWebView().clear();
      }
    } else if (book != null) {
      chapter = getCurrentChapter();
      getLibrary().setCurrentChapter(getCurrentCollection(), book, chapter);
      String content = "";
      loadTopImage();
      if (!isTextOnly()) {
        updateBorders();
        textBuilder = getLibrary().getContentBuilder();
        if (book.hasTitlePage() && chapter == null) {
          getAudioManager().setChapter(book, book.getTitlePage());
          content = textBuilder.getBookHtml(book);
        } else if (chapter != null) {
          if (chapter == getAppDefinition().getEffectiveChapter())
            onCurrentChapterLoading();
          getAudioManager().setChapter(book, chapter);
          BookCollection collection = getCurrentCollection();
          content = textBuilder.getChapterHtml(collection, book, chapter);
        }
        // Records the configured size so later setFontSize calls with the same value send no
        // script.
        fontSize = getConfig().getFontSize();
        if (hasWebView()) {
          AppWebView webView = getWebView();
          webView.setFullyZoomedOut(false);
          // Player books load a URL instead of HTML and hide the config button, which is shown
          // again for ordinary content.
          if (isBloomPlayer()) {
            if (configButton != null) {
              configButton.setVisibility(TextView.INVISIBLE);
            }
            String url = buildPlayerUrl(book);
            webView.loadUrl(url);
          } else {
            if (configButton != null) {
              configButton.setVisibility(TextView.VISIBLE);
            }
            webView.loadContent(content);
          }
        }
      } else {
        Passage passage = chapter == null ? book.getTitlePage() : chapter;
        getAudioManager().setChapter(book, passage);
      }
    }
  }

  private String buildPlayerUrl(BookModel book) {
    String bookUrl = "file:///android_asset/books/" + getCurrentCollection().getId() + "/" + book.getSourceId() + "/" + book.getShortName();
    bookUrl = bookUrl.replace(" ", "%20");
    String params = "&allowToggleAppBar=true&initiallyShowAppBar=false";
    if (getAppDefinition().showBackButton()) {
      params = params + "&showBackButton=true";
    }
    return "file:///android_asset/bloom-player/bloomplayer.htm?url=" + bookUrl + params;
  }

  private boolean isTextOnly() {
    return isLandscape() && BookModel.isPictureStory(getCurrentBook());
  }

  /**
   * Borders need the config switch, the app definition's verdict for this book and passage, and
   * the user setting, which defaults to true. The passage falls back from the field to a fresh
   * lookup and then to the title page.
   */
  private boolean shouldShowBorders() {
    boolean result = false;
    if (getConfig().isBorderEnabled()) {
      Passage content = chapter;
      if (content == null)
        content = getCurrentChapter();
      if (content == null && getCurrentBook() != null)
        content = getCurrentBook().getTitlePage();
      result = getAppDefinition().isBorderVisible(getCurrentBook(), content);
    }
    if (result) {
      result = getConfig().getUserSettings().getBoolean("border-enabled", true);
    }
    return result;
  }

  /**
   * A reload first removes the previous picture views. When the passage has a layout, the image
   * size in density-scaled pixels is stored in it for the pan-and-zoom maths; an animation type
   * other than NONE selects the animated view. The view goes in at index 0 so it sits above the
   * page content.
   */
  private void loadTopImage() {
    String imagePath = resolveTopImagePath();
    if (StringUtils.isNotEmpty(imagePath)) {
      LinearLayout contentContainer = rootView.findViewById(R.id.viewerContainer);
      // a reload replaces the image it showed before
      contentContainer.removeView(topImageView);
      contentContainer.removeView(transitionView);
      try {
        Drawable drawable = getImageManager().loadDrawable(imagePath);
        if (drawable != null) {
          Passage targetPassage = chapter != null ? chapter : getCurrentBook().getTitlePage();
          if (targetPassage.hasLayout()) {
            float screenDensity = getResources().getDisplayMetrics().density;
            int imageWidth = (int)((float)drawable.getIntrinsicWidth() * screenDensity);
            int imageHeight = (int)((float)drawable.getIntrinsicHeight() * screenDensity);
            targetPassage.getLayout().setImageWidth(imageWidth);
            targetPassage.getLayout().setImageHeight(imageHeight);
          }
          boolean hasAnimation = targetPassage.hasLayout() &&
              targetPassage.getLayout().getAnimationType() != AnimationType.NONE;
          if (hasAnimation) {
            transitionView = createFullImageView(drawable);
            contentContainer.addView(transitionView, 0);
            startPageTransition(targetPassage);
          } else {
            topImageView = createTopImageView(drawable);
            contentContainer.addView(topImageView, 0);
          }
        }
        // The background is set even when no drawable loaded: black on text-only pages, the theme
        // background otherwise.
        int bgColor = isTextOnly() ? Color.BLACK : getBackgroundColor();
        rootView.setBackgroundColor(bgColor);
        contentContainer.setBackgroundColor(bgColor);
      } catch (IOException e) {
        // On a decoding error or running out of memory the failure is logged and no picture view
        // is added.
        Log.e("Images", "Failed to load top image: " + e.getMessage());
      } catch (OutOfMemoryError e) {
        Log.e("Images", "Out of memory error loading image '" + imagePath + "'");
      }
    }
  }

  private TappableImageView createTopImageView(Drawable drawable) {
    TappableImageView imageView = new TappableImageView(getActivity(), null);
    sizeTopImage(imageView, drawable);
    imageView.setAdjustViewBounds(true);
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    imageView.setOnScreenTapListener(tapListener);
    imageView.setImageDrawable(drawable);
    imageView.requestLayout();
    return imageView;
  }

  /**
   * The animated view starts paused; startImageTransition starts it later.
   */
  private AnimatedImageView createFullImageView(Drawable drawable) {
    AnimatedImageView imageView = new AnimatedImageView(getActivity());
    sizeTopImage(imageView, drawable);
    imageView.setOnScreenTapListener(tapListener);
    imageView.pauseTransition();
    imageView.setImageDrawable(drawable);
    imageView.requestLayout();
    return imageView;
  }

  /**
   * On normal pages the size comes from computeImageRect, centred with equal side margins; for
   * example screen width 1080 and image width 700 give 190 on each side, and a full-width image
   * gets 4. The top margin is 16 dp for books with extra top margin, otherwise 4 dp.
   */
  private void sizeTopImage(ImageView imageView, Drawable drawable) {
    int imageWidth;
    if (!isTextOnly()) {
      Rect rect = computeImageRect(drawable);
      LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(rect.width(), rect.height());
      int margin = rect.width() == ViewGroup.LayoutParams.MATCH_PARENT ? 4 : (getScreenWidth() - rect.width()) / 2;
      BookModel book = getCurrentBook();
      int topMargin = book.hasExtraTopMargin() ? 16 : 4;
      cParams.setMargins(margin, dpToPx(topMargin), margin, 8);
      imageView.setLayoutParams(cParams);
    } else {
      // In text-only mode the available width starts from getScreenHeight and the available height
      // from getScreenWidth, then bars are subtracted.
      int availableWidth = getScreenHeight();
      int availableHeight = getScreenWidth();
      if (isActionBarShown()) {
        availableWidth -= getActionBarHeight();
      } else {
        availableHeight = getAvailableWidth();
      }
      if (hasBottomNavigation()) {
        availableWidth -= getBottomNavigationHeight();
      }
      // Fits by aspect ratio, and availableWidth ends up as the layout height. Example: 1000 by
      // 1800 available, image 1600 by 900 gives 1777 wide with 11 px side margins and 1000 high; a
      // 2000 by 900 image exceeds 1800, so it becomes 1800 wide and 810 high.
      float scale = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
      int horizMargin = 0;
      int src = (int)((float) availableWidth * scale);
      int vertMargin = 4;
      if (src > availableHeight) {
        availableWidth = (int) ((float) availableHeight / scale);
        imageWidth = availableHeight;
      } else {
        imageWidth = src;
        horizMargin = (availableHeight - src) / 2;
      }
      LinearLayout.LayoutParams largeParams = new LinearLayout.LayoutParams(imageWidth, availableWidth);
      largeParams.setMargins(horizMargin, vertMargin, horizMargin, vertMargin);
      imageView.setLayoutParams(largeParams);
    }
  }

  /**
   * Caps the picture at a percentage of screen height. Example: 1080 by 1920 screen at 45 percent
   * gives 864; a square image would need 1080, so its width shrinks to 864; a 1600 by 900 image
   * needs 607, which fits, so it takes full width at natural height.
   */
  private Rect computeImageRect(Drawable drawable) {
    int basis = getScreenWidth();
    int screenHeight = getScreenHeight();
    int imageHeight = (int)((double)(screenHeight * getMaxImageHeightPercent()) / 100.0D);
    double aspectRatio = (double) drawable.getIntrinsicHeight() / (double) drawable.getIntrinsicWidth();
    int imageWidth;
    if ((int)((double)basis * aspectRatio) > imageHeight) {
      imageWidth = (int) ((double) imageHeight / aspectRatio);
    } else {
      // full width, natural height
      imageWidth = ViewGroup.LayoutParams.MATCH_PARENT;
      imageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
    return new Rect(0, 0, imageWidth, imageHeight);
  }

  /**
   * Without a layout no generator is set, so the animated view keeps its default transitions.
   */
  private void startPageTransition(Passage chapter) {
    if (chapter.hasLayout()) {
      int duration = getPageDuration(chapter);
      PageTransitionGenerator transitionGen = new PageTransitionGenerator(chapter.getLayout(), duration);
      transitionView.setTransitionGenerator(transitionGen);
      transitionView.setTransitionListener(this);
    }
  }

  /**
   * Defaults to 5000 ms. Single-file books take the per-page timing from the section timings,
   * falling back when a section, the timings or a positive duration is missing; otherwise the
   * section's own duration is used when it has no audio, and the audio duration when positive.
   */
  private int getPageDuration(Passage chapter) {
    int duration = 5000;
    boolean useAudioTiming = BookModel.isSingleFile(getCurrentBook());
    if (useAudioTiming) {
      BookModel book = getCurrentBook();
      Section section = book.getSectionFor(chapter);
      if (section == null) {
        return 5000;
      } else {
        getAudioManager().loadTimings(getCurrentBook(), chapter);
        PageTimings timings = section.getTimings();
        if (timings == null)
          return 5000;
        duration = timings.getDuration(chapter.getChapterNumber());
        if (duration <= 0)
          duration = 5000;
      }
    } else {
      Section section = chapter.getSection();
      if (section == null)
        return duration;
      boolean hasAudio = section.hasAudio();
      if (!hasAudio) {
        duration = section.getDuration();
      } else {
        duration = section.getAudio().getDuration();
        if (duration <= 0)
          return 5000;
      }
    }
    return duration;
  }

  /**
   * 0 means the option is unset, giving the 45 percent default.
   */
  private int getMaxImageHeightPercent() {
    int maxHeight = getCurrentBook().getBookOptions().getInt("story-image-max-height");
    return maxHeight == 0 ? 45 : maxHeight;
  }

  private int getChapterIndex() {
    return pageIndex;
  }

  /**
   * Loads the book on first access; returns null without an app definition or collection.
   */
  private BookModel getCurrentBook() {
    if (hasAppDefinition()) {
      BookCollection collection = getCurrentCollection();
      if (collection != null) {
        BookModel book = collection.findBook(getBookId());
        if (book != null && !book.isLoaded()) {
          getLibrary().loadBook(collection, book);
        }
        return book;
      }
    }
    return null;
  }

  /**
   * Maps pageIndex to a passage, null meaning the title page. With reversed order and a title
   * page, 10 pages count as 11, so pageIndex 0 gives 11 - 0 - 1 = 10, minus 1 for the title page,
   * which is index 9, the last page; pageIndex 10 gives -1, the title page. Without reversal,
   * pageIndex 0 in a book with a title page also gives -1.
   */
  private Passage getCurrentChapter() {
    BookModel book = getCurrentBook();
    if (book != null) {
      List<Passage> chapters;
      if (isFeatureEnabled("hide-empty-chapters")) {
        chapters = book.getVisiblePages();
      } else {
        chapters = book.getPages();
      }
      if (chapters != null) {
        int chapterIdx = getChapterIndex();
        BookCollection collection = getCurrentCollection();
        if (collection.isReversedOrder()) {
          int numChapters = countChapters(book, chapters);
          chapterIdx = numChapters - chapterIdx - 1;
        }
        if (book.hasTitlePage())
          chapterIdx--;
        if (chapterIdx >= 0 && chapterIdx < chapters.size()) {
          return chapters.get(chapterIdx);
        }
      }
    }
    return null;
  }

  /**
   * The title page counts as a slot in the pager even though it is not in the page list.
   */
  private int countChapters(BookModel book, List<Passage> chapters) {
    int size = chapters.size();
    if (book.hasTitlePage())
      size++;
    return size;
  }

  private boolean hasWebView() {
    return getWebView() != null;
  }

  final AppWebView getWebView() {
    return videoView;
  }

  private boolean hasTopImage() {
    return getTopImageView() != null;
  }

  public void replayVideo() {
    playVideo(lastVideo);
  }

  public void pauseVideo() {
    if (videoView != null) {
      videoView.onPause();
    }
  }

  public void resumeVideo() {
    if (videoView != null) {
      videoView.onResume();
    }
  }

  /**
   * Nulling the field makes hasWebView false, so later scripts are dropped rather than sent to a
   * released view.
   */
  public void releaseVideo() {
    if (videoView != null) {
      videoView.release();
      videoView = null;
    }
  }

  public void reloadChapter() {
    loadChapter();
    syncState();
  }

  public void stopImageTransition() {
    if (transitionView != null) {
      transitionView.stopTransition();
    }
  }

  public void pauseImageTransition() {
    if (transitionView != null) {
      transitionView.pauseTransition();
    }
  }

  public void startImageTransition() {
    if (transitionView != null) {
      transitionView.startTransition();
    }
  }

  /**
   * Only clears the marks on the page; callers clear the selection list themselves.
   */
  private void deselectAll() {
    if (selectedElements != null) {
      Iterator elementIt = selectedElements.iterator();
      while (elementIt.hasNext()) {
        SelectedElement element = (SelectedElement)elementIt.next();
        String elementId = element.getId();
        evaluateScript("deselectElements('" + elementId + "');");
      }
    }
  }

  /**
   * Works on the first selected element. Without a bookmark list a bookmark is created and added
   * to the page; otherwise the first bookmark is removed from the page by its markup index and
   * from the chapter by id and type. Annotations are then saved, the selection cleared and the
   * selection reset posted 200 ms later.
   */
  public void toggleBookmark() {
    if (!selectedElements.isEmpty()) {
      SelectedElement element = (SelectedElement)selectedElements.get(0);
      String elementId = element.getId();
      AnnotationList bookmarks = chapter.getAnnotations().filterBookmarks(elementId);
      if (bookmarks == null) {
        AnnotationManager annotationManager = new AnnotationManager(getAppDefinition());
        annotationManager.prepare(chapter, selectedElements);
        Annotation annotation = chapter.addAnnotation(element, null, DateUtils.nowRounded());
        int index = getChapterContent().addAnnotation(annotation);
        // The index returned by the markup list is the one a bookmark link carries back into
        // handleLink.
        evaluateScript("addBookmark('" + elementId + "', " + index + ")");
      } else {
        Annotation annotation = bookmarks.get(0);
        int index = getChapterContent().getAnnotations().indexOf(annotation);
        if (index >= 0) {
          evaluateScript("removeBookmark(" + index + ")");
        }
        chapter.getAnnotations().removeByIdAndType(AnnotationType.BOOKMARK, elementId);
      }
      chapter.clearHeading();
      saveAnnotations();
      canAddBookmark();
      clearSelectedElements();
      handler.postDelayed(bookmarkTask, 200L);
    }
  }

  /**
   * canRotate takes precedence, then the landscape flag; neither locks the screen to portrait.
   */
  private void applyOrientation(JsonObject jdata) {
    JsonObject params = jdata.getObject("params");
    boolean canRotate = params.parseBoolean("canRotate");
    boolean landscape = params.parseBoolean("landscape");
    if (canRotate) {
      unlockOrientation();
    } else if (landscape) {
      lockLandscape();
    } else {
      lockPortrait();
    }
  }

  /**
   * Saves against a fresh chapter lookup from pageIndex rather than the chapter field.
   */
  private void saveAnnotations() {
    AnnotationSaver saver = new AnnotationSaver(getAppInstance(), getAppDefinition());
    saver.save(getCurrentCollection(), getCurrentBook(), getCurrentChapter());
  }

  public void handleJsMessage(Context context, String data) {
    openLinkUrl(data);
  }

  public void logDebug(String message) {
    Log.d("ChapterFragment", message);
  }

  /**
   * Back button clicks are run on the UI thread, book properties set the screen orientation, four
   * message types are deliberately ignored, and errors and unknown types are logged.
   */
  public void onBloomPlayerMessage(String data) {
    log("Bloom Player Message: " + data);
    JsonParser parser = new JsonParser();
    JsonObject json = parser.parse(data);
    String messageType = json.getString("messageType");
    String logTag = null;
    String logMessage = null;
    switch (messageType) {
      case "backButtonClicked":
        Activity activity = getHostActivity();
        activity.runOnUiThread(new BackButtonRunnable(this));
        break;
      case "reportBookProperties":
        applyOrientation(json);
        break;
      case "sendAnalytics":
      case "updateBookProgressReport":
      case "showNavBar":
      case "hideNavBar":
        break;
      case "logError":
        logTag = "Error message received";
        logMessage = json.getString("message");
        Log.e(logTag, logMessage);
        break;
      default:
        logTag = "receiveMessage";
        logMessage = "Unexpected message: " + messageType;
        Log.e(logTag, logMessage);
        break;
    }
  }

  /**
   * A second-long window; after resetScrollTime the elapsed time is huge, so nothing counts as
   * recent until lastScrollTime is set again.
   */
  private boolean wasRecentlyScrolled() {
    long now = System.currentTimeMillis();
    long elapsed = now - lastScrollTime;
    long threshold = 1000L;
    return elapsed < threshold;
  }

  public void resetScrollTime() {
    lastScrollTime = 0L;
  }

  @Override
  public void onLongPress(MotionEvent e) {
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  @Override
  public boolean onDown(MotionEvent e) {
    return false;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2,
                         float velocityX, float velocityY) {
    return false;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2,
                          float distanceX, float distanceY) {
    return false;
  }

  /**
   * Last web view scroll in screen pixels, written by handleScrollChanged and read by saveState
   * and the position lookups.
   */
  private int scrollY = 0;
  long lastScrollTime = 0L;
  /**
   * Verse waiting for the web view to become ready; while set, scrollToVerseNumber is ignored.
   */
  String pendingScrollTarget = null;
  private boolean textHidden = false;
  boolean linkHandled = false;

  public boolean isTextHidden() {
    return textHidden;
  }

  public boolean isPopupShowing() {
    return popup != null && popup.isShowing();
  }

  /**
   * Applies a theme change. A page with a cached heading is reloaded completely; otherwise each
   * non-UI style rule with a colour or background colour is added to the page's first stylesheet,
   * for example "ss.addRule('p', 'color:#000'); ", and the borders are re-tinted under the new
   * theme's cache key.
   */
  public void updateColors() {
    int backgroundColor = getBackgroundColor();
    rootView.setBackgroundColor(backgroundColor);
    if (hasWebView()) {
      getWebView().setBackgroundColor(backgroundColor);
    }
    updateConfigButton();
    if (editor != null) {
      editor.setBackgroundColor(backgroundColor);
      String hexColor = getConfig().getStyleValue("body", "color");
      int parsedColor = GraphicsUtils.parseColor(hexColor, Color.BLACK);
      editor.setTextColor(parsedColor);
    }
    Passage passage = getCurrentChapter();
    if (passage != null && passage.getHeading() != null) {
      passage.clearHeading();
      loadChapter();
    } else {
      StringBuilder styleRules = new StringBuilder();
      List<StyleRule> styles = getConfig().getStyleRules();
      Iterator<StyleRule> ruleIterator = styles.iterator();
      while (ruleIterator.hasNext()) {
        StyleRule rule = ruleIterator.next();
        String selector = rule.getSelector();
        if (!StyleNames.isUiStyle(selector)) {
          if (rule.hasProperty("color")) {
            String value = getConfig().getStyleValue(selector, "color");
            styleRules.append("ss.addRule('").append(selector)
                .append("', 'color:").append(value).append("'); ");
          }
          if (rule.hasProperty("background-color")) {
            String value = getConfig().getStyleValue(selector, "background-color");
            styleRules.append("ss.addRule('").append(selector)
                .append("', 'background-color:").append(value).append("'); ");
          }
        }
      }
      String script = "(function changeColors() { ss = document.styleSheets[0]; " +
          styleRules.toString() + " })()";
      evaluateScript(script);
      updateBorders();
    }
  }

  /**
   * Resizes the existing picture for the current screen without reloading the image.
   */
  public void refreshTopImage() {
    if (hasTopImage()) {
      ImageView imgView = getTopImageView();
      Drawable drawable = imgView.getDrawable();
      sizeTopImage(imgView, drawable);
      imgView.requestLayout();
    }
  }

  /**
   * Sets the body font size in CSS px, for example 20 becomes "20px", and marks both position
   * lists stale because reflowed text moves every element.
   */
  public void setFontSize(int newSize) {
    if (newSize != fontSize) {
      String sizeStr = String.valueOf(newSize) + "px";

      String script = "(function changeFontSize() { var el = document.getElementsByTagName('body')[0]; el.style.fontSize = '"
          + sizeStr + "'; })()";
      evaluateScript(script);
      fontSize = newSize;
      if (editor != null) {
        editor.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
      }
      sectionsStale = true;
      versesStale = true;
    }
  }

  public void shareText() {
    String textToShare = buildShareText();
    ShareHelper handler = new ShareHelper(getActivity(), getShareSettings());
    handler.share(getLocalizedString("Share_Via"), textToShare);
    clearSelectedElements();
    resetSelectionState();
  }

  /**
   * An instant highlight colours the element, or its a-suffixed form when missing, and then its
   * continuation parts id+1, id+2 and so on until one is missing. A non-zero scroll mode is
   * remembered and scrolls there; in two-pane layout the verse's base id is also reported so the
   * listener receives it.
   */
  public void highlightVerse(String verseId, String color, int scrollMode, boolean instant) {
    if (instant) {
      String script = "(function colorElement(id) { " +
          "var i = 0; " +
          "var el = document.getElementById(id); " +
          "if (!el) { " +
          " el = document.getElementById(id + 'a'); " +
          "}" +
          "while (el) { " +
          " el.style.backgroundColor = '" + color + "'; " +
          " i++; " +
          " el = document.getElementById(id + '+' + i); " +
          "} " +
          "})('" + verseId + "')";
      evaluateScript(script);
    }
    if (scrollMode != 0) {
      highlightMode = scrollMode;
      scrollToVerse(verseId);
      if (getConfig().getLayoutMode() == LayoutMode.TWO_PANE &&
          StringUtils.isVerseId(verseId)) {
        String rawVerse = StringUtils.getBaseVerseId(verseId);
        ScrollPosition pos = new ScrollPosition(rawVerse);
        scrollListener.onScrollPositionChanged(pos, collectionId);
      }
    }
  }

  /**
   * Walks the same element parts as highlightVerse and fades each from the start to the end value
   * over 3000 ms, with the values converted to script arguments by JsUtils.
   */
  private void fadeElement(String id, String startValue, String endValue, String extra) {
    evaluateScript("(function fadeElement(id) { var i = 0; var el = document.getElementById(id); if (!el) {  el = document.getElementById(id + 'a'); }while (el) {  fade(el, "
        + JsUtils.toJsArgument(startValue) + ", " + JsUtils.toJsArgument(endValue) + ", '" + extra
        + "', 3000);  i++;  el = document.getElementById(id + '+' + i); } })('" + id + "')");
  }

  /**
   * Page marks and existing highlights are removed before the new colour is stored, so
   * re-highlighting replaces instead of stacking; the colour is passed to the page as an integer,
   * and the selection list is emptied before saving.
   */
  public void highlightVerses(int highlightColor) {
    deselectAll();
    removeHighlights();
    AnnotationManager annotationManager = new AnnotationManager(getAppDefinition());
    annotationManager.prepare(chapter, selectedElements);
    chapter.addHighlights(selectedElements, highlightColor, DateUtils.nowRounded());
    Iterator elementIt = selectedElements.iterator();
    while (elementIt.hasNext()) {
      SelectedElement element = (SelectedElement)elementIt.next();
      String elementId = element.getId();
      evaluateScript("highlightElements('" + elementId + "', " + highlightColor + ");");
    }
    selectedElements.clear();
    saveAnnotations();
  }

  public void copySelectedText() {
    String textToCopy = buildShareText();
    copyToClipboard(getActivity(), textToCopy);
    clearSelectedElements();
    resetSelectionState();
    String message = getLocalizedString("Text_Copied");
    showMessage(message, -1);
  }

  /**
   * Builds each transition from the story layout's start and end rectangles over the page
   * duration; without a layout both rectangles are null.
   */
  public class PageTransitionGenerator implements TransitionGenerator {
    private long duration;
    private Interpolator interpolator;
    private Transition transition;
    private StoryLayout pageSize = null;

    public PageTransitionGenerator(StoryLayout layout, int durationMs) {
      setDuration(durationMs);
      setInterpolator(new AccelerateDecelerateInterpolator());
      setPageSize(layout);
    }

    public void setDuration(long durationMs) {
      duration = durationMs;
    }

    public void setInterpolator(Interpolator interp) {
      interpolator = interp;
    }

    public void setPageSize(StoryLayout layout) {
      pageSize = layout;
    }

    /**
     * Needs a layout, as it reads the start rectangle directly.
     */
    public RectF startRect(RectF viewportRect, RectF bitmapRect) {
      RectF fitRect = computeFitRect(viewportRect, bitmapRect);
      return computeRect(viewportRect, bitmapRect, fitRect, pageSize.getStartRect());
    }

    @Override
    public Transition generateNextTransition(RectF bitmapRect, RectF viewportRect) {
      RectF startRect = null;
      RectF endRect = null;
      if (pageSize != null) {
        RectF fitRect = computeFitRect(viewportRect, bitmapRect);
        StoryRect startBounds = pageSize.getStartRect();
        startRect = computeRect(viewportRect, bitmapRect, fitRect, startBounds);
        StoryRect endBounds = pageSize.getEndRect();
        endRect = computeRect(viewportRect, bitmapRect, fitRect, endBounds);
      }
      Transition newTransition
          = new Transition(startRect, endRect, duration, interpolator);
      transition = newTransition;
      return newTransition;
    }

    /**
     * Scales the bitmap to fill one viewport dimension; for example a 1000 by 500 viewport and an
     * 800 by 800 bitmap take the first branch, giving (500 / 800) * 800 = 500, so the fit is 500
     * by 500.
     */
    private RectF computeFitRect(RectF viewportRect, RectF bitmapRect) {
      float viewportRatio = RectMath.aspectRatio(viewportRect);
      float bitmapRatio = RectMath.aspectRatio(bitmapRect);
      RectF fitRect;

      if (viewportRatio > bitmapRatio) {
        float calcWidth = (viewportRect.height() / bitmapRect.height()) * bitmapRect.width();
        fitRect = new RectF(0.0F, 0.0F, calcWidth, viewportRect.height());
      } else {
        float calcHeight = (viewportRect.width() / bitmapRect.width()) * bitmapRect.height();
        fitRect = new RectF(0.0F, 0.0F, viewportRect.width(), calcHeight);
      }
      return fitRect;
    }

    // values between 0 and 2 are fractions of the story image size, others are pixels
    private RectF computeRect(RectF viewportRect, RectF bitmapRect,
                              RectF fitRect, StoryRect center) {
      // Example with a 1000 by 800 image in a 2000 by 1600 viewport fitted at 2000 by 1600: x 0.1,
      // width 0.5 and y 0.25 become 100, 500 and 200; horizScale 2 gives a vertical offset of 400,
      // zoom (500 * 2) / 2000 = 0.5, a 1000 by 800 rectangle, pans of 200 and 400, giving (200,
      // 400, 1200, 1200). Exactly 0 counts as 0 pixels.
      float startMargin = center.x;
      int horizOffset = startMargin > 0.0 && startMargin < 2.0 ?
          (int)(startMargin * pageSize.getImageWidth()) : (int)startMargin;
      float endMargin = center.width;
      int scaledSize = endMargin > 0.0 && endMargin < 2.0 ?
          (int)(endMargin * pageSize.getImageWidth()) : (int)endMargin;
      float startVertical = center.y;
      int vertOffset = startVertical > 0.0 && startVertical < 2.0 ?
          (int)(startVertical * pageSize.getImageHeight()) : (int)startVertical;
      float horizScale = viewportRect.width() / pageSize.getImageWidth();
      int vertPosition = (int)(vertOffset * (viewportRect.height() / pageSize.getImageHeight()));
      float zoom = (int)(scaledSize * horizScale) / fitRect.width();
      float scaledWidth = fitRect.width() * zoom;
      float scaledHeight = zoom * fitRect.height();
      int widthSpace = (int)(viewportRect.width() - scaledWidth);
      // Pans are clamped so the rectangle stays inside the viewport; when it is at least as wide
      // or tall as the viewport the pan on that axis is 0.
      int horizPan = widthSpace > 0 ? Math.min((int)(horizOffset * horizScale), widthSpace) : 0;
      int heightSpace = (int)(viewportRect.height() - scaledHeight);
      int vertPan = heightSpace > 0 ? Math.min(vertPosition, heightSpace) : 0;
      float left = horizPan;
      float top = vertPan;
      return new RectF(left, top, scaledWidth + left, scaledHeight + top);
    }
  }

  /**
   * Called from handlePageLoaded only when the loaded page is the current one.
   */
  public interface OnPageLoadedListener {
    void onPageLoaded();
  }

  public interface OnVerseSelectedListener {
    void onVerseSelected(String verse);
  }

  public interface OnSelectedTextListener {
    void onPageSelectionChanged(BookCollection collection, BookModel book, Passage passage, ElementSelection selection);

    void onVerseSelectionChanged(BookCollection collection, BookModel book, String verse, String text);

    void onNoteCreated(Reference reference, String text, String referenceText);

    boolean canHighlightSelection(BookCollection collection, boolean bookmarkInSelection);

    void onFontSizeChanged(int size);

    void onSelectionCleared();

    void onSelectionCountChanged(int paneIndex);

    void onSelectionReset();
  }

  public interface OnLayoutListener {
    void onLayoutRequested();

    void onLayoutReset();
  }

  public interface OnScrollPositionChangedListener {
    void onScrollPositionChanged(ScrollPosition position, String collectionId);
  }

  public String getBookId() {
    return bookId;
  }

  /**
   * An unknown collection id, including the empty default, falls back to the primary collection.
   */
  public BookCollection getCurrentCollection() {
    BookCollection collection = getAppDefinition().findCollectionById(collectionId);
    if (collection == null)
      collection = getAppDefinition().getPrimaryCollection();
    return collection;
  }

  /**
   * Null when nothing is selected.
   */
  public Reference getCurrentReference() {
    Reference reference = null;
    if (hasSelectedElements()) {
      ContentBuilder builder = getLibrary().getContentBuilder();
      BookCollection collection = getCurrentCollection();
      reference = builder.getSelectionReference(collection, getCurrentBook(), getCurrentChapter(), getSelectedElements());
    }
    return reference;
  }

  /**
   * Passes the selected text, its reference and the reference formatted for display to the
   * listener, then clears the selection.
   */
  public void addNoteForSelection() {
    String text = textBuilder.getSelectionText(chapter, selectedElements);
    BookCollection collection = getCurrentCollection();
    BookModel book = getCurrentBook();
    Reference ref = textBuilder.getSelectionReference(collection, book, chapter, selectedElements);
    String path = getAppDefinition().formatReference(getCurrentCollection(), ref);
    selectedTextListener.onNoteCreated(ref, text, path);
    clearSelectedElements();
  }

  /**
   * The y value arrives as text from the page script and only its first integer is stored.
   */
  public void addSectionHeading(String id, String y, String script) {
    int yCoord = StringUtils.getFirstInteger(y);
    sectionHeadings.add(id, yCoord);
  }

  /**
   * Continuation parts containing a plus are skipped. Verse ids are reduced to their base id and
   * only the first reported is kept, which is the earliest in document order because the script
   * reports divs in order; the bottom value is not used.
   */
  public void addVersePosition(String verseId, String yTop, String yBottom) {
    if (!verseId.contains("+")) {
      int yArg = StringUtils.getFirstInteger(yTop);
      if (StringUtils.isVerseId(verseId)) {
        verseId = StringUtils.getBaseVerseId(verseId);
        if (versePositions.contains(verseId))
          return;
      }
      versePositions.add(verseId, yArg);
    }
  }

  /**
   * Does nothing while another scroll waits for the web view, so the pending target is not
   * overridden.
   */
  public void scrollToVerseNumber(int verseNum) {
    boolean hasPending = hasPendingScroll();
    if (!hasPending) {
      String verseRef = resolveVerse(Integer.toString(verseNum));
      scrollToVerse(verseRef);
    }
  }

  final boolean hasPendingScroll() {
    return StringUtils.isNotEmpty(pendingScrollTarget);
  }

  private String resolveVerse(String verseNum) {
    String result = verseNum;
    if (chapter != null) {
      result = chapter.getVerseElementId(verseNum);
    }
    return result;
  }

  /**
   * When ready, refreshes the scale and any missing or stale positions, then runs a script that
   * spans all parts of the verse and reports their document top and bottom through scrollToYPos.
   * When not ready, the verse is kept as pending and the retry task is posted after 100 ms;
   * without a web view nothing happens.
   */
  final void scrollToVerse(String verse) {
    if (hasWebView()) {
      if (getWebView().isReady()) {
        zoomScale = getWebView().getScale();
        String script;
        if (sectionsStale || sectionHeadings == null)
          collectSectionHeadings();
        if (versePositions == null || versesStale)
          collectVersePositions();
        script = "(function scrollToElement(id) { " +
            "var found = false; " +
            "var i = 0; " +
            "var el = document.getElementById(id); " +
            "var yTop = 0; " +
            "var yBottom = 0; " +
            "if (!el) { " +
            " el = document.getElementById(id + 'a'); " +
            "}" +
            "while (el) { " +
            " var rect = el.getBoundingClientRect(); " +
            " if (rect) { " +
            "   if (yTop == 0) { yTop = rect.top; } " +
            "   yBottom = rect.bottom; " +
            "   found = true; " +
            " } " +
            " i++; " +
            " el = document.getElementById(id + '+' + i); " +
            "}" +
            "if (found) { " +
            " yTop = yTop + window.pageYOffset; " +
            " yBottom = yBottom + window.pageYOffset; " +
            " JsInterface.scrollToYPos(yTop, yBottom); " +
            "} " +
            "})('" + verse + "')";
        evaluateScript(script);
        pendingScrollTarget = null;
      } else {
        log("Not ready to scroll yet");
        pendingScrollTarget = verse;
        handler.postDelayed(retryScrollTask, 100L);
      }
    }
  }

  /**
   * Arguments are document positions, not ids. Example: start 1500, end 1700, scale 1.5, viewport
   * 1000, scroll 0 and a heading at 1400 give startY 2250, endY 2550 and targetY 2100; the span
   * 450 fits, so the heading stays as target, and 2550 is past 900, so it scrolls. The distance
   * 2100 is not under 2000, so the scroll is only animated when highlightMode is 2.
   */
  public void scrollToVerseRange(String startVerse, String endVerse) {
    if (hasWebView()) {
      int startPos = StringUtils.getFirstInteger(startVerse);
      int endPos = StringUtils.getFirstInteger(endVerse);
      int startY = (int) ((float) startPos * zoomScale);
      int endY = (int) ((float) endPos * zoomScale);
      int selectionHeight = endY - startY;
      int viewportHeight = getViewportHeight();
      int currentScrollY = getWebView().getScrollYPosition();
      int bottomScrollY = currentScrollY + viewportHeight;
      int topPos = sectionHeadings.getHeadingPositionBefore(startPos);
      int targetY = (int)((float)topPos * zoomScale);
      boolean isBoundedBySections = false;
      if (endY - targetY < viewportHeight) {
        isBoundedBySections = true;
      }
      if (!isBoundedBySections) {
        targetY = startY;
      }
      double offsetRatio = 0.1D;
      if (endY > bottomScrollY - (double) viewportHeight * offsetRatio ||
          targetY < currentScrollY) {
        boolean fitsHalfwayInViewport = selectionHeight * 2 < viewportHeight;
        // Only an unbounded, short range gets the 10 percent lead above it; the result is clamped
        // at 0.
        if (fitsHalfwayInViewport && !isBoundedBySections) {
          targetY = Math.max(targetY - (int) ((double) viewportHeight * offsetRatio), 0);
        }
        int distance = Math.abs(currentScrollY - targetY);
        boolean isAnimated = false;
        if (highlightMode == 2 || distance < viewportHeight * 2) {
          isAnimated = true;
        }
        getWebView().scrollToY(targetY, isAnimated);
      }
    }
  }

  private int getViewportHeight() {
    return getWebView().getMeasuredHeight() - getTopOffset();
  }

  /**
   * The inverse of getCurrentScrollPosition: with verse 3 at 500, verse 4 at 620 and 50 percent,
   * endY = 620 - 120 * 50 / 100 = 560, which at scale 1.5 scrolls to 840. With only one verse id,
   * its position is used less 10 percent of the viewport; a negative result means no scroll.
   */
  public void scrollToTarget(ScrollPosition target) {
    if (target != null && hasWebView()) {
      if (target.isAtTop()) {
        getWebView().scrollToY(0, true);
      } else {
        if (versePositions == null || versesStale) {
          collectVersePositions();
        }
        if (versePositions != null && !positionsLoading) {
          int actualY = -1;
          int viewportHeight = getViewportHeight();
          String topVerse = target.getPreviousId();
          String bottomVerse = target.getNextId();
          boolean scrollLinear = StringUtils.isVerseId(target.getPreviousId());
          boolean linear = StringUtils.isVerseId(target.getNextId());
          if (scrollLinear && linear) {
            int startY = versePositions.getPosition(topVerse);
            int endY = versePositions.getPosition(bottomVerse);
            if (startY >= 0 && endY >= 0) {
              endY = endY - (endY - startY) * target.getPercent() / 100;
              endY = Math.max(0, endY);
              actualY = (int)((float)endY * zoomScale);
            }
          } else if (!scrollLinear && linear) {
            int percentTraversed = versePositions.getPosition(bottomVerse);
            if (percentTraversed >= 0) {
              percentTraversed = (int) (percentTraversed * zoomScale);
              actualY = percentTraversed - (int) ((double) viewportHeight * 0.1);
            }
          } else if (scrollLinear) {
            int percentTraversed = versePositions.getPosition(topVerse);
            if (percentTraversed >= 0) {
              percentTraversed = (int) (percentTraversed * zoomScale);
              actualY = percentTraversed - (int) ((double) viewportHeight * 0.1);
            }
          }
          if (actualY >= 0) {
            getWebView().scrollToY(actualY, true);
          }
        }
      }
    }
  }

  /**
   * Asks the animated picture to redraw after 50 ms; the static view is not affected.
   */
  public void invalidateTopImage() {
    if (transitionView != null) {
      transitionView.postInvalidateDelayed(50L);
    }
  }

  public void showAnnotationMenu() {
    selectedTextListener.onPageSelectionChanged(getCurrentCollection(), getCurrentBook(), chapter, selectedElements);
    clearSelectedElements();
  }

  public void dismissPopup() {
    if (isPopupShowing()) {
      popup.dismiss();
      popup = null;
    }
  }

  public int getTopOffset() {
    return topOffset;
  }

  @Override
  public void onTransitionStart(Transition animation) {
  }

  @Override
  public void onTransitionEnd(Transition animation) {
    if (transitionView != null) {
      transitionView.pauseTransition();
    }
  }

  /**
   * A newline is prepended when requested and the cursor is past the start but not at a line
   * start; the selection, with negatives treated as 0, is replaced by the insertion.
   */
  public void insertText(String text, boolean onNewLine) {
    String insertion;
    if (onNewLine && editor.getSelectionStart() > 0
        && editor.getText().charAt(editor.getSelectionStart() - 1) != '\n') {
      insertion = "\n" + text;
    } else {
      insertion = text;
    }
    int start = Math.max(editor.getSelectionStart(), 0);
    int end = Math.max(editor.getSelectionEnd(), 0);
    editor.getText().replace(Math.min(start, end), Math.max(start, end), insertion, 0, insertion.length());
    if (text.startsWith("\\f")) {
      // place the cursor after the opening footnote markers
      editor.setSelection(start + insertion.length() - text.length() + 5);
    }
    editor.highlightSyntax();
  }

  /**
   * Page marks go first, then the model highlights, then the selection list, and the result is
   * saved.
   */
  public void clearHighlights() {
    deselectAll();
    removeHighlights();
    selectedElements.clear();
    saveAnnotations();
  }

  /**
   * Only stores the flag; hideText and showText also reload the page.
   */
  public void setTextHidden(boolean hidden) {
    textHidden = hidden;
  }

  public void hideText() {
    textHidden = true;
    loadChapter();
  }

  public void showText() {
    textHidden = false;
    loadChapter();
  }

  /**
   * Edits are parsed back into the book before switching so the rebuilt page renders the edited
   * text.
   */
  public void showViewer() {
    applyEditorText();
    viewSwitcher.showPrevious();
    refreshLayout();
  }

  /**
   * When the editor text could have included the book headers and extras (title page, an expanded
   * chapter or the first page), those lists are emptied so parsing refills them instead of
   * duplicating them. A chapter is parsed alone, the title page as the whole book, and the library
   * is told the book changed.
   */
  private void applyEditorText() {
    List<String> lines = StringUtils.split(editor.getText().toString(), '\n');
    BookModel book = getCurrentBook();
    UsfmTextParser loader = new UsfmTextParser(getAppDefinition());
    boolean displayMultipleChapters = chapter == null || chapter.isExpanded();
    if (!displayMultipleChapters) {
      displayMultipleChapters = chapter == book.getFirstPage();
    }
    if (displayMultipleChapters) {
      book.getBookHeaders().clear();
      book.getExtraElements().clear();
    }
    if (chapter != null) {
      loader.parseChapter(lines, book, chapter);
    } else {
      loader.parseBook(lines, book);
    }
    getLibrary().updateBook(book);
  }

  public boolean hasSelectedElements() {
    return selectedElements != null && !selectedElements.isEmpty();
  }

  public ElementSelection getSelectedElements() {
    return selectedElements;
  }

  public TextEditorWrapper getEditorWrapper() {
    return editorWrapper;
  }

  /**
   * Clears the page marks before the list, since deselectAll walks the list to find them.
   */
  public void clearSelectedElements() {
    deselectAll();
    selectedElements.clear();
  }
}
