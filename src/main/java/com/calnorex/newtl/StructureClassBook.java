/*
 * Mutable record of an id, name, level and image file path.
 */
package com.calnorex.newtl;

public class StructureClassBook {
    public long Id;
    public String Name;
    public String Level;
    public String ImageFilePath;

    StructureClassBook() {}
}
