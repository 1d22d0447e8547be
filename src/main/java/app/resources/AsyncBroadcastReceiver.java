package app.resources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver that handles its intents off the main thread.
 */
public abstract class AsyncBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new ReceiverDispatchThread(this, context, intent, goAsync()).start();
    }

    protected abstract void handleIntent(Context context, Intent intent);
}
