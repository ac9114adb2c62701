/*
 * Holds one skin palette as int colors in three groups (text, image and background), plus a skin
 * name and the skin type from SkinData. newBlackColorModel fills every color from the dark "_b"
 * color resources through the setters. Each getter falls back to the same "_b" resource when its
 * field is still 0, so a model that was never filled, or filled only in part, still yields the
 * dark palette. Getters store that fallback in the field, so later reads, and the Gson output of
 * toString, see the stored value. The static getDarkColor helper uses no instance state.
 */
package com.obrerel.ui.skin.modle;

import android.content.Context;

import com.obrerel.common.base.MusicApplication;
import com.google.gson.Gson;
import com.galviza.obrerel.lite.R;

import skin.ColorGradient;

/**
 * The color fields are public, so code that reads them directly gets the raw value, 0 included,
 * and skips the fallback that the getters apply.
 */
public class ColorModle extends SkinData {
    /**
     * Static, so it belongs to no instance, and Gson leaves it out when toString serializes a
     * model.
     */
    public static final String CACHE_KEY_DEFAULT_SKIN="DefaultSkinCache";
    //文字的七个颜色
    public int textColor1;
    /**
     * Colors are packed ARGB ints of the kind returned by Resources.getColor; there are 11 text,
     * 18 image and 7 background colors, 36 in all.
     */
    public int textColor2;
    public int textColor3;
    public int textColor4;
    public int textColor5;
    public int textColor6;
    public int textColor7;

    /**
     * textColor8 to textColor11 follow the same rules as the first seven: each has a getter with a
     * "_b" fallback and a plain setter, and newBlackColorModel fills them too.
     */
    public int textColor8;
    public int textColor9;
    public int textColor10;
    public int textColor11;


    /**
     * newBlackColorModel fills imgColor2_01 and imgColor2_02 right after imgColor2, and
     * imgColor3_01 right after imgColor3. That order has no effect, since each setter touches only
     * its own field.
     */
    public int imgColor2_01;
    public int imgColor2_02;
    public int imgColor3_01;


    /**
     * Fifteen image colors; each one falls back to its "imgColorN_b" resource on first read.
     */
    public int imgColor1;
    public int imgColor2;
    public int imgColor3;
    public int imgColor4;
    public int imgColor5;
    public int imgColor6;
    public int imgColor7;
    public int imgColor8;
    public int imgColor9;
    public int imgColor10;
    public int imgColor11;
    public int imgColor12;
    public int imgColor13;
    public int imgColor14;
    public int imgColor15;

    //背景色的七个颜色
    public int bgColor1;
    /**
     * bgColor1 to bgColor7 fall back to their "bgColorN_b" resources in the same way as the text
     * and image colors.
     */
    public int bgColor2;
    public int bgColor3;
    public int bgColor4;
    public int bgColor5;
    public int bgColor6;
    public int bgColor7;

    /**
     * Starts as "Dark", the same string as SkinData.SKIN_DEFAULT_NAME, so a model made with the
     * no-arg constructor already carries the default name. Unlike the colors it has no resource
     * fallback: a null stored through setSkinName is returned as null.
     */
    private String skinName = "Dark";


