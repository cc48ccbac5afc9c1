/*
 * Each loader is a headless LoaderFragment, found through a static map keyed by FragmentManager
 * and id. If the map has no entry, a fragment with the tag TAG + id is used instead. init binds
 * the callback and schedules loads, and restart asks for one load right away. Every load takes a
 * new number from the loader's generation counter, and each step checks that its number is still
 * current. A run overtaken by a newer one stops before its next step and delivers nothing.
 */
package ru.zalrotix.mc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ru.zalrotix.logger.core.Level;
import ru.zalrotix.logger.core.Logger;

/**
 * Background loaders kept per FragmentManager and id ("" for the two-argument init). Each load
 * runs onPrepare on the main thread, loadInBackground on the loader's own thread and
 * onLoadFinished on the main thread. A restart supersedes a load that has not delivered yet, so
 * only the newest result reaches the callback. Restarting an id that nobody initialised does
 * nothing.
 */
public class McLoader {

    /**
     * Called in this order for each load: onPrepare on the main thread, then loadInBackground on
     * the loader thread after onPrepare has returned, then onLoadFinished on the main thread with
     * that result.
     */
    public interface CallbackLoader<T> {
        void onPrepare();

        T loadInBackground();

        void onLoadFinished(T data);
    }

    /**
     * Fragment tags are TAG + id: id "" gives "McLoader:", id "list" gives "McLoader:list".
     */
    private static final String TAG = "McLoader:";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    // Also holds loaders whose fragment transaction has not run yet.
    private static final Map<FragmentManager, Map<String, LoaderFragment>> LOADERS = new WeakHashMap<>();

    /** Loader "" that loads once, at once. */
    public static void init(FragmentManager fm, CallbackLoader<?> callback) {
        // Delay 0 and period 0 mean one load, posted to the main thread at once.
        init(fm, callback, "", 0, 0, TimeUnit.SECONDS);
    }

    /**
     * Binds callback to the loader id, creating it if needed. The first load starts after delay,
     * unless a restart comes first; with period > 0 it then repeats every period.
     */
    @SuppressWarnings("unchecked")
    public static void init(FragmentManager fm, CallbackLoader<?> callback, String id,
                            long delay, long period, TimeUnit unit) {
        // A second init with the same id reuses the loader: it only swaps the callback and
        // reschedules.
        LoaderFragment loader = find(fm, id);
        if (loader == null) {
            // Records whether an activity is the callback, so that a loader restored with a new
            // activity can bind to it in onAttach.
            loader = LoaderFragment.newInstance(id, callback instanceof Activity);
            // Registered before the transaction runs, so a restart or init right after this one
            // finds the loader although the fragment manager does not know it yet.
            register(fm, id, loader);
            fm.beginTransaction().add(loader, TAG + id).commitAllowingStateLoss();
        }
        loader.callback = (CallbackLoader<Object>) callback;
        loader.schedule(delay, period, unit);
    }

    public static void restart(FragmentManager fm) {
        restart(fm, "");
    }

    public static void restart(FragmentManager fm, String id) {
        LoaderFragment loader = find(fm, id);
        if (loader != null) {
            // Loads without delay and supersedes any pending or running load of this loader.
            loader.load();
        }
    }

    private static synchronized LoaderFragment find(FragmentManager fm, String id) {
        Map<String, LoaderFragment> byId = LOADERS.get(fm);
        LoaderFragment loader = byId == null ? null : byId.get(id);
        if (loader == null) {
            // restored by the FragmentManager after the host was recreated
            Fragment fragment = fm.findFragmentByTag(TAG + id);
            if (fragment instanceof LoaderFragment) {
                loader = (LoaderFragment) fragment;
                // Put back in the map so the next lookup skips the tag search.
                register(fm, id, loader);
            }
        }
        return loader;
    }

    private static synchronized void register(FragmentManager fm, String id, LoaderFragment loader) {
        Map<String, LoaderFragment> byId = LOADERS.get(fm);
        if (byId == null) {
            byId = new HashMap<>();
            LOADERS.put(fm, byId);
        }
        byId.put(id, loader);
    }

    private static synchronized void unregister(FragmentManager fm, String id, LoaderFragment loader) {
        Map<String, LoaderFragment> byId = LOADERS.get(fm);
        // Removes the entry only if it still points to this loader, so an old loader's onDestroy
        // cannot unregister a newer loader with the same id.
        if (byId != null && byId.get(id) == loader) {
            byId.remove(id);
        }
    }

    /** A callback gets calls only while it can show them. */
    private static boolean isAlive(Object callback) {
        if (callback instanceof Fragment) {
            Fragment fragment = (Fragment) callback;
            // A fragment without a view, such as one between onDestroyView and a new onCreateView,
            // gets neither onPrepare nor onLoadFinished.
            return fragment.isAdded() && fragment.getView() != null;
        }
        if (callback instanceof Activity) {
            return !((Activity) callback).isDestroyed();
        }
        // Any other callback is treated as always able to take calls.
        return true;
    }

