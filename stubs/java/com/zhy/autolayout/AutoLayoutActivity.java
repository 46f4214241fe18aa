// Stand-in for com.zhy:autolayout, written for this app: a plain AppCompatActivity base class.
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
