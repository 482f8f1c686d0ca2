// Stand-in for the upload server behind MainActivity's UpImageUrl, which can't be had here: takes a
// multipart POST, stores its "file" part in DIR and answers JSON with status 0 and the stored name,
// or status 1 when there is no file part. Run: java stubs/com/valdenex/server/upload/UploadServer.java PORT DIR
package com.valdenex.server.upload;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {
    private static final Pattern FILE_PART = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"");

    public static HttpServer start(int port, File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String answer = "{\"status\":1,\"message\":\"no file\"}";
            int boundary = type.indexOf("boundary=");
            for (String part : boundary < 0 ? new String[0] : body.split(Pattern.quote("--" + type.substring(boundary + 9)))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = FILE_PART.matcher(head < 0 ? "" : part.substring(0, head));
                if (name.find()) {
                    String stored = System.currentTimeMillis() + "_" + new File(name.group(1)).getName();
                    byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                    Files.write(new File(dir, stored).toPath(), content);
                    answer = "{\"status\":0,\"data\":\"" + stored + "\"}";
                }
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }
}
