/*
 * Supplies a fixed palette of named colours as Android ARGB ints, each defined by 0..1 RGBA
 * fractions and converted on every call by one scaling method.
 */
package com.branerex.model;

import android.graphics.Color;

public class TmbColor {
    // Converts 0..1 colour components to an Android ARGB colour int
    public static int iosToAndroidColorConvertion (Double red, Double green, Double blue, Double alpha){
        // Each component is scaled by 255 and truncated by intValue rather than rounded, e.g. 0.67
        // * 255 = 170.85 gives 170; a null argument throws NullPointerException when unboxed.
        Double convertAlpha = alpha * 255;
        Double convertR = red*255;
        Double convertG = green*255;
        Double convertB = blue*255;

        return Color.argb(convertAlpha.intValue(),convertR.intValue(),convertG.intValue(),convertB.intValue());
    }

    public  static int paleBlueColor (){
        // Traced: 0.67, 0.78, 0.94 become 170, 198, 239 with alpha 255.
        return TmbColor.iosToAndroidColorConvertion(0.67, 0.78, 0.94, 1.0);
    }

    public  static int paleGrayColor (){
        return TmbColor.iosToAndroidColorConvertion(0.9, 0.9, 0.9, 1.0);
    }

    public  static int paleRedColor (){
        return TmbColor.iosToAndroidColorConvertion(0.94, 0.71, 0.71, 1.0);
    }

    public  static int paleYellowColor (){
        return TmbColor.iosToAndroidColorConvertion(1.0, 1.0, 0.71, 1.0);
    }

    public  static int subtleBlueColor (){
        return TmbColor.iosToAndroidColorConvertion(0.3, 0.5, 0.8, 1.0);
    }

    public  static int subtleGrayColor (){
        return TmbColor.iosToAndroidColorConvertion(0.7, 0.7, 0.7, 1.0);
    }

    public  static int subtleRedColor (){
        return TmbColor.iosToAndroidColorConvertion(0.8, 0.3, 0.3, 1.0);
    }

    public  static int subtleYellowColor (){
        return TmbColor.iosToAndroidColorConvertion(0.7, 0.65, 0.4, 1.0);
    }

    public  static int halfGrayColor (){
        return TmbColor.iosToAndroidColorConvertion(0.5, 0.5, 0.5, 1.0);
    }

    public  static int nearBlackColor (){
        return TmbColor.iosToAndroidColorConvertion(0.15, 0.15, 0.15, 1.0);
    }

}
