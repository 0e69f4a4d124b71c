// Replacement for a ported copy of the framework's ScaleGestureDetector, which is not served: it
// hands on to android.view.ScaleGestureDetector and gives the listener this type.
package port.android.view;

import android.content.Context;

public class ScaleGestureDetector extends android.view.ScaleGestureDetector {
    public interface OnScaleGestureListener {
        boolean onScale(ScaleGestureDetector detector);

        boolean onScaleBegin(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);
    }

    public ScaleGestureDetector(Context context, OnScaleGestureListener listener) {
        this(context, new Forwarder(listener));
    }

    private ScaleGestureDetector(Context context, Forwarder forwarder) {
        super(context, forwarder);
        forwarder.detector = this;
    }

    private static class Forwarder implements android.view.ScaleGestureDetector.OnScaleGestureListener {
        final OnScaleGestureListener listener;
        ScaleGestureDetector detector;

        Forwarder(OnScaleGestureListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onScale(android.view.ScaleGestureDetector d) {
            return listener.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(android.view.ScaleGestureDetector d) {
            return listener.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(android.view.ScaleGestureDetector d) {
            listener.onScaleEnd(detector);
        }
    }
}
