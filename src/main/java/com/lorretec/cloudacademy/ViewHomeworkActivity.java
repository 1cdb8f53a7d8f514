/*
 * Loads a teacher's homework from the server one page at a time, then narrows what is shown by a
 * batch spinner and a text search, and removes entries when the list adapter reports a delete.
 * Loading is a chain of callbacks through processFinish: getAllHomeworks requests page 0,
 * parseGetHomeworkResult appends each page and asks for the next until the server's count is
 * reached, then getAllSessions runs, parseResult_Session sends one getBatches request per session,
 * and parseResult_Batches fills the spinner and shows the full list. homeworkArrayList keeps every
 * loaded item and filterdList holds the subset on screen. The flags isSearch, isSorted and
 * isSortedSearch record which filters are active and pick the branch taken by the spinner, search
 * and delete handlers. Returning from the assign screen clears both lists and reloads from page 0.
 */
package com.lorretec.cloudacademy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorretec.cloudacademy.Classes.Batch;
import com.lorretec.cloudacademy.Classes.Constant;
import com.lorretec.cloudacademy.Classes.Homework;
import com.lorretec.cloudacademy.Classes.Utilities;
import com.lorretec.cloudacademy.Encryption.EncryptDecrypt;
import com.lorretec.cloudacademy.interfaces.DeleteItem;
import com.lorretec.cloudacademy.volley.VolleyRequestHandler;
import com.lorretec.cloudacademy.volley.VolleyResponseInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for listing homework; receives every network reply through processFinish, tagged by
 * request name, and delete requests through deleteHomework with the adapter position of the
 * removed row.
 */
