package com.quarinor.fantabook.data;

/**
 * Holds one user's credentials, token, ids and status flags, which change after construction
 * through the setters and the activate, confirm and unconfirm methods. FAQActivity reads a User
 * back from ComplexPreferences by class and sends getToken as its Authorization header, so the
 * fields must stay mappable by Gson.
 */
public class User {
    /**
     * id and name are set only through their setters, and FBId only through setFBId; email has no
     * getter here.
     */
    private String email, password, token, id, FBId, name;
    private boolean active;
    private boolean isVip;
    private boolean confirmed;
    private boolean fbAccess;

    /**
     * The active argument is not used: every new user starts inactive and confirmed, with no
     * FBId.
     */
    public User(String email, String password, boolean active, String token, boolean fbAccess) {
        this.email = email;
        this.password = password;
        this.token = token;
        this.fbAccess = fbAccess;
        this.active = false;

        confirmed = true;
        FBId = null;

    }

    public String getToken() {
        return this.token;
    }

    /**
     * No method in this class sets active back to false.
     */
    public void setThisUserActive(){
        this.active = true;
    }

    public void unconfirmUser(){
        this.confirmed = false;
    }

    public boolean isConfirmed(){
        return this.confirmed;
    }

    public void confirmUser(){
        this.confirmed = true;
    }

    public String getPassword(){
        return this.password;
    }

    public void setToken(String token){
        this.token = token;
    }

    public void setFBId(String fbId){
        this.FBId = fbId;
    }

    public String getFBId(){
        return this.FBId;
    }

    public boolean isFbAccess() {
        return fbAccess;
    }

    public void setVip(boolean isVip){
        this.isVip = isVip;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setId(String id)  {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name)  {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
