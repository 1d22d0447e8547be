/*
 * Ordered list of options that builds, appends and returns each new option in one call.
 */
package app.access.user;

import java.util.ArrayList;

public class ListOptions extends ArrayList<ListOption> {
  
  public ListOption addOption(String value, String label) {
    ListOption option = new ListOption(value, label);
    this.add(option);
    return option;
  } // addOption
  
} // ListOptions
