/*
 * Reads building and department records from a prebuilt SQLite file under the app cache directory.
 * The file is opened directly with SQLiteDatabase rather than through the helper's create and
 * upgrade path, whose callbacks are empty. Each query method calls open, copies cursor rows into
 * Building or Department objects and closes the database before returning a result. The methods
 * return null when the file could not be opened. The combined method nests per-building and
 * per-department queries to attach departments to their buildings.
 */
package com.zalnenor.app.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalnenor.app.models.Building;
import com.zalnenor.app.models.Department;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DataBaseHelper extends SQLiteOpenHelper {
    @SuppressLint("SdCardPath")
    private static String       DB_PATH;
    public static final String  DB_NAME     ="directoryDB";
    private SQLiteDatabase database;
    private final Context context;

    public DataBaseHelper(Context context) {
        // Version 1 goes to the superclass, but onCreate and onUpgrade do nothing, so the tables
        // are read from the file at DB_PATH.
        super(context, DB_NAME, null, 1);
        this.context = context;
        DB_PATH = context.getCacheDir().getAbsolutePath() + "/Database/";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The flags leave out CREATE_IF_NECESSARY, so a missing file raises SQLiteException. The
     * exception is printed and database is not assigned, and callers test it for null.
     */
    public void open(){
        try {
            database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes the directly opened database as well as any connection the superclass holds.
     */
    @Override
    public synchronized void close() {
        if (database != null)
            database.close();
        super.close();
    }

    /**
     * Returns null when the database could not be opened or the cursor is null or closed. An empty
     * building table gives an empty list, because isAfterLast is true for a cursor with no rows.
     */
    public ArrayList<Building> getBuildingListFromDrectoryDB(){
        open();
        if (database == null)
            return null;
        // Column order fixes the indices read below, so 0 is Id, 5 is ImageFile and 8 is
        // StreetAddress; reordering this array changes which setter gets which value.
        String[] columns = new String[] {"Id","Name","Acronym","Phone","Website","ImageFile","Latitude","Longitude","StreetAddress"};
        Building build ;
        Cursor cursor = null;
        ArrayList<Building> building = new ArrayList<Building>();
        cursor = database.query("building",columns,null,null,null,null,null);
        if(cursor != null && !cursor.isClosed()){
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                build = new Building();
                build.setBuildingId(cursor.getInt(0));
                build.setName(cursor.getString(1));
                build.setAcronym(cursor.getString(2));
                build.setPhone(cursor.getString(3));
                build.setWebsite(cursor.getString(4));
                build.setImageName(cursor.getString(5));
                build.setLatitude(cursor.getString(6));
                build.setLongitude(cursor.getString(7));
                build.setStreetAddress(cursor.getString(8));
                building.add(build);
                cursor.moveToNext();
            }
            cursor.close();
            close();
            return building;
        }
        close();
        return null;
    }

    /**
     * Rows come sorted by Name. Unlike the building list, zero rows return null rather than an
     * empty list.
     */
    public ArrayList<Department> getDepartmentListFromDrectoryDB(){
        open();
        if (database == null)
            return null;
        String[] columns = new String[] {"Id","Name","Phone","Email","Website","Floor"};
        Department department ;
        Cursor cursor = null;
        ArrayList<Department> departments = new ArrayList<Department>();
        cursor = database.query("department", columns,null,null,null,null,"Name ASC");
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                department = new Department();
                department.setDepartmentId(cursor.getInt(0));
                department.setName(cursor.getString(1));
                department.setPhone(cursor.getString(2));
                department.setEmail(cursor.getString(3));
                department.setWebsite(cursor.getString(4));
                department.setFloor((cursor.getString(5)));
                departments.add(department);
                cursor.moveToNext();
            }
            cursor.close();
            close();
            return departments;
        }
        cursor.close();
        close();
        return null;
    }

    /**
     * For each building, the join table supplies department ids, and a HashSet collapses them so a
     * duplicated link adds the department once, in set order rather than table order. Each id then
     * costs one department query, and ids with no department row are skipped. For example, 3
     * buildings with 2 distinct departments each take 1 + 3 + 6 = 10 queries. An empty building
     * table returns null.
     */
    public ArrayList<Building> getBuildingListWithDepartmentsFromDirectoryDB(){
        open();
        ArrayList<Building> building = new ArrayList<>();
        Building build;
        Cursor buildingCursor = null;
        Cursor buildingDepartmentCursor = null;
        Cursor departmentCursor = null;
        String[] buildingColumns = new String[] {"Id","Name","Acronym","Phone","Website","ImageFile","Latitude","Longitude","StreetAddress"};
        String[] buildingDepartmentColumns = new String[] {"DepartmentId"};
        String[] departmentColumns = new String[] {"Id","Name","Phone","Email","Website","Floor"};
        Department department;
        if(database != null){
            buildingCursor = database.query("building",buildingColumns,null,null,null,null,null);
            if(buildingCursor != null && !buildingCursor.isClosed()){
                if(buildingCursor.getCount() > 0){
                    buildingCursor.moveToFirst();
                    while (!buildingCursor.isAfterLast()) {
                        build = new Building();
                        build.setBuildingId(buildingCursor.getInt(0));
                        build.setName(buildingCursor.getString(1));
                        build.setAcronym(buildingCursor.getString(2));
                        build.setPhone(buildingCursor.getString(3));
                        build.setWebsite(buildingCursor.getString(4));
                        build.setImageName(buildingCursor.getString(5));
                        build.setLatitude(buildingCursor.getString(6));
                        build.setLongitude(buildingCursor.getString(7));
                        build.setStreetAddress(buildingCursor.getString(8));
                        buildingDepartmentCursor = database.query("buildingdepartment",buildingDepartmentColumns,"BuildingId=?",new String[]{String.valueOf(build.getBuildingId())},null,null,null);
                        if(buildingDepartmentCursor != null && !buildingDepartmentCursor.isClosed()){
                            if(buildingDepartmentCursor.getCount() > 0){
                                Set<Integer> departmentsIdSet = new HashSet<Integer>();
                                buildingDepartmentCursor.moveToFirst();
                                while (!buildingDepartmentCursor.isAfterLast()) {
                                    departmentsIdSet.add(buildingDepartmentCursor.getInt(0));
                                    buildingDepartmentCursor.moveToNext();
                                }
                                for(int departmentId:departmentsIdSet){
                                    // The final argument "1" is the LIMIT, so at most one
                                    // department row is read per id.
                                    departmentCursor = database.query("department",departmentColumns,"Id=?",new String[]{String.valueOf(departmentId)},null,null,null,"1");
                                    if(departmentCursor != null && !departmentCursor.isClosed()){
                                        if(departmentCursor.getCount()>0){
                                            departmentCursor.moveToFirst();
                                            department = new Department();
                                            department.setDepartmentId(departmentCursor.getInt(0));
                                            department.setName(departmentCursor.getString(1));
                                            department.setPhone(departmentCursor.getString(2));
                                            department.setEmail(departmentCursor.getString(3));
                                            department.setWebsite(departmentCursor.getString(4));
                                            department.setFloor((departmentCursor.getString(5)));
                                            build.addDepartment(department);
                                        }
                                        departmentCursor.close();
                                    }
                                }
                            }
                            buildingDepartmentCursor.close();
                        }
                        // A building is added even when it has no department links.
                        building.add(build);
                        buildingCursor.moveToNext();
                    }
                  buildingCursor.close();
                  // The helper is closed only after every cursor for this pass has been closed.
                  close();
                } else {
                    buildingCursor.close();
                    close();
                    return null;
                }
            }else {
                close();
                return null;
            }
        }else return null;
        return building;
    }
}
