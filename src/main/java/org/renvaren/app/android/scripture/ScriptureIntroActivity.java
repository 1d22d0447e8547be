package org.renvaren.app.android.scripture;

import android.content.Intent;
import android.os.Bundle;

import app.resources.BaseActivity;

/**
 * The intro screen: the app defines no intro pages, so it hands on to the home screen at once.
 */
public class ScriptureIntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, getHomeActivityClass()));
        finish();
    }
}
