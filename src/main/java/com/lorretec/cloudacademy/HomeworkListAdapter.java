/*
 * Lists homework entries in a RecyclerView and lets the user open, download or delete each one. A
 * row shows session, batch, title, description and date, plus a download icon when the attachment
 * is a .jpg, .jpeg, .png or .pdf with no copy yet in the app's external Pictures folder. Tapping
 * the icon or the row opens that copy through a view intent, or downloads it on a
 * DownloadFileFromURL task that calls saveFileInInternalStorage and then rebinds the rows. The
 * delete icon asks for confirmation and then posts the encrypted homework ID. ViewHolder receives
 * the reply, decrypts it and asks ViewHomeworkActivity to remove the entry, so the context must be
 * that activity.
 */
package com.lorretec.cloudacademy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorretec.cloudacademy.Classes.Constant;
import com.lorretec.cloudacademy.Classes.Homework;
import com.lorretec.cloudacademy.Classes.Utilities;
import com.lorretec.cloudacademy.Encryption.EncryptDecrypt;
import com.lorretec.cloudacademy.volley.VolleyRequestHandler;
import com.lorretec.cloudacademy.volley.VolleyResponseInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

class HomeworkListAdapter extends RecyclerView.Adapter<HomeworkListAdapter.ViewHolder> {

    /**
     * The caller's list is kept as is, not copied; downloads mark items as saved in it, and
     * deletion goes through the activity.
     */
    private ArrayList<Homework> homeworkList;
    /**
     * Cast to ViewHomeworkActivity for snackbars and deletion, and used to build dialogs.
     */
    public Context context;
    public static final String LOGIN_PREF = "login_pref";
    Utilities utilities;
    /**
     * One dialog serves every row. Only a delete request shows it, processFinish dismisses it, and
     * each finished download cancels it.
     */
    ProgressDialog progressDialog;
    /**
     * Shared by the download-icon and row listeners of every row. A tap within 700 ms (icon) or
     * 1000 ms (row) of the last accepted tap anywhere is dropped; for example, an icon tap at 5000
     * ms followed by a row tap at 5800 ms ignores the row tap, since 800 < 1000.
     */
    public long bLastClickTime = 0;
    /**
     * Set by saveFileInInternalStorage; openFile builds its own local URI instead.
     */
    private Uri photoURI = null;
    private Bitmap bitmap = null;

    public HomeworkListAdapter(ArrayList<Homework> homeworks, Context applicationContext) {
        homeworkList = homeworks;
        context = applicationContext;

        utilities = new Utilities(context);
        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
    }

    @Override
    public HomeworkListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recycler_new, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Each label is written as a fixed prefix followed by the item's value.
        holder.tvSessionName.setText("Session : " + homeworkList.get(position).getSessionName());
        holder.tvBatch.setText("Batch : " + homeworkList.get(position).getBatch());
        holder.tvTitle.setText("Title : " + homeworkList.get(position).getTitle());
        holder.tvDescription.setText("Description : " + homeworkList.get(position).getDescription());
        holder.tvDate.setText("Date : " + homeworkList.get(position).getDate());

        String fileExtension = "";

        if (homeworkList.get(position).getPath() != null && homeworkList.get(position).getPath().length() > 0) {
            // The extension is everything from the last dot, so ".../hw1.pdf" gives ".pdf". The
            // test below uses contains, so a longer suffix that starts with one of the listed
            // extensions also qualifies.
            fileExtension = homeworkList.get(position).getPath().substring(homeworkList.get(position).getPath().lastIndexOf("."));
        }

