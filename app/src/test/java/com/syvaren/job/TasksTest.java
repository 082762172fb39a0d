/*
 * Exercises the task list screen and the new-task screen with canned photo upload and delete
 * replies. The list screen is checked without any list reply: its filter chips, its two fixed rows
 * and where the chips lead. The new-task screen then receives a staff pick and a photo through
 * receiveResult, the way the pickers would hand them back. The photo is followed through upload,
 * the viewer and deletion. Chips are read through chip, which binds a holder directly instead of
 * relying on laid-out children.
 */
package com.syvaren.job;

import static com.syvaren.Screens.sent;
import static com.syvaren.Screens.returnTo;
import static com.syvaren.Screens.text;
import static com.syvaren.Screens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.syvaren.AppTestCase;
import com.syvaren.R;
import com.syvaren.activity.MissionActivity;
import com.syvaren.activity.NewMissActivity;
import com.syvaren.activity.today.FileImageActivity;
import com.syvaren.vo.baseinfo.ImageURLInfoVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Daily tasks as far as their code goes: the filter chips and placeholder rows, and a new task's people and photos. */
public class TasksTest extends AppTestCase {

    @Test
    public void managerOpensANewTaskWithPeopleAndPhotos() throws Exception {
        loggedIn(user("S1205"));
        // The reply url is built from backend.url(), so the image address returned to the screen
        // points at the test server.
        give("COST_UPLOAD_PHOTO.json", "{\"id\":\"m1\",\"url\":\"" + backend.url() + "m1.jpg\"}");
        give("COST_DELETE_PHOTO.json", "{}");
        MissionActivity missions = Robolectric.buildActivity(MissionActivity.class).setup().get();
        RecyclerView chips = missions.findViewById(R.id.recycleView);
        assertEquals(4, chips.getAdapter().getItemCount());
        assertEquals("所有员工", text(chip(chips, 0), R.id.type));
        // Two rows are expected even though no task list reply is registered.
        assertEquals(2, ((ListView) missions.findViewById(R.id.listView)).getAdapter().getCount());
        chip(chips, 1).findViewById(R.id.type).performClick();
        // The second chip has no type data to offer and only shows a toast.
        assertEquals("暂无类型数据", ShadowToast.getTextOfLatestToast());
        chip(chips, 0).findViewById(R.id.type).performClick();
        // The first chip starts the staff picker for a result, with flag 1.
        Intent staff = shadowOf(missions).getNextStartedActivityForResult().intent;
        assertEquals("com.syvaren.activity.job.staff.StaffActivity", staff.getComponent().getClassName());
        assertEquals(1, staff.getIntExtra("flag", 0));

        missions.findViewById(R.id.head_more).performClick();
        Intent open = shadowOf(missions).getNextStartedActivity();
        // The type extra is passed as the string "0", not as an int.
        assertEquals("0", open.getStringExtra("type"));
        NewMissActivity task = Robolectric.buildActivity(NewMissActivity.class, open).setup().get();
        // After the header button is tapped, the kind list is expected to hold two entries.
        task.findViewById(R.id.head_more).performClick();
        RecyclerView kinds = task.findViewById(R.id.recycleView);
        assertEquals(2, kinds.getAdapter().getItemCount());

        GridView people = task.findViewById(R.id.id_cost_report_photo_grid1);
        // Hands back a staff pick under request code 10031. The people grid then has two cells,
        // with the picked name in the first.
        shadowOf(task).receiveResult(new Intent(task, com.syvaren.activity.job.staff.StaffActivity.class), 10031,
                new Intent().putExtra("flag", 1).putExtra("beautname", "Anna").putExtra("beautid", 8).putExtra("position", "MRZW01"));
        assertEquals(2, people.getAdapter().getCount());
        assertEquals("Anna", text(people.getAdapter().getView(0, null, people), R.id.name));

        GridView photos = task.findViewById(R.id.id_billdetail_grid);
        // Tapping an empty photo cell opens a chooser dialog, and its first item starts the picker
        // whose intent is answered below.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.item_filedetail_bg).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(task).getNextStartedActivity();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shelf.jpg");
        // Writes a real 40x30 JPEG with the JVM's ImageIO, so a decodable file sits behind the Uri
        // handed to the screen.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(task).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload runs asynchronously; cell 0 takes the id from the upload reply once it
        // returns.
        waitFor(() -> "m1".equals(((ImageURLInfoVO) photos.getAdapter().getItem(0)).id));
        assertEquals("NEWMISS", sent("COST_UPLOAD_PHOTO", "uptype"));
        // The upload sends the file as a file: Uri string in its file field.
        assertTrue(backend.last("COST_UPLOAD_PHOTO").fields.get("file").startsWith("file:"));

        // A filled cell opens the viewer instead of the chooser.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.item_filedetail_bg).performClick();
        FileImageActivity viewer = Robolectric.buildActivity(FileImageActivity.class,
                shadowOf(task).getNextStartedActivity()).setup().get();
        viewer.findViewById(R.id.head_more).performClick();
        returnTo(task, viewer);
        // Deleting in the viewer and returning clears cell 0's id, sends the stored id as deleteId
        // and leaves three cells in the grid.
        waitFor(() -> ((ImageURLInfoVO) photos.getAdapter().getItem(0)).id == null);
        assertEquals("m1", sent("COST_DELETE_PHOTO", "deleteId"));
        assertEquals(3, photos.getAdapter().getCount());
    }

    /**
     * Creates a holder of view type 0 and binds it to the position, so a chip's text and click
     * handler can be reached without the RecyclerView laying out children.
     */
    private static View chip(RecyclerView chips, int position) {
        RecyclerView.ViewHolder holder = chips.getAdapter().createViewHolder(chips, 0);
        chips.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }
}
