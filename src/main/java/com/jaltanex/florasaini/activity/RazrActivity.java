package com.jaltanex.florasaini.activity;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the app's screens. */
public class RazrActivity extends AppCompatActivity {
}
