/*
 * Robolectric tests of the profile tab and the screens it opens: editing user info, the avatar
 * pick, crop and upload, and feedback. Further tests cover refused saves, empty input, and picker
 * dialogs whose saved state is written to a parcel. Flows that start a screen for a result are
 * driven by building that screen from the recorded intent, then handing its result back to the
 * parent with receiveResult. Saved values are checked on the profile tab and also straight from
 * the test server's user endpoint over HTTP. Waiting is done by polling for the loading dialog's
 * fragment to be gone, or for a screen to be finishing.
 */
package com.brabevik.uread.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.brabevik.uread.R;
import com.brabevik.uread.TestSupport;
import com.brabevik.uread.activity.FeedbackActivity;
import com.brabevik.uread.activity.main.MainActivity;
import com.brabevik.uread.dialog.NumberPickerDialog;
import com.brabevik.uread.dialog.OptionDialog;
import com.brabevik.uread.entity.UserInfo;
import com.brabevik.uread.manager.user.UserModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class ProfileTest {

    /** The user as the server holds it. */
    private static JsonObject serverUser(String userId) throws Exception {
        // Reads the server's stored user over plain HTTP, outside the app's own network code.
        InputStream in = new URL(TestSupport.server().baseUrl() + "/user/info?userId=" + userId).openStream();
        try {
            // With the delimiter set to start of input, next() returns the whole body as one
            // token; an empty body would make it throw.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            return new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("userInfo");
        } finally {
            in.close();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickSave(Activity activity) throws Exception {
        activity.findViewById(R.id.tv_toolbar_right).performClick();
        TestSupport.settle(50);
    }

    /** Waits until no loading dialog is left on the editor, i.e. its requests came back. */
    private static void waitLoaded(final EditUserInfoActivity edit) throws Exception {
        // Settles first so a loading dialog the last click opens is added before the wait;
        // otherwise the wait could pass before that dialog even appeared.
        TestSupport.settle(50);
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.getSupportFragmentManager().findFragmentByTag("LoadingDialog") == null;
            }
        });
    }

    private static void waitFinishing(final Activity activity) throws Exception {
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Opens the text editor from the row, types the text and hands the result back. */
    private static void editText(EditUserInfoActivity edit, int row, String input) throws Exception {
        // The row starts the text editor for a result; the editor is built from that intent, so it
        // receives the row's type and current text.
        edit.findViewById(row).performClick();
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        EditTextActivity editor = Robolectric.buildActivity(EditTextActivity.class, request).setup().get();
        ((EditText) editor.findViewById(R.id.edit_profile)).setText(input);
        clickSave(editor);
        assertTrue(editor.isFinishing());
        // The saved text only reaches the editor screen through this handed-back result.
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    /** The profile tab of a new main screen. */
    private static View profileTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar_item_container)).getChildAt(3).performClick();
        TestSupport.settle(50);
        return shown(main, ProfileFragment.class);
    }

    /** Taps a row of the profile tab and returns the screen it starts. */
    private static Intent openRow(View profile, int row) {
        profile.findViewById(row).performClick();
        // The tab's row click is recorded on the application's shadow, which is read here for the
        // started screen.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The view of the activity's fragment of that type. */
    private static View shown(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the first fragment of the type; the test fails if none is attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
        // Walks the view tree depth first, adding the root before its children, and collects into
        // the given list.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            find(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    @Test
    public void profileEditsAreSavedAndShownOnTheProfileTab() throws Exception {
        TestSupport.login();
        // a user who never chose an occupation
        UserInfo user = UserModel.INSTANCE.getUser().copy();
        // The occupation is cleared, so the occupation picker starts from an empty value.
        user.occupation = null;
        UserModel.INSTANCE.saveUser(user);

        View profile = profileTab();
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, openRow(profile, R.id.ll_profile))
                .setup().get();
        waitLoaded(edit);

        editText(edit, R.id.layout_nick, "阿读");
        editText(edit, R.id.layout_company, "优读科技");
        edit.findViewById(R.id.layout_gender).performClick();
        TestSupport.settle(50);
        ListView genders = (ListView) shown(edit, OptionDialog.class).findViewById(R.id.lv_options);
        // Option 1 shows as the second gender; the server stores it as 0, as asserted below.
        genders.performItemClick(genders.getAdapter().getView(1, null, genders), 1, 1);
        TestSupport.settle(50);
        assertEquals("女", text(edit, R.id.tv_gender));

        edit.findViewById(R.id.layout_occupation).performClick();
        List<WheelView> wheels = find(edit.getWindow().getDecorView(), WheelView.class, new ArrayList<WheelView>());
        // Setting the second wheel to item 1 must give the shown occupation and the stored value
        // "1-2".
        wheels.get(1).setCurrentItem(1);
        // The confirm button is found by its text, and every text view with that text is clicked.
        for (TextView t : find(edit.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if ("确定".contentEquals(t.getText())) {
                t.performClick();
            }
        }
        assertEquals("互联网-开发工程师", text(edit, R.id.tv_occupation));

        edit.findViewById(R.id.layout_graduation).performClick();
        TestSupport.settle(50);
        View picker = shown(edit, NumberPickerDialog.class);
        ((NumberPicker) picker.findViewById(R.id.number_picker)).setValue(2015);
        picker.findViewById(R.id.btn_confirm).performClick();
        TestSupport.settle(50);
        assertEquals("2015", text(edit, R.id.tv_graduation));

        // Saving sends all edits at once; the editor closes only after the server answers.
        clickSave(edit);
        waitLoaded(edit);
        assertTrue(edit.isFinishing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The already open profile tab shows the new nickname without a reload.
        assertEquals("阿读", ((TextView) profile.findViewById(R.id.tv_nick)).getText().toString());
        JsonObject saved = serverUser(UserModel.INSTANCE.getUser().id);
        assertEquals("阿读", saved.get("nickName").getAsString());
        assertEquals("优读科技", saved.get("company").getAsString());
        assertEquals(0, saved.get("gender").getAsInt());
        assertEquals("1-2", saved.get("occupation").getAsString());
        assertEquals(2015, saved.get("graduationYear").getAsInt());
    }

    @Test
    public void aRefusedSaveShowsTheReasonAndKeepsTheEditor() throws Exception {
        TestSupport.login();
        // a session the server no longer knows
        UserInfo gone = UserModel.INSTANCE.getUser().copy();
        // The server does not know this id, so it refuses the save.
        gone.id = "u-gone";
        UserModel.INSTANCE.saveUser(gone);
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        waitLoaded(edit);
        clickSave(edit);
        waitLoaded(edit);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // A refused save shows the server's reason and keeps the editor open with its edits.
        assertFalse(edit.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarIsCroppedShownUploadedAndSavedWithTheProfile() throws Exception {
        TestSupport.login();
        View profile = profileTab();
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, openRow(profile, R.id.ll_profile))
                .setup().get();
        waitLoaded(edit);
        // The portrait row asks for any image through a content picker.
        edit.findViewById(R.id.layout_portrait).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A 2000 by 1200 red JPEG in the cache dir stands as the picked photo, handed back as a
        // file URI.
        File photo = new File(edit.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap picture = Bitmap.createBitmap(2000, 1200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The pick leads straight to the crop screen, whose result is handed back in turn.
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        clickSave(crop);
        waitFinishing(crop);
        shadowOf(edit).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Bitmap shown = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.iv_portrait)).getDrawable()).getBitmap();
        // The crop gives a 900 by 900 square, red in its centre pixel at 450, 450.
        assertEquals(900, shown.getWidth());
        assertEquals(900, shown.getHeight());
        assertTrue(isRed(shown.getPixel(450, 450)));
        waitLoaded(edit);
        // Glide's placeholder, then the uploaded picture as the server gives it back
        waitRed((ImageView) edit.findViewById(R.id.iv_portrait));

        clickSave(edit);
        waitLoaded(edit);
        assertTrue(edit.isFinishing());
        // The stored URL must point under the server's static portrait path, and the local user
        // must hold the same URL.
        String portrait = serverUser(UserModel.INSTANCE.getUser().id).get("portraitUrl").getAsString();
        assertTrue(portrait, portrait.startsWith(TestSupport.server().baseUrl() + "/static/portrait/"));
        assertEquals(portrait, UserModel.INSTANCE.getUser().portrait);
        waitRed((ImageView) profile.findViewById(R.id.iv_head));
    }

    /** Waits until the middle of the image view is drawn red, as the picture given is. */
    private static void waitRed(final ImageView view) throws Exception {
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Draws the view into a bitmap its own size and tests the centre pixel, which
                // covers placeholders and scaling.
                Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(drawn));
                return isRed(drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2));
            }
        });
    }

    private static boolean isRed(int pixel) {
        // JPEG compression shifts colours a little, so red is a range, not an exact value; e.g.
        // 0xFFFE0000 passes.
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    @Test
    public void feedbackIsSentStoredAndClosesTheScreen() throws Exception {
        TestSupport.login();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, openRow(profileTab(), R.id.ll_feedback))
                .setup().get();
        ((EditText) feedback.findViewById(R.id.edit_feedback)).setText("希望支持夜间模式");
        clickSave(feedback);
        waitFinishing(feedback);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The server must hold exactly this one entry for the user.
        assertEquals(Arrays.asList("希望支持夜间模式"), TestSupport.server().feedback(UserModel.INSTANCE.getUser().id));
    }

    @Test
    public void emptyInputIsRefusedAndTheScreenStays() throws Exception {
        TestSupport.login();
        // Type 1 with empty text; saving it is refused with a toast and the editor stays open.
        Intent nick = new Intent().putExtra("type", 1).putExtra("text", "");
        EditTextActivity editor = Robolectric.buildActivity(EditTextActivity.class, nick).setup().get();
        clickSave(editor);
        assertEquals("输入不能为空!", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Empty feedback is refused at once, before any request is sent.
        feedback.findViewById(R.id.tv_toolbar_right).performClick();
        // refused at once, before any answer could come back
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        // Waits 200 ms so a request sent by mistake could have finished, then checks the screen
        // stayed open and nothing was stored.
        TestSupport.settle(200);
        assertFalse(feedback.isFinishing());
        assertTrue(TestSupport.server().feedback(UserModel.INSTANCE.getUser().id).isEmpty());
    }

    @Test
    public void theGenderAndYearPickersSurviveTheAppGoingToTheBackground() throws Exception {
        TestSupport.login();
        ActivityController<EditUserInfoActivity> controller = Robolectric.buildActivity(EditUserInfoActivity.class).setup();
        waitLoaded(controller.get());
        for (int row : new int[]{R.id.layout_gender, R.id.layout_graduation}) {
            // Each picker is opened, then the screen's state is saved with the picker showing.
            controller.get().findViewById(row).performClick();
            TestSupport.settle(50);
            Bundle state = new Bundle();
            controller.saveInstanceState(state);
            // what the system does with the saved state when the app goes to the background
            Parcel parcel = Parcel.obtain();
            // Writing a bundle that holds a value that cannot be parcelled throws here, which is
            // how this test fails.
            state.writeToParcel(parcel, 0);
            parcel.recycle();
        }
    }
}
