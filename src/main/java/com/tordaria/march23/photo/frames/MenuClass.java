/*
 * Menu screen whose start button opens MainActivity; the menu never finishes itself, so it stays
 * beneath the editor.
 */
package com.tordaria.march23.photo.frames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MenuClass extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        findViewById(R.id.startBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(MenuClass.this, MainActivity.class));
    }
}
