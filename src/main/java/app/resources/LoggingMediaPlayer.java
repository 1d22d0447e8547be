package app.resources;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * The listener hears each call before the player acts on it; release is passed on without logging.
 */
public class LoggingMediaPlayer extends MediaPlayer
{
	private MediaPlayerListener listener = null;

	public MediaPlayerListener getListener()
	{
		return this.listener;
	}

	@Override
	public void pause()
	{
		Log.i("AB-MediaPlayer", "pause");
		// With no listener set, only the log entry happens.
		if (this.listener != null)
			this.listener.onPause();
		super.pause();
	}

	@Override
	public void release()
	{
		if (this.listener != null)
			this.listener.onRelease();
		super.release();
	}

	public void setListener(MediaPlayerListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void start()
	{
		Log.i("AB-MediaPlayer", "start");
		if (this.listener != null)
			this.listener.onStart();
		super.start();
	}

	@Override
	public void stop()
	{
		Log.i("AB-MediaPlayer", "stop");
		if (this.listener != null)
			this.listener.onStop();
		super.stop();
	}
}
