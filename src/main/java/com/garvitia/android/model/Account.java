/*
 * Plain data holder that Gson fills from an account answer and screens read through getters. Every
 * field has a getter and a setter that store and return the value without checks. Text fields stay
 * null when their key is missing, and the int fields default to 0.
 */
package com.garvitia.android.model;

/**
 * A Garvitia account as the API sends it; field names are the JSON keys.
 */
public class Account {

    private String id;
    private String token;
    private String securityToken;
    private String name;
    private String username;
    private String password;
    private String email;
    private String phoneNumber;
    private String country;
    private String gender;
    /**
     * Birthdate is a string, so its format is whatever the JSON carries; nothing in this class
     * parses or checks it.
     */
    private String birthdate;
    private String secretQuestion;
    private String secretAnswer;
    /**
     * The is-fields are ints taken as the JSON sends them; Gson needs a JSON number for each, and
     * a missing key leaves 0.
     */
    private int isVerified;
    private int isSecured;
    private int isPlayNow;
    private int isBoundToGarvitia;
    /**
     * Each bound-to flag is read and written on its own; nothing in this class keeps them
     * consistent with each other.
     */
    private int isBoundToFacebook;
    private int isBoundToGoogle;

    public String getId() {
        return id;
    }

    /**
     * Setters let code update a parsed account in place; none of them validates the new value.
     */
    public void setId(String aId) {
        id = aId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String aToken) {
        token = aToken;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String aSecurityToken) {
        securityToken = aSecurityToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String aUsername) {
        username = aUsername;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String aPassword) {
        password = aPassword;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String aEmail) {
        email = aEmail;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String aPhoneNumber) {
        phoneNumber = aPhoneNumber;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String aCountry) {
        country = aCountry;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String aGender) {
        gender = aGender;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String aBirthdate) {
        birthdate = aBirthdate;
    }

    public String getSecretQuestion() {
        return secretQuestion;
    }

    public void setSecretQuestion(String aSecretQuestion) {
        secretQuestion = aSecretQuestion;
    }

    public String getSecretAnswer() {
        return secretAnswer;
    }

    public void setSecretAnswer(String aSecretAnswer) {
        secretAnswer = aSecretAnswer;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(int aIsVerified) {
        isVerified = aIsVerified;
    }

    public int getIsSecured() {
        return isSecured;
    }

    public void setIsSecured(int aIsSecured) {
        isSecured = aIsSecured;
    }

    public int getIsPlayNow() {
        return isPlayNow;
    }

    public void setIsPlayNow(int aIsPlayNow) {
        isPlayNow = aIsPlayNow;
    }

    public int getIsBoundToGarvitia() {
        return isBoundToGarvitia;
    }

    public void setIsBoundToGarvitia(int aIsBoundToGarvitia) {
        isBoundToGarvitia = aIsBoundToGarvitia;
    }

    public int getIsBoundToFacebook() {
        return isBoundToFacebook;
    }

    public void setIsBoundToFacebook(int aIsBoundToFacebook) {
        isBoundToFacebook = aIsBoundToFacebook;
    }

    public int getIsBoundToGoogle() {
        return isBoundToGoogle;
    }

    public void setIsBoundToGoogle(int aIsBoundToGoogle) {
        isBoundToGoogle = aIsBoundToGoogle;
    }
}
