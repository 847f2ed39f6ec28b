/*
 * Uploads a local file through ApiClient.upload and keeps the id and URI the server returns.
 * DroiObject writes it into a stored object's JSON as a _FileType entry with toJson and reads it
 * back with fromJson. saveReferences uploads any file whose URI is still unset before the owning
 * object is sent.
 */
package com.ixvirex.sdk.core;

import android.net.Uri;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.DroiProgressCallback;
import com.ixvirex.sdk.core.priv.ApiClient;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file stored in the cloud: save uploads the bytes, then getUri is where they are served.
 */
public class DroiFile
{
    private File file;
    private String objectId;
    private String uri;
    private DroiProgressCallback progressListener;

    public DroiFile(File file)
    {
        this.file = file;
    }

    private DroiFile()
    {
    }

    public Uri getUri()
    {
        return uri == null ? null : Uri.parse(uri);
    }

    public void setProgressListener(DroiProgressCallback listener)
    {
        progressListener = listener;
    }

    boolean isUploaded()
    {
        return uri != null;
    }

    public DroiError save()
    {
        return upload(progressListener);
    }

    private DroiError upload(DroiProgressCallback progress)
    {
        DroiError error = new DroiError();
        // A file built from JSON has no local file, so saving it fails here with 1070012 before
        // any request.
        if(file == null || !file.isFile())
        {
            return new DroiError(1070012, "no file");
        }
        JSONObject ret = ApiClient.upload(file, this, progress, error);
        if(error.isOk())
        {
            // The id and URI are kept only on success; isUploaded then turns true and
            // saveReferences skips this file.
            objectId = ret.optString("_Id", null);
            uri = ret.optString("Uri", null);
        }
        return error;
    }

    public void saveInBackground(final DroiCallback<Boolean> callback,
            final DroiProgressCallback progress)
    {
        TaskDispatcher.getDispatcher("DroiFileQueue").enqueueTask(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on the DroiFileQueue dispatcher; a progress callback given here takes
                // precedence over the one set earlier.
                DroiObject.deliver(callback, upload(progress != null ? progress : progressListener));
            }
        });
    }

    JSONObject toJson() throws JSONException
    {
        return new JSONObject().put("_DataType", "_FileType").putOpt("_Id", objectId)
                .putOpt("Uri", uri);
    }

    static DroiFile fromJson(JSONObject json)
    {
        DroiFile f = new DroiFile();
        f.objectId = json.optString("_Id", null);
        f.uri = json.optString("Uri", null);
        return f;
    }
}
