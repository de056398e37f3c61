/*
 * Imports student photos from a folder and shrinks them to a fixed thumbnail size. importPhotos
 * starts a PhotoImporterTask that lists the students of one occurrence and looks in the folder for
 * "<code>.jpg" for each one. It decodes and scales each file through getPhoto and scalePhoto, then
 * writes the bitmap back with updateStudent, while a progress bar and counter in the given dialog
 * show the count. The volatile mCanceled flag is shared between cancelImport, called from another
 * thread, and the background loop, which checks it once per student. When the loop ends the
 * database is vacuumed and closed, the dialog dismissed and PHOTO_UPDATE_BROADCAST sent.
 */
package com.galroria.attendance.importer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galroria.attendance.Attendance;
import com.galroria.attendance.R;
import com.galroria.attendance.data.Student;
import com.galroria.attendance.database.DatabaseManager;

import java.io.File;
import java.util.List;

public class PhotoImporter {
    private Context mContext;
    private volatile boolean mCanceled;
    private SharedPreferences mPreferences;

    public PhotoImporter(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public Bitmap getPhoto(File imageFile) {
        return scalePhoto(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
    }

    /**
     * Scales to 70 by 100 dp, or 35 by 50 dp in half mode, converted to pixels with the screen
     * density; at density 2.0 that is 140 by 200 pixels, truncated by the int cast, and the source
     * aspect ratio is not kept.
     */
    public Bitmap scalePhoto(Bitmap photo) {
        // A file that does not decode gives no photo.
        if (photo == null) return null;
        // Photos are stored at half size when the preference is set
        boolean dense = mPreferences.getBoolean("pref_photo_half", false);

        int width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                70 / (dense ? 2 : 1),
                mContext.getResources().getDisplayMetrics()
        );

        int height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                100 / (dense ? 2 : 1),
                mContext.getResources().getDisplayMetrics()
        );

        return Bitmap.createScaledBitmap(photo, width, height, false);
    }

    public void importPhotos(File folder, int occurrenceId, AlertDialog dialog) {
        new PhotoImporterTask(folder, occurrenceId, dialog).execute();
    }

    public void cancelImport() {
        mCanceled = true;
    }

    class PhotoImporterTask extends AsyncTask<Void, Integer, Void> {
        private int mOccurrence;
        private File mFolder;
        private AlertDialog mDialog;
        private ProgressBar mProgress;
        private TextView mProgressText;
        
        public PhotoImporterTask(File folder, int occurrence, AlertDialog dialog) {
            mFolder = folder;
            mOccurrence = occurrence;
            mDialog = dialog;

            // The dialog must already hold these progress views, since they are looked up only
            // once, when the task is built.
            mProgress = (ProgressBar) mDialog.findViewById(R.id.progress_photos);
            mProgressText = (TextView) mDialog.findViewById(R.id.text_photos);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mProgress.setMax(values[1]);
            mProgress.setProgress(values[0]);
            mProgressText.setText(values[0]+"/"+values[1]+" imported");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cleared at the start of each run so a cancel left from an earlier import does not
            // stop this one.
            mCanceled = false;
            int count = 0;

            DatabaseManager db = new DatabaseManager(mContext);
            db.open();

            List<Student> students = db.getAllStudents(mOccurrence);
            for (Student student : students) {
                // Progress is published before the cancel check, so after a cancel the counter
                // shows the student it stopped at; values are (done, total), shown as e.g. "3/40
                // imported".
                publishProgress(++count, students.size());
                if (mCanceled) break;

                // A student with no code has no file name to look for and keeps its photo.
                if (student.getCode() == null || student.getCode().trim().equals("")) continue;
                File image = new File(mFolder, student.getCode() + ".jpg");
                if (image.exists()) {
                    final Bitmap photo = getPhoto(image);
                    // A file that does not decode leaves the student's photo as it was.
                    if (photo == null) continue;
                    db.updateStudent(
                            student.getId(),
                            student.getCode(),
                            student.getName(),
                            photo
                    );
                }
            }

            // Also runs after a cancel, because break falls through to here.
            db.vacuum();
            db.close();
            mDialog.dismiss();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Sent on the main thread once the background work has ended, so listeners can reload
            // photos.
            mContext.sendBroadcast(new Intent(Attendance.PHOTO_UPDATE_BROADCAST));
            super.onPostExecute(result);
        }
    }
}
