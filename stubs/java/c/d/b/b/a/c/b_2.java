// Stand-in for the Drive REST client: FileList, one page of a listing.
package c.d.b.b.a.c;

import java.util.List;

public class b_2 {
    private final List<a_2> files;
    private final String nextPageToken;

    public b_2(List<a_2> files, String nextPageToken) {
        this.files = files;
        this.nextPageToken = nextPageToken;
    }

    /** getFiles */
    public List<a_2> i() {
        return files;
    }

    /** getNextPageToken */
    public String j() {
        return nextPageToken;
    }
}
