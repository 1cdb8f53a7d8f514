/*
 * Robolectric tests of the homework list, run against the seeded data for teacher 101. Five
 * homework rows belong to that account: three in Class 9 and two in Class 10. The open helper logs
 * in, builds the activity and waits for loading to finish. The select, search, row and delete
 * helpers drive the batch spinner, the search box and the rows in the same ways a user would. The
 * rows helper reads the rows back through the adapter. Some tests change the server data before
 * opening the screen, or inspect it afterwards.
 */
package com.lorretec.cloudacademy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J6 to J11: the homework list, its filter, search, delete, download and add.
 */
public class ViewHomeworkActivityTest extends AppTest {
    /**
     * The controller is kept so that the add test can pause and resume the same activity.
     */
    ActivityController<ViewHomeworkActivity> controller;
    ViewHomeworkActivity activity;
    RecyclerView list;
    Spinner spinner;

    void open(String email, String userId) throws InterruptedException {
        login(email, userId);
        controller = Robolectric.buildActivity(ViewHomeworkActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recyclerView);
        spinner = activity.findViewById(R.id.spFilter);
        loaded();
    }

    /**
     * Waits for the load chain, then half a second more for the other session's getBatches reply.
     */
    void loaded() throws InterruptedException {
        waitFor(() -> spinner.getAdapter() != null && !activity.isWsCalled);
        settle();
    }

    String count() {
        return ((TextView) activity.findViewById(R.id.tvTestsCount)).getText().toString();
    }

