/*
 * Ordered list of users that creates, appends and returns each new one.
 */
package app.access.user;

import java.util.ArrayList;

public class UserList extends ArrayList<User> {

  public User addUser() {
    User user = new User();
    this.add(user);
    return user;
  } // addUser

} // UserList
