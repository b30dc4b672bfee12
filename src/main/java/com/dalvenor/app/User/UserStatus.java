package com.dalvenor.app.User;

/** Where the user stands: before the intro is done, using the app as a guest, or logged in. */
public class UserStatus {
    public static final int NEW_USER = 0;
    public static final int GUEST = 1;
    public static final int REGISTERED = 2;
}
