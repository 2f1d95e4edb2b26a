package com.quavorio.picklejobsltd.model.requests;

/**
 * Request body for validating payment details
 */
public class PaymentValidation {

    /**
     * Same fields as CompanyDetails, with no constructor or accessors.
     */
    private String cardToken;
    private String companyName;
    private String contactName;
    private String phone;
    private String websiteName;
    private String email;
}
