/*
 * Caches server records as rows in a local SQLite database, mostly split per account, and rebuilds
 * them as JSON objects or LearnRecordEntity.Results lists. Callers get the single shared manager
 * from getInstance and call open() first, because every table method uses the db field that open()
 * fills. Most writes are upserts: query the key columns, then update if a row matched or insert if
 * none did. syncT may first post the account's stored ids to the server and block until the
 * response callback has deleted finished rows, then upserts the new list. The write, delete and
 * clear methods are synchronized on the manager; the query methods and the syncN, syncND and syncU
 * writes are not.
 */
package com.android.galnotec.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.android.galnotec.phone.entity.LearnRecordEntity;
import com.androidquery.callback.AjaxStatus;
import com.ralrano.common.Preferences;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.AppConfig;
import com.google.gson.Gson;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述：SQLiteDB的实现,存储缓存，任务信息，资源信息，资源详情信息
 */
public class CacheDBManager {

    private final static String TAG = "CacheDBManager";

    /**
     * Lazily created single manager shared by all callers; getInstance creates it once, under a
     * class-level lock.
     */
    private static CacheDBManager instance = null;

    /**
     * Static handshake flag between syncT and its HTTP callback: syncT sets it false before
     * posting, and the callback sets it back to true. It is volatile so the waiting thread sees
     * the write made by the callback.
     */
    static volatile boolean hasFinish = true;

    /**
     * Built once in the constructor from the first caller's Context; open() gets the writable
     * database from it and close() closes it.
     */
    private CacheDB dbProxy = null;

    /**
     * Stays null until open() runs. syncT and syncR return early on null; the other table methods
     * use it without checking.
     */
    private SQLiteDatabase db = null;
    
    /**
     * Private so instances come only from getInstance.
     */
    private CacheDBManager(Context context) {
        dbProxy = new CacheDB(context);
    }

