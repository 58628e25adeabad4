package com.fd.batterysaver;

import android.content.Intent;

/**
 * Receives an activity result as its request code and returned intent; no result code is passed.
 */
interface ActivityResultListener {
    void onResult(int requestCode, Intent data);
}
