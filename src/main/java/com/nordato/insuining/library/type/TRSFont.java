/*
 * Plain holder for a font's alias, name and path, all public fields.
 */
package com.nordato.insuining.library.type;

/**
 * 字体信息
 */
public class TRSFont {
    public String alias;
    public String name;
    public String path;
}
