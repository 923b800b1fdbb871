/*
 * Shows a list of files by name in a RecyclerView, with a close button on each row. The adapter
 * reads rows straight from the list passed to its constructor. A close tap is handed on as the
 * row's FileModel to the listener given through setOnButtonClickListener, and with no listener
 * set, taps do nothing.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.model.FileModel;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {
    private List<FileModel> itemList;

    /**
     * Receives the item whose close button was tapped.
     */
    public interface OnButtonClickListener {
        void onButtonClick(FileModel item);
    }


    private OnButtonClickListener onButtonClickListener;

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.onButtonClickListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtBaslik;
        public ImageView closeBtn;

        public ViewHolder(View view) {
            super(view);
            txtBaslik = view.findViewById(R.id.txtBaslik);
            closeBtn = view.findViewById(R.id.close_btn);

            // Butona tıklama olayını dinle

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at click time, not at bind time, so it matches the item
                    // after rows move; NO_POSITION, as for a row being removed, is ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && onButtonClickListener != null) {
                        FileModel clickedItem = itemList.get(position);
                        onButtonClickListener.onButtonClick(clickedItem);
                    }
                }
            });

        }
    }

    /**
     * Keeps the caller's list itself, so the caller must notify the adapter after changing it.
     */
    public FileAdapter(List<FileModel> itemList) {
        this.itemList = itemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_file_item, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FileModel item = itemList.get(position);
        holder.txtBaslik.setText(item.getFileName());
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
