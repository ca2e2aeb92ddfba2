/*
 * Full-frame progress dialog that shows a message under the fixed tag LoadingDialog.TAG.
 * newInstance puts the text in the arguments, onCreate copies it into a static field, and
 * onCreateView writes it into the layout's message view. The show and dismiss methods wrap their
 * calls, so failures are printed rather than thrown to the caller.
 */
package com.brabevik.uread.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.brabevik.uread.R;

public class LoadingDialog extends DialogFragment {

    public static final String TAG = LoadingDialog.class.getSimpleName();

    /**
     * Static, so it is shared by all instances and holds the text of whichever instance ran
     * onCreate last.
     */
    private static String loadingText = "正在加载";

    public static LoadingDialog newInstance(String loadingText) {

        LoadingDialog dialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("loadingText", loadingText);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static LoadingDialog newInstance() {
        return newInstance("正在加载");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LoadingDialog);
        // getArguments() is assumed non-null, which holds when the instance comes from
        // newInstance.
        loadingText = getArguments().getString("loadingText");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_loading, container, false);
        TextView textView =(TextView) view.findViewById(R.id
                .id_dialog_loading_msg);
        textView.setText(loadingText);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Taps outside the window never close the loading dialog.
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    public void showIn(FragmentActivity activity) {
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            VdsAgent.showDialogFragment(this, fm, LoadingDialog.TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showInFragment(Fragment fragment) {
        try {
            FragmentManager fm = fragment.getFragmentManager();

            // Any earlier fragment under the same tag is removed in its own commit before this one
            // is shown, so an earlier loading dialog is replaced rather than stacked.
            Fragment prev = fm.findFragmentByTag(LoadingDialog.TAG);
            FragmentTransaction ft = fm.beginTransaction();
            if (prev != null) {
                ft.remove(prev);
            }
            ft.commitAllowingStateLoss();
            VdsAgent.showDialogFragment(this, fm, LoadingDialog.TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            // Dismissal always allows state loss, so calling it after the activity saved its state
            // does not throw.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