    /**
     * Builds a complete dark model: name "Dark", skin type 0 and all 36 colors read from the "_b"
     * resources of the given context. Lookups here go through the context passed in, while the
     * getters' fallback uses the application context. If the two resolve colors differently, for
     * example under different configurations, filled values and fallback values can differ.
     */
    public static ColorModle newBlackColorModel(Context context){
        ColorModle colorModle = new ColorModle();
        colorModle.setSkinName("Dark");
        // 0 is the value of SkinData.SKIN_TYPE_DEFUALT. A literal is written rather than the
        // constant, so changing the constant would not change what is set here.
        colorModle.setSkinType(0);
        // Each call reads the resource named after the field plus "_b", which is the same id the
        // matching getter uses as its fallback; the two agree only while both name the same id.
        colorModle.setTextColor1(context.getResources().getColor(R.color.textColor1_b));
        colorModle.setTextColor2(context.getResources().getColor(R.color.textColor2_b));
        colorModle.setTextColor3(context.getResources().getColor(R.color.textColor3_b));
        colorModle.setTextColor4(context.getResources().getColor(R.color.textColor4_b));
        colorModle.setTextColor5(context.getResources().getColor(R.color.textColor5_b));
        colorModle.setTextColor6(context.getResources().getColor(R.color.textColor6_b));
        colorModle.setTextColor7(context.getResources().getColor(R.color.textColor7_b));
        colorModle.setTextColor8(context.getResources().getColor(R.color.textColor8_b));
        colorModle.setTextColor9(context.getResources().getColor(R.color.textColor9_b));
        colorModle.setTextColor10(context.getResources().getColor(R.color.textColor10_b));
        colorModle.setTextColor11(context.getResources().getColor(R.color.textColor11_b));
        colorModle.setImgColor1(context.getResources().getColor(R.color.imgColor1_b));
        colorModle.setImgColor2(context.getResources().getColor(R.color.imgColor2_b));
        colorModle.setImgColor2_01(context.getResources().getColor(R.color.imgColor2_01_b));
        colorModle.setImgColor2_02(context.getResources().getColor(R.color.imgColor2_02_b));
        colorModle.setImgColor3(context.getResources().getColor(R.color.imgColor3_b));
        colorModle.setImgColor3_01(context.getResources().getColor(R.color.imgColor3_01_b));
        colorModle.setImgColor4(context.getResources().getColor(R.color.imgColor4_b));
        colorModle.setImgColor5(context.getResources().getColor(R.color.imgColor5_b));
        colorModle.setImgColor6(context.getResources().getColor(R.color.imgColor6_b));
        colorModle.setImgColor7(context.getResources().getColor(R.color.imgColor7_b));
        colorModle.setImgColor8(context.getResources().getColor(R.color.imgColor8_b));
        colorModle.setImgColor9(context.getResources().getColor(R.color.imgColor9_b));
        colorModle.setImgColor10(context.getResources().getColor(R.color.imgColor10_b));
        colorModle.setImgColor11(context.getResources().getColor(R.color.imgColor11_b));
        colorModle.setImgColor12(context.getResources().getColor(R.color.imgColor12_b));
        colorModle.setImgColor13(context.getResources().getColor(R.color.imgColor13_b));
        colorModle.setImgColor14(context.getResources().getColor(R.color.imgColor14_b));
        colorModle.setImgColor15(context.getResources().getColor(R.color.imgColor15_b));
        colorModle.setBgColor1(context.getResources().getColor(R.color.bgColor1_b));
        colorModle.setBgColor2(context.getResources().getColor(R.color.bgColor2_b));
        colorModle.setBgColor3(context.getResources().getColor(R.color.bgColor3_b));
        colorModle.setBgColor4(context.getResources().getColor(R.color.bgColor4_b));
        colorModle.setBgColor5(context.getResources().getColor(R.color.bgColor5_b));
        colorModle.setBgColor6(context.getResources().getColor(R.color.bgColor6_b));
        colorModle.setBgColor7(context.getResources().getColor(R.color.bgColor7_b));

        // Nothing is cached or shared: each call allocates a new model and does 36 resource
        // lookups.
        return colorModle;
    }




