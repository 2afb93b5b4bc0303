/*
 * Sends one blocking POST per call and reads the whole reply into a string. The address is picked
 * anew on each call, from the override property or else from isFormat.
 */
package com.telnovan.ConnectUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a SOAP envelope to the ChiefPos service and returns the reply body as it came.
 */
public class HttpConnectUtils {

    public static String HttpConnectAddSoap(String soapEnvelope) throws IOException {
        String address = System.getProperty("chiefpos.url",
                ConnectData.isFormat ? ConnectData.urlConnect : ConnectData.urlTestConnect);
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Encoding first gives the length in bytes, which fixed-length mode needs; the
            // string's own length would fall short for non-ASCII text.
            byte[] body = soapEnvelope.getBytes("utf-8");
            // Each limit is 30 s, so a stalled server can hold the calling thread for about a
            // minute; call this off the main thread.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"http://chiefpay.com/ChiefPosService\"");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            // An HTTP error status makes this throw IOException, so callers never see an error
            // body.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("utf-8");
        } finally {
            // Runs on success and on every exception, releasing the connection.
            connection.disconnect();
        }
    }
}
