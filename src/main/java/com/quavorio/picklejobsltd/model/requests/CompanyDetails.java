/*
 * Carries a company's contact details and a card token as a request body. The constructor fixes
 * the five contact fields, which have only getters. The card token is not taken by the constructor
 * and stays null until setCardToken is called, so a caller that needs it must set it before
 * sending the object.
 */
package com.quavorio.picklejobsltd.model.requests;

/**
 * Model object sent as request body when a company is validating their payment details
 */
public class CompanyDetails {

    private String companyName;
    private String contactName;
    private String phone;
    private String websiteName;
    private String email;
    private String cardToken;

    public CompanyDetails(String companyName, String contactName, String phone, String websiteName, String email) {
        this.companyName = companyName;
        this.contactName = contactName;
        this.phone = phone;
        this.websiteName = websiteName;
        this.email = email;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getContactName() {
        return contactName;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsiteName() {
        return websiteName;
    }

    public String getEmail() {
        return email;
    }

    public String getCardToken() {
        return cardToken;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }
}
