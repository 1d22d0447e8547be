package org.vellavel.apdasv.n2.n;

import org.renvaren.app.android.scripture.ScriptureMainActivity;

public class AppMainActivity extends ScriptureMainActivity
{
    // N.B.: We don't need any of the implementation. That's provided by ScriptureMainActivity.
}
