package com.talmevio.example;

import android.app.Activity;

/** The activity that the splash opens. */
public class NextActivity extends Activity {
}
