/*
 * Hands out integer request codes that stay fixed for each key across runs. A key is built from
 * the given strings and class names and looked up in a map, and a key seen for the first time
 * takes the next number. The whole object is then written with Java serialization to a file in the
 * app cache directory. The single instance is created on first use and filled from that file.
 */
package com.dalrivia.libs.base.eventactivity;

import com.dalrivia.libs.base.utils.AndroidContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;

public class RequestCodes implements Serializable {
    /**
     * Starts at 1, so the first new key receives 2.
     */
    int mLastCode = 1;
    HashMap<String, Integer>mMap = new HashMap<>();

    static RequestCodes mInstance;

    private RequestCodes() {
    }

    public static RequestCodes instance() {
        if (mInstance == null) {
            mInstance = new RequestCodes();

            // If the file is missing or unreadable, load prints the error and the instance keeps
            // its starting state.
            mInstance.load();
        }

        return mInstance;
    }

    public String getKey(Object ... objects) {
        StringBuilder builder = new StringBuilder();

        // Strings add themselves, classes add their canonical name and other objects add their
        // class's name, with nothing between the parts: code("pick", Foo.class) uses "pick"
        // followed by Foo's canonical name.
        for (int i = 0; i < objects.length; i++) {
            Object cur = objects[i];

            if (cur instanceof String) {
                builder.append((String) cur);
            } else if (cur instanceof Class) {
                // A class without a canonical name, such as an anonymous one, gives null, which
                // the builder appends as the text null.
                String str = ((Class) cur).getCanonicalName();

                builder.append(str);
            } else {
                builder.append(cur.getClass().getCanonicalName());
            }
        }

        return builder.toString();
    }

    /**
     * The same key always returns the same code; a new key takes the next number, and the mapping
     * is saved.
     */
    public int code(Object ... objects) {
        String key = getKey(objects);
        int code = 0;

        if (mMap.containsKey(key)) {
            code = mMap.get(key);
        } else {
            mLastCode += 1;

            mMap.put(key, mLastCode);
            // Each new key rewrites the whole file so that the mapping survives a restart.
            save();

            code = mLastCode;
        }

        return code;
    }

    public static int codeUsing(Object ... objects) {
        return instance().code(objects);
    }

    File file() {
        File parent = AndroidContext.getContext().getCacheDir();
        String filename = "requestcodes";

        File file = new File(parent, filename);

        return file;
    }

    void load() {
        FileInputStream fileIn = null;
        ObjectInputStream objIn = null;

        try {
            fileIn = new FileInputStream(file());

            objIn = new ObjectInputStream(fileIn);

            RequestCodes rc = (RequestCodes) objIn.readObject();

            set(rc);

            // Dropping the loaded copy's map keeps its finalize from saving it back over the file.
            rc.clear();
        } catch (IOException error) {
            error.printStackTrace();
        } catch (ClassNotFoundException error) {
            error.printStackTrace();
        } catch (ClassCastException error) {
            error.printStackTrace();
        } finally {
            IOUtils.closeQuietly(objIn);
            IOUtils.closeQuietly(fileIn);
        }
    }

    void save() {
        FileOutputStream fileOut = null;
        ObjectOutputStream objOut = null;

        try {
            fileOut = new FileOutputStream(file());

            objOut = new ObjectOutputStream(fileOut);

            objOut.writeObject(this);

            objOut.close();
        } catch (IOException error) {
            error.printStackTrace();
        } finally {
            IOUtils.closeQuietly(objOut);
            IOUtils.closeQuietly(fileOut);
        }
    }

    void set(RequestCodes from) {
        // Takes over the loaded map itself rather than copying it.
        mLastCode = from.mLastCode;
        mMap = from.mMap;
    }

    void clear() {
        mMap = null;
    }

    /**
     * Saves again when the object is collected, but only while it still holds a map.
     */
    @Override
    public void finalize() {
        if (mMap != null) {
            save();
        }
    }
}
