/*
 * Binds the bought books into PicBookBuyItemHolder rows and keeps the edit selection on the items
 * themselves, in HttpPicBookInfo.selectType. One listener, shared by every holder, flips an item
 * and tells PicBookBuyListFragment whether the whole list is now selected. editState is read only
 * when a row binds, so a change takes effect at the next rebind.
 */
package obdeto.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import obdeto.data.HttpPicBookInfo;
import obdeto.picbook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the bought list. Each load hands over the whole list; editState 1 shows the edit marks.
 */
public class PicBookBuyItemAdapter extends RecyclerView.Adapter<PicBookBuyItemHolder> {

    public interface PicBookItemHolderListener {
        void onItemClicked(HttpPicBookInfo item);
    }

    private final PicBookBuyListFragment fragment;
    private final String type;
    private List<HttpPicBookInfo> items = new ArrayList<>();
    private int editState;

    /** A tapped edit mark flips the item's selection and tells the fragment whether all are selected. */
    private final PicBookItemHolderListener listener = new PicBookItemHolderListener() {
        @Override
        public void onItemClicked(HttpPicBookInfo item) {
            // Any value but 0 becomes 0, so a tap keeps selectType at 0 or 1.
            item.selectType = item.selectType == 0 ? 1 : 0;
            boolean all = true;
            // Checks every item, not just the tapped one; e.g. three items with one still at 0
            // give false.
            for (HttpPicBookInfo info : items) {
                all &= info.selectType == 1;
            }
            fragment.selectAllBooksByUser(all);
        }
    };

    public PicBookBuyItemAdapter(PicBookBuyListFragment fragment, String type) {
        this.fragment = fragment;
        this.type = type;
    }

    @NonNull
    @Override
    public PicBookBuyItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PicBookBuyItemHolder holder = new PicBookBuyItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_picbook_book, parent, false), type);
        holder.setOnPicBookItemHolderListener(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PicBookBuyItemHolder holder, int position) {
        holder.bind(holder.itemView.getContext(), items.get(position), editState, 0, true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addData(List<HttpPicBookInfo> list) {
        items = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void updateEditImgVisiable(int state) {
        // Only stores the state and notifies nothing, so the caller has to refresh the list before
        // the marks change.
        editState = state;
    }
}
