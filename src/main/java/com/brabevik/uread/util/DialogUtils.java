/*
 * Builds and shows the app's dialogs from a FragmentActivity: a login dialog, a year picker, share
 * and gender option lists, message, update and WeChat prompts built with AlertDialog, and a
 * two-level industry and occupation picker. Each method assembles its dialog through a builder and
 * shows it at once, leaving the caller's listeners to handle the result. The login path shares
 * static state with LoginDialog: the callback goes into a static field, and a static isShowing
 * flag keeps a second login dialog from opening over the first.
 */
package com.brabevik.uread.util;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.lib.WheelView;
import com.brabevik.uread.R;
import com.brabevik.uread.dialog.LoginDialog;
import com.brabevik.uread.dialog.NumberPickerDialog;
import com.brabevik.uread.dialog.OptionDialog;
import com.brabevik.uread.entity.Industry;

import java.util.ArrayList;
import java.util.List;

public class DialogUtils {

    public static void showLoginDialog(FragmentActivity activity, int mode, LoginDialog.LoginCallback callback){
        // While a login dialog is already showing, the call does nothing, and the new callback is
        // not stored either.
        if(!LoginDialog.isShowing){
            // The callback is stored before build() and is static, so each call that passes the
            // isShowing check replaces the one held by the previous call.
            LoginDialog.LoginDialogArgs.callback = callback;
            new LoginDialog.LoginDialogArgs().setMode(mode).build().showInActivity(activity);
        }
    }

    public static void showNumberPicker(FragmentActivity activity, NumberPickerDialog.OnValueSelectedListener listener){
        // Offers years from 1970 up to the current year and starts on the current year.
        new NumberPickerDialog.NumberPickerBuilder()
                .setMaxValue(CommonUtils.getCurrentYear())
                .setMinValue(1970)
                .setValue(CommonUtils.getCurrentYear())
                .setListener(listener)
                .create()
                .showIn(activity);
    }

    public static void showShareOptions(FragmentActivity activity, OptionDialog.OnOptionSelectedListener listener){
        // Six items are built with ids 0 to 5, but only wechat, wechatMoments and qqFriend are
        // added, in that order, so the dialog lists three options whose ids are 0, 1 and 3.
        List<OptionDialog.OptionItem> optionItems = new ArrayList<>();
        OptionDialog.OptionItem wechat = new OptionDialog.OptionItem(0,activity.getString(R.string.wechat));
        OptionDialog.OptionItem wechatMoments = new OptionDialog.OptionItem(1, activity.getString(R.string.wechat_moments));
        OptionDialog.OptionItem weibo = new OptionDialog.OptionItem(2, activity.getString(R.string.sina_weibo));
        OptionDialog.OptionItem qqFriend = new OptionDialog.OptionItem(3, activity.getString(R.string.qq));
        OptionDialog.OptionItem qqZone = new OptionDialog.OptionItem(4, activity.getString(R.string.qq_zone));
        OptionDialog.OptionItem shareApp = new OptionDialog.OptionItem(5, activity.getString(R.string.share_app));
        optionItems.add(wechat);
        optionItems.add(wechatMoments);
        optionItems.add(qqFriend);

        OptionDialog.OptionDialogBuilder optionDialogBuilder = new OptionDialog.OptionDialogBuilder();
        optionDialogBuilder.setOptions(optionItems);
        // -1 is not a position in the list, so it names no option as selected.
        optionDialogBuilder.setSelectedIndex(-1);
        optionDialogBuilder.setOptionListener(listener);
        optionDialogBuilder.create().showIn(activity);
    }

