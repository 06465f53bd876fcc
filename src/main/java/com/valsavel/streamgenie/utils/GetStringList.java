/*
 * Downloads a text file in the background and merges its lines into a list that a caller's adapter
 * displays. Construct it on the UI thread, since the constructor creates a WaitDialog from the
 * context, then execute it. onPreExecute optionally shows that dialog. doInBackground reads
 * BASE_URL plus the given path line by line into a private buffer. onPostExecute, back on the UI
 * thread, appends the buffer to the caller's list, adds one trailing entry for two specific names,
 * refreshes the adapter on success, or shows a toast naming the download on failure.
 */
package com.valsavel.streamgenie.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class GetStringList extends AsyncTask<String, String, String> {
    boolean isNotFindLocalFile = false;
    public GetStringList(String name, ArrayList<String> list, String url, boolean isShowSpinner, Context context, BaseAdapter adapter){
        _list = list;
        _url = url;
        _name = name;
        _isShowSpinner = isShowSpinner;
        _context = context;
        _adapter = adapter;

        // The dialog is built here, rather than in onPreExecute, so that it already exists when
        // show and dismiss are called.
        mSpinner = new WaitDialog(_context);
    }
    boolean success = false;
    ArrayList<String> _list;
    ArrayList<String> _lines = new ArrayList<String>();
    String _url;
    String _name;
    boolean _isShowSpinner;
    Context _context;
    BaseAdapter _adapter;
    WaitDialog mSpinner;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(_isShowSpinner)
            mSpinner.show();
    }

    @Override
    protected String doInBackground(String... arg) {
        // try-with-resources closes the stream on both success and exception; the address is a
        // bare concatenation with no separator added.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(Constants.BASE_URL + _url).openStream()))) {
            String local = "";
            while ((local = in.readLine()) != null){
                // Blank lines are dropped, so the list only ever receives non-empty strings.
                if(!local.isEmpty())
                    _lines.add(local);
            }
            success = true;
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            Log.d("GetStringList", "Url malformed");
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.d("GetStringList", "IO Exception");
            isNotFindLocalFile = true;
        }
        // The returned string is ignored; the success flag set above is what onPostExecute uses to
        // judge the outcome.
        return "ok";
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs even when the download failed, so lines read before an IOException still reach the
        // caller's list.
        _list.addAll(_lines);
        if(_isShowSpinner)
            mSpinner.dismiss();
        if(success == true)
        {
            // These extra entries are appended only after a successful download, and always after
            // all downloaded lines.
            if(_name.equals("Menu Action"))
            {
                _list.add("4");
            }
            else if(_name.equals("Menu Title"))
            {
                _list.add("Settings");
            }
            // The adapter may be null, in which case the caller has to refresh its own view.
            if(_adapter != null)
                _adapter.notifyDataSetChanged();
        }
        else
            Utils.Toast(_context, "Downloading for " + _name + " failed");
    }
}
