package com.syteria.qrcode.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Toast;

import com.tencent.component.utils.event.EventCenter;

/**
 * Base of the plug-in's screens: keeps dialogs by id as an activity does, and passes the activity
 * calls its screens make on to the host activity that shows them.
 */
public class QRCodeBaseFragment extends Fragment {

    /** Names the fragment class that a host screen opened by startActivityForResult shows. */
    public static final String EXTRA_FRAGMENT = "plugin_fragment";

    /**
     * One dialog per id, kept for the fragment's life. args only matter when the dialog is first
     * created.
     */
    private final SparseArray<Dialog> mDialogs = new SparseArray<Dialog>();

    public void showDialog(int id) {
        showDialog(id, null);
    }

    /** Shows the dialog kept under id, creating it with onCreateDialog first; a null dialog shows nothing. */
    public void showDialog(int id, Bundle args) {
        Dialog dialog = mDialogs.get(id);
        if (dialog == null) {
            dialog = onCreateDialog(id, args);
            if (dialog == null) {
                return;
            }
            mDialogs.put(id, dialog);
        }
        dialog.show();
    }

    public void dismissDialog(int id) {
        Dialog dialog = mDialogs.get(id);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected Dialog onCreateDialog(int id, Bundle args) {
        return null;
    }

    public void finish() {
        // These calls need the fragment to be attached to its host.
        getActivity().finish();
    }

    public void setResult(int resultCode) {
        getActivity().setResult(resultCode);
    }

    public void showToast(String text, int duration) {
        Toast.makeText(getActivity(), text, duration).show();
    }

    public Object getSystemService(String name) {
        return getActivity().getSystemService(name);
    }

    /**
     * Opens the fragment class as a screen of its own in the host, with the intent's extras as its
     * arguments; its result comes back to this fragment's onActivityResult.
     */
    public void startActivityForResult(Class<? extends Fragment> fragment, Intent intent, int requestCode) {
        Activity activity = getActivity();
        // Uses the host's own activity class. The screen it opens reads EXTRA_FRAGMENT to pick the
        // fragment. This changes the caller's intent.
        intent.setClass(activity, activity.getClass());
        intent.putExtra(EXTRA_FRAGMENT, fragment.getName());
        // The fragment's own startActivityForResult routes the result back to its
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    /** The host calls this on a Back press; true means the fragment has handled it. */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed as an observer, so the event center no longer holds the fragment after destroy.
        EventCenter.getInstance().removeObserver(this);
    }
}
