package ru.zalrotix.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * The app's message, question, progress and list dialogs, shown as fragments of one FragmentManager.
 * hide() closes the progress dialog shown last on its FragmentManager, by any instance; a message,
 * question or list stays until it is answered.
 */
public class MDialog {

    private static final Map<FragmentManager, DialogFragment> progress = Collections.synchronizedMap(new WeakHashMap<>());
    private final FragmentManager fragmentManager;
    private Runnable closed;

    private MDialog(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public static MDialog getInstance(FragmentManager fragmentManager) {
        return new MDialog(fragmentManager);
    }

    public void showBox(String title, String message) {
        showBox(title, message, null);
    }

    public void showBox(String title, String message, DialogInterface.OnClickListener listener) {
        show(builder -> builder.setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener), true);
    }

    public void showQuest(String title, String message, DialogInterface.OnClickListener listener) {
        show(builder -> builder.setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.yes, listener)
                .setNegativeButton(android.R.string.no, listener), true);
    }

    public void showProgress(String title, String message) {
        progress.put(fragmentManager, show(builder -> builder.setTitle(title).setMessage(message)
                .setView(new ProgressBar(builder.getContext())), false));
    }

    /** Shows the keys; a pick calls the listener with its index, Cancel with BUTTON_NEGATIVE. */
    public void showList(String title, Map<String, ?> items, DialogInterface.OnClickListener listener) {
        String[] keys = items.keySet().toArray(new String[0]);
        show(builder -> builder.setTitle(title).setItems(keys, listener)
                .setNegativeButton(android.R.string.cancel, listener), false);
    }

    /**
     * Blocks the calling background thread until a key is picked; returns its value, or null on
     * Cancel or when the dialog is closed otherwise.
     */
    public <T> T showList(String title, TreeMap<String, T> items) {
        ArrayList<T> values = new ArrayList<>(items.values());
        Object[] result = new Object[1];
        CountDownLatch latch = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            closed = latch::countDown;
            showList(title, items, (dialog, which) -> {
                if (which >= 0) {
                    result[0] = values.get(which);
                }
                latch.countDown();
            });
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        @SuppressWarnings("unchecked") T picked = (T) result[0];
        return picked;
    }

    public void hide() {
        DialogFragment shown = progress.remove(fragmentManager);
        if (shown != null) {
            shown.dismissAllowingStateLoss();
        }
    }

    private DialogFragment show(Content content, boolean cancelable) {
        hide();
        Fragment fragment = new Fragment();
        fragment.content = content;
        fragment.closed = closed;
        closed = null;
        fragment.setCancelable(cancelable);
        fragmentManager.beginTransaction().add(fragment, MDialog.class.getName()).commitAllowingStateLoss();
        return fragment;
    }

    interface Content {
        void fill(AlertDialog.Builder builder);
    }

    /** The dialog itself; one that the system recreates without its content closes at once. */
    public static class Fragment extends DialogFragment implements IDialog {
        Content content;
        Runnable closed;

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (closed != null) {
                closed.run();
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            if (content == null) {
                dismissAllowingStateLoss();
            } else {
                content.fill(builder);
            }
            return builder.create();
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
            if (content != null) {
                // a back press on a list or question is its cancel
                AlertDialog alert = (AlertDialog) dialog;
                if (alert.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                }
            }
        }
    }
}
