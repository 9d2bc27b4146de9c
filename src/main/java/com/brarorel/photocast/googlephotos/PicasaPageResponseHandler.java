/*
 * Receives the HTTP result of one album-feed page request, hands a successful body to that page's
 * processor and, on success or failure, lowers the scanner's count of open requests.
 */
package com.brarorel.photocast.googlephotos;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class PicasaPageResponseHandler extends AsyncHttpResponseHandler {

    PicasaPageProcessor pageProcessor;
    PicasaScanner picasaScanner;

    public PicasaPageResponseHandler(PicasaPageProcessor pageProcessor, PicasaScanner picasaScanner) {
        this.pageProcessor = pageProcessor;
        this.picasaScanner = picasaScanner;
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        pageProcessor.processPage(responseBody);
        // The count drops when the response arrives, before the processor has parsed it, so the
        // indicator can hide while pages are still being parsed.
        picasaScanner.httpClientCount--;
        picasaScanner.hideRefreshingIndicator();
    }

    @Override
    public void onFailure(
            int statusCode,
            Header[] headers,
            byte[] responseBody,
            Throwable e
    ) {
        // Count and indicator come before the log line, since a null body throws there and would
        // otherwise skip them.
        try {
            picasaScanner.httpClientCount--;
            picasaScanner.hideRefreshingIndicator();
            Log.d("Response", new String(responseBody, "UTF-8"));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
