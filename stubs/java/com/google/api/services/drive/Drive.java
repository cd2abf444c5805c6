// Stand-in for the Drive REST client: the Drive service, keeping files and folders in a local folder.
package com.google.api.services.drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each item is a folder <store>/<id> holding meta.properties (id, name, mimeType, parents,
 * modifiedTime, app.<key>) and, for files, content. The store is the system property
 * drive.store.dir, else no-backup files/drive_store, with one subfolder per account.
 */
public class Drive {
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final String LITERAL = "'((?:[^'\\\\]|\\\\.)*)'";
    private static final Pattern FIELD = Pattern.compile("(name|mimeType) = " + LITERAL);
    private static final Pattern APP_PROPERTY = Pattern.compile("appProperties has \\{ key=" + LITERAL + " and value=" + LITERAL + " ?\\}");
    private static final Pattern IN_PARENTS = Pattern.compile(LITERAL + " in parents");
    private static long lastModified;

    private final File store;

    public Drive(Builder builder) {
        String dir = System.getProperty("drive.store.dir");
        File base = (dir != null) ? new File(dir) : new File(builder.credential.context.getNoBackupFilesDir(), "drive_store");
        store = new File(base, (builder.credential.accountName != null) ? builder.credential.accountName : "default");
    }

    public static class Builder {
        public final GoogleAccountCredential credential;
        public String applicationName;

        public Builder(HttpTransport transport, JsonFactory jsonFactory, GoogleAccountCredential credential) {
            this.credential = credential;
        }
    }

    public class Files {
        public Delete delete(String fileId) {
            return new Delete(fileId);
        }

        /** Removes the item, and a folder's descendants, for good. */
        public class Delete {
            private final String id;

            Delete(String fileId) {
                id = fileId;
            }

            public Void execute() throws IOException {
                synchronized (Drive.class) {
                    read(id);
                    remove(id);
                }
                return null;
            }
        }

        public class Create {
            private final com.google.api.services.drive.model.File meta;
            private final FileContent content;

            public Create(com.google.api.services.drive.model.File meta) {
                this(meta, null);
            }

            public Create(com.google.api.services.drive.model.File meta, FileContent content) {
                this.meta = meta;
                this.content = content;
            }

            public com.google.api.services.drive.model.File execute() throws IOException {
                synchronized (Drive.class) {
                    java.util.List<String> parents = (meta.parents != null) ? meta.parents : Collections.singletonList("root");
                    checkFolders(parents);
                    String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
                    File dir = new File(store, id);
                    dir.mkdirs();
                    try {
                        if (content != null) {
                            java.nio.file.Files.copy(content.getFile().toPath(), new File(dir, "content").toPath());
                        }
                        Properties item = new Properties();
                        item.setProperty("id", id);
                        item.setProperty("name", (meta.name != null) ? meta.name : "Untitled");
                        item.setProperty("mimeType", (meta.mimeType != null) ? meta.mimeType
                                : (content != null && content.getType() != null) ? content.getType() : "application/octet-stream");
                        item.setProperty("parents", String.join(",", parents));
                        item.setProperty("modifiedTime", now());
                        setAppProperties(item, meta.appProperties);
                        write(item);
                        return toFile(item);
                    } catch (IOException e) {
                        removeDir(dir);
                        throw e;
                    }
                }
            }
        }

        public class Get {
            private final String id;

            public Get(String fileId) {
                id = fileId;
            }

            public void executeMediaAndDownloadTo(OutputStream out) throws IOException {
                synchronized (Drive.class) {
                    if (FOLDER.equals(read(id).getProperty("mimeType"))) {
                        throw new IOException("403");
                    }
                    java.nio.file.Files.copy(new File(new File(store, id), "content").toPath(), out);
                }
            }
        }

        public class List {
            private String orderBy;
            private String pageToken;
            private String query;

            public List setFields(String fields) {
                // Ignored here: each answer fills in every field, while the service returns only
                // the fields asked for.
                return this;
            }

