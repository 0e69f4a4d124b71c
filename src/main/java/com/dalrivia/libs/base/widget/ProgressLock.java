/*
 * Shows a clickable, half-transparent overlay holding a progress view and a message, and passes
 * ProgressEvents from an EventBus to that view. The constructor inflates the layout, installs a
 * CircleProgressView sized by its getMinDim, and subscribeTo registers both this lock and the
 * container's first child. onProgress forwards each event to every child that implements
 * ProgressListener, so a view swapped in later through setProgressView still gets events through
 * the lock.
 */
package com.dalrivia.libs.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.dalrivia.libs.base.R;
import com.dalrivia.libs.base.progress.ProgressEvent;
import com.dalrivia.libs.base.progress.ProgressListener;
import com.dalrivia.libs.base.thread.ExecutorHelper;
import com.dalrivia.libs.base.utils.ViewUtils;

public class ProgressLock extends FrameLayout {
    ViewGroup mProgressContainer;
    TextView mMessage;

    public ProgressLock(Context context) {
        this(context, null);
    }

    public ProgressLock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewUtils.layoutInflater(this).inflate(R.layout.vn_widget_progresslock, this);
        mProgressContainer = (ViewGroup)findViewById(R.id.progressContainer);
        mMessage = (TextView)findViewById(R.id.message);
        CircleProgressView progressView = new CircleProgressView(context);
        setProgressView(progressView);
        // The view has layout params only after setProgressView adds it to the container, so this
        // sizing must come after that call.
        progressView.getLayoutParams().width = progressView.getMinDim();
        progressView.getLayoutParams().height = progressView.getMinDim();
        // Being clickable makes the overlay consume touches, so views beneath it don't receive
        // them.
        setClickable(true);
        mProgressContainer.setBackgroundDrawable(null);
        setBackgroundColor(0x7fffffff);
    }

    @Subscribe
    public void onProgress(ProgressEvent event) {
        int count = mProgressContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mProgressContainer.getChildAt(i);
            if (view instanceof ProgressListener) {
                ProgressListener listener = (ProgressListener)view;
                listener.progressDidChange(event);
            }
        }
    }

    public void setMessage(final CharSequence message) {
        // Views must be changed on the main thread, so calls from other threads repost themselves
        // there.
        if (!ExecutorHelper.isMainThread()) {
            ExecutorHelper.postMain(new Runnable() {
                @Override
                public void run() {
                    setMessage(message);
                }
            });
        } else {
            mMessage.setText(message);
        }
    }

    public void setProgressView(View v) {
        mProgressContainer.removeAllViews();
        mProgressContainer.addView(v);
    }

    public void subscribeTo(EventBus eventBus) {
        eventBus.register(this);
        // Only the child present now is registered directly; a view set later gets events only
        // through onProgress.
        if (mProgressContainer.getChildCount() > 0) {
            eventBus.register(mProgressContainer.getChildAt(0));
        }
    }
}
