/*
 * Holds only a nested enum naming two scaling modes, CROP and FIT.
 */
package com.tordaria.march23.photo.frames.constant;

public class ScalingUtilities{

    public static enum ScalingLogic {
        CROP, FIT
    }
}
