package ru.rt.audioconference.tool;

/**
 * One phone number of a contact with its type label.
 */
public class ContactPhone {
  public String number;
  public String type;

  /**
   * Both values are stored as given; the number is not normalised.
   */
  public ContactPhone(String number, String type) {
    this.number = number;
    this.type = type;
  }
}
