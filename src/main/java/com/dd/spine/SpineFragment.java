/*
 * Hosts a SpineApplication inside an Android fragment as a transparent GL surface. setSpineApp
 * must run before onCreate, which passes the app to initializeForView, keeps the resulting view
 * for onCreateView, configures the SurfaceView and hands the GL view to the app's view callback.
 * pauseAndHide stops rendering and hides that view.
 */
package com.dd.spine;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

/**
 * 骨骼动画Fragment
 */
public class SpineFragment extends AndroidFragmentApplication {
    protected SpineApplication app;
    private View view;

    private boolean zOrderOnTop = true;
    private boolean mediaOverlay = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
        // Eight bits for each channel, alpha included, so the surface can hold transparent pixels.
        configuration.a = 8;
        configuration.b = 8;
        configuration.g = 8;
        configuration.r = 8;

        view = this.initializeForView(app, configuration);

        // Only a SurfaceView gets the transparent format and z-order settings; any other view type
        // is used as created.
        if (graphics.getView() instanceof SurfaceView) {
            SurfaceView glView = (SurfaceView) graphics.getView();

            // transparent surface drawn above the window
            glView.getHolder().setFormat(PixelFormat.TRANSPARENT);

            glView.setZOrderOnTop(true);

            if (mediaOverlay)
                glView.setZOrderMediaOverlay(true);
        }

        // Fires during onCreate with the same GL view that the ready listener receives after
        // create.
        if (app != null && app.getViewCallback() != null) {
            app.getViewCallback().onView(graphics.getView());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return this.view;
    }

    public void pauseAndHide() {
        // Does nothing until initializeForView has set up graphics.
        if (this.getGraphics() != null) {
            this.onPause();
            ((AndroidGraphics) this.getGraphics()).getView().setVisibility(View.GONE);
        }
    }

    public void setSpineApp(SpineApplication spineApp) {
        this.app = spineApp;
        // The back-reference lets the app reach the fragment's view for the tap and ready
        // callbacks.
        this.app.setFragment(this);
    }
}
