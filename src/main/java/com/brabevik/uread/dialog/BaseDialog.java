/*
 * Base DialogFragment that turns a serialized DialogArgs object into window size, cancel behavior
 * and a result callback. showIn and showWithTag first check that the activity is usable and not
 * blocked by a BackInterceptor. They then pick a tag and hand off to VdsAgent.showDialogFragment.
 * The show overrides and the dismiss paths keep a static map of open dialogs keyed by dialogKey,
 * so a second dialog with the same nonzero key is not shown while the first holds it. onCreate
 * reads args before onStart applies them, and the dialog is registered with NotificationCenter
 * from onCreateView until onDestroyView.
 */
package com.brabevik.uread.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseActivity;
import com.brabevik.uread.notification.NotificationCenter;
import com.brabevik.uread.util.DisplayUtils;
import com.brabevik.uread.util.ActivityUtils;

import java.io.Serializable;
import java.util.Random;

public abstract class BaseDialog extends DialogFragment {

    /**
     * Static registry shared by every BaseDialog subclass; it maps a nonzero dialogKey to the
     * instance holding it, filled by registerDialogKey and cleared by unregisterDialogKey.
     */
    private static SparseArray<BaseDialog> openDialogs = new SparseArray<>();

    private boolean showing = false;

    protected BaseDialog.DialogArgs args;

    private final Random random = new Random();

    /**
     * Fraction of screen width used when args.width is unset, e.g. 0.8 of a 1080 px screen gives
     * 864 px.
     */
    private double widthRatio = 0.8;

    /**
     * An activity counts as usable when it is non-null and accepted by ActivityUtils.isValid, and,
     * if it is a BaseActivity, not stopped; other activity types skip the stopped check.
     */
    private boolean isActivityValid(Activity activity) {
        if (activity == null || !ActivityUtils.isValid(activity)) {
            return false;
        }
        return !(activity instanceof BaseActivity) || !((BaseActivity)
                activity).isStopped();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without a Dialog, showsDialog is cleared before super runs, so the superclass does not
        // try to attach the view to a dialog that does not exist.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    public void showIn(FragmentActivity activity) {
        showWithTag(activity, getTag());
    }

    public void showWithTag(FragmentActivity activity, String tag) {
        if (!isActivityValid(activity) ||
                activity instanceof BackInterceptor
                        && ((BackInterceptor) activity).isBlocked()) {
            return;
        }

        // A null tag is replaced by a random integer written as text, such as "-1734", so every
        // show still passes a tag.
        if (tag == null) {
            tag = "" + random.nextInt();
        }
        FragmentManager fm = activity.getSupportFragmentManager();

        VdsAgent.showDialogFragment(this, fm, tag);
    }

    @Deprecated
    @Override
    public void show(FragmentManager manager, String tag) {
        // Shows only when not already attached and the dialogKey slot is free; a second dialog
        // with the same key returns here without showing.
        if (!isAdded() && registerDialogKey()) {
            try {
                super.show(manager, tag);
            } catch (Exception e) {
                e.printStackTrace();
                // Not shown, so the key is freed for the next show.
                unregisterDialogKey();
            }
            showing = true;
        }
    }

