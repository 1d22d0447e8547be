/*
 * Serializes the users registered on one calendar day into an XML document built in the inherited
 * HtmlWriter buffer, and derives a file name for that day. writeUsers clears the buffer, keeps
 * only users for whom DateUtils.isSameDay matches the given date, and writes each as a user
 * element with escaped attributes and one detail child per detail.
 */
package app.access.user;

import app.html.HtmlWriter;
import app.text.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserXmlWriter
  extends HtmlWriter {

  public UserXmlWriter() {
    super();
  } // UserXmlWriter

  /**
   * Combines "u-", the yyyy-MM-dd date in Locale.US and ".xml", giving one file name per day.
   */
  public static String filenameFor(Date date) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    return "u-" + format.format(date) + ".xml";
  } // filenameFor

  // Escapes characters that would break an XML attribute value
  private static String escapeXml(String value) {
    if (value == null)
      return null;
    // The ampersand is replaced first so that the & of entities added by the later replacements is
    // not escaped again; Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;.
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  } // escapeXml

  public String writeUsers(UserList users, Date date) {
    clear();
    append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    append("<users>");
    for (User user : users)
      if (DateUtils.isSameDay(user.getDate(), date)) {
        SimpleDateFormat format = new SimpleDateFormat(
                                      "yyyy-MM-dd HH:mm:ss",
                                      Locale.US);
        // The date attribute is written only when the user has a date, and device-id is left out
        // when it is null.
        appendIndented(1, "<user" + (user.hasDate() ? (" date=\"" + format.format(user.getDate()) + "\"") : "")
          + (user.getDeviceId() != null ? (" device-id=\"" + escapeXml(user.getDeviceId()) + "\"") : "")
          + " note=\"" + escapeXml(user.getNote()) + "\">");
        // Details are nested one level deeper than their user element, keeping their key as the
        // code attribute.
        for (UserDetail detail : user.getDetails())
          appendIndented(2, "<detail" + (" code=\"" + escapeXml(detail.getKey()) + "\"") + (" value=\"" + escapeXml(detail.getValue()) + "\"") + "/>");
        append("</user>");
      }
    append("</users>");
    return getHtml();
  } // writeUsers

} // UserXmlWriter
