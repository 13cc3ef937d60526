/*
 * Holds the frame drawables in one array shared by the frame grid and by whatever reads the chosen
 * index, so an index means something only against this same order.
 */
package com.tordaria.march23.photo.frames.constant;

import com.tordaria.march23.photo.frames.R;

public class Constant {

    //--the 30 frames to choose from......
    public static int[] framesImg = {
            R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4, R.drawable.frame5,
            R.drawable.frame6, R.drawable.frame7, R.drawable.frame8, R.drawable.frame9, R.drawable.frame10,
            R.drawable.frame11, R.drawable.frame12, R.drawable.frame13, R.drawable.frame14, R.drawable.frame15,
            R.drawable.frame16, R.drawable.frame17, R.drawable.frame18, R.drawable.frame19, R.drawable.frame20,
            R.drawable.frame21, R.drawable.frame22, R.drawable.frame23, R.drawable.frame24, R.drawable.frame25,
            R.drawable.frame26, R.drawable.frame27, R.drawable.frame28, R.drawable.frame29, R.drawable.frame30
    };
}
