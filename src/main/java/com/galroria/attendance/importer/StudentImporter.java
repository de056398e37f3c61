/*
 * Reads a comma-separated text file line by line and inserts one student per line through
 * DatabaseManager, optionally linking each to a group with a workgroup label. The database is
 * opened inside the try, so the finally close runs on every path.
 */
package com.galroria.attendance.importer;

import android.content.Context;
import android.util.Log;

import com.galroria.attendance.database.DatabaseManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class StudentImporter {

    /**
     * Each line is "name", "code,name" or "code,name,workgroup". A group of 0 inserts students
     * without linking them to a group. Any exception returns false, and rows inserted before it
     * stay in the database.
     */
    public static boolean importFile(Context context, File file, int group) {
        DatabaseManager db = new DatabaseManager(context);

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {

            db.open();

            String line;
            while((line = br.readLine()) != null) {

                // split drops trailing empty strings, so "A12," yields one component and is stored
                // as a name-only student named "A12"; a blank line yields [""] and is skipped, as
                // are lines with four or more fields.
                String[] components = line.split(",");

                if (components.length == 1 && components[0] != null && !components[0].trim().equals("")) {
                    // The one-field form stores the text as the name, with no code.
                    int id = (int) db.insertStudent(null, components[0], null);
                    if (group != 0) db.addStudentGroup(group, id, "");
                }

                if (components.length == 2 && components[0] != null && !components[0].trim().equals("")) {
                    int id = (int) db.insertStudent(components[0], components[1], null);
                    if (group != 0) db.addStudentGroup(group, id, "");
                }

                if (components.length == 3 && components[0] != null && !components[0].trim().equals("")) {
                    int id = (int) db.insertStudent(components[0], components[1], null);
                    if (group != 0) db.addStudentGroup(group, id, components[2]);
                }
            }
        } catch (Exception e) {
            Log.e("Attendance", "Error importing students", e);
            return false;
        } finally {
            db.close();
        }

        db.close();
        return true;
    }
}
