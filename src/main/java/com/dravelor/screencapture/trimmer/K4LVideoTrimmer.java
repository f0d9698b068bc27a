/*
 * Shows a video with two bars that pick the start and the end of a cut, never longer than the max
 * duration. Save cuts the source between them on a worker thread and writes it to the destination
 * path with a .mp4 extension; every track is cut at the video's key frames, so the cut starts with
 * a frame that decodes on its own.
 */
package com.dravelor.screencapture.trimmer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.dravelor.screencapture.R;
import com.dravelor.screencapture.trimmer.listener.OnK4LVideoListener;
import com.dravelor.screencapture.trimmer.listener.OnTrimVideoListener;
import com.dravelor.screencapture.util.AppUtils;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class K4LVideoTrimmer extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private VideoView videoView;
    private SeekBar startBar, endBar;
    private TextView rangeText;
    private Uri source;
    private String destinationPath;
    private int maxDuration;
    private OnTrimVideoListener trimListener;
    private OnK4LVideoListener videoListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.trimmer_view, this, true);
        videoView = (VideoView) findViewById(R.id.trim_video_view);
        rangeText = (TextView) findViewById(R.id.trim_range_text);
        startBar = (SeekBar) findViewById(R.id.trim_start_bar);
        endBar = (SeekBar) findViewById(R.id.trim_end_bar);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.trim_save_btn).setOnClickListener(this);
        findViewById(R.id.trim_cancel_btn).setOnClickListener(this);

        // The bars span the whole video once it is known; the first cut is its start up to the max
        // duration.
        videoView.setOnPreparedListener(mediaPlayer -> {
            startBar.setMax(mediaPlayer.getDuration());
            endBar.setMax(mediaPlayer.getDuration());
            endBar.setProgress(Math.min(mediaPlayer.getDuration(), maxDuration));
        });
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            if (videoListener != null) videoListener.onTrimError("The video can't be played (" + what + ")");
            return true;
        });
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener trimListener) {
        this.trimListener = trimListener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    public void setVideoURI(Uri source) {
        this.source = source;
        videoView.setVideoURI(source);
    }

    public void setVideoInformationVisibility(boolean visible) {
        rangeText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void release() {
        videoView.stopPlayback();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Moving one bar drags the other so that start stays before end and the cut within the
        // max duration.
        if (bar == startBar) {
            if (endBar.getProgress() < progress) endBar.setProgress(progress);
            if (endBar.getProgress() - progress > maxDuration) endBar.setProgress(progress + maxDuration);
        } else {
            if (startBar.getProgress() > progress) startBar.setProgress(progress);
            if (progress - startBar.getProgress() > maxDuration) startBar.setProgress(progress - maxDuration);
        }
        if (fromUser) videoView.seekTo(progress);
        rangeText.setText(AppUtils.formatDuration(startBar.getProgress()) + " - " + AppUtils.formatDuration(endBar.getProgress()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.trim_cancel_btn) {
            trimListener.onTrimCancelled();
            return;
        }
        final File input = new File(source.getPath());
        final File output = new File(destinationPath + ".mp4");
        final long startMs = startBar.getProgress();
        final long endMs = endBar.getProgress();
        trimListener.onTrimStarted();
        new Thread(() -> {
            try {
                trim(input, output, startMs, endMs);
            } catch (IOException | RuntimeException e) {
                output.delete();
                post(() -> trimListener.onTrimFailed());
                return;
            }
            trimListener.onTrimFinished(Uri.fromFile(output));
        }).start();
    }

    private static void trim(File input, File output, long startMs, long endMs) throws IOException {
        Movie movie = MovieCreator.build(input.getPath());
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new ArrayList<Track>());
        // The cut's ends are start / scale and end / scale seconds, compared in whole numbers.
        long scale = 1000, start = startMs, end = endMs;
        for (Track track : tracks) {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                scale = track.getTrackMetaData().getTimescale();
                start = keyFrameTime(track, startMs, false);
                end = keyFrameTime(track, endMs, true);
                break;
            }
        }
        for (Track track : tracks) {
            long startSample = 0, endSample = 0, sample = 0, time = 0;
            long timescale = track.getTrackMetaData().getTimescale();
            for (long delta : track.getSampleDurations()) {
                if (time * scale <= start * timescale) startSample = sample;
                if (time * scale < end * timescale) endSample = sample + 1;
                time += delta;
                sample++;
            }
            movie.addTrack(new CroppedTrack(track, startSample, endSample));
        }
        Container container = new DefaultMp4Builder().build(movie);
        try (FileOutputStream stream = new FileOutputStream(output)) {
            container.writeContainer(stream.getChannel());
        }
    }

    /**
     * The time, in the track's units, of the last key frame at or before the given milliseconds
     * or, with next, of the first one at or after them; the end of the track when there is none
     * after them.
     */
    private static long keyFrameTime(Track track, long timeMs, boolean next) {
        long[] keyFrames = track.getSyncSamples();
        long time = timeMs * track.getTrackMetaData().getTimescale();
        long found = -1, current = 0, sample = 1;
        for (long delta : track.getSampleDurations()) {
            if (Arrays.binarySearch(keyFrames, sample) >= 0) {
                if (!next && current * 1000 <= time) found = current;
                if (next && current * 1000 >= time && found < 0) found = current;
            }
            current += delta;
            sample++;
        }
        return found >= 0 ? found : next ? current : 0;
    }
}
