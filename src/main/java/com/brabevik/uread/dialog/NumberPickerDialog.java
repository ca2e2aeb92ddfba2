/*
 * Shows a number picker in a dialog and reports the chosen number when the confirm button is
 * tapped. A NumberPickerBuilder collects the bounds, starting value and listener. create
 * serializes the builder into the fragment arguments under ARG_BUILDER, and onCreate reads it back
 * before onCreateView configures the picker from it. onStart then sizes the window to 80% of the
 * screen width, and showIn adds the dialog through the activity's support fragment manager.
 */
package com.brabevik.uread.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.brabevik.uread.R;
import com.brabevik.uread.util.DisplayUtils;
import com.brabevik.uread.widget.UNumberPicker;

public class NumberPickerDialog extends DialogFragment {

    /**
     * Deserialized from the arguments in onCreate; every later callback reads bounds, value and
     * listener from here.
     */
    private NumberPickerBuilder builder;

    /**
     * Everything reachable from this builder is serialized along with the arguments, except the
     * listener, so a dialog recreated by the framework has none.
     */
    public static class NumberPickerBuilder extends BaseDialog.DialogArgs{

        /**
         * All three default to 0, so a builder with no setters called passes 0 for both bounds and
         * the value.
         */
        private int maxValue, minValue, value;

        private transient OnValueSelectedListener listener;

        /**
         * 0 keeps the default dialog style; any other value is applied as the theme in onCreate,
         * with no title.
         */
        private int theme;

        public NumberPickerBuilder setListener(OnValueSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public NumberPickerBuilder setMaxValue(int maxValue) {
            this.maxValue = maxValue;
            return this;
        }

        public NumberPickerBuilder setMinValue(int minValue) {
            this.minValue = minValue;
            return this;
        }

        public NumberPickerBuilder setValue(int value) {
            this.value = value;
            return this;
        }

        /**
         * Wraps this builder in the arguments bundle of a new dialog; call showIn on the result to
         * display it.
         */
        public NumberPickerDialog create() {
            return newInstance(this);
        }

    }

    public interface OnValueSelectedListener {
        void onValueSelected(int number);
    }

    private static NumberPickerDialog newInstance(
            NumberPickerBuilder builder) {
        NumberPickerDialog dialog = new NumberPickerDialog();
        Bundle args = new Bundle();
        args.putSerializable("ARG_BUILDER", builder);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before builder is read below and before onCreateView, and it expects the
        // arguments that newInstance set.
        loadBuilder();
        if (builder.theme != 0) {
            setStyle(DialogFragment.STYLE_NO_TITLE, builder.theme);
        }
    }

    private void loadBuilder() {
        Bundle args = getArguments();
        builder = (NumberPickerBuilder) args.getSerializable("ARG_BUILDER");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_number_picker, container,
                false);
        setupViews(v);
        return v;
    }

    private void setupViews(View v) {
        final UNumberPicker numberPicker = (UNumberPicker) v
                .findViewById(R.id.number_picker);
        numberPicker.setMaxValue(builder.maxValue);
        numberPicker.setMinValue(builder.minValue);
        numberPicker.setValue(builder.value);
        // Keeps the picker's child views from taking focus.
        numberPicker.setDescendantFocusability(
                UNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setNumberPickerDividerColor(numberPicker);

        v.findViewById(R.id.btn_confirm).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // The listener is not serialized, so it is null when the framework
                        // recreated the dialog, and the tap then only dismisses.
                        if (builder.listener != null) {
                            builder.listener.onValueSelected(numberPicker
                                    .getValue());
                        }
                        dismiss();
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // getDialog returns null when the fragment is not shown as a dialog, and then no sizing is
        // done.
        if (dialog != null) {
            // The cast truncates the fraction: a 1080 px wide screen gives 864, and a 1081 px one
            // (864.8) gives 864 as well.
            int width = (int) (DisplayUtils.getScreenWidth(getActivity()) * 0.8);

            dialog.getWindow().setLayout(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
        }
    }

    public void showIn(FragmentActivity activity) {
        // An exception from showing, such as the fragment manager refusing a transaction after the
        // activity saved its state, is printed and the dialog is not shown.
        try {
            FragmentManager manager = activity.getSupportFragmentManager();
            VdsAgent.showDialogFragment(this, manager, "tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
