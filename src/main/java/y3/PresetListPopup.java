/*
 * Builds a full-width popup list of equalizer styles from the handler's international, African and
 * custom groups, in that order. The adapter draws each style as a plain text row and marks the
 * passed selection in blue bold. Taps go to the caller's item listener, which can read the tapped
 * style from the row's tag or from getItem.
 */
package y3;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrerel.model.MusicStyleInfo;
import com.obrerel.ui.equalizer.MusicStyleHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup listing the equalizer presets: the built-in, the African and the custom styles, with the
 * selected one marked. Each row's tag holds its MusicStyleInfo for the item listener.
 */
public class PresetListPopup extends PopupWindow {

    public PresetListPopup(Activity activity, AdapterView.OnItemClickListener listener, MusicStyleInfo selected) {
        super(activity);
        MusicStyleHandler handler = MusicStyleHandler.getInstance(activity);
        // A new list, so appending the other groups leaves the handler's list unchanged; positions
        // index this combined list, so the African styles start right after the international
        // ones.
        List<MusicStyleInfo> styles = new ArrayList<>(handler.getInternationalStyles());
        styles.addAll(handler.getAfricanStyles());
        styles.addAll(handler.getCustomStyles());
        ListView list = new ListView(activity);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return styles.size();
            }

            @Override
            public Object getItem(int position) {
                return styles.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused only when it is a TextView; padding, text, colour,
                // typeface and tag are all set again below, because a reused row still carries the
                // previous style's look.
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
                // 16 dp in pixels: at density 2.0 this gives 32 px at the sides and 16 px above
                // and below.
                int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding / 2, padding, padding / 2);
                MusicStyleInfo style = styles.get(position);
                // Ids repeat across the style groups, so the type is compared too.
                boolean isSelected = selected != null && selected.getId() == style.getId()
                        && selected.getMusicStyleType() == style.getMusicStyleType();
                row.setText(style.getMusicStyleName());
                row.setTextColor(isSelected ? 0xFF2E7DD7 : Color.DKGRAY);
                row.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                row.setTag(style);
                return row;
            }
        });
        list.setOnItemClickListener(listener);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable lets the popup take the back key, and with the background set, outside touches
        // dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
