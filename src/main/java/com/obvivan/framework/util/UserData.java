/*
 * One saved account of the own-account login: user name and password.
 */
package com.obvivan.framework.util;

public class UserData {
    private String username;
    private String password;

    public UserData(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
