/*
 * Renders a set of edited video clips into one file through a muxer, with mixed audio when any
 * clip has sound. runExport runs on the caller thread: it prepares the muxer, the encoders and the
 * GL objects on a dedicated looper thread, then steps each clip's decoder forward while feeding
 * mixed audio to the audio encoder. Each decoded frame comes back through onFrameAvailable, which
 * posts renderFrame to the GL thread. renderFrame draws every clip through video, mask, LUT and
 * colour-grade passes into one shared frame buffer, adds the overlay and submits the frame to the
 * encoder once pendingFrames allows. A one-permit semaphore keeps decoder seeks and render passes
 * from overlapping, and frameLock keeps rendering and teardown apart; setOverlayBitmap must be
 * called before runExport because the overlay texture is uploaded during setup.
 */
package com.prilaren.instories.export2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.prilaren.instories.R;
import com.prilaren.instories.event.TypedLabel;
import com.prilaren.instories.colorgrade.BlendDrawer;
import com.prilaren.instories.colorgrade.ColorGradeFilter;
import com.prilaren.instories.colorgrade.DrawMode;
import com.prilaren.instories.colorgrade.EglContext;
import com.prilaren.instories.colorgrade.EglSurface;
import com.prilaren.instories.colorgrade.FilterRenderer;
import com.prilaren.instories.colorgrade.FrameBuffer;
import com.prilaren.instories.colorgrade.LooperThread;
import com.prilaren.instories.colorgrade.MediaTexture;
import com.prilaren.instories.colorgrade.OverlayRenderer;
import com.prilaren.instories.colorgrade.TextureDrawer;
import com.prilaren.instories.decode.MediaDecoder;
import com.prilaren.instories.media.encode.AudioEncoder;
import com.prilaren.instories.media.encode.VideoEncoder;
import com.prilaren.instories.muxer.MuxerWrapper;
import com.prilaren.instories.gpuimage.GlTextureUtils;
import com.prilaren.instories.jni.AudioMixer;
import com.prilaren.instories.jni.AudioTrackConfig;
import com.prilaren.instories.manager.LeakTextureCache;
import com.prilaren.instories.manager.TextureCache;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.GeometryUtils;
import com.prilaren.instories.util.GlUtil;
import com.prilaren.instories.util.MediaRectUtils;
import com.prilaren.instories.util.ThrowableUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.template.entity.MediaElement;
import com.prilaren.instories.widget.ImageEditView;
import com.prilaren.utils.AppContextHolder;

import org.greenrobot.eventbus.EventBus;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

/**
 * Serves as both the decoders' output listener and their frame-available listener while an export
 * runs.
 */
