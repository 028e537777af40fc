// Stand-in for the YouTube Android Player API: no video is fetched or played. The view shows the
// id of the video its player was told to cue, and keeps the developer key it was given.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

    private String developerKey;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getDeveloperKey() {
        return developerKey;
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.developerKey = developerKey;
        // Answers at once and fails only on a blank key; the API answers asynchronously.
        if (developerKey == null || developerKey.trim().isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_DEVELOPER_KEY);
        } else {
            listener.onInitializationSuccess(this, videoId -> setText("Video " + videoId), false);
        }
    }
}
