/*
 * Wraps Glide image loading behind one shared instance that is created lazily through a holder
 * class. Before building a request, most load methods check their host: a null context or an
 * Activity that is finishing or destroyed is logged and skipped, and a Fragment must still be
 * attached. Requests that pass bind to the ImageView, most with the default device icon as
 * placeholder and error image. loadUrlWithFallback adds a listener that, on certain network
 * failures, posts a second load of a rewritten URL.
 */
package net.jalvinex.wansviewplus.support.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.tools.Logger;
import com.bumptech.glide.Glide;

public class ImageLoader {

    public static ImageLoader getInstance() {
        return ImageLoader.SingletonHolder.instance;
    }

    private String tag = ImageLoader.class.getSimpleName();

    /**
     * Java initializes this class only on first use, so the instance is created lazily and
     * thread-safely without locking.
     */
    private static class SingletonHolder {
        private static final ImageLoader instance = new ImageLoader();
    }


    /**
     * Loads a drawable resource with center-crop and a 100 ms cross-fade; no placeholder or error
     * image is set here.
     */
    public void loadActivityResource(Activity context, int resourceId, ImageView imageView) {
        if (!isActivityGone(context)) {
            Glide.with(context).load(resourceId).centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .into(imageView);
        } else {
            Logger.e(tag, "Picture loading failed,activity is Destroyed");
        }
    }

    /**
     * Shows the default device icon while the URL loads and also if it fails.
     */
    public void loadActivityUrl(Activity activity, String url, ImageView imageView) {
        if (!isActivityGone(activity)) {
            Glide.with(activity).load(url)
                    .placeholder(R.mipmap.ic_device_default)
                    .error(R.mipmap.ic_device_default)
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .into(imageView);
        } else {
            Logger.e(tag, "Picture loading failed,activity is Destroyed");
        }
    }


    /**
     * context监听页面的生命周期
     */
    public void loadContextUrl(Context context, String url, ImageView imageView) {
        // Any Context is accepted, but only an Activity gets the liveness check. The request
        // decodes to a bitmap with center-crop and no transition.
        if (context != null) {
            if (context instanceof Activity) {
                if (isActivityGone((Activity) context)) {
                    Logger.e(tag, "Picture loading failed,activity is Destroyed");
                    return;
                }
            }
            Glide.with(context).asBitmap().load(url)
                    .centerCrop()
                    .placeholder(R.mipmap.ic_device_default)
                    .error(R.mipmap.ic_device_default)
                    .into(imageView);
        } else {
            Logger.e(tag, "Picture loading failed,context is null");
        }
    }


    /**
     * Fetches the URL into Glide's caches without a view, so a later load of the same URL can be
     * served from cache.
     */
    public void preloadUrl(Context context, String url) {
        if (context != null) {
            Glide.with(context).load(url).preload();
        } else {
            Logger.e(tag, "Picture loading failed,context is null");
        }
    }


    public void loadContextResource(Context context, int resourceId, ImageView imageView) {
        if (context != null) {
            if (context instanceof Activity) {
                if (isActivityGone((Activity) context)) {
                    Logger.e(tag, "Picture loading failed,activity is Destroyed");
                    return;
                }
            }
            // dontAnimate turns off any transition, so the resource appears at once.
            Glide.with(context).asBitmap().load(resourceId)
                    .placeholder(R.mipmap.ic_device_default)
                    .error(R.mipmap.ic_device_default)
                    .dontAnimate()
                    .centerCrop()
                    .into(imageView);
        } else {
            Logger.e(tag, "Picture loading failed,context is null");
        }
    }

    public void loadFragmentResource(Fragment fragment, int resourceId, ImageView imageView) {
        // A null getActivity means the fragment is not attached, so no request is made.
        if (fragment != null && fragment.getActivity() != null) {
            Glide.with(fragment).load(resourceId).transition(DrawableTransitionOptions.withCrossFade(100)).into(imageView);
        } else {
            Logger.e(tag, "Picture loading failed,fragment is null");
        }
    }

    public void loadContextBytes(Context context, byte[] address, ImageView imageView) {
        if (context != null) {
            if (context instanceof Activity) {
                if (isActivityGone((Activity) context)) {
                    Logger.e(tag, "Picture loading failed,activity is Destroyed");
                    return;
                }
            }
            // Decodes the image from an in-memory byte array instead of a URL or resource.
            Glide.with(context).load(address)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .into(imageView);
        } else {
            Logger.e(tag, "Picture loading failed,context is null");
        }
    }


