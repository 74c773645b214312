/*
 * Holds one user as the server returns it. Gson fills these private fields by matching their names
 * to the JSON keys in "d", so renaming a field stops it from being read. Keys that are missing
 * leave strings null and ints 0.
 */
package com.garvitia.android.model;

/**
 * A user as the server sends it in "d"; the field names are the server's JSON keys, read by gson.
 */
public class Account {
    private String Id;
    private String Token;
    private String SecurityToken;
    private String Name;
    private String Username;
    private String Password;
    private String Email;
    private String PhoneNumber;
    private String Country;
    private String Gender;
    private String Birthdate;
    private String SecretQuestion;
    private String SecretAnswer;
    /**
     * The Is* flags are ints; callers treat only 1 as true, so a missing key counts as false.
     */
    private int IsVerified;
    private int IsSecured;
    private int IsPlayNow;
    private int IsBoundToGarvitia;
    private int IsBoundToFacebook;
    private int IsBoundToGoogle;

    public String getId() { return Id; }
    public String getToken() { return Token; }
    public String getSecurityToken() { return SecurityToken; }
    public String getName() { return Name; }
    public String getUsername() { return Username; }
    public String getPassword() { return Password; }
    /**
     * Password is the only field with a setter; every other value comes only from the server's
     * JSON.
     */
    public void setPassword(String aPassword) { Password = aPassword; }
    public String getEmail() { return Email; }
    public String getPhoneNumber() { return PhoneNumber; }
    public String getCountry() { return Country; }
    public String getGender() { return Gender; }
    public String getBirthdate() { return Birthdate; }
    public String getSecretQuestion() { return SecretQuestion; }
    public String getSecretAnswer() { return SecretAnswer; }
    public int getIsVerified() { return IsVerified; }
    public int getIsSecured() { return IsSecured; }
    public int getIsPlayNow() { return IsPlayNow; }
    public int getIsBoundToGarvitia() { return IsBoundToGarvitia; }
    public int getIsBoundToFacebook() { return IsBoundToFacebook; }
    public int getIsBoundToGoogle() { return IsBoundToGoogle; }
}