    /**
     * The Context only matters on the first call, which builds the manager; later calls return
     * that same manager and ignore their Context argument.
     */
    public static CacheDBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheDBManager.class) {
                if (instance == null) {
                    instance = new CacheDBManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any query or sync, since it is the only place db is assigned; calling it
     * again simply reassigns db from dbProxy.
     */
    public synchronized void open() {
        if (dbProxy != null) {
            db = dbProxy.getWritableDatabase();
        }
    }

    /**
     * Only dbProxy is closed; the db field keeps its old reference, so call open() again before
     * using the manager after this.
     */
    public synchronized void close() {
        if (dbProxy != null) {
            dbProxy.close();
        }
    }

    /**
     * Linear scan of a JSON array for an object whose "id" field, read as a string, equals taskId.
     * For example [{"id":7},{"id":9}] with taskId "9" returns true at index 1, because optString
     * turns the number 9 into "9". Returns false for a null or empty array and when no element
     * matches.
     */
    public boolean containsId(JSONArray jsonArr, String taskId) {
        boolean isExistId = false;
        try {
            if (jsonArr != null && jsonArr.length() != 0) {
                for (int i = 0; i < jsonArr.length(); i++) {
                    // If an element is not a JSON object this is null and the next line throws;
                    // the catch below logs it and false is returned.
                    JSONObject jsonObj = jsonArr.optJSONObject(i);
                    String jsonId = jsonObj.optString("id");
                    // A null taskId throws here on a non-empty array, which also ends up as a
                    // logged false.
                    if (taskId.equals(jsonId)) {
                        isExistId = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "judge json array contains taskId exception:" + e.toString());
        }
        return isExistId;
    }

    /**
     * Removes every row of the account in the given category_auto; rows of the same account in
     * other categories stay.
     */
    public synchronized void deleteT(String accountName, String autoType) {
        // Both keys must be non-empty, otherwise nothing is deleted.
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(autoType)) return;
        
        String where = "account_name=? and category_auto=?";
        String[] whereArgs = new String[] { accountName, autoType };
        // There is no try block here, so a failing delete, or a null db before open(), reaches the
        // caller.
        db.delete("t_table", where, whereArgs);
    }
    
    /**
     * Merges one page of server results into t_table for an account and category_auto. When the
     * host check below does not match, rows the server reports as status 3 or 4 are first removed,
     * and the call blocks until that round trip ends. Each entry of the "results" array is then
     * upserted on id, account and category_auto. autoType is not checked and may be empty.
     */
    public synchronized void syncT(JSONObject jsonObj, String accountName, String autoType) {
        // A null payload, unopened database or empty account name leaves the table untouched.
        if(jsonObj == null || db == null || TextUtils.isEmpty(accountName)) {
            return;
        }
        
        try {
            // When the configured host contains this substring, the whole table is emptied for
            // every account and no status request is made; the loop below is skipped and the fresh
            // results are inserted into an empty table.
            if (AppConfig.getHost().contains("qcmps")) {
                clearT_table();
            } else {
                //由于进入程序之后要获取最新任务列表值，要先判断T表中是否有正在进行的任务，如果有，
                //先去刷新一下这些正在进行的任务的状态，然后再从数据库中取数据，此时即为同步后的任务列表
                
                //先取出所有正在进行的任务的ids，然后判断这些ids对应的任务的status，status为3和4的删掉
                JSONArray idsArr = new JSONArray();
                // Filters on the account only, so ids from every category_auto of this account are
                // collected.
                String where = "account_name=?";
                String[] whereArgs = new String[] { accountName }; 
                Cursor cursor = db.query("t_table", null, where, whereArgs, null, null, null);
                if(cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // The id column is read as an int, so the request carries numbers, for
                        // example {"ids":[12,15]}.
                        int id = cursor.getInt(cursor.getColumnIndex("id"));
                        idsArr.put(id);
                    }
                }
                // Closed before the request is posted, so no cursor stays open while the thread
                // waits.
                if(cursor != null) cursor.close();
                
                // With no stored rows no request is made and hasFinish is still true, so the wait
                // loop below ends at once.
                if (idsArr.length() > 0) {
                    //异步请求，所以此时要同步等待
                    hasFinish = false;
                    JSONObject valueJson = new JSONObject();
                    valueJson.put("ids", idsArr);
                    // Server URL is the configured host followed by this fixed path; the bearer
                    // value comes from preferences, "" if none is stored.
                    String url = AppConfig.getHost() + "notification/learner/usertask/ongoing-plan/status/";
                    String token = Preferences.getString("token", "");
                    Log.v("sample", "valueJson:" + valueJson);
                    HttpUtils.getInstance().post(MPSApplication.instance(), url, valueJson, token, false, false, 0, new IQueryCallback() {
    
                        @Override
                        public void callback(String url, Object json, AjaxStatus status) {
                            Log.v("sample", "response Json:" + json);
                            try {
                            // A null response deletes nothing and only releases the waiting
                            // thread.
                            if (json != null) {
                                JSONObject jsonObj = (JSONObject)json;
                                int code = jsonObj.optInt("code");
                                // Only a response whose "code" is 0 is acted on; any other code
                                // deletes nothing.
                                if (code == 0) {
                                    //根据返回的id集合的status值，判断如果status为3和4的，要从T表中删掉
                                    JSONArray arr = jsonObj.optJSONArray("detail");
                                    if(arr != null) {
                                        for (int i = 0; i < arr.length(); i++) {
                                            JSONObject obj = arr.optJSONObject(i);
                                            String id = obj.optString("id");
                                            int idStatus = obj.optInt("status");
                                            // Worked case: detail
                                            // [{"id":12,"status":3},{"id":15,"status":2}] deletes
                                            // row 12 for the account and keeps row 15.
                                            if(3 == idStatus || 4 ==idStatus) {
                                                String where = "id=? and account_name=?";
                                                String[] whereArgs = {id, accountName};
                                                // The delete is keyed on id and account only, so a
                                                // matching id is removed from every category_auto of
                                                // the account.
                                                db.delete("t_table", where, whereArgs);
                                            }
                                        }
                                        hasFinish = true;
                                    }else {
                                        hasFinish = true;
                                    }
                                }else {
                                    hasFinish = true;
                                }
                               
                            } else {
                                hasFinish = true;
                            }
                            } finally {
                                hasFinish = true;
                            }
                        }
                    });
                }
                // This loop is what makes the status refresh synchronous. It polls the static flag
                // every 300 ms and only moves on once the callback has set hasFinish back to true.
                // The callback sets it in a finally block, so every path through it, including an
                // exception, lets the upsert below be reached. The wait happens inside this
                // synchronized method, so other synchronized calls on the manager wait for it as
                // well.
                while (!hasFinish) {
                    Thread.sleep(300);
                }
            }
            // If "results" is missing, jsonArr is null, the loop below throws and the outer catch
            // logs it; in the host case above the table has already been cleared by then.
            JSONArray jsonArr = jsonObj.optJSONArray("results");
            // The upsert key includes category_auto, so the same id synced under two categories
            // gives two rows.
            String where = "id=? and account_name=? and category_auto=?";
            
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = jsonArr.optJSONObject(i);
                // category_custom is written as an empty string on every row this method writes.
                String categoryCustom = "";
                String id = obj.optString("id");
                String task = obj.optString("task");
                String title = obj.optString("title");
                String type = obj.optString("type");
                String urgency = obj.optString("urgency");
                String status = obj.optString("status");
                String ratio = obj.optString("ratio");
                String category = obj.optString("category");
                String planSettop = obj.optString("plan_settop");
                String lastUpdateTime = obj.optString("last_update_time");
                String createTime = obj.optString("create_time");
                String expiredTime = obj.optString("expired_time");
                String releaseTime = obj.optString("release_time");
                String planType = obj.optString("plan_type");
                String orderControl = obj.optString("order_control");
                String invalid = obj.optString("invalid");
                // content and depends are stored as the bytes of the field's text: a JSON array
                // becomes its JSON text, and a missing field becomes an empty string, which the
                // query methods later parse back.
                byte[] content = obj.optString("content").getBytes();
                byte[] depends = obj.optString("depends").getBytes();
                
                ContentValues values = new ContentValues();
                values.put("account_name", accountName);
                values.put("category_auto", autoType);
                values.put("category_custom", categoryCustom);
                values.put("id", id);
                values.put("task", task);
                values.put("title", title);
                values.put("type", type);
                values.put("urgency", urgency);
                values.put("status", status);
                values.put("ratio", ratio);
                values.put("category", category);
                values.put("plan_settop", planSettop);
                values.put("last_update_time", lastUpdateTime);
                values.put("create_time", createTime);
                values.put("expired_time", expiredTime);
                values.put("release_time", releaseTime);
                values.put("plan_type", planType);
                values.put("order_control", orderControl);
                values.put("invalid", invalid);
                values.put("content", content);
                values.put("depends", depends);

                // Each row has its own try, so one failing row is logged and the loop goes on with
                // the next.
                try {
                    Cursor cursor = db.query("t_table", null, where, new String[] { id, accountName, autoType },
                            null, null, null);

                    // A null cursor means the row is neither updated nor inserted.
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            //批量同步，不判断update的返回值
                            db.update("t_table", values, where,
                                    new String[] { id, accountName, autoType });
                        } else {
                            db.insert("t_table", "", values);
                        }
                    }
                    if (cursor != null) cursor.close();
                } catch (Exception e) {
                    Log.e("tbp", "sync task error=" + e.toString());
                }
            }

            Log.v(TAG, "sync task table successed.");
        } catch (Exception e) {
            Log.e(TAG, "sync task table exception:" + e.toString());
        }
    }

    /**
     * Rewrites one existing row from a single JSON object, matched on id and account only. It only
     * updates: if no row matches, nothing is written. Because category_auto is not in the key,
     * every row of the account with this id is rewritten, while their category_auto and
     * category_custom values are kept since they are not in the values. A null jsonObj throws
     * inside the try and is only printed.
     */
    public synchronized void singleSyncT(JSONObject jsonObj, String accountName) {
        try {
            String id = jsonObj.optString("id");
            String task = jsonObj.optString("task");
            String title = jsonObj.optString("title");
            String type = jsonObj.optString("type");
            String urgency = jsonObj.optString("urgency");
            String status = jsonObj.optString("status");
            String ratio = jsonObj.optString("ratio");
            String category = jsonObj.optString("category");
            String planSettop = jsonObj.optString("plan_settop");
            String lastUpdateTime = jsonObj.optString("last_update_time");
            String createTime = jsonObj.optString("create_time");
            String expiredTime = jsonObj.optString("expired_time");
            String releaseTime = jsonObj.optString("release_time");
            String planType = jsonObj.optString("plan_type");
            String orderControl = jsonObj.optString("order_control");
            String invalid = jsonObj.optString("invalid");
            byte[] content = jsonObj.optString("content").getBytes();
            byte[] depends = jsonObj.optString("depends").getBytes();

            ContentValues values = new ContentValues();
            values.put("account_name", accountName);
            values.put("id", id);
            values.put("task", task);
            values.put("title", title);
            values.put("type", type);
            values.put("urgency", urgency);
            values.put("status", status);
            values.put("ratio", ratio);
            values.put("category", category);
            values.put("plan_settop", planSettop);
            values.put("last_update_time", lastUpdateTime);
            values.put("create_time", createTime);
            values.put("expired_time", expiredTime);
            values.put("release_time", releaseTime);
            values.put("plan_type", planType);
            values.put("order_control", orderControl);
            values.put("invalid", invalid);
            values.put("content", content);
            values.put("depends", depends);

            String where = "id=? and account_name=?";
            db.update("t_table", values, where, new String[] { id, accountName });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one category_auto of an account back as Results objects, with plan_settop descending
     * first and release_time descending for ties. limit is handed to SQLite as the LIMIT clause,
     * for example "20", and null reads all rows. An empty account name returns an empty list
     * without querying.
     */
    public List<LearnRecordEntity.Results> queryT(String accountName, String autoType, String limit) {
        List<LearnRecordEntity.Results> list = new ArrayList<LearnRecordEntity.Results>();
        if (TextUtils.isEmpty(accountName)) return list;

        try {
            String where = "account_name=? and category_auto=?";
            String[] whereArgs = new String[] { accountName, autoType };
            String order = "plan_settop DESC,release_time DESC";
            // Also sits inside the try, so a null db before open() is caught and an empty list
            // comes back.
            Cursor cursor = db.query("t_table", null, where, whereArgs, null, null, order, limit);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                    String task = cursor.getString(cursor.getColumnIndexOrThrow("task"));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    String urgency = cursor.getString(cursor.getColumnIndexOrThrow("urgency"));
                    String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
                    String ratio = cursor.getString(cursor.getColumnIndexOrThrow("ratio"));
                    String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
                    String planSettop = cursor.getString(cursor.getColumnIndexOrThrow("plan_settop"));
                    String lastUpdateTime = cursor.getString(cursor.getColumnIndexOrThrow("last_update_time"));
                    String createTime = cursor.getString(cursor.getColumnIndexOrThrow("create_time"));
                    String expiredTime = cursor.getString(cursor.getColumnIndexOrThrow("expired_time"));
                    String releaseTime = cursor.getString(cursor.getColumnIndexOrThrow("release_time"));
                    // plan_type is read through the cursor's getInt rather than Integer.parseInt,
                    // so it follows SQLite's own conversion and does not throw the way the parsed
                    // fields below can.
                    int planType = cursor.getInt(cursor.getColumnIndexOrThrow("plan_type"));
                    String orderControl = cursor.getString(cursor.getColumnIndexOrThrow("order_control"));
                    String invalid = cursor.getString(cursor.getColumnIndexOrThrow("invalid"));
                    String content = ConvertTools
                            .byte2String(cursor.getBlob(cursor.getColumnIndexOrThrow("content")));
                    String depends = ConvertTools
                            .byte2String(cursor.getBlob(cursor.getColumnIndexOrThrow("depends")));
                    
                    LearnRecordEntity learnRecord = new LearnRecordEntity();
                    LearnRecordEntity.Results results = learnRecord.new Results();
                    Gson contentGson = new Gson();
                    // The stored array text is wrapped into an object so Gson can fill just the
                    // content field of a Results; for example [{"a":1}] becomes
                    // {content:[{"a":1}]}. The key is unquoted, which Gson's lenient parsing
                    // accepts. Only getContent() is kept from this temporary object.
                    String contentJson = "{content:" + content + "}";
                    LearnRecordEntity.Results detailResults = contentGson.fromJson(contentJson, LearnRecordEntity.Results.class);
                    List<LearnRecordEntity.ResultContents> contentList = detailResults.getContent();
                    Gson dependsGson = new Gson();
                    // Same wrapping for depends, taken from a second temporary Results.
                    String dependJson = "{depends:" + depends + "}";
                    LearnRecordEntity.Results detailDepends = dependsGson.fromJson(dependJson, LearnRecordEntity.Results.class);
                    List<LearnRecordEntity.ResultDepends> dependsList = detailDepends.getDepends();
                    
                    // Each numeric field is parsed with Integer.parseInt; a non-numeric value,
                    // such as "" from a field missing at sync time, throws, the catch below logs
                    // it, and only the rows built before it are returned.
                    results.setId(Integer.parseInt(id));
                    results.setStatus(Integer.parseInt(status));
                    results.setRatio(Integer.parseInt(ratio));
                    results.setPlan_settop(Integer.parseInt(planSettop));
                    results.setLast_update_time(lastUpdateTime);
                    results.setTask(Integer.parseInt(task));
                    results.setRelease_time(releaseTime);
                    results.setPlan_type(planType);
                    results.setExpired_time(expiredTime);
                    results.setOrder_control(orderControl);
                    results.setInvalid(invalid);
                    results.setCreate_time(createTime);
                    results.setType(type);
                    results.setCategory(category);
                    results.setTitle(title);
                    results.setUrgency(Integer.parseInt(urgency));
                    results.setContent(contentList);
                    results.setDepends(dependsList);
                    
                    list.add(results);
                }
            }
            if(cursor != null)cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "query task column exception:" + e.toString());
        }

        return list;
    }
    
    /**
     * Reads the same rows as queryT for an account and category_auto, but with no ORDER BY, so
     * rows come in whatever order SQLite returns them. Each Results gets content but not plan_type
     * or depends. The limit and parse-failure behaviour match queryT.
     */
    public List<LearnRecordEntity.Results> queryT_fliter(String accountName, String autoType, String customType, String limit) {
        List<LearnRecordEntity.Results> list = new ArrayList<LearnRecordEntity.Results>();
        if (TextUtils.isEmpty(accountName)) return list;

        try {
            String where = "account_name=? and category_auto=?";
            String[] whereArgs = new String[] { accountName, autoType };
            Cursor cursor = db.query("t_table", null, where, whereArgs, null, null, null, limit);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                    String task = cursor.getString(cursor.getColumnIndexOrThrow("task"));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    String urgency = cursor.getString(cursor.getColumnIndexOrThrow("urgency"));
                    String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
                    String ratio = cursor.getString(cursor.getColumnIndexOrThrow("ratio"));
                    String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
                    String planSettop = cursor.getString(cursor.getColumnIndexOrThrow("plan_settop"));
                    String lastUpdateTime = cursor.getString(cursor.getColumnIndexOrThrow("last_update_time"));
                    String createTime = cursor.getString(cursor.getColumnIndexOrThrow("create_time"));
                    String expiredTime = cursor.getString(cursor.getColumnIndexOrThrow("expired_time"));
                    String releaseTime = cursor.getString(cursor.getColumnIndexOrThrow("release_time"));
                    String orderControl = cursor.getString(cursor.getColumnIndexOrThrow("order_control"));
                    String invalid = cursor.getString(cursor.getColumnIndexOrThrow("invalid"));
                    String content = ConvertTools
                            .byte2String(cursor.getBlob(cursor.getColumnIndexOrThrow("content")));
                    // Built the same way as in queryT: the content text is wrapped as
                    // {content:...} and parsed with Gson.
                    LearnRecordEntity learnRecord = new LearnRecordEntity();
                    LearnRecordEntity.Results results = learnRecord.new Results();
                    Gson contentGson = new Gson();
                    String contentJson = "{content:" + content + "}";
                    LearnRecordEntity.Results detailResults = contentGson.fromJson(contentJson, LearnRecordEntity.Results.class);
                    List<LearnRecordEntity.ResultContents> contentList = detailResults.getContent();
                    results.setId(Integer.parseInt(id));
                    results.setStatus(Integer.parseInt(status));
                    results.setRatio(Integer.parseInt(ratio));
                    results.setPlan_settop(Integer.parseInt(planSettop));
                    results.setLast_update_time(lastUpdateTime);
                    results.setTask(Integer.parseInt(task));
                    results.setRelease_time(releaseTime);
                    results.setExpired_time(expiredTime);
                    results.setOrder_control(orderControl);
                    results.setInvalid(invalid);
                    results.setCreate_time(createTime);
                    results.setType(type);
                    results.setCategory(category);
                    results.setTitle(title);
                    results.setUrgency(Integer.parseInt(urgency));
                    results.setContent(contentList);
                    list.add(results);
                }
            }
            if(cursor != null)cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "query task column exception:" + e.toString());
        }

        return list;
    }

    /**
     * Returns the cached detail JSON for one task, resource and account, or null when no row
     * matches, the stored text is not a JSON object, or the query throws. Only the first matching
     * row is read.
     */
    public JSONObject queryD(String taskId, String resourceId, String accountName) {
        JSONObject jsonObj = null;
        String json = null;
        try {
            String where = "id=? and course_id=? and account_name=?";
            String[] whereArgs = new String[] { taskId, resourceId, accountName };
            Cursor cursor = db.query("d_table", null, where, whereArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                json = ConvertTools.byte2String(cursor.getBlob(cursor.getColumnIndexOrThrow("json")));
            }
            if(cursor != null) cursor.close();
            if (json != null) {
                // JSONObject parsing errors are caught by the outer catch, so bad text gives null
                // and not an exception.
                jsonObj = new JSONObject(json);
            }
        } catch (Exception e) {
            Log.e(TAG, "query task detail columns exception:" + e.toString());
        }
        return jsonObj;
    }

    /**
     * Upserts one detail JSON keyed on id, course_id and account_name. A null json throws on
     * getBytes, and that is logged with nothing written.
     */
    public synchronized void syncD(String taskId, String resourceId, String accountName, String json) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", taskId);
            values.put("course_id", resourceId);
            values.put("account_name", accountName);
            values.put("json", json.getBytes());

            String where = "id=? and course_id=? and account_name=?";
            String[] whereArgs = new String[] { taskId, resourceId, accountName };
            // The matching row decides the branch: with a match the json blob is replaced,
            // otherwise a new row is inserted.
            Cursor cursor = db.query("d_table", null, where, whereArgs, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    db.update("d_table", values, where, whereArgs);
                } else {
                    db.insert("d_table", "", values);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "insert task detail exception:" + e.toString());
        }
    }

    /**
     * Upsert of search results keyed by id and account. When searchKey is non-empty and the row
     * already exists, the new key is appended to the old list with a comma. For example, "java"
     * plus "sql" becomes "java,sql". The same key is appended again on each repeat search. A newly
     * inserted row, or one with no key yet, stores searchKey alone.
     */
    public synchronized void syncR(JSONObject jsonObj, String accountName, String searchKey) {
        // Same guard as syncT: a null payload, unopened database or empty account name writes
        // nothing.
        if(jsonObj == null || db == null || TextUtils.isEmpty(accountName)) {
            return;
        }
        
        try {
            // Rows are keyed on id and account only, so each id has one search row per account,
            // whatever search produced it.
            String where = "id=? and account_name=?";
            JSONArray jsonArr = jsonObj.optJSONArray("results");

            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = jsonArr.optJSONObject(i);
                String id = obj.optString("id");
                String task = obj.optString("task");
                String title = obj.optString("title");
                String type = obj.optString("type");
                String urgency = obj.optString("urgency");
                String status = obj.optString("status");
                String ratio = obj.optString("ratio");
                String category = obj.optString("category");
                String planSettop = obj.optString("plan_settop");
                String lastUpdateTime = obj.optString("last_update_time");
                String createTime = obj.optString("create_time");
                String expiredTime = obj.optString("expired_time");
                String releaseTime = obj.optString("release_time");
                String invalid = obj.optString("invalid");
                String orderControl = obj.optString("order_control");
                byte[] content = obj.optString("content").getBytes();

                ContentValues values = new ContentValues();
                values.put("account_name", accountName);
                values.put("id", id);
                values.put("task", task);
                values.put("title", title);
                values.put("type", type);
                values.put("urgency", urgency);
                values.put("status", status);
                values.put("ratio", ratio);
                values.put("category", category);
                values.put("plan_settop", planSettop);
                values.put("last_update_time", lastUpdateTime);
                values.put("create_time", createTime);
                values.put("expired_time", expiredTime);
                values.put("release_time", releaseTime);
                values.put("invalid", invalid);
                values.put("order_control", orderControl);
                values.put("content", content);

                // The same lookup decides between update and insert and also supplies the old
                // search_key for the append.
                Cursor cursor = db.query("r_table", null, where, new String[] { id, accountName }, null, null, null);
                if (cursor != null) {
                    //获取原列表关键字
                    if (!TextUtils.isEmpty(searchKey)) {
                        // moveToFirst is false on an empty cursor, so a new row starts from a null
                        // old key and stores searchKey alone.
                        String originSearchKey = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("search_key")) : null;
                        values.put("search_key", TextUtils.isEmpty(originSearchKey) ? searchKey : originSearchKey + "," +searchKey);
                    }
                    // With an empty searchKey the column is left out of values, so an update keeps
                    // the old keys and an insert leaves the column at its table default.
                    if (cursor.getCount() > 0) { //批量同步，不判断update的返回值
                        db.update("r_table", values, where, new String[] { id, accountName });
                    } else {
                        db.insert("r_table", "", values);
                    }
                }
                if(cursor != null) cursor.close();
            }
            Log.v(TAG, "sync R table successed.");
        } catch (Exception e) {
            Log.e(TAG, "sync R table exception:" + e.toString());
        }
    }
    
    /**
     * Lists an account's search rows, newest last_update_time first. An empty searchKey returns
     * every row of the account. Rows whose parsed content list is null or empty are dropped, so
     * the list can be shorter than the cursor.
     */
    public List<LearnRecordEntity.Results> queryR(String accountName, String searchKey, String limit) {
        List<LearnRecordEntity.Results> list = new ArrayList<LearnRecordEntity.Results>();
        if (TextUtils.isEmpty(accountName)) return list;
        
        try {
            String where;
            String[] whereArgs;
            if (TextUtils.isEmpty(searchKey)) {
                where = "account_name=?";
                whereArgs = new String[]{ accountName };
            } else {
                where = "account_name=? and search_key like ?";
                // The key is matched as a substring of the comma-joined list, so "sql" matches
                // "java,sql" and "av" matches "java" as well.
                whereArgs = new String[]{ accountName, "%" + searchKey + "%"};
            }
            String order = "last_update_time DESC";
            
            Cursor cursor = db.query("r_table", null, where, whereArgs, null, null, order, limit);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                    String task = cursor.getString(cursor.getColumnIndexOrThrow("task"));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    String urgency = cursor.getString(cursor.getColumnIndexOrThrow("urgency"));
                    String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
                    String ratio = cursor.getString(cursor.getColumnIndexOrThrow("ratio"));
                    String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
                    String planSettop = cursor.getString(cursor.getColumnIndexOrThrow("plan_settop"));
                    String lastUpdateTime = cursor.getString(cursor.getColumnIndexOrThrow("last_update_time"));
                    String createTime = cursor.getString(cursor.getColumnIndexOrThrow("create_time"));
                    String expiredTime = cursor.getString(cursor.getColumnIndexOrThrow("expired_time"));
                    String releaseTime = cursor.getString(cursor.getColumnIndexOrThrow("release_time"));
                    String invalid = cursor.getString(cursor.getColumnIndexOrThrow("invalid"));
                    String orderControl = cursor.getString(cursor.getColumnIndexOrThrow("order_control"));
                    String content = ConvertTools
                            .byte2String(cursor.getBlob(cursor.getColumnIndexOrThrow("content")));
                    Gson contentGson = new Gson();
                    String contentJson = "{content:" + content + "}";
                    LearnRecordEntity.Results detailResults = contentGson.fromJson(contentJson, LearnRecordEntity.Results.class);
                    List<LearnRecordEntity.ResultContents> contentList = detailResults.getContent();
                    // Rows with no content are skipped before any number is parsed, so a
                    // non-numeric field in a skipped row cannot end the loop.
                    if(contentList != null && contentList.size() > 0) {
                        LearnRecordEntity learnRecord = new LearnRecordEntity();
                        LearnRecordEntity.Results results = learnRecord.new Results();
                        // optString turns a JSON null into the text "null", so an id stored that
                        // way is mapped to 0 instead of being parsed.
                        results.setId("null".equals(id)?0:Integer.parseInt(id));
                        results.setStatus(Integer.parseInt(status));
                        results.setRatio(Integer.parseInt(ratio));
                        results.setPlan_settop(Integer.parseInt(planSettop));
                        results.setLast_update_time(lastUpdateTime);
                        results.setTask(Integer.parseInt(task));
                        results.setRelease_time(releaseTime);
                        results.setInvalid(invalid);
                        results.setExpired_time(expiredTime);
                        results.setCreate_time(createTime);
                        results.setOrder_control(orderControl);
                        results.setType(type);
                        results.setCategory(category);
                        results.setTitle(title);
                        results.setUrgency(Integer.parseInt(urgency));
                        results.setContent(contentList);
                        
                        list.add(results);
                    }
                }
            }
            if(cursor != null) cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "query R table column exception:" + e.toString());
        }
        return list;
    }

    /**
     * Keeps one JSON text per account in n_table, replaced on each call. Both an empty account
     * name and empty json write nothing.
     */
    public void syncN(String accountName, String json) {
        if(TextUtils.isEmpty(accountName) || TextUtils.isEmpty(json)) return;
        
        ContentValues values = new ContentValues();
        values.put("account_name", accountName);
        values.put("json", json.getBytes());

        String where = "account_name=?";
        String[] whereArgs = new String[] { accountName };
        // The account_name match decides the branch: update the row if one exists, insert
        // otherwise.
        Cursor cursor = db.query("n_table", null, where, whereArgs, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                db.update("n_table", values, where, whereArgs);
            } else {
                db.insert("n_table", "", values);
            }
        }
    }

    /**
     * Returns the account's stored JSON as an object, or null when the account name is empty, no
     * row exists, or the text is not valid JSON.
     */
    public JSONObject queryN(String accountName) {
        JSONObject jsonObj = null;
        if(TextUtils.isEmpty(accountName)) return jsonObj;
        
        String json = null;
        String where = "account_name=?";
        String[] whereArgs = new String[] { accountName };
        Cursor cursor = db.query("n_table", null, where, whereArgs, null, null, null);
        // moveToFirst fails on an empty cursor, which leaves the result null.
        if (cursor != null && cursor.moveToFirst()) {
            json = ConvertTools.byte2String(cursor.getBlob(cursor.getColumnIndexOrThrow("json")));
            try {
                jsonObj = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(cursor!=null)cursor.close();
        
        return jsonObj;
    }

    /**
     * Upserts one JSON text per id and account in nd_table; any empty argument writes nothing.
     */
    public void syncND(String id, String accountName, String json) {
        if(TextUtils.isEmpty(id) || TextUtils.isEmpty(accountName) || TextUtils.isEmpty(json)) return;
        
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("account_name", accountName);
        values.put("json", json.getBytes());

        String where = "id=? and account_name=?";
        String[] whereArgs = new String[] { id, accountName };
        Cursor cursor = db.query("nd_table", null, where, whereArgs, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                db.update("nd_table", values, where, whereArgs);
            } else {
                db.insert("nd_table", "", values);
            }
        }
    }

    /**
     * Returns the stored text for id and account as a raw string, without JSON parsing; null when
     * either key is empty or no row matches.
     */
    public String queryND(String id, String accountName) {
        String json = null;
        if(TextUtils.isEmpty(id) || TextUtils.isEmpty(accountName))  return json;
        
        String where = "id=? and account_name=?";
        String[] whereArgs = new String[] { id, accountName };
        Cursor cursor = db.query("nd_table", null, where, whereArgs, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            json = ConvertTools.byte2String(cursor.getBlob(cursor.getColumnIndexOrThrow("json")));
        }

        return json;
    }

    /**
     * Upserts one JSON text keyed on id alone; unlike the tables above, there is no account column
     * in the key. Empty id or json writes nothing.
     */
    public void syncU(String id, String json) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(json)) return;

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("json", json.getBytes());

        String where = "id=?";
        String[] whereArgs = new String[] { id };
        Cursor cursor = db.query("u_table", null, where, whereArgs, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                db.update("u_table", values, where, whereArgs);
            } else {
                db.insert("u_table", "", values);
            }
        }
    }

    /**
     * Returns the JSON stored under id, or null when id is empty, no row exists, or the text does
     * not parse as an object.
     */
    public JSONObject queryU(String id) {
        JSONObject jsonObj = null;
        if (TextUtils.isEmpty(id)) return jsonObj;

        String json = null;
        String where = "id=?";
        String[] whereArgs = new String[] { id };
        Cursor cursor = db.query("u_table", null, where, whereArgs, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            json = ConvertTools.byte2String(cursor.getBlob(cursor.getColumnIndexOrThrow("json")));
            try {
                jsonObj = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObj;
    }

    /**
     * Returns every row of e_table with no filter or ordering. The content blob is parsed as a
     * JSON array; if that fails the stack trace is printed and the row is still added with null
     * content.
     */
    public List<ExamCacheModel> queryE() {
        List<ExamCacheModel> list = new ArrayList<ExamCacheModel>();
        String orderBy = null;
        // orderBy is null, so rows come in SQLite's default order.
        Cursor cursor = db.query("e_table", null, null, null, null, null, orderBy);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ExamCacheModel e = new ExamCacheModel();
                long ct = cursor.getLong(cursor.getColumnIndexOrThrow("save_time"));
                String ti = cursor.getString(cursor.getColumnIndexOrThrow("result_id"));
                String ty = cursor.getString(cursor.getColumnIndexOrThrow("exam_type"));
                String text = ConvertTools.byte2String(cursor.getBlob(cursor.getColumnIndexOrThrow("content")));
                JSONArray jsonArr = null;
                try {
                    jsonArr = new JSONArray(text);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                e.setSaveTime(ct);
                e.setResultId(ti);
                e.setExamType(ty);
                e.setContent(jsonArr);
                list.add(e);
            }
        }
        if (cursor != null) cursor.close();
        return list;
    }

    /**
     * Upserts one saved payload keyed on result_id and exam_type, replacing save_time and content
     * on a match. Any exception, such as a null content on getBytes, is caught and discarded
     * without logging, so the caller cannot tell whether the write happened.
     */
    public synchronized void syncE(long saveTime, String resultId, String examType, String content) {
        String where = "result_id=? and exam_type=?";
        String[] whereArgs = new String[] { resultId, examType };
        try {
            Cursor cursor = db.query("e_table", null, where, whereArgs, null, null, null);
            if (cursor != null) {
                ContentValues values = new ContentValues();
                values.put("save_time", saveTime);
                values.put("result_id", resultId);
                values.put("exam_type", examType);
                values.put("content", content.getBytes());

                if (cursor.getCount() > 0) { //批量同步，暂不作失败再同步逻辑
                    db.update("e_table", values, where, whereArgs);
                } else {
                    // The "content" null-column argument only takes effect if values were empty,
                    // which cannot happen here since all four columns are set.
                    db.insert("e_table", "content", values);
                }

                cursor.close();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Removes the row for result_id and exam_type. There is no try block, so a failure reaches the
     * caller.
     */
    public synchronized void deleteE(String resultId, String examType) {
        String where = "result_id=? and exam_type=?";
        String[] whereArgs = new String[] { resultId, examType };
        db.delete("e_table", where, whereArgs);
    }
    
    /**
     * Deletes every row of t_table for all accounts; syncT also calls this when the host check
     * matches. Errors are logged, not thrown.
     */
    public synchronized void clearT_table() {
        try {
            db.delete("t_table", null, null);
        }catch(Exception e) {
            Log.e(TAG, "clear T table exception:" + e.toString());
        }
    }
    
    /**
     * Deletes every cached detail row for all accounts; errors are logged, not thrown.
     */
    public synchronized void clearD_table() {
        try {
            db.delete("d_table", null, null);
        }catch(Exception e) {
            Log.e(TAG, "clear D table exception:" + e.toString());
        }
    }

    /**
     * Deletes every search row, together with its stored search keys, for all accounts.
     */
    public synchronized void clearR_table() {
        try {
            db.delete("r_table", null, null);
        }catch(Exception e) {
            Log.e(TAG, "clear R table exception:" + e.toString());
        }
    }
    
    /**
     * Deletes every per-account row of n_table; errors are logged, not thrown.
     */
    public synchronized void clearN_table() {
        try {
            db.delete("n_table", null, null);
        }catch(Exception e) {
            Log.e(TAG, "clear N table exception:" + e.toString());
        }
    }
    
    /**
     * Deletes every row of nd_table for all accounts.
     */
    public synchronized void clearND_table() {
        try {
            db.delete("nd_table", null, null);
        }catch(Exception e) {
            Log.e(TAG, "clear R table exception:" + e.toString());
        }
    }
    
    
}
