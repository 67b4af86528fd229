package com.bridatra.drvmanager;

import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

// Posts form data to a URL on a background thread and reports the response body to a listener.
public class AsyncHttpPost extends AsyncTask<String, String, String> {

    private HashMap<String,String> mData = null;// post data
    private Listener mListener;

    public AsyncHttpPost(HashMap<String, String> data) {
        mData = data;
    }

    /**
     * doInBackground(Params... params)
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to execute(Params...) by the
     * caller of this task.
     * This method can call publishProgress to publish updates on the UI thread.
     */
    @Override
    protected String doInBackground(String... params) {
        // Empty unless the status is exactly 200 and the body reads without error, so the listener
        // cannot tell a failure from an empty reply.
        String result="";
        // Create a new HttpClient and Post Header
        Log.w("tag","params"+params[0]);
        HttpClient httpclient = new DefaultHttpClient();
        // params[0] is the target URL. It is read outside the try, so calling execute() with no
        // arguments throws here and nothing catches it.
        HttpPost httppost = new HttpPost(params[0]);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // A null map throws inside the try and is swallowed, leaving the result empty. Fields
            // follow HashMap order, not insertion order.
            for (String key : mData.keySet()) {
                nameValuePairs.add(new BasicNameValuePair(key, mData.get(key)));
                Log.w("tag","key"+key+"-"+mData.get(key));
            }
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            StatusLine statusLine = response.getStatusLine();
            Log.w("tag","statusLine"+statusLine);
            // Any other status, including other 2xx codes, leaves the result empty.
            if(statusLine.getStatusCode() == HttpStatus.SC_OK){

                byte[] byteArray = EntityUtils.toByteArray(response.getEntity());
                // Always decoded as UTF-8, whatever charset the response declares.
                result = new String (byteArray, "UTF-8");

            }

        } catch (UnsupportedEncodingException e) {
            // log exception
            e.printStackTrace();
            Log.w("tag","getLocalizedMessage"+e.getLocalizedMessage());
        }catch (Exception ex) {
        }
        return result;
    }

    /**
     * onPostExecute(Result result)
     * Runs on the UI thread after doInBackground(Params...). The specified result is the value
     * returned by doInBackground(Params...). This method won't be invoked if the task was cancelled.
     */

    @Override
    protected void onPostExecute(String result) {
        // The listener is optional; one set after this runs is never called.
        if (mListener != null) {
            mListener.onResult(result);
        }
    }

    /* setListener
     * Assign a listener to the Http Post so we know when the Asynchronous backgound task is finished.
     */

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Listener - Listener interface for the AsyncHttpPost so we can know when the Asynch Task is complete
     */
    public interface Listener {
        void onResult(String result);
    }
}
