/*
 * Serves one local HTTP request that has already been read as text. run() parses the header block
 * in body, reads a body of the declared length from reader, and then checks the request line
 * against a small set of methods and paths. OPTIONS preflights get a CORS 200 reply and rejected
 * requests get a 405; in both cases the reply is written and the socket is closed straight away.
 * Accepted RDSERVICE, DEVICEINFO and CAPTURE requests start an activity and return without
 * replying; the activity's result comes back through a SecureService.MessageReceiver holding the
 * callback from createCallback(), which writes the 200 reply and closes the socket. response is
 * one buffer shared by every writer and is set to null after its single write, so each handler
 * sends at most one reply.
 */
package com.rentevan.rdservice.sslservice;

import android.content.Context;
import android.content.Intent;

import callback.ResponseCallback;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;

public class HttpRequestHandler implements Runnable {
    public String url;
    public Socket socket;
    public PrintWriter writer;
    public String body;
    public BufferedReader reader;
    public StringBuilder response;
    public Context context;
    /**
     * Filled only by run(). Keys are lowercased, and values are trimmed and lowercased; a repeated
     * header keeps its last value.
     */
    public Hashtable<String, String> headers = new Hashtable<>();
    public String[] allowedMethods;
    public String[] allowedPaths;
    /**
     * The first header-block line that has no colon. If it is still empty after parsing, the
     * request ends in a 405.
     */
    public String requestLine = "";

    /**
     * Only stores the streams. Nothing is read here, and body is expected to hold the request head
     * as text.
     */
    public HttpRequestHandler(Context context, String url, Socket socket, PrintWriter writer, BufferedReader reader, String body) {
        response = new StringBuilder();
        try {
            this.context = context;
            this.url = url;
            this.socket = socket;
            this.writer = writer;
            this.reader = reader;
            this.body = body;
            this.allowedMethods = new String[]{"RDSERVICE", "DEVICEINFO", "CAPTURE"};
            this.allowedPaths = new String[]{"*", "/", "/rd/info", "/rd/capture"};
        } catch (Exception ignored) {
        }
    }

    /**
     * Appends one header line with its CRLF terminator, the same as
     * response.append(info).append("\r\n").
     */
    public final void addHeader(String info) {
        response.append(info).append("\r\n");
    }

