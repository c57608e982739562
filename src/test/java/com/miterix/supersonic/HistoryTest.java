/*
 * Drives the history screen end to end against a StandInServer whose base URL goes into the
 * SERVER_URL preference before each test and which is stopped after it. The one test writes a
 * database file with a fixed schema, saves three url rows through DbHelper, and opens
 * HistoryActivity from the intent that MainActivity's start request produced. It then walks
 * through search, swipe delete, tap, clear-all and a simulated second app start. At each step it
 * checks the RecyclerView's rows, the stored rows and the reports the server received. Background
 * work is awaited with waitFor, which the other test classes reuse.
 */
package com.miterix.supersonic;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.miterix.supersonic.activity.HistoryActivity;
import com.miterix.supersonic.activity.MainActivity;
import com.miterix.supersonic.activity.WebViewActivity;
import com.miterix.supersonic.paras.SdxSdpRecordPara;
import com.miterix.supersonic.utils.SPUtils;
import com.miterix.swsdk.bean.SoundData;
import com.miterix.ui.oifisdk.OifiUiSDK;
import com.miterix.ui.oifisdk.database.DbHelper;
import com.miterix.ui.oifisdk.database.HistoryBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history screen over DbHelper's rows, and its reports to the SDP server. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Made fresh for each test with port argument 0 and stopped in stopServer; reported() scans
     * what it received.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(0);
        // Written before any activity is built, so the screens send their reports and token
        // requests to this server.
        SPUtils.putSPString("SERVER_URL", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until done holds, at most ~10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times, idling the main looper and then sleeping 50 ms, so both posted
        // UI work and results from other threads can land; 200 × 50 ms gives the ~10 s bound.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checks done once more after the loop, so a timeout fails here instead of letting the
        // caller go on with an unmet condition.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Saves one url entry with rid built from the title, for example "rid-Old news", which the
     * click report check later looks for.
     */
    private static void save(String title, String url) throws InterruptedException {
        SoundData data = new SoundData();
        data.type = "url";
        data.content = url;
        data.tit = title;
        data.rid = "rid-" + title;
        DbHelper.INSTANCE.save(data, 0);
        // Two saves in the same millisecond could tie on ts, which would leave the newest-first
        // order asserted below unsettled.
        Thread.sleep(5); // distinct times
    }

    /**
     * Reads a TextView's text inside a list row by id; a cast failure surfaces if the id is not a
     * TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * True when any received report went to path and its body contains part as a substring, so
     * callers pass JSON fragments such as "\"count\":2"; an empty part matches any body on that
     * path.
     */
    private boolean reported(String path, String part) {
        for (StandInServer.Report report : server.getReports()) {
            if (report.path.equals(path) && report.body.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void historyListsSearchesDeletesOpensClearsAndReportsWithFetchedTokenKeptForNextStart() throws Exception {
        // The database a device already holds, at the schema version the entity declares.
        File stored = RuntimeEnvironment.getApplication().getDatabasePath("oifiui_history_db");
        // Creates the databases directory so SQLiteDatabase can create the file there.
        stored.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(stored, null)) {
            // Room compares the identity hash in room_master_table and the user version when it
            // opens a file, so the table columns, hash row and version 5 together make the file
            // read as an existing database at the current schema.
            db.execSQL("CREATE TABLE `oifiui_history_table` (`hashValue` INTEGER NOT NULL, `ts` INTEGER NOT NULL, `tit` TEXT, `subTitle` TEXT, `thumbUrl` TEXT, `userId` TEXT, `content` TEXT, `cat` TEXT, `type` TEXT, `status` INTEGER NOT NULL, `isGuajiangUrl` INTEGER NOT NULL, `hasGuajiang` INTEGER NOT NULL, `rid` TEXT, `address` TEXT, PRIMARY KEY(`hashValue`))");
            db.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            db.execSQL("INSERT INTO room_master_table (id,identity_hash) VALUES(42, 'afd76997361a31c5f499320f75721f87')");
            db.setVersion(5);
        }
        // Rows are saved and later queried with user "", so the queries below find these rows.
        OifiUiSDK.setUserId("");
        // Removes rows left by other tests in the same process so the list starts with exactly the
        // three saved below.
        DbHelper.INSTANCE.clearAllHistory();
        // No token in memory, so the visit report made when the screen opens goes out without one.
        SdxSdpRecordPara.setToken(null);
        // Stored with each save and read back from the top row's location field.
        OifiUiSDK.updateCurrentAddress("Harbour Road");
        save("Old news", "http://news.example/a");
        save("Sports today", "http://news.example/b");
        save("Old recipes", "http://news.example/c");

        // Robolectric records started activities instead of launching them, so the intent
        // HistoryActivity.start issued is taken from MainActivity's shadow and used to build the
        // screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HistoryActivity.start(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        RecyclerView rv = history.findViewById(R.id.rv_oifiui_history);
        // Rows load asynchronously, so all three must be present before any is read.
        waitFor(() -> rv.getChildCount() == 3);

        // Newest first, with title, time and place.
        View top = rv.getChildAt(0);
        assertEquals("Old recipes", text(top, R.id.tv_title));
        assertEquals("Harbour Road", text(top, R.id.tv_location));
        // The expected string is formatted from the stored ts of the c row with the same pattern,
        // so the check holds in any time zone and at any run time.
        long ts = DbHelper.INSTANCE.queryHistory(DbHelper.INSTANCE.getHashValue("http://news.example/c"), "").getTs();
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(ts)), text(top, R.id.tv_time));
        // The first save sits at index 2, which confirms descending order.
        assertEquals("Old news", text(rv.getChildAt(2), R.id.tv_title));

        // The visit report had no token: 40103, so the app fetched one; nothing was recorded.
        waitFor(() -> SdxSdpRecordPara.getToken() != null);
        assertTrue(server.getReports().isEmpty());

        // Search by title narrows the list; the keyword is reported with the token.
        EditText search = history.findViewById(R.id.edt_search_info);
        search.setText("Old");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Two of the three titles contain "Old"; the report is matched on its JSON keyword field.
        waitFor(() -> rv.getChildCount() == 2 && reported("search", "\"keyword\":\"Old\""));

        // The swipe menu's delete removes the row from the database.
        rv.getChildAt(0).findViewById(R.id.rl_delete).performClick();
        // Deleting the top filtered row, "Old recipes", leaves only "Old news".
        waitFor(() -> rv.getChildCount() == 1);
        assertNull(DbHelper.INSTANCE.queryHistory(DbHelper.INSTANCE.getHashValue("http://news.example/c"), ""));

        // Tapping the url row opens the web view screen and marks the row read.
        View row = rv.getChildAt(0);
        // The centre of the row in RecyclerView coordinates, where a real down/up touch pair is
        // delivered.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP at the same point 50 ms after DOWN reads as a tap on the row.
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent web = shadowOf(history).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://news.example/a", web.getStringExtra("url"));
        // The tapped row's status is now 1, marking it read.
        assertEquals(1, DbHelper.INSTANCE.queryHistory(DbHelper.INSTANCE.getHashValue("http://news.example/a"), "").getStatus());
        // The click report carries the rid that save() built from the title.
        waitFor(() -> reported("click", "rid-Old news"));

        // Clear all after confirming: empty list, the count reported, the toast.
        history.findViewById(R.id.iv_clear).performClick();
        // iv_clear drops the search, so both remaining rows, "Old news" and "Sports today", show
        // again.
        waitFor(() -> rv.getChildCount() == 2);
        // layout_right asks for confirmation first; the clear runs from the positive button of the
        // latest dialog.
        history.findViewById(R.id.layout_right).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reported count of 2 matches the rows shown when the clear was confirmed.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().isEmpty() && reported("clear", "\"count\":2"));
        // The clear reached the database as well as the adapter.
        List<HistoryBean> left = DbHelper.INSTANCE.queryAllHistory(0, "");
        assertTrue(left.isEmpty());
        assertEquals(history.getString(R.string.oifiui_history_clear_success), ShadowToast.getTextOfLatestToast());

        // A second start of the app: what the process held in memory is gone, and its first
        // report goes with the token fetched before.
        for (Field field : SdxSdpRecordPara.class.getDeclaredFields()) {
            if (!Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        // Makes sure the visit report awaited below can only come from the second start.
        assertFalse(reported("visit", ""));
        save("Late news", "http://news.example/d");
        // With the in-memory fields cleared, this start's visit report can only get through if the
        // fetched token was kept outside them.
        HistoryActivity again = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        waitFor(() -> reported("visit", ""));

        // The page's view made again while the page lives on, as on a return from the back stack:
        // its content once, and the rows it already had.
        Fragment page = again.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // Only "Late news" is stored now, so the page shows one row.
        waitFor(() -> ((RecyclerView) page.getView().findViewById(R.id.rv_oifiui_history)).getChildCount() == 1);
        // Detaching and then attaching with commitNow destroys the fragment's view and builds it
        // again while the fragment itself stays alive.
        again.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        again.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // After the rebuild the container holds a single child, so the page's content was not
        // added twice.
        assertEquals(1, ((ViewGroup) page.getView().findViewById(R.id.ll_content_container)).getChildCount());
        // The rebuilt list shows its one row again.
        waitFor(() -> ((RecyclerView) page.getView().findViewById(R.id.rv_oifiui_history)).getChildCount() == 1);
    }
}
