/*
 * Base class for a libGDX app that loads a Spine atlas and skeleton and draws one animated
 * skeleton; subclasses plug in through its overridable hooks. create runs onPreload, builds the
 * scene, sets ready and calls onReady, then posts the ready listener to the main looper. render,
 * resize, pause, resume and dispose forward to their hooks and catch exceptions. The atlas and
 * skeleton files must be set before the scene is built, and nothing is drawn until ready is true.
 * A touch goes to the subclass hook first, then to a hit test that can fire the tap listener.
 */
package com.dd.spine;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;

/**
 * 骨骼动画抽象类
 */
public abstract class SpineApplication extends ApplicationAdapter {

    /**
     * ARGB colour packed into an int; 0 leaves the GL clear colour untouched in renderFrame.
     */
    private int clearColor;

    private ViewCallback viewCallback;
    private TapListener tapListener;
    private ViewReadyListener readyListener;

    /**
     * Bound to the main looper so that the ready callback runs on the UI thread rather than on the
     * thread that calls create.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ViewCallback getViewCallback() {
        return viewCallback;
    }

    public void setViewCallback(ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    public void setReadyListener(ViewReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    protected PolygonSpriteBatch batch;
    protected TextureAtlas atlas;
    protected OrthographicCamera camera;
    protected AndroidFragmentApplication fragment;
    protected SkeletonRenderer skeletonRenderer;

    protected SkeletonJson skeletonLoader;
    protected SkeletonData skeletonData;
    protected AnimationState animationState;
    protected AnimationStateData animationStateData;
    protected Skeleton skeleton;
    protected SkeletonBounds hitTester;
    /**
     * Becomes true only after initScene completes; while it is false, renderFrame draws no
     * skeleton.
     */
    protected boolean ready;

    private FileHandle atlasFile;

    private FileHandle skeletonFile;

    public void setFragment(AndroidFragmentApplication fragment) {
        this.fragment = fragment;
    }

