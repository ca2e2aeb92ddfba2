/*
 * Shows a list of options in a dialog anchored to the bottom of the screen, titled by the
 * builder's tag when that is not empty. OptionDialogBuilder copies the options, and create hands
 * the builder to the dialog both as its args field and serialized under bundleBuilder, while the
 * listeners pass only through fields. OptionAdapter renders each OptionItem with a recycled
 * ViewHolder. Tapping a row looks up the item, resolves a listener through
 * getOptionSelectedListener, passes it the builder's resultIndex and the item, and dismisses.
 * Every dismissal is forwarded to the optional dismiss listener.
 */
package com.brabevik.uread.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.brabevik.uread.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OptionDialog extends BaseDialog {

    /**
     * One row of the list; it is Serializable so the option list can travel inside the serialized
     * builder.
     */
    public static class OptionItem implements Serializable {

        /**
         * Secondary line under the title, shown only when not empty.
         */
        public String hint;

        public String text;

        /**
         * Carried along so the caller can tell options apart in onOptionSelected; the adapter
         * never reads it.
         */
        public int id;

        /**
         * Either this or clickable switches the title to the dialog_text_sub color.
         */
        public boolean highlighted;

        /**
         * Also becomes the clickable state of the row's container.
         */
        public boolean clickable;

        /**
         * 0 means no icon; any other value is drawn to the right of the title.
         */
        public int iconRes = 0;

        public OptionItem(int id, String text) {
            this.id = id;
            this.text = text;
        }

    }

    public static class OptionDialogBuilder extends BaseDialog.DialogArgs {

        protected List<OptionItem> options = new ArrayList<>();

        /**
         * A null list keeps the current options; any other list is copied, so later changes to the
         * caller's list do not reach the dialog.
         */
        public OptionDialogBuilder setOptions(List<OptionItem> options) {
            if (options != null) {
                this.options = new ArrayList<>(options);
            }
            return this;
        }

        /**
         * Not a row position: it is handed back unchanged as the first argument of
         * onOptionSelected, whichever row is tapped.
         */
        public OptionDialogBuilder setSelectedIndex(int resultIndex) {
            this.resultIndex = resultIndex;
            return this;
        }

        /**
         * Transient, so it is left out of the serialized bundle entry.
         */
        protected transient OnOptionSelectedListener listener;

        protected transient OnDismissListener dismissListener;

        public OptionDialogBuilder setOptionListener(
                OnOptionSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Both listeners are plain fields set only here, so a dialog recreated by the framework
         * has them null. getOptionSelectedListener then falls back to the target fragment or the
         * activity.
         */
        public OptionDialog create() {
            OptionDialog dialog = new OptionDialog();
            // The live dialog reads options and tag through this field; the bundle entry holds the
            // same builder in serialized form.
            dialog.args = this;
            dialog.optionListener = this.listener;
            dialog.dismissListener = this.dismissListener;

            Bundle bundle = new Bundle();
            bundle.putSerializable("bundleBuilder", dialog.args);
            dialog.setArguments(bundle);

            return dialog;
        }

    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(int resultIndex, OptionItem item);
    }

    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog);
    }

    protected OnOptionSelectedListener optionListener;

    protected OnDismissListener dismissListener;

    @Override
    public View onCreateView(final LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_option, container, false);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        // The builder's tag doubles as the title; a null or empty tag hides the title view
        // entirely.
        if (!TextUtils.isEmpty(args.tag)) {
            tvTitle.setText(args.tag);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        ListView optionsList = (ListView) v.findViewById(R.id.lv_options);
        final OptionAdapter adapter = new OptionAdapter(getActivity());
        // The cast requires args to be an OptionDialogBuilder, which create provides.
        adapter.setItems(((OptionDialogBuilder) args).options);
        optionsList.setAdapter(adapter);
        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                OptionItem option = adapter.getItem(position);
                OnOptionSelectedListener listener = getOptionSelectedListener();
                // A null item comes only from an out-of-range position; with no item or no
                // listener the tap still dismisses.
                if (option != null && listener != null) {
                    listener.onOptionSelected(args.resultIndex, option);
                }
                dismiss();
            }
        });

        return v;
    }

    /**
     * Resolves the listener in order: the field set by create, then the target fragment, then the
     * activity. The activity is consulted only when no target fragment is set. For example, a
     * target fragment without the interface combined with an activity that implements it still
     * gives null.
     */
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
        // No frame, with the OptionDialog style supplying the look.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.OptionDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Assumes the dialog exists by onStart; the gravity is applied to the window each time the
        // fragment starts.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every dismissal, whether from tapping a row or from cancelling.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Cached views of one row, stored as the row's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView title, hint;
        public LinearLayout container;
    }

    /**
     * List-backed adapter whose item id is the position; subclasses supply getView.
     */
    public static abstract class ItemListAdapter<T> extends BaseAdapter {

        protected List<T> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public T getItem(int position) {
            // Out-of-range positions such as -1 or size give null instead of an exception.
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setItems(List<T> items) {
            // Null or empty clears the current list in place; anything else replaces it with a
            // copy. Either way the list view is told to redraw.
            if (items == null || items.isEmpty()) {
                this.items.clear();
            } else {
                this.items = new ArrayList<>(items);
            }
            notifyDataSetChanged();
        }
    }

    public static class OptionAdapter extends ItemListAdapter<OptionItem> {

        /**
         * Used for colors and drawables; inflation uses the parent's context instead.
         */
        private Context context;

        /**
         * Any replacement layout must contain tv_option, tv_option_hint and ll_contain. It must be
         * set before rows are first inflated, because recycled rows keep their original layout.
         */
        private int layoutRes = R.layout.item_option;

        public OptionAdapter(Context context) {
            this.context = context;
        }

        public void setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Only a fresh row is inflated and searched for its views; a recycled row brings its
            // holder in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(layoutRes, parent, false);
                vh = new ViewHolder();
                vh.title = (TextView) convertView
                        .findViewById(R.id.tv_option);
                vh.hint = (TextView) convertView
                        .findViewById(R.id.tv_option_hint);
                vh.container = (LinearLayout) convertView
                        .findViewById(R.id.ll_contain);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            OptionItem item = getItem(position);
            if (item != null && vh != null) {
                vh.title.setText(item.text);
                // Each setting below is made in both branches, because a recycled row still shows
                // whatever the previous item left on it.
                if (item.clickable || item.highlighted) {
                    vh.title.setTextColor(context.getResources().getColor(
                            R.color.dialog_text_sub));
                } else {
                    vh.title.setTextColor(context.getResources().getColor(
                            R.color.dialog_text));
                }

                if (item.iconRes != 0) {
                    Drawable drawable = context.getResources().getDrawable(
                            item.iconRes);
                    // setCompoundDrawables draws nothing without bounds, so they are set to the
                    // drawable's minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    vh.title.setCompoundDrawables(null, null, drawable, null);
                } else {
                    vh.title.setCompoundDrawables(null, null, null, null);
                }

                if (TextUtils.isEmpty(item.hint)) {
                    vh.hint.setVisibility(View.GONE);
                } else {
                    vh.hint.setVisibility(View.VISIBLE);
                    vh.hint.setText(item.hint);
                }
                // A clickable container handles taps that land on it itself, so those taps do not
                // reach the list's onItemClick.
                vh.container.setClickable(item.clickable);
            }
            return convertView;
        }
    }

}
