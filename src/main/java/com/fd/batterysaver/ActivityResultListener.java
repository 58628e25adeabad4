package com.fd.batterysaver;

import android.content.Intent;

/**
 * Receives an activity result as its result code and returned intent; no request code is passed.
 */
interface ActivityResultListener {
    void onResult(int resultCode, Intent data);
}
