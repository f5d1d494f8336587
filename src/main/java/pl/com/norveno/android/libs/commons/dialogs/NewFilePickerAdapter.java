/*
 * Shows a folder's entries in a file picker list: folders, plus the plain files that pass an
 * extension filter. Folders come first, then everything is ordered by name without regard to case.
 * addAll filters each incoming batch, sorts it and hands it to ArrayAdapter. getView then binds
 * each File to a recycled row, hiding size and date for folders and choosing an icon by extension.
 * The extension list and the listFiles flag are fixed at construction, and together they decide
 * which plain files survive.
 */
package pl.com.norveno.android.libs.commons.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pl.com.norveno.android.libs.commons.R;

public class NewFilePickerAdapter extends ArrayAdapter<File> {

    private static final int RESOURCE_ID = R.layout.list_item_file_picker;

    private static final String BYTES_SUFFIX = "B";
    private static final String KBYTES_SUFFIX = "KB";
    private static final String MBYTES_SUFFIX = "MB";
    private static final String DATE_FORMAT = "dd.MM.yyyy  HH:mm";

    private static final int DEFAULT_FILE_ICON = R.drawable.file_icon_default;
    private static final int FOLDER_ICON = R.drawable.file_icon_folder;
    /**
     * Keys are lowercase and lookups lowercase the extension with Locale.ENGLISH, so "ZIP" and
     * "zip" share an icon, as do tif and tiff.
     */
    private static final Map<String, Integer> FILE_ICON_MAP = new HashMap<>(6);
    /**
     * Binary units, used for both the bytes-to-KB and the KB-to-MB step.
     */
    private static final long BYTES_IN_KB = 1024;

    static {
        FILE_ICON_MAP.put("zip", R.drawable.file_icon_zip);
        FILE_ICON_MAP.put("shp", R.drawable.file_icon_shp);
        FILE_ICON_MAP.put("tif", R.drawable.file_icon_tif);
        FILE_ICON_MAP.put("tiff", R.drawable.file_icon_tif);
        FILE_ICON_MAP.put("mlas", R.drawable.file_icon_mlas);
        FILE_ICON_MAP.put("dxf", R.drawable.file_icon_dxf);
    }

    private final List<String> extensions;
    private final LayoutInflater inflater;
    /**
     * When false, only directories pass filtering, whatever the extension list holds.
     */
    private final boolean listFiles;
    private final DateFormat dateFormat;

    public NewFilePickerAdapter(Context context, String[] extensions, boolean listFiles) {
        super(context, RESOURCE_ID);
        this.listFiles = listFiles;
        this.inflater = LayoutInflater.from(context);
        // A null array becomes an empty list, which means no extension filter when listFiles is
        // true.
        this.extensions = extensions == null ? new ArrayList<String>() : Arrays.asList(extensions);
        this.dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
    }


    /**
     * One decimal digit with the default locale's separator, so some locales show "14,3" instead
     * of "14.3".
     */
    private String toFloatString(double val) {
        return String.format(Locale.getDefault(), "%.1f", val);
    }

    /**
     * Returns given size as a human readable String.
     *
     * @param size file size
     * @return e.g. "14.3KB"
     */
    private String getSizeInHumanReadableSize(long size) {
        String text;
        // Example: 500 gives "500.0B"; 14643 / 1024 = 14.29 gives "14.3KB"; 5242880 gives 5120 KB,
        // which is 1024 or more, so it is divided again to "5.0MB". There is no larger unit, so 2
        // GB shows as "2048.0MB".
        if (size < BYTES_IN_KB) {
            text = toFloatString(size) + BYTES_SUFFIX;
        } else {
            double newSize = size / (double) BYTES_IN_KB;
            if (newSize < BYTES_IN_KB) {
                text = toFloatString(newSize) + KBYTES_SUFFIX;
            } else {
                newSize /= BYTES_IN_KB;
                text = toFloatString(newSize) + MBYTES_SUFFIX;
            }
        }
        return text;
    }


