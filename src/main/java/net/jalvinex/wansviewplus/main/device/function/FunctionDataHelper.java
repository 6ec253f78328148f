/*
 * Keeps one process-wide registry of LiveData objects keyed by name, handed out from a single
 * instance. getLiveData and getBusLiveData each create their entry on first request and return
 * that same object for later calls with the name. The two maps are separate, so one name can hold
 * one of each, and removeLiveData drops both. All map access is synchronized on the instance.
 * BusMutableLiveData changes observe so that a new observer sees only values set after it
 * registers.
 */
package net.jalvinex.wansviewplus.main.device.function;

import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class FunctionDataHelper {

    private FunctionDataHelper() {

    }

    private static final FunctionDataHelper instance = new FunctionDataHelper();

    public static FunctionDataHelper getInstance() {
        return instance;
    }

    private final Map<String, MutableLiveData<Object>> liveDataMap = new ArrayMap<>();
    private final Map<String, BusMutableLiveData<Object>> busLiveDataMap = new ArrayMap<>();

    public synchronized void removeLiveData(String name) {
        liveDataMap.remove(name);
        busLiveDataMap.remove(name);
    }

    /**
     * The type argument only fixes the cast, so an entry first fetched with one type and later
     * with another is returned unchecked.
     */
    public synchronized <T> MutableLiveData<T> getLiveData(String name, Class<T> type) {
        if (!liveDataMap.containsKey(name)) {
            liveDataMap.put(name, new MutableLiveData<>());
        }
        return (MutableLiveData<T>) liveDataMap.get(name);
    }

    public synchronized <T> BusMutableLiveData<T> getBusLiveData(String name, Class<T> type) {
        if (!busLiveDataMap.containsKey(name)) {
            busLiveDataMap.put(name, new BusMutableLiveData<>());
        }
        return (BusMutableLiveData<T>) busLiveDataMap.get(name);
    }

    // Observers added here start at the current version, so they do not receive the last posted value.
    public static class BusMutableLiveData<T> extends MutableLiveData<T> {
        /**
         * Finds this observer's wrapper in LiveData's private observer map by reflection and
         * copies the current mVersion into the wrapper's mLastVersion. LiveData delivers to a
         * wrapper only when its last version is below mVersion, so after this call the stored
         * value stays undelivered even when the owner later becomes active. Only the next setValue
         * or postValue, which raises mVersion, reaches the observer.
         */
        private void syncLastVersion(Observer<? super T> observer) {
            try {
                Field filed = LiveData.class.getDeclaredField("mObservers");
                filed.setAccessible(true);
                Object mObservers = filed.get(this);
                Method get = mObservers.getClass().getDeclaredMethod("get", Object.class);
                get.setAccessible(true);
                Object observerWrapper = get.invoke(mObservers, observer);
                // The map's get returns an entry, so the wrapper is its value; any other result
                // counts as missing and ends in the exception below.
                if (observerWrapper != null && observerWrapper instanceof Map.Entry) {
                    observerWrapper = ((Map.Entry) observerWrapper).getValue();
                } else {
                    observerWrapper = null;
                }
                if (observerWrapper == null) {
                    throw new NullPointerException("observerWraper is null");
                }
                //实际上是ObserverWrapper的父类ObserverWrapper的变量mLastVersion
                Field mLastVersionField = observerWrapper.getClass().getSuperclass().getDeclaredField("mLastVersion");
                mLastVersionField.setAccessible(true);

                Field mVersionField = LiveData.class.getDeclaredField("mVersion");
                mVersionField.setAccessible(true);
                Object mVersion = mVersionField.get(this);
                mLastVersionField.set(observerWrapper, mVersion);
            } catch (Exception e) {
                // reflection failures are ignored
            }
        }

        @Override
        public void observe(@NonNull @NotNull LifecycleOwner owner, @NonNull @NotNull Observer<? super T> observer) {
            // super.observe must run first so that the wrapper exists. Only observe is overridden,
            // so observeForever still delivers the current value.
            // The version is held at its start value while the observer is added, so an owner that
            // is already started does not get the current value during registration.
            Field mVersionField = null;
            Object mVersion = null;
            // Example: with mVersion 3, it is set to START_VERSION while super.observe runs, so
            // the new wrapper's last version equals it and no dispatch happens; mVersion is then
            // put back to 3.
            try {
                mVersionField = LiveData.class.getDeclaredField("mVersion");
                mVersionField.setAccessible(true);
                mVersion = mVersionField.get(this);
                Field startVersionField = LiveData.class.getDeclaredField("START_VERSION");
                startVersionField.setAccessible(true);
                mVersionField.set(this, startVersionField.get(null));
            } catch (Exception e) {
                // Nulling the field marks that nothing was changed, so the finally block skips the
                // restore.
                mVersionField = null;
            }
            try {
                super.observe(owner, observer);
            } finally {
                if (mVersionField != null) {
                    try {
                        mVersionField.set(this, mVersion);
                    } catch (Exception e) {
                        // reflection failures are ignored
                    }
                }
            }
            // Runs after the version is restored so the wrapper matches the real current version;
            // if reflection fails at either step, the observer behaves as with a plain
            // MutableLiveData.
            syncLastVersion(observer);
        }
    }
}
