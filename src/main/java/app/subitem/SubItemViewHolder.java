/*
 * A RecyclerView holder that finds a sub item's image and description views once, so the adapter
 * can bind them directly.
 */
package app.subitem;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.kit.custom.RoundImageView;
import com.galviza.obrerel.lite.R;

public class SubItemViewHolder extends RecyclerView.ViewHolder {
    public RoundImageView subImage;
    public TextView subDesc;


    public SubItemViewHolder(View itemView) {
        super(itemView);
        subImage = itemView.findViewById(R.id.iv_item_sub);
        subDesc = itemView.findViewById(R.id.tv_item_desc);
    }
}
