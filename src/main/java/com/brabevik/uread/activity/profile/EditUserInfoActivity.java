/*
 * Edits the portrait, nickname, gender, occupation, company and graduation year on a private copy
 * of UserModel's user. The copy is saved through UserModel when save is tapped on the toolbar.
 * Nickname and company go through EditTextActivity (request code 1). The portrait goes through a
 * gallery pick (code 0), then CropImageActivity (code 2), then an upload. The other fields use
 * dialogs that write straight into the copy. UserModel's replies arrive on the listener methods:
 * the modify outcome, the uploaded portrait URL, and the fetched industries, whose fetch may open
 * the occupation picker depending on occupationPickPending.
 */
package com.brabevik.uread.activity.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.brabevik.uread.R;
import com.brabevik.uread.activity.base.BaseActivity;
import com.brabevik.uread.dialog.LoadingDialog;
import com.brabevik.uread.dialog.NumberPickerDialog;
import com.brabevik.uread.dialog.OptionDialog;
import com.brabevik.uread.entity.Industry;
import com.brabevik.uread.entity.UserInfo;
import com.brabevik.uread.image.ImageLoadUtils;
import com.brabevik.uread.callback.ConfigListeners;
import com.brabevik.uread.manager.user.UserModel;
import com.brabevik.uread.notification.NotificationCenter;
import com.brabevik.uread.util.DialogUtils;
import com.brabevik.uread.util.PhoneUtils;
import com.brabevik.uread.widget.ToolbarEx;

