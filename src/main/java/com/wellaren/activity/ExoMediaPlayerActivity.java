package com.wellaren.activity;

import android.support.v7.app.AppCompatActivity;

public final class ExoMediaPlayerActivity extends AppCompatActivity {
}