public class VideoExporter implements MediaDecoder.OutputListener, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Frame rate passed to the video encoder when prepareEncoders creates it.
     */
    private static final int ENCODE_FPS = 40;

    /**
     * Export size in pixels, set by runExport and then replaced by the size the video encoder
     * reports, so every later pass uses the encoder's dimensions.
     */
    private int width;
    private int height;
    /**
     * Divisor that maps edit-view coordinates to export pixels; renderFrame scales by width /
     * exportScale.
     */
    private int exportScale;
    /**
     * Longest clip length (endTime - startTime) across all views, computed after setup; the export
     * loop runs until currentTimeMs passes it.
     */
    private long durationMs;
    private MuxerWrapper muxer;
    private AudioMixer audioMixer;
    private boolean cancelled;
    /**
     * Next audio track id; it starts at 1 and goes up once for each clip added to the mixer.
     */
    private int audioSourceId = 1;
    /**
     * Clear colour for the colour-grade filter; -1 is handled as its own case during setup.
     */
    private int filterIndex;

    /**
     * Guards muxer between the render path, which notifies the encoder, and runExport, which stops
     * the muxer and sets it to null.
     */
    private final Object muxerLock = new Object();
    /**
     * Held for a whole render pass and by releaseResources, so teardown cannot free GL objects in
     * the middle of a frame.
     */
    private final Object frameLock = new Object();

    /**
     * Looper thread that owns the EGL context; setup, rendering and texture deletion are all
     * posted to it.
     */
    private LooperThread glThread;
    // egl 渲染器，mediaCodec的surface作为它的surface
    private EglSurface eglSurface;
    // lut滤镜
    private FilterRenderer lutFilter;
    // 调色滤镜
    private ColorGradeFilter colorFilter;
    // 素材渲染器
    private TextureDrawer videoRenderer;
    private FrameBuffer videoFrameBuffer;
    // lut滤镜的输出
    private FrameBuffer lutFrameBuffer;
    // lut和调色的结果
    private FrameBuffer frameBufferA;
    private FrameBuffer frameBufferB;

    private OverlayRenderer overlayRenderer;
    /**
     * Texture made from overlayBitmap, uploaded once during setup and combined with every
     * composited frame.
     */
    private int overlayTexId = -1;
    private Bitmap overlayBitmap;

    /**
     * Export clock, advanced by 1000 on each loop pass; a clip whose elapsed time is at or below
     * it gets stepped forward.
     */
    private long currentTimeMs = 0;
    /**
     * Counts loop passes in which at least one clip was stepped; it sets how often progress is
     * reported.
     */
    private int frameCount = 0;
    private List<ImageEditView> editViews;

    /**
     * One permit shared by decoder seeks in runExport and render tasks from onFrameAvailable, so
     * the two never run at the same time.
     */
    private Semaphore frameSemaphore;
    /**
     * Clips still to be counted before the current composite is encoded. The export loop
     * decrements it, and a submit resets it to the number of views. It starts at 0, so the first
     * composite after warm-up is submitted.
     */
    private volatile int pendingFrames;
    /**
     * Elapsed time of the clip the loop handled last, used as the presentation time;
     * lastVideoTimeMs keeps the last submitted value so timestamps never go backwards.
     */
    private long videoTimeMs = 0;
    private long lastVideoTimeMs = 0;

    private ProgressListener progressListener;

    /**
     * Receives currentTimeMs / durationMs, called from the thread running runExport.
     */
    public interface ProgressListener {
        void onProgress(float progress);
    }

    /**
     * Only stores the arguments and builds CPU-side helpers; the GL thread is started empty here,
     * and its EGL context is created later in prepareEncoders.
     */
    public VideoExporter(List<ImageEditView> editViews,
                         ProgressListener listener, int exportScale) {
        this.progressListener = listener;
        this.editViews = editViews;
        this.exportScale = exportScale;

        lutLoader = new TextureCache();
        leakLoader = new LeakTextureCache();
        setupAudioMixer();

        glThread = new LooperThread();
        frameSemaphore = new Semaphore(1);
    }

    /**
     * Cache of LUT textures keyed by image path, looked up for each clip on each frame.
     */
    private TextureCache lutLoader;

    /**
     * Cache of light-leak textures, used only for clips whose filter has light leaks turned on.
     */
    private LeakTextureCache leakLoader;

    /**
     * Adds one mixer track for each clip that reports audio and whose element has hasAudio set.
     * The mixer is created lazily, so it stays null when no clip has audio, and all audio work in
     * runExport is then skipped.
     */
    private void setupAudioMixer() {
        for (ImageEditView view : editViews) {
            MediaElement element = view.getMediaElement();
            if (element == null) {
                continue;
            }
            if (view.isVideoHasAudio() && view.getMediaElement().hasAudio) {
                if (audioMixer == null) {
                    audioMixer = new AudioMixer();
                }
                // Each track starts at the clip's startTime and lasts endTime - startTime; a clip
                // trimmed from 2000 to 7000 gets length 5000.
                AudioTrackConfig config = new AudioTrackConfig(audioSourceId++,
                        element.videoPath, element.startTime, 0, 1.0f, 1.0f, false, false, element.endTime - element.startTime);
                audioMixer.addSoundSpec(config);
            }
        }
    }

    /**
     * Runs on glThread while holding frameSemaphore. It first latches the newest decoded image,
     * then either records the clip's texture matrix during warm-up or composites all clips.
     */
    private void renderFrame(MediaElement element, SurfaceTexture texture) {
        texture.updateTexImage();

        // Warm-up: until as many distinct z-indexes have been seen as there are views, a frame
        // only copies its transform into the matching view and is neither drawn nor encoded. No
        // composite is built before each z-index has a matrix.
        if (renderedZIndexes.size() < editViews.size()) {
            for (ImageEditView editView : editViews) {
                if (editView.getMediaElement().zIndex == element.zIndex) {
                    /*
                     * Retrieve the transform matrix from the SurfaceTexture into the
                     * video element so we can interpret the MediaCodec output.
                     */
                    texture.getTransformMatrix(editView.getMediaElement().texMatrix);
                    break;
                }
            }
            renderedZIndexes.add(element.zIndex);
            return;
        }


        // Holding frameLock for the whole pass keeps releaseResources from freeing frame buffers
        // or the EGL surface mid-draw.
        synchronized (frameLock) {
            // 切换到当前egl上下文
            eglSurface.makeCurrent();

            // Factor from edit-view units to export pixels; width 1080 with exportScale 360 gives
            // 3.0.
            float scale = 1f * width / exportScale;

            // 1.遍历所有视频素材，逐层渲染
            int index = 0;
            // Clips are handled in list order, and all of them draw into the same frameBufferA.
            for (ImageEditView editView : editViews) {

                /**
                 * 需要先计算导出位置等信息
                 */
                if (editView.exportRect == null) {
                    // Geometry is computed on a view's first composited frame and cached on the
                    // view; a non-null exportRect marks it done.
                    if (editView.getMediaElement().newCoordinate) {
                        MediaElement e = editView.getMediaElement();

                        float halfW = width / 2f;
                        float halfH = height / 2f;

                        // For quarter turns the inner rect swaps width and height and shifts by
                        // half their difference, so its centre stays put. A 100×200 rect at (X,Y)
                        // has centre (X+50,Y+100), and the swapped 200×100 rect at (X-50,Y+50) has
                        // the same centre.
                        if (e.angle == 90 || e.angle == 270) {
                            editView.exportRect = new MediaRectUtils.FloatRect(
                                    (e.outerX + e.innerX - (e.innerHeight - e.innerWidth) / 2f) * scale,
                                    (e.outerY + e.innerY + ((e.innerHeight - e.innerWidth) / 2f)) * scale,
                                    e.innerHeight * scale,
                                    e.innerWidth * scale);
                        } else {
                            editView.exportRect = new MediaRectUtils.FloatRect(
                                    (e.outerX + e.innerX) * scale,
                                    (e.outerY + e.innerY) * scale,
                                    e.innerWidth * scale,
                                    e.innerHeight * scale);
                        }

                        // 内部矩形数据
                        float left = -(width / 2f - editView.exportRect.x);
                        // Edges move to an origin at the frame centre with y pointing up; with
                        // width 1080, an x of 540 becomes 0.
                        float right = editView.exportRect.x + editView.exportRect.width - width / 2f;
                        float top = height / 2f - editView.exportRect.y;
                        float bottom = -(editView.exportRect.y + editView.exportRect.height - height / 2f);

                        // Corners go bottom-left, bottom-right, top-left, top-right, the same
                        // order as the full-screen quad in the branch for older data.
                        float[] bottomLeft = new float[]{left, bottom};
                        float[] bottomRight = new float[]{right, bottom};
                        float[] topLeft = new float[]{left, top};
                        float[] topRight = new float[]{right, top};

                        // 外部矩形的中点，绕其旋转
                        float[] pivot = new float[]{
                                -(width / 2f - scale * e.outerX - e.outerWidth * scale / 2f),
                                height / 2f - scale * e.outerY - e.outerHeight * scale / 2f,
                        };

                        // Every corner turns about the outer rect's centre by -outerRotation +
                        // angle, so the clip follows both the frame rotation and its own
                        // quarter-turn angle.
                        float[] b2 = GeometryUtils.rotatePointAroundPivot(bottomLeft, pivot, -e.outerRotation + e.angle);
                        float[] b4 = GeometryUtils.rotatePointAroundPivot(bottomRight, pivot, -e.outerRotation + e.angle);
                        float[] b3 = GeometryUtils.rotatePointAroundPivot(topLeft, pivot, -e.outerRotation + e.angle);
                        float[] b1 = GeometryUtils.rotatePointAroundPivot(topRight, pivot, -e.outerRotation + e.angle);

                        // Dividing by half the export size maps pixels into -1..1; x = 270 with
                        // width 1080 becomes 0.5.
                        float[] position = new float[]{
                                b2[0] / halfW,
                                b2[1] / halfH,
                                b4[0] / halfW,
                                b4[1] / halfH,
                                b3[0] / halfW,
                                b3[1] / halfH,
                                b1[0] / halfW,
                                b1[1] / halfH,
                        };
                        editView.exportPosition = DrawMode.toFloatBuffer(position);

                        // mask数据
                        editView.maskRect = new MediaRectUtils.FloatRect(
                                e.outerX * scale,
                                e.outerY * scale,
                                e.outerWidth * scale,
                                e.outerHeight * scale);
                        // The mask quad is the outer rect in export pixels, converted the same way
                        // but turned only by -outerRotation, because the frame ignores the clip's
                        // angle.
                        left = -(width / 2f - editView.maskRect.x);
                        right = editView.maskRect.x + editView.maskRect.width - width / 2f;
                        top = height / 2f - editView.maskRect.y;
                        bottom = -(editView.maskRect.y + editView.maskRect.height - height / 2f);

                        float[] b1M = new float[]{left, bottom};
                        float[] b2M = new float[]{right, bottom};
                        float[] b3M = new float[]{left, top};
                        float[] b4M = new float[]{right, top};

                        // 外部矩形的中点，绕其旋转
                        float[] pivotM = new float[]{
                                -(width / 2f - scale * e.outerX - e.outerWidth * scale / 2f),
                                height / 2f - scale * e.outerY - e.outerHeight * scale / 2f,
                        };

                        float[] b1Mr = GeometryUtils.rotatePointAroundPivot(b1M, pivotM, -e.outerRotation);
                        float[] b2Mr = GeometryUtils.rotatePointAroundPivot(b2M, pivotM, -e.outerRotation);
                        float[] b3Mr = GeometryUtils.rotatePointAroundPivot(b3M, pivotM, -e.outerRotation);
                        float[] b4Mr = GeometryUtils.rotatePointAroundPivot(b4M, pivotM, -e.outerRotation);

                        float[] positionM = new float[]{
                                b1Mr[0] / halfW,
                                b1Mr[1] / halfH,
                                b2Mr[0] / halfW,
                                b2Mr[1] / halfH,
                                b3Mr[0] / halfW,
                                b3Mr[1] / halfH,
                                b4Mr[0] / halfW,
                                b4Mr[1] / halfH,
                        };
                        // maskPosition later places the graded layer in the export frame when
                        // colorFilter draws into frameBufferA.
                        editView.maskPosition = DrawMode.toFloatBuffer(positionM);


                        // 内部区域数据
                        float borderWidth = e.outerWidth / 2f;
                        // Half the outer size, in edit-view units, normalises the inner quad, so
                        // ±1 lands on the outer rect's edges.
                        float borderHeight = e.outerHeight / 2f;
                        // videoRect is the inner rect in the outer rect's own coordinates; the
                        // quarter-turn case swaps its sides and recentres it against the outer
                        // size.
                        if (e.angle == 90 || e.angle == 270) {
                            editView.videoRect = new MediaRectUtils.FloatRect(
                                    e.innerY - (e.outerHeight - e.outerWidth) / 2f,
                                    e.innerX + (e.outerHeight - e.outerWidth) / 2f,
                                    e.innerHeight,
                                    e.innerWidth);
                        } else {
                            editView.videoRect = new MediaRectUtils.FloatRect(
                                    e.innerX,
                                    e.innerY,
                                    e.innerWidth,
                                    e.innerHeight);
                        }

                        left = -(e.outerWidth / 2f - editView.videoRect.x);
                        right = editView.videoRect.x + editView.videoRect.width - e.outerWidth / 2f;
                        top = e.outerHeight / 2f - editView.videoRect.y;
                        bottom = -(editView.videoRect.y + editView.videoRect.height - e.outerHeight / 2f);

                        // Mirroring by angle: 90 and 180 recompute left and right from the
                        // opposite side, 180 and 270 do the same for top and bottom, and the
                        // rotation below then applies the angle.
                        if (e.angle == 90) {
                            right = e.outerWidth / 2f - editView.videoRect.x;
                            left = -(editView.videoRect.x + editView.videoRect.width - e.outerWidth / 2f);
                        } else if (e.angle == 180) {
                            right = e.outerWidth / 2f - editView.videoRect.x;
                            left = -(editView.videoRect.x + editView.videoRect.width - e.outerWidth / 2f);

                            bottom = -(e.outerHeight / 2f - editView.videoRect.y);
                            top = editView.videoRect.y + editView.videoRect.height - e.outerHeight / 2f;
                        } else if (e.angle == 270) {
                            bottom = -(e.outerHeight / 2f - editView.videoRect.y);
                            top = editView.videoRect.y + editView.videoRect.height - e.outerHeight / 2f;
                        }

                        float[] b1I = new float[]{left, bottom};
                        float[] b2I = new float[]{right, bottom};
                        float[] b3I = new float[]{left, top};
                        float[] b4I = new float[]{right, top};

                        // 外部矩形的中点，绕其旋转
                        float[] pivotI = new float[]{0f, 0f,};

                        // The inner quad turns about the outer centre, which is the origin here,
                        // by -innerRotation + angle, giving coordinates relative to the outer box
                        // rather than to the export frame.
                        float[] b1Ir = GeometryUtils.rotatePointAroundPivot(b1I, pivotI, -e.innerRotation + e.angle);
                        float[] b2Ir = GeometryUtils.rotatePointAroundPivot(b2I, pivotI, -e.innerRotation + e.angle);
                        float[] b3Ir = GeometryUtils.rotatePointAroundPivot(b3I, pivotI, -e.innerRotation + e.angle);
                        float[] b4Ir = GeometryUtils.rotatePointAroundPivot(b4I, pivotI, -e.innerRotation + e.angle);

                        float[] positionI = new float[]{
                                b1Ir[0] / borderWidth,
                                b1Ir[1] / borderHeight,
                                b2Ir[0] / borderWidth,
                                b2Ir[1] / borderHeight,
                                b3Ir[0] / borderWidth,
                                b3Ir[1] / borderHeight,
                                b4Ir[0] / borderWidth,
                                b4Ir[1] / borderHeight,
                        };
                        // videoPosition is the quad used to draw the clip into videoFrameBuffer,
                        // so the crop and inner rotation are applied at the clip's own resolution.
                        editView.videoPosition = DrawMode.toFloatBuffer(positionI);
                    }
                    // 还是旧数据的处理
                    else {
                        // Elements without newCoordinate get a constraint rect and one full-screen
                        // quad for both the export and mask positions.
                        editView.exportRect = DisplayUtils.getConstraintRect(editView.getMediaElement(), width, height);

                        float[] position = new float[]{
                                -1, -1,
                                1f, -1,
                                -1, 1f,
                                1f, 1f,
                        };
                        editView.exportPosition = DrawMode.toFloatBuffer(position);
                        editView.maskPosition = editView.exportPosition = DrawMode.toFloatBuffer(position);
                    }
                }
                MediaRectUtils.FloatRect rect = editView.exportRect;

                // The first pass renders at the clip's decoded size, not at the export size.
                videoFrameBuffer.bind(editView.getController().getVideoWidth(), editView.getController().getVideoHeight());
                GLES20.glViewport(0, 0, editView.getController().getVideoWidth(), editView.getController().getVideoHeight());

                // 素材的渲染
                videoRenderer.drawWithBuffer(
                        editView.getMediaElement().texMatrix,
                        editView.getMediaElement().texId,
                        editView.videoPosition);

                // mask的渲染
                if (editView.getMaskBitmap() != null) {

                    // The mask is redrawn on every frame at the view size times scale, and the
                    // canvas scale stretches the mask bitmap to fill that buffer.
                    float mw = editView.getWidth() * scale;
                    float mh = editView.getHeight() * scale;

                    maskTexture.setDefaultBufferSize((int) mw, (int) mh);
                    Canvas canvas = maskSurface.lockCanvas(null);
                    canvas.scale(mw / editView.getMaskBitmap().getWidth(), mh / editView.getMaskBitmap().getHeight());
                    // The clear to transparent stops earlier content in the Surface buffer from
                    // showing through.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.save();
                    srcRect.set(0, 0, editView.getMaskBitmap().getWidth(), editView.getMaskBitmap().getHeight());
                    dstRect.set(0, 0, mw, mh);
                    canvas.drawBitmap(editView.getMaskBitmap(), 0, 0, maskPaint);
                    canvas.restore();
                    maskSurface.unlockCanvasAndPost(canvas);
                    // Latches the posted canvas into maskTexId; the blend is drawn while
                    // videoFrameBuffer is still bound, so it lands on the clip image.
                    maskTexture.updateTexImage();

                    maskRenderer.draw(DrawMode.IDENTITY_MATRIX, transformMatrix, maskTexId);
                }
                videoFrameBuffer.unbind();

                // Second pass: the LUT and the optional light leak read videoFrameBuffer's texture
                // at the clip's size.
                lutFrameBuffer.bind(editView.getController().getVideoWidth(), editView.getController().getVideoHeight());
                GLES20.glViewport(0, 0, editView.getController().getVideoWidth(), editView.getController().getVideoHeight());
                // 每个素材都要经过lut处理
                int lutId = lutLoader.getTextureId(editView.getController().getFilter().getLutImgPath());
                int leakId;

                // A leakId of -1 is passed when light leaks are off for this clip's filter.
                if (editView.getController().getFilter().isLightleaks) {
                    leakId = leakLoader.getTexture(editView.getController().getFilter().getLeakImgPath());
                } else {
                    leakId = -1;
                }
                // The last argument is true only for the first view in the list.
                lutFilter.draw(null, null, GlUtil.IDENTITY_MATRIX,
                        videoFrameBuffer.getTextureId(),
                        lutId,
                        leakId,
                        editView.getController().getFilterIntensity(),
                        editView.getController().getLeakIntensity(),
                        index == 0);

                GlUtil.captureBitmap(width, height);

                lutFrameBuffer.unbind();

                // lut的渲染结果经过调色后绘制到frameBufferA中
                frameBufferA.bind(width, height);
                GLES20.glViewport(0, 0, width, height);

                // Curve values come from the controller's screen renderer and the scalar
                // adjustments from the media element, so the export uses this clip's editor
                // settings.
                colorFilter.setRgbCurveValues(editView.getController().getScreenRenderer().getRgbCurveValues());
                colorFilter.setRedCurveValues(editView.getController().getScreenRenderer().getRedCurveValues());
                colorFilter.setGreenCurveValues(editView.getController().getScreenRenderer().getGreenCurveValues());
                colorFilter.setBlueCurveValues(editView.getController().getScreenRenderer().getBlueCurveValues());

                colorFilter.setExposure(editView.getMediaElement().exposureVlaue);
                colorFilter.setContrast(editView.getMediaElement().contrastValue);
                colorFilter.setSaturation(editView.getMediaElement().saturationValue);
                colorFilter.setTemperature(editView.getMediaElement().seWenValue);
                colorFilter.setTint(editView.getMediaElement().seDiaoValue);
                colorFilter.setVignetteStart(editView.getMediaElement().vignetteValue);
                colorFilter.setHighlights(editView.getMediaElement().gaoGuangValue);
                colorFilter.setShadows(editView.getMediaElement().yinYingValue);

                // Drawn at export size with maskPosition, so each graded clip lands in its place
                // in the frame. The flag is again true only for the first view, and later views
                // draw into the same buffer.
                colorFilter.drawWithVertexBuffer(null,
                        null,
                        DrawMode.IDENTITY_MATRIX,
                        lutFrameBuffer.getTextureId(),
                        index == 0,
                        editView.maskPosition);
                frameBufferA.unbind();
                index++;
            }

            // The final pass runs at export size after frameBufferA is unbound and combines the
            // composited clips with the overlay texture.
            GLES20.glViewport(0, 0, width, height);
            // 最终合成
            overlayRenderer.draw(frameBufferA.getTextureId(), overlayTexId);

            // 3.上传渲染完成的纹理数据到编码器输入surface，进行编码
            // 所有素材的帧都就绪后再进行编码
            if (pendingFrames <= 0) {
                if (videoTimeMs >= lastVideoTimeMs) {
                    // The time is multiplied by 1000 before it is set on the EGL surface.
                    eglSurface.setPresentationTime(videoTimeMs * 1000);
                    lastVideoTimeMs = videoTimeMs;
                } else {
                    return;
                }
            } else {
                return;
            }

            // runExport sets muxer to null under the same lock when it stops, so this check skips
            // notifying an encoder that has already stopped.
            synchronized (muxerLock) {
                if (muxer != null) {
                    muxer.getVideoEncoder().notifyInput();
                }
            }

            // swapBuffers hands the frame to the encoder's input surface; pendingFrames is then
            // reset, so the next submit waits for the loop to count through the clips again.
            eglSurface.swapBuffers();
            pendingFrames = editViews.size();
        }
    }

    /**
     * Identity matrix, left unchanged by the scale of 1, used as the transform for the mask draw.
     */
    private float[] transformMatrix = new float[16];
    private int maskTexId;
    /**
     * The SurfaceTexture and Surface pair turns a mask bitmap drawn with a Canvas into the GL
     * texture maskTexId.
     */
    private SurfaceTexture maskTexture;
    private Surface maskSurface;
    private BlendDrawer maskRenderer;
    private Paint maskPaint = new Paint();
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();

    /**
     * z-indexes of clips whose texture matrix has been captured; its size controls the warm-up in
     * renderFrame.
     */
    private Set<Integer> renderedZIndexes = new HashSet<>();

    /**
     * Builds the muxer and encoders on the caller thread, then creates GL objects and rebinds
     * decoders on glThread, waiting on a latch until that is done. On failure it returns false
     * after stopping any muxer it created.
     */
    private boolean prepareEncoders(String path) {
        VideoEncoder videoEncoder = null;
        try {
            muxer = new MuxerWrapper(path);
            videoEncoder = new VideoEncoder(width, height, ENCODE_FPS, muxer);
            muxer.setVideoEncoder(videoEncoder);
            // The size is taken from the encoder, so all later rendering uses the encoder's
            // values.
            width = videoEncoder.getWidth();
            height = videoEncoder.getHeight();

            if (audioMixer != null) {
                audioMixer.preparePlayback(0);
                AudioEncoder audioEncoder = new AudioEncoder(muxer);
                muxer.setAudioEncoder(audioEncoder);
            }
        } catch (Exception e) {
            // Which step failed is read from which reference is still null: no muxer first, then
            // no video encoder, and anything later, including audio setup, takes the last branch.
            // Each branch posts a type-3 label with the stack trace and shows a toast.
            if (muxer == null) {
                EventBus.getDefault().post(new TypedLabel(3,
                        "create muxer failed---" + ThrowableUtils.stackTraceToString(e)));
                ToastUtils.showToast(AppContextHolder.context.getString(R.string.create_muxer_fail));
            } else if (videoEncoder == null) {
                EventBus.getDefault().post(new TypedLabel(3,
                        "create video encoder failed---" + ThrowableUtils.stackTraceToString(e)));
                ToastUtils.showToast(AppContextHolder.context.getString(R.string.create_ve_error));
                muxer.stop(false);
                muxer = null;
            } else {
                EventBus.getDefault().post(new TypedLabel(3,
                        "create audio encoder failed---" + ThrowableUtils.stackTraceToString(e)));
                videoEncoder.release();
                ToastUtils.showToast(AppContextHolder.context.getString(R.string.create_ae_error));
                muxer.stop(false);
                muxer = null;
            }
            return false;
        }

        // The latch makes the caller wait for GL setup; an EGL failure counts it down early and
        // leaves eglSurface null, which is checked after the wait.
        final CountDownLatch latch = new CountDownLatch(1);
        glThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    EglContext eglContext = new EglContext(null, 1);
                    eglSurface = new EglSurface(eglContext,
                            muxer.getVideoEncoder().getInputSurface(),
                            false);
                } catch (Exception e) {
                    e.printStackTrace();
                    latch.countDown();
                    return;
                }
                eglSurface.makeCurrent();

                lutFilter = new FilterRenderer();
                lutFilter.setClearColor(-1);
                videoRenderer = new TextureDrawer();

                colorFilter = new ColorGradeFilter();
                if (filterIndex != -1) {
                    colorFilter.setClearColor(filterIndex);
                } else {
                    colorFilter.setClearColor(-1);
                }

                // overlayBitmap is read here, so setOverlayBitmap has to come before runExport.
                overlayTexId = GlTextureUtils.loadTexture(overlayBitmap, GlTextureUtils.NO_TEXTURE, true);

                videoFrameBuffer = new FrameBuffer();
                lutFrameBuffer = new FrameBuffer();
                frameBufferA = new FrameBuffer();
                frameBufferB = new FrameBuffer();

                overlayRenderer = new OverlayRenderer();

                maskTexId = GlUtil.createTexture(true);
                maskTexture = new SurfaceTexture(maskTexId);
                maskSurface = new Surface(maskTexture);
                maskRenderer = new BlendDrawer();

                Matrix.setIdentityM(transformMatrix, 0);
                Matrix.scaleM(transformMatrix, 0, 1, 1, 1);

                // Each clip gets a new texture from createOesTexture, stored in its element's
                // texId; the decoder is then prepared with it.
                for (ImageEditView editView : editViews) {
                    editView.getMediaElement().texId = GlUtil.createOesTexture();
                }

                // Editor seek threads are stopped, and the thread sleeps one second before the
                // decoders are handed to the exporter.
                for (ImageEditView editView : editViews) {
                    editView.stopSeekThread();
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Each decoder's output callbacks are redirected to this exporter, so decoded
                // frames reach renderFrame instead of the editor. A failed prepare releases the
                // EGL surface, and the check after the latch then treats setup as failed.
                for (ImageEditView view : editViews) {
                    view.getController().getDecoder().setOutputListener(VideoExporter.this);
                    // A decoder that cannot be prepared fails the setup as a missing surface does.
                    if (!view.getController().getDecoder().prepare(view.getMediaElement(),
                            view.getMediaElement().texId,
                            VideoExporter.this
                    ) && eglSurface != null) {
                        eglSurface.release();
                        eglSurface = null;
                    }
                }

                // Decoders start at each clip's trim start.
                for (ImageEditView editView : editViews) {
                    editView.getController().getDecoder().seekTo(editView.getMediaElement().startTime);
                }

                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // On setup failure every decoder goes back to its controller and texture and the seek
        // threads restart, so the editor keeps working.
        if (eglSurface == null) {
            for (ImageEditView editView : editViews) {
                editView.getController().getDecoder().prepare(editView.getMediaElement(),
                        editView.getController().getTextureId(), editView.getController());
                editView.launchSeekThread();
            }
            ToastUtils.showToast(AppContextHolder.context.getString(R.string.create_encoder_failed));
            muxer.stop(false);
            muxer = null;
            return false;
        }
        // The export length is the longest clip; clips of 4000 and 9000 give 9000.
        for (ImageEditView editView : editViews) {
            long duration = editView.getMediaElement().endTime - editView.getMediaElement().startTime;
            if (duration > durationMs) {
                durationMs = duration;
            }
        }
        return true;
    }

    /**
     * Holds frameLock so no render pass runs while objects are released; glThread is quit last.
     */
    private void releaseResources() {
        synchronized (frameLock) {
            if (videoFrameBuffer != null) {
                videoFrameBuffer.release();
                videoFrameBuffer = null;
            }
            if (lutFrameBuffer != null) {
                lutFrameBuffer.release();
                lutFrameBuffer = null;
            }
            if (frameBufferA != null) {
                frameBufferA.release();
                frameBufferA = null;
            }
            if (overlayRenderer != null) {
                overlayRenderer.release();
                overlayRenderer = null;
            }
            if (lutFilter != null) {
                lutFilter.release();
                lutFilter = null;
            }
            if (colorFilter != null) {
                colorFilter.release();
                colorFilter = null;
            }
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
            if (leakLoader != null) {
                leakLoader.releaseAll();
            }
            if (lutLoader != null) {
                lutLoader.release();
            }
            if (audioMixer != null) {
                audioMixer.release();
            }

            glThread.quit();
        }
    }

    /**
     * Only raises a flag; the export loop and the audio loop check it, then the export ends and
     * tears down as usual.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Blocks the caller for the whole export. It returns false when setup fails or a seek throws;
     * a cancelled export without an error still returns true.
     */
    public boolean runExport(String path, int width, int height) {
        // ================ 编码设置 ================
        this.width = width;
        this.height = height;
        if (!prepareEncoders(path)) {
            return false;
        }

        muxer.pause(false);

        if (audioMixer != null) {
            audioMixer.preparePlayback(0);
        }

        boolean error = false;
        int numAudioSamples = 0;
        // Each pass advances the export clock by 1000 and runs until the clock passes durationMs
        // or cancel is called; durationMs 9000 gives passes at 0, 1000 and so on up to 9000.
        while (!cancelled && currentTimeMs <= durationMs) {
            boolean clipProcessed = false;

            for (ImageEditView editView : editViews) {
                // Clips past their end time or at end of stream are skipped and no longer
                // decrement pendingFrames.
                if (editView.getController().getDecoder().getCurrentTimeUs() > editView.getMediaElement().endTime ||
                        editView.getController().getDecoder().isEndOfStream()) {
                    continue;
                }

                long elapsed = editView.getController().getDecoder().getCurrentTimeUs() - editView.getMediaElement().startTime;

                // A decoder still before the trim start is stepped by one frame interval and
                // skipped without counting toward pendingFrames.
                if (elapsed < 0) {
                    long time = editView.getController().getDecoder().getCurrentTimeUs() +
                            editView.getController().getFrameInterval();
                    editView.getController().getDecoder().seekToFrame(time);
                    continue;
                }
                // A clip already ahead of the export clock is counted as ready without a seek.
                videoTimeMs = elapsed;
                if (videoTimeMs > currentTimeMs) {
                    pendingFrames--;
                    continue;
                }

                // 2.递增帧时间
                try {
                    // The permit is held across the seek, so no render task on glThread runs at
                    // the same time.
                    frameSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    // 2.1 首先增加帧时间
                    long time = editView.getController().getDecoder().getCurrentTimeUs() +
                            editView.getController().getFrameInterval();
                    // Moves this decoder one frame interval past its current time; an
                    // IllegalStateException ends the loop with error set.
                    editView.getController().getDecoder().seekToFrame(time);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    frameSemaphore.release();
                    error = true;
                    break;
                }
                // 2.2 释放信号量
                pendingFrames--;
                frameSemaphore.release();
                // 2.3 等待一段时间

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                clipProcessed = true;
            }

            if (audioMixer != null) {
                long numAudioFramesTimeUs;
                // Audio is read until its time catches up with the export clock. The time is
                // samples × 1,000,000 / 44100, so 44100 samples give 1,000,000; each 4 returned
                // bytes count as one sample, and a null or empty read ends this inner loop.
                while (!cancelled && (numAudioFramesTimeUs = (numAudioSamples * 1000000L) / 44100L) <= currentTimeMs) {
                    byte[] bytes = audioMixer.readFrame(numAudioFramesTimeUs);
                    if (null != bytes && bytes.length > 0) {
                        numAudioSamples += (bytes.length / 4);
                        // 写入音频编码器
                        int numBytes = bytes.length;
                        muxer.getAudioEncoder().queueBytes(bytes, numBytes, numAudioFramesTimeUs);
                    } else {
                        break;
                    }
                }
            }

            if (clipProcessed) {
                frameCount++;
            }

            // Progress is reported when frameCount is a multiple of five, which includes 0. It is
            // a fraction of durationMs; 3000 / 9000 gives about 0.33.
            if (!cancelled && frameCount % 5 == 0) {
                progressListener.onProgress(1f * currentTimeMs / durationMs);
            }

            if (error) {
                break;
            }

            currentTimeMs += 1000;
        }

        // =================== 资源释放 ===================
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Stopping under muxerLock pairs with the null check in renderFrame.
        synchronized (muxerLock) {
            muxer.stop(true);
            muxer = null;
        }

        try {
            // Hands each decoder back to its controller and texture and restarts the editor seek
            // thread; any exception is ignored so teardown goes on.
            for (ImageEditView editView : editViews) {
                editView.getController().getDecoder().setOutputListener(editView.getController());
                editView.getController().getDecoder().prepare(editView.getMediaElement(),
                        editView.getController().getTextureId(), editView.getController());
                editView.launchSeekThread();
                editView.stop();
            }
        } catch (Exception e) {

        }

        final CountDownLatch latch = new CountDownLatch(1);
        // GL textures are deleted on glThread, where the context was created, and texId is reset
        // to -1 afterward.
        glThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    for (ImageEditView editView : editViews) {
                        int[] textures = new int[]{editView.getMediaElement().texId, overlayTexId};
                        GLES20.glDeleteTextures(2, textures, 0);
                        editView.getMediaElement().texId = -1;
                    }
                } catch (Exception e) {
                }
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        releaseResources();
        return !error;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Applies at once to an existing colour filter; before setup, the value is picked up when the
     * filter is created.
     */
    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
        if (colorFilter != null) {
            colorFilter.setClearColor(filterIndex);
        }
    }

    public void setOverlayBitmap(Bitmap overlayBitmap) {
        this.overlayBitmap = overlayBitmap;
    }

    /**
     * Byte-buffer output is not used here; frames are handled through the SurfaceTexture callback.
     */
    @Override
    public boolean onFrame(MediaDecoder decoder, ByteBuffer data, MediaCodec.BufferInfo info) {
        return true;
    }

    /**
     * Called when a decoder's texture has a new frame. Rendering moves to glThread and runs only
     * while holding the permit shared with the export loop's seeks. Exceptions from rendering are
     * swallowed, and the permit is released either way.
     */
    @Override
    public void onFrameAvailable(final SurfaceTexture texture) {
        glThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    frameSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    // The texture is cast to MediaTexture to find which clip's element it belongs
                    // to.
                    MediaTexture t = (MediaTexture) texture;

                    renderFrame(t.getElement(), texture);
                } catch (Exception e) {

                }
                frameSemaphore.release();
            }
        });
    }
}