    /**
     * The texts of each row that the list shows, bound through its adapter.
     */
    List<String> rows() {
        // Each position is bound into a newly created holder rather than read from the laid-out
        // children, so rows that are scrolled out of view are counted too.
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    void select(String batch) {
        // The loop does not break, so if two entries had the same text, the last one would be
        // selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(batch)) {
                spinner.setSelection(i);
            }
        }
        // The selection listener runs on the main looper, so the test idles the looper before it
        // reads the count or the rows.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    void search(String text) {
        ((SearchView) activity.findViewById(R.id.searchview)).setQuery(text, false);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Rows exist only after the RecyclerView lays out, so this waits until a holder is present at
     * that position.
     */
    View row(int position) throws InterruptedException {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    void delete(int position) throws InterruptedException {
        // The toast count is taken before the tap, so the wait below ends on the delete's own
        // toast and not on an earlier one.
        int toasts = ShadowToast.shownToastCount();
        tap(row(position).findViewById(R.id.ivDelete));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Homework deleted successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsEveryHomeworkOfTheAccount() throws Exception {
        open("teacher@school.test", "101");
        assertEquals("Homework (5)", count());
        // Each row reads as session, batch, title, description and date, in that order and
        // separated by " | ".
        assertEquals("Session : Spring 2026 | Batch : Class 9 | Title : Algebra | Description : Solve the equations"
                + " of the worksheet | Date : 02/03/2026", rows().get(0));
        assertEquals(5, rows().size());
        assertTrue(rows().get(4).contains("Title : Reading"));
        // Position 0 is the "All Batches" entry, followed by the two batches of the session.
        assertEquals("All Batches", spinner.getItemAtPosition(0));
        assertEquals("Class 9", spinner.getItemAtPosition(1));
        assertEquals("Class 10", spinner.getItemAtPosition(2));
        assertEquals(3, spinner.getCount());

        tap(activity.findViewById(R.id.imgBack));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsHomeworkBeyondTheServersFirstPage() throws Exception {
        // Copying item 1 ten times under ids 7 to 16 gives the account 5 + 10 = 15 homework items.
        // With pages of ten, the list must load a second page to show them all.
        JsonArray homework = server.data.getAsJsonArray("homework");
        for (int id = 7; id <= 16; id++) {
            JsonObject copy = homework.get(1).getAsJsonObject().deepCopy();
            copy.addProperty("homeworkID", String.valueOf(id));
            homework.add(copy);
        }
        open("teacher@school.test", "101");
        assertEquals("Homework (15)", count());
        assertEquals(15, rows().size());
    }

    @Test
    public void noHomeworkShowsTheNoHomeworkText() throws Exception {
        // User 103 has no homework, so the screen shows its empty text and no list.
        login("newcomer@school.test", "103");
        activity = Robolectric.buildActivity(ViewHomeworkActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.txt_homework);
        waitFor(() -> text.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_homework), text.getText().toString());
    }

    @Test
    public void batchFilterShowsThatBatchOnlyAndAllBatchesShowsAll() throws Exception {
        open("teacher@school.test", "101");
        select("Class 10");
        // Class 10 holds two of the five rows, Essay and Reading, in the order the server sends
        // them.
        assertEquals("Homework (2)", count());
        assertTrue(rows().get(0).contains("Batch : Class 10 | Title : Essay"));
        assertTrue(rows().get(1).contains("Batch : Class 10 | Title : Reading"));
        select("All Batches");
        assertEquals("Homework (5)", count());
        assertEquals(5, rows().size());
    }

    @Test
    public void searchMatchesTitleDescriptionOrSessionAlsoInABatch() throws Exception {
        open("teacher@school.test", "101");
        // The search ignores case, because the upper-case "GEOMETRY" still matches one row.
        search("GEOMETRY");
        assertEquals("Homework (1)", count());
        search("chapter");
        assertTrue(rows().get(0).contains("Title : Reading"));
        search("spring 2026");
        assertEquals("Homework (2)", count());

        // The search works inside the chosen batch. "autumn" matches two of the three Class 9
        // rows. Clearing the search brings back all three, and "All Batches" restores five.
        select("Class 9");
        search("autumn");
        assertEquals("Homework (2)", count());
        assertTrue(rows().get(1).contains("Batch : Class 9 | Title : Poem"));
        search("");
        assertEquals("Homework (3)", count());
        select("All Batches");
        assertEquals("Homework (5)", count());
    }

    @Test
    public void deleteRemovesTheRowAlsoWhileFiltered() throws Exception {
        open("teacher@school.test", "101");
        select("Class 9");
        delete(0);
        assertEquals("Homework (2)", count());
        // The server holds six homework items, five of them this account's. One delete leaves 5 on
        // the server and 2 rows in the filtered list.
        assertEquals(5, server.data.getAsJsonArray("homework").size());

        select("All Batches");
        // The row deleted under the Class 9 filter is also gone from the full list: 5 − 1 = 4.
        assertEquals("Homework (4)", count());
        String first = rows().get(0);
        delete(0);
        assertEquals("Homework (3)", count());
        assertFalse(rows().contains(first));
        assertEquals(4, server.data.getAsJsonArray("homework").size());
    }

    @Test
    public void downloadSavesTheFileAndASecondTapOpensIt() throws Exception {
        open("teacher@school.test", "101");
        File file = new File(activity.getExternalFilesDir("Pictures"), "worksheet.pdf");
        // Any copy left by an earlier run is removed first, so the length check below only passes
        // for a fresh download.
        file.delete();
        View download = row(0).findViewById(R.id.ivDownload);
        assertEquals(View.VISIBLE, download.getVisibility());
        tap(download);
        // The download icon hides as soon as the download starts, before the file has arrived.
        assertEquals(View.GONE, download.getVisibility());
        waitFor(() -> texts(activity.findViewById(android.R.id.content)).contains("Homework Downloaded successfully..."));
        assertTrue(file.length() > 0);

        // Once the file is stored, tapping the row opens it with a view intent through the app's
        // FileProvider URI instead of downloading again.
        tap(row(0));
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("content://com.lorretec.cloudacademy.fileProvider/homework/worksheet.pdf", open.getDataString());
    }

    @Test
    public void brokenDownloadLeavesNoStoredCopy() throws Exception {
        // Port 0 takes any free port. This socket replaces the file server for one homework item
        // only.
        ServerSocket broken = new ServerSocket(0);
        new Thread(() -> {
            while (true) {
                try (Socket socket = broken.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // The request is read up to its blank line, so the reply only goes out after
                    // the client has finished sending.
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                    }
                    // A chunk of 1024 bytes announced, 9 sent, then the connection drops.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n%PDF-1.4\n".getBytes());
                    // Shutting down the output ends the reply early, so the client reads a
                    // truncated body.
                    socket.shutdownOutput();
                } catch (IOException e) {
                    // Closing the server socket further down makes accept throw, which ends this
                    // thread.
                    return;
                }
            }
        }).start();
        // Only the first homework item's Path points at the broken socket. The other rows still
        // use the normal file server.
        server.data.getAsJsonArray("homework").get(0).getAsJsonObject()
                .addProperty("Path", "http://localhost:" + broken.getLocalPort() + "/files/broken.pdf");
        open("teacher@school.test", "101");
        tap(row(0).findViewById(R.id.ivDownload));
        waitFor(() -> texts(activity.findViewById(android.R.id.content)).contains("Some Error has occured"));
        broken.close();
        // After the download fails, no partial file is left under the name it would have had.
        assertFalse(new File(activity.getExternalFilesDir("Pictures"), "broken.pdf").exists());
    }

    @Test
    public void addSendsTheHomeworkAndTheListShowsIt() throws Exception {
        open("teacher@school.test", "101");
        tap(activity.findViewById(R.id.fab));
        Intent add = started();
        assertEquals(AssignHomeWorkActivity.class.getName(), add.getComponent().getClassName());
        // The assign screen is built from the very intent the list screen started, so any extras
        // it carries reach it.
        AssignHomeWorkActivity assign = Robolectric.buildActivity(AssignHomeWorkActivity.class, add).setup().get();
        tap(assign.findViewById(R.id.btn_assign));
        assertEquals(assign.getString(R.string.title_required), ShadowToast.getTextOfLatestToast());
        // An empty title is refused on the device, so the server still holds its six original
        // homework items.
        assertEquals(6, server.data.getAsJsonArray("homework").size());

        ((EditText) assign.findViewById(R.id.edt_title)).setText("Maps");
        ((EditText) assign.findViewById(R.id.edt_description)).setText("Draw the map of the town");
        tap(assign.findViewById(R.id.btn_assign));
        waitFor(assign::isFinishing);
        assertEquals("Homework assigned successfully", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming makes the list load again. The test waits for the new count and
        // then for the load to finish before it reads the rows.
        controller.pause().resume();
        waitFor(() -> count().equals("Homework (6)"));
        loaded();
        // The new homework comes last in the account's list, at index 5, after the five seeded
        // items.
        assertTrue(rows().get(5).contains("Title : Maps | Description : Draw the map of the town"));
    }
}
