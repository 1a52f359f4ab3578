/*
 * Mutable record of an id, an integer price and a name.
 */
package com.calnorex.newtl;

public class StructureClassTimePackages {
    public long Id;
    public int Price;
    public String Name;
}
