/*
 * Receives the local file once FileDownloader has it ready.
 */
package com.brineria.xxyydctbx.utilities;

import java.io.File;

public interface FileCallback {
    void onFileReady(File file);
}
