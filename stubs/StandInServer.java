/*
 * StandInServer: the stand-in for the download, audio and upload servers that lksd.BART names
 * (downloads.example, www.concordance-downloads.example, audiofiles.example, uploads.example).
 *
 * Run from the repository root:  java stubs/StandInServer.java [port]   (port 443 by default)
 * It makes target/stubs/server.p12 (a self-signed certificate for those names, by keytool) and
 * target/stubs/truststore.jks (that certificate, for the app's -Djavax.net.ssl.trustStore), turns
 * each stubs/versions/<VER>.txt into the app's version files, zips them flat as <VER>Android.zip,
 * and serves HTTPS on the address that stubs/hosts gives those names (127.0.0.1), logging each request line (to stdout and
 * target/stubs/requests.log). Paths are matched whatever the host.
 *
 * Version sources, UTF-8, one item a line ('#' starts a comment):
 *   <VER> <description>             first line: the code and the catalogue description
 *   Key=value                       lines before the first \book go into <VER>Version.txt
 *   \book <code> <abbr> <name>      a book (code as BARTData names it); abbr and name are its
 *                                   localised names in the BTCCTV file
 *   \c <n>                          a chapter; chapters left out of a book stay empty
 *   \s, \r, \d, \is, \ol <text>     a section heading (type 9), cross-reference heading (15),
 *                                   descriptive title (40), introduction's section title (31) or
 *                                   outline-only title (39) over the next verse; \s and \ol also
 *                                   make outline entries (level 1, 0)
 *   \v <n> <words>                  a verse; \p, \q1, \q2 start a paragraph or poetry line at the
 *                                   next word; \f ... \f* is a footnote and \x ... \x* a
 *                                   cross-reference note on the word before them; a word
 *                                   form|gloss|translit|strongs|parse|root has a gloss record
 *                                   ('_' stands for a space in the gloss)
 *   \gl <phrase> = <definition>     a glossary entry; '|' in the definition starts a new line
 *                                   and '>' indents
 *   \defn <strongs> <text>          a Strong's definition
 *   \gloss <lang> <gloss>=<text> ...  the glosses in another language, served apart as
 *                                   /HebrewInterlinear/<lang>Glosses/<VER>Glos<lang>.zip
 * A picture beside a source, <VER><name>.png (such as <VER>splashScreen.png), joins its files.
 * A version with HasAudio=true gets one mp3 per chapter (espeak-ng and lame) and its verse
 * timings (<VER>.versePosn.bin), measured from the speech of each verse.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final String APP = "BART";
    static final String HOSTS = "downloads.example,www.concordance-downloads.example,audiofiles.example,uploads.example";
    static final char[] PASS = "changeit".toCharArray();
    static final Path STUBS = Path.of("stubs"), OUT = Path.of("target", "stubs");
    /** Absolute index, in the standard 31,102-verse versification that the app's absolute verse
     *  tables follow, of the first verse of each sample chapter that has audio. A later chapter
     *  of the same book follows on from the one before it. */
    static final Map<String, Integer> ABS_VERSE = Map.of("Gen 1", 0, "Psa 23", 14236, "Mat 1", 23145, "Jhn 1", 26045);

    static final Map<String, Sample> versions = new TreeMap<>();
    static final Map<String, byte[]> files = new HashMap<>();   // served path under /BART/ -> bytes

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        Files.createDirectories(OUT.resolve("uploads"));
        Files.deleteIfExists(OUT.resolve("settings.txt"));
        Path keyStore = makeCertificate();
        try (Stream<Path> s = Files.list(STUBS.resolve("versions"))) {
            for (Path src : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".txt")).sorted()::iterator) {
                Sample v = new Sample(src);
                versions.put(v.code, v);
                files.put(v.code + "Android.zip", v.zip);
                files.put(v.code + "Concordance.zip", v.concZip);
                files.put(v.code + "Version.txt", v.files.get(v.code + "Version.txt"));
                files.putAll(v.otherZips);
                v.mp3.forEach((name, bytes) -> files.put("SoundFiles/" + v.code + "/" + name, bytes));
                System.out.println("version " + v.code + ": " + v.files.size() + " files, zip " + v.zip.length + " bytes, " + v.mp3.size() + " mp3");
            }
        }
        addFonts();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) { ks.load(in, PASS); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        String address = Files.readString(STUBS.resolve("hosts")).trim().split("\\s+")[0];
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("serving https://" + address + ":" + port + "/ for " + HOSTS + "; trust store " + OUT.resolve("truststore.jks"));
    }

    /** Makes the key store and the trust store with keytool, unless an earlier run left them. */
    static Path makeCertificate() throws Exception {
        Path ks = OUT.resolve("server.p12"), ts = OUT.resolve("truststore.jks"), cer = OUT.resolve("server.cer");
        if (!Files.exists(ks) || !Files.exists(ts)) {
            for (Path p : List.of(ks, ts, cer)) Files.deleteIfExists(p);
            String san = "SAN=dns:" + HOSTS.replace(",", ",dns:");
            keytool("-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=downloads.example", "-ext", san, "-keystore", ks.toString(), "-storetype", "PKCS12",
                    "-storepass", "changeit", "-keypass", "changeit");
            keytool("-exportcert", "-rfc", "-alias", "stand-in", "-keystore", ks.toString(), "-storepass", "changeit", "-file", cer.toString());
            // JKS reads without its password too, so the app's JVM may leave trustStorePassword out.
            keytool("-importcert", "-noprompt", "-alias", "stand-in", "-file", cer.toString(), "-keystore", ts.toString(),
                    "-storetype", "JKS", "-storepass", "changeit");
        }
        return ks;
    }

    static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + cmd);
    }

    /** Each font a version names is served as <base>Android.zip holding the named file, a copy of
     *  the machine's <base>.ttf; base is the name less "Android.ttf" or its extension, as the app
     *  asks for it. */
    static void addFonts() throws IOException {
        Map<String, Map<String, byte[]>> zips = new TreeMap<>();
        for (Sample v : versions.values())
            for (String font : v.fonts) {
                String base = font.endsWith("Android.ttf") ? font.substring(0, font.length() - 11) : font.substring(0, font.length() - 4);
                Path machineFont = null;
                if (Files.isDirectory(Path.of("/usr/share/fonts")))
                    try (Stream<Path> s = Files.walk(Path.of("/usr/share/fonts"))) {
                        machineFont = s.filter(p -> p.getFileName().toString().equals(base + ".ttf")).findFirst().orElse(null);
                    }
                if (machineFont == null) {
                    System.out.println("font " + base + ".ttf is not on this machine; " + font + " is not served");
                    continue;
                }
                zips.computeIfAbsent(base, k -> new TreeMap<>()).put(font, Files.readAllBytes(machineFont));
            }
        for (Map.Entry<String, Map<String, byte[]>> e : zips.entrySet())
            files.put(e.getKey() + "Android.zip", zip(e.getValue(), 0));
    }

    static byte[] zip(Map<String, byte[]> entries, long time) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : new TreeMap<>(entries).entrySet()) {
                ZipEntry ze = new ZipEntry(e.getKey());
                ze.setTime(time);
                z.putNextEntry(ze);
                z.write(e.getValue());
                z.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    static void handle(HttpExchange ex) throws IOException {
        int status = 404;
        byte[] body = "not found\n".getBytes();
        try {
            String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
            byte[] held;
            if ("POST".equals(ex.getRequestMethod())) {
                if (path.equals("/" + APP + "/ulTimings.php")) {
                    body = storeUpload(ex);
                    status = 200;
                }
            } else if (path.matches("/" + APP + "/" + APP + "Index(Full)?\\.php")) {
                StringBuilder sb = new StringBuilder();
                Map<String, String> set = settings();
                for (Sample v : versions.values()) {
                    String date = set.getOrDefault("build " + v.code, v.date), needs = set.get("needs " + v.code);
                    sb.append(v.code).append(' ').append(date).append(' ').append(v.zipAt(date).length)
                            .append(needs == null ? "" : " " + needs).append(' ').append(v.desc).append('\n');
                }
                for (Map.Entry<String, String> e : set.entrySet())
                    if (e.getKey().startsWith("app "))
                        sb.append("APP ").append(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(Files.getLastModifiedTime(Path.of(e.getValue())).toMillis())))
                                .append(' ').append(held("/" + APP + "/" + APP + "Android.zip").length).append(" the app\n");
                body = sb.toString().getBytes(StandardCharsets.UTF_8);
                status = 200;
            } else if (path.equals("/" + APP + "/dl2.php")) {
                // f=<local name>&u=<target URL>, not encoded: u is the rest of the query.
                String u = query == null || !query.contains("u=") ? "" : query.substring(query.indexOf("u=") + 2);
                body = check(URI.create(u.replace(" ", "%20")).getRawPath()).getBytes();
                status = 200;
            } else if (path.equals("/" + APP + "/dl4.php")) {
                body = chapterList(param(query, "d"), param(query, "b")).getBytes();
                status = 200;
            } else if ((held = held(path)) != null) {
                Map<String, String> set = settings();
                String name = path.substring(APP.length() + 2);
                status = set.containsKey("404 " + name) ? 404 : 200;
                body = status == 404 ? body : set.containsKey("cut " + name) ? Arrays.copyOf(held, held.length / 2) : held;
            }
        } catch (Exception e) {
            status = 500;
            body = (e + "\n").getBytes();
        }
        String logLine = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + status + " (" + body.length + " bytes)";
        synchronized (StandInServer.class) {  // kept in target/stubs/requests.log, for the tests (not printed:
            // a pipe that nobody reads once Maven's exec goal has returned would stop the server when full)
            Files.writeString(OUT.resolve("requests.log"), logLine + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        ex.getResponseHeaders().set("Content-Type", status == 200 && ex.getRequestURI().getPath().endsWith(".zip") ? "application/zip"
                : ex.getRequestURI().getPath().endsWith(".mp3") ? "audio/mpeg" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** What is held at a path: /BART/<file>, or /BART/SoundFiles/<VER>/<book folder>/<Bk><NNN>.mp3,
     *  where the book folder is whatever long name the app gives the book. */
    static byte[] held(String path) throws IOException {
        if (path != null && path.startsWith("/HebrewInterlinear/")) return files.get(path.substring(1));
        if (path == null || !path.startsWith("/" + APP + "/")) return null;
        String name = path.substring(APP.length() + 2);
        Map<String, String> set = settings();
        Sample v = name.matches("\\w{3}(Android\\.zip|Version\\.txt)") ? versions.get(name.substring(0, 3)) : null;
        if (v != null && set.containsKey("build " + v.code))
            return name.endsWith(".zip") ? v.zipAt(set.get("build " + v.code)) : v.versionTxt(set.get("build " + v.code));
        for (Map.Entry<String, String> e : set.entrySet())
            if (name.equals(APP + "Android.zip") && e.getKey().startsWith("app "))
                return zip(Map.of(e.getKey().substring(4), Files.readAllBytes(Path.of(e.getValue()))), 0);
        Matcher m = Pattern.compile("SoundFiles/(\\w+)/[^/]+/(\\w+\\.mp3)").matcher(name);
        return m.matches() ? files.get("SoundFiles/" + m.group(1) + "/" + m.group(2)) : files.get(name);
    }

    /** dl2: "exists" for what is held; for a chapter mp3 not held, "Chapter NNN" names the next
     *  chapter of that book that is, so a whole-book download skips to it. */
    static String check(String path) throws IOException {
        if (held(path) != null) return "exists";
        Matcher m = Pattern.compile("/" + APP + "/SoundFiles/(\\w+)/[^/]+/(\\w+?)(\\d{3})\\.mp3").matcher(String.valueOf(path));
        Sample v = m.matches() ? versions.get(m.group(1)) : null;
        if (v != null)
            for (String name : v.mp3.keySet())
                if (name.matches(m.group(2) + "\\d{3}\\.mp3") && name.compareTo(m.group(2) + m.group(3)) > 0)
                    return "Chapter " + name.substring(name.length() - 7, name.length() - 4);
        return "file does not exist";
    }

    /** Settings that a test may write to target/stubs/settings.txt, one a line, read at each request
     *  (the file is removed when the server starts):
     *    build <VER> <yyyy/MM/dd HH:mm>   VER is served as built at that time (a newer build)
     *    needs <VER> <x.y.z>              VER's catalogue row asks for that app version
     *    app <apk name> <file>            the catalogue has an APP row: <APP>Android.zip holds the file under that name
     *    404 <name>, cut <name>           /BART/<name> answers 404, or is served cut to half its length */
    static Map<String, String> settings() throws IOException {
        Map<String, String> set = new TreeMap<>();
        Path p = OUT.resolve("settings.txt");
        for (String line : Files.exists(p) ? Files.readAllLines(p) : List.<String>of()) {
            String[] f = line.trim().split(" ", 3);
            if (f.length > 1) set.put(f[0] + " " + f[1], f.length > 2 ? f[2] : "");
        }
        return set;
    }

    static String chapterList(String aud, String book) {
        StringBuilder sb = new StringBuilder();
        Sample v = versions.get(aud);
        if (v != null)
            new TreeMap<>(v.mp3).forEach((name, bytes) -> {
                if (name.matches(Pattern.quote(book) + "\\d{3}\\.mp3"))
                    sb.append(Integer.parseInt(name.substring(book.length(), book.length() + 3))).append(';').append(bytes.length).append("<br />\n");
            });
        return sb.length() == 0 ? "file does not exist" : "Chaps<br />\n" + sb;
    }

    static String param(String query, String key) {
        for (String kv : query == null ? new String[0] : query.split("&"))
            if (kv.startsWith(key + "=")) return kv.substring(key.length() + 1);
        return "";
    }

    /** Keeps the file part of the multipart body under target/stubs/uploads, by its base name. */
    static byte[] storeUpload(HttpExchange ex) throws IOException {
        byte[] in = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String boundary = type.substring(type.indexOf("boundary=") + 9);
        String text = new String(in, StandardCharsets.ISO_8859_1);
        Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(text);
        int start = text.indexOf("\r\n\r\n") + 4, end = text.indexOf("\r\n--" + boundary, start);
        if (!m.find() || start < 4 || end < 0) throw new IOException("not a multipart upload");
        String name = new File(m.group(1)).getName();
        Path dest = OUT.resolve("uploads").resolve(name.isEmpty() ? "upload.bin" : name);
        Files.write(dest, Arrays.copyOfRange(in, start, end));
        return ("stored " + dest.getFileName() + " (" + (end - start) + " bytes)\n").getBytes();
    }

    // ---------------------------------------------------------------------------------------
    // Version compiler

    static class Sample {
        String code, desc, date;
        boolean bookContent, hasGloss, hasAudio;
        final List<String> settings = new ArrayList<>(), fonts = new ArrayList<>();
        final Map<String, Integer> dict = new HashMap<>();
        final List<String> words = new ArrayList<>();
        final List<int[]> tokens = new ArrayList<>();          // dict, gloss, format, heads slot
        final List<int[]> entries = new ArrayList<>();         // first token, book, chapter, verse, flags
        final List<String> entryText = new ArrayList<>();      // spoken text of each entry
        final List<Integer> heads = new ArrayList<>();         // 16-bit heading slots
        final List<int[]> outline = new ArrayList<>();         // slot, word count, level, entry
        final List<String[]> books = new ArrayList<>();        // code, abbr, name
        final List<Integer> bookFirstChap = new ArrayList<>(), chapFirstEntry = new ArrayList<>();
        final Map<String, List<Integer>> glossary = new LinkedHashMap<>();
        final List<String[]> glosses = new ArrayList<>();      // gloss, translit, strongs, parse, root
        final TreeMap<Integer, String> defns = new TreeMap<>();
        final Map<String, Map<String, String>> otherGlosses = new TreeMap<>();   // language -> gloss -> its text
        final Map<String, byte[]> files = new TreeMap<>(), mp3 = new TreeMap<>();
        byte[] zip, concZip;
        final Map<String, byte[]> otherZips = new HashMap<>();
        int chapter;
        long size, time;

        Sample(Path src) throws Exception {
            List<Object[]> pending = new ArrayList<>();        // headings waiting for the next verse
            for (String line : Files.readAllLines(src)) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split(" ", 2);
                String rest = f.length > 1 ? f[1] : "";
                if (code == null) {
                    code = f[0];
                    desc = rest;
                } else if (!line.startsWith("\\")) {
                    settings.add(line);
                    if (line.startsWith("FontOnAndroid") || line.startsWith("InterfaceFont=")) fonts.add(line.substring(line.indexOf('=') + 1));
                    bookContent |= line.equals("ContentType=Book");
                    hasGloss |= line.equals("HasGloss=true");
                    hasAudio |= line.equals("HasAudio=true");
                } else switch (f[0]) {
                    case "\\book" -> {
                        books.add(rest.split(" ", 3));
                        bookFirstChap.add(chapFirstEntry.size());
                        chapter = bookContent ? -1 : 0;     // a book's chapter table starts at chapter 0
                    }
                    case "\\c" -> {
                        for (int n = Integer.parseInt(rest); chapter < n; chapter++) chapFirstEntry.add(entries.size());
                    }
                    case "\\s" -> pending.add(new Object[]{9, rest, 1});
                    case "\\ol" -> pending.add(new Object[]{39, rest, 0});
                    case "\\r" -> pending.add(new Object[]{15, rest, -1});
                    case "\\d" -> pending.add(new Object[]{40, rest, -1});
                    case "\\is" -> pending.add(new Object[]{31, rest, -1});
                    case "\\v" -> verse(rest, pending);
                    case "\\gl" -> {
                        String[] kv = rest.split(" = ", 2);
                        List<Integer> def = new ArrayList<>();
                        for (String w : kv[1].split(" +")) def.add(w.equals("|") ? 65532 : w.equals(">") ? 65531 : word(w));
                        StringJoiner key = new StringJoiner(" ");
                        for (String w : kv[0].split(" +")) key.add(strip(w));
                        glossary.put(key.toString(), def);
                    }
                    case "\\defn" -> defns.put(Integer.parseInt(f[1].split(" ", 2)[0]), rest.split(" ", 2)[1]);
                    case "\\gloss" -> {
                        String[] lg = rest.split(" +");
                        for (int i = 1; i < lg.length; i++)
                            otherGlosses.computeIfAbsent(lg[0], k -> new HashMap<>()).put(lg[i].split("=")[0].replace('_', ' '), lg[i].split("=")[1].replace('_', ' '));
                    }
                    default -> throw new IOException(src + ": unknown line " + line);
                }
            }
            date = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(Files.getLastModifiedTime(src).toMillis()));
            for (String[] b : books) { word(b[1]); word(b[2]); }
            writeFiles();
            try (Stream<Path> s = Files.list(src.getParent())) {        // <VER>splashScreen.png and such, as they are
                for (Path p : (Iterable<Path>) s.filter(q -> q.getFileName().toString().matches(code + "\\w+\\.png"))::iterator)
                    files.put(p.getFileName().toString(), Files.readAllBytes(p));
            }
            for (Map.Entry<String, Map<String, String>> lang : otherGlosses.entrySet()) {
                // one gloss a word; the offset of word n (from 1) is the (n-1)th int, word 0's is 0
                Out gl = new Out(), glo = new Out();
                for (int k = 0; k < tokens.size(); k++) {
                    if (k > 0) glo.i(gl.size());
                    String g = tokens.get(k)[1] < 0 ? "" : glosses.get(tokens.get(k)[1])[0];
                    gl.writeUTF(lang.getValue().getOrDefault(g, g));
                }
                String name = code + "Glos" + lang.getKey();
                otherZips.put("HebrewInterlinear/" + lang.getKey() + "Glosses/" + name + ".zip",
                        zip(Map.of(name, gl.toByteArray(), name + "Ofst", glo.toByteArray()), Files.getLastModifiedTime(src).toMillis()));
            }
            if (hasAudio && !bookContent) makeAudio();
            for (byte[] b : files.values()) size += b.length;
            files.put(code + "Version.txt", versionTxt(date));
            time = Files.getLastModifiedTime(src).toMillis();
            zip = zip(files, time);
            concZip = zip(concordance(), time);
        }

        byte[] versionTxt(String date) {
            StringBuilder vt = new StringBuilder(code + " " + date + " " + size + " " + desc + "\n");
            for (String s : settings) vt.append(s).append('\n');
            return vt.toString().getBytes(StandardCharsets.UTF_8);
        }

        /** The zip of this version as built at the given time: its Version.txt names it. */
        byte[] zipAt(String date) throws IOException {
            if (date.equals(this.date)) return zip;
            Map<String, byte[]> built = new TreeMap<>(files);
            built.put(code + "Version.txt", versionTxt(date));
            return zip(built, time);
        }

        int word(String w) {
            return dict.computeIfAbsent(w, k -> { words.add(k); return words.size() - 1; });
        }

        /** The search form of a word: lower case, without the punctuation around it. */
        static String strip(String w) {
            String s = w.toLowerCase(Locale.ROOT).replaceAll("^[^\\p{L}\\p{N}]+|[^\\p{L}\\p{N}]+$", "");
            return s.isEmpty() ? w.toLowerCase(Locale.ROOT) : s;
        }

        void verse(String text, List<Object[]> pending) {
            String[] t = text.split(" +");
            int vs = Integer.parseInt(t[0]), entry = entries.size(), first = tokens.size(), chapIdx = chapFirstEntry.size() - 1;
            boolean firstInBook = entry == 0 || entries.get(entry - 1)[1] != books.size();
            int flags = (chapFirstEntry.get(chapIdx) == entry ? 0x40 : 0) | (firstInBook ? 0x80 : 0);
            entries.add(new int[]{first, books.size(), chapter, vs, flags});
            Map<Integer, List<Object[]>> groups = new TreeMap<>();   // token -> heading groups
            if (!pending.isEmpty()) groups.put(first, new ArrayList<>(pending));
            pending.clear();
            StringBuilder spoken = new StringBuilder();
            int format = (flags & 0x40) != 0 ? 1 : 0, noteType = 0;
            StringBuilder note = null;
            for (int i = 1; i < t.length; i++) {
                String w = t[i];
                if (note != null) {
                    if (w.equals("\\f*") || w.equals("\\x*")) {
                        groups.computeIfAbsent(tokens.size() - 1, k -> new ArrayList<>()).add(new Object[]{noteType, note.toString().trim(), -1});
                        note = null;
                    } else note.append(w).append(' ');
                } else if (w.equals("\\p") || w.equals("\\q1") || w.equals("\\q2")) {
                    format = w.equals("\\p") ? 1 : w.equals("\\q1") ? 4 : 5;
                } else if (w.equals("\\f") || w.equals("\\x")) {
                    noteType = w.equals("\\f") ? 16 : 17;
                    note = new StringBuilder();
                } else {
                    String[] g = w.split("\\|");
                    int gloss = -1;
                    if (g.length == 6) {
                        gloss = glosses.size();
                        glosses.add(new String[]{g[1].replace('_', ' '), g[2], g[3], g[4], g[5]});
                    }
                    tokens.add(new int[]{word(g[0]), gloss, format, 0xFFFFFF});
                    spoken.append(g[0]).append(' ');
                    format = 0;
                }
            }
            entryText.add(spoken.toString());
            // Old heading format: a record is [slot count][type][words...], each further group
            // adds 0xFFFF and its type; a word's heading index is the record's slot.
            groups.forEach((tok, list) -> {
                int rec = heads.size();
                heads.add(0);
                for (Object[] grp : list) {
                    if (heads.size() > rec + 1) heads.add(0xFFFF);
                    heads.add((Integer) grp[0]);
                    String[] ws = ((String) grp[1]).split(" +");
                    if ((Integer) grp[2] >= 0) outline.add(new int[]{heads.size(), ws.length, (Integer) grp[2], entry});
                    for (String w : ws) heads.add(word(w));
                }
                heads.set(rec, heads.size() - rec - 1);
                tokens.get(tok)[3] = rec;
            });
        }

        void writeFiles() throws IOException {
            int n = entries.size();
            // Verse: int first token, book, chapter, verse, flags; then a closing record.
            Out verse = new Out();
            for (int[] e : entries) {
                verse.i(e[0]);
                if (bookContent) { verse.b(e[3] >> 8); verse.b(e[2]); verse.b(e[3] & 0xFF); }
                else { verse.b(e[1]); verse.b(e[2]); verse.b(e[3]); }
                verse.b(e[4]);
            }
            verse.i(tokens.size()); verse.i(0);
            put("Verse", verse);
            // WordInx: word, [gloss], format, heading slot; a trailing dummy word (0xFFFC).
            Out inx = new Out();
            List<int[]> all = new ArrayList<>(tokens);
            all.add(new int[]{0xFFFC, 0, 0, 0xFFFFFF});
            for (int[] t : all) {
                inx.s(t[0]);
                if (hasGloss) inx.s(t[1]);
                inx.b(t[2]); inx.b(t[3] >> 16); inx.s(t[3]);
            }
            put("WordInx", inx);
            Out word = new Out(), ofst = new Out();
            for (String w : words) { ofst.i(word.size()); word.writeUTF(w); }
            put("Word", word);
            put("WordOfst", ofst);
            Out hd = new Out();
            for (int h : heads) hd.s(h);
            put("Heads", hd);
            // BTCCTV: book -> first chapter index, chapter -> first entry, then the book names.
            Out bt = new Out();
            bt.s(books.size());
            for (int c : bookFirstChap) bt.s(c);
            bt.s(chapFirstEntry.size());                // closes bookToChap
            bt.s(chapFirstEntry.size());                // the chapter count
            for (int e : chapFirstEntry) bt.i(e);
            bt.i(n);
            bt.s(books.size());
            for (String[] b : books) bt.writeUTF(b[0]);
            for (String[] b : books) {
                bt.writeUTF(b[0]);
                bt.i(word(b[1])); bt.writeUTF(b[1]);
                bt.i(word(b[2])); bt.writeUTF(b[2]);
                bt.i(-1); bt.writeUTF(b[2]);
            }
            put("BTCCTV", bt);
            // Search lists: sorted lower-case forms, so words sharing two first letters are
            // contiguous; WordToBase maps each word to its form; FirstTwoCharsPtr indexes prefixes.
            TreeSet<String> forms = new TreeSet<>();
            for (String w : words) forms.add(strip(w));
            List<String> list = new ArrayList<>(forms);
            Out wl = new Out(), wlo = new Out(), base = new Out(), two = new Out();
            String prefix = null;
            for (int i = 0; i < list.size(); i++) {
                String f = list.get(i), p = f.substring(0, Math.min(2, f.length()));
                wlo.i(wl.size());
                wl.writeUTF(f);
                if (!p.equals(prefix)) { two.writeUTF(p); two.i(i); prefix = p; }
            }
            for (String w : words) base.s(list.indexOf(strip(w)));
            put("WordList", wl);
            put("WordListOfst", wlo);
            put("WordToBase", base);
            put("FirstTwoCharsPtr", two);
            if (!glossary.isEmpty()) {
                Out gl = new Out();
                for (Map.Entry<String, List<Integer>> e : glossary.entrySet()) {
                    gl.writeUTF(e.getKey());
                    for (int w : e.getValue()) gl.s(w);
                    gl.s(0xFFFF);
                }
                put("Glossary", gl);
            }
            if (!outline.isEmpty()) {
                Out ol = new Out();
                for (int[] o : outline) { ol.i(o[0]); ol.s(o[1]); ol.b(o[2]); ol.b(0); ol.i(o[3]); }
                put("Outline", ol);
                if (bookContent) alphabeticTitles();
            }
            if (hasGloss) writeGloss();
        }

        /** AlphabeticTitles of a book: a count of first letters, each letter with the index of its
         *  first title, a closing pair at the title count, then per title in alphabetic order its
         *  place in Heads (byte offset << 16 | word count) and its entry. */
        void alphabeticTitles() throws IOException {
            TreeMap<String, int[]> titles = new TreeMap<>();
            for (int[] o : outline) {
                StringJoiner t = new StringJoiner(" ");
                for (int k = 0; k < o[1]; k++) t.add(words.get(heads.get(o[0] + k)));
                titles.put(t.toString(), o);
            }
            TreeMap<String, Integer> letters = new TreeMap<>();
            int i = titles.size();
            for (String t : titles.descendingKeySet()) letters.put(t.substring(0, 1).toUpperCase(Locale.ROOT), --i);
            Out at = new Out();
            at.s(letters.size());
            for (Map.Entry<String, Integer> e : letters.entrySet()) { at.writeUTF(e.getKey()); at.s(e.getValue()); }
            at.writeUTF("");
            at.s(titles.size());
            for (int[] o : titles.values()) { at.i(2 * o[0] << 16 | o[1]); at.i(o[3]); }
            put("AlphabeticTitles", at);
        }

        /** Gloss records (gloss, transliteration, Strong's, parse, root), Strong's definitions
         *  (zlib chunks, one offset per number from 1) and the reverse index by Strong's number. */
        void writeGloss() throws IOException {
            Out gl = new Out(), glo = new Out();
            for (int i = 0; i < glosses.size(); i++) {
                glo.i(gl.size()); glo.s(i);
                for (String s : glosses.get(i)) gl.writeUTF(s);
            }
            put("Glos", gl);
            put("GlosOfst", glo);
            int max = defns.isEmpty() ? 0 : defns.lastKey();
            for (String[] g : glosses) max = Math.max(max, Integer.parseInt(g[2]));
            Out df = new Out(), dfo = new Out();
            for (int s = 1; s <= max + 1; s++) {
                dfo.i(df.size());
                if (defns.containsKey(s)) {
                    Deflater d = new Deflater();
                    d.setInput(defns.get(s).getBytes(StandardCharsets.UTF_8));
                    d.finish();
                    byte[] buf = new byte[4096];
                    df.write(buf, 0, d.deflate(buf));
                    d.end();
                }
            }
            put("Defn", df);
            put("DefnOfst", dfo);
            List<List<Integer>> rev = new ArrayList<>();
            for (int s = 0; s <= max; s++) rev.add(new ArrayList<>());
            forEachToken((entry, pos, tok) -> { if (tok[1] >= 0) rev.get(Integer.parseInt(glosses.get(tok[1])[2])).add(entry << 8 | pos); });
            Out ri = new Out(), rio = new Out();
            for (List<Integer> hits : rev) { rio.i(ri.size() / 4); for (int h : hits) ri.i(h); }
            rio.i(ri.size() / 4);
            put("RevInx", ri);
            put("RevInxOfst", rio);
        }

        interface TokenVisitor { void visit(int entry, int pos, int[] token); }

        void forEachToken(TokenVisitor v) {
            for (int e = 0; e < entries.size(); e++) {
                int end = e + 1 < entries.size() ? entries.get(e + 1)[0] : tokens.size();
                for (int t = entries.get(e)[0]; t < end; t++) v.visit(e, t - entries.get(e)[0], tokens.get(t));
            }
        }

        /** Conc holds entry<<8|word-in-entry per word form, ConcOfst where each form's run starts
         *  (in ints), with a closing offset. */
        Map<String, byte[]> concordance() throws IOException {
            byte[] wtb = files.get(code + "WordToBase");
            int forms = files.get(code + "WordListOfst").length / 4;
            List<List<Integer>> conc = new ArrayList<>();
            for (int i = 0; i < forms; i++) conc.add(new ArrayList<>());
            forEachToken((entry, pos, tok) -> conc.get(((wtb[2 * tok[0]] & 0xFF) << 8) | (wtb[2 * tok[0] + 1] & 0xFF)).add(entry << 8 | pos));
            Out c = new Out(), co = new Out();
            for (List<Integer> hits : conc) { co.i(c.size() / 4); for (int h : hits) c.i(h); }
            co.i(c.size() / 4);
            return Map.of(code + "Conc", c.toByteArray(), code + "ConcOfst", co.toByteArray());
        }

        void put(String name, Out o) { files.put(code + name, o.toByteArray()); }

        /** One mp3 per chapter, each verse spoken by espeak-ng, and <VER>.versePosn.bin with the
         *  start of each verse in ms at its absolute verse index. Kept under target/stubs/audio. */
        void makeAudio() throws Exception {
            Path dir = OUT.resolve("audio").resolve(code);
            Files.createDirectories(dir);
            TreeMap<Integer, Integer> posn = new TreeMap<>();
            int absNext = 0;
            String lastBook = "";
            for (int c = 0; c < chapFirstEntry.size(); c++) {
                int from = chapFirstEntry.get(c), to = c + 1 < chapFirstEntry.size() ? chapFirstEntry.get(c + 1) : entries.size();
                if (from == to) continue;
                int[] e0 = entries.get(from);
                String bk = books.get(e0[1] - 1)[0], name = bk + String.format("%03d", e0[2]);
                Integer abs = ABS_VERSE.get(bk + " " + e0[2]);
                if (abs == null && !bk.equals(lastBook)) {
                    System.out.println("no absolute verse index for " + bk + " " + e0[2] + "; no audio for it");
                    continue;
                }
                abs = abs != null ? abs : absNext;
                lastBook = bk;
                Path mp3File = dir.resolve(name + ".mp3"), timing = dir.resolve(name + ".txt");
                List<Integer> starts = new ArrayList<>();
                if (Files.exists(mp3File) && Files.exists(timing)
                        && Files.getLastModifiedTime(timing).compareTo(Files.getLastModifiedTime(STUBS.resolve("versions").resolve(code + ".txt"))) > 0) {
                    for (String s : Files.readAllLines(timing)) starts.add(Integer.parseInt(s));
                } else if (!speak(from, to, dir, name, starts)) {
                    System.out.println("espeak-ng or lame is missing: no audio for " + code);
                    return;
                }
                for (int i = from; i < to; i++) posn.put(abs + entries.get(i)[3] - 1, starts.get(i - from));
                absNext = abs + entries.get(to - 1)[3];
                mp3.put(name + ".mp3", Files.readAllBytes(mp3File));
            }
            if (posn.isEmpty()) return;
            Out p = new Out();
            for (int i = 0; i <= posn.lastKey(); i++) p.i(posn.getOrDefault(i, 0));
            files.put(code + ".versePosn.bin", p.toByteArray());
        }

        boolean speak(int from, int to, Path dir, String name, List<Integer> starts) throws Exception {
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            byte[] header = null;
            int rate = 0;
            for (int i = from; i < to; i++) {
                Path wav = dir.resolve("verse.wav");
                if (!run("espeak-ng", "-v", "en", "-s", "190", "-w", wav.toString(), entryText.get(i))) return false;
                byte[] w = Files.readAllBytes(wav);
                int data = indexOf(w, "data") + 8;
                header = Arrays.copyOf(w, data);
                rate = (w[28] & 0xFF) | (w[29] & 0xFF) << 8 | (w[30] & 0xFF) << 16;      // bytes per second
                starts.add((int) (pcm.size() * 1000L / rate));
                pcm.write(w, data, w.length - data);
            }
            Path wav = dir.resolve(name + ".wav");
            try (OutputStream o = Files.newOutputStream(wav)) {
                int len = pcm.size();
                putLE(header, 4, header.length - 8 + len);
                putLE(header, header.length - 4, len);
                o.write(header);
                pcm.writeTo(o);
            }
            if (!run("lame", "--quiet", "-m", "m", "--resample", "16", "-b", "16", wav.toString(), dir.resolve(name + ".mp3").toString())) return false;
            Files.delete(wav);
            Files.deleteIfExists(dir.resolve("verse.wav"));
            StringBuilder sb = new StringBuilder();
            for (int s : starts) sb.append(s).append('\n');
            Files.writeString(dir.resolve(name + ".txt"), sb);
            return true;
        }

        static boolean run(String... cmd) throws InterruptedException {
            try {
                Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                return p.waitFor() == 0;
            } catch (IOException e) {
                return false;
            }
        }

        static int indexOf(byte[] b, String s) {
            outer:
            for (int i = 12; i < b.length - 4; i++) {
                for (int j = 0; j < 4; j++) if (b[i + j] != s.charAt(j)) continue outer;
                return i;
            }
            throw new IllegalArgumentException("no " + s + " chunk");
        }

        static void putLE(byte[] b, int at, int v) {
            for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> 8 * i);
        }
    }

    /** Big-endian writer, as the app's RandomAccessFile and DataInputStream read. */
    static class Out extends DataOutputStream {
        Out() { super(new ByteArrayOutputStream()); }
        void i(int v) { try { writeInt(v); } catch (IOException e) { throw new UncheckedIOException(e); } }
        void s(int v) { try { writeShort(v); } catch (IOException e) { throw new UncheckedIOException(e); } }
        void b(int v) { try { writeByte(v); } catch (IOException e) { throw new UncheckedIOException(e); } }
        byte[] toByteArray() { return ((ByteArrayOutputStream) out).toByteArray(); }
    }
}
