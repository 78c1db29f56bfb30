// Stand-in for the book reader engine: a plain screen that shows the installed book
// (the book name and the text of its book.txt).
package standin.reader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ellabook.project.ellareader.book.BookManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ReaderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String bookCode = getIntent().getStringExtra("bookCode");
        String text;
        try {
            File file = new File(BookManager.getBookDir(bookCode), "book.txt");
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            text = "书籍未安装";
        }
        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        view.setText(getIntent().getStringExtra("bookName") + "\n\n" + text);
        setContentView(view);
    }
}
