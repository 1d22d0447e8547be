/*
 * Holds one language's display settings: text direction, font family, size and settings, scopes,
 * visibility flags and a word list. The constructor derives an audio flag and right-to-left
 * direction from the language code, and it seeds the word list from a fixed set of punctuation
 * tokens. Some getters create or fill in values on first call, so reading them changes state.
 * Adding scopes can disable the language when the gloss scope is missing.
 */
package app.language;

import app.model.FontSettings;
import text.model.ImageSet;
import text.model.PreferenceStore;
import app.model.TextDirection;
import app.text.TextUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class Language {

  /**
   * Space-separated tokens that the constructor passes to setWords, which splits them into ten
   * entries.
   */
  private static String SPECIAL_CHARS = "- = ~ * ( ) [ ] ¡ ¿";
  private String code;
  private String fontName;
  private String fontFamily;
  private EnumSet<TextScope> scopes;
  private TextDirection direction;
  private PreferenceStore extras;
  private ImageSet images;
  private String script;
  private boolean enabled;
  private boolean visible;
  private boolean custom;
  private boolean audio;
  private boolean hasAudio;
  private FontSettings fontSettingsOverride;
  private FontSettings fontSettings;
  private List<String> words;
  private List<String> extraWords;
  private List<String> fontFeatures;
  private int fontSize;
  private LanguageOptions options;

  public Language(String code) {
    this.audio = false;
    this.hasAudio = false;
    this.direction = TextDirection.LEFT_TO_RIGHT;
    this.words = null;
    this.extraWords = null;
    this.fontSize = 100;
    this.code = code;
    this.fontSettings = new FontSettings();
    this.fontSettingsOverride = null;
    this.enabled = true;
    this.visible = true;
    this.custom = false;
    this.options = new LanguageOptions();
    this.fontName = null;
    this.fontFeatures = new ArrayList<String>();
    this.fontFamily = "";
    this.images = null;
    this.script = null;
    this.extras = new PreferenceStore();
    if (code != null) {
      // A code such as "en-audio" sets hasAudio; a null code keeps every default.
      this.hasAudio = code.contains("-audio");
      // Only "ar" itself or codes starting "ar-" switch to right-to-left, so "arz" stays
      // left-to-right.
      if (code.equals("ar") || code.startsWith("ar-")) {
        this.direction = TextDirection.RIGHT_TO_LEFT;
      }
    }
    setWords(SPECIAL_CHARS);
  }

  /**
   * Returns the lazily created override object, which is a different object from the one
   * getFontFeatures returns.
   */
  public FontSettings getFontSettings() {
    if (this.fontSettingsOverride == null) {
     this.fontSettingsOverride = new FontSettings();
   }
    return this.fontSettingsOverride;
  }

  public void setFontSize(int size) {
    this.fontSize = size;
  }

  public void setDirection(TextDirection value) {
    this.direction = value;
  }

  public void addScope(TextScope scope) {
    if (this.scopes == null) {
      this.scopes = EnumSet.noneOf(TextScope.class);
    }
    this.scopes.add(scope);
    // Adding any scope while GLOSS is absent turns enabled off; having GLOSS never turns it back
    // on.
    if (!hasGloss()) {
      this.enabled = false;
    }
  }

  public void setFontFamily(String value) {
    this.fontFamily = value;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public String getCode() {
    return this.code;
  }

  public void setWords(String text) {
    // A null argument throws here at trim; after trimming and collapsing, each space-separated
    // token becomes one list entry.
    text = TextUtils.collapseSpaces(text.trim());
    if (text.length() > 0) {
      String[] items = text.split(" ");
      this.words = new ArrayList<String>();
      for (String item : items) {
        this.words.add(item.trim());
      }
    }
    else {
      // A blank input stores null rather than an empty list.
      this.words = null;
    }
  }

  public void setEnabled(boolean value) {
    this.enabled = value;
  }

  public void setScope(TextScope scope) {
    if (hasScopes()) {
      // Clearing first leaves exactly one scope, so the enabled check in addScope sees only the
      // new scope.
      this.scopes.clear();
    }
    addScope(scope);
  }

  public PreferenceStore getExtras() {
    return this.extras;
  }

  public void setScript(String script) {
    this.script = script;
  }

  public String getFontFamily() {
    if (TextUtils.isBlank(this.fontFamily)) {
      // Blank families are replaced and stored, so code "ar" yields "font-ar" on this and later
      // calls.
      this.fontFamily = "font-" + getCode();
    }
    return this.fontFamily;
  }

  public int getFontSize() {
    return this.fontSize;
  }

  public FontSettings getFontFeatures() {
    return this.fontSettings;
  }

  public TextDirection getDirection() {
    return this.direction;
  }

  public boolean hasScopes() {
    return this.scopes != null && !this.scopes.isEmpty();
  }

  public boolean isVisible() {
    return this.visible;
  }

  /**
   * True only when the scope set exists, is non-empty and holds GLOSS.
   */
  public boolean hasGloss() {
    return (hasScopes() && this.scopes.contains(TextScope.GLOSS));
  }

  public boolean isSystemFont() {
    // Reads the field directly, so a family derived later by getFontFamily is not considered.
    return (this.fontFamily != null && this.fontFamily.equalsIgnoreCase("system"));
  }

}
