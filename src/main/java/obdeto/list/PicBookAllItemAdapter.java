/*
 * Binds HttpPicBookInfo items into PicBookAllItemHolder cells, each inflated from
 * item_picbook_book and given the list type and owning fragment at creation. The adapter keeps its
 * own copy of the last list from addData and redraws every cell on each call.
 */
package obdeto.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import obdeto.data.HttpPicBookInfo;
import obdeto.picbook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the 全部 list. Each load hands over the whole list.
 */
public class PicBookAllItemAdapter extends RecyclerView.Adapter<PicBookAllItemHolder> {
    private final Context context;
    private final String type;
    private final PicBookAllListFragment fragment;
    /**
     * Starts empty, so getItemCount is 0 before the first load.
     */
    private List<HttpPicBookInfo> items = new ArrayList<>();

    public PicBookAllItemAdapter(Context context, String type, PicBookAllListFragment fragment) {
        this.context = context;
        this.type = type;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public PicBookAllItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PicBookAllItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_picbook_book, parent, false), type, fragment);
    }

    @Override
    public void onBindViewHolder(@NonNull PicBookAllItemHolder holder, int position) {
        holder.bind(context, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addData(List<HttpPicBookInfo> list) {
        // Copies the list, so later changes to the caller's list do not show until the next
        // addData; a null list throws here.
        items = new ArrayList<>(list);
        notifyDataSetChanged();
    }
}
