package org.vellavel.apdasv.n2.n;

import org.renvaren.app.android.scripture.ScriptureIntroActivity;

public class AppIntroActivity extends ScriptureIntroActivity
{
    // N.B.: We don't need any of the implementation. That's provided by ScriptureIntroActivity.
}
