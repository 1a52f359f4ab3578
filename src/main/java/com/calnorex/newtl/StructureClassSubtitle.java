/*
 * Mutable record of a text with start and end position strings.
 */
package com.calnorex.newtl;

public class StructureClassSubtitle {
    public String StartPosition;
    public String EndPosition;
    public String Text;
}
