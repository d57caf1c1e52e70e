package app.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.view.Surface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.peltarel.app.AudioPlayerActivity;
import com.peltarel.app.NovelActivity;
import com.peltarel.app.PlaybackService;
import com.peltarel.app.ScanPairActivity;
import com.peltarel.app.ShortDramaActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A runnable shared by many deferred jobs. The taskId decides the owner's type and the job that
 * runs. An unknown id does nothing.
 */
public final class DeferredTask implements Runnable {
    public final int taskId;

    public final Object owner;

    public DeferredTask(Object owner, int taskId) {
        this.taskId = taskId;
        this.owner = owner;
    }

    /**
     * Decrements l under the lock on a, and only while m is unset. Reaching exactly zero calls
     * a(), and going below zero passes an IllegalStateException to b. Example: with l = 1 the
     * first call gives 0 and calls a(); a further call gives -1 and calls b.
     */
    private final void countDown() {
        e0.f_2 counter = (e0.f_2) this.owner;
        synchronized (counter.a) {
            if (!counter.m) {
                long remaining = counter.l - 1;
                counter.l = remaining;
                if (remaining <= 0) {
                    if (remaining < 0) {
                        counter.b(new IllegalStateException());
                    } else {
                        counter.a();
                    }
                }
            }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        k.q_2 expandedItem = null;
        Object localeManager = null;
        switch (this.taskId) {
            case 0:
                NovelActivity novelActivity = (NovelActivity) this.owner;
                if (novelActivity.novels.length() != 0) {
                    // The index wraps around, so with 3 items index 2 moves to 0. The task reposts
                    // itself every 4.2 s, and the loop stops once the list is empty because
                    // nothing is reposted.
                    int length = (novelActivity.lastIndex + 1) % novelActivity.novels.length();
                    novelActivity.lastIndex = length;
                    novelActivity.showItem(length);
                    novelActivity.handler.postDelayed(novelActivity.autoSlideTask, 4200L);
                }
                break;
            case 1:
                AudioPlayerActivity audioPlayerActivity = PlaybackService.currentActivity;
                PlaybackService playbackService = (PlaybackService) this.owner;
                try {
                    // Any exception from the notification update is dropped, so this posted task
                    // never throws.
                    playbackService.updateNotification();
                    break;
                } catch (Exception e) {
                    break;
                }
            case 2:
                ((ScanPairActivity) this.owner).finish();
                break;
            case 3:
                int scanMarker = ScanPairActivity.staticMarker;
                FrameLayout frameLayout = (FrameLayout) this.owner;
                int width = frameLayout.getWidth();
                // Makes the frame square by setting its height to its width. Before layout the
                // width is 0, and the height is then left unchanged.
                if (width > 0) {
                    frameLayout.getLayoutParams().height = width;
                    break;
                }
                break;
            case 4:
                ScanPairActivity scanPairActivity = ((CodeInputWatcher) this.owner).activity;
                // The session flag is cleared before the code is submitted.
                scanPairActivity.sessionStarted = false;
                scanPairActivity.submitPairCode(scanPairActivity.readCode());
                break;
            case 5:
                ShortDramaActivity shortDramaActivity = (ShortDramaActivity) this.owner;
                if (shortDramaActivity.dramas.length() != 0) {
                    int nextIndex = (shortDramaActivity.currentIndex + 1) % shortDramaActivity.dramas.length();
                    shortDramaActivity.currentIndex = nextIndex;
                    shortDramaActivity.showDramaAt(nextIndex);
                    shortDramaActivity.handler.postDelayed(shortDramaActivity.autoSlideTask, 4200L);
                }
                break;
            case 6:
                // Clearing this flag lets a later update attempt start again. The progress bar is
                // hidden and the button label restored before the fallback runs.
                UiHelper.initialized.set(false);
                String failureMessage = UiHelper.translate("下载失败，请检查网络");
                InstallDialogHolder installDialogHolder = (InstallDialogHolder) this.owner;
                ((ProgressBar) installDialogHolder.progressBar).setVisibility(8);
                String retryLabel = UiHelper.translate("立即更新");
                ((TextView) installDialogHolder.actionText).setText(retryLabel);
                UiHelper.showToast(failureMessage);
                // As a fallback, the download URL is handed to another app. If no app handles it,
                // or the URL is null, the exception is dropped and only the toast remains.
                try {
                    ((Activity) installDialogHolder.activity).startActivity(new Intent("android.intent.action.VIEW", Uri.parse((String) installDialogHolder.downloadUrl)));
                    break;
                } catch (Exception e) {
                    break;
                }
            case 7:
                ((W0.e_2) this.owner).d(false);
                break;
            case 8:
                ((W0.s_2) this.owner).o();
                break;
            case 9:
                Y.e_2 collector = (Y.e_2) this.owner;
                Y.a_2 eventTime = collector.M();
                collector.R(eventTime, 1028, new Y.b_2(eventTime));
                collector.o.d();
                break;
            case 10:
                Z.O_2 renderer = (Z.O_2) this.owner;
                if (renderer.j0 >= 300000) {
                    ((Z.S_2) renderer.s.k).a1 = true;
                    renderer.j0 = 0L;
                    break;
                }
                break;
            case 11:
                a0.h_2 sessionReference = (a0.h_2) this.owner;
                // The l flag makes this release step run at most once, and the reference removes
                // itself from m.v.
                if (!sessionReference.l) {
                    a0.k_2 session = sessionReference.k;
                    if (session != null) {
                        session.d(sessionReference.j);
                    }
                    sessionReference.m.v.remove(sessionReference);
                    sessionReference.l = true;
                    break;
                }
                break;
            case 12:
                ((a0.e_2) this.owner).d(null);
                break;
            case 13:
                f.h_2.a((f.h_2) this.owner);
                break;
            case 14:
                ((androidx.activity.l_2) this.owner).b();
                break;
            case 15:
                androidx.emoji2.text.p_2 loader = (androidx.emoji2.text.p_2) this.owner;
                // Returns early when no callback is registered. The callback is checked under the
                // same lock that later guards its use.
                synchronized (loader.m) {
                    if (loader.q == null) {
                        return;
                    }
                }
                try {
                    x.g fontInfo = loader.d();
                    int resultCode = fontInfo.e;
                    if (resultCode == 2) {
                        synchronized (loader.m) {
                        }
                    }
                    // Any non-zero result is thrown, so it reaches the failure callback below
                    // rather than escaping.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    N0.b_2 metadataRepo;
                    try {
                        int traceMarker = w.i_2.a;
                        // Each trace begin is matched by an end in a finally block, so the
                        // sections stay paired even when the typeface or buffer step throws.
                        w.h_2.a("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Typeface typeface = t.g.a.k(loader.j, new x.g[]{fontInfo}, 0);
                        MappedByteBuffer buffer = com.bumptech.glide.d_2.u(loader.j, fontInfo.a);
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            w.h_2.a("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new N0.b_2(typeface, d1.a_2.I(buffer));
                        } finally {
                            w.h_2.b();
                        }
                    } finally {
                        w.h_2.b();
                    }
                    synchronized (loader.m) {
                        com.bumptech.glide.d_2 loadCallback = loader.q;
                        if (loadCallback != null) {
                            loadCallback.x(metadataRepo);
                        }
                    }
                    // a() runs on both the success path and the failure path.
                    loader.a();
                } catch (Throwable th) {
                    synchronized (loader.m) {
                        com.bumptech.glide.d_2 loadCallback = loader.q;
                        if (loadCallback != null) {
                            loadCallback.w(th);
                        }
                    }
                    loader.a();
                }
                break;
            case 16:
                ((A.e_2) this.owner).z();
                break;
            case 17:
                countDown();
                break;
            case 18:
                // On API 33 and above, the locale step runs only while this component is not
                // enabled (1 means enabled). Enabling it at the end makes it a done-marker, so the
                // step runs once per install.
                if (Build.VERSION.SDK_INT >= 33) {
                    Context context = (Context) this.owner;
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    if (context.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                        w.c requestedLocales;
                        if (d1.a_2.D()) {
                            // locale manager from the first delegate that still has a context
                            o.f_2 delegates = f.m_2.p;
                            o.a_2 iterator = new o.a_2(delegates);
                            while (iterator.hasNext()) {
                                f.m_2 delegate = (f.m_2) ((WeakReference) iterator.next()).get();
                                if (delegate == null) {
                                    continue;
                                }
                                Context delegateContext = ((f.z_2) delegate).t;
                                if (delegateContext != null) {
                                    localeManager = delegateContext.getSystemService("locale");
                                    break;
                                }
                            }
                            if (localeManager != null) {
                                LocaleList localeList = f.l_2.a(localeManager);
                                requestedLocales = new w.c(new w.g(localeList));
                            } else {
                                requestedLocales = w.c.b;
                            }
                        } else {
                            requestedLocales = f.m_2.l_3;
                            if (requestedLocales == null) {
                                requestedLocales = w.c.b;
                            }
                        }
                        // The stored locales are written to the system only when no locales were
                        // requested.
                        if (requestedLocales.a.isEmpty()) {
                            String storedLocales = com.bumptech.glide.c.I(context);
                            Object systemService = context.getSystemService("locale");
                            if (systemService != null) {
                                f.l_2.b(systemService, f.k_2.a(storedLocales));
                            }
                        }
                        // The last argument, flag 1, keeps the app process alive while the
                        // component state changes.
                        context.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                // Set on every SDK level, including when the locale step was skipped.
                f.m_2.o = true;
                break;
            case 19:
                // Collapses the expanded action view, if the toolbar has one.
                l.m1_2 expandedPresenter = ((Toolbar) this.owner).T;
                if (expandedPresenter != null) {
                    expandedItem = expandedPresenter.k;
                }
                if (expandedItem != null) {
                    expandedItem.collapseActionView();
                    break;
                }
                break;
            case 20:
                n0.k_2 surfaceOwner = (n0.k_2) this.owner;
                Surface surface = surfaceOwner.q;
                if (surface != null) {
                    // Listeners are told the surface is gone before the texture and surface are
                    // released. Clearing both fields afterwards makes a second run a no-op.
                    for (X.y_2 listener : (CopyOnWriteArrayList<X.y_2>) surfaceOwner.j) {
                        listener.j.X(null);
                    }
                }
                SurfaceTexture surfaceTexture = surfaceOwner.p;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                if (surface != null) {
                    surface.release();
                }
                surfaceOwner.p = null;
                surfaceOwner.q = null;
                break;
            case 21:
                Activity activity = (Activity) this.owner;
                // A finishing activity is never recreated. On API 28 and above, plain recreate()
                // is used.
                if (!activity.isFinishing()) {
                    int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt >= 28) {
                        Class<?> recreatorMarker = q.e_2.a;
                        activity.recreate();
                        break;
                    } else {
                        Class<?> recreatorMarker = q.e_2.a;
                        int needsMethod = (sdkInt == 26 || sdkInt == 27) ? 1 : 0;
                        Method method = q.e_2.f;
                        // The reflective path is used only when its fields were resolved. On API
                        // 26 and 27 it also needs the method; otherwise plain recreate() is used.
                        if ((needsMethod != 0 && method == null) || (q.e_2.e == null && q.e_2.d == null)) {
                            activity.recreate();
                            break;
                        } else {
                            try {
                                Object token = q.e_2.c.get(activity);
                                if (token != null) {
                                    Object activityThread = q.e_2.b.get(activity);
                                    if (activityThread != null) {
                                        Application application = activity.getApplication();
                                        q.d_2 lifecycleCallbacks = new q.d_2(activity);
                                        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                                        Handler handler = q.e_2.g;
                                        handler.post(new com.bumptech.glide.manager.e_2(lifecycleCallbacks, token, 2, false));
                                        try {
                                            if (sdkInt == 26 || sdkInt == 27) {
                                                method.invoke(activityThread, new Object[]{token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE});
                                            } else {
                                                activity.recreate();
                                            }
                                        } finally {
                                            // The follow-up post sits in finally, so it is queued
                                            // even when invoke or recreate throws.
                                            handler.post(new com.bumptech.glide.manager.e_2(application, lifecycleCallbacks, 3, false));
                                        }
                                        break;
                                    }
                                }
                            } catch (Throwable unused) {
                            }
                            // reflective path unavailable or failed
                            activity.recreate();
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
