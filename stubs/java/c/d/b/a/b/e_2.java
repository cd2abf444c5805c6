// Stand-in for the Google HTTP client: FileContent, a file's bytes as upload content.
package c.d.b.a.b;

import java.io.File;

public class e_2 {
    public final String type;
    public final File file;

    public e_2(String type, File file) {
        this.type = type;
        this.file = file;
    }
}