public class ViewHomeworkActivity extends AppCompatActivity implements VolleyResponseInterface, DeleteItem {
    /**
     * Time of the last accepted click, shared by the add button and the back button, so a click on
     * either one also blocks the other for the length of its debounce window.
     */
    public long bLastClickTime = 0;
    FloatingActionButton fab;
    /**
     * Holds the ProgressDialog built in initViews; it is shown when a homework request starts and
     * stays up across the whole paging, sessions and batches chain until the getBatches reply or
     * an error closes it.
     */
    AlertDialog progressDialog;
    private RecyclerView mRecyclerView;
    private HomeworkListAdapter mListadapter;
    private ImageView imgBack;
    /**
     * Every homework item loaded so far, across all pages; the source that every batch filter and
     * search reads from.
     */
    ArrayList<Homework> homeworkArrayList;
    TextView txt_homework;
    Utilities utilities;
    private TextView tvTestsCount;
    private Spinner spFilter;
    /**
     * The subset currently on screen when a batch or a search is active; searchHomework, sortList
     * and sortSearchedList rebuild it in place, so callers clear it first.
     */
    ArrayList<Homework> filterdList;
    private LinearLayout llTest, llSearch, llSortby, llSpiner;
    /**
     * Batches gathered from the getBatches replies, used to build the spinner entries.
     */
    ArrayList<Batch> batchArrayList;
    private SearchView searchview;
    /**
     * True from the moment a homework request is sent until a getBatches reply arrives; while it
     * is true, deleteHomework ignores deletes that are not made during a search.
     */
    public boolean isWsCalled = false;
    /**
     * Set when the add button opens the assign screen, so that onResume knows to reload the list
     * on return.
     */
    public boolean isActivityCalled = false;
    private String sessionIDStr, sessionNameStr;
    LinearLayoutManager layoutManager;
    public boolean tempFlag = false;
    private static final int PAGE_START = 0;
    private int TOTAL_PAGES = 0;
    /**
     * Page number of the last homework request; the next page requested is currentPage + 1.
     */
    private int currentPage = PAGE_START;
    private boolean isLastPage = false;
    private boolean isLoading = false;
    /**
     * True while a batch other than "All Batches" is selected in the spinner.
     */
    private boolean isSorted = false;
    /**
     * True while the search field holds text.
     */
    private boolean isSearch = false;
    /**
     * True when the batch filter was applied without a search, so filterdList already holds that
     * batch; the first search keystroke then starts from filterdList and clears this flag.
     */
    private boolean isSortedSearch = false;
    /**
     * Snapshot that the current search runs over; it stays null until the first non-empty query,
     * and the empty-query branch of the search listener does nothing while it is null.
     */
    ArrayList<Homework> myArrayList = null;
    /**
     * Builds the views before anything else, because getAllHomeworks uses progressDialog and
     * llTest, then starts loading page 0 and wires the add button, spinner, back button and search
     * listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_homework);
        utilities = new Utilities(this);
        homeworkArrayList = new ArrayList<>();
        initViews();
        String pageNo = "0";
        // Only sends the request; the reply comes back later through processFinish with the tag
        // "getHomework".
        getAllHomeworks(pageNo);//Get All Homeworks
        // Expands the search view so its text field is visible at once rather than only an icon.
        searchview.setIconified(false);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a click that comes less than 900 ms after the last accepted click, which
                // stops a double tap from opening the assign screen twice.
                if (SystemClock.elapsedRealtime() - bLastClickTime < 900) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                // Without a connection the assign screen is not opened and only a toast is shown;
                // with one, isActivityCalled makes onResume reload the list when the user comes
                // back.
                if (utilities.isNetworkConnectionAvailable()) {
                    isActivityCalled = true;
                    Intent intent = new Intent(ViewHomeworkActivity.this, AssignHomeWorkActivity.class);
                    startActivity(intent);
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            llTest.setVisibility(View.GONE);
                            spFilter.setSelection(0);
                            homeworkArrayList.clear();
                            filterdList.clear();
                        }
                    });
                } else {
                    Toast.makeText(ViewHomeworkActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Hides the keyboard when the spinner is touched; returning false leaves the touch
        // unconsumed, so the spinner still opens its dropdown.
        spFilter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                hideKeyboardFrom(ViewHomeworkActivity.this, spFilter);
                return false;
            }
        });

        //----On Spinner Item Selected Listener---
        spFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                hideKeyboardFrom(ViewHomeworkActivity.this, spFilter);

                // Position 0, "All Batches", matches the first entry that setSpinBatch adds, so
                // this branch removes the batch filter.
                if (parent.getItemAtPosition(position).equals("All Batches")) {
                    // With a search active, filterdList is rebuilt from the whole list using only
                    // the query, with no batch restriction.
                    if (isSearch) {
                        filterdList.clear();
                        for (int i = 0; i < homeworkArrayList.size(); i++) {
                            searchHomework(i, searchview.getQuery().toString().toLowerCase(), homeworkArrayList);
                        }
                        if (filterdList.size() > 0) {
                            mListadapter = new HomeworkListAdapter(filterdList, ViewHomeworkActivity.this);
                            mRecyclerView.setAdapter(mListadapter);
                            tvTestsCount.setText("Homework (" + filterdList.size() + ")");
                            txt_homework.setVisibility(View.GONE);
                        } else {
                            // isSorted is still true here if a batch was selected before; in that
                            // case the old adapter is detached so rows of that batch do not stay
                            // on screen, and isSorted is reset just below.
                            if (isSorted) {
                                mRecyclerView.setAdapter(null);
                            }
                            filterdList.clear();
                            txt_homework.setVisibility(View.VISIBLE);
                            txt_homework.setText(getString(R.string.no_homework));
                            tvTestsCount.setText("Homework (" + filterdList.size() + ")");
                        }
                        isSorted = false;
                    } else {//if not searched
                        // Without a search the full list is shown and every filter flag is reset,
                        // which puts the screen back into its state after loading.
                        mListadapter = new HomeworkListAdapter(homeworkArrayList, ViewHomeworkActivity.this);
                        mRecyclerView.setAdapter(mListadapter);
                        tvTestsCount.setText("Homework (" + homeworkArrayList.size() + ")");
                        txt_homework.setVisibility(View.GONE);
                        llTest.setVisibility(View.VISIBLE);
                        llSortby.setVisibility(View.VISIBLE);
                        spFilter.setSelection(0);
                        isSorted = false;
                        isSearch = false;
                        isSortedSearch = false;
                        hideKeyboardFrom(ViewHomeworkActivity.this, searchview);
                    }

                } else if (!parent.getItemAtPosition(position).equals("All Batches")) {
                    isSorted = true;
                    // With a search active, items are first matched by the query and then kept
                    // only if their batch equals the chosen name. For example, the query "alg"
                    // with batch "B1" keeps only the items whose title, description or session
                    // name contains "alg" and whose batch is "b1" in any case.
                    if (isSearch) {
                        // The search reads a copy of the full list while it writes its matches
                        // into filterdList.
                        ArrayList<Homework> myCopyArrayList = new ArrayList<>(homeworkArrayList);
                        filterdList.clear();
                        for (int i = 0; i < myCopyArrayList.size(); i++) {
                            searchHomework(i, searchview.getQuery().toString().toLowerCase(), myCopyArrayList);
                        }
                        myCopyArrayList.clear();
                        String strClass = parent.getItemAtPosition(position).toString().toLowerCase();
                        // filterdList is copied before it is cleared, because the batch pass reads
                        // the search results while writing the kept items back into filterdList.
                        ArrayList<Homework> myFilterList = new ArrayList<>(filterdList);
                        filterdList.clear();
                        for (int i1 = 0; i1 < myFilterList.size(); i1++) {
                            if (myFilterList.get(i1).getBatch().toLowerCase().equalsIgnoreCase(strClass)) {
                                filterdList.add(myFilterList.get(i1));
                            }
                        }
                        if (filterdList.size() > 0) {
                            mListadapter = new HomeworkListAdapter(filterdList, ViewHomeworkActivity.this);
                            mRecyclerView.setAdapter(mListadapter);
                            tvTestsCount.setText("Homework (" + filterdList.size() + ")");
                            txt_homework.setVisibility(View.GONE);
                        } else {
                            if (isSorted) {
                                mRecyclerView.setAdapter(null);
                            }
                            filterdList.clear();
                            txt_homework.setVisibility(View.VISIBLE);
                            txt_homework.setText(getString(R.string.no_homework));
                            tvTestsCount.setText("Homework (" + filterdList.size() + ")");
                        }
                    } else {
                        // Without a search, sortList builds and shows the batch subset;
                        // isSortedSearch is set so that the next search keystroke searches within
                        // this subset.
                        filterdList.clear();
                        isSorted = true;
                        isSortedSearch = true;
                        String strClass = parent.getItemAtPosition(position).toString();
                        sortList(strClass);
                        // sortList does not update the count when nothing matches, so the zero
                        // count and the empty message are set here.
                        if (filterdList.size() == 0) {
                            txt_homework.setVisibility(View.VISIBLE);
                            txt_homework.setText(getString(R.string.no_homework));
                            tvTestsCount.setText("Homework (" + filterdList.size() + ")");
                        } else {
                            txt_homework.setVisibility(View.GONE);
                        }
                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });


        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same debounce as the add button but with a 700 ms window, measured from the same
                // shared click time.
                if (SystemClock.elapsedRealtime() - bLastClickTime < 700) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                finish();
            }
        });
        // A tap anywhere on the search view expands it into its editable state.
        searchview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchview.onActionViewExpanded();
            }
        });
        this.searchview.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        //searchView Listener
        this.searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String str) {
                // Returning true marks the submit as handled; all filtering happens as the text
                // changes, so pressing search does nothing more.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // filter recycler view as the query changes
                if (newText.length() <= 20) {
                    if (newText.length() > 0) {
                        isSearch = true;
                        // Chooses the list to search. Right after a batch filter with no search,
                        // isSortedSearch says that filterdList already holds that batch, so it is
                        // copied and the flag cleared; in every other case the full list is
                        // copied.
                        if (isSorted) {
                            if (isSortedSearch) {
                                myArrayList = new ArrayList<>(filterdList);
                                filterdList.clear();
                                isSortedSearch = false;
                            } else {
                                filterdList.clear();
                                myArrayList = new ArrayList<>(homeworkArrayList);
                            }
                        } else {
                            filterdList.clear();
                            myArrayList = new ArrayList<>(homeworkArrayList);
                        }
                        // With a batch selected, only items whose batch equals the spinner text
                        // are passed to searchHomework, and sortSearchedList then filters by batch
                        // again and sets the adapter.
                        if (isSorted) {
                            for (int i = 0; i < myArrayList.size(); i++) {
                                if (myArrayList.get(i).getBatch().equalsIgnoreCase(spFilter.getItemAtPosition(spFilter.getSelectedItemPosition()).toString())) {
                                    searchHomework(i, newText.toLowerCase(), myArrayList);
                                }
                            }
                            if (filterdList.size() > 0) {
                                ArrayList<Homework> converArrayList = new ArrayList<>(filterdList);
                                // A copy is passed because sortSearchedList clears filterdList
                                // before reading its argument.
                                sortSearchedList(converArrayList);
                            } else {
                                mRecyclerView.setAdapter(null);
                                txt_homework.setText(getString(R.string.no_homework));
                                txt_homework.setVisibility(View.VISIBLE);
                                tvTestsCount.setText("Homework (" + filterdList.size() + ")");
                            }
                        } else {
                            for (int i = 0; i < myArrayList.size(); i++) {
                                searchHomework(i, newText.toLowerCase(), myArrayList);
                            }
                        }
                        // Shows the final filterdList; in the batch path this repeats what
                        // sortSearchedList or the empty branch above already set, leaving the same
                        // result.
                        if (filterdList.size() > 0 && filterdList != null) {
                            mListadapter = new HomeworkListAdapter(filterdList, ViewHomeworkActivity.this);
                            mRecyclerView.setAdapter(mListadapter);
                            txt_homework.setVisibility(View.GONE);
                            tvTestsCount.setText("Homework (" + filterdList.size() + ")");
                        } else {
                            mRecyclerView.setAdapter(null);
                            txt_homework.setText(getString(R.string.no_homework));
                            txt_homework.setVisibility(View.VISIBLE);
                            tvTestsCount.setText("Homework (" + filterdList.size() + ")");
                        }

                    }
                    // Clearing the query restores the unsearched view, but only after a non-empty
                    // query has run; myArrayList is still null before that, so the setQuery("")
                    // calls in initViews and onResume change nothing here.
                    if (newText.length() == 0) {
                        if (myArrayList != null) {
                            isSearch = false;
                            isSortedSearch = false;
                            if (isSorted) {
                                // A batch is still selected, so the batch subset is rebuilt from
                                // the full list.
                                sortList(spFilter.getItemAtPosition(spFilter.getSelectedItemPosition()).toString());
                            } else {
                                filterdList.clear();
                                ArrayList<Homework> copyArrayList = new ArrayList<>(homeworkArrayList);
                                // The adapter gets a copy of the full list, so later clears and
                                // rebuilds of filterdList do not touch the rows shown here.
                                mListadapter = new HomeworkListAdapter(copyArrayList, ViewHomeworkActivity.this);
                                mRecyclerView.setAdapter(mListadapter);
                                txt_homework.setVisibility(View.GONE);
                                llSortby.setVisibility(View.VISIBLE);
                                tvTestsCount.setText("Homework (" + copyArrayList.size() + ")");
                            }
                        }
                    }
                }
                // Returning false lets the SearchView carry out its default behavior for the text
                // change.
                return false;
            }
        });
    }

    /**
     * Keeps the entries of array whose batch equals the selected spinner text, in any case, writes
     * them into filterdList and shows them. filterdList is cleared first, so the argument must be
     * a separate list, which is why callers pass a copy.
     */
    public void sortSearchedList(ArrayList<Homework> array) {
        String strClass = spFilter.getItemAtPosition(spFilter.getSelectedItemPosition()).toString().toLowerCase();
        filterdList.clear();
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).getBatch().toLowerCase().equalsIgnoreCase(strClass)) {
                filterdList.add(array.get(i));
            }
        }
        if (filterdList.size() > 0) {
            mListadapter = new HomeworkListAdapter(filterdList, ViewHomeworkActivity.this);
            mRecyclerView.setAdapter(mListadapter);
            tvTestsCount.setText("Homework (" + filterdList.size() + ")");
            txt_homework.setVisibility(View.GONE);
        } else {
            // The adapter is detached only while a batch filter is active; otherwise the previous
            // adapter stays attached.
            if (isSorted) {
                mRecyclerView.setAdapter(null);
            }
            filterdList.clear();
            tvTestsCount.setText("Homework (" + filterdList.size() + ")");
            txt_homework.setVisibility(View.VISIBLE);
            txt_homework.setText(getString(R.string.no_homework));
        }

    }

    /**
     * Appends arrayList[index] to filterdList if its lowercased title, description or session name
     * contains searchSring. It never clears filterdList, so callers clear it and then loop over
     * every index, and they pass the query already lowercased. For example, the title "Algebra Ch
     * 2" with the query "alg" is added. An empty query matches every item, because every string
     * contains "".
     */
    public void searchHomework(int index, String searchSring, ArrayList<Homework> arrayList) {
        String hName = arrayList.get(index).getTitle().toLowerCase();
        String hText = arrayList.get(index).getDescription().toLowerCase();
        String hSessionName = arrayList.get(index).getSessionName().toLowerCase();
        if (hName.contains(searchSring) || hText.contains(searchSring) || hSessionName.contains(searchSring)) {
            filterdList.add(arrayList.get(index));
        }
    }

    /**
     * Finds the views and creates the dialog and the two working lists; it must run before any
     * network call or listener that touches these fields.
     */
    private void initViews() {
        // The dialog is not cancelable, so the user cannot dismiss it while the loading chain is
        // running.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setAlpha(0.8F);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        txt_homework = (TextView) findViewById(R.id.txt_homework);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        tvTestsCount = (TextView) findViewById(R.id.tvTestsCount);
        llTest = (LinearLayout) findViewById(R.id.llTest);
        llSortby = (LinearLayout) findViewById(R.id.llSortby);
        llSearch = (LinearLayout) findViewById(R.id.llSearch);
        llSpiner = (LinearLayout) findViewById(R.id.llSpiner);
        spFilter = (Spinner) findViewById(R.id.spFilter);
        searchview = (SearchView) findViewById(R.id.searchview);
        // filterdList and batchArrayList are created here, while homeworkArrayList is created in
        // onCreate before this method is called.
        filterdList = new ArrayList<>();
        batchArrayList = new ArrayList<>();
        // An empty query with submit set to false leaves nothing to search, and clearing the focus
        // keeps the keyboard from opening on start.
        searchview.setQuery("", false);
        searchview.clearFocus();
        spFilter.setSelection(0);

        //set length of search query
        EditText searchPlate = (EditText) searchview.findViewById(searchview.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchPlate.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    }

    /**
     * Rebuilds filterdList from the full list with the items whose batch equals strClass in any
     * case, then shows them. For example, items with batches "A", "B" and "A" and strClass "a"
     * give two rows and "Homework (2)". When nothing matches it does not update the count, so
     * callers set it themselves.
     */
    public void sortList(String strClass) {
        filterdList.clear();
        for (int i = 0; i < homeworkArrayList.size(); i++) {
            if (homeworkArrayList.get(i).getBatch().toLowerCase().equalsIgnoreCase(strClass)) {
                filterdList.add(homeworkArrayList.get(i));
            }
        }
        if (filterdList.size() > 0) {
            mListadapter = new HomeworkListAdapter(filterdList, ViewHomeworkActivity.this);
            mRecyclerView.setAdapter(mListadapter);
            tvTestsCount.setText("Homework (" + filterdList.size() + ")");
            txt_homework.setVisibility(View.GONE);
        } else {
            if (isSorted) {
                mRecyclerView.setAdapter(null);
            }
            filterdList.clear();
            txt_homework.setVisibility(View.VISIBLE);
            txt_homework.setText(getString(R.string.no_homework));
        }


    }

    //------------------------------------------------GET SESSIONS---------------------------------------------------------
    private void getAllSessions() {
        // Get all Sessions
        if (utilities.isNetworkConnectionAvailable()) {
            // The login email is read from the "login_pref" preferences, with "" if it is absent,
            // and passed through aesEnc_CBC before it is sent; the reply returns tagged
            // "getSessions".
            HashMap<String, String> inputMap = new HashMap<>();
            String email = EncryptDecrypt.aesEnc_CBC(getApplicationContext()
                    .getSharedPreferences("login_pref", Context.MODE_PRIVATE)
                    .getString("email", ""));
            inputMap.put("email", email);

            VolleyRequestHandler volleyRequestHandler = new VolleyRequestHandler(getApplicationContext());
            volleyRequestHandler.volleyResponseInterface = this;
            volleyRequestHandler.StringRequest(getApplicationContext(), Constant.BASE_URL + "/api/Admin/getSessions", "getSessions", inputMap);
        } else {
            // The dialog is still open from the homework request, so a missing connection at this
            // point has to close it.
            progressDialog.cancel();
            Toast.makeText(ViewHomeworkActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
        }

    }

    //------------------------------------------------GET ALL Homeworks---------------------------------------------------------
    private void getAllHomeworks(String pageNo) {
        // Catches BadTokenException, which progressDialog.show() throws when the activity window
        // is no longer valid, for example when a paging reply arrives after the screen has closed.
        try {
            if (utilities.isNetworkConnectionAvailable()) {
                // The dialog is shown again for every page; it closes only when the batches reply
                // or an error arrives.
                progressDialog.show();
                HashMap<String, String> inputMap = new HashMap<>();
                String email = EncryptDecrypt.aesEnc_CBC(getApplicationContext()
                        .getSharedPreferences("login_pref", Context.MODE_PRIVATE)
                        .getString("email", ""));
                inputMap.put("email", email);
                // The page number is sent encrypted in the same way as the email.
                String pgNo = EncryptDecrypt.aesEnc_CBC(pageNo);
                inputMap.put("pageNo", pgNo);
                // Records the page that was requested so that parseGetHomeworkResult can ask for
                // currentPage + 1; pageNo must be a decimal integer string, as both callers pass.
                currentPage = Integer.parseInt(pageNo);
                isWsCalled = true;
                // Logs the request map to standard output as JSON.
                System.out.println("I/P getHomework=" + new Gson().toJson(inputMap));
                VolleyRequestHandler volleyRequestHandler = new VolleyRequestHandler(getApplicationContext());
                volleyRequestHandler.volleyResponseInterface = this;
                volleyRequestHandler.StringRequest(getApplicationContext(), Constant.BASE_URL + "/api/Admin/getHomework", "getHomework", inputMap);
            } else {
                llTest.setVisibility(View.GONE);
                progressDialog.cancel();
                Toast.makeText(ViewHomeworkActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
            }

        } catch (WindowManager.BadTokenException e) {
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only after returning from the assign screen, since a homework may have been
        // added there.
        if (isActivityCalled) {
            isActivityCalled = false;
            // Both lists are cleared before the reload because parseGetHomeworkResult appends
            // pages and compares the total size with the server count; old items left in the list
            // would be counted and shown twice.
            homeworkArrayList.clear();
            filterdList.clear();
            llTest.setVisibility(View.GONE);
            llSortby.setVisibility(View.GONE);
            String pageNo = "0";
            getAllHomeworks(pageNo);
            searchview.setQuery("", false);
            spFilter.setSelection(0);
        }
        // Runs on every resume, so the search field never takes focus and raises the keyboard when
        // the screen returns.
        searchview.clearFocus();
    }

    /****
     * Process the response from all urls
     ****/
    @Override
    public void processFinish(String response, String requestName) {
        // Dispatches each reply by its request tag; the three tags together form the loading chain
        // described above.
        if (requestName.equalsIgnoreCase("getHomework")) {//Get All HOMEWORKS
            try {
                System.out.println("O/P getHomework response=" + response);
                if (response != null) {
                    // Removes every double-quote character from the reply before passing the
                    // remaining text to aesDec_CBC.
                    response = response.replace("\"", "");
                    String decryptedData = EncryptDecrypt.aesDec_CBC(response);
                    parseGetHomeworkResult(decryptedData);
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(ViewHomeworkActivity.this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                Toast.makeText(ViewHomeworkActivity.this, "error" + e.toString(), Toast.LENGTH_LONG).show();
            }
        } else if (requestName == "getSessions") {// Get All Sessions
            // The sessions reply leaves the dialog open, because one batches request per session
            // follows.
            if (response != null) {
                response = response.replace("\"", "");
                String decryptedData = EncryptDecrypt.aesDec_CBC(response);
                try {
                    parseResult_Session(decryptedData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                progressDialog.dismiss();
                Toast.makeText(ViewHomeworkActivity.this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
            }
        } else if (requestName == "getBatches") {//Get All Batches
            // The getBatches reply closes the dialog and clears isWsCalled; with several sessions,
            // the first batches reply to arrive does this.
            progressDialog.dismiss();
            isWsCalled = false;
            if (response != null) {
                try {
                    response = response.replace("\"", "");
                    String decryptedData = EncryptDecrypt.aesDec_CBC(response);
                    parseResult_Batches(decryptedData);
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

        }

    }


    /**
     * Adds the batches of one getBatches reply to the batch list, fills the spinner, and shows the
     * full homework list. parseResult_Session clears the list, so with several sessions the
     * spinner gathers the batches of every reply.
     */
    private void parseResult_Batches(String json) throws JSONException {
        try {
            if (!json.isEmpty()) {
                JSONObject jsonObject = new JSONObject(json);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals("true")) {
                    String data = jsonObject.getString("data");
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each batch's ID and name are also written to "login_pref", overwriting
                        // the previous values, so the batch parsed last is the one that stays
                        // stored.
                        String batchID = jsonArray.getJSONObject(i).getString("batchID");
                        String batchName = jsonArray.getJSONObject(i).getString("batch");
                        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit();
                        editor.putString("batchID", batchID);
                        editor.putString("batch", batchName);
                        Batch myBatch = new Batch(batchID, batchName);
                        batchArrayList.add(myBatch);
                        editor.apply();
                    }
                    try {
                        // Resets all filter flags while showing the full list, since the spinner
                        // has just been rebuilt and set back to "All Batches".
                        if (batchArrayList.size() > 0) {
                            llTest.setVisibility(View.VISIBLE);
                            llSortby.setVisibility(View.VISIBLE);
                            spFilter.setSelection(0);
                            setSpinBatch(batchArrayList);
                            mListadapter = new HomeworkListAdapter(homeworkArrayList, ViewHomeworkActivity.this);
                            mRecyclerView.setAdapter(mListadapter);
                            txt_homework.setVisibility(View.GONE);
                            tvTestsCount.setText("Homework (" + String.valueOf(homeworkArrayList.size()) + ")");
                            isSorted = false;
                            isSearch = false;
                            isSortedSearch = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    progressDialog.cancel();
                    Toast.makeText(ViewHomeworkActivity.this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                progressDialog.cancel();
                Toast.makeText(ViewHomeworkActivity.this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            progressDialog.dismiss();
            Toast.makeText(ViewHomeworkActivity.this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
            e.printStackTrace();

        }

    }


    /**
     * For each session, stores its ID and name in "login_pref", where the last session parsed
     * remains, and sends one getBatches request. batchArrayList is cleared before the loop so the
     * replies accumulate from empty. A status that is neither "true" nor "false" is reported with
     * the generic error toast.
     */
    private void parseResult_Session(String json) throws JSONException {//Get All Session Parse
        if (!json.isEmpty()) {
            JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");
            if (status.equals("true")) {
                String data = jsonObject.getString("data");
                JSONArray jsonArray = new JSONArray(data);
                batchArrayList.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    sessionIDStr = jsonArray.getJSONObject(i).getString("sessionID");
                    sessionNameStr = jsonArray.getJSONObject(i).getString("sessionName");
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit();
                    editor.putString("sessionID", sessionIDStr);
                    editor.putString("sessionName", sessionNameStr);
                    editor.apply();
                    getAllBatches(sessionIDStr);//Get All Batches
                }
            } else if (status.equals("false")) {
                progressDialog.dismiss();
                Toast.makeText(ViewHomeworkActivity.this, message, Toast.LENGTH_SHORT).show();
            } else {
                progressDialog.dismiss();
                Toast.makeText(ViewHomeworkActivity.this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
            }

        } else {
            progressDialog.dismiss();
            Toast.makeText(ViewHomeworkActivity.this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
        }

    }

    //------------------------------------------------GET ALL BATCHES---------------------------------------------------------
    private void getAllBatches(String str_sessionID) {
        // Sends the session ID, encrypted with aesEnc_CBC, and tags the reply "getBatches"; it is
        // called once for each session in the sessions reply.
        try {
            if (utilities.isNetworkConnectionAvailable()) {
                HashMap<String, String> inputMap = new HashMap<>();
                inputMap.put("sessionID", EncryptDecrypt.aesEnc_CBC(str_sessionID));

                VolleyRequestHandler volleyRequestHandler = new VolleyRequestHandler(getApplicationContext());
                volleyRequestHandler.volleyResponseInterface = this;
                volleyRequestHandler.StringRequest(getApplicationContext(), Constant.BASE_URL + "/api/Admin/getBatches", "getBatches", inputMap);
            } else {
                progressDialog.cancel();
                Toast.makeText(ViewHomeworkActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }


    }

    /**
     * Builds the spinner entries: "All Batches" always at position 0, then the batch names in list
     * order, each name once, since the filter matches batches by name.
     */
    private void setSpinBatch(ArrayList<Batch> array) {
        List<String> batchNames = new ArrayList<>();
        batchNames.add("All Batches");
        for (int i = 0; i < array.size(); i++) {
            // Skips names already added; for example, batches "A", "B" and "A" give the entries
            // "All Batches", "A" and "B".
            if (!batchNames.contains(array.get(i).getBatchName())) {
                batchNames.add(array.get(i).getBatchName());
            }
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(ViewHomeworkActivity.this, R.layout.item_spiner_tests, batchNames);
        spFilter.setAdapter(dataAdapter);

    }

    /**
     * Parses one page of homework and appends it to homeworkArrayList, then asks for the next page
     * while fewer than "count" are loaded, else continues the chain with getAllSessions. A missing
     * "count", "status" or "message" key, or any other parse error, lands in the outer catch and
     * hides the list.
     */
    private void parseGetHomeworkResult(String json) throws JSONException {
        try {
            if (!json.isEmpty()) {
                JSONObject jsonObject = new JSONObject(json);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // The server's total number of homework items, which decides whether another page
                // is requested.
                int count = jsonObject.getInt("count");
                if (status.equals("true")) {
                    String data = jsonObject.getString("data");
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String homeworkID = jsonArray.getJSONObject(i).getString("homeworkID");
                        String CmpID = jsonArray.getJSONObject(i).getString("CmpID");
                        String sessionID = jsonArray.getJSONObject(i).getString("sessionID");
                        String sessionName = jsonArray.getJSONObject(i).getString("sessionName");
                        String batchID = jsonArray.getJSONObject(i).getString("batchID");
                        String batch = jsonArray.getJSONObject(i).getString("batch");
                        String description = jsonArray.getJSONObject(i).getString("description");
                        String date = jsonArray.getJSONObject(i).getString("date");
                        String title = jsonArray.getJSONObject(i).getString("Title");
                        String path = jsonArray.getJSONObject(i).getString("Path");
                        try {
                            // Converts month-first dates into day-first form for display; if
                            // parsing fails, the exception is swallowed and the date string is
                            // kept as received.
                            SimpleDateFormat originalFormat = new SimpleDateFormat("MM/dd/yyyy");
                            SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
                            date = targetFormat.format(originalFormat.parse(date));

                        } catch (Exception ex) {

                        }
                        Homework homeworkObj = new Homework(homeworkID, CmpID, sessionID, sessionName, batchID, batch, description, date, title, path, false);
                        homeworkObj.setDescription(description);
                        homeworkArrayList.add(homeworkObj);
                    }
                    // Requests further pages until the loaded total reaches count. For example,
                    // with a count of 25 and 10 items per page, the totals 10 and 20 request pages
                    // 1 and 2, and the total 25 moves on to sessions.
                    if (homeworkArrayList.size() < count) {
                        getAllHomeworks(String.valueOf(currentPage + 1));
                    } else {
                        getAllSessions();//Get all Sessions
                    }
                    // The dialog is not closed on this success path, because the chain continues
                    // with either the next page or the sessions request.
                    hideKeyboardFrom(ViewHomeworkActivity.this, searchview);
                } else if (status.equals("false")) {
                    progressDialog.dismiss();
                    // Only the message "No record found" shows the empty-list text and hides the
                    // list header; any other "false" reply only closes the dialog.
                    if (message.equalsIgnoreCase("No record found")) {
                        txt_homework.setText(getString(R.string.no_homework));
                        txt_homework.setVisibility(View.VISIBLE);
                        llTest.setVisibility(View.GONE);
                        spFilter.setSelection(0);
                    }

                } else {
                    progressDialog.cancel();
                    llTest.setVisibility(View.GONE);
                    Toast.makeText(ViewHomeworkActivity.this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                }

            } else {
                progressDialog.cancel();
                llTest.setVisibility(View.GONE);
                Toast.makeText(ViewHomeworkActivity.this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            progressDialog.cancel();
            llTest.setVisibility(View.GONE);
            Toast.makeText(ViewHomeworkActivity.this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    @Override
    public void deleteHomework(int pos) {
        // During a search, the item is removed from the full list and the search is run again, so
        // the shown results and the count stay consistent.
        if (isSearch) {
            if (!isSorted) {
                // With no batch filter, the search is rebuilt over the whole remaining list after
                // the removal.
                for (int i = 0; i < homeworkArrayList.size(); i++) {
                    if (homeworkArrayList.get(i).getHomeworkID().equalsIgnoreCase(filterdList.get(pos).getHomeworkID())) {
                        homeworkArrayList.remove(i);
                        filterdList.clear();
                        break;
                    }
                }
                if (homeworkArrayList.size() > 0) {
                    for (int i = 0; i < homeworkArrayList.size(); i++) {
                        searchHomework(i, searchview.getQuery().toString().toLowerCase(), homeworkArrayList);
                    }
                    if (filterdList.size() > 0) {
                        mListadapter = new HomeworkListAdapter(filterdList, ViewHomeworkActivity.this);
                        mRecyclerView.setAdapter(mListadapter);
                        txt_homework.setVisibility(View.GONE);
                        tvTestsCount.setText("Homework (" + filterdList.size() + ")");
                    } else {
                        mRecyclerView.setAdapter(null);
                        txt_homework.setText(getString(R.string.no_homework));
                        txt_homework.setVisibility(View.VISIBLE);
                        tvTestsCount.setText("Homework (" + filterdList.size() + ")");
                    }
                } else {
                    // The last homework was deleted, so the list header is hidden and the empty
                    // message is shown.
                    llTest.setVisibility(View.GONE);
                    txt_homework.setVisibility(View.VISIBLE);
                    txt_homework.setText(getString(R.string.no_homework));
                }

            } else {
                // With both a batch and a search active, the item is removed from both lists and
                // the search is re-run over the remaining filtered items; the copy is needed
                // because searchHomework appends into filterdList.
                if (filterdList.size() > 0) {
                    for (int i = 0; i < homeworkArrayList.size(); i++) {
                        if (homeworkArrayList.get(i).getHomeworkID().equalsIgnoreCase(filterdList.get(pos).getHomeworkID())) {
                            homeworkArrayList.remove(i);
                            break;
                        }
                    }
                    filterdList.remove(pos);
                    ArrayList<Homework> copyList = new ArrayList<>(filterdList);
                    filterdList.clear();
                    for (int j = 0; j < copyList.size(); j++) {
                        searchHomework(j, searchview.getQuery().toString().toLowerCase(), copyList);
                    }
                    if (filterdList.size() > 0) {
                        mListadapter = new HomeworkListAdapter(filterdList, ViewHomeworkActivity.this);
                        mRecyclerView.setAdapter(mListadapter);
                        txt_homework.setVisibility(View.GONE);
                        tvTestsCount.setText("Homework (" + filterdList.size() + ")");
                    } else {
                        if (homeworkArrayList.size() == 0) {
                            llTest.setVisibility(View.GONE);
                        }
                        mRecyclerView.setAdapter(null);
                        txt_homework.setText(getString(R.string.no_homework));
                        txt_homework.setVisibility(View.VISIBLE);
                        tvTestsCount.setText("Homework (" + filterdList.size() + ")");
                    }

                } else {
                    if (homeworkArrayList.size() == 0) {
                        llTest.setVisibility(View.GONE);
                    }
                    txt_homework.setText(getString(R.string.no_homework));
                }
            }
        } else if (!isWsCalled) {
            if (isSorted) {
                for (int i = 0; i < homeworkArrayList.size(); i++) {
                    if (homeworkArrayList.get(i).getHomeworkID().equalsIgnoreCase(filterdList.get(pos).getHomeworkID())) {
                        homeworkArrayList.remove(i);
                        break;
                    }
                }
                // The query is empty here, and every string contains "", so the pass through
                // searchHomework keeps every remaining item of the batch subset and simply
                // rebuilds filterdList without the deleted row.
                filterdList.remove(pos);
                ArrayList<Homework> copyList = new ArrayList<>(filterdList);
                filterdList.clear();
                for (int j = 0; j < copyList.size(); j++) {
                    searchHomework(j, searchview.getQuery().toString().toLowerCase(), copyList);
                }
                if (filterdList.size() > 0) {
                    mListadapter = new HomeworkListAdapter(filterdList, ViewHomeworkActivity.this);
                    mRecyclerView.setAdapter(mListadapter);
                    txt_homework.setVisibility(View.GONE);
                    tvTestsCount.setText("Homework (" + filterdList.size() + ")");
                } else {
                    if (homeworkArrayList.size() == 0) {
                        llTest.setVisibility(View.GONE);
                    }
                    mRecyclerView.setAdapter(null);
                    txt_homework.setText(getString(R.string.no_homework));
                    txt_homework.setVisibility(View.VISIBLE);
                    tvTestsCount.setText("Homework (" + filterdList.size() + ")");
                }

            } else {
                // With no filter, the adapter shows homeworkArrayList itself, so pos indexes that
                // list directly.
                homeworkArrayList.remove(pos);
                if (homeworkArrayList.size() > 0) {
                    mListadapter = new HomeworkListAdapter(homeworkArrayList, ViewHomeworkActivity.this);
                    mRecyclerView.setAdapter(mListadapter);
                    txt_homework.setVisibility(View.GONE);
                    tvTestsCount.setText("Homework (" + homeworkArrayList.size() + ")");
                } else {
                    llTest.setVisibility(View.GONE);
                    mRecyclerView.setAdapter(null);
                    txt_homework.setText(getString(R.string.no_homework));
                    txt_homework.setVisibility(View.VISIBLE);
                    tvTestsCount.setText("Homework (" + homeworkArrayList.size() + ")");
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialog.dismiss();

    }

    @Override
    protected void onStop() {
        super.onStop();
        progressDialog.dismiss();
    }

    /**
     * Hides the soft keyboard using the window token of the given view; it is called with the
     * spinner or the search view, which both sit in this activity's window.
     */
    public void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
