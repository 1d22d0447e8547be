package org.renvaren.app.android.scripture.chapter;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import org.renvaren.app.android.common.components.AppWebView;

import app.video.model.VideoItem;
import app.video.model.VideoSourceType;

/**
 * A video in a window over the reading screen: a downloaded video file, or an online video through its
 * embed address. The host is told when the video's page is there.
 */
public class VideoFragment extends DialogFragment {
    String videoUrl;
    PlaybackListener playbackListener;
    private AppWebView webView;

    public static VideoFragment newInstance(String url) {
        VideoFragment fragment = new VideoFragment();
        Bundle arguments = new Bundle();
        arguments.putString("video-url", url);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoUrl = requireArguments().getString("video-url");
        playbackListener = (PlaybackListener) requireActivity();
        webView = new AppWebView(requireContext());
        webView.setup(new VideoCallbacks(this), requireActivity(), this, "ParentProxy");
        webView.applySettings();
        webView.post(new VideoRefreshRunnable(this));
        return webView;
    }

    /**
     * Shows the video: a file in a video element, an online video in its player's frame.
     */
    void refreshVideo(String url) {
        boolean file = url.startsWith("file:") || VideoItem.detectType(url) == VideoSourceType.MP4;
        webView.loadContent(file ? "<video controls autoplay width=\"100%\" src=\"" + url + "\"></video>"
                : "<iframe allowfullscreen width=\"100%\" height=\"100%\" src=\"" + url + "\"></iframe>");
    }

    void onBloomPlayerMessage(String message) {
        Log.d("VideoFragment", "Video page message: " + message);
    }

    /**
     * Told when the video's page has been shown.
     */
    public interface PlaybackListener {
        void onPlaybackEnded();
    }
}
