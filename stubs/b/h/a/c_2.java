// Stand-in for the support library's DialogFragment (obfuscated b.h.a.c_2), built on the framework DialogFragment.
package b.h.a;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The framework calls the lifecycle methods below; each hands over to the obfuscated name that
 * the dialogs override, and that name's base version calls the framework's own.
 */
public class c_2 extends DialogFragment {

    @Override
    public void onAttach(Context context) {
        a(context);
    }

    public void a(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        L();
    }

    public void L() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        M();
    }

    public void M() {
        super.onPause();
    }

    @Override
    public void onResume() {
        N();
    }

    public void N() {
        super.onResume();
    }

    @Override
    public void onStart() {
        O();
    }

    public void O() {
        super.onStart();
    }

    @Override
    public void onStop() {
        P();
    }

    public void P() {
        super.onStop();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return n(savedInstanceState);
    }

    public Dialog n(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public e e() {
        return (e) getActivity();
    }

    public void b0() {
        dismiss();
    }

    public void h(boolean cancelable) {
        setCancelable(cancelable);
    }

    public boolean f0() {
        return isCancelable();
    }

    public void i(boolean showsDialog) {
        setShowsDialog(showsDialog);
    }

    public boolean d0() {
        return getShowsDialog();
    }

    public Context k() {
        return getContext();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    /** Shows the dialog; a call from another thread (MapView does this) is moved to the main thread. */
    public void a(FragmentManager manager, String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(manager, tag);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> show(manager, tag));
        }
    }
}