    /**
     * Lazy default: when textColor1 is 0 it is read from R.color.textColor1_b through the
     * application context and stored. On a fresh model the first call does the lookup and later
     * calls return the stored field. It depends on MusicApplication.getInstance() returning the
     * running application.
     */
    public int getTextColor1() {
        // The 0 test cannot tell "never set" from a stored fully transparent black (0x00000000). A
        // caller that sets 0 gets the resource color back, not 0.
        if(textColor1==0){
            textColor1 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.textColor1_b);
        }
        return textColor1;
    }

    /**
     * Same lazy pattern as getTextColor1 with textColor2_b as the fallback; every color getter
     * below repeats it with its own "_b" resource.
     */
    public int getTextColor2() {
        if(textColor2==0){
            textColor2 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.textColor2_b);
        }
        return textColor2;
    }

    public int getTextColor3() {
        if(textColor3==0){
            textColor3 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.textColor3_b);
        }
        return textColor3;
    }

    public int getTextColor4() {
        if(textColor4==0){
            textColor4 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.textColor4_b);
        }
        return textColor4;
    }

    public int getTextColor5() {
        if(textColor5==0){
            textColor5 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.textColor5_b);
        }
        return textColor5;
    }

    public int getTextColor6() {
        if(textColor6==0){
            textColor6 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.textColor6_b);
        }
        return textColor6;
    }

    public int getTextColor7() {
        if(textColor7==0){
            textColor7 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.textColor7_b);
        }
        return textColor7;
    }

    /**
     * getTextColor8 to getTextColor11 apply the same fallback, so the whole text group resolves to
     * the dark palette when unset.
     */
    public int getTextColor8(){
        if (textColor8==0){
            textColor8=MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.textColor8_b);
        }
        return textColor8;
    }

    public int getTextColor9(){
        if (textColor9==0){
            textColor9=MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.textColor9_b);
        }
        return textColor9;
    }

    public int getTextColor10(){
        if (textColor10==0){
            textColor10=MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.textColor10_b);
        }
        return textColor10;
    }

    public int getTextColor11(){
        if (textColor11==0){
            textColor11=MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.textColor11_b);
        }
        return textColor11;
    }

    /**
     * The fallback keeps the underscore suffix, e.g. imgColor2_01 falls back to
     * R.color.imgColor2_01_b.
     */
    public int getImgColor2_01() {
        if(imgColor2_01 ==0){
            imgColor2_01 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.imgColor2_01_b);
        }
        return imgColor2_01;
    }

    public int getImgColor2_02() {
        if(imgColor2_02 ==0){
            imgColor2_02 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.imgColor2_02_b);
        }
        return imgColor2_02;
    }

    public int getImgColor3_01() {
        if(imgColor3_01 ==0){
            imgColor3_01 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.imgColor3_01_b);
        }
        return imgColor3_01;
    }

    public int getImgColor1() {
        if(imgColor1==0){
            imgColor1 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.imgColor1_b);
        }
        return imgColor1;
    }

    public int getImgColor2() {
        if(imgColor2==0){
            imgColor2 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.imgColor2_b);
        }
        return imgColor2;
    }

    public int getImgColor3() {
        if(imgColor3==0){
            imgColor3 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.imgColor3_b);
        }
        return imgColor3;
    }

    public int getImgColor4() {
        if(imgColor4==0){
            imgColor4 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.imgColor4_b);
        }
        return imgColor4;
    }

    public int getImgColor5() {
        if(imgColor5==0){
            imgColor5 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.imgColor5_b);
        }
        return imgColor5;
    }

    public int getImgColor6() {
        if(imgColor6==0){
            imgColor6 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.imgColor6_b);
        }
        return imgColor6;
    }

    public int getImgColor7() {
        if(imgColor7==0){
            imgColor7 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.imgColor7_b);
        }
        return imgColor7;
    }

    public int getImgColor8() {
        if(imgColor8==0){
            imgColor8 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.imgColor8_b);
        }
        return imgColor8;
    }

    public int getImgColor9() {
        if(imgColor9==0){
            imgColor9 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.imgColor9_b);
        }
        return imgColor9;
    }

    public int getImgColor10() {
        if(imgColor10==0){
            imgColor10 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.imgColor10_b);
        }
        return imgColor10;
    }

    public int getImgColor11() {
        if(imgColor11==0){
            imgColor11 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.imgColor11_b);
        }
        return imgColor11;
    }

    public int getImgColor12() {
        if(imgColor12==0){
            imgColor12 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.imgColor12_b);
        }
        return imgColor12;
    }

    public int getImgColor13() {
        if(imgColor13==0){
            imgColor13 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.imgColor13_b);
        }
        return imgColor13;
    }

    public int getImgColor14() {
        if(imgColor14==0){
            imgColor14 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.imgColor14_b);
        }
        return imgColor14;
    }

    public int getImgColor15() {
        if(imgColor15==0){
            imgColor15 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.imgColor15_b);
        }
        return imgColor15;
    }

    /**
     * Background getters fall back the same way, e.g. bgColor3 to R.color.bgColor3_b.
     */
    public int getBgColor1() {
        if(bgColor1==0){
            bgColor1 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.bgColor1_b);
        }
        return bgColor1;
    }

    public int getBgColor2() {
        if(bgColor2==0){
            bgColor2 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.bgColor2_b);
        }
        return bgColor2;
    }

    public int getBgColor3() {
        if(bgColor3==0){
            bgColor3 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.bgColor3_b);
        }
        return bgColor3;
    }

    public int getBgColor4() {
        if(bgColor4==0){
            bgColor4 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.bgColor4_b);
        }
        return bgColor4;
    }

    public int getBgColor5() {
        if(bgColor5==0){
            bgColor5 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.bgColor5_b);
        }
        return bgColor5;
    }

    public int getBgColor6() {
        if(bgColor6==0){
            bgColor6 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.bgColor6_b);
        }
        return bgColor6;
    }

    public int getBgColor7() {
        if(bgColor7==0){
            bgColor7 = MusicApplication.getInstance().getApplicationContext().getResources().getColor(R.color.bgColor7_b);
        }
        return bgColor7;
    }

    /**
     * Setters store the value as given, with no range check. Passing 0 does not store "no color":
     * the next get returns the "_b" default instead.
     */
    public void setTextColor1(int textColor1) {
        this.textColor1 = textColor1;
    }

    public void setTextColor2(int textColor2) {
        this.textColor2 = textColor2;
    }

    public void setTextColor3(int textColor3) {
        this.textColor3 = textColor3;
    }

    public void setTextColor4(int textColor4) {
        this.textColor4 = textColor4;
    }

    public void setTextColor5(int textColor5) {
        this.textColor5 = textColor5;
    }

    public void setTextColor6(int textColor6) {
        this.textColor6 = textColor6;
    }

    public void setTextColor7(int textColor7) {
        this.textColor7 = textColor7;
    }


    public void setTextColor8(int textColor8){
        this.textColor8=textColor8;
    }

    public void setTextColor9(int textColor9){
        this.textColor9=textColor9;
    }

    public void setTextColor10(int textColor10){
        this.textColor10=textColor10;
    }

    public void setTextColor11(int textColor11){
        this.textColor11=textColor11;
    }

    public void setImgColor1(int imgColor1) {
        this.imgColor1 = imgColor1;
    }

    public void setImgColor2(int imgColor2) {
        this.imgColor2 = imgColor2;
    }

    public void setImgColor3(int imgColor3) {
        this.imgColor3 = imgColor3;
    }

    public void setImgColor4(int imgColor4) {
        this.imgColor4 = imgColor4;
    }

    public void setImgColor5(int imgColor5) {
        this.imgColor5 = imgColor5;
    }

    public void setImgColor6(int imgColor6) {
        this.imgColor6 = imgColor6;
    }

    public void setImgColor7(int imgColor7) {
        this.imgColor7 = imgColor7;
    }

    public void setImgColor8(int imgColor8) {
        this.imgColor8 = imgColor8;
    }

    public void setImgColor9(int imgColor9) {
        this.imgColor9 = imgColor9;
    }

    public void setImgColor10(int imgColor10) {
        this.imgColor10 = imgColor10;
    }

    public void setImgColor11(int imgColor11) {
        this.imgColor11 = imgColor11;
    }

    public void setImgColor12(int imgColor12) {
        this.imgColor12 = imgColor12;
    }

    public void setImgColor13(int imgColor13) {
        this.imgColor13 = imgColor13;
    }

    public void setImgColor14(int imgColor14) {
        this.imgColor14 = imgColor14;
    }

    public void setImgColor15(int imgColor15) {
        this.imgColor15 = imgColor15;
    }

    public void setImgColor2_01(int imgColor21) {
        this.imgColor2_01 = imgColor21;
    }

    public void setImgColor2_02(int imgColor22) {
        this.imgColor2_02 = imgColor22;
    }

    public void setImgColor3_01(int imgColor31) {
        this.imgColor3_01 = imgColor31;
    }

    /**
     * No null or empty check; getSkinName returns whatever was stored last.
     */
    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    public String getSkinName() {
        return skinName;
    }

    public void setBgColor1(int bgColor1) {
        this.bgColor1 = bgColor1;
    }

    public void setBgColor2(int bgColor2) {
        this.bgColor2 = bgColor2;
    }

    public void setBgColor3(int bgColor3) {
        this.bgColor3 = bgColor3;
    }

    public void setBgColor4(int bgColor4) {
        this.bgColor4 = bgColor4;
    }

    public void setBgColor5(int bgColor5) {
        this.bgColor5 = bgColor5;
    }

    public void setBgColor6(int bgColor6) {
        this.bgColor6 = bgColor6;
    }

    public void setBgColor7(int bgColor7) {
        this.bgColor7 = bgColor7;
    }

    // Color at the given position of a gradient from transparent to darkColor.
    public static int getDarkColor(int darkColor, float alpha) {
        // A new ColorGradient is built on each call, so the helper keeps no state between calls.
        ColorGradient colorGradient = new ColorGradient();
        // Two stops, fully transparent black first and darkColor second, so positions near the
        // start lean transparent and positions near the end lean toward darkColor.
        colorGradient.setColors(new int[]{0x00000000,darkColor});
        // The stops sit at 0 and 1, so alpha is a position on that range rather than an 8-bit
        // alpha. For example, 0f asks for the first stop (transparent) and 1f for darkColor
        // itself. Values outside 0..1 get whatever ColorGradient.getColorAt returns for them.
        colorGradient.setPositions(new float[]{0f,1f});
        return colorGradient.getColorAt(alpha);
    }

    @Override
    public String toString() {
        // Gson reads fields directly, not through the getters, so a color still at 0 appears as 0
        // rather than as its default. skinName and the inherited private skinType are included;
        // static fields are not. A new Gson is created on each call.
        return new Gson().toJson(this);
    }
}
