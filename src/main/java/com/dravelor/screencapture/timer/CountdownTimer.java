package com.dravelor.screencapture.timer;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public class CountdownTimer {

    public interface CountdownListener {
        void onFinished(CountdownTimer timer);
    }

    private int startValue;
    private int intervalMs = 1000;
    private TextView textView;
    private Animation animation;
    private CountdownListener listener;
    /**
     * Created on the constructing thread, so ticks run on that thread's looper, which must exist.
     */
    private Handler handler = new Handler();
    private int remainingCount;

    public CountdownTimer(TextView textView, int startValue) {

        this.textView = textView;
        this.startValue = startValue;

        animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(intervalMs);
    }

    public void start() {

        // Clears ticks left from an earlier start, so two countdowns never overlap.
        handler.removeCallbacks(tickRunnable);

        textView.setText("" + startValue);
        textView.setVisibility(View.VISIBLE);

        remainingCount = startValue;

        // startValue plus one runs happen in total. With 3, the text shows 3 at once, 2 at 1000 ms
        // and 1 at 2000 ms, and at 3000 ms it hides and the listener fires.
        handler.post(tickRunnable);

        for(int i=1; i <= startValue; i++) {
            handler.postDelayed(tickRunnable, i * intervalMs);
        }
    }

    public void setStartValue(int startValue) { this.startValue = startValue; }
    public void setAnimation(Animation animation) { this.animation = animation;

        // A custom animation with no duration gets one interval, so the fade spans a tick.
        if(this.animation.getDuration() == 0)
            this.animation.setDuration(intervalMs);
    }

    public void setListener(CountdownListener listener) { this.listener = listener; }

    public void cancel() {

        // Drops pending ticks, so the listener is not called for a cancelled run.
        handler.removeCallbacks(tickRunnable);

        textView.setText("");
        textView.setVisibility(View.GONE);
    }

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {

            if(remainingCount > 0) {
                textView.setText("" + remainingCount);
                textView.startAnimation(animation);

                remainingCount--;

            } else {

                textView.setVisibility(View.GONE);

                if(listener != null) {
                    listener.onFinished(CountdownTimer.this);
                }
            }
        }
    };
}
