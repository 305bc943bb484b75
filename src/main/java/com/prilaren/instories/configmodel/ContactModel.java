/*
 * Plain holder for a contact's name, phone number and avatar string.
 */
package com.prilaren.instories.configmodel;

public class ContactModel {
    public String name;
    public String phoneNum;
    public String avatar;
}
