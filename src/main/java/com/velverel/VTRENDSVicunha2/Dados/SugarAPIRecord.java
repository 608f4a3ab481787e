package com.velverel.VTRENDSVicunha2.Dados;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.RedirectLimitExceededException;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.Interfaces.IAPIRecord;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Sugar ORM record identified by its API resource_uri, so fetching the same resource again updates
 * the stored row instead of adding a new one.
 */
public class SugarAPIRecord extends SugarRecord {

    @Ignore
    public Arquivo index;

    public String resource_uri;

    /**
     * Excluded from Gson's Expose handling; it is filled from index after parsing.
     */
    @Expose(deserialize = false, serialize = false)
    public String index_uri;

    private static final String TAG = "SugarAPIRecord";

    // Hook called before saving, with the stored record that has the same resource_uri (or null)
    protected void beforeSave(SugarAPIRecord oldRecord) {
    }

    // Reuses the id of a stored record with the same resource_uri, so records are not repeated
    @Override
    public long save() {

        // If there is no id set:
        if(this.getId() == null) {
            // Search for a column with the same resource_uri
            SugarAPIRecord record = findByResourceURI(getClass(), resource_uri);

            // Called before the id is copied, so the hook sees this record still without an id.
            beforeSave(record);

            // If one is found, get it's ID
            if(record != null) {
                // Taking the stored id makes super.save() update that row.
                this.setId(record.getId());
            }
        }

        return super.save();
    }

    /**
     * Returns null when no row matches or the query fails; every exception is swallowed.
     */
    public static <T extends SugarAPIRecord> T findByResourceURI(Class<T> type, String resource_uri) {
        SugarAPIRecord record = null;

        try {
            record = find(type, "RESOURCEURI = ?", resource_uri).get(0);
        } catch(IndexOutOfBoundsException e) {

        } catch(IllegalArgumentException e) {

        } catch(Exception e) {

        }

        return (T) record;
    }

    /**
     * Fetch a list of objects from the API
     * @param endpoint
     * @param iapiRecord
     * @param futureCallback
     */
    protected static void fetchList(String endpoint, final IAPIRecord iapiRecord, final FutureCallback<List<? extends SugarAPIRecord>> futureCallback) {
        Ion.with(MyApplication.getAppContext())
                .load("GET", Constants.getAppApiURL() + endpoint + "?app_key=" + Constants.getAppApiKey())
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        List<? extends SugarAPIRecord> list = null;

                        // A body that is not JSON comes as a response with its error and no result.
                        if(e == null && result != null) {
                            e = result.getException();
                        }

                        if(result != null && result.getResult() != null) {

                            Log.d(TAG, "result: " + result.getResult().toString());

                            list = iapiRecord.fromJson(result.getResult());

                            for (SugarAPIRecord record : list) {
                                Log.d(TAG, record.toString());

                                //couldn't find a better way to do annotate that the 'index' field in
                                //the Json object is just a relationship that needs to be fetched
                                //directly (ie not a real object)
                                //So we mark that with @Ignore
                                if(record.index != null) {
                                    // Stores only the index's URI; getIndex looks the Arquivo up
                                    // by it later.
                                    record.index_uri = record.index.resource_uri;
                                }

                                // Must come before afterSave, so that children linked there point
                                // to a record with an id.
                                record.save();

                                iapiRecord.afterSave(record);

                            }
                        }

                        // The error is only logged and rethrown locally; it still reaches
                        // futureCallback below.
                        if(e != null) {
                            //for debugging only
                            try {
                                Log.w(TAG, Log.getStackTraceString(e));
                                throw e;
                            } catch(TimeoutException | RedirectLimitExceededException e1) {

                            } catch(Exception e1) {

                            }
                        }

                        if(futureCallback != null) {
                            futureCallback.onCompleted(e, list);
                        }
                    }
                });
    }

    //all children are expected to have an 'index' field that maps to an Arquivo type
    //this class provides a helper to get that field value back in a proper manner
    public <T extends Arquivo> T getIndex(Class<T> type) {
        return Arquivo.findByResourceURI(type, index_uri);
    }


    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
