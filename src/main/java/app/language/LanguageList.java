/*
 * A list of languages that also indexes entries by code. Both add overloads write to the map, and
 * clear empties it and resets the current and previous selection.
 */
package app.language;

import app.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LanguageList extends ArrayList<Language> {

  private Language current;
  private Language previous;
  private Map<String, Language> byCode;

  public LanguageList() {
    this.current = null;
    this.previous = null;
    this.byCode = new HashMap<String, Language>();
  }

  private void clearSelection() {
    this.previous = null;
    this.current = null;
  }

  public Language findByCode(String code) {
    Language language = null;
    if (TextUtils.isNotBlank(code)) {
      // A null or blank code returns null without a lookup. When codes repeat, the map holds the
      // entry added most recently.
      language = byCode.get(code);
    }
    return language;
  }

  @Override
  public void add(int index, Language entry) {
    super.add(index, entry);
    byCode.put(entry.getCode(), entry);
  }

  @Override
  public boolean add(Language entry) {
    boolean isAdded = super.add(entry);
    byCode.put(entry.getCode(), entry);
    return isAdded;
  }

  public boolean containsCode(String code) {
    return (findByCode(code) != null);
  }

  @Override
  public void clear() {
    super.clear();
    byCode.clear();
    clearSelection();
  }

}
