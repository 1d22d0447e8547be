/*
 * Runs a receiver's intent handling on its own thread, then releases the broadcast that the
 * pending result holds open.
 */
package app.resources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Handles a broadcast off the main thread, then finishes the pending result.
class ReceiverDispatchThread extends Thread
{
	final Context context;
	final AsyncBroadcastReceiver receiver;
	final BroadcastReceiver.PendingResult pendingResult;
	final Intent intent;

	ReceiverDispatchThread(AsyncBroadcastReceiver receiver, Context context, Intent intent, BroadcastReceiver.PendingResult pendingResult)
	{
		this.receiver = receiver;
		this.context = context;
		this.intent = intent;
		this.pendingResult = pendingResult;
	}

	@Override
	public void run()
	{
		// finish is called only after handling, so the broadcast stays pending until the work is
		// done.
		this.receiver.handleIntent(this.context, this.intent);
		this.pendingResult.finish();
	}
}
