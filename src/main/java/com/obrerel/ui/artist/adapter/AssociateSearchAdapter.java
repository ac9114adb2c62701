/*
 * Shows search suggestions, with a header row at position 0 and keyword rows after it. The header
 * fills the search_key string with the first keyword's text. Each keyword row shows the text, any
 * extra text and a short type label. Both kinds of row store their adapter position as a tag and
 * share one click listener, which can use that index to find the keyword.
 */
package com.obrerel.ui.artist.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.model.net.Keyword;
import com.obrerel.util.FormatUtils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

public class AssociateSearchAdapter extends RecyclerView.Adapter<BaseViewHolder> {

  Activity activity;
  private List<Keyword> keywords;
  private View.OnClickListener itemClickListener;

  public AssociateSearchAdapter(
      Activity activity, List<Keyword> keywords, View.OnClickListener itemClickListener) {
    new ArrayList<>();
    this.activity = activity;
    this.keywords = keywords;
    this.itemClickListener = itemClickListener;
  }

  @Override
  public int getItemCount() {
    if (keywords != null) {
      return keywords.size();
    } else {
      return 0;
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Only position 0 is the header type, and onCreateViewHolder inflates the header layout for
    // view type 0.
    return position == 0 ? 0 : 1;
  }

  @Override
  public void onBindViewHolder(BaseViewHolder baseViewHolder, final int position) {
    int type = getItemViewType(position);
    if (type == 0) {
      TextView txtAssociateHead = baseViewHolder.itemView.findViewById(R.id.txtAssociateHead);
      // Formatted with the app's locale from FormatUtils, with the first keyword's text inserted
      // into the search_key string.
      String word =
          String.format(
              FormatUtils.getLocale(activity),
              activity.getResources().getString(R.string.search_key),
              keywords.get(position).getItem());
      txtAssociateHead.setText(word);
      txtAssociateHead.setTag(position);
      txtAssociateHead.setOnClickListener(itemClickListener);
    } else {
      String item = keywords.get(position).getItem();
      String extend = keywords.get(position).getExtend();
      String itemType = keywords.get(position).getItemType();
      // Line breaks are removed from the keyword, and a null extra becomes an empty string so it
      // is not shown as "null".
      item = item.replaceAll("\n", "");
      if (extend == null) {
        extend = "";
      }
      TextView txtKeyWord =
          (TextView) baseViewHolder.getViewOrNull(R.id.item_history);
      TextView txtItemType =
          (TextView) baseViewHolder.getViewOrNull(R.id.txtItemType);
      txtKeyWord.setText(item + "    " + extend);
      if (!TextUtils.isEmpty(itemType)) {
        txtItemType.setVisibility(View.VISIBLE);
        // MUSIC becomes "Song", USERID and USERNAME become "User", and any other type is
        // capitalized, for example "ARTIST" becomes "Artist".
        if ("MUSIC".equals(itemType)) {
          txtItemType.setText("Song");
        } else if ("USERID".equals(itemType) || "USERNAME".equals(itemType)) {
          txtItemType.setText("User");
        } else {
          txtItemType.setText(
              itemType.substring(0, 1).toUpperCase() + itemType.substring(1).toLowerCase());
        }
      } else {
        // INVISIBLE rather than GONE, so rows without a type keep the same layout width.
        txtItemType.setVisibility(View.INVISIBLE);
      }
      baseViewHolder.itemView.setTag(position);
      baseViewHolder.itemView.setOnClickListener(itemClickListener);
    }
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    int layout = R.layout.associate_search_item;
    if (viewType == 0) {
      layout = R.layout.associate_search_head;
    }
    View view = LayoutInflater.from(activity).inflate(layout, viewGroup, false);
    return new BaseViewHolder(view);
  }
}
