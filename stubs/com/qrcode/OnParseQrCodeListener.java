/*
 * Stand-in for the QR library's result listener (com.qrcode.OnParseQrCodeListener): the callback through
 * which com.qrcode.CaptureHandler reports a decoded code.
 */
package com.qrcode;

public interface OnParseQrCodeListener {

    /**
     * Called on the main thread when a code is found.
     *
     * @param qrResult       the text of the code
     * @param qrErrorLogByte the code's error-correction level as zxing reports it (L, M, Q or H),
     *                       or null when zxing gives none
     */
    void onParse(String qrResult, String qrErrorLogByte);
}