    /** Headless fragment that ties one loader to the lifecycle of its FragmentManager's host. */
    public static class LoaderFragment extends Fragment {
        private static final String ARG_ID = "ID";
        private static final String ARG_HOST = "HOST_CALLBACK";
        private static final String ARG_DELAY = "DELAY";
        private static final String ARG_PERIOD = "PERIOD";
        private static final String ARG_UNIT = "UNIT";

        /**
         * The number of the newest load; a run delivers only while its own number still equals
         * this value.
         */
        private final AtomicInteger generation = new AtomicInteger();
        /**
         * One thread per loader, so loads of one loader never overlap; it is shut down in
         * onDestroy.
         */
        private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        private ScheduledFuture<?> periodic;
        /**
         * Written on the main thread and read on the loader thread.
         */
        volatile CallbackLoader<Object> callback;

        public LoaderFragment() {
        }

        static LoaderFragment newInstance(String id, boolean hostCallback) {
            LoaderFragment fragment = new LoaderFragment();
            Bundle args = new Bundle();
            args.putString(ARG_ID, id);
            args.putBoolean(ARG_HOST, hostCallback);
            fragment.setArguments(args);
            return fragment;
        }

        private String id() {
            // Kept in the arguments, so a fragment the system recreates still knows its id.
            return requireArguments().getString(ARG_ID, "");
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            // A loader restored with a new activity serves that activity if the old one was its
            // callback; loaders of fragments wait for their fragment's next init.
            if (callback == null && requireArguments().getBoolean(ARG_HOST) && context instanceof CallbackLoader) {
                callback = (CallbackLoader<Object>) context;
            }
            // Re-registers a loader that the FragmentManager restored after the host was
            // recreated.
            register(getParentFragmentManager(), id(), this);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = requireArguments();
            // Only a recreated fragment with a period restarts by itself, and it waits one full
            // period first: with period 30 s, the first load comes 30 s after the restore. A
            // one-shot loader waits for the next init or restart.
            if (savedInstanceState != null && args.getLong(ARG_PERIOD) > 0) {
                startPeriodic(args.getLong(ARG_PERIOD), args.getLong(ARG_PERIOD),
                        TimeUnit.valueOf(args.getString(ARG_UNIT)));
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Raising the generation makes any running load drop its result. shutdownNow
            // interrupts the loader thread, which may be blocked in prepare.get().
            generation.incrementAndGet();
            callback = null;
            executor.shutdownNow();
            unregister(getParentFragmentManager(), id(), this);
        }

        synchronized void schedule(long delay, long period, TimeUnit unit) {
            // Stored in the arguments so that onCreate can restore the periodic load after
            // recreation.
            Bundle args = requireArguments();
            args.putLong(ARG_DELAY, delay);
            args.putLong(ARG_PERIOD, period);
            args.putString(ARG_UNIT, unit.name());
            if (periodic != null) {
                // false lets a load that is already running finish; its delivery still depends on
                // the generation check.
                periodic.cancel(false);
                periodic = null;
            }
            if (period > 0) {
                startPeriodic(delay, period, unit);
            } else {
                // The delayed one-shot load runs only if nothing raised the generation meanwhile.
                // After init with a 5 s delay and a restart at 2 s, the restart's load delivers
                // and the 5 s post does nothing.
                final int gen = generation.incrementAndGet();
                MAIN.postDelayed(() -> {
                    if (gen == generation.get()) {
                        submit(gen);
                    }
                }, unit.toMillis(delay));
            }
        }

        private synchronized void startPeriodic(long delay, long period, TimeUnit unit) {
            try {
                // Each tick takes a new generation, which supersedes whatever load came before it.
                periodic = executor.scheduleAtFixedRate(() -> run(generation.incrementAndGet()),
                        delay, period, unit);
            } catch (RejectedExecutionException ignored) {
                // destroyed
            }
        }

        void load() {
            submit(generation.incrementAndGet());
        }

        private void submit(int gen) {
            try {
                // After shutdownNow the executor rejects work; the load is then dropped.
                executor.execute(() -> run(gen));
            } catch (RejectedExecutionException ignored) {
                // destroyed
            }
        }

        /** Runs on the loader thread. */
        private void run(int gen) {
            // Reads the callback once, so that every later check compares against the same object.
            CallbackLoader<Object> cb = callback;
            if (cb == null || gen != generation.get()) {
                return;
            }
            // Runs on the main thread. It is skipped if init swapped the callback or the callback
            // cannot show results.
            FutureTask<Boolean> prepare = new FutureTask<>(() -> {
                if (cb != callback || !isAlive(cb)) {
                    return false;
                }
                cb.onPrepare();
                return true;
            });
            MAIN.post(prepare);
            Object data;
            try {
                // Blocks until onPrepare has run on the main thread, so loadInBackground never
                // starts before it.
                if (!prepare.get()) {
                    return;
                }
                data = cb.loadInBackground();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (ExecutionException | RuntimeException e) {
                Logger.log(Level.Error, cb, "McLoader " + id() + ": " + e);
                return;
            }
            MAIN.post(() -> {
                // Checked again on the main thread, because a restart, a new init or a destroy may
                // have come while loading.
                if (gen == generation.get() && cb == callback && isAlive(cb)) {
                    cb.onLoadFinished(data);
                }
            });
        }
    }
}