    @Deprecated
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Returns the transaction's commit id, or 0 when the dialogKey is already held and nothing
        // was shown.
        int result = 0;
        if (registerDialogKey()) {
            result = super.show(transaction, tag);
            showing = true;
        }
        return result;
    }

    private boolean registerDialogKey() {
        // Key 0, the default, opts out of de-duplication and always succeeds; for a nonzero key
        // such as 5, the first dialog stores itself and any later one with key 5 gets false until
        // the first is unregistered.
        if (args != null && args.dialogKey != 0) {
            if (openDialogs.get(args.dialogKey) != null) {
                return false;
            } else {
                openDialogs.put(args.dialogKey, this);
            }
        }
        return true;
    }

    @Override
    public void onDismiss(DialogInterface di) {
        super.onDismiss(di);
        showing = false;
        // Freeing the key on dismissal lets a dialog with the same key be shown again.
        unregisterDialogKey();
    }

    @Override
    public void onCancel(DialogInterface di) {
        super.onCancel(di);
        showing = false;
        unregisterDialogKey();
        // A cancel reports args.resultIndex, 0 unless changed, to the listener; a plain dismiss
        // reports nothing.
        OnResultListener resultListener = getResultListener();
        if (resultListener != null && args != null) {
            resultListener.onResult(args.resultIndex);
        }
    }

    /**
     * The default false keeps the standard outside-touch behavior; subclasses override it to
     * swallow such taps.
     */
    public boolean shouldConsumeOutsideTouch() {
        return false;
    }

    private void unregisterDialogKey() {
        if (args != null && args.dialogKey != 0) {
            openDialogs.remove(args.dialogKey);
        }
    }

    @Override
    public void dismiss() {
        try {
            // The key and flag are reset before super.dismiss, so they are cleared even if
            // dismissing throws; the exception is caught and printed.
            unregisterDialogKey();
            showing = false;
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            unregisterDialogKey();
            showing = false;
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here because it must be in place before onCreateDialog builds the
        // Dialog with getTheme().
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style
                .DialogFragmentStyleOver11);

        if (getArguments() != null) {
            // Arguments must hold a DialogArgs under "bundleBuilder"; without one, args stays null
            // and onStart leaves the window untouched.
            args = (DialogArgs) getArguments().getSerializable("bundleBuilder");
        }
        if (args != null) {
            setCancelable(args.cancelable);
        }
    }

    /**
     * The target fragment wins when set: if it does not implement OnResultListener the result is
     * null, with no fallback to the activity.
     */
    protected BaseDialog.OnResultListener getResultListener() {
        Fragment target = getTargetFragment();
        if (target != null) {
            if (target instanceof BaseDialog.OnResultListener) {
                return (BaseDialog.OnResultListener) target;
            }
        } else {
            if (getActivity() instanceof BaseDialog.OnResultListener) {
                return (BaseDialog.OnResultListener) getActivity();
            }
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && args != null) {
            // Defaults are written back into args, so later onStart calls on the same instance
            // reuse them.
            if (args.width == null) {
                args.width = (int) (DisplayUtils.getScreenWidth(getActivity
                        ()) * widthRatio);
            }
            if (args.height == null) {
                args.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.getWindow().setLayout(args.width, args.height);
                dialog.setCanceledOnTouchOutside(args.outsideCancelable);
                dialog.setCancelable(args.cancelable);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registration here pairs with removal in onDestroyView; returning null leaves the content
        // view to subclasses.
        NotificationCenter.INSTANCE.addObserver(this);
        return null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                boolean consume = false;
                // Only an ACTION_DOWN outside the window is offered to shouldConsumeOutsideTouch;
                // if that returns true the event is reported as handled and Dialog.onTouchEvent is
                // skipped.
                if (event.getAction() == MotionEvent.ACTION_DOWN &&
                        isOutsideTouch(getContext(), event)) {
                    consume = shouldConsumeOutsideTouch();
                }
                return !consume ? super.onTouchEvent(event) : consume;
            }

            private boolean isOutsideTouch(Context context, MotionEvent event) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                final int slop = ViewConfiguration.get(context)
                        .getScaledWindowTouchSlop();
                final View decorView = getWindow().getDecorView();
                // Coordinates are relative to the decor view, so a touch counts as outside only
                // beyond its bounds by more than the slop: with width 600 and slop 16, x = 620 is
                // outside while x = 610 is not.
                return (x < -slop) || (y < -slop) ||
                        (x > (decorView.getWidth() + slop)) ||
                        (y > (decorView.getHeight() + slop));
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotificationCenter.INSTANCE.removeObserver(this);
    }

    /**
     * Serializable settings read in onCreate; a null width or height means onStart computes a
     * default, and setWidth returns this for chaining.
     */
    public static class DialogArgs implements Serializable {
        protected String tag;
        protected Integer width;
        protected Integer height;
        protected boolean cancelable = true;
        protected boolean outsideCancelable = true;
        protected Integer resultIndex = 0;
        protected int dialogKey = 0;

        public BaseDialog.DialogArgs setWidth(int width) {
            this.width = width;
            return this;
        }

    }

    public static interface OnResultListener {
        public void onResult(int resultIndex);
    }

    /**
     * Implemented by an activity that can veto new dialogs: while isBlocked returns true,
     * showWithTag shows nothing.
     */
    public static interface BackInterceptor {
        public boolean isBlocked();
    }
}
