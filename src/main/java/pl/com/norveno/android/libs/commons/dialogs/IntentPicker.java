/*
 * Offers two ways to handle the file whose path arrives as FILE_URI_KEY: save it on the device, or
 * send it with any activity that accepts ACTION_SEND for the MIME type. Row 0 is always the save
 * entry, and rows 1 to n map to the resolved activities shifted by one. Saving shows
 * NewFilePickerDialog in save-to-folder mode, and this fragment implements that dialog's listener.
 * onFilePicked moves the file into the chosen folder and asks before replacing a different
 * existing file. zipFilePath and successMsg survive recreation through onSaveInstanceState.
 */
package pl.com.norveno.android.libs.commons.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.com.norveno.android.libs.commons.R;
import pl.com.norveno.android.libs.commons.io.FileHelper;

public class IntentPicker extends DialogFragment implements
		NewFilePickerDialog.NewOnFilePickedListener {

	public static final String TAG = IntentPicker.class.getSimpleName();
	/**
	 * Argument key for the MIME type; when absent, "application/zip" is used.
	 */
	public static final String FILE_MIME_TYPE = "fileMimePicker";
	/**
	 * Converted to pixels with the screen density in getView.
	 */
	private static final float COMPOUND_DRAWABLE_PADDING_DIP = 8f;
	public static final String FILE_URI_KEY = "fileUriKey";
	public static final String SUCCESS_MSG_KEY = "successMsgKey";
	/**
	 * Set only when saving is chosen and read in onFilePicked, so it is kept in the saved state
	 * across recreation.
	 */
	private String zipFilePath;
	private String successMsg;
	private List<ResolveInfo> resolved;
	private String fileMimeType = "application/zip";
	private static final String ZIP_FILE_PATH_KEY = "zipFilePath";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		// Arguments must be set before showing; getArguments returning null would fail here.
		final String zipPath = arguments.getString(FILE_URI_KEY);
		fileMimeType = arguments.getString(FILE_MIME_TYPE, "application/zip");
		List<IntentItem> items = new ArrayList<IntentItem>();
		items.add(new IntentItem(getResources().getDrawable(
				R.drawable.btn_save_with_background),
				getString(R.string.intent_picker_save_on_device)));
		// The order of this list fixes which activity each row after the first starts.
		resolved = prepareIntents(zipPath, fileMimeType);
		if (resolved != null && resolved.size() > 0) {
			for (ResolveInfo info : resolved) {
				items.add(new IntentItem(info.loadIcon(getActivity()
						.getPackageManager()), info.loadLabel(getActivity()
						.getPackageManager())));
			}
		}
		final ItemsAdapter itemsAdapter = new ItemsAdapter(getActivity(), items);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final ListView list = new ListView(getActivity());
		list.setAdapter(itemsAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int which,
					long id) {
				// Row 0 opens the folder picker and keeps this dialog open until onFilePicked
				// dismisses it. Other rows are shifted by one, so row 3 starts resolved.get(2).
				if (which == 0) {
					saveToFile(zipPath);
				} else {
					handleClick(which - 1, zipPath);
					dismiss();
				}
			}
		});
		builder.setView(list);
		// After recreation the saved path is restored so onFilePicked still works; the message
		// falls back from state to arguments to the default string.
		if (savedInstanceState != null) {
			zipFilePath = savedInstanceState.getString(ZIP_FILE_PATH_KEY, null);
			successMsg = savedInstanceState.getString(
					SUCCESS_MSG_KEY,
					getString(R.string.intent_picker_save_on_device_success));
		} else {
			successMsg = getArguments().getString(
					SUCCESS_MSG_KEY,
					getString(R.string.intent_picker_save_on_device_success));
		}
		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (zipFilePath != null) {
			outState.putString(ZIP_FILE_PATH_KEY, zipFilePath);
		}
		if (successMsg != null) {
			outState.putString(SUCCESS_MSG_KEY, successMsg);
		}
		super.onSaveInstanceState(outState);
	}

	private List<ResolveInfo> prepareIntents(String zipFilePath, String mime) {
		Uri zipUri = Uri.fromFile(new File(zipFilePath));
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, zipUri);
		intent.setType(mime);
		final PackageManager mgr = getActivity().getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that accept the default category, since the
		// intent started later is implicit apart from its set class name.
		return new ArrayList<ResolveInfo>(mgr.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY));
	}

	private void saveToFile(String zipFilePath) {
		// Stored before the picker is shown because onFilePicked reads the path after the folder
		// is chosen.
		this.zipFilePath = zipFilePath;
		NewFilePickerDialog filePickerDialog = new NewFilePickerDialog();
		Bundle bundle = new Bundle(1);
		bundle.putInt(NewFilePickerDialog.PICKER_TYPE, NewFilePickerDialog.PICKER_TYPE_SAVE_TO_FOLDER);
		filePickerDialog.setArguments(bundle);
		filePickerDialog.show(getActivity().getFragmentManager(),
				"pickerDialog");
	}

	public void showFileDuplicateDialog(final File zipFile, final File file) {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.warning)
				.setMessage(R.string.intent_picker_save_on_device_failed_duplicate)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The existing destination is removed before the move. A missing source
						// skips the move but still toasts success and dismisses. An IOException is
						// only logged and the dialog stays open.
						file.delete();
						try {
							if (zipFile.exists()) {
								FileHelper.move(new File(zipFile
										.getAbsolutePath()), file);
							}
							Toast.makeText(getActivity(), successMsg,
									Toast.LENGTH_SHORT).show();
							dismiss();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining reopens the folder picker so another folder can be chosen.
						saveToFile(zipFile.getAbsolutePath());
					}
				}).show();

	}

	private void handleClick(int item, String zipFilePath) {
		Uri zipUri = Uri.fromFile(new File(zipFilePath));
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, zipUri);
		intent.setType(fileMimeType);
		ResolveInfo resolveInfo = resolved.get(item);
		// Naming the component sends the intent straight to the chosen activity rather than
		// showing a system chooser.
		intent.setClassName(resolveInfo.activityInfo.packageName,
				resolveInfo.activityInfo.name);
		getActivity().startActivity(intent);
	}

	private class ItemsAdapter extends ArrayAdapter<IntentItem> {

		private final int drawableDimension;

		public ItemsAdapter(final Context context,
				final List<IntentItem> actionItems) {
			super(context, android.R.layout.select_dialog_item,
					android.R.id.text1, actionItems);
			drawableDimension = (int) context.getResources().getDimension(
					R.dimen.button_size_forced_small);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View v = super.getView(position, convertView, parent);
			final TextView tv = (TextView) v.findViewById(android.R.id.text1);
			IntentItem actionItem = getItem(position);
			// setCompoundDrawables draws using the drawable's bounds, so they are set to a fixed
			// square first.
			actionItem.icon.setBounds(0, 0, drawableDimension,
					drawableDimension);
			tv.setCompoundDrawables(actionItem.icon, null, null, null);
			tv.setText(actionItem.label);
			// Rounds dp to pixels: 8 dp at density 1.5 gives 12 + 0.5, truncated to 12 px.
			int drawablePadding = (int) (COMPOUND_DRAWABLE_PADDING_DIP
					* getResources().getDisplayMetrics().density + 0.5f);
			tv.setCompoundDrawablePadding(drawablePadding);
			return v;
		}
	}

	private class IntentItem {
		public final Drawable icon;
		public final CharSequence label;

		public IntentItem(Drawable icon, CharSequence label) {
			this.icon = icon;
			this.label = label;
		}
	}

	@Override
	public void onFilePicked(File selectedFile) {
		try {
			// The destination is the chosen folder plus the source's name: "/sdcard/tmp/a.zip"
			// into "/sdcard/Docs" gives "/sdcard/Docs/a.zip". An existing file at that path asks
			// before replacing it. Picking the source's own folder skips the question and goes to
			// the move branch.
			File destinationFile = new File(selectedFile, new File(zipFilePath)
					.getName());
			if (destinationFile.exists()
					&& !destinationFile.getAbsolutePath().equals(zipFilePath)) {
				showFileDuplicateDialog(new File(zipFilePath), destinationFile);
			} else {
				FileHelper
						.move(new File(zipFilePath), destinationFile);
				Toast.makeText(getActivity(), successMsg, Toast.LENGTH_SHORT)
						.show();
				dismiss();
			}
		} catch (IOException e) {
			// A failed move shows the failure toast and leaves this dialog open for another try.
			e.printStackTrace();
			Toast.makeText(getActivity(),
					R.string.intent_picker_save_on_device_failed,
					Toast.LENGTH_LONG).show();
		}
	}
}
