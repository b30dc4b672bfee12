/*
 * Holds a user as the server describes it: id, name, token, email and two picture URLs. getUid and
 * setUid read and write the same id field as getId and setId. setPictures sets the avatar and the
 * cover together.
 */
package com.dalvenor.app.model;

/** A user of the app, as the server describes it. */
public class UserInfo {
    private int id;
    private String name;
    private String token;
    private String email;
    /**
     * Starts empty so that hasAvatar gives false before setPictures runs; setPictures must not
     * pass a null avatar, because hasAvatar calls isEmpty on it.
     */
    private String avatarUrl = "";
    private String coverUrl = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The same field as getId, under a second name.
     */
    public int getUid() {
        return id;
    }

    public void setUid(int uid) {
        this.id = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean hasAvatar() {
        return !avatarUrl.isEmpty();
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setPictures(String avatarUrl, String coverUrl) {
        this.avatarUrl = avatarUrl;
        this.coverUrl = coverUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
