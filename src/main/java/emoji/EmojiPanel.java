/*
 * Builds the pages of an emoji picker as GridViews filled with consecutive slices of
 * EmojiMap.EMOJI_CODES, and turns taps on them into edits of an EmojiconEditText. Each grid is
 * tagged with its page number and routes clicks to onItemClick, which hands the page and cell to
 * the listener made in setupListener. That listener inserts the tapped code, or for a delete cell
 * removes the code or character before the cursor. getPages returns the grids as a List<View>, the
 * form EmojiPagerAdapter takes.
 */
package emoji;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.obrerel.biz.emoj.EmojiUtils;
import com.obrerel.biz.emoj.EmojiconEditText;
import com.obrerel.biz.emoj.EmojiconTextView;
import com.obrerel.ui.message.activity.MessageActivity;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiPanel implements AdapterView.OnItemClickListener
{
    public static int defaultColumns = 4;
    /**
     * Static, so each new panel overwrites it for every instance, and getColumns reports the value
     * set by the most recently built panel.
     */
    public static int columns = 4;
    private OnEmojiSelectedListener listener;
    private List<View> pages;
    private EmojiconEditText editText;

    public EmojiPanel(Context context, EmojiconEditText editText)
    {
        this.editText = editText;
        pages = new ArrayList<View>();
        // A MessageActivity context gets 3 and anything else gets 4. createGridView receives
        // pageLine (8) as its column count, so this value is really the number of rows per page.
        if (context instanceof MessageActivity) {
            columns = 3;
        } else {
            columns = 4;
        }

        int pageLine = 8;
        int pageSize = pageLine * columns;
        // With columns 4 a page holds 32 cells and 93 / 32 + 1 = 3 pages. With columns 3 a page
        // holds 24 cells and 93 / 24 + 1 = 4 pages. In both cases the pages read indices 0 to 95,
        // exactly the length of EMOJI_CODES.
        int pageCount = 93 / pageSize + 1;

        for (int i = 0; i < pageCount; i++) {
            GridView view = createGridView(context, pageLine);
            int end = (i + 1) * pageSize;
            List<String> list = new ArrayList<>(pageSize);
            for (int j = i * pageSize; j < end; j++) {
                list.add(EmojiMap.EMOJI_CODES[j]);
            }
            EmojiGridAdapter emojiGridAdapter = new EmojiGridAdapter(list);
            view.setAdapter(emojiGridAdapter);
            // onItemClick reads this page index back to tell which grid was tapped.
            view.setTag(i);
            view.setOnItemClickListener(this);
            pages.add(view);
        }

        setupListener();
    }

    private GridView createGridView(Context context, int numColumns) {
        GridView view = new GridView(context);
        view.setNumColumns(numColumns);
        view.setHorizontalSpacing(0);
        view.setVerticalSpacing(0);
        view.setPadding(10, 20, 10, 10);
        view.setBackgroundColor(0);
        view.setSelector(android.R.color.transparent);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private void setupListener()
    {
        listener = new OnEmojiSelectedListener()
        {

            @Override
            public void onEmojiSelected(int page, int position)
            {

                List<View> pages = getPages();
                // the page is invalid
                if(pages == null || page < 0 || page >= pages.size()){
                    return;
                }
                // get the emoji strings
                GridView gridView = (GridView) getPages().get(page);
                String emoji = (String) gridView.getItemAtPosition(position);
                // the emoji may be empty when there are not enough emojis to fill the position of the last page
                if(TextUtils.isEmpty(emoji)){
                    return;
                }
                // Page times cells-per-page plus position gives the index into EMOJI_CODES,
                // because every page holds a full slice. For example, with 3 columns, page 1 cell
                // 7 gives 31, which is a delete slot. Empty padding cells never reach this line.
                boolean isDelete = (page * gridView.getCount() + position) % 32 == 31;
                // the text length is more than limit
                int maxLength = 9999 - editText.getText().length();
                // Insertion stops at a fixed total of 9999 characters. With 9993 characters
                // present only 6 remain, so a 9-character code is refused. Deletes skip this
                // check.
                if(!isDelete && emoji.length() > maxLength){
                    return;
                }

                // "[0xback2]" ends each 32-code block of EMOJI_CODES: cell 31 of a 32-cell page,
                // cells 7, 15, 23 of 24-cell pages. Tapping it deletes text instead of inserting.
                int selectionStart = editText.getSelectionStart();

                //delete emoji
                if (isDelete)
                {
                    // Codes are 9 characters, like "[0x1f601]", or 8, like "[0x26a1]". If a ']'
                    // sits just before the cursor and a '[' sits 9 or 8 places back, the whole
                    // code is removed; otherwise one character is. Only the brackets are checked.
                    // Example: in "hi[0x2600]" with the cursor at 10, 'i' is 9 back and '[' is 8
                    // back, so range 2 to 10 is deleted.
                    if (selectionStart >= 9)
                    {
                        char first = editText.getText().toString().charAt(selectionStart - 1);
                        char lastNineChar = editText.getText().toString().charAt(selectionStart -9);
                        char lastEightChar = editText.getText().toString().charAt(selectionStart -8);
                        if(first == ']' && lastNineChar == '['){
                            editText.deleteRange(selectionStart - 9, selectionStart);
                        }else if(first == ']' && lastEightChar == '['){
                            editText.deleteRange(selectionStart - 8, selectionStart);
                        }else{
                            editText.deleteRange(selectionStart - 1, selectionStart);
                        }
                    }
                    else if (selectionStart >= 8)
                    {
                        char first = editText.getText().toString().charAt(selectionStart - 1);
                        char lastEightChar = editText.getText().toString().charAt(selectionStart -8);
                        if(first == ']' && lastEightChar == '['){
                            editText.deleteRange(selectionStart - 8, selectionStart);
                        }else{
                            editText.deleteRange(selectionStart - 1, selectionStart);
                        }
                    }
                    else if (selectionStart >= 1 && selectionStart < 9)
                    {
                        // Removes one character. A selection start of 0 or below matches no
                        // branch, so nothing is deleted.
                        editText.deleteRange(selectionStart - 1, selectionStart);
                    }
                }
                else
                {
                    EmojiUtils.insertEmojiText(editText, emoji);
                }
            }
        };

    }

    public List<View> getPages()
    {
        return pages;
    }

    public void setMaxLength(int maxLength)
    {
        editText.setMaxLength(maxLength);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The tag is the Integer stored when the page was built. The constructor sets listener
        // before any grid can be tapped.
        int tag = Integer.parseInt(parent.getTag().toString());
        if (listener != null)
            listener.onEmojiSelected(tag, position);

    }

    private static class EmojiGridAdapter extends BaseAdapter {

        List<String> items;

        public EmojiGridAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The layout is inflated with no parent, and its root is cast to EmojiconTextView
                // below, so that root must be of that type.
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_item_gridview_emoj_layout, null);
            }
            String name = getItem(position);
            EmojiconTextView icon = (EmojiconTextView) convertView;
            // The raw bracketed code is set as the text, so an empty padding entry gives an empty
            // cell.
            icon.setText(name);
            return convertView;
        }
    }


    public int getColumns()
    {
        return columns;
    }

}
