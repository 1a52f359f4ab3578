/*
 * Mutable record of four text fields describing one package payment.
 */
package com.calnorex.newtl;

public class StructureClassPayment {
    public String PackName;
    public String PackPrice;
    public String PackRefId;
    public String PackDate;
}