    /**
     * Only the incoming batch is filtered and sorted before it is appended; entries already in the
     * adapter are not re-sorted against it, so the caller clears the adapter before each full
     * listing.
     */
    @Override
    public void addAll(File... items) {
        List<File> fileList = new ArrayList<>(Arrays.asList(items));
        fileList = filterFilesByExtension(fileList);
        Collections.sort(fileList, new FileTypeComparator());
        super.addAll(fileList);
    }

    /**
     * Directories are always kept. A plain file is kept only when listFiles is true and either the
     * list is empty or the text after the last dot matches an entry, ignoring case. For example,
     * "a.tar.gz" is matched against "gz", and a name with no dot is dropped when a filter is set.
     */
    private List<File> filterFilesByExtension(List<File> fileList) {
        List<File> filtered = new ArrayList<>(fileList.size());

        for (File file : fileList) {
            if (file.isDirectory()) {
                filtered.add(file);
                continue;
            }

            if (extensions.isEmpty() && listFiles) {
                filtered.add(file);
                continue;
            }

            if (listFiles) {
                String extension = null;
                int extensionPos = file.getName().lastIndexOf(".");
                if (extensionPos > -1) {
                    extension = file.getName().substring(extensionPos + 1);
                }

                if (extension != null) {
                    for (String filterExtension : extensions) {
                        if (filterExtension.equalsIgnoreCase(extension)) {
                            filtered.add(file);
                            break;
                        }
                    }
                }
            }
        }

        return filtered;
    }

    /**
     * Uses the view-holder pattern: a row is inflated once, its child views are cached in its tag,
     * and a recycled convertView reuses them. Every shown field must be reset on each bind,
     * because a recycled row may last have shown another kind of entry.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(RESOURCE_ID, parent, false);

            holder = new ViewHolder();
            holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            holder.itemSize = (TextView) convertView.findViewById(R.id.item_size);
            holder.itemDate = (TextView) convertView.findViewById(R.id.item_date);
            holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.fileAttrs = convertView.findViewById(R.id.item_file_attrs);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        File item = getItem(position);
        holder.itemName.setText(item.getName());
        if (item.isDirectory()) {
            // Hiding the whole attribute container is what keeps a recycled file row's stale size
            // and date out of sight, since they are not cleared here.
            holder.fileAttrs.setVisibility(View.GONE);
            holder.itemIcon.setImageResource(FOLDER_ICON);
        } else {
            holder.fileAttrs.setVisibility(View.VISIBLE);
            holder.itemIcon.setImageResource(getFileIcon(item));
            holder.itemSize.setText(getSizeInHumanReadableSize(item.length()));
            // File.lastModified returns epoch milliseconds, or 0 when unknown, which shows the
            // epoch date; DateFormat.format accepts the Long as a Number.
            holder.itemDate.setText(dateFormat.format(item.lastModified()));
        }

        return convertView;
    }

    /**
     * Takes the text after the last dot, as the filter does; a name with no dot, or an extension
     * missing from the map, falls back to the default icon.
     */
    private int getFileIcon(File file) {
        int icon;
        String extension = null;
        int extensionPos = file.getName().lastIndexOf(".");
        if (extensionPos > -1) {
            extension = file.getName().substring(extensionPos + 1);
        }
        if (extension != null) {
            Integer iconId = FILE_ICON_MAP.get(extension.toLowerCase(Locale.ENGLISH));
            icon = iconId == null ? DEFAULT_FILE_ICON : iconId;
        } else {
            icon = DEFAULT_FILE_ICON;
        }
        return icon;
    }

    private class ViewHolder {
        private TextView itemName;
        private TextView itemSize;
        private TextView itemDate;
        private ImageView itemIcon;
        private View fileAttrs;
    }

    /**
     * Directories sort before files; two entries of the same kind are ordered by name, ignoring
     * case. An entry that is neither a file nor a directory is compared only by name.
     */
    private class FileTypeComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            return file1.isDirectory() && file2.isFile() ? -1 :
                    (file1.isFile() && file2.isDirectory() ? 1 : String.CASE_INSENSITIVE_ORDER.compare(file1.getName(), file2.getName()));
        }
    }

}