    @Override
    public void create() {
        try {
            onPreload();
            initScene();
            // If onPreload or initScene throws, ready stays false and onReady is skipped, but the
            // listener below is still scheduled.
            ready = true;
            onReady();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (readyListener != null) {
            // Runs 100 ms later on the main thread. It casts getGraphics to AndroidGraphics, so
            // the fragment must have been linked through setFragment first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    readyListener.onViewReady(((AndroidGraphics) fragment.getGraphics()).getView());
                }
            }, 100);
        }
    }

    private void initScene() {
        // Both files come from setAtlasFile and setSkeletonFile, which must have been called by
        // now, for example from onPreload, which create runs just before this.
        if (atlasFile == null || skeletonFile == null) {
            throw new RuntimeException("请在createImpl中设置altas路径和skeleton路径");
        }

        camera = new OrthographicCamera();
        batch = new PolygonSpriteBatch();
        skeletonRenderer = new SkeletonMeshRenderer();
        // Atlas page textures are expected to have premultiplied alpha.
        skeletonRenderer.setPremultipliedAlpha(true);
        atlas = new TextureAtlas(atlasFile);
        skeletonLoader = new SkeletonJson(atlas);

        // load once so that computeScale() can read the skeleton size
        if (isBinarySkeleton()) {
            skeletonData = skeletonLoader.readSkeletonData(skeletonFile);
        }

        // The loader's scale applies only to data read after this call, which is why the skeleton
        // data is read a second time on the next line.
        skeletonLoader.setScale(computeScale());
        skeletonData = skeletonLoader.readSkeletonData(skeletonFile);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(getOriginX(), getOriginY());

        hitTester = new SkeletonBounds();

        animationStateData = new AnimationStateData(skeletonData);
        // Any two animations crossfade over 0.3 seconds unless that pair has its own mix set.
        animationStateData.setDefaultMix(0.3f);
        animationState = new AnimationState(animationStateData);

        Gdx.input.setInputProcessor(new InputAdapter() {
            final Vector3 touchPoint = new Vector3();

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // A subclass that returns true takes the touch: the hit test is skipped and
                // InputAdapter's default of false is returned.
                if (onTouchDown(screenX, screenY, pointer, button)) {
                    return super.touchDown(screenX, screenY, pointer, button);
                }

                // Converts screen pixels, with y pointing down, into the camera's world
                // coordinates, with y pointing up, so the point can be compared with the
                // skeleton's bounds.
                camera.unproject(touchPoint.set(screenX, screenY, 0));

                hitTester.update(skeleton, false);

                if (hitTester.aabbContainsPoint(touchPoint.x, touchPoint.y) && tapListener != null) {
                    // Posting to the fragment's view moves onTap onto the UI thread.
                    fragment.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            tapListener.onTap();
                        }
                    });
                }

                // Returns true whether or not the skeleton was hit, so every touch-down that
                // reaches this line counts as handled.
                return true;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                // Drag and touch-up go straight to hooks that return false unless a subclass
                // overrides them.
                return onTouchDragged(screenX, screenY, pointer);
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                return onTouchUp(screenX, screenY, pointer, button);
            }
        });
    }

    protected boolean onTouchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    protected boolean onTouchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    protected boolean onTouchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Defaults to true. initScene does its first, size-reading load only when this is true, and
     * that load is what gives computeScale the skeletonData it reads.
     */
    public boolean isBinarySkeleton() {
        return true;
    }

    public void onReady() {
    }

    public void setAtlasFile(String file, Files.FileType fileType) {
        // Resolves the path through Gdx.files with the given type, such as internal assets; it
        // must be called before create builds the scene.
        atlasFile = Gdx.files.getFileHandle(file, fileType);
    }

    public void setSkeletonFile(String file, Files.FileType fileType) {
        skeletonFile = Gdx.files.getFileHandle(file, fileType);
    }

    /**
     * 缩放系数,实现自己的计算方式
     */
    public float computeScale() {
        // Takes the larger of the two screen-to-skeleton ratios, so the skeleton covers the screen
        // and may overflow one side. For example, a 1080×1920 screen and a 540×1280 skeleton give
        // max(1.5, 2.0) = 2.0.
        return Math.max((float) Gdx.graphics.getHeight() / skeletonData.getHeight(), (float) Gdx.graphics.getWidth() / skeletonData.getWidth());
    }

    /**
     * 默认是控件中心点
     */
    public float getOriginX() {
        // Divides as integers before the result becomes a float, so a width of 1081 gives 540.
        return Gdx.graphics.getWidth() / 2;
    }

    /**
     * 默认是控件底部
     */
    public float getOriginY() {
        return 0;
    }

    @Override
    public void resize(int width, int height) {
        try {
            // An exception from a hook is printed and swallowed, so it does not propagate out of
            // the libGDX lifecycle call.
            onResize(width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resume() {
        try {
            onResumeSpine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void render() {
        try {
            // Unlike the other lifecycle callbacks, a failure here is dropped without being
            // printed.
            renderFrame();
        } catch (Exception e) {
        }
    }

    @Override
    public void pause() {
        try {
            onPauseSpine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dispose() {
        try {
            onDisposeSpine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPreload() {
    }

    public void onResize(int width, int height) {
        // camera is null if initScene did not get that far. setToOrtho(false) sizes the viewport
        // to the current graphics size, with y pointing up.
        if (camera != null)
            camera.setToOrtho(false);
    }

    public void onResumeSpine() {
    }

    public void renderFrame() {
        if (ready) {
            // Advances animation time by the seconds elapsed since the last frame.
            animationState.update(Gdx.graphics.getDeltaTime());

            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            if (clearColor != 0) {
                // Scales each channel of the ARGB int to the 0–1 range, so 0x80FF0000 gives red 1,
                // green 0, blue 0 and alpha about 0.5.
                Gdx.gl.glClearColor(Color.red(clearColor) / 255f,
                        Color.green(clearColor) / 255f,
                        Color.blue(clearColor) / 255f,
                        Color.alpha(clearColor) / 255f);
            }

            // The pose is applied before updateWorldTransform, so the bones' world positions
            // reflect this frame's animation when they are drawn.
            animationState.apply(skeleton);
            skeleton.updateWorldTransform();

            camera.update();
            // The batch draws with the camera's combined matrix, which camera.update has just
            // recomputed.
            batch.getProjectionMatrix().set(camera.combined);
            batch.begin();
            skeletonRenderer.draw(batch, skeleton);
            batch.end();
        } else if (clearColor != 0) {
            // Before the scene is ready, a frame only clears, and only when a colour is set.
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            Gdx.gl.glClearColor(Color.red(clearColor) / 255f,
                    Color.green(clearColor) / 255f,
                    Color.blue(clearColor) / 255f,
                    Color.alpha(clearColor) / 255f);
        }
    }

    public void onPauseSpine() {
    }

    public void onDisposeSpine() {
        // Releases the atlas's textures; atlas is null if initScene failed before loading it.
        if (atlas != null)
            atlas.dispose();
    }
}
