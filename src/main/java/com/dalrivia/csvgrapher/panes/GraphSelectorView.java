/*
 * A pane that lets the user pick a CSV file, choose its separator, and tick one X column and one
 * or more Y columns, then hands the prepared series to a Delegate. The chooser is started through
 * the activity passed to eventActivity, and its result comes back as activityResult on that
 * activity's bus. From there loadFile converts the file to UTF-8 in the background, builds a
 * CSVAnalyser, and updateDelimiter starts parseInBG, which fills the X radio list and the Y toggle
 * list on the main thread. updateGraph builds one CSVXYData per Y column in the background and
 * calls the delegate on the main thread. A lazily created ProgressLock overlay shows progress from
 * the conversion stream and from a poller that samples the parser every 20 ms.
 */
package com.dalrivia.csvgrapher.panes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.stackoverflow.answer.UnicodeBOMInputStream;
import com.dalrivia.csvgrapher.R;
import com.dalrivia.csvgrapher.csv.CSVAnalyser;
import com.dalrivia.csvgrapher.csv.CSVXYData;
import com.dalrivia.csvgrapher.csv.jni.CSVParser;
import com.dalrivia.csvgrapher.graph.XYData;
import com.dalrivia.csvgrapher.net.InputStreamInfo;
import com.dalrivia.csvgrapher.streams.ProgressInputStream;
import com.dalrivia.csvgrapher.widget.NameView;
import com.dalrivia.libs.base.eventactivity.EventActivity;
import com.dalrivia.libs.base.eventactivity.EventActivityTypes;
import com.dalrivia.libs.base.eventactivity.NeedsEventActivity;
import com.dalrivia.libs.base.eventactivity.RequestCodes;
import com.dalrivia.libs.base.events.EventBus;
import com.dalrivia.libs.base.progress.ProgressEvent;
import com.dalrivia.libs.base.progress.ProgressListener;
import com.dalrivia.libs.base.thread.ExecutorHelper;
import com.dalrivia.libs.base.utils.AdmobUtils;
import com.dalrivia.libs.base.utils.DialogUtils;
import com.dalrivia.libs.base.utils.ViewUtils;
import com.dalrivia.libs.base.widget.ProgressLock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

/**
 * mAnalyser and mParser are replaced for each loaded file and read by both background and
 * main-thread tasks. updateGraph needs mParser to hold finished parse data; beginParsing disables
 * the graph button until a parse is done and a selection exists.
 */
public class GraphSelectorView extends FrameLayout implements NeedsEventActivity {
    private static final String TAG = "GraphSelectorView";
    TextView mFileText;
    Button mSeparatorBtn;
    Button mGraphItBtn;
    LinearLayout mXChoices;
    LinearLayout mYChoices;
    Activity mActivity;
    CSVAnalyser mAnalyser; // one for the current file
    CSVParser mParser; // one for the current file
    /**
     * Set in parseInBG and reset to null on the main thread once parsing ends or fails.
     */
    CSVParserPoller mParserPoller;
    /**
     * Receives one XYData per selected Y column, with each series' name at the same index in the
     * parallel array.
     */
    public interface Delegate {
        void dataDidSelect(XYData[] datas, String names[]);
    }
    public GraphSelectorView(Context context) {
        this(context, null, 0);
    }

