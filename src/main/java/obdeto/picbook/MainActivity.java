package obdeto.picbook;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import obdeto.PicbookFragmnet;

/**
 * The launcher: shows the picture book home (PicbookFragmnet) over the whole window.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PicbookFragmnet())
                    .commit();
        }
    }
}
