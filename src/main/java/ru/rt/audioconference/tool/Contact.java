/*
 * Holds a contact's id, its name and a list of phone entries that starts empty and grows through
 * addNumber.
 */
package ru.rt.audioconference.tool;

import java.util.ArrayList;

public class Contact {
  public String id;
  public String name;
  public ArrayList<ContactPhone> numbers;

  public Contact(String id, String name) {
    super();
    this.id = id;
    this.name = name;
    numbers = new ArrayList<ContactPhone>();
  }

  @Override
  public String toString() {
    String res = name;
    // Only the first phone is shown. For example, name Office with number 100 of type work and id
    // 7 gives "Office (100 - work)<id : 7>".
    if (numbers.size() > 0) {
      res += " (" + numbers.get(0).number + " - " + numbers.get(0).type + ")";
    }

    res += "<id : " + id + ">";
    return (res);
  }

  public void addNumber(String number, String type) {
    numbers.add(new ContactPhone(number, type));
  }
}
