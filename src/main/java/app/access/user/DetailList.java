package app.access.user;

import app.text.TextUtils;

import java.util.ArrayList;

public class DetailList extends ArrayList<SearchRequest> {

  private SearchRequest findDetail(String key) {
    for (SearchRequest detail : this)
      if (detail.getKey().equals(key))
        return detail;
    return null;
  } // findDetail

  public SearchRequest addDetail(String key, String value) {
    SearchRequest detail = new SearchRequest(key, value);
    this.add(detail);
    return detail;
  } // addDetail

  public String getValue(String key) {
    SearchRequest detail = findDetail(key);
    return (detail != null) ? detail.getValue() : "";
  } // getValue

  public void setValue(String key, String value) {
    SearchRequest detail = findDetail(key);
    if (detail != null)
      detail.setValue(value);
    else
      addDetail(key, value);
  } // setValue

  public boolean hasValue(String key) {
    SearchRequest detail = findDetail(key);
    return (detail != null) && (TextUtils.isNotBlank(detail.getValue()));
  } // hasValue

} // DetailList
