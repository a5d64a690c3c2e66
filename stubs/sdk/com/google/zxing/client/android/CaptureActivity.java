// Stand-in for the built-in QR scanner (camera and decoder). In place of a camera frame it takes
// the code's text from the SharedPreferences file "CaptureActivity", key "text", classifies it
// with zxing core's ResultParser and finishes at once with RESULT_OK and the extras
// SCAN_RESULT (the text) and SCAN_RESULT_FORMAT (the type: "URL" for a link, "SMS" for an SMS code,
// otherwise the name of zxing's ParsedResultType). With no text set it finishes with
// RESULT_CANCELED.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String text = getSharedPreferences("CaptureActivity", MODE_PRIVATE).getString("text", null);
        if (text == null || text.length() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        ParsedResultType type = ResultParser.parseResult(
                new Result(text, null, null, BarcodeFormat.QR_CODE)).getType();
        String label;
        if (type == ParsedResultType.URI) {
            label = "URL";
        } else if (type == ParsedResultType.SMS) {
            label = "SMS";
        } else {
            label = type.name();
        }

        Intent data = new Intent();
        data.putExtra("SCAN_RESULT", text);
        data.putExtra("SCAN_RESULT_FORMAT", label);
        setResult(RESULT_OK, data);
        finish();
    }
}