            public List setOrderBy(String value) {
                orderBy = value;
                return this;
            }

            public List setPageToken(String value) {
                pageToken = value;
                return this;
            }

            public List setQ(String value) {
                query = value;
                return this;
            }

            public List setSpaces(String spaces) {
                // Ignored here: every item in the account's store is searched, while the service
                // keeps to the spaces named.
                return this;
            }

            public FileList execute() throws IOException {
                synchronized (Drive.class) {
                    // A query must have been set, because a null one fails in parse here, while
                    // the service lists every item when none is given.
                    java.util.List<Predicate<Properties>> terms = parse(query);
                    java.util.List<Properties> found = new ArrayList<>();
                    for (Properties item : items()) {
                        if (terms.stream().allMatch(term -> term.test(item))) {
                            found.add(item);
                        }
                    }
                    if (orderBy != null) {
                        // Only one key, with an optional desc after it, is read, and it is looked
                        // up as a stored property name; the service takes a comma-separated list
                        // of keys.
                        String[] order = orderBy.split(" ");
                        Comparator<Properties> byKey = Comparator.comparing(item -> item.getProperty(order[0], ""));
                        found.sort((order.length > 1 && order[1].equals("desc")) ? byKey.reversed() : byKey);
                    }
                    // The page token here is the decimal offset of the next item, for example
                    // "100" for the second page, while the service's tokens are opaque strings.
                    int from = (pageToken != null) ? Integer.parseInt(pageToken) : 0;
                    int to = Math.min(from + 100, found.size());
                    java.util.List<com.google.api.services.drive.model.File> page = new ArrayList<>();
                    for (Properties item : found.subList(from, to)) {
                        page.add(toFile(item));
                    }
                    return new FileList(page, (to < found.size()) ? String.valueOf(to) : null);
                }
            }
        }

        public class Update {
            private final String id;
            private final com.google.api.services.drive.model.File meta;
            private String addParents;
            private String removeParents;

            public Update(String fileId, com.google.api.services.drive.model.File meta) {
                id = fileId;
                this.meta = meta;
            }

            public Update setAddParents(String value) {
                addParents = value;
                return this;
            }

            public Update setRemoveParents(String value) {
                removeParents = value;
                return this;
            }

            public com.google.api.services.drive.model.File execute() throws IOException {
                synchronized (Drive.class) {
                    Properties item = read(id);
                    if (meta.name != null) {
                        item.setProperty("name", meta.name);
                    }
                    if (meta.mimeType != null) {
                        item.setProperty("mimeType", meta.mimeType);
                    }
                    setAppProperties(item, meta.appProperties);
                    java.util.List<String> parents = parents(item);
                    if (addParents != null) {
                        java.util.List<String> added = Arrays.asList(addParents.split(","));
                        checkFolders(added);
                        parents.addAll(added);
                    }
                    if (removeParents != null) {
                        parents.removeAll(Arrays.asList(removeParents.split(",")));
                    }
                    item.setProperty("parents", String.join(",", parents));
                    write(item);
                    return toFile(item);
                }
            }
        }
    }

    private Properties read(String id) throws IOException {
        File meta = new File(new File(store, id), "meta.properties");
        if (!meta.isFile()) {
            // The service reports errors as GoogleJsonResponseException, which carries the status
            // code and details; here a plain IOException whose message is the code stands for it.
            throw new IOException("404");
        }
        Properties item = new Properties();
        try (InputStream in = new FileInputStream(meta)) {
            item.load(in);
        }
        return item;
    }

