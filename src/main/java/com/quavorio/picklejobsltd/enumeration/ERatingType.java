/*
 * Separates the two rating directions, rating an employee and rating an employer.
 */
package com.quavorio.picklejobsltd.enumeration;

public enum ERatingType {
    RATING_EMPLOYEE, RATING_EMPLOYER
}
