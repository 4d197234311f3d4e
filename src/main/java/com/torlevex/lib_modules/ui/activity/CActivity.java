package com.torlevex.lib_modules.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the app's screens that use AppCompat.
 */
public class CActivity extends AppCompatActivity {
}