    private void write(Properties item) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(new File(store, item.getProperty("id")), "meta.properties"))) {
            item.store(out, null);
        }
    }

    private List<Properties> items() throws IOException {
        List<Properties> items = new ArrayList<>();
        String[] ids = store.list();
        if (ids != null) {
            for (String id : ids) {
                items.add(read(id));
            }
        }
        return items;
    }

    private void remove(String id) throws IOException {
        for (Properties item : items()) {
            if (parents(item).contains(id)) {
                remove(item.getProperty("id"));
            }
        }
        removeDir(new File(store, id));
    }

    private static void removeDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }

    private void checkFolders(List<String> ids) throws IOException {
        for (String id : ids) {
            if (!id.equals("root") && !FOLDER.equals(read(id).getProperty("mimeType"))) {
                throw new IOException("404");
            }
        }
    }

    private static List<String> parents(Properties item) {
        return new ArrayList<>(Arrays.asList(item.getProperty("parents").split(",")));
    }

    /** A null value removes the key, as in an update. */
    private static void setAppProperties(Properties item, Map<String, String> values) {
        if (values != null) {
            for (Map.Entry<String, String> value : values.entrySet()) {
                if (value.getValue() != null) {
                    item.setProperty("app." + value.getKey(), value.getValue());
                } else {
                    item.remove("app." + value.getKey());
                }
            }
        }
    }

    /** Strictly increasing, zero-padded so that it sorts as text. */
    private static String now() {
        lastModified = Math.max(System.currentTimeMillis(), lastModified + 1);
        return String.format("%020d", lastModified);
    }

    private static com.google.api.services.drive.model.File toFile(Properties item) {
        Map<String, String> appProperties = new HashMap<>();
        for (String key : item.stringPropertyNames()) {
            if (key.startsWith("app.")) {
                appProperties.put(key.substring(4), item.getProperty(key));
            }
        }
        com.google.api.services.drive.model.File file = new com.google.api.services.drive.model.File();
        file.id = item.getProperty("id");
        file.name = item.getProperty("name");
        file.mimeType = item.getProperty("mimeType");
        file.parents = parents(item);
        // As the service does, an item without app properties has none in the answer.
        file.appProperties = appProperties.isEmpty() ? null : appProperties;
        return file;
    }

    /** Splits the query on " and " outside quotes, parentheses and braces; each term is one filter. */
    private static List<Predicate<Properties>> parse(String query) throws IOException {
        List<Predicate<Properties>> terms = new ArrayList<>();
        boolean quoted = false;
        int depth = 0;
        int start = 0;
        for (int k = 0; k <= query.length(); k++) {
            if (k == query.length() || (!quoted && depth == 0 && query.startsWith(" and ", k))) {
                terms.add(term(query.substring(start, k)));
                start = k + 5;
                k += 4;
            } else {
                char ch = query.charAt(k);
                if (quoted && ch == '\\') {
                    k++;
                } else if (ch == '\'') {
                    quoted = !quoted;
                } else if (!quoted && (ch == '(' || ch == '{')) {
                    depth++;
                } else if (!quoted && (ch == ')' || ch == '}')) {
                    depth--;
                }
            }
        }
        return terms;
    }

    private static Predicate<Properties> term(String term) throws IOException {
        if (term.startsWith("(") && term.endsWith(")")) {
            term = term.substring(1, term.length() - 1);
        }
        Matcher match;
        if ((match = FIELD.matcher(term)).matches() || (match = APP_PROPERTY.matcher(term)).matches()) {
            String key = (match.pattern() == FIELD) ? match.group(1) : "app." + unescape(match.group(1));
            String value = unescape(match.group(2));
            return item -> value.equals(item.getProperty(key));
        }
        if ((match = IN_PARENTS.matcher(term)).matches()) {
            String id = unescape(match.group(1));
            return item -> parents(item).contains(id);
        }
        if (term.equals("trashed = false")) {
            // Deletes are permanent here, so nothing is ever trashed.
            return item -> true;
        }
        // Any other term is rejected here with 400, though the service accepts many more, such as
        // contains, not, or, and other fields.
        throw new IOException("400");
    }

    private static String unescape(String literal) {
        return literal.replaceAll("\\\\(.)", "$1");
    }
}
