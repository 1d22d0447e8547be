package org.vellavel.apdasv.n2.n;

import org.renvaren.app.android.scripture.ScriptureAlertReceiver;

public class AppAlertReceiver extends ScriptureAlertReceiver
{
    // N.B.: We don't need any of the implementation. That's provided by ScriptureAlertReceiver.
}
