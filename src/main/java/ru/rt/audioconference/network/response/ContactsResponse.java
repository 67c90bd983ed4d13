/*
 * Carries a list of Contact items and prefixes its string form with "Contacts".
 */
package ru.rt.audioconference.network.response;

import java.util.List;

import ru.rt.audioconference.model.Contact;

public class ContactsResponse extends BaseResponse<List<Contact>> {
  @Override
  public String toString() {
    return "Contacts" + super.toString();
  }
}
