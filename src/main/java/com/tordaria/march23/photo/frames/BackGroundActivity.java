/*
 * Lets the user pick a frame: a grid shows every drawable of Constant.framesImg, and a tap
 * finishes with RESULT_OK and the tapped position under FrameImageIndex, to be looked up in that
 * same array. The adapter reads the array directly, so the grid's cell count and order always
 * follow it.
 */
package com.tordaria.march23.photo.frames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tordaria.march23.photo.frames.constant.Constant;

/**
 * Grid of the frames of Constant.framesImg; a tap returns its position as "FrameImageIndex".
 */
public class BackGroundActivity extends Activity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        GridView framesGrid = findViewById(R.id.framesGrid);
        framesGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return Constant.framesImg.length;
            }

            @Override
            public Object getItem(int position) {
                return Constant.framesImg[position];
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, so the id given to onItemClick equals the index.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every cell this adapter makes is an ImageView, so a recycled cell can be cast
                // and reused; only its image is set again.
                ImageView frame = convertView != null ? (ImageView) convertView
                        : new ImageView(BackGroundActivity.this);
                frame.setAdjustViewBounds(true);
                frame.setImageResource(Constant.framesImg[position]);
                return frame;
            }
        });
        framesGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("FrameImageIndex", position));
        finish();
    }
}
