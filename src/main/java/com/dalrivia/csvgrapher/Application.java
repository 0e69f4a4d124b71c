package com.dalrivia.csvgrapher;

import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;
import com.dalrivia.csvgrapher.csv.jni.CSVParser;
import com.dalrivia.libs.base.utils.AndroidContext;

/**
 * Registers the application context before anything else so later code, such as
 * CSVParser.getColumnName, can reach it.
 */
public class Application extends android.app.Application {
    public static final boolean isDebug = true;

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidContext.setContext(getApplicationContext());
        AndroidContext.setApplication(this);
        // touching CSVParser loads the native library

        CSVParser.nop();

        // touch AsyncTask from the main thread so it is initialised here
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

            }
        });

        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

    }
}
