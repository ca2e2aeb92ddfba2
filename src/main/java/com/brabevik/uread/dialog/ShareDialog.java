/*
 * Shows the same kind of option list as OptionDialog, but centered, without a title, and with the
 * dialog_share layout, the item_share_option row layout and the ShareDialog style.
 * ShareDialogBuilder builds a ShareDialog the way OptionDialogBuilder builds its dialog, storing
 * the builder both as args and serialized under bundleBuilder. A tapped row is reported with the
 * builder's resultIndex to the listener found by getOptionSelectedListener, and then the dialog is
 * dismissed.
 */
package com.brabevik.uread.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.brabevik.uread.R;

public class ShareDialog extends OptionDialog {
    
    public static class ShareDialogBuilder extends OptionDialogBuilder {

        @Override
        public OptionDialog create() {
            // Overridden so that code holding the builder as an OptionDialogBuilder still gets a
            // ShareDialog.
            return createShareDialog();
        }
        
        public ShareDialog createShareDialog() {
            ShareDialog dialog = new ShareDialog();
            // Listeners pass only through these fields, so a dialog recreated by the framework
            // falls back to the target fragment or the activity.
            dialog.args = this;
            dialog.optionListener = this.listener;
            dialog.dismissListener = this.dismissListener;

            Bundle bundle = new Bundle();
            bundle.putSerializable("bundleBuilder", dialog.args);
            dialog.setArguments(bundle);

            return dialog;
        }
        
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // No title is set here, so the builder's tag is not shown.
        View v = inflater.inflate(R.layout.dialog_share, container, false);

        ListView optionsList = (ListView) v.findViewById(R.id.lv_options);
        final OptionAdapter adapter = new OptionAdapter(getActivity());
        // Set before the adapter is attached, so every row inflates with the share row layout.
        adapter.setLayoutRes(R.layout.item_share_option);
        // Requires args to be a ShareDialogBuilder; args from a plain OptionDialogBuilder would
        // fail this cast.
        adapter.setItems(((ShareDialogBuilder) args).options);
        optionsList.setAdapter(adapter);
        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                OptionItem option = adapter.getItem(position);
                OnOptionSelectedListener listener = getOptionSelectedListener();
                if (option != null && listener != null) {
                    listener.onOptionSelected(args.resultIndex, option);
                }
                dismiss();
            }
        });
        return v;
    }

    @Override
    public OnOptionSelectedListener getOptionSelectedListener() {
        if (optionListener != null) {
            return optionListener;
        }

        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            if (targetFragment instanceof OnOptionSelectedListener) {
                return (OnOptionSelectedListener) targetFragment;
            }
        } else {
            if (getActivity() instanceof OnOptionSelectedListener) {
                return (OnOptionSelectedListener) getActivity();
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already applied the OptionDialog style; this later call replaces it
        // before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ShareDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replaces the bottom gravity that super.onStart has just set.
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

}