        // The download icon is only shown for supported files that are not stored yet
        if (fileExtension.contains(".jpg") || fileExtension.contains(".pdf") || fileExtension.contains(".png") || fileExtension.contains(".jpeg")) {

            if (homeworkList.get(position).getPath().length() > 0) {
                holder.ivDownload.setVisibility(View.VISIBLE);

                // checkFileExist only builds the expected local path, so the existence test here
                // decides whether the icon is hidden.
                File file = checkFileExist(position, holder);
                if (file != null && file.exists()) {
                    holder.ivDownload.setVisibility(View.GONE);
                } else
                    holder.ivDownload.setVisibility(View.VISIBLE);

            } else
                holder.ivDownload.setVisibility(View.GONE);
        } else
            holder.ivDownload.setVisibility(View.GONE);

        holder.ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The debounce window is 700 ms for the icon and 1000 ms for the row, and both
                // share one timestamp.
                if (SystemClock.elapsedRealtime() - bLastClickTime < 700) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                File file = checkFileExist(position, holder);
                if (file != null && file.exists()) {
                    // If a copy is already stored it is opened and nothing is downloaded.
                    openFile(checkFileExist(position, holder), position);

                } else {

                    if (utilities.isNetworkConnectionAvailable()) {
                        // The icon is hidden while the download runs; the rebind in onPostExecute
                        // shows it again if no file was stored.
                        holder.ivDownload.setVisibility(View.GONE);
                        new DownloadFileFromURL().execute(position);
                    } else {
                        holder.ivDownload.setVisibility(View.VISIBLE);
                        Toast.makeText(context, context.getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // Same open-or-download flow as the icon, but any non-empty path qualifies, whatever its
        // extension; openFile later does nothing for types it does not handle.
        holder.rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((SystemClock.elapsedRealtime() - bLastClickTime) < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();

                if (homeworkList.get(position).getPath() != null) {
                    if (homeworkList.get(position).getPath().length() > 0) {
                        File file = checkFileExist(position, holder);

                        if (file != null && file.exists()) {
                            openFile(checkFileExist(position, holder), position);
                        } else {
                            if (utilities.isNetworkConnectionAvailable()) {
                                holder.ivDownload.setVisibility(View.GONE);
                                new DownloadFileFromURL().execute(position);
                            } else {
                                holder.ivDownload.setVisibility(View.VISIBLE);
                                Toast.makeText(context, context.getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Takes a row position and runs the download off the main thread. The result string is a URI
     * on success, or one of two fixed messages that onPostExecute matches by text.
     */
    class DownloadFileFromURL extends AsyncTask<Integer, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(Integer... position) {
            // Starts as the no-internet message and is replaced only if the network is up at the
            // time the task runs.
            String result = context.getString(R.string.msg_no_internet);
            boolean isConnected = utilities.isNetworkConnectionAvailable();
            if (isConnected) {
                result = saveFileInInternalStorage(position);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String message) {
            try {
                progressDialog.cancel();
                // Rebinding shows the download icon again on a row whose download failed.
                notifyDataSetChanged();
                // Messages are compared case-insensitively against literal text. Any other string,
                // including the URI returned on success, is reported as a successful download.
                if (message.equalsIgnoreCase("No internet connection")) {
                    Snackbar.make(((ViewHomeworkActivity) context).findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
                } else if (message.equalsIgnoreCase("Some Error has occured")) {
                    Snackbar.make(((ViewHomeworkActivity) context).findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(((ViewHomeworkActivity) context).findViewById(android.R.id.content), "Homework Downloaded successfully...", Snackbar.LENGTH_LONG).show();
                }
            } catch (IllegalArgumentException iae) {
            }
        }
    }


    /**
     * Holds one row's views, handles the delete-icon click itself, and receives the delete reply
     * as the Volley listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, VolleyResponseInterface {
        TextView tvSessionName, tvBatch, tvTitle, tvDescription, tvDate;
        ImageView ivDownload, ivDelete;
        RelativeLayout rlMain;
        /**
         * A separate debounce from the adapter's, used only for the delete icon.
         */
        long bLastClickTime = 0;

        public ViewHolder(View view) {
            super(view);

            tvSessionName = (TextView) view.findViewById(R.id.tvSessionName);
            tvBatch = (TextView) view.findViewById(R.id.tvBatch);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvDescription = (TextView) view.findViewById(R.id.tvDescription);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            ivDownload = (ImageView) view.findViewById(R.id.ivDownload);
            ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
            ivDelete.setOnClickListener(this);
            // Each holder replaces the adapter's shared utilities instance with a new one for the
            // same context.
            utilities = new Utilities(context);
            rlMain = (RelativeLayout) view.findViewById(R.id.rlMain);

        }


        /**
         * The Yes button triggers the delete request. The dialog cannot be dismissed by back or
         * outside taps, so the user must choose Yes or No.
         */
        private void showDialogDelete(final int position) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            callDeletHomework(position);
                            dialog.dismiss();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.delete_message)).setPositiveButton("Yes", dialogClickListener)
                    .setCancelable(false)
                    .setNegativeButton("No", dialogClickListener).show();

        }


        /**
         * The position is the one captured when the delete icon was tapped, and it is used to look
         * up the homework ID to send.
         */
        public void callDeletHomework(final int position) {
            if (utilities.isNetworkConnectionAvailable()) {
                progressDialog.show();
                HashMap<String, String> map = new HashMap<>();
                map.put("homeworkid", EncryptDecrypt.aesEnc_CBC(homeworkList.get(position).getHomeworkID()));

                // Logs the request map, whose value is already encrypted.
                System.out.println("I/P getHomework=" + new Gson().toJson(map));
                VolleyRequestHandler requestHandler = new VolleyRequestHandler(context);
                // Sending this holder as the listener means the reply comes back to this same
                // row's processFinish.
                requestHandler.volleyResponseInterface = this;
                requestHandler.StringRequest(context, Constant.BASE_URL + "/api/Admin/DeleteHomework", "DeleteHomework", map);

            } else {
                Toast.makeText(context, context.getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void processFinish(String result, String flag) {
            // The dialog is dismissed before the flag is checked, so any reply to this holder
            // closes it.
            progressDialog.dismiss();
            if (flag.equalsIgnoreCase("DeleteHomework")) {
                try {
                    if (result != null) {
                        // The reply arrives as a quoted string; the quotes are stripped before
                        // decrypting. A null reply or any decryption or parse failure ends in the
                        // generic error toast.
                        String output = result.replace("\"", "");
                        parseDeleteResult(EncryptDecrypt.aesDec_CBC(output));
                    } else {
                        Toast.makeText(context, context.getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, context.getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Expects JSON with string fields "status" and "message". Only "true" removes the entry;
         * "false" just shows the server's message, and any other value shows the generic error.
         */
        public void parseDeleteResult(String result) {
            // Network state is checked again here. If the device is offline when the reply is
            // parsed, nothing is removed and the no-internet toast is shown.
            if (utilities.isNetworkConnectionAvailable()) {
                try {

                    String status, message;

                    JSONObject jsonObject = new JSONObject(result);
                    status = jsonObject.getString("status");
                    message = jsonObject.getString("message");

                    if (status.equals("true")) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        ((ViewHomeworkActivity) context).deleteHomework(getAdapterPosition());

                    } else if (status.equals("false")) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, context.getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        public void onClick(View v) {
            // Only the delete icon is registered with this listener; the 700 ms window guards
            // against opening two dialogs.
            if (v.getId() == R.id.ivDelete) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 700) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                showDialogDelete(getAdapterPosition());
            }
        }
    }

    /**
     * Builds the path where a download for this row would be stored: the app's external Pictures
     * folder plus the last URL segment, so ".../uploads/hw1.pdf" maps to "<dir>/hw1.pdf". It does
     * not check that the file exists, and it returns null after a toast if the path cannot be
     * built.
     */
    public File checkFileExist(int position, ViewHolder holder) {
        File file = null;
        try {
            String path = context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath();

            String fileName = homeworkList.get(position).getPath().substring(homeworkList.get(position).getPath().lastIndexOf("/") + 1);
            file = new File(path + "/" + fileName);
        } catch (Exception e) {
            Toast.makeText(context, "Homework already saved", Toast.LENGTH_SHORT).show();
        }
        return file;
    }

    public void openFile(File file, int position) {
        try {
            String fileName = "";
            Intent intent;
            fileName = homeworkList.get(position).getPath().substring(homeworkList.get(position).getPath().lastIndexOf("/") + 1);
            Uri photoURI = null;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                photoURI = FileProvider.getUriForFile(context,
                        context.getApplicationContext()
                                .getPackageName() + ".fileProvider", file);
            } else {

                photoURI = Uri.fromFile(file);
            }

            // Only .jpg, .jpeg, .png and .pdf are opened; other types do nothing. Any exception,
            // including no app to handle the intent, shows the error toast.
            String extension = fileName.substring(fileName.lastIndexOf("."));
            switch (extension) {
                case ".jpg":
                    intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(photoURI, "image/*");
                    // The read grant lets the viewer app open the provider URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("EXIT", true);
                    context.startActivity(intent);
                    break;

                case ".pdf":
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(photoURI, "application/pdf");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                    break;
                case ".jpeg":
                    intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(photoURI, "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("EXIT", true);
                    context.startActivity(intent);
                    break;
                case ".png":
                    intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(photoURI, "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a row's views are never recycled into another
        // position. This matches the listeners, which capture their position when bound.
        return position;
    }

    @Override
    public int getItemCount() {
        return homeworkList.size();
    }

    /**
     * Hands the URL to any app that views text/html; startActivity throws
     * ActivityNotFoundException if no such app exists.
     */
    public void callIntentView(String url) {
        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(uri, "text/html");
        context.startActivity(i);
    }


    /**
     * Runs on the background thread, and only the first position is used. It returns the stored
     * file's URI as a string on success, "No internet connection" in the branch below, and "Some
     * Error has occured" on any exception, such as a bad URL, an I/O failure or a null storage
     * folder.
     */
    public String saveFileInInternalStorage(Integer... position) {
        String result = null;

        try {
            URL url = null;

            String path = context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath();

            String urlString = homeworkList.get(position[0]).getPath();
            url = new URL(urlString);
            URLConnection conection = url.openConnection();
            // The content length is read but not used. The data comes from a second stream opened
            // by url.openStream.
            conection.connect();
            conection.getContentLength();

            if (conection != null) {

                String fileExtension = urlString.substring(urlString.lastIndexOf("."));

                // The stream is buffered in 8 KB blocks and copied in 1 KB chunks until read
                // returns -1.
                InputStream input = new BufferedInputStream(url.openStream(),
                        8192);

                // This name must match the one checkFileExist derives, so that later taps find the
                // stored copy. The file is written under a .part name and renamed once complete,
                // so a broken download never counts as stored.
                String fileName = url.toString().substring(url.toString().lastIndexOf("/") + 1);
                File partFile = new File(path + "/" + fileName + ".part");
                FileOutputStream output = new FileOutputStream(partFile);

                byte data[] = new byte[1024];

                int count;
                try {
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.flush();
                } finally {
                    // Both streams close even when a read or write fails. That failure then
                    // reaches the outer catch, leaving only the .part file behind.
                    output.close();
                    input.close();
                }

                File file = new File(path + "/" + fileName);
                partFile.renameTo(file);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoURI = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                } else {

                    photoURI = Uri.fromFile(file);
                }

                // Marks the item as saved in the shared list; this runs on the background thread.
                homeworkList.get(position[0]).setHomeworkSaved(true);

                result = photoURI.toString();
            } else
                result = "No internet connection";
        } catch (Exception e) {
            result = "Some Error has occured";
        }
        return result;
    }

    /**
     * An adapter method despite sharing AsyncTask's method name. It only sets the shared dialog's
     * progress value.
     */
    public void publishProgress(int values) {

        progressDialog.setProgress(values);
    }
}