import java.io.File;
import java.util.List;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener,
        ConfigListeners.IndustryListener, ConfigListeners.UserInfoModifyListener,
        ConfigListeners.PortraitUploadListener {

    public static final String TAG = EditUserInfoActivity.class.getSimpleName();

    /**
     * A copy of UserModel's user, so picks and edits change nothing shared until modifyUserInfo is
     * called on save.
     */
    private UserInfo userInfo;

    private ImageView ivPortrait;

    private TextView tvNick;

    private TextView tvGender;

    private TextView tvOccupation;

    private TextView tvCompany;

    private TextView tvGraduation;

    /**
     * True only while a fetch started by pickOccupation is running. The industries callback reads
     * it to decide whether to open the picker, then resets it.
     */
    private boolean occupationPickPending = false;

    /**
     * The occupation code when the screen opened, compared on save to decide whether to notify
     * occupation observers.
     */
    private String originalOccupation;

    /**
     * Created on first use and reused by every later showLoading call.
     */
    private LoadingDialog loadingDialog;

    public static void start(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), EditUserInfoActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);
        userInfo = UserModel.INSTANCE.getUser().copy();
        originalOccupation = userInfo.occupation;
        setupToolbar();
        bindViews();
        loadOccupations();
    }

    private void setupToolbar() {
        ToolbarEx toolbar = (ToolbarEx)findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setLeftIconColor(getResources().getColor(R.color.white));
            toolbar.setRightTextTitle(getString(R.string.save));
            toolbar.setRightTextTitleColor(getResources().getColor(R.color.white));
            toolbar.setRightTextOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    showLoading();
                    // Name and company are read from the text views at save time, which is why
                    // updateTextField only has to change the views.
                    userInfo.name = tvNick.getText().toString();
                    userInfo.company = tvCompany.getText().toString();
                    UserModel.INSTANCE.modifyUserInfo(userInfo);
                    // The notice goes out as soon as save is tapped, without waiting for the
                    // modify result. Example: open with occupation A, pick B, save, and
                    // OccupationChangeListener gets onSuccess(TAG). Picking A again before saving
                    // sends nothing.
                    if (!TextUtils.equals(originalOccupation, userInfo.occupation)) {
                        NotificationCenter.INSTANCE.getObserver(ConfigListeners.OccupationChangeListener.class)
                                .onSuccess(TAG);
                    }
                }
            });
            toolbar.showRightText();
        }
        setSupportActionBar(toolbar);
    }

    private void bindViews() {
        ivPortrait = (ImageView)findViewById(R.id.iv_portrait);
        tvNick = (TextView)findViewById(R.id.tv_nick);
        tvGender = (TextView)findViewById(R.id.tv_gender);
        tvOccupation = (TextView)findViewById(R.id.tv_occupation);
        tvCompany = (TextView)findViewById(R.id.tv_company);
        tvGraduation = (TextView)findViewById(R.id.tv_graduation);
        ImageLoadUtils.loadRoundedImage(this, userInfo.portrait, ivPortrait);
        tvNick.setText(userInfo.name);
        tvGender.setText(userInfo.getGenderStr());
        tvCompany.setText(userInfo.company);
        // String.valueOf is needed because setText with a bare int would treat it as a string
        // resource id.
        tvGraduation.setText(String.valueOf(userInfo.graduationYear));
        //bind listener
        findViewById(R.id.layout_portrait).setOnClickListener(this);
        findViewById(R.id.layout_nick).setOnClickListener(this);
        findViewById(R.id.layout_gender).setOnClickListener(this);
        findViewById(R.id.layout_occupation).setOnClickListener(this);
        findViewById(R.id.layout_company).setOnClickListener(this);
        findViewById(R.id.layout_graduation).setOnClickListener(this);
    }

    /**
     * With no cached industries, a fetch is started with pending false, so onSuccess(tag, industries) only
     * fills the label and opens no picker.
     */
    private void loadOccupations() {
        List<Industry> industries = UserModel.INSTANCE.getIndustries();
        // A null list and an empty list both count as nothing cached.
        if (industries == null || industries.size() <= 0) {
            showLoading();
            occupationPickPending = false;
            UserModel.INSTANCE.fetchOccupationTags(TAG);
        } else {
            tvOccupation.setText(UserModel.INSTANCE.getOccupationName(industries, userInfo.occupation));
        }
    }

    private void pickPortrait() {
        // The intent starts as ACTION_PICK, but its action is replaced by ACTION_GET_CONTENT
        // before launch. The image MIME type and content URI set in between stay on the intent.
        // The result comes back under request code 0.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 0);
    }

    private void pickGender() {
        DialogUtils.showGenderOptions(this, new OptionDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, OptionDialog.OptionItem option) {
                // Stores the chosen option's id as the gender and recomputes the label from it
                // through getGenderStr.
                userInfo.gender = option.id;
                tvGender.setText(userInfo.getGenderStr());
            }
        });
    }

    private void pickOccupation() {
        List<Industry> industries = UserModel.INSTANCE.getIndustries();
        if (industries == null || industries.size() <= 0) {
            showLoading();
            occupationPickPending = true;
            UserModel.INSTANCE.fetchOccupationTags(TAG);
        } else {
            List<List<String>> occupations = UserModel.INSTANCE.getOccupationNames(industries);
            showOccupationPicker(industries, occupations);
        }
    }

    private void showOccupationPicker(final List<Industry> industries,
                                      final List<List<String>> occupations) {
        DialogUtils.showIndustryPicker(this, industries, occupations, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int option1, int option2, int option3, View v) {
                        // option1 indexes the industry and option2 the occupation within it. For
                        // example, (0, 2) stores the code getOccupationCode returns for the third
                        // occupation of the first industry, and the label becomes that industry's
                        // picker text, a dash, and occupations.get(0).get(2).
                        userInfo.occupation = UserModel.INSTANCE.getOccupationCode(
                                industries, option1, option2);
                        // option3 is ignored. The label is written only when the view the picker
                        // passes back is a TextView.
                        if (v != null && (v instanceof TextView)) {
                            ((TextView)v).setText(String.format("%s-%s",
                                    industries.get(option1).getPickerViewText(),
                                    occupations.get(option1).get(option2)));
                        }
                    }
                }, tvOccupation);
    }

    private void pickGraduationYear() {
        DialogUtils.showNumberPicker(this, new NumberPickerDialog.OnValueSelectedListener() {
            @Override
            public void onValueSelected(int value) {
                userInfo.graduationYear = value;
                tvGraduation.setText(String.valueOf(value));
            }
        });
    }

    private void openTextEditor(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // The field's text, so an edit not yet saved is what the editor starts from.
        if (type == 1) {
            bundle.putString("text", tvNick.getText().toString());
        } else {
            bundle.putString("text", tvCompany.getText().toString());
        }
        // Request code 1 sends the result to updateTextField through onActivityResult.
        EditTextActivity.start(this, 1, bundle);
    }

    /**
     * Same rule as openTextEditor: 1 means the nickname and any other type means the company.
     */
    private void updateTextField(int type, String value) {
        if (type == 1) {
            tvNick.setText(value);
        } else {
            tvCompany.setText(value);
        }
    }

    private void uploadPortrait(String filePath) {
        UserModel.INSTANCE.uploadPortrait(filePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, leaving the current values as they are.
        if (resultCode == RESULT_OK) {
            // Code 0 is the gallery pick, 2 the crop and 1 the text editor. A picked image goes
            // straight on to cropPortrait.
            if (requestCode == 0) {
                Uri originUri = data.getData();
                cropPortrait(originUri);
            } else if (requestCode == 2) {
                // The crop activity returns its own launch intent, so the output URI sent in
                // cropPortrait is read back here.
                CropImageActivity.CropRequest cropRequest = CropImageActivity.CropRequest.fromIntent(data);
                Uri uri = Uri.parse(cropRequest.getOutputUri());
                String file = PhoneUtils.getPathFromUri(this, uri);
                // If the URI does not resolve to a path, nothing is shown or uploaded and no
                // loading dialog opens.
                if (file != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file);
                    // The local file is shown immediately; onSuccess(portraitUrl) later replaces it
                    // with the remote URL.
                    ivPortrait.setImageBitmap(bitmap);
                    showLoading();
                    uploadPortrait(file);
                }
            } else if (requestCode == 1) {
                int type = data.getIntExtra("type", 1);
                String text = data.getStringExtra("text");
                updateTextField(type, text);
            }
        }
    }

    /**
     * Crop the image
     *
     * @param uri the input uri
     */
    private void cropPortrait(Uri uri) {
        // Always the same file, "cropped", in the cache directory, so each new crop overwrites the
        // last one. The request keeps the defaults: square and at most 900 by 900.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        CropImageActivity.newCropRequest()
                .setInputUri(uri.toString())
                .setOutputUri(outputUri.toString())
                .start(this, 2);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            default:
                break;
            case R.id.layout_portrait:
                pickPortrait();
                break;
            case R.id.layout_nick:
                openTextEditor(1);
                break;
            case R.id.layout_gender:
                pickGender();
                break;
            case R.id.layout_occupation:
                pickOccupation();
                break;
            case R.id.layout_company:
                openTextEditor(2);
                break;
            case R.id.layout_graduation:
                pickGraduationYear();
                break;
        }
    }

    @Override
    public void onSuccess() {
        hideLoading();
        VdsAgent.showToast(Toast.makeText(this, R.string.edit_success, Toast.LENGTH_LONG));
        finish();
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        hideLoading();
        VdsAgent.showToast(Toast.makeText(this, errorMessage, Toast.LENGTH_LONG));
    }

    @Override
    public void onSuccess(String portraitUrl) {
        // Storing the URL in the copy means the next save sends the uploaded portrait. The image
        // view switches from the local bitmap to the remote image.
        userInfo.portrait = portraitUrl;
        ImageLoadUtils.loadImage(this, portraitUrl, ivPortrait);
        hideLoading();
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance();
        }
        // If the dialog is already added, it is dismissed before showIn runs again. This covers a
        // second showLoading while one is up, such as save tapped during an industries fetch.
        if (loadingDialog.isAdded()) {
            loadingDialog.dismiss();
        }
        loadingDialog.showIn(this);
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(String tag, List<Industry> industries) {
        hideLoading();
        if (occupationPickPending) {
            // Show the occupations picker
            List<List<String>> occupations = UserModel.INSTANCE.getOccupationNames(industries);
            showOccupationPicker(industries, occupations);
        }
        tvOccupation.setText(UserModel.INSTANCE.getOccupationName(industries, userInfo.occupation));
        // Reset so that a later fetch from loadOccupations does not open the picker.
        occupationPickPending = false;
    }

    @Override
    public void onFailure(String tag, int errorCode, String errorMessage) {
        hideLoading();
        VdsAgent.showToast(Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT));
    }
}
