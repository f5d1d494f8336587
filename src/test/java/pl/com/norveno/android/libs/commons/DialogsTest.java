/*
 * Shows the commons dialogs in a Host activity and drives them through their list views. The file
 * picker filters by extension, deletes and picks; the new file picker enters a folder and reports
 * it; the intent picker passes a file to that folder picker and moves it there; the progress
 * dialog shows, updates and hides. After each step, settle() runs pending fragment transactions
 * and idles the main looper so views exist before they are read. Folders for NewFilePickerDialog
 * are created under its START_PATH, read by reflection, because that dialog opens there.
 */
package pl.com.norveno.android.libs.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.norveno.android.libs.commons.dialogs.FilePickerDialog;
import pl.com.norveno.android.libs.commons.dialogs.IntentPicker;
import pl.com.norveno.android.libs.commons.dialogs.NewFilePickerDialog;
import pl.com.norveno.android.libs.commons.dialogs.ProgressInfoDialogFragment;
import pl.com.norveno.android.libs.commons.util.FilePickerLocationPersister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** An app screen that takes the folder or file a NewFilePickerDialog reports. */
    public static class Host extends Activity implements NewFilePickerDialog.NewOnFilePickedListener {
        /**
         * Files reported through onFilePicked, in order. The new file picker test asserts on this
         * list.
         */
        final List<File> picked = new ArrayList<>();

        @Override
        public void onFilePicked(File pickedFile) {
            picked.add(pickedFile);
        }
    }

    /**
     * Each file's content is its own name, so every file is non-empty.
     */
    private static File file(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    /**
     * show() only queues a fragment transaction. Executing it and idling the looper makes the
     * dialog's views and posted callbacks ready.
     */
    private static void settle(Activity activity) {
        activity.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Collects the adapter's items in order so whole lists can be compared. The items are strings
     * for FilePickerDialog and File objects for NewFilePickerDialog.
     */
    private static List<Object> items(ListAdapter adapter) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    /** Where a NewFilePickerDialog opens first: fixed when the class loads, in an earlier test's sandbox. */
    private static File startPath() {
        return new File(ReflectionHelpers.<String>getStaticField(NewFilePickerDialog.class, "START_PATH"));
    }

    /**
     * Depth-first search for the first ListView in the view tree, returning null if there is none.
     * It is used where the list is reached through a dialog's decor view rather than by id.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void filePickerListsMatchingFilesRemovesAndPicks() throws Exception {
        Activity activity = Robolectric.setupActivity(Host.class);
        File dir = new File(activity.getCacheDir(), "picker");
        new File(dir, "sub").mkdirs();
        File a = file(dir, "a.zip");
        File c = file(dir, "c.zip");
        file(dir, "b.txt");
        // The picker opens at the last saved location, so it lists this folder.
        FilePickerLocationPersister.setLastLocation(activity, dir.getPath());

        FilePickerDialog picker = new FilePickerDialog();
        // Only .zip files are shown, so b.txt is left out. The folder sub comes first, with a
        // trailing slash.
        picker.setSearchFileTypes(Arrays.asList(new FilePickerDialog.FileType(".zip", Color.BLUE)));
        List<File> picked = new ArrayList<>();
        picker.setOnFilePickedListener(picked::add);
        picker.show(activity.getFragmentManager(), FilePickerDialog.TAG);
        settle(activity);
        ListView list = (ListView) picker.getDialog().findViewById(R.id.file_picker_directory_file_list);
        assertEquals(Arrays.asList("sub/", "a.zip", "c.zip"), items(list.getAdapter()));

        // A long click on position 2, c.zip, opens an options dialog. Item 0 asks to remove the
        // file, and the positive button confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(activity);
        assertFalse(c.exists());
        assertEquals(activity.getString(R.string.file_picker_remove_file_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("sub/", "a.zip"), items(list.getAdapter()));

        // A plain click on position 1, which is a.zip after the removal, picks the file and
        // dismisses the picker.
        list.performItemClick(null, 1, 1);
        settle(activity);
        assertEquals(Arrays.asList(a), picked);
        assertFalse(picker.isAdded());
    }

    @Test
    public void newFilePickerReportsTheCurrentFolderWhenSavingToAFolder() throws Exception {
        Host host = Robolectric.setupActivity(Host.class);
        // The folder must sit under START_PATH so that it appears in the picker's first listing.
        File start = new File(startPath(), "project");
        new File(start, "maps").mkdirs();
        file(start, "notes.txt");
        NewFilePickerDialog picker = new NewFilePickerDialog();
        Bundle args = new Bundle();
        args.putInt(NewFilePickerDialog.PICKER_TYPE, NewFilePickerDialog.PICKER_TYPE_SAVE_TO_FOLDER);
        picker.setArguments(args);
        picker.show(host.getFragmentManager(), "picker");
        settle(host);

        ListView files = (ListView) picker.getView().findViewById(R.id.files);
        // Entering project lists only its subfolder maps. notes.txt is not listed in
        // save-to-folder mode.
        files.performItemClick(null, items(files.getAdapter()).indexOf(start), 0);
        assertEquals(Arrays.asList(new File(start, "maps")), items(files.getAdapter()));
        // The other button reports the folder being shown, not a selected item.
        picker.getView().findViewById(R.id.other).performClick();
        assertEquals(Arrays.asList(start), host.picked);
    }

    @Test
    public void intentPickerSavesTheFileIntoThePickedFolder() throws Exception {
        Activity activity = Robolectric.setupActivity(Host.class);
        File zip = file(activity.getCacheDir(), "export.zip");
        File out = new File(startPath(), "out");
        out.mkdirs();
        IntentPicker intentPicker = new IntentPicker();
        Bundle args = new Bundle();
        // The file path is passed in under FILE_URI_KEY.
        args.putString(IntentPicker.FILE_URI_KEY, zip.getPath());
        intentPicker.setArguments(args);
        FragmentManager fragments = activity.getFragmentManager();
        intentPicker.show(fragments, NewFilePickerDialog.FILE_PICKER_DIALOG_FRAGMENT);
        settle(activity);

        ListView choices = findList(intentPicker.getDialog().getWindow().getDecorView());
        // The first choice in the list is saving on the device.
        assertEquals(activity.getString(R.string.intent_picker_save_on_device),
                ((TextView) choices.getAdapter().getView(0, null, choices)).getText().toString());
        choices.performItemClick(null, 0, 0);
        settle(activity);
        // Choosing it opens a NewFilePickerDialog under the tag pickerDialog.
        NewFilePickerDialog folderPicker = (NewFilePickerDialog) fragments.findFragmentByTag("pickerDialog");
        ListView folders = (ListView) folderPicker.getView().findViewById(R.id.files);
        folders.performItemClick(null, items(folders.getAdapter()).indexOf(out), 0);
        folderPicker.getView().findViewById(R.id.other).performClick();
        settle(activity);

        // The file is moved, not copied: it exists in out, no longer exists in the cache, and the
        // success toast shows.
        assertTrue(new File(out, "export.zip").exists());
        assertFalse(zip.exists());
        assertEquals(activity.getString(R.string.intent_picker_save_on_device_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressDialogShowsUpdatesAndHides() {
        Activity activity = Robolectric.setupActivity(Host.class);
        ProgressInfoDialogFragment.showDialog(activity, "Start");
        settle(activity);
        // The progress dialog is taken as the first fragment in the manager, without looking it up
        // by tag.
        ProgressInfoDialogFragment dialog = (ProgressInfoDialogFragment) activity.getFragmentManager().getFragments().get(0);
        TextView text = (TextView) dialog.getView().findViewById(R.id.progress_info_progressInfoText);
        assertEquals("Start", text.getText().toString());

        // The message is read as HTML, so the b tags do not appear in the shown text.
        ProgressInfoDialogFragment.updateMessage(activity, "<b>Half</b>");
        assertEquals("Half", text.getText().toString());

        ProgressInfoDialogFragment.hideDialog(activity);
        settle(activity);
        // Hiding the dialog removes the fragment from the activity.
        assertFalse(dialog.isAdded());
    }
}
