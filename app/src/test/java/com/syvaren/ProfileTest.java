/*
 * Runs the profile flows through the UI from a user JSON whose type is filled in per test, since
 * the screens show rows according to it. Tests navigate with startNext, return results with
 * Screens.returnTo or the shadow's receiveResult, and then check what Backend received, the
 * visible texts and the saved logon context.
 */
package com.syvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.syvaren.activity.BeauticianMainActivity;
import com.syvaren.activity.ModifyContentActivity;
import com.syvaren.activity.mine.HeadImageActivity;
import com.syvaren.activity.mine.ModifyHeadActivity;
import com.syvaren.activity.mine.UserInfoActivity;
import com.syvaren.activity.today.MineActivity;
import com.syvaren.apputil.AppHelper;
import com.syvaren.fragment.IndexFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubs.backend.Backend;

/** The profile: the mine screen, the user's details, the head image and the store list. */
public class ProfileTest extends AppTestCase {

    /**
     * %s takes the user type; two entries in storeList give the store list two rows.
     */
    static final String USER = "{\"loginname\":\"anna\",\"username\":\"Anna\",\"type\":\"%s\",\"beautid\":\"b1\","
            + "\"orgid\":\"o1\",\"storeid\":\"s1\",\"storename\":\"一店\",\"beautname\":\"李娜\",\"sex\":0,"
            + "\"mobile\":\"13800000001\",\"speciality\":\"面部护理\",\"positionname\":\"美容师\",\"jobno\":\"007\","
            + "\"storeList\":[{\"storeid\":\"s1\",\"storename\":\"一店\"},{\"storeid\":\"s2\",\"storename\":\"二店\"}]}";

    @Test
    public void theNameIsChangedFromTheMineScreenOfTheIndexTab() throws Exception {
        give("SAVE_USERINFO.json", "{}");
        SPApplication app = loggedIn(String.format(USER, "S1207"));
        BeauticianMainActivity main = Robolectric.buildActivity(BeauticianMainActivity.class).setup().get();
        // Drains the intents queued while the main screen started, so startNext below gets the
        // mine screen.
        started();
        StoredLogonTest.tab(main, IndexFragment.class).getView().findViewById(R.id.message_icon).performClick();
        MineActivity mine = (MineActivity) startNext();
        assertEquals("帐号:anna", RegisterTest.text(mine, R.id.id_mine_num));
        mine.findViewById(R.id.id_mine_layout).performClick();
        final UserInfoActivity info = (UserInfoActivity) startNext();
        assertEquals("李娜", RegisterTest.text(info, R.id.id_info_beautyname));
        assertEquals("一店", RegisterTest.text(info, R.id.id_info_store));

        info.findViewById(R.id.id_info_beautyname_layout).performClick();
        ModifyContentActivity edit = (ModifyContentActivity) startNext();
        assertEquals("李娜", RegisterTest.text(edit, R.id.id_speciality_et));
        StartTest.type(edit, R.id.id_speciality_et, "李丽");
        edit.findViewById(R.id.confirm_btn).performClick();
        // Delivers the edit screen's result back to the info screen, which then submits the
        // change.
        Screens.returnTo(info, edit);

        waitFor(() -> ShadowToast.showedToast("提交成功"));
        JsonNode sent = backend.last("SAVE_USERINFO").datamap;
        assertEquals("李丽", sent.get("beautname").asText());
        // The whole profile is submitted: the changed name along with the unchanged sex, mobile
        // and speciality.
        assertEquals("0", sent.get("sex").asText());
        assertEquals("13800000001", sent.get("mobile").asText());
        assertEquals("面部护理", sent.get("speciality").asText());
        assertEquals("李丽", RegisterTest.text(info, R.id.id_info_beautyname));
        // The new name also reaches the saved logon context, not only the screen.
        assertTrue(AppHelper.getLogonContextFromShare(app.getSharedPreferences("logonContext", 0))
                .get("userInfo").contains("李丽"));
    }

    @Test
    public void aPhotoFromTheAlbumIsCompressedAndUploaded() throws Exception {
        give("SAVE_HEADIAMGE.json", "{}");
        SPApplication app = loggedIn(String.format(USER, "S1207"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // An 800 × 600 JPEG in the cache folder, large enough to have something to compress before
        // upload.
        File photo = new File(app.getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.id_info_head).performClick();
        ModifyHeadActivity head = (ModifyHeadActivity) startNext();
        head.findViewById(R.id.id_choose_from_album).performClick();
        Intent album = shadowOf(head).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Returns the picked file's Uri as the album's result, which starts the upload.
        shadowOf(head).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        waitFor(() -> ShadowToast.showedToast("上传头像成功"));
        Backend.Request sent = backend.last("SAVE_HEADIAMGE");
        assertEquals("token-1", sent.fields.get("token"));
        // Backend records a file field with a "file:" prefix and the name, followed by the rest.
        assertTrue(sent.fields.get("file"), sent.fields.get("file").startsWith("file:album.jpg:"));

        Activity show = Robolectric.buildActivity(HeadImageActivity.class).setup().get();
        // The head image screen fetches the picture from a path that ends in the user's beautid,
        // b1.
        waitFor(() -> backend.requests().stream().anyMatch(r -> "/images/beauty/b1.jpg".equals(r.path)));
        show.findViewById(R.id.id_head_image).performClick();
        assertTrue(show.isFinishing());
    }

    @Test
    public void anAmaldarOpensTheStoreListWhileAMasterHasNoStoreRow() throws Exception {
        loggedIn(String.format(USER, "S1215"));
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.id_info_store_layout).performClick();
        Activity stores = startNext();
        ListView list = stores.findViewById(R.id.id_listView);
        assertEquals("一店", row(list, 0));
        assertEquals("二店", row(list, 1));

        loggedIn(String.format(USER, "S1204"));
        info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals(View.GONE, info.findViewById(R.id.id_info_store_layout).getVisibility());
    }

    static String row(ListView list, int position) {
        // Builds the row straight from the adapter and reads android.R.id.text1, the text view of
        // Android's simple list item layout.
        View row = list.getAdapter().getView(position, null, list);
        return ((android.widget.TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }
}
