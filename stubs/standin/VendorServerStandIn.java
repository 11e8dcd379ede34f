/*
 * Stand-in for the vendor's servers, not part of the app: answers the URLs of HttpVolume and ApiRetrofit
 * from its own small data folder (firmware/<typeId>/<id>_<version>.bin, help/<languageId>.json) and keeps
 * the uploads and feedback it gets. It listens on 127.0.0.1 as the JVM's HTTP(S) proxy (a setting:
 * installSystemProperties), so HttpVolume's URLs stay as they are: absolute-URI requests for http,
 * CONNECT and its own TLS certificate for https.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLSocket;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class VendorServerStandIn implements Closeable {
    /** The key that feedback must be signed with: the app's. */
    public String signingKey = "YOUR_SIGNING_KEY";
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    public final List<String> uploads = new CopyOnWriteArrayList<>();
    private final File data;
    private final HeldCertificate certificate = jvmWideCertificate();
    private final ServerSocket server;

    public VendorServerStandIn(File data) throws IOException {
        this.data = data;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** One certificate per JVM (each Robolectric sandbox makes its own stand-in; the JVM caches its trust). */
    private static HeldCertificate jvmWideCertificate() {
        synchronized (System.getProperties()) {
            String pem = System.getProperty("vendor.standin.pem");
            if (pem != null) {
                return HeldCertificate.decode(pem);
            }
            // The certificate is made here and is trusted only through the trust store that
            // installSystemProperties writes, unlike the real public servers, whose certificates a
            // client trusts by default.
            HeldCertificate held = new HeldCertificate.Builder().commonName("firmware.vendor.example")
                    .addSubjectAlternativeName("firmware.vendor.example")
                    .addSubjectAlternativeName("support.vendor.example").build();
            System.setProperty("vendor.standin.pem", held.certificatePem() + held.privateKeyPkcs8Pem());
            return held;
        }
    }

    /** Points the JVM's proxy settings here and trusts this certificate; before the JVM's first TLS use. */
    public VendorServerStandIn installSystemProperties() throws Exception {
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            Path file = Files.createTempFile("vendor-trust", ".p12");
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            keyStore.setCertificateEntry("vendor-stand-in", certificate.certificate());
            try (OutputStream out = Files.newOutputStream(file)) {
                keyStore.store(out, "changeit".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        // From here on, every host the JVM reaches over http or https lands on this socket; routes
        // other than the vendor's get a 404, where the real network would reach those hosts.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getLocalPort()));
        }
        return this;
    }

    private void serve(Socket raw) {
        try (Socket socket = raw) {
            InputStream in = socket.getInputStream();
            String line = readLine(in);
            if (line != null && line.startsWith("CONNECT ")) {
                readHeaders(in);
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                String host = line.split(" ")[1].split(":")[0];
                // A server SSLContext per connection, from the provider first in line now (Conscrypt under Robolectric).
                HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
                SSLSocket ssl = (SSLSocket) serverCertificates.sslSocketFactory().createSocket(socket, host, socket.getPort(), true);
                ssl.setUseClientMode(false);
                handle(ssl.getInputStream(), ssl.getOutputStream(), readLine(ssl.getInputStream()), host);
                ssl.close();
            } else if (line != null) {
                handle(in, socket.getOutputStream(), line, null);
            }
        } catch (Exception e) {
            System.err.println("vendor-server-stand-in: " + e);
        }
    }

    private void handle(InputStream in, OutputStream out, String requestLine, String tunnelHost) throws Exception {
        URI uri = URI.create(requestLine.split(" ")[1]);
        String host = uri.getHost() != null ? uri.getHost() : tunnelHost;
        Map<String, String> headers = readHeaders(in);
        // Only a Content-Length body is read, so a chunked request body, which an HTTP/1.1 server
        // accepts, is left unread here and the request is answered as if its body were empty.
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        Map<String, String> params = new HashMap<>();
        parseForm(uri.getRawQuery(), params);
        if (headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Object answer = answer(host + uri.getRawPath(), params, headers, new String(body, StandardCharsets.UTF_8));
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer
                : String.valueOf(answer == null ? "{\"msg\":\"not found\"}" : answer).getBytes(StandardCharsets.UTF_8);
        out.write(((answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                + "\r\nContent-Type: " + (answer instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8")
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    /** A JSON text, a file's bytes, or null (404). */
    private Object answer(String route, Map<String, String> params, Map<String, String> headers, String body) throws Exception {
        String type = params.getOrDefault("typeId", "");
        switch (route) {
            case "firmware.vendor.example/photoServer/apiv2/getFirmware": {
                File newest = newest(type);
                return "{\"msg\":\"OK\",\"result\":" + (newest == null ? "null" : firmwareJson(newest)) + "}";
            }
            case "firmware.vendor.example/photoServer/apiv2/queryFirmwareByType": {
                List<String> entries = new ArrayList<>();
                for (File file : firmware(type)) {
                    entries.add(firmwareJson(file));
                }
                return "{\"msg\":\"" + (entries.isEmpty() ? "no firmware of type " + type : "OK")
                        + "\",\"result\":[" + String.join(",", entries) + "]}";
            }
            case "firmware.vendor.example/photoServer/apiv2/downloadFirmware": {
                File newest = newest(type);
                return newest == null ? null : Files.readAllBytes(newest.toPath());
            }
            case "firmware.vendor.example/photoServer/apiv2/downloadFirmwareById": {
                File[] types = new File(data, "firmware").listFiles();
                for (File dir : types == null ? new File[0] : types) {
                    for (File file : firmware(dir.getName())) {
                        if (file.getName().startsWith(params.get("firmwareId") + "_")) {
                            return Files.readAllBytes(file.toPath());
                        }
                    }
                }
                return null;
            }
            case "firmware.vendor.example/photoServer/apiv2/queryHelpByLanguage": {
                File help = new File(data, "help/" + params.get("languageId") + ".json");
                return help.isFile() ? "{\"msg\":\"OK\",\"result\":" + Files.readString(help.toPath()) + "}"
                        : "{\"msg\":\"no help in this language\",\"result\":[]}";
            }
            case "firmware.vendor.example/photoServer/apiv2/uploadModuleInfo":
                uploads.add(body);
                return "{\"code\":1,\"msg\":\"OK\"}";
            case "support.vendor.example/api/v1/http2/sendquestion":
                return sendQuestion(params, headers);
            default:
                return null;
        }
    }

    private String sendQuestion(Map<String, String> form, Map<String, String> headers) throws Exception {
        String[] parts = {headers.getOrDefault("timestamp", ""), headers.getOrDefault("nonce", ""), signingKey};
        Arrays.sort(parts);
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(String.join("", parts).getBytes(StandardCharsets.UTF_8));
        StringBuilder signature = new StringBuilder();
        for (byte b : digest) {
            signature.append(String.format("%02x", b & 0xFF));
        }
        if (!signature.toString().equals(headers.get("signature"))) {
            return "{\"Code\":401,\"Message\":\"bad signature\"}";
        }
        if (form.getOrDefault("Question", "").isEmpty() || form.getOrDefault("Email", "").isEmpty()) {
            return "{\"Code\":400,\"Message\":\"Question and Email are required\"}";
        }
        feedback.add(form);
        return "{\"Code\":1,\"Message\":\"OK\",\"Data\":\"" + feedback.size() + "\"}";
    }

    /** The firmware files of a type, by version. */
    private List<File> firmware(String type) {
        File[] files = new File(data, "firmware/" + type).listFiles(File::isFile);
        List<File> list = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        list.sort((a, b) -> version(a).compareTo(version(b)));
        return list;
    }

    private File newest(String type) {
        List<File> list = firmware(type);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static String version(File file) {
        String name = file.getName();
        return name.substring(name.indexOf('_') + 1, name.lastIndexOf('.'));
    }

    private static String firmwareJson(File file) {
        return "{\"id\":\"" + file.getName().substring(0, file.getName().indexOf('_')) + "\",\"version\":\""
                + version(file) + "\",\"size\":" + file.length() + "}";
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!pair.isEmpty()) {
                into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        return headers;
    }

    /** Byte by byte: nothing after CONNECT's head (the TLS ClientHello) may be eaten. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "vendor-server-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
