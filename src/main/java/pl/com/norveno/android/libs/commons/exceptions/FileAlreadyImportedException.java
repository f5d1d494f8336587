/*
 * Checked exception whose message is a localized already-exists string from the given Context, a
 * space, then the caller's message.
 */
package pl.com.norveno.android.libs.commons.exceptions;

import android.content.Context;

import pl.com.norveno.android.libs.commons.R;

public class FileAlreadyImportedException extends Exception {

    private static final long serialVersionUID = 3552697773633971626L;

    public FileAlreadyImportedException(Context ctx, String message) {
        super(ctx.getString(R.string.layer_already_exists) + " " + message);
    }

}
