/*
 * Holds a user's details as an ordered list of key/value UserDetail entries with lookup by key.
 * Lookups scan linearly and use the first entry whose key matches. getValue returns "" for an
 * absent key, and setValue updates that first entry or appends a new one.
 */
package app.access.user;

import app.text.TextUtils;

import java.util.ArrayList;

public class DetailList extends ArrayList<UserDetail> {

  private UserDetail findDetail(String key) {
    for (UserDetail detail : this)
      if (detail.getKey().equals(key))
        return detail;
    return null;
  } // findDetail

  /**
   * Appends without checking the key, so a later duplicate is shadowed by the earlier entry in
   * every lookup.
   */
  public UserDetail addDetail(String key, String value) {
    UserDetail detail = new UserDetail(key, value);
    this.add(detail);
    return detail;
  } // addDetail

  public String getValue(String key) {
    UserDetail detail = findDetail(key);
    return (detail != null) ? detail.getValue() : "";
  } // getValue

  public void setValue(String key, String value) {
    UserDetail detail = findDetail(key);
    if (detail != null)
      detail.setValue(value);
    else
      addDetail(key, value);
  } // setValue

  public boolean hasValue(String key) {
    UserDetail detail = findDetail(key);
    // Returns false both for a missing key and for a blank value.
    return (detail != null) && (TextUtils.isNotBlank(detail.getValue()));
  } // hasValue

} // DetailList
