/*
 * Ordered list of form fields; addField creates a field with the given label and name, appends it
 * and returns it.
 */
package app.access.user;

import java.util.ArrayList;

public class UserFieldList extends ArrayList<UserField> {

  public UserField addField(String label, String name) {
    UserField field = new UserField();
    field.setLabel(label);
    field.setName(name);
    this.add(field);
    return field;
  } // addField

} // UserFieldList
