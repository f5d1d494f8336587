/*
 * Lets the user browse the file system and either pick a file whose name ends with one of the
 * configured extensions or return the directory currently shown. onCreateDialog builds the view
 * and wires the up button, row clicks and a long-press remove menu. It then opens a starting
 * directory: the parent of mFileUri, the persisted last location, or the external storage root.
 * openDirectory is the one place the shown directory changes; it clears the pick, refills the
 * inner adapter, toggles the up button and persists the path. Picking a matching file notifies the
 * listener and dismisses at once, while the positive button reports the picked file or, failing
 * that, the current directory.
 */
package pl.com.norveno.android.libs.commons.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import pl.com.norveno.android.libs.commons.R;
import pl.com.norveno.android.libs.commons.io.FileHelper;
import pl.com.norveno.android.libs.commons.lang.StringUtils;
import pl.com.norveno.android.libs.commons.util.FilePickerLocationPersister;

public class FilePickerDialog extends DialogFragment {
    private static final boolean DEBUG = false;

    public static final String TAG = FilePickerDialog.class.getSimpleName();
    /**
     * Start directory used when no location was stored or the stored one is no longer an existing
     * directory; computed once when the class loads.
     */
    private static final String ROOT_PATH = Environment
            .getExternalStorageDirectory().getPath();
    /**
     * Compared with File.equals against the shown directory; only when "/" is shown is the up
     * button disabled.
     */
    private static final File ROOT_DIR = new File("/");
    /**
     * Both resource ids are read only in onCreateDialog, so their setters must run before the
     * dialog is created.
     */
    private int titleRes = R.string.file_picker_dialog_title;
    private int positiveRes = R.string.save;
    /**
     * Pliki do przeszukiwania.
     */
    private List<FileType> mSearchFileTypes;
    /**
     * Non-null only while a file matching the search types is selected; each openDirectory resets
     * it through setPickedFile(null).
     */
    private File mPickedFile;
    /**
     * Directory shown in the list; the positive button reports it when no file is picked.
     */
    private File mPickedDirectory;
    private TextView mPickedFileView;
    private TextView mCurrentPath;
    private Button mDirectoryUpButton;
    private ListView mDirectoryFileList;
    private FileDirDataAdapter mFileDirDataAdapter;
    private AlertDialog mDialog;
    private OnFilePickedListener mOnFilePickedListener;
    /**
     * When non-null, onCreateDialog starts in this path's parent and tries to select the path
     * itself instead of restoring the last location.
     */
    private String mFileUri;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_file_picker, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle(titleRes);
        builder.setView(view);
        builder.setNeutralButton(R.string.close, null);
        builder.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    if (mOnFilePickedListener != null) {
                        // With no file picked the current directory is reported, so the positive
                        // button also works as a folder chooser.
                        if (mPickedFile == null) {
                            mOnFilePickedListener
                                    .onFilePicked(mPickedDirectory);
                        } else {
                            mOnFilePickedListener
                                    .onFilePicked(mPickedFile);
                        }
                    }
                }
            }
        });
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mPickedFileView = (TextView) view
                .findViewById(R.id.file_picker_choosen_file);
        mCurrentPath = (TextView) view
                .findViewById(R.id.file_picker_current_path);
        mDirectoryUpButton = (Button) view
                .findViewById(R.id.file_picker_dir_up);
        mDirectoryUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getParentFile returns null at a root, so the click does nothing there even if
                // the button is enabled.
                if (mPickedDirectory.getParentFile() != null) {
                    openDirectory(mPickedDirectory.getParentFile());
                }
            }
        });
        mFileDirDataAdapter = new FileDirDataAdapter(getActivity());
        mDirectoryFileList = (ListView) view
                .findViewById(R.id.file_picker_directory_file_list);
        mDirectoryFileList.setAdapter(mFileDirDataAdapter);
        mDirectoryFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // lista zawiera tylko foldery i pliki, które zostaly
                // przefiltrowane za pomoca mSearchFileTypes
                File pickedFileOrDir = mFileDirDataAdapter.getFile(position);
                // Unreadable directories are ignored, and a file is picked only if its name still
                // matches a search type.
                if (pickedFileOrDir.isDirectory() && pickedFileOrDir.canRead()) {
                    openDirectory(pickedFileOrDir);
                } else if (pickedFileOrDir.isFile()
                        && findSearchFile(pickedFileOrDir) != null) {
                    setPickedFile(pickedFileOrDir);
                }
            }
        });
        mDirectoryFileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // The long press offers a one-item menu whose index 0 means remove; returning true
                // consumes the press so no normal item click follows.
                final File pickedFileOrDir = mFileDirDataAdapter.getFile(position);

                String[] items = new String[]{getString(R.string.remove)};
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            if (pickedFileOrDir.isDirectory()) {
                                removeDir(pickedFileOrDir);
                            } else if (pickedFileOrDir.isFile()) {
                                removeFile(pickedFileOrDir);
                            }
                        }
                    }
                };

                new AlertDialog.Builder(getActivity())
                        .setItems(items, onClickListener)
                        .show();
                return true;
            }
        });
        // Runs after all views and the adapter are assigned, because openDirectory writes to them.
        // Order: preset file, then the stored location if it still exists as a directory,
        // otherwise ROOT_PATH.
        if (mFileUri != null) {
            selectFile(mFileUri);
        }else{
            String lastLocation = FilePickerLocationPersister.getLastLocation(getActivity());
            if(StringUtils.isNullOrEmpty(lastLocation)){
                openDirectory(new File(ROOT_PATH));
            }else{
                File lastLocationFile = new File(lastLocation);
                if(lastLocationFile.exists() && lastLocationFile.isDirectory()){
                    openDirectory(new File(lastLocation));
                }else{
                    openDirectory(new File(ROOT_PATH));
                }
            }
        }

        return mDialog;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setPositiveButtonRes(int res) {
        this.positiveRes = res;
    }

    private void removeDir(final File item) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
        confirmDialog.setTitle(R.string.warning);
        // The removed name is inserted into the localized message with Locale.ENGLISH formatting
        // rules.
        confirmDialog.setMessage(String.format(Locale.ENGLISH, getString(R.string.file_picker_remove_dir), item.getName()));
        confirmDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On success the parent, which is the directory being shown, is reopened so the
                // list drops the removed entry and the pick is cleared; on failure the list is
                // left as it was.
                boolean success = FileHelper.deleteDirectoryWithContent(item);

                if(success){
                    Toast.makeText(getActivity(), R.string.file_picker_remove_dir_success, Toast.LENGTH_SHORT).show();
                    openDirectory(item.getParentFile());
                }else{
                    Toast.makeText(getActivity(), R.string.file_picker_remove_dir_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
        confirmDialog.setNegativeButton(R.string.no, null);
        confirmDialog.show();
    }

    private void removeFile(final File item) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
        confirmDialog.setTitle(R.string.warning);
        confirmDialog.setMessage(String.format(Locale.ENGLISH, getString(R.string.file_picker_remove_file), item.getName()));
        confirmDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // File.delete reports failure as false rather than throwing, which selects the
                // long failure toast.
                boolean success = item.delete();

                if(success){
                    Toast.makeText(getActivity(), R.string.file_picker_remove_file_success, Toast.LENGTH_SHORT).show();
                    openDirectory(item.getParentFile());
                }else{
                    Toast.makeText(getActivity(), R.string.file_picker_remove_file_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
        confirmDialog.setNegativeButton(R.string.no, null);
        confirmDialog.show();
    }

    /**
     * For "/sdcard/a.zip" this opens "/sdcard" and then selects a.zip if its extension matches. A
     * path with no parent gives null, which setDirectory rejects with IllegalArgumentException.
     */
    private void selectFile(final String fileUri) {
        File pickedFile = new File(fileUri);
        openDirectory(pickedFile.getParentFile());
        setPickedFile(pickedFile);
    }

    public List<FileType> getSearchFileTypes() {
        return mSearchFileTypes;
    }

    /**
     * Read every time the list is filled or a row is coloured; with null no file matches, so only
     * directories are listed and nothing can be picked.
     */
    public void setSearchFileTypes(List<FileType> searchFileTypes) {
        this.mSearchFileTypes = searchFileTypes;
    }

    public void setOnFilePickedListener(
            OnFilePickedListener onFilePickedListener) {
        this.mOnFilePickedListener = onFilePickedListener;
    }

    private void openDirectory(File directory) {
        // The directory is stored before the pick is cleared so the positive button always has a
        // directory to fall back on. setPickedFile(null) takes the non-matching branch and hides
        // the picked-file label.
        mPickedDirectory = directory;
        setPickedFile(null);
        mCurrentPath.setText(directory.getAbsolutePath());
        mFileDirDataAdapter.setDirectory(directory);
        // The adapter compares with ROOT_DIR, so the button is disabled only at "/", not at
        // ROOT_PATH.
        mDirectoryUpButton.setEnabled(!mFileDirDataAdapter.isRootDirectory());
        // Every navigation is persisted, so the next dialog reopens the last directory shown.
        FilePickerLocationPersister.setLastLocation(getActivity(), directory.getAbsolutePath());
    }

    /**
     * A matching file is stored, reported to the listener and the dialog dismisses immediately.
     * Any other value, including null, clears the pick.
     */
    private void setPickedFile(File pickedFile) {
        // Tylko plik zgodny z typami do przeszukiwania moze zostac wybrany
        if (findSearchFile(pickedFile) != null) {
            mPickedFile = pickedFile;
            mPickedFileView.setVisibility(View.VISIBLE);
            if (mOnFilePickedListener != null) {
                mOnFilePickedListener.onFilePicked(pickedFile);
            }
            dismiss();
        } else {
            mPickedFile = null;
            mPickedFileView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first type, in list order, whose extension the file name ends with according to
     * StringUtils.endsWith, or null for a null file or a null type list.
     */
    private FileType findSearchFile(File file) {
        if (file == null || mSearchFileTypes == null) {
            return null;
        }
        for (FileType fileType : mSearchFileTypes) {
            if (StringUtils.endsWith(file.getName(), fileType.getFileExtension(), true)) {
                return fileType;
            }
        }
        return null;
    }

    /**
     * Called on a direct pick of a matching file and again if the positive button is pressed, with
     * the file or the current directory.
     */
    public static interface OnFilePickedListener {
        void onFilePicked(File selectedFile);
    }

    /**
     * Pairs a name suffix used for filtering with the colour applied to matching rows.
     */
    public static class FileType {
        private final String mFileExtension;
        private final int mHighlightColor;

        public FileType(String fileExtension, int highlightColor) {
            super();
            this.mFileExtension = fileExtension;
            this.mHighlightColor = highlightColor;
        }

        public String getFileExtension() {
            return mFileExtension;
        }

        public int getHighlightColor() {
            return mHighlightColor;
        }
    }

    /**
     * Keeps two parallel lists in the same order: the Files in mFileDirList and the String labels
     * held by the ArrayAdapter. This lets a list position index both of them.
     */
    private class FileDirDataAdapter extends ArrayAdapter<String> {

        private File mCurrentDir;
        private ArrayList<File> mFileDirList = new ArrayList<>();

        public FileDirDataAdapter(Context context) {
            super(context, R.layout.dialog_file_picker_list_row,
                    new ArrayList<String>());
        }

        public File getFile(int position) {
            return mFileDirList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The colour is reset on every call because rows are recycled and may still carry a
            // highlight from an earlier file.
            View view = super.getView(position, convertView, parent);
            TextView rowText = (TextView) view.findViewById(R.id.rowtext);
            File fileOrDir = mFileDirList.get(position);
            rowText.setTextColor(getResources().getColor(
                    android.R.color.primary_text_light));
            if (fileOrDir.isFile()) {
                FileType fileType = findSearchFile(fileOrDir);
                if (fileType != null) {
                    rowText.setTextColor(fileType.getHighlightColor());
                }
            }
            return view;
        }

        public void setDirectory(File currentDir) {
            if (currentDir == null) {
                throw new IllegalArgumentException(
                        "Current dir cannot be a null reference.");
            }
            if (!currentDir.isDirectory()) {
                throw new IllegalArgumentException(
                        "Current dir must be a directory");
            }
            // Compares references, so a new File for the same path still refreshes the list, which
            // removeDir and removeFile rely on; passing the same instance again does nothing.
            if (mCurrentDir != currentDir) {
                mCurrentDir = currentDir;
                fillAdapterWithDirsAndFiles();
            }
        }

        public boolean isRootDirectory() {
            return FilePickerDialog.ROOT_DIR.equals(mCurrentDir);
        }

        private void fillAdapterWithDirsAndFiles() {
            mFileDirList.clear();
            // listFiles gives null for a directory that cannot be listed; it is treated as empty
            // so the list just clears.
            File[] itemsArray = mCurrentDir.listFiles();
            // listFiles() returns null for directories that cannot be listed
            if (itemsArray == null) {
                itemsArray = new File[0];
            }
            // Directories are always listed; files only when findSearchFile finds a type for them.
            for (File fileOrDir : itemsArray) {
                if (fileOrDir.isDirectory()) {
                    mFileDirList.add(fileOrDir);
                } else {
                    FileType fileType = findSearchFile(fileOrDir);
                    if (fileType != null) {
                        mFileDirList.add(fileOrDir);
                    }
                }
            }

            // Directories sort before files, and within each group by name ignoring case; for "b",
            // "A.zip" and "a" (a directory) the order is "a", "b", "A.zip".
            Collections.sort(mFileDirList, new Comparator<File>() {

                @Override
                public int compare(File lhs, File rhs) {
                    return lhs.isDirectory() ? (rhs.isFile() ? -1 :
                            lhs.getName().compareToIgnoreCase(rhs.getName()))
                            :
                            (rhs.isDirectory() ? 1 :
                                    lhs.getName().compareToIgnoreCase(
                                            rhs.getName()));
                }
            });
            clear();
            for (File fd : mFileDirList) {
                // A trailing slash marks directories; entries that vanished since listing also get
                // one.
                if (fd.isDirectory() || !fd.exists()) {
                    add(fd.getName() + "/");
                } else {
                    add(fd.getName());
                }
            }
            notifyDataSetChanged();
        }
    }
}
