/*
 * A dialog fragment that browses the file system and hands the chosen File to a listener. It
 * starts in the last visited folder or in external storage. onAttach finds the listener;
 * onCreateView reads the picker type and extension filter from the arguments or saved state,
 * builds the adapter, sets up the title and buttons, and shows the first folder. showDirectory is
 * the one path for all navigation: it updates the parent header, saves the path to
 * SharedPreferences and refills the adapter. Tapping an item opens a folder or picks a file; the
 * header goes up one level; in the two folder modes the extra button picks the current folder.
 */
package pl.com.norveno.android.libs.commons.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import pl.com.norveno.android.libs.commons.R;

public class NewFilePickerDialog extends DialogFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Name of the preferences file; saveCurrentLocation and prepareInitialView must both use it so
	 * the last folder is found again.
	 */
	private static final String PKG_NAME = "pl.com.norveno.android.libs.commons.filepicker";

	private static final String TAG = NewFilePickerDialog.class.getSimpleName();
	public static final String FILE_PICKER_DIALOG_FRAGMENT = "filePickerDialogFragment";
	public static final String PICKER_TYPE = "pickerType";
	public static final String FILTER_EXTENSION = "filterExtensions";
	/**
	 * The values are powers of two, but pickerType is always compared with ==, so exactly one type
	 * is active.
	 */
	public static final int PICKER_TYPE_FILE = 1;
	public static final int PICKER_TYPE_PROJECT = 2;
	public static final int PICKER_TYPE_SAVE_TO_FOLDER = 4;
	public static final int PICKER_TYPE_GET_FROM_FOLDER = 8;
	private static final String LAST_DIR_KEY = "lastDirectory";
	private static final String ROOT_DIR = "/";
	/**
	 * Read once, when the class loads.
	 */
	private static final String START_PATH = Environment.getExternalStorageDirectory().getPath();

	private NewOnFilePickedListener listener;
	private NewFilePickerAdapter adapter;
	private File currentDir;
	private TextView parentFolder;
	private View parentContainer;

	private String[] filterExtensions;
	private int pickerType;

	public static interface NewOnFilePickedListener {
		public void onFilePicked(File pickedFile);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A fragment under this tag that implements the listener takes priority; otherwise the
		// activity must implement it, or attaching fails with IllegalStateException.
		Fragment fragment = activity.getFragmentManager().findFragmentByTag(
				FILE_PICKER_DIALOG_FRAGMENT);
		if (fragment instanceof NewOnFilePickedListener) {
			listener = (NewOnFilePickedListener) fragment;
		} else {
			try {
				listener = (NewOnFilePickedListener) activity;
			} catch (ClassCastException e) {
				throw new IllegalStateException(TAG
						+ " must be attached to "
						+ NewOnFilePickedListener.class.getSimpleName()
						+ " or have another fragment attached implementing this interface");
			}
		}
	}

	@Override
	public void onDetach() {
		// Dropped on detach so the dialog keeps no reference to a departed host.
		this.listener = null;
		super.onDetach();
	}

	/**
	 * Needs the header views and the adapter, so it may only run once onCreateView has set them.
	 * At "/" the header is hidden because there is no parent. Every folder shown is saved, so the
	 * next opening resumes there.
	 */
	private void showDirectory(File directory) {
		if(ROOT_DIR.equals(directory.getAbsolutePath())) {
			parentContainer.setVisibility(View.GONE);
		} else {
			parentContainer.setVisibility(View.VISIBLE);
			parentFolder.setText(directory.getName());
		}
		saveCurrentLocation(directory.getAbsolutePath());
		this.currentDir = directory;

		adapter.clear();
		// listFiles returns null for an unreadable folder or a non-directory; the list then stays
		// empty.
		if(directory.listFiles() != null){
			adapter.addAll(directory.listFiles());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		getDialog().setTitle(R.string.choose_file_label);
		View view = inflater.inflate(R.layout.dialog_new_file_picker,
				container, false);

		view.findViewById(R.id.close).setOnClickListener(this);
		this.parentFolder = (TextView) view.findViewById(R.id.parent_folder);
		this.parentContainer = view.findViewById(R.id.parent_folder_container);
		this.parentContainer.setOnClickListener(this);

		// On re-creation the saved bundle wins over the arguments; this works because
		// onSaveInstanceState writes the same keys.
		Bundle args = null;
		if (savedInstanceState == null)
			args = getArguments();
		else
			args = savedInstanceState;

		if(args != null) {
			filterExtensions = args.getStringArray(FILTER_EXTENSION);
			pickerType = args.getInt(PICKER_TYPE, PICKER_TYPE_FILE);
		} else {
			pickerType = PICKER_TYPE_FILE;
		}
		// In save-to-folder mode listFiles is false, so only folders are listed.
		adapter = new NewFilePickerAdapter(getActivity(), filterExtensions, pickerType != PICKER_TYPE_SAVE_TO_FOLDER );
		ListView files = (ListView) view.findViewById(R.id.files);
		files.setAdapter(adapter);
		files.setOnItemClickListener(this);

		if (pickerType == PICKER_TYPE_PROJECT) {
			getDialog().setTitle(
					R.string.choose_project_label);
		} else if (pickerType == PICKER_TYPE_SAVE_TO_FOLDER) {
			getDialog().setTitle(
					R.string.choose_folder_label);
			Button pickFolderBtn = (Button) view.findViewById(R.id.other);
			pickFolderBtn.setVisibility(View.VISIBLE);
			pickFolderBtn.setText(R.string.pick_this_folder);
			pickFolderBtn.setOnClickListener(this);
		} else if (pickerType == PICKER_TYPE_GET_FROM_FOLDER) {
			getDialog().setTitle(
					R.string.choose_file_label);
			Button pickFolderBtn = (Button) view.findViewById(R.id.other);
			pickFolderBtn.setVisibility(View.VISIBLE);
			pickFolderBtn.setText(R.string.choose_folder_label);
			pickFolderBtn.setOnClickListener(this);

		}
		// Must come after the adapter and header views are assigned, because showDirectory uses
		// them.
		prepareInitialView();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (filterExtensions != null) {
			outState.putStringArray(FILTER_EXTENSION, filterExtensions);
		}
		outState.putInt(PICKER_TYPE, pickerType);
		super.onSaveInstanceState(outState);
	}

	private void saveCurrentLocation(String location) {
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PKG_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(LAST_DIR_KEY, location).apply();
	}


	/**
	 * The saved path is reused only if it still exists; otherwise, or if none was saved, browsing
	 * starts at external storage.
	 */
	private void prepareInitialView() {
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PKG_NAME, Context.MODE_PRIVATE);
		String lastLocation = sharedPreferences.getString(LAST_DIR_KEY, null);
		File initDir;
		if (lastLocation == null) {
			initDir = new File(START_PATH);
		} else {
			File lastPath = new File(lastLocation);
			if(lastPath.exists()) {
				initDir = lastPath;
			} else {
				initDir = new File(START_PATH);
			}
		}
		showDirectory(initDir);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		File selectedItem = adapter.getItem(position);
		if (selectedItem.isDirectory()) {
			showDirectory(selectedItem);
		} else {
			// The listener is called before dismiss, while it is still attached.
			listener.onFilePicked(selectedItem);
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.parent_folder_container) {
			// Guarded because getParentFile returns null at the root.
			if(!ROOT_DIR.equals(currentDir.getAbsolutePath())) {
				showDirectory(currentDir.getParentFile());
			}
		}else if (v.getId() == R.id.close) {
			dismiss();
		} else if (v.getId() == R.id.other && pickerType == PICKER_TYPE_SAVE_TO_FOLDER) {
			listener.onFilePicked(currentDir);
			dismiss();
		} else if (v.getId() == R.id.other && pickerType == PICKER_TYPE_GET_FROM_FOLDER) {
			listener.onFilePicked(currentDir);
			dismiss();
		}

	}

}