    public GraphSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both other constructors funnel here, passing null attributes and style 0, so init always
     * runs.
     */
    public GraphSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    /**
     * Must be set before a graph is built, because updateGraph's main-thread callback calls it
     * without a null check.
     */
    public Delegate delegate;
    /**
     * Sentinel returned by getColumnSelected when no X view is checked; real choice numbers are -1
     * for the row-number entry and 0 upward for columns.
     */
    private static final int NOT_FOUND = 0x00ffffff;
    private void init() {
        LayoutInflater layoutInflater = ViewUtils.layoutInflater(this);
        layoutInflater.inflate(R.layout.view_graphselector, this);
        // In the layout editor only the inflated layout is shown, with the ad area painted green;
        // no listeners or view fields are set up.
        if (isInEditMode()) {
            View adViewContainer = this.findViewById(R.id.adViewContainer);
            adViewContainer.setBackgroundColor(Color.GREEN);
            return;
        }
        Button btn = (Button) this.findViewById(R.id.chooseBtn);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                newFile();
            }
        });
        mSeparatorBtn = (Button) this.findViewById(R.id.separatorBtn);
        mSeparatorBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSeparator();
            }
        });
        mGraphItBtn = (Button) this.findViewById(R.id.updateBtn);
        mGraphItBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateGraph();
            }
        });
        // Both buttons start disabled because there is no analyser or parsed data until a file
        // loads.
        mGraphItBtn.setEnabled(false);
        mFileText = (TextView) this.findViewById(R.id.currentFileText);
        mSeparatorBtn.setEnabled(false);
        mXChoices = (LinearLayout) this.findViewById(R.id.for_x_choices);
        mYChoices = (LinearLayout) this.findViewById(R.id.for_y_choices);
    }
    private void newFile() {
        Log.d(TAG, "new file clicked");
        // Create the ACTION_GET_CONTENT Intent
        Intent getContentIntent = FileUtils.createGetContentIntent();
        Intent intent = Intent.createChooser(getContentIntent, "Select a file");
        // activityResult compares against the same codeUsing(this) value to pick out this view's
        // result. mActivity must already be set by eventActivity, otherwise this throws a
        // NullPointerException.
        mActivity.startActivityForResult(intent, RequestCodes.codeUsing(this));
    }
    /**
     * Does nothing until a file has been analysed. Each possible delimiter is listed by name with
     * the current one preselected; selected stays -1, meaning no item is checked, if the current
     * delimiter is not among them.
     */
    private void selectSeparator() {
        if (mAnalyser != null) {
            char[] delimiters = mAnalyser.getPosibleDelimiters();
            CharSequence[] items = new CharSequence[delimiters.length];
            int selected = -1;
            char currentDelimiter = mAnalyser.getDelimiter();
            for (int i = 0; i < items.length; i++) {
                if (currentDelimiter == delimiters[i]) {
                    selected = i;
                }
                items[i] = CSVAnalyser.getDelimiterName(delimiters[i]);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle("Pick a separator");
            builder.setSingleChoiceItems(items, selected,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // The clicked index is mapped back through a fresh
                            // getPosibleDelimiters call, so it relies on that call returning the
                            // same order used to build the items.
                            setDelimiter(mAnalyser.getPosibleDelimiters()[item]);
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    /**
     * Picking the delimiter already in use returns without reparsing.
     */
    private void setDelimiter(char delimiter) {
        if (mAnalyser.getDelimiter() != delimiter) {
            mAnalyser.setDelimiter(delimiter);
            updateDelimiter();
        }
    }
    /**
     * Updates the button label and reparses the whole file with the analyser's current delimiter;
     * it touches a view, so it is called on the main thread.
     */
    private void updateDelimiter() {
        mSeparatorBtn.setText(mAnalyser.getDelimiterName());
        beginParsing();
    }
    /**
     * Arrives only after eventActivity registers this view; a cancelled chooser or another request
     * code is ignored.
     */
    @Subscribe
    public void activityResult(EventActivityTypes.OnActivityResult event) {
        if (event.requestCode == RequestCodes.codeUsing(this) && event.resultCode == Activity.RESULT_OK) {
            loadFile(event.data.getData());

        }
    }
    /**
     * Returns null when the URI cannot be opened or reading fails. A stream without a BOM is
     * assumed to be UTF-8. If the stream is UTF-8 and InputStreamInfo does not ask for a copy, the
     * URI's own path is returned. Otherwise the decoded text is written to tmp.csv in the app's
     * files directory. Reads the whole stream, so it is called from a background thread.
     */
    public File convertToUTF8(Uri contentUri) {
        File file = null;
        InputStreamReader reader = null;
        FileOutputStream fileOutputStream = null;
        try {
            InputStreamInfo info = new InputStreamInfo();
            if (info.open(contentUri)) {
                file = new File(getContext().getFilesDir(), "tmp.csv");
                try {
                    ProgressInputStream in = new ProgressInputStream(info.inputStream, info.totalBytes);
                    // The overlay follows bytes consumed from the raw stream during conversion.
                    mProgressLock.subscribeTo(in.eventBus());
                    mProgressLock.setMessage("converting to UTF8 ...");

                    UnicodeBOMInputStream ubis = new UnicodeBOMInputStream(in);
                    UnicodeBOMInputStream.BOM bom = ubis.getBOM();
                    // Skipping the BOM keeps its bytes out of the decoded text, so the copy does
                    // not start with a marker character.
                    ubis.skipBOM();
                    if (bom == UnicodeBOMInputStream.BOM.NONE) {
                        // For example, a plain ASCII file with no BOM counts as UTF-8 here and,
                        // unless a copy is required, takes the no-copy branch.
                        bom = UnicodeBOMInputStream.BOM.UTF_8;
                    }
                    if (bom != UnicodeBOMInputStream.BOM.UTF_8 || info.shouldMakeCopy) {
                        // The BOM's string form is used as the charset name. If Java does not know
                        // that name, the constructor throws UnsupportedEncodingException, which is
                        // caught below as an IOException.
                        reader = new InputStreamReader(ubis,
                                bom.toString());
                        // Opening the output truncates any earlier tmp.csv. IOUtils.copy from a
                        // Reader with no charset then encodes with the platform default, which on
                        // Android is UTF-8.
                        fileOutputStream = new FileOutputStream(file);
                        // if there is a BOM, this will end up with charset=UTF-8
                        IOUtils.copy(reader, fileOutputStream);
                        fileOutputStream.close();
                        reader.close();
                    } else {
                        ubis.close();
                        // No copy is made: the stream opened to detect the BOM is closed, and the
                        // URI's path is used directly as the file path, which the parser later
                        // opens by name.
                        file = new File(contentUri.getPath());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    file = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    // The reader, which would close the source, may not have been made yet.
                    IOUtils.closeQuietly(info.inputStream);
                    file = null;
                }
            }
        } finally {
            // Repeated here so streams left open by an exception are still released; closeQuietly
            // ignores null.
            IOUtils.closeQuietly(fileOutputStream);
            IOUtils.closeQuietly(reader); // don't forget this!
        }
        return file;
    }
    /**
     * Shows the overlay, converts the file and creates the new analyser on a background thread. It
     * then switches to the main thread to show the path, enable the separator button and start
     * parsing. On failure it requests an error dialog and hides the overlay.
     */
    public void loadFile(final Uri uriToLoad) {
        showProgress(true);
        ExecutorHelper.postBackground(new Runnable() {
            @Override
            public void run() {
                final File file = convertToUTF8(uriToLoad);
                if (file == null) {
                    DialogUtils.showOk(getContext(), "error", "There was an error reading the file");
                    showProgress(false);
                } else {
                    // Replacing mAnalyser before parsing starts means later separator changes and
                    // parses use this file.
                    mAnalyser = new CSVAnalyser(file.getAbsolutePath());
                    ExecutorHelper.postMain(new Runnable() {
                        @Override
                        public void run() {
                            mFileText.setText(file.getAbsolutePath());
                            mSeparatorBtn.setEnabled(true);
                            updateDelimiter();
                        }
                    });
                }
            }
        });
    }
    /**
     * Graphing is disabled while the parse runs, so selections from the previous parse cannot be
     * graphed. mAnalyser must be non-null, and loadFile sets it before calling updateDelimiter.
     */
    private void beginParsing() {
        mGraphItBtn.setEnabled(false);
        showProgress(true);
        ExecutorHelper.postBackground(new Runnable() {
            @Override
            public void run() {
                parseInBG(mAnalyser.getFileName());
            }
        });
    }
    /**
     * X rows are radio-style, so a click only sets them checked; Y rows toggle. choiceNumber
     * carries the column index back to the selection getters. Each click enables the graph button
     * once an X and at least one Y are checked; unchecking does not disable it again, and
     * updateGraph rechecks the selection.
     */
    private void addChoice(ViewGroup group, String columnName, int choiceNumber, final boolean radio) {
        final NameView view = new NameView(getContext());
        view.setText(columnName);
        view.choiceNumber = choiceNumber;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        group.addView(view);
        view.useRadio(radio);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (radio) {
                    view.setChecked(true);
                } else {
                    view.setChecked(!view.isChecked());
                }
                if (getXColumn() != NOT_FOUND && getYColumn() != null) {
                    mGraphItBtn.setEnabled(true);
                }
            }

        });
    }
    /**
     * Each column goes into both lists with the same choice number, so X and Y selections share
     * one index space.
     */
    private void addChoice(String columnName, int choiceNumber) {
        addChoice(mXChoices, columnName, choiceNumber, true);
        addChoice(mYChoices, columnName, choiceNumber, false);
    }
    /**
     * Runs on a background thread. It creates a parser with the current delimiter and starts the
     * poller so the overlay samples progress while the blocking parse call runs. It then posts
     * main-thread tasks that clear both lists, add the row-number entry, add one entry per column,
     * and finally hide the overlay and stop the poller. Posting them in this order ensures the
     * lists are cleared before new entries go in.
     */
    public void parseInBG(final String file) {
        mProgressLock.setMessage("Parsing ...");
        mParser = new CSVParser(file, mAnalyser.getDelimiter());
        try {
            mParserPoller = new CSVParserPoller(mParser);
            mParserPoller.postTo = this;
            // begin schedules polling through this view's postDelayed, so sampling happens on the
            // main thread while parse blocks this thread.
            mParserPoller.begin();
            mProgressLock.subscribeTo(mParserPoller.eventBus());
            Log.d(TAG, "parsing ...");
            mParser.parse();
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            DialogUtils.showOk(getContext(), "error", e.getMessage());
            ExecutorHelper.postMain(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    // Same teardown as the success path, so the next parse creates a fresh poller.
                    mParserPoller.end();
                    mParserPoller = null;
                }
            });
            return;
        }
        Log.d(TAG, "done parsing");

        // Column count and names are read here on the background thread; only view changes are
        // posted.
        final int N = mParser.getNumCols();
        ExecutorHelper.postMain(new Runnable() {
            @Override
            public void run() {
                mXChoices.removeAllViews();
                mYChoices.removeAllViews();
            }
        });
        Log.d(TAG, "there are " + N + " columns");
        ExecutorHelper.postMain(new Runnable() {
            @Override
            public void run() {
                addChoice(getContext().getString(R.string.row_number), -1);
            }
        });
        // n and name are captured per iteration, so each posted task adds its own column; with 3
        // columns the posts add choices -1, 0, 1, 2 in that order.
        for (int i = 0; i < N; i++) {
            final int n = i;
            final String name = mParser.getColumnName(n);
            ExecutorHelper.postMain(new Runnable() {
                @Override
                public void run() {
                    addChoice(name, n);
                }
            });
        }
        Log.d(TAG, "done adding ..");
        ExecutorHelper.postMain(new Runnable() {
            @Override
            public void run() {
                showProgress(false);
                // A poll that is already scheduled sees mPolling false and returns without
                // re-posting.
                mParserPoller.end();
                mParserPoller = null;
            }
        });
    }

    /**
     * Returns the choice number of the first checked NameView in child order, or NOT_FOUND when
     * none is checked; children that are not NameViews are skipped.
     */
    private int getColumnSelected(LinearLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof NameView) {
                NameView nv = (NameView) v;
                if (nv.isChecked()) {
                    return nv.choiceNumber;
                }
            }
        }
        return NOT_FOUND;
    }
    /**
     * Returns null rather than an empty array when nothing is checked, and callers test for that.
     * For example, Y rows -1, 0, 1 with 0 and 1 checked yield {0, 1}.
     */
    private int[] getColumnsSelected(LinearLayout layout) {
        ArrayList<Integer> selected = new ArrayList<Integer>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof NameView) {
                NameView nv = (NameView) v;
                if (nv.isChecked()) {
                    selected.add(nv.choiceNumber);
                }
            }
        }
        int[] ret = null;
        if (selected.size() == 0) {
            return null;
        } else {
            ret = new int[selected.size()];
            for (int i = 0; i < selected.size(); i++) {
                ret[i] = selected.get(i);
            }
        }
        return ret;
    }
    private int getXColumn() {
        return getColumnSelected(mXChoices);
    }
    private int[] getYColumn() {
        return getColumnsSelected(mYChoices);
    }
    /**
     * Can be called from any thread: off the main thread it re-posts itself. The overlay is
     * created on first use, sized to fill this view, and raised to the front on every call.
     */
    private void showProgress(final boolean show) {
        if (!ExecutorHelper.isMainThread()) {
            ExecutorHelper.postMain(new Runnable() {
                @Override
                public void run() {
                    showProgress(show);
                }
            });
        } else {
            if (mProgressLock == null) {
                mProgressLock = new ProgressLock(this.getContext());
                addView(mProgressLock);
                mProgressLock.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                mProgressLock.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            mProgressLock.setVisibility(show? VISIBLE:GONE);
            mProgressLock.bringToFront();
        }
    }
    /**
     * Walks up the parent chain until a SlidingPaneLayout is found, returning null if a parent
     * that is not a ViewGroup comes first.
     */
    private SlidingPaneLayout paneLayout() {
        ViewGroup parent = this;
        Class matchClazz = SlidingPaneLayout.class;
        try {
            do {
                parent = (ViewGroup) parent.getParent();
            } while (!(matchClazz.isInstance(parent)));
        } catch (ClassCastException e) {
            return null;
        }
        return (SlidingPaneLayout) parent;
    }
    /**
     * Created lazily by showProgress and reused afterwards; background tasks set its message and
     * progress directly.
     */
    ProgressLock mProgressLock;
    /**
     * Checks the selection on the main thread and returns false, after an error dialog, if X or Y
     * is missing. Otherwise it returns true at once while a background task prepares one series
     * per Y column from mParser. The series are then delivered to the delegate on the main thread.
     */
    private boolean updateGraph() {
        final int xC = getXColumn();
        final int[] yC = getYColumn();
        boolean ret;
        if (xC == NOT_FOUND) {
            ret = false;
            DialogUtils.showOk(getContext(), getContext().getString(R.string.error), "Select an X column");
        } else if (yC == null) {
            ret = false;
            DialogUtils.showOk(getContext(), getContext().getString(R.string.error), "Select an y column");
        } else {
            ret = true;
            showProgress(true);
            ExecutorHelper.postBackground(new Runnable() {
                @Override
                public void run() {
                    mProgressLock.setMessage("optimizing for display/browsing ...");
                    final CSVXYData datas[] = new CSVXYData[yC.length];
                    final String[] dataNames = new String[yC.length];
                    for (int i = 0; i < datas.length; i++) {
                        final CSVXYData data = new CSVXYData(mParser, xC, yC[i]);
                        final int curTask = i;
                        data.prepare(new ProgressListener() {
                            @Override
                            public void progressDidChange(ProgressEvent progressEvent) {
                                final double x = progressEvent.progress();
                                // The series index is added to each reported value and the series
                                // count is used as the total; for example, 0.5 reported by the
                                // second of three series (curTask 1) becomes 1.5 out of 3.
                                double progress = x + curTask;
                                ProgressEvent newEvent = new ProgressEvent(this, progress, datas.length);
                                mProgressLock.onProgress(newEvent);
                            }
                        });
                        // A single series with fewer than two parsed rows aborts the whole build:
                        // the error is shown, the overlay hidden, and the delegate is not called.
                        if (data.count() <= 1) {
                            DialogUtils.showOk(getContext(), getContext().getString(R.string.error), "Not enough valid rows. There was only " + data.count() + " successfully parsed rows");
                            showProgress(false);
                            return;
                        } else {
                            datas[i] = data;
                            // Names are looked up by column index, so both arrays stay aligned
                            // with yC.
                            dataNames[i] = mParser.getColumnName(yC[i]);
                        }
                    }
                    ExecutorHelper.postMain(new Runnable() {
                        @Override
                        public void run() {
                            delegate.dataDidSelect(datas, dataNames);
                            showProgress(false);
                            // installAdIfNeeded keeps the banner it creates, so only the first
                            // successful graph adds one.
                            installAdIfNeeded();
                        }
                    });
                }
            });
        }
        return ret;
    }
    AdmobUtils.BannerAd mBannerAd;
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * The cast holds because eventActivity is the only place mActivity is assigned, and it always
     * assigns an EventActivity.
     */
    private void installAdIfNeeded() {
        if (mBannerAd == null) {
            Log.d(TAG, "adding banner ad");
            mBannerAd = new AdmobUtils.BannerAd((EventActivity)mActivity, (ViewGroup) this.findViewById(R.id.adViewContainer), AD_UNIT_ID);
        }
    }
    /**
     * Only the first activity is kept and registered on its bus, so repeated calls do not register
     * this view twice.
     */
    @Override
    public void eventActivity(EventActivity eventActivity) {
        if (mActivity == null) {
            mActivity = eventActivity;
            eventActivity.eventBus().register(this);
        }
    }
    /**
     * Re-posts itself on postTo every delayMillis while polling is on, and publishes each new
     * sample on its own bus. postTo must be set before begin. The base poll returns a fixed event,
     * and subclasses override it.
     */
    static class ProgressPoller implements Runnable {
        EventBus mEventBus = new EventBus();
        public EventBus eventBus() {
            return mEventBus;
        }
        public ProgressEvent poll() {
            return new ProgressEvent(this, 0.0, 1.0);
        }
        View postTo;
        ProgressEvent mLastEvent;

        int delayMillis = 20;
        /**
         * The guard stops a second begin, while polling, from starting a second chain of posts.
         */
        public synchronized void begin() {
            if (!mPolling) {
                mPolling = true;
                post();
            }
        }
        /**
         * Stops the chain lazily: the pending run checks the flag and does not re-post.
         */
        public synchronized void end() {
            mPolling = false;
        }
        public void post() {
            postTo.postDelayed(this, delayMillis);
        }

        boolean mPolling = false;
        @Override
        public void run() {
            // begin can be called from a background thread while run and end run on the main
            // thread, so the flag is read under the same lock.
            synchronized (this) {
                if (!mPolling) {
                    return;
                }
            }
            ProgressEvent cur = poll();
            // An unchanged sample is not posted to the bus again, but polling continues either
            // way.
            if (mLastEvent == null || mLastEvent == cur || !mLastEvent.equals(cur)) {
                mLastEvent = cur;
                eventBus().post(mLastEvent);
                post();
            } else {
                post();
            }
        }
    }
    /**
     * Samples the parser's bytes read against its total bytes while the parse call blocks another
     * thread.
     */
    static class CSVParserPoller extends ProgressPoller {
        CSVParser mCSVParser;
        CSVParserPoller(CSVParser csvParser) {
            mCSVParser = csvParser;
        }
        public ProgressEvent poll() {
            return new ProgressEvent(this, mCSVParser.bytesRead(), mCSVParser.totalBytes());
        }
    }
}