    public static void showGenderOptions(FragmentActivity activity, OptionDialog.OnOptionSelectedListener listener){
        List<OptionDialog.OptionItem> genderOptions = new ArrayList<>();
        // Ids are 1 for man and 0 for lady, with man listed first, so for both entries the id
        // differs from the list position.
        OptionDialog.OptionItem man = new OptionDialog.OptionItem(1,activity.getString(R.string.man));
        OptionDialog.OptionItem lady = new OptionDialog.OptionItem(0, activity.getString(R.string.lady));
        genderOptions.add(man);
        genderOptions.add(lady);

        OptionDialog.OptionDialogBuilder optionDialogBuilder = new OptionDialog.OptionDialogBuilder();
        optionDialogBuilder.setSelectedIndex(-1);
        optionDialogBuilder.setOptions(genderOptions);
        optionDialogBuilder.setOptionListener(listener);
        optionDialogBuilder.create().showIn(activity);
    }

    public static void showMessageDialog(FragmentActivity activity, String title, String message, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_message, null);
        TextView titleTV = (TextView) view.findViewById(R.id.title);
        TextView messageTV = (TextView) view.findViewById(R.id.message);

        // A null or empty title hides its TextView with GONE, which also frees its space; the
        // message follows the same rule below.
        if(TextUtils.isEmpty(title)){
            titleTV.setVisibility(View.GONE);
        }else{
            titleTV.setText(title);
        }

        if(TextUtils.isEmpty(message)){
            messageTV.setVisibility(View.GONE);
        }else{
            messageTV.setText(message);
        }

        builder.setView(view);
        builder.setNegativeButton(activity.getText(R.string.cancel), cancelListener);
        builder.setPositiveButton(activity.getText(R.string.confirm),confirmListener);
        builder.show();
    }

    public static void showUpdateDialog(FragmentActivity activity, boolean cancelableTag, String message, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_message, null);
        TextView titleTV = (TextView) view.findViewById(R.id.title);
        TextView messageTV = (TextView) view.findViewById(R.id.message);

        // The update prompt never shows a title, only the message.
        titleTV.setVisibility(View.GONE);

        if(TextUtils.isEmpty(message)){
            messageTV.setVisibility(View.GONE);
        }else{
            messageTV.setText(message);
        }

        builder.setView(view);
        // With cancelableTag false the back key and outside touches do not dismiss the dialog,
        // leaving the two buttons as the only way to close it.
        builder.setCancelable(cancelableTag);
        builder.setNegativeButton(activity.getText(R.string.cancel), cancelListener);
        builder.setPositiveButton(activity.getText(R.string.go_update),confirmListener);
        builder.show();
    }

    public static void showWechatDialog(FragmentActivity activity, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The layout is set by resource id and none of its views is looked up, so its content
        // comes from dialog_image alone.
        builder.setView(R.layout.dialog_image);
        builder.setNegativeButton(activity.getText(R.string.cancel), cancelListener);
        builder.setPositiveButton(activity.getText(R.string.turn_to_wx),confirmListener);
        builder.show();
    }

    public static void showIndustryPicker(FragmentActivity activity, List<Industry> industries, List<List<String>> occupationNames, OptionsPickerView.OnOptionsSelectListener selectListener, View view) {
        // Both wheels start at position 0, none wraps around, and touching outside does not close
        // the picker, so it ends only through the submit or cancel text.
        OptionsPickerView picker = new OptionsPickerView.Builder(activity, selectListener)
                .setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("职业选择")
                .setSubCalSize(15)
                .setTitleSize(16)
                .setTitleColor(activity.getResources().getColor(R.color.text_normal))
                .setSubmitColor(activity.getResources().getColor(R.color.text_green_color))
                .setCancelColor(activity.getResources().getColor(R.color.text_green_color))
                .setContentTextSize(14)
                .setCyclic(false, false, false)
                .setSelectOptions(0, 0, 0)
                .setOutSideCancelable(false)
                .setDividerType(WheelView.DividerType.WRAP)
                .build();

        // The second wheel shows occupationNames.get(i) for the industry at position i in the
        // first, so the two lists must be the same length and in the same order.
        picker.setPicker(industries, occupationNames);
        picker.show(view);
    }
}