    @Override
    public void run() {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // An empty body closes the socket but does not return. requestLine stays empty, so the
            // split below gives one part and control falls to the 405 path.
            if (body.length() > 0) {
                // Header lines until the first empty line; the first line without a colon is the request line
                String[] lines = body.split("\r\n");
                int lineCount = lines.length;
                boolean parseHeader = true;
                for (int index = 0; index < lineCount; ++index) {
                    String line = lines[index];
                    // Once the first empty line is seen, parseHeader stays false, so any text
                    // after it in body is ignored. The body is taken from reader instead.
                    if (line.length() <= 0) {
                        parseHeader = false;
                    }

                    if (parseHeader) {
                        int colonPos = line.indexOf(':');
                        if (colonPos >= 0) {
                            String key = line.substring(0, colonPos);
                            String value = line.substring(colonPos + 1);
                            headers.put(key.toLowerCase(), value.trim().toLowerCase());
                        } else if (requestLine.length() == 0) {
                            requestLine = line;
                        }
                    }
                }
            } else {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
            // Reads chars in chunks of up to 1024 until the builder holds at least Content-Length
            // chars or read() returns 0 or less. For a length of 2500, that is at least three
            // reads. A non-numeric length throws NumberFormatException, which is caught, and the
            // body stays empty.
            if (headers.containsKey("content-length")) {
                String contentLengthString = String.valueOf(headers.get("content-length"));
                if (!contentLengthString.isEmpty()) {
                    if (!contentLengthString.equalsIgnoreCase("0")) {
                        try {
                            int contentLength = Integer.parseInt(contentLengthString);
                            char[] content = new char[1024];
                            while (stringBuilder.length() < contentLength) {
                                int length = reader.read(content);
                                if (length <= 0) {
                                    break;
                                } else {
                                    // Only the chars filled by this read are appended, so
                                    // leftovers from an earlier, longer read in the 1024-char
                                    // buffer are never included.
                                    char[] trimmedContent = new char[length];
                                    System.arraycopy(content, 0, trimmedContent, 0, length);
                                    stringBuilder.append(String.valueOf(trimmedContent));
                                }
                            }
                        } catch (Exception ignored) {
                            ignored.getMessage();
                        }
                    }
                }
            }
            // The request line needs exactly three space-separated parts. "CAPTURE /rd/capture
            // HTTP/1.1" gives CAPTURE, /rd/capture and HTTP/1.1. A double space makes an empty
            // part, the count is no longer three, and the request gets a 405.
            String[] requestParts = requestLine.split(" ");
            if (requestParts.length == 3) {
                String method = requestParts[0].toUpperCase();
                String path = requestParts[1];
                String version = requestParts[2];
                // This test uses the raw, case-sensitive line before the allowlist, so preflights
                // are answered even though OPTIONS is not in allowedMethods.
                if (requestLine.startsWith("OPTIONS") && path.startsWith("/")) {
                    sendOkCorsHeaders();
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                    return;
                } else if (!Arrays.asList(allowedMethods).contains(method)
                        || !Arrays.asList(allowedPaths).contains(path)
                        || !version.contains("HTTP/1.1")) {
                    // Only the method is uppercased before the check. Path and version are
                    // compared as sent, and the version only has to contain "HTTP/1.1".
                    sendMethodNotAllowed();
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                    return;
                }
                Intent screenIntent;
                // Dispatch uses case-sensitive prefixes of the raw line. "rdservice / HTTP/1.1"
                // passes the allowlist after toUpperCase but matches no branch here and gets a
                // 405. RDSERVICE accepts every allowed path, while DEVICEINFO and CAPTURE must
                // name their own path, so "DEVICEINFO /rd/capture HTTP/1.1" also gets a 405.
                if (requestLine.startsWith("RDSERVICE")) {
                    screenIntent = new Intent();
                    screenIntent.setAction("MFS100.BROWSE.INFO");
                    screenIntent.setPackage("com.rentevan.rdservice");
                    screenIntent.putExtra("KEY_RECEIVER", new SecureService.MessageReceiver(createCallback()));
                    // The activity is started from a non-activity context, which requires
                    // FLAG_ACTIVITY_NEW_TASK. MULTIPLE_TASK lets each request open its own task.
                    screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    screenIntent.putExtra("TYPE", 1);
                    context.startActivity(screenIntent);
                } else {
                    if (requestLine.startsWith("DEVICEINFO /rd/info")) {
                        screenIntent = new Intent();
                        screenIntent.setAction("MFS100.BROWSE.INFO");
                        screenIntent.setPackage("com.rentevan.rdservice");
                        screenIntent.putExtra("KEY_RECEIVER", new SecureService.MessageReceiver(createCallback()));
                        screenIntent.putExtra("TYPE", 2);
                        screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        context.startActivity(screenIntent);
                    } else {
                        if (requestLine.startsWith("CAPTURE /rd/capture")) {
                            screenIntent = new Intent();
                            screenIntent.setAction("MFS100.BROWSE.CAPTURE");
                            screenIntent.setPackage("com.rentevan.rdservice");
                            // The body read above, or an empty string when there was no usable
                            // Content-Length.
                            screenIntent.putExtra("PID_OPTIONS", stringBuilder.toString());
                            screenIntent.putExtra("TYPE", 3);
                            screenIntent.putExtra("KEY_RECEIVER", new SecureService.MessageReceiver(createCallback()));
                            screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            context.startActivity(screenIntent);
                        } else {
                            sendMethodNotAllowed();
                            if (socket != null) {
                                try {
                                    socket.close();
                                } catch (Exception e) {
                                    e.getMessage();
                                }
                            }
                            return;
                        }
                    }
                }
                // The response is written once the activity reports back through MessageReceiver
                return;
            }
            // Reached when the request line has fewer or more than three parts.
            sendMethodNotAllowed();
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        } catch (Exception ignored) {
            // Any unexpected failure closes the socket with no reply.
            ignored.getMessage();
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
    }

    /**
     * Appends to whatever response already holds, which is normally empty, then closes the writer
     * and nulls response. Closing the socket is left to the caller.
     */
    public final void sendMethodNotAllowed() {
        try {
            response.append("HTTP/1.1 405 Method Not Allowed").append("\r\n");
            response.append("CONNECTION: CLOSE").append("\r\n");
            response.append("").append("\r\n");
            writer.write(response.toString());
        } catch (Exception e) {
        } finally {
            try {
                writer.close();
                writer.flush();
                response = null;
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * The preflight reply: headers only, no body. The caller closes the socket afterwards.
     */
    public final void sendOkCorsHeaders() {
        try {
            response.append("HTTP/1.1 200 OK").append("\r\n");
            response.append("ACCESS-CONTROL-ALLOW-ORIGIN: *").append("\r\n");
            response.append("ACCESS-CONTROL-ALLOW-METHODS: RDSERVICE,DEVICEINFO,CAPTURE").append("\r\n");
            response.append("ACCESS-CONTROL-ALLOW-HEADERS: Content-Type").append("\r\n");
            response.append("CONTENT-TYPE: text/xml; charset=utf-8").append("\r\n");
            response.append("").append("\r\n");
            writer.write(response.toString());
        } catch (Exception e) {

        } finally {
            try {
                writer.close();
                writer.flush();
                response = null;
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /** True for an origin on this handset: http(s)://127.0.0.1 or http(s)://localhost, any port. */
    public static boolean isLocalOrigin(String origin) {
        try {
            // A string with no host, such as "null", gives a null host and returns false. A string
            // that cannot be parsed also returns false.
            String host = new URI(origin).getHost();
            return "127.0.0.1".equals(host) || "localhost".equals(host);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The callback reads and writes this handler's url, headers, response, writer and socket, so
     * it must run after run() has parsed the headers.
     */
    public final ResponseCallback createCallback() {
        try {
            return new ResponseCallback() {
                @Override
                public void onResponse(String data) {
                    // MessageReceiver always passes a non-null string. SERVICE_INFO_TEXT is used
                    // as a regex, but it holds only letters and spaces, so it matches literally.
                    if (url.contains("https")) {
                        data = data.replaceFirst(SecureService.SERVICE_INFO_TEXT,
                                "Secure " + SecureService.SERVICE_INFO_TEXT);
                    }
                    try {
                        // Counts UTF-8 bytes, not chars. For example, "é" adds 2 to the length.
                        int length = data != null ? data.getBytes(StandardCharsets.UTF_8).length : 0;
                        response.append("HTTP/1.1 200 OK").append("\r\n");
                        response.append("CONTENT-TYPE: TEXT/XML").append("\r\n");
                        response.append("CONNECTION: CLOSE").append("\r\n");
                        response.append("CACHE-CONTROL: NO-CACHE").append("\r\n");
                        addHeader("CONTENT-LENGTH: " + length);
                        if (!url.contains("127.0.0.1")) {
                            String[] urlArray = url.split("//");
                            String[] portArray = urlArray[1].split(":");
                            url = urlArray[0] + "//" + "127.0.0.1" + ":" + portArray[1];
                        }
                        addHeader("LOCATION: " + url);
                        // When no headers were parsed, the service's own address is used as the
                        // allowed origin.
                        if (headers == null || headers.isEmpty()) {
                            addHeader("ACCESS-CONTROL-ALLOW-ORIGIN: " + url);
                        } else {
                            // Only pages of this handset may read the reply: another origin,
                            // "null" included, gets the service's own address.
                            if (headers.containsKey("origin")
                                    && String.valueOf(headers.get("origin")).equalsIgnoreCase("null")) {
                                response.append("ACCESS-CONTROL-ALLOW-ORIGIN: " + url).append("\r\n");
                            } else {
                                String allowOriginHeader;
                                if (headers.containsKey("origin")
                                        && isLocalOrigin(String.valueOf(headers.get("origin")))) {
                                    allowOriginHeader = "ACCESS-CONTROL-ALLOW-ORIGIN: " + headers.get("origin");
                                } else {
                                    allowOriginHeader = "ACCESS-CONTROL-ALLOW-ORIGIN: " + url;
                                }
                                addHeader(allowOriginHeader);
                            }
                        }
                        // The blank line ends the header block, and the body follows.
                        response.append("").append("\r\n");
                        if (data != null) {
                            response.append(data);
                        }
                        writer.write(response.toString());
                    } catch (Exception e) {
                        e.getMessage();
                    } finally {
                        try {
                            writer.close();
                            writer.flush();
                            response = null;
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                    // The socket is closed only after the reply has been written and the writer
                    // closed.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }
            };
        } catch (Exception ignored) {
        }
        return null;
    }
}
