/*
 * Base screen for the app's activities: it gates access to content, runs the navigation drawer,
 * action bar and system UI modes, and shows fragments and message dialogs in a shared container.
 * checkPermissions is the central gate. Depending on the access type in the app model's access
 * configuration, it grants at once, matches the device against configured entries, checks a saved
 * access code against codes built by computeAccessCode or computeAlternateCode, shows a
 * registration form or shows the calculator. It then locks or unlocks the drawer and reports the
 * decision to a callback. Subclasses supply the content view, container id, preferences and expiry
 * handler, and call setAppConfig first, since many helpers read the app model through it and fall
 * back to defaults while it is null. Permission results that arrive while the app is in the
 * background are parked in the application session and replayed from onResume.
 */
package app.resources;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import org.renvaren.app.android.common.components.CustomTypefaceSpan;
import org.renvaren.app.android.common.components.LoadingDialog;
import org.renvaren.app.android.common.components.OnSettingChangedListener;

import app.fragment.AccessCodeDialog;
import app.fragment.CalculatorFragment;
import app.fragment.MessageFragment;
import app.fragment.MessageInfo;
import app.fragment.PinEntryFragment;
import app.fragment.RegisterFragment;
import app.fragment.ScreenFragment;
import app.fragment.SettingsFragment;
import app.fragment.SettingsListFragment;
import app.fragment.SettingsTimeFragment;
import app.fragment.ShareFragment;
import app.fragment.UserListFragment;
import app.lib.reader.common.base.BaseSession;
import app.lib.reader.common.base.SettingsProvider;
import app.share.ShareConfig;
import app.share.ShareType;
import app.field.FieldConfig;
import app.language.Language;
import app.text.Localizer;
import app.text.TextUtils;
import app.reply.InputFieldBinder;
import app.ui.util.CodeEncoder;
import app.ui.util.UiUtils;
import text.model.AccessConfig;
import text.model.AccessEntry;
import text.model.AccessType;
import text.model.Direction;
import text.model.DialogButton;
import text.model.IconSource;
import text.model.TrialPeriod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;

/**
 * This class provides functionality needed by most or all activities (screens).
 * Inherit from this class instead of Activity to enable the functionality.
 */
