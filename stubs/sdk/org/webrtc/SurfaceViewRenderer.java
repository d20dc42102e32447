// Stands in for the WebRTC Android SDK's SurfaceViewRenderer: draws nothing, counts the frames it got.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {
    private RendererCommon.RendererEvents events;
    private volatile int framesRendered;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        events = rendererEvents;
    }

    /**
     * A no-op here, like setEnableHardwareScaler; nothing is ever drawn.
     */
    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void release() {
        events = null;
    }

    @Override
    public synchronized void renderFrame(VideoRenderer.I420Frame frame) {
        framesRendered++;
        RendererCommon.RendererEvents listener = events;
        if (listener != null) {
            if (framesRendered == 1)
                listener.onFirstFrameRendered();
            // Fires on every frame with rotation 0, whereas the SDK reports only changes.
            listener.onFrameResolutionChanged(frame.width, frame.height, 0);
        }
        VideoRenderer.renderFrameDone(frame);
    }

    public int getFramesRendered() {
        return framesRendered;
    }
}
