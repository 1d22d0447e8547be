package app.access.user;

/**
 * One detail of a user: a field's key and the value entered.
 */
public class UserDetail {
  /**
   * The key is fixed at creation; only the value can change, through setValue.
   */
  private final String key;
  private String value;

  public UserDetail(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