    /**
     * A null activity counts as gone, so callers need no null check of their own.
     */
    public static boolean isActivityGone(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return true;
        }
        return false;
    }


    public void loadActivityResourceOriginal(Activity activity, int resourceId, ImageView imageView) {
        if (!isActivityGone(activity)) {
            // Forces GIF decoding, so the resource must be a GIF; RESOURCE caches the decoded
            // result on disk instead of the source data.
            Glide.with(activity).asGif().load(resourceId)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .into(imageView);
        } else {
            Logger.e(tag, "Picture loading failed,activity is Destroyed");
        }
    }

    public void loadFragmentResourceOriginal(Fragment fragment, int resourceId, ImageView imageView) {
        // Same attachment check as loadFragmentResource, with the GIF and cache settings of
        // loadActivityResourceOriginal.
        if (fragment != null && fragment.getActivity() != null) {
            Glide.with(fragment).asGif().load(resourceId).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .into(imageView);
        } else {
            Logger.e(tag, "Picture loading failed,fragment is null");
        }
    }

    /**
     * Loads the url; when loading from backblazeb2.com fails with a timeout or an unknown host,
     * the image is loaded again from the rewritten url.
     */
    public void loadUrlWithFallback(Context context, String url, ImageView imageView) {

        // Only an Activity context is checked here before the request is built.
        if (context instanceof Activity) {
            if (isActivityGone((Activity) context)) {
                Logger.e(tag, "Picture loading failed,activity is Destroyed");
                return;
            }
        }

        Glide.with(context).load(url)
                .placeholder(R.mipmap.ic_device_default)
                .transition(DrawableTransitionOptions.withCrossFade(100))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Logger.d(tag, "onLoadFailed, replace with b2Proxy");
                        // Glide wraps the underlying errors as causes; each cause's message is
                        // searched for that host together with a timeout or unknown-host exception
                        // name.
                        if (e != null && e.getCauses() != null) {
                            e.printStackTrace();
                            boolean match = false;
                            for (Throwable c : e.getCauses()) {
                                String err = c.getMessage();
                                if (!TextUtils.isEmpty(err) && err.contains(".backblazeb2.com") && (err.contains("SocketTimeoutException") || err.contains("UnknownHostException"))) {
                                    // The retry is posted to the main looper, where Glide requests
                                    // are started, and checks the activity again because it may
                                    // have finished before the post runs.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(() -> {
                                        if (!(context instanceof Activity) || !isActivityGone((Activity) context)) {
                                            // The retry has no placeholder, listener or further
                                            // fallback, so a second failure ends the attempt.
                                            Glide.with(context).load(BackblazeUrlUtils.rewriteUrl(url))
                                                    .into(imageView);
                                        }
                                    });
                                    match = true;
                                    // One matching cause is enough; breaking here keeps the loop
                                    // from queuing more than one retry.
                                    break;
                                }
                            }
                            if (match) {
                                // Returning true marks the failure as handled, so Glide does not
                                // pass it to the target and the retry can fill the view.
                                return true;
                            }
                        }
                        // Any other failure, or one without causes, is left to Glide, which falls
                        // back to the placeholder because no error image is set.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Logger.d(tag, "onResourceReady");
                        // False lets Glide deliver the drawable to the view as usual.
                        return false;
                    }
                })
                .into(imageView);
    }

    public void loadFile(Context context, File file, ImageView imageView) {
        if (context != null) {
            if (context instanceof Activity) {
                if (isActivityGone((Activity) context)) {
                    Logger.e(tag, "Picture loading failed,activity is Destroyed");
                    return;
                }
            }

            // The file's last-modified time joins the cache key, so a file rewritten at the same
            // path gets a new key and a fresh decode instead of a stale cached bitmap.
            Glide.with(context).asBitmap().load(file)
                    .centerCrop()
                    .dontAnimate()
                    .signature(new ObjectKey(String.valueOf(file.lastModified())))
                    .placeholder(R.mipmap.ic_device_default)
                    .error(R.mipmap.ic_device_default)
                    .into(imageView);
        } else {
            Logger.e(tag, "Picture loading failed,context is null");
        }
    }
}
