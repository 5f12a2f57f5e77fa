package com.torverel.example;

import android.app.Activity;

/**
 * The example app's activity, named in its manifest's ivory_activity_whitelist.
 */
public class ExampleActivity extends Activity
{
}
