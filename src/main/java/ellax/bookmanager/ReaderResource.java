package ellax.bookmanager;

import com.ellabook.project.ellareader.book.bean.BookExtraInfo;

/**
 * A book's downloadable resource: where it lives (url) and which version it is.
 */
public class ReaderResource {
    public String url;
    public String resourceType;
    public String bookCode;
    public String tags;
    public String resourceVersion;
    public BookExtraInfo extraInfo;
}
