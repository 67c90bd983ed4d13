/*
 * Read-only user profile exposing the phone, the username and the noPinOff byte. id has no getter
 * and appears only in toString. The class declares no setters and no constructor arguments.
 */
package ru.rt.audioconference.model;

public class UserProfile {

    private long id;

    private byte noPinOff;

    private String phone;
    private String username;

    public String getPhone() {
        return phone;
    }

    public String getUsername() {
        return username;
    }

    public byte getNoPinOff() {
        return noPinOff;
    }

    @Override
    public String toString() {
        return "UserProfile{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", noPinOff=" + noPinOff +
                ", phone='" + phone + '\'' +
                '}';
    }
}
