// Replacement for aFileChooser's FileUtils, which is not served: the one call the app makes.
package com.ipaulpro.afilechooser.utils;

import android.content.Intent;

public class FileUtils {
    /** An ACTION_GET_CONTENT intent for a file of any type that can be opened as a stream. */
    public static Intent createGetContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }
}