public abstract class BaseActivity extends AppCompatActivity
    implements OnSettingChangedListener, PinEntryFragment.Listener,
    CalculatorFragment.Listener {
    /**
     * Result of the load check in checkLicenseState, read through isKeepScreenOnEnabled. It is not
     * the window keep-screen-on flag: applyKeepScreenOn reads that from user settings into a local
     * of the same name.
     */
    private boolean keepScreenOn = false;
    private AlertDialog alertDialog = null;
    private LoadingDialog loadingDialog;
    private Typeface customTypeface = null;
    /**
     * Callback from the last checkPermissions call, kept so that a replayed permission result with
     * request code 200 can run the same check again with it.
     */
    private org.renvaren.app.android.common.components.r pendingPermissionCallback;
    /**
     * Follows the action bar as set by showActionBar and hideActionBar; starts true.
     */
    private boolean contentVisible = true;
    /**
     * Incremented by nextTransactionTag for each fragment put on the back stack, so the back stack
     * names run "tr-1", "tr-2" and so on.
     */
    private int transactionCounter = 0;
    /**
     * Screen number of the fragment in the main container, with 0 meaning none is known. Values
     * set in this class are 4 (share), 5 (calculator), 22 (add user) and 24 (register).
     */
    private int currentScreen = 0;
    /**
     * Guards ensureContentView so that setContentView runs once per activity instance.
     */
    private boolean contentViewSet = false;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Session set by the subclass through setAppConfig. The app model is reached only through it,
     * so until it is set, getAppModel returns null and many helpers skip their work.
     */
    private BaseSession appConfig = null;

    /*-----------------------SCREEN CODE---------------------------*/
    @SuppressLint("NewApi")
    private void enableLowProfile() {
        // ORs in the low profile flag and keeps any visibility flags already set;
        // disableLowProfile clears only that bit again.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Removes the calculator and register screens, where present, in one transaction, then unlocks
     * the drawer and calls the onFragmentsCleared hook. commitAllowingStateLoss lets this run even
     * after the activity state has been saved. The loading dialog shown first is not dismissed
     * here.
     */
    void clearFragments() {
        createLoadingDialog();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment calcFragment = getSupportFragmentManager().findFragmentByTag("Fragment-Calculator");
        if (calcFragment != null) {
            fragmentTransaction.remove(calcFragment);
        }

        Fragment registerFragment = getSupportFragmentManager().findFragmentByTag("Fragment-Users-Register");
        if (registerFragment != null) {
            fragmentTransaction.remove(registerFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
        unlockDrawer();
        onFragmentsCleared();
    }

    /**
     * Hook called at the end of clearFragments; the base does nothing.
     */
    protected void onFragmentsCleared() {
        //custom content
    }



    /*-----------------------PROTECTED CODE---------------------------*/

    /**
     * Get the preferences (for the application) used to persist the application state.
     * Subclasses provide them.
     */
    protected SharedPreferences getPreferences() {
        // The base returns null. getAccessCode, saveAccessCode, isUserRegistered and
        // checkStartDate use the result directly, so a subclass that reaches those paths must
        // override this.
        return null;
    }

    /**
     * Get the main container used as the content view. Subclasses provide it.
     */
    public View createContentView() {
        // The base returns null. ensureContentView calls this, and setupDrawer calls it once for
        // each view it looks up, so an override should return the same already built view every
        // time.
        return null;
    }

    protected void createLoadingDialog() {
        // Only the latest dialog is kept, and dismissLoadingDialog closes that one.
        loadingDialog = LoadingDialog.show(this);
    }

    /**
     * Get the layout direction used when the direction is taken from the text.
     *
     * @return the layout direction
     */
    protected int getDefaultLayoutDirection() {
        // Used by getLayoutDirection when the direction setting says to follow the text;
        // subclasses override it to supply that direction.
        return View.LAYOUT_DIRECTION_LTR;
    }

    /**
     * Dismiss the loading dialog.
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Get the manager that handles the custom font.
     */
    protected ResourceProvider getFontHelper() {
        return ResourceProvider.INSTANCE;
    }

    /**
     * Get the handler that is notified when the trial period has expired. Subclasses provide it.
     */
    protected ExpiryHandler getExpiryHandler() {
        // The base returns null. checkStartDate calls g() on the result once a trial period has
        // ended, so a subclass with a trial period must override this.
        return null;
    }

    /**
     * Returns a drawable tinted with the specified color
     *
     * @param drawableId Drawable Id
     * @param tintColor  tint color
     */
    protected Drawable getTintedDrawable(int drawableId, int tintColor) {
        // Creating a new drawable from the constant state and then calling mutate gives this copy
        // its own state. The colour filter therefore does not tint other uses of the same
        // resource. SRC_ATOP paints the tint only where the drawable has pixels, which keeps its
        // shape and alpha.
        Drawable drawable = ContextCompat.getDrawable(this, drawableId).getConstantState().newDrawable();
        drawable.mutate();
        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * Get the appropriate large icon size.
     */
    protected int getLargeIconSize() {
        return dpToPixels(56);
    }

    /**
     * Get the appropriate small icon size (also applies to other graphics).
     */
    protected int getSmallIconSize() {
        return dpToPixels(60);
    }

    /**
     * Get the app model for this activity.
     */
    private SettingsProvider getAppModel() {
        // Null while no session has been set.
        return appConfig != null ? appConfig.getSettingsProvider() : null;
    }

    /**
     * Check whether a right-to-left layout is indicated.
     *
     * @return true for a right-to-left layout.
     */
    protected boolean isRightToLeft() {
        // Goes through getLayoutDirection, so every call also writes the direction into the user
        // settings.
        return (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Get the access configuration of the current app model.
     */
    protected AccessConfig getCurrentConfig() {
        // Unlike most helpers, this dereferences the app model directly, so setAppConfig must have
        // been called first.
        return getAppModel().getAccessConfig();
    }

    /**
     * Get the current model for the user-interface language.
     */
    protected Language getInterfaceLanguage() {
        SettingsProvider appModel = getAppModel();
        return appModel != null ? appModel.getLanguage() : null;
    }

    /**
     * Get the drawer menu instance.
     */
    protected NavigationView getNavigationView() {
        return navigationView;
    }

    /**
     * Detect the layout direction and save it for child elements to use.
     */
    protected int getLayoutDirection() {
        // Starts from left-to-right and changes it only on Android 4.2 and later when the model
        // has a direction. Right-to-left forces RTL, and from-interface-language gives RTL only
        // when a language is set and its direction is right-to-left. From-text defers to
        // getDefaultLayoutDirection, and any other value keeps LTR. Example: the
        // from-interface-language setting with a right-to-left language yields
        // LAYOUT_DIRECTION_RTL.
        int layoutDirection = View.LAYOUT_DIRECTION_LTR;
        SettingsProvider appModel = getAppModel();
        if (appModel != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Direction direction = appModel.getDirection();
                if (direction != null) {
                    switch (direction) {
                        case RIGHT_TO_LEFT:
                            layoutDirection = View.LAYOUT_DIRECTION_RTL;
                            break;
                        case FROM_INTERFACE_LANGUAGE:
                            Language interfaceLanguage = appModel.getLanguage();
                            boolean rightToLeft = (interfaceLanguage != null && interfaceLanguage.getDirection().isRightToLeft());
                            layoutDirection = rightToLeft ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
                            break;
                        case FROM_TEXT:
                            layoutDirection = getDefaultLayoutDirection();
                            break;
                        default:
                            break;
                    }
                }
            }

            // Stored for child elements on every call. On platforms too old to use it, LTR is
            // stored.
            appModel.getUserSettings().putInt("layout-direction", layoutDirection);
        }
        return layoutDirection;
    }

    /**
     * Check whether the elements of this screen should be laid out in a landscape orientation (with
     * the height of the screen shorter than the width).
     *
     * @return true for landscape orientation.
     */
    public boolean isLandscape() {
        return getScreenHeight() < getScreenWidth();
    }

    /**
     * Check whether the elements of this screen should be laid out in a portrait orientation (with
     * the height of the screen equal to or longer than the width).
     *
     * @return true for portrait orientation.
     */
    public boolean isPortrait() {
        // A square screen counts as portrait and not as landscape, because this uses >= while
        // isLandscape uses <.
        return getScreenHeight() >= getScreenWidth();
    }

    /**
     * Check the fullscreen flag of the window.
     *
     * @return true before Android 4.1 or when the window's fullscreen flag is not set.
     */
    @SuppressLint("NewApi")
    public boolean isFullscreen() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) ||
            (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    /**
     * Check whether the action bar is visible.
     *
     * @return true if it is visible.
     */
    protected boolean isActionBarShowing() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar != null && actionBar.isShowing();
    }

    /**
     * Check whether the content is marked as visible (set when the action bar is shown, cleared
     * when it is hidden).
     *
     * @return true if it is visible
     */
    public boolean isContentVisible() {
        return contentVisible;
    }

    /**
     * Enables immersive mode to display the application in the entire screen.
     */
    @SuppressLint("NewApi")
    public void enableImmersiveMode() {
        // Immersive mode is available from Android 4.4; older versions use low profile mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // Get the current full screen mode and add in the immersive mode
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } else {
            // Before Android 4.4 only the low profile flag, which dims the system bars, is
            // available.
            enableLowProfile();
        }
    }

    /**
     * This disables immersive mode that has been enabled before to display the application in the
     * entire screen.
     */
    @SuppressLint("NewApi")
    public void exitImmersiveMode() {
        // Immersive mode is available from Android 4.4; older versions use low profile mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // Get the current full screen mode and perform an and on the bits that should be kept.
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                & ~View.SYSTEM_UI_FLAG_IMMERSIVE);
        } else {
            disableLowProfile();
        }
    }

    /**
     * Leave fullscreen mode so that the status bar is shown.
     */
    @SuppressLint("NewApi")
    public void forceNotFullscreen() {
        // Has no effect before Android 4.1. It adds force-not-fullscreen and clears both
        // fullscreen-related flags, which exactly reverses the three changes made by
        // disableImmersiveMode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Set the window to fullscreen, laid out without limits.
     */
    @SuppressLint("NewApi")
    public void disableImmersiveMode() {
        // Works on window flags, not on the system UI flags used by enableImmersiveMode and
        // exitImmersiveMode. Has no effect before Android 4.1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @SuppressLint("NewApi")
    private void disableLowProfile() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
            & ~View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Get the width of the screen.
     *
     * @return width in pixels
     */
    @SuppressLint("NewApi")
    public int getScreenWidth() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getMetrics reports the usable area, which leaves out system decorations such as a
        // navigation bar, so this can be smaller than getRealScreenWidth.
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Get the real width of the screen.
     *
     * @return real width in pixels
     */
    @SuppressLint("NewApi")
    public int getRealScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        int realWidth = 0;
        // getRealSize exists from Android 4.2; earlier versions fall back to the usable width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point realSize = new Point();
            display.getRealSize(realSize);
            realWidth = realSize.x;
        } else {
            realWidth = getScreenWidth();
        }
        return realWidth;
    }

    @SuppressLint("NewApi")
    public int getScreenHeight() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the visible frame is the space taken by the status bar. It is 0 when the
        // window is fullscreen or not yet laid out, and Math.max keeps a negative value from
        // passing through.
        int statusBarHeight = rectangle.top;
        int contentViewTop = Math.max(statusBarHeight, 0);
        // When the frame gives 0, falls back to the platform's status_bar_height dimension, or to
        // 0 if that resource is not found.
        if (contentViewTop == 0) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            contentViewTop = (resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0);
        }
        return contentViewTop;
    }

    public int getActionBarHeight() {
        // The height is 0 before the action bar has been laid out. The theme's actionBarSize is
        // then converted to pixels for the current display.
        int result = getSupportActionBar().getHeight();
        if (result == 0) {
            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                result = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
        }
        return result;
    }

    /**
     * Get the class that the application session holds under the given name.
     */
    private Class<?> getDeviceClass(String baseName) {
        // The session maps base names such as "Intro" and "ImageViewer" to activity classes.
        return getAppSession().getActivityClass(baseName);
    }

    /**
     * Get the class of the intro screen.
     */
    protected Class<?> getIntroClass() {
        return getDeviceClass("Intro");
    }

    /**
     * Get the class of the image viewer screen.
     */
    protected Class<?> getImageViewerClass() {
        return getDeviceClass("ImageViewer");
    }

    protected Class<?> getHomeActivityClass() {
        return getAppSession().getActivityClass();
    }

    /**
     * Check whether the app can be loaded on this device. Reports a failure on older devices when
     * loading does not succeed.
     *
     * @return false if loading failed
     */
    protected boolean checkLicenseState() {
        // Returns false only when a session and app model exist, the model's T() is false,
        // isChromiumDevice reports true and getFontHelper().a(this, appConfig) also returns false.
        // Every other path returns true. The value that decides is stored in keepScreenOn.
        if (appConfig != null) {
            SettingsProvider appModel = getAppModel();
            if (appModel != null) {
                keepScreenOn = appModel.T();
                if (!keepScreenOn && isChromiumDevice()) {
                    keepScreenOn = getFontHelper().a(this, appConfig);
                    boolean loaded = keepScreenOn;
                    if (!loaded) {
                        // Only Android 4.2 and 4.3 get a visible message; on other versions the
                        // failure stays silent.
                        reportLoadFailure();
                    }
                    return loaded;
                }
            }
        }
        return true;
    }

    @SuppressLint("NewApi")
    private void reportLoadFailure() {
        // The message below is only shown on 17 and 18, where the first branch is never taken, so
        // CPU_ABI supplies the name that is tested.
        String abi = Build.VERSION.SDK_INT >= 21 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
        int sdk = Build.VERSION.SDK_INT;
        // Android 4.2 and 4.3 get a message that depends on the processor type.
        if (sdk == 17 || sdk == 18) {
            // Any ABI name containing "x86" selects the Intel message key; all others use the
            // other key.
            showSilentAlert("", getLocalizedString(abi.contains("x86")
                ? "Grandroid_Load_Fail_42_43_Intel" : "Grandroid_Load_Fail_42_43_Other"));
        }
    }

    private AccessControl getUserStore() {
        return getAppSession().q();
    }

    /**
     * Check whether the specified item can be found in the access codes for this project.
     *
     * @param code code to check
     * @return true when the code matches an item
     */
    boolean isValidAccessCode(String code) {
        AccessControl userStore = getUserStore();
        // A blank code fails at once, and so does any code when the user store's d() is false.
        boolean isValid = (TextUtils.isNotBlank(code)) && userStore.d();
        if (isValid) {
            isValid = false;
            // Each stored entry goes through decodeAccessCode and is compared with the entered
            // code stripped of spaces, and the first match ends the search. Example: an entry that
            // computes to "482913" matches the input "482 913".
            for (String encodedCode : userStore.b()) {
                String accessCode = decodeAccessCode(encodedCode);
                String testCode = code.replace(" ", "");
                isValid = testCode.equals(accessCode);
                if (isValid) {
                    break;
                }
            }
        }
        return isValid;
    }

    /**
     * Get the code saved in the application preferences.
     */
    private String getAccessCode() {
        SharedPreferences preferences = getPreferences();
        return preferences.getString("access-code", "");
    }

    /**
     * Compute the access code for the given input (algorithm A).
     *
     * @param input    input text to be encoded
     * @param accessConfig access configuration for the current context
     * @return encoded string
     */
    private String computeAccessCode(String input, AccessConfig accessConfig) {
        // Encodes the input with a CodeEncoder built from f(), then reads the result backwards and
        // keeps the last decimal digit of each code point. sum is overwritten on each pass, so
        // after the loop it holds the code point of the first character. Example: an encoded "AB"
        // yields digits 6 then 5, so "65", and sum becomes 65.
        CodeEncoder codeEncoder = new CodeEncoder(accessConfig.f());
        String code = codeEncoder.c(input);

        StringBuilder temp = new StringBuilder();
        int sum = 0;
        for (int i = code.length() - 1; i >= 0; i--) {
            int ch = code.codePointAt(i);
            temp.append(Integer.toString(ch % 10));
            sum = ch;
        }

        String transform = temp.toString();
        // Pads the digit string with zeros on the left, then keeps its first b() digits, so a
        // returned code has exactly b() digits. In the example, with b() of 4, "65" becomes
        // "0065".
        transform = TextUtils.padLeftZeros(transform, accessConfig.b());
        transform = transform.substring(0, accessConfig.b());
        temp.setLength(0);
        // Each digit is shifted by sum modulo 10. Continuing the example, "0065" with sum 65 gives
        // 5, 5, 1 and 0, so "5510".
        for (int i = 0; i < transform.length(); i++) {
            int value = Integer.parseInt(transform.substring(i, i + 1));
            temp.append(Integer.toString((value + sum) % 10));
        }
        return temp.toString();
    }

    /**
     * Perform an alternate transform on the base code (algorithm B).
     *
     * @param originalCode authorization code
     * @param accessConfig general database configuration (defines code length, etc.)
     * @return code with the configured number of digits
     */
    private String computeAlternateCode(String originalCode, AccessConfig accessConfig) {
        // baseCode has exactly b() digits, so in the branch below it has at least five characters
        // and indices 0, 1, 2 and length - 3 all exist.
        String baseCode = computeAccessCode(originalCode, accessConfig);

        // Do some additional transformation when we have enough digits to allow this.
        String encodedCode;
        StringBuilder sb;
        // The rearranged string keeps the same length: last digit, third-to-last, the middle from
        // index 2 up to length - 3, second, second-to-last, then first. Example: "123456" becomes
        // "643251".
        if (accessConfig.b() > 4) {
            sb = new StringBuilder();

            // take last digit
            sb.append(baseCode.charAt(baseCode.length() - 1));

            // take third to last digit
            sb.append(baseCode.charAt(baseCode.length() - 3));

            // take digits 2 to third to last digit
            sb.append(baseCode.substring(2, baseCode.length() - 3));

            // take second digit
            sb.append(baseCode.charAt(1));

            // take second to last digit
            sb.append(baseCode.charAt(baseCode.length() - 2));

            // take first digit
            sb.append(baseCode.charAt(0));

            String otherCode = sb.toString();

            // The multiplier is the product of the first two rearranged digits. Each digit then
            // gets that product plus its own index added, modulo 10. Example: "643251" gives 6 x 4
            // = 24, so 6+24+0, 4+24+1, 3+24+2, 2+24+3, 5+24+4 and 1+24+5 give "099930".
            int sum = Integer.parseInt(otherCode.substring(0, 1)) *
                Integer.parseInt(otherCode.substring(1, 2));

            sb.setLength(0);
            for (int i = 0; i < otherCode.length(); i++) {
                Integer digit = Integer.parseInt(otherCode.substring(i, i + 1));
                sb.append(Integer.toString((digit + sum + i) % 10));
            }
        } else {
            // With four or fewer digits the base code is returned unchanged.
            sb = new StringBuilder(baseCode);
        }
        encodedCode = sb.toString();

        return encodedCode;
    }

    /**
     * Compute the access code for the specified text with the algorithm set in the access
     * configuration.
     *
     * @param clearText text to encode
     * @return encoded code
     */
    protected String decodeAccessCode(String clearText) {
        // Despite the name, this computes a code from the text rather than reversing one. Stored
        // entries and user input are compared in computed form.
        clearText = clearText.trim();
        AccessConfig accessConfig = getCurrentConfig();
        // When o() is false, the configuration first gets a fixed argument through a(), before its
        // algorithm setting is read.
        if (!accessConfig.o()) {
            accessConfig.a("A2Cx4FG6");
        }
        String transform = accessConfig.e().h("access-code-algorithm");
        String code;
        // Only the exact value "A" selects computeAccessCode; every other value selects
        // computeAlternateCode.
        if (transform.equals("A")) {
            code = computeAccessCode(clearText, accessConfig);
        } else {
            code = computeAlternateCode(clearText, accessConfig);
        }
        return code;
    }

    /**
     * Save the specified access code.
     *
     * @param accessCode access code to be saved
     */
    void saveAccessCode(String accessCode) {
        // apply writes to disk in the background, while the in-memory preferences see the new code
        // at once.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("access-code", accessCode);
        editor.apply();
    }

    /**
     * Check whether the current project requires an access code and this device is listed in its
     * access configuration.
     */
    protected boolean isAccessCodeRequired() {
        // True only when the access type is CODE_REQUIRED and matchesDeviceAccess finds an entry
        // for this device, which also sets the session's current user. It is false for any other
        // access type or when there is no app model. showAddUser, showUserList and requirePinEntry
        // are all gated by it.
        SettingsProvider appModel = getAppModel();
        if (appModel != null) {
            AccessConfig accessConfig = appModel.getAccessConfig();
            if (accessConfig.getCodeRequirement() == AccessType.CODE_REQUIRED) {
                return matchesDeviceAccess(accessConfig);
            }
        }
        return false;
    }

    protected String getTransactionPin() {
        // Holds the back stack name recorded by showPinEntry; clearTransactionPin removes it.
        return getAppModel().getUserSettings().getString("transaction-pin",
            "");
    }

    protected boolean hasTransactionPin() {
        return TextUtils.isNotBlank(getTransactionPin());
    }

    /**
     * Get the settings fragment, if it is showing.
     *
     * @return settings fragment or null
     */
    private SettingsFragment getSettingsFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("Fragment-Settings");
        return (f != null ? (SettingsFragment) f : null);
    }

    private boolean isUserRegistered() {
        boolean userRegistered = false;
        SharedPreferences preferences = getPreferences();
        // Any non-blank stored user id counts as registered.
        String registeredUserId = preferences.getString("registered-user-id", "");
        if (TextUtils.isNotBlank(registeredUserId)) {
            Log.i("Register", "User already registered");
            userRegistered = true;
        }
        return userRegistered;
    }

    /**
     * Hook called after the main container content changes, and after the interface language
     * setting changes; the base does nothing.
     */
    protected void onFragmentChanged() {
    }

    protected int getContainerId() {
        return 0;
    }

    /**
     * Run the input field binder when the app model asks for it.
     */
    protected void showSyncIfNeeded() {
        // Only when the app model reports meta entries is the session's binder set up with this
        // activity and the session, and then told to dispatch everything.
        boolean shouldSync = false;
        SettingsProvider appModel = getAppModel();
        if (appModel != null) {
            shouldSync = appModel.hasMetaEntries();
        }

        if (shouldSync) {
            InputFieldBinder binder = getAppSession().getInputFieldBinder();
            binder.setup(this, getAppConfig());
            binder.dispatchAll();
        }
    }

    /**
     * Synchronize the internal current screen value with the current fragment class.
     */
    protected int syncCurrentScreen() {
        // Gives 0 when the container is empty or holds a fragment that is not a ScreenFragment.
        // The result is also stored as the current screen.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(getContainerId());
        int screen = 0;
        if (currentFragment != null) {
            if (currentFragment instanceof ScreenFragment) {
                screen = ((ScreenFragment) currentFragment).getScreenId();
            }
        }
        setCurrentScreen(screen);
        return screen;
    }

    protected void setAppConfig(BaseSession appConfig) {
        this.appConfig = appConfig;
    }

    protected BaseSession getAppConfig() {
        return appConfig;
    }

    /*-----------------------PRIVATE CODE---------------------------*/

    protected String getLocalizedString(String key) {
        return Localizer.INSTANCE.translate(key);
    }

    /**
     * Names the back stack entry added most recently. nextTransactionTag increments first, so the
     * first entry is "tr-1".
     */
    private String currentTransactionTag() {
        return "tr-" + transactionCounter;
    }

    private String nextTransactionTag() {
        transactionCounter++;
        return currentTransactionTag();
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    protected void setCurrentScreen(int currentScreen) {
        this.currentScreen = currentScreen;
    }

    /**
     * Create a helper for the permission checks of this activity.
     */
    private PermissionHelper createPermissionHelper() {
        return new PermissionHelper(this);
    }

    protected Typeface getDrawerFont(String fontKey) {
        return getFontHelper().getTypeface(getAppConfig(), fontKey, this);
    }

    /**
     * Adds one item per share entry, with ids and order values 1000, 1001 and so on in list order;
     * for example, the third entry gets id 1002. getInterfaceLanguage must not return null here.
     */
    protected void populateMenu(Menu menu, int groupId) {
        SettingsProvider appModel = getAppModel();
        if (appModel != null) {
            List<ShareConfig> shareItems = appModel.getShareItems();
            int menuIndex = 0;
            int itemId;
            MenuItem menuItem;
            for (ShareConfig shareItem : shareItems) {
                String title = shareItem.getTitle(getInterfaceLanguage().getCode());
                itemId = 1000 + menuIndex;
                menuItem = menu.add(groupId, itemId, itemId, title);

                if (shareItem.hasImages()) {
                    // Looks for an image that fits a 24 dp square and falls back to the default
                    // image. The bitmap is then loaded from the app's assets.
                    int iconSize = dpToPixels(24);
                    IconSource iconSource = shareItem.getImages()
                        .findImage(iconSize, iconSize);
                    if (iconSource == null) {
                        iconSource = shareItem.getImages().getDefaultImage();
                    }
                    String iconPath = iconSource.getPath();
                    Bitmap itemBitmap = UiUtils.loadAssetBitmap(getAssets(), iconPath);
                    menuItem.setIcon(new BitmapDrawable(getResources(), itemBitmap));
                }
                menuIndex++;
            }
        }
    }

    /**
     * labelKey is a localization key, not display text. With a typeface, the whole translated
     * label gets a CustomTypefaceSpan and the condensed title keeps the plain label; a null
     * translation clears the title. Without a typeface, the translated label is set as it is.
     */
    protected void applyMenuItemFont(MenuItem menuItem, String labelKey, Typeface typeface) {
        if (menuItem != null) {
            String label = getLocalizedString(labelKey);
            if (typeface != null) {
                if (label != null) {
                    SpannableString s = new SpannableString(label);
                    CustomTypefaceSpan font = new CustomTypefaceSpan(typeface);
                    s.setSpan(font, 0, s.length(), 0);
                    menuItem.setTitle(s);
                    menuItem.setTitleCondensed(label);
                } else {
                    menuItem.setTitle("");
                }
            } else {
                menuItem.setTitle(label);
            }
        }
    }

    /**
     * With no typeface, the title is set to itself and keeps any existing styling.
     */
    private void applyMenuFont(MenuItem menuItem, Typeface typeface) {
        if (typeface != null) {
            SpannableString s = new SpannableString(menuItem.getTitle());
            CustomTypefaceSpan font = new CustomTypefaceSpan(typeface);
            s.setSpan(font, 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            menuItem.setTitle(s);
        } else {
            menuItem.setTitle(menuItem.getTitle());
        }
    }

    /**
     * replace removes whatever is in the container, and addToBackStack lets Back restore it.
     * commit, unlike the commitAllowingStateLoss used elsewhere, throws if called after the
     * activity state has been saved.
     */
    protected void showFragment(Fragment fragment, String fragmentTag) {
        // Create new transaction.
        FragmentTransaction fragmentTransaction =
            getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the container and add the transaction to the back stack.
        fragmentTransaction.replace(getContainerId(), fragment, fragmentTag);
        fragmentTransaction.addToBackStack(nextTransactionTag());

        // Commit the transaction
        fragmentTransaction.commit();
        // Runs right after commit, before the transaction executes, so it works from the fragment
        // object itself rather than querying the fragment manager.
        onFragmentAttached(fragment);
    }

    /**
     * A screen id of 0 leaves the current screen unchanged.
     */
    protected void onFragmentAttached(Fragment fragment) {
        if (fragment instanceof ScreenFragment) {
            int screen = ((ScreenFragment) fragment).getScreenId();
            if (screen != 0) {
                setCurrentScreen(screen);
            }
        }
    }

    /**
     * showFragment has just advanced the counter, so the stored value is this PIN entry's back
     * stack name; for example, "tr-3" when it is the third fragment shown.
     */
    protected void showPinEntry(int action) {
        showFragment(PinEntryFragment.c(action), "Fragment-PIN-Entry");
        SettingsProvider appModel = getAppModel();
        appModel.getUserSettings().putString("transaction-pin",
            currentTransactionTag());
    }

    /**
     * Shown only when the device matches an access entry under the code-required type. This passes
     * action 1, while promptPinEntry passes 2 without that check.
     */
    protected void requirePinEntry() {
        if (isAccessCodeRequired()) {
            showPinEntry(1);
            onFragmentChanged();
        }
    }

    protected void promptPinEntry() {
        showPinEntry(2);
        onFragmentChanged();
    }

    /**
     * Code 200 reruns checkPermissions with the callback saved by the last call. Code 203 asks a
     * showing share fragment to share the APK file. Other codes are ignored.
     */
    protected void onPermissionResult(int requestCode) {
        switch (requestCode) {
            case 200:
                checkPermissions(pendingPermissionCallback);
                break;
            case 203:
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("Fragment-Share");
                if (fragment != null) {
                    ShareFragment list = (ShareFragment) fragment;
                    list.shareApkFile();
                }
                break;
            default:
                break;
        }
    }

    /**
     * All three go through showMessageDialog with no listener; showNotice uses an empty title.
     */
    public void showNotice(String message) {
        showMessageDialog("", message, null, false);
    }

    public void showSilentAlert(String title, String message) {
        showMessageDialog(title, message, null, false);
    }

    public void showAlert(String title, String message) {
        showMessageDialog(title, message, null, true);
    }

    public void dismissMessage() {
        DialogFragment dialog = getMessageFragment();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * DialogFragment.show adds and commits the transaction itself. Unlike replaceMessage, this
     * neither removes an earlier message nor checks the foreground state.
     */
    public void showMessage(MessageInfo messageInfo) {
        MessageFragment fm = MessageFragment.newInstance(messageInfo);
        FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
        fm.show(ftr, "Fragment-Message");
    }

    /**
     * Show the message in place of any message that is currently shown.
     */
    public void replaceMessage(MessageInfo messageInfo) {
        // Nothing is shown while the app is in the background; the message is dropped, not queued.
        if (!getAppSession().isInForeground()) {
            return;
        }
        if (messageInfo.isLogged()) {
            String text = messageInfo.getMessage();
            Log.i("Message", messageInfo.hasTitle() ? messageInfo.getTitle() + ": " + text : text);
        }
        MessageFragment current = getMessageFragment();
        FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
        // Removing the old dialog and showing the new one share one transaction, so both changes
        // take effect in the same commit.
        if (current != null) {
            ftr.remove(current);
        }
        MessageFragment.newInstance(messageInfo).show(ftr, "Fragment-Message");
    }

    protected MessageFragment getMessageFragment() {
        return (MessageFragment) getSupportFragmentManager().findFragmentByTag("Fragment-Message");
    }

    /**
     * Ignored when no message is showing.
     */
    public void updateMessage(int progress) {
        MessageFragment message = getMessageFragment();
        if (message != null) {
            message.updateProgress(progress);
        }
    }

    public boolean hasMessageFragment() {
        MessageFragment message = getMessageFragment();
        return (message != null);
    }

    public void showMessageDialog(String title, String message,
                                  org.renvaren.app.android.common.components.s listener, boolean isError) {
        // The title is used as the log tag.
        if (message != null) {
            Log.i(title, message);
        }

        // Dialogs built here have only an OK button. The caller's listener, which may be null, is
        // wrapped in a MessageListener bound to this activity.
        MessageInfo messageInfo = new MessageInfo(title, message);
        messageInfo.setButtons(EnumSet.of(DialogButton.OK));
        messageInfo.setListener(new MessageListener(this, listener));
        showMessage(messageInfo);
    }

    /**
     * The title is taken from the session, and the ErrorListener is bound to this activity.
     */
    private void showErrorMessage(String message) {
        ErrorListener listener = new ErrorListener(this);
        showMessageDialog(getAppConfig().g(), message, listener, false);
    }

    private void showAddUser() {
        // The add-user form (screen 22) is shown only when isAccessCodeRequired holds.
        boolean showAddUser = isAccessCodeRequired();
        if (showAddUser) {
            RegisterFragment fragment = RegisterFragment.E();
            fragment.a(new AddUserListener(this));
            showFragment(fragment, "Fragment-Users-Add");
            setCurrentScreen(22);
            onFragmentChanged();
        }
    }

    protected boolean isDrawerClosed() {
        return !isDrawerOpen();
    }

    /**
     * These drawer helpers do nothing, or report the drawer as closed, until setupDrawer has set
     * drawerLayout.
     */
    protected boolean isDrawerOpen() {
        return (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    protected void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    protected void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    protected void unlockDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    protected void lockDrawer() {
        if (drawerLayout != null) {
            // Locked closed means the user cannot swipe the drawer open; checkPermissions uses
            // this while access is not granted.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void showSettingsList(FieldConfig field, OnSettingChangedListener listener) {
        // Any list still showing is removed in its own committed transaction before the new one is
        // shown.
        clearSettingsList();
        FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
        getStatusBarHeight();
        // The dialog receives the field's position in the session's field list, or -1 if the field
        // is not in it.
        SettingsListFragment dlg = SettingsListFragment.newInstance(
            getAppConfig().getFields().indexOf(field));
        dlg.setListener(listener);
        dlg.show(ftr, "Fragment-Settings-List");
    }

    public void clearSettingsList() {
        FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
        Fragment fm = getSupportFragmentManager().findFragmentByTag("Fragment-Settings-List");
        if (fm != null) {
            ftr.remove(fm);
        }
        ftr.commit();
    }

    public void showSettingsTime(FieldConfig field, OnSettingChangedListener listener) {
        FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
        getStatusBarHeight();
        SettingsTimeFragment dlg = SettingsTimeFragment.newInstance(
            getAppConfig().getFields().indexOf(field));
        dlg.setListener(listener);
        dlg.show(ftr, "Fragment-Settings-Time");
    }

    /**
     * Called when a setting has been changed in the settings list.
     */
    @Override
    public void onSettingChanged(FieldConfig settingField) {
        // Closes the list first; the change is passed on only if the settings fragment is showing.
        // The interface-language field also triggers onFragmentChanged so subclasses can react to
        // the new language.
        clearSettingsList();
        SettingsFragment screen = getSettingsFragment();
        if (screen != null) {
            screen.applySetting(settingField);
            String id = settingField.getHint();
            if (id != null && id.equals("interface-language")) {
                onFragmentChanged();
            }
        }
    }

    @Override
    public void onMenuAction(int itemId) {
        // 1 opens the add-user form and 2 the user list; both still check isAccessCodeRequired
        // themselves.
        switch (itemId) {
            case 1:
                showAddUser();
                break;
            case 2:
                showUserList();
                break;
            default:
                break;
        }
    }

    protected void handleMenuLink(ShareConfig shareItem) {
        // App rating items open the store listing. Every other type is treated as a link taken
        // from the item's default title.
        ShareType shareType = shareItem.getType();
        if (shareType == ShareType.APP_RATING) {
            openStoreListing();
        } else {
            String link = shareItem.getDefaultTitle(getInterfaceLanguage().getCode());
            Log.i("MenuItem", "Link: " + link);
            String lcLink = link.toLowerCase();
            String linkScheme;
            Intent intent;
            if (lcLink.startsWith("tel:")) {
                linkScheme = "";
                intent = new Intent(Intent.ACTION_DIAL);
            } else if (lcLink.contains(":")) {
                linkScheme = "";
                intent = new Intent(Intent.ACTION_VIEW);
            } else {
                linkScheme = "http://";
                intent = new Intent(Intent.ACTION_VIEW);
            }
            Uri uri = Uri.parse(linkScheme + link);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    protected void showUserList() {
        boolean showList = isAccessCodeRequired();
        if (showList) {
            UserListFragment fragment = UserListFragment.newInstance();
            showFragment(fragment, "Fragment-Users-List");
            onFragmentChanged();
        }
    }

    protected void refreshUserList() {
        // Only a user list that is currently in the main container is refreshed.
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());
        if (fragment instanceof UserListFragment) {
            ((UserListFragment) fragment).refresh();
        }
    }

    @Override
    public void onCodeEntered(String pin) {
        AccessConfig curAppConfig = getCurrentConfig();
        // Compares the entered PIN with the configuration's c(). On a match, DelayedRunnable is
        // posted to the current thread's looper after 400 ms; a mismatch does nothing here.
        if (curAppConfig != null && curAppConfig.c().equals(pin)) {
            new Handler()
                .postDelayed(new DelayedRunnable(this),
                    400L);
        }
    }

    protected void showShareFragment() {
        // Screen 4, put on the back stack like any other fragment shown through showFragment.
        ShareFragment fragment = new ShareFragment();
        showFragment(fragment, "Fragment-Share");
        setCurrentScreen(4);
        onFragmentChanged();
    }

    /**
     * The content view must exist before the container id can be used. An existing calculator is
     * removed in the same transaction, so only one remains. Unlike showFragment, this adds without
     * the back stack and allows state loss. It then sets screen 5, calls onContentReady and locks
     * the drawer closed.
     */
    private void showCalculator() {
        ensureContentView();

        FragmentTransaction fragmentTransaction =
            getSupportFragmentManager().beginTransaction();
        Fragment calcFragment = getSupportFragmentManager().findFragmentByTag("Fragment-Calculator");
        if (calcFragment != null) {
            fragmentTransaction.remove(calcFragment);
        }

        dismissLoadingDialog();
        // This activity, which implements CalculatorFragment.Listener, is handed to the fragment
        // through a().
        CalculatorFragment fragment = CalculatorFragment.y();
        fragment.a(this);
        fragmentTransaction.add(getContainerId(), fragment, "Fragment-Calculator");
        fragmentTransaction.commitAllowingStateLoss();
        setCurrentScreen(5);
        onContentReady();
        lockDrawer();
    }

    /**
     * Hook called once the calculator or register screen has been added; the base does nothing.
     */
    protected void onContentReady() {
        // custom content
    }

    /**
     * Show the registration screen in the main container.
     */
    private void showRegister() {
        // Same sequence as showCalculator, but with the register form and screen 24, and the
        // action bar is hidden as well.
        ensureContentView();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment registerFragment = getSupportFragmentManager().findFragmentByTag("Fragment-Users-Register");
        if (registerFragment != null) {
            fragmentTransaction.remove(registerFragment);
        }

        dismissLoadingDialog();
        RegisterFragment fragment = RegisterFragment.E();
        fragment.a(new RegisterListener(this));
        fragmentTransaction.add(getContainerId(), fragment, "Fragment-Users-Register");
        fragmentTransaction.commitAllowingStateLoss();
        setCurrentScreen(24);
        onContentReady();
        hideActionBar();
        lockDrawer();
    }

    protected boolean isKeepScreenOnEnabled() {
        return keepScreenOn;
    }

    protected boolean isNotHomeScreen() {
        // Screens 5 (calculator) and 24 (register) are the access screens; every other value, 0
        // included, counts as not home.
        return (getCurrentScreen() != 5 &&
            getCurrentScreen() != 24);
    }

    public void onBackHandled() {
        // Custom content
    }

    protected int dpToPixels(int value) {
        return UiUtils.dpToPx(this, value);
    }

    /**
     * Starts from the app model's check for the current SDK level, then forces false on Android
     * 5.0 and later and on builds whose brand and manufacturer are both "chromium". So it can be
     * true only below Android 5.0, on other builds, and when that check returns true.
     */
    private boolean isChromiumDevice() {
        SettingsProvider appModel = getAppModel();
        boolean badDevice = false;
        if (appModel != null) {
            badDevice = appModel.x().c().a(android.os.Build.VERSION.SDK_INT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                badDevice = false;
            }

            // Check for chromium builds
            String brand = TextUtils.isNotBlank(android.os.Build.BRAND) ?
                android.os.Build.BRAND : "";
            String manufacturer = TextUtils.isNotBlank(android.os.Build.MANUFACTURER) ?
                android.os.Build.MANUFACTURER : "";

            if (brand.equals("chromium") && manufacturer.equals("chromium")) {
                badDevice = false;
            }
        }

        return badDevice;
    }

    @SuppressLint("SimpleDateFormat")
    protected void checkStartDate() {
        SettingsProvider appModel = getAppModel();
        TrialPeriod period = (appModel != null ? appModel.t() : null);
        // Runs only when the model has a trial period whose a() returns true.
        if (period != null && period.a()) {
            Calendar installDate = Calendar.getInstance();
            installDate.set(Calendar.HOUR, 0);
            SharedPreferences pref = getPreferences();
            String startDate = pref.getString("start-date", "");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            // Read the start date from the preferences, or save today as the start date.
            if (TextUtils.isNotBlank(startDate)) {
                // A parse failure is only logged, which leaves today as the start date.
                try {
                    installDate.setTime(sdf.parse(startDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                SharedPreferences.Editor editor = pref.edit();
                // The first run stores today in yyyy-MM-dd form, so later runs measure from that
                // date.
                editor.putString("start-date", sdf.format(installDate.getTime()));
                editor.apply();
            }
            Calendar endDate = Calendar.getInstance();
            endDate.set(Calendar.HOUR, 0);
            // When b() reports true for these two dates, the expiry handler's g() is called. If
            // the model's M() is true, the activity finishes only when d() is also true. Otherwise
            // the model's b(true) is called and the period's c() text is shown with an
            // ExpiryListener.
            if (period.b(installDate, endDate)) {
                getExpiryHandler().g();
                final ExpiryListener listener = new ExpiryListener(
                    this);
                if (appModel.M()) {
                    if (period.d()) {
                        finish();
                    }
                } else {
                    appModel.b(true);
                    showMessageDialog("", period.c(), listener, false);
                }
            }
        }
    }

    protected void applyStatusBarColor() {
        SettingsProvider appModel = getAppModel();
        if (appModel != null) {
            // Only a non-blank style value is applied, and an unparseable colour falls back to
            // black. drawerLayout must already have been set by setupDrawer.
            String statusBackgroundColor = appModel.getStyleValue("ui.bar.status", "background-color");
            if (TextUtils.isNotBlank(statusBackgroundColor)) {
                ColorDrawable orangeBackgroundColor = UiUtils.parseColorOr(statusBackgroundColor,
                    Color.BLACK);
                drawerLayout.setStatusBarBackground(orangeBackgroundColor);
            }
        }
    }

    protected void applyKeepScreenOn() {
        SettingsProvider appModel = getAppModel();
        // This local shadows the keepScreenOn field. The window flag follows the user setting,
        // which defaults to off.
        boolean keepScreenOn = appModel.getUserSettings().getBoolean("keep-screen-on",
            false);

        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(View parent, @NonNull String name, @NonNull Context context,
                             @NonNull AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    protected void disableDrawerIndicator() {
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    protected ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    /**
     * Open the Android store listing (Google Play) for the app.
     */
    private void openStoreListing() {
        // Tries the store app's market scheme first. The flags keep the store out of this app's
        // history and open it as a separate document. If no app handles that scheme, the web
        // listing is opened instead.
        Uri uri = Uri.parse("market://details?id=" + getAppConfig().getAppId());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(
                new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getAppConfig().getAppId())
                )
            );
        }
    }

    protected void applyLayoutDirection() {
        // Below Android 4.2, neither the direction nor the home icon is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int layoutDirection = getLayoutDirection();
            getWindow().getDecorView().setLayoutDirection(layoutDirection);

            updateHomeIcon();
        }
    }

    /**
     * Ensure the content view has been set.
     */
    protected void ensureContentView() {
        if (!contentViewSet) {
            View view = createContentView();
            setContentView(view);

            contentViewSet = true;
        }
    }


    protected void updateHomeIcon() {
        if (drawerToggle != null) {
            // Right-to-left layouts use the forward arrow so that it points toward the start side;
            // both arrows are tinted white.
            Drawable drawerArrow = getTintedDrawable(isRightToLeft() ?
                    DrawableResources.ic_arrow_forward_black_24dp :
                    DrawableResources.ic_arrow_back_black_24dp,
                Color.WHITE);
            drawerToggle.setHomeAsUpIndicator(drawerArrow);
        }
    }

    protected void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // contentVisible changes only when the bar was actually hidden, while hideActionBar
            // clears it even when there is no action bar.
            if (!actionBar.isShowing()) {
                actionBar.show();
                setContentVisible(true);
            }
        }
    }

    public void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentVisible(false);
    }

    protected void applyDrawerFonts() {
        SettingsProvider appModel = getAppModel();
        if (appModel != null) {
            // One font, from the drawer item text style, is used for every item. Sub-items keep
            // their titles and only get the font.
            Typeface drawerFont = getDrawerFont(
                "ui.drawer.item.text");

            Menu menu = getNavigationView().getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                SubMenu subMenu = menuItem.getSubMenu();
                if (subMenu != null && subMenu.size() > 0) {
                    for (int j = 0; j < subMenu.size(); j++) {
                        MenuItem subMenuItem = subMenu.getItem(j);
                        applyMenuFont(subMenuItem, drawerFont);
                    }
                }
                // A top-level item's current title is passed as a localization key, so it is
                // replaced by its translation.
                applyMenuItemFont(menuItem, menuItem.getTitle().toString(), drawerFont);
            }
        }
    }

    /**
     * Set the image of an image view in the header of the drawer menu.
     */
    protected void setHeaderImage(int imageViewId, int imageResId) {
        // Only the first header view is searched; a missing header or view is ignored.
        NavigationView view = getNavigationView();
        if (view != null && view.getHeaderCount() > 0) {
            ImageView imageView = view.getHeaderView(0).findViewById(imageViewId);
            if (imageView != null) {
                imageView.setImageResource(imageResId);
            }
        }
    }

    @Override
    public void onClosed() {
        // Listener callback: closing ends this activity.
        finish();
    }

    /**
     * Record whether the content is shown together with the action bar.
     */
    protected void setContentVisible(boolean visible) {
        contentVisible = visible;
    }

    protected void clearTransactionPin() {
        SettingsProvider appModel = getAppModel();
        if (appModel != null) {
            appModel.getUserSettings()
                .remove("transaction-pin");
        }
    }

    protected void applyDrawerColors() {
        SettingsProvider appModel = getAppModel();
        if (appModel != null) {
            String menuBgColor = appModel.getStyleValue(
                "ui.drawer", "background-color");
            // The background defaults to white, and item text and icons default to black, when the
            // style value is missing or cannot be parsed.
            int menuBackgroundColor = UiUtils.parseColorSafe(menuBgColor, Color.WHITE);

            getNavigationView().setBackgroundColor(menuBackgroundColor);

            // ColorStateList takes the first matching state set, so the empty default set must
            // come last. All three states get the same colour, so checked items look the same as
            // unchecked ones.
            int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] { android.R.attr.state_checked }, // checked
                new int[] {} // default
            };

            String menuTextColor = appModel.getStyleValue(
                "ui.drawer.item.text", "color");

            int textColor = UiUtils.parseColorSafe(menuTextColor, Color.BLACK);

            int[] textColors = { textColor, textColor, textColor };

            String menuIconColor = appModel.getStyleValue(
                "ui.drawer.item.icon", "color");

            int iconColor = UiUtils.parseColorSafe(menuIconColor, Color.BLACK);

            int[] iconColors = { iconColor, iconColor, iconColor };

            ColorStateList textStateList = new ColorStateList(states, textColors);
            getNavigationView().setItemTextColor(textStateList);

            ColorStateList iconStateList = new ColorStateList(states, iconColors);
            getNavigationView().setItemIconTintList(iconStateList);

            applyDrawerFonts();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session is told first, so isInForeground is true before any replay. A pending
        // request is cleared before it is dispatched, so it is handled once.
        NotificationApplication app = getAppSession();
        app.onActivityResumed();

        if (app.hasPendingRequest()) {
            int pending = app.getPendingRequest();
            app.clearPendingRequest();
            onPermissionResult(pending);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the session track that this activity has left the foreground.
        getAppSession().onActivityPaused();
    }

    /**
     * Set up the initial navigation drawer.
     */
    protected void setupDrawer(int drawerId, int drawerMenuId) {
        // Get the drawer layout.
        drawerLayout = createContentView().findViewById(drawerId);

        // Add navigation menu.
        navigationView = createContentView().findViewById(drawerMenuId);

        // Provide the drawer toggle.
        drawerToggle = new DrawerToggle(this, this, drawerLayout, R.string.drawer_open,
            R.string.drawer_close);

        // Use a white back arrow as the home indicator in the action bar.
        Drawable menuButton = getTintedDrawable(DrawableResources.ic_arrow_back_black_24dp,
            Color.WHITE);
        // applyLayoutDirection later swaps this for a forward arrow through updateHomeIcon when
        // the layout is right-to-left.
        drawerToggle.setHomeAsUpIndicator(menuButton);

        // Add the main navigation drawer.
        drawerLayout.addDrawerListener(drawerToggle);
    }

    public NotificationApplication getAppSession() {
        // The application object must be a NotificationApplication; otherwise the cast throws.
        return (NotificationApplication) getApplicationContext();
    }

    /**
     * When the user store's a() lists ids, the first one that accessConfig.d().b() resolves to an
     * entry wins. With an empty list, a non-blank c() is looked up through d().c() instead. A
     * matched entry's a() becomes the current user of the session's y(), so calling this always
     * has that side effect on a match.
     */
    private boolean matchesDeviceAccess(AccessConfig accessConfig) {
        AccessControl userStore = getUserStore();
        List<String> deviceIds = userStore.a();
        boolean accessEnabled = false;
        AccessEntry deviceEntry = null;
        if (!deviceIds.isEmpty()) {
            for (String deviceId : deviceIds) {
                deviceEntry = accessConfig.d().b(deviceId);
                if (deviceEntry != null) {
                    accessEnabled = true;
                    break;
                }
            }
        } else {
            String dateId = userStore.c();
            if (TextUtils.isNotBlank(dateId)) {
                deviceEntry = accessConfig.d().c(dateId);
                if (deviceEntry != null) {
                    accessEnabled = true;
                }
            }
        }
        // Pass the matched entry on to the app session.
        if (deviceEntry != null) {
            getAppSession().y().setCurrentUser(deviceEntry.a());
        }
        return accessEnabled;
    }

    private void showAccessCodeDialog() {
        // An access code dialog that is still showing is removed in the same transaction. The new
        // dialog is created with the status bar height and reports to an AccessCodeListener bound
        // to this activity.
        FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
        Fragment fm = getSupportFragmentManager().findFragmentByTag("Fragment-Users-Input-Access-Code");
        if (fm != null) {
            ftr.remove(fm);
        }
        AccessCodeDialog dlg = AccessCodeDialog.b(getStatusBarHeight());
        dlg.a(new AccessCodeListener(this));
        dlg.show(ftr, "Fragment-Users-Input-Access-Code");
    }

    protected void checkPermissions(org.renvaren.app.android.common.components.r callback) {
        String message;
        SettingsProvider appModel = getAppModel();
        boolean granted = false;

        // Saved before any branch, so a replayed result with code 200 can rerun this check with
        // the same callback.
        pendingPermissionCallback = callback;

        // With no app model nothing happens, and the callback is not called.
        if (appModel != null) {
            AccessConfig accessConfig = appModel.getAccessConfig();
            AccessType accessType = accessConfig.getCodeRequirement();
            AccessControl userStore = getUserStore();
            PermissionHelper permissionHelper = createPermissionHelper();

            // Explain the needed permission first if it has not been granted.
            if (accessConfig.q() && !userStore.a(permissionHelper)) {
                // In this branch the drawer is locked and the callback is not called.
                PermissionRationaleListener permissionListener =
                    new PermissionRationaleListener(this);
                String accessMethod =
                    accessConfig.getTranslations().b("Access_Explain_Permission");
                showMessageDialog(getAppConfig().g(), accessMethod, permissionListener, false);
                lockDrawer();
            } else {
                // granted starts false, so any access type not listed here, and the calculator,
                // are refused.
                switch (accessType) {
                    case ANY_DEVICE:
                        granted = true;
                        break;
                    case RESTRICTED_DEVICES:
                        granted = matchesDeviceAccess(accessConfig);

                        // Devices not listed in the configuration are refused.
                        if (!granted) {
                            message = "Permission denied";
                            showErrorMessage(message);
                        }
                        break;
                    case CODE_REQUIRED:
                        // Devices listed in the configuration need no code.
                        granted = isAccessCodeRequired();

                        // Otherwise the device ID and a valid access code are needed.
                        if (!granted) {
                            // isAccessCodeRequired has already failed, so a saved code is needed.
                            // Without a device id from d() an error is shown; with one, a valid
                            // saved code grants access, and otherwise the access code dialog is
                            // shown.
                            boolean hasDeviceId = userStore.d();
                            if (!hasDeviceId) {
                                message = "Device ID not found";
                                showErrorMessage(message);
                            } else {
                                String savedCode = getAccessCode();
                                if (isValidAccessCode(savedCode)) {
                                    granted = true;
                                } else {
                                    showAccessCodeDialog();
                                }
                            }
                        }
                        break;
                    case REGISTER:
                        // Any non-blank stored user id grants access; otherwise the register form
                        // is shown.
                        granted = isUserRegistered();
                        if (!granted) {
                            showRegister();
                        }
                        break;
                    case CALCULATOR:
                        // The calculator is shown, and this call always reports false.
                        showCalculator();
                        granted = false;
                        break;
                    default:
                        break;
                }
                // the drawer stays locked behind a gate
                if (granted) {
                    unlockDrawer();
                } else {
                    lockDrawer();
                }
                if (callback != null) {
                    // The callback receives the final decision for each listed access type,
                    // including false when an error, dialog or screen was shown instead.
                    callback.a(granted);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first result is checked, and denied results are ignored. A grant that arrives
        // while the app is in the background is parked in the session and replayed from onResume.
        boolean granted = (grantResults.length > 0 &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED);
        if (granted) {
            if (getAppSession().isInForeground()) {
                onPermissionResult(requestCode);
            } else {
                getAppSession().setPendingRequest(requestCode);
            }
        }
    }
}
