package com.torverel.tests;

import android.app.Activity;

/**
 * An activity that the whitelist does not name.
 */
public class OtherActivity extends Activity
{
}
