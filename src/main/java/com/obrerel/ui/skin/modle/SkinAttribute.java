/*
 * Holds skin colors for the whole process as public static ints named like ColorModle's colors,
 * plus two theme-background colors, an alpha value and a private reference to one ColorModle.
 * Every field is static, so all code shares one copy. Java serialization of an instance writes
 * none of them, despite the Serializable declaration.
 */
package com.obrerel.ui.skin.modle;

import java.io.Serializable;

public class SkinAttribute implements Serializable {
    //文字的七个颜色
    public static int textColor1;
    public static int textColor2;
    public static int textColor3;
    public static int textColor4;
    public static int textColor5;
    public static int textColor6;
    public static int textColor7;


    public static int textColor8;
    public static int textColor9;
    public static int textColor10;

    public static int textColor11;
    public static int imgColor1;
    public static int imgColor2;
    public static int imgColor3;
    public static int imgColor4;
    public static int imgColor5;
    public static int imgColor6;
    public static int imgColor7;
    public static int imgColor8;
    public static int imgColor9;
    public static int imgColor10;
    public static int imgColor11;
    public static int imgColor12;
    public static int imgColor13;
    public static int imgColor14;
    public static int imgColor15;


    public static int imgColor2_01;
    public static int imgColor2_02;
    public static int imgColor3_01;

    //背景色的七个颜色
    public static int bgColor1;
    public static int bgColor2;
    public static int bgColor3;
    public static int bgColor4;
    public static int bgColor5;
    public static int bgColor6;
    public static int bgColor7;
    public static int themBgTextColor;
    public static int themBgImgColor;
    /**
     * Starts at 105 and, being static, keeps whatever value any caller last assigned.
     */
    public static int alpha = 105;

    private static ColorModle colorModle;

    /**
     * Only replaces the stored reference; it copies none of the model's colors into the static
     * fields above.
     */
    public static void setColorModle(ColorModle colorModle) {
        SkinAttribute.colorModle = colorModle;
    }

}
