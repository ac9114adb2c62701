/*
 * Presents a country picker whose rows come from a cached provider plus a fixed list of ten
 * trending countries, grouped under section headers, and returns the tapped country to the caller.
 * SectionIndex builds the flat displayCountries list, inserting one blank placeholder row at the
 * start of each section, and records where each section begins. CountryListAdapter and the click
 * and letter listeners read those positions back to tell header rows from country rows. The letter
 * bar jumps the list to a section's start, and the pinned header follows the first visible row
 * through the scroll listener. displayCountries is filled only by the SectionIndex constructor, so
 * the index must be built after allCountries, hotCountries and displayCountries are set.
 */
package com.obrerel.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.widget.PinnedHeaderListView;
import com.obrerel.kit.widget.SlideView;
import com.obrerel.model.CountryInfo;
import com.obrerel.storage.cache.CountryInfoDataProvider;
import com.obrerel.util.AppUtils2;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountrySelectActivity extends TransBaseActivity {
    /**
     * Holds whatever the provider returns after loadCountries; onDestroy clears the provider, so
     * onCreate loads it again each time.
     */
    private List<CountryInfo> allCountries;
    private List<CountryInfo> hotCountries = new ArrayList<>();
    /**
     * Flat list backing the adapter: for each non-empty section, one placeholder row followed by
     * that section's countries, in sectionLabels order.
     */
    private List<CountryInfo> displayCountries;
    private PinnedHeaderListView countryListView;
    private SlideView letterListView;
    /**
     * Maps between list positions and sections for the adapter and both listeners; every one of
     * them dereferences it, and it is assigned later in onCreate than the adapter.
     */
    private SectionIndex indexer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_select);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.select_your_country_title);
        CountryInfoDataProvider.getInstance().loadCountries();
        this.allCountries = CountryInfoDataProvider.getInstance().getCountries();

        // Cleared before filling, so the trending list holds only these ten entries.
        this.hotCountries.clear();
        this.hotCountries.add(new CountryInfo("Nigeria", "NG", "234"));
        this.hotCountries.add(new CountryInfo("Kenya", "KE", "254"));
        this.hotCountries.add(new CountryInfo("Tanzania", "TZ", "255"));
        this.hotCountries.add(new CountryInfo("Ghana", "GH", "233"));
        this.hotCountries.add(new CountryInfo("Zambia", "ZM", "260"));
        this.hotCountries.add(new CountryInfo("Uganda", "UG", "256"));
        this.hotCountries.add(new CountryInfo("Rwanda", "RW", "250"));
        this.hotCountries.add(new CountryInfo("Senegal", "SN", "221"));
        this.hotCountries.add(new CountryInfo("Cameroon", "CM", "237"));
        this.hotCountries.add(new CountryInfo("Cote d'Ivoire ", "CI", "225"));
        this.displayCountries = new ArrayList<>();

        this.letterListView = (SlideView) findViewById(R.id.letter_list_view);
        this.letterListView.setOnItemClickListener(new SlideView.OnLetterSelectedListener() {
            @Override
            public void onLetterSelected(String letter) {
                if (letter != null) {
                    // Compares the tapped letter with the present section labels, ignoring case. A
                    // letter with no countries leaves section at -1, getPositionForSection then
                    // returns -1, and the list does not move.
                    int section = -1;
                    for (int i = 0; i < indexer.getSections().length; i++) {
                        if (((String) indexer.getSections()[i]).toUpperCase().equals(letter.toUpperCase())) {
                            section = i;
                            break;
                        }
                    }
                    int position = indexer.getPositionForSection(section);
                    if (position != -1) {
                        countryListView.setSelection(position);
                    }
                }
            }
        });
        // The same adapter instance is also registered as the scroll listener below.
        CountryListAdapter adapter = new CountryListAdapter();
        this.countryListView = (PinnedHeaderListView) findViewById(R.id.country_list_view);
        this.countryListView.setAdapter(adapter);
        // Inflated against the list without attaching; configureHeader fills this single view's
        // tv_indexer with the current section label.
        View pinnedHeaderView = LayoutInflater.from(this).inflate(R.layout.item_country_select_header, this.countryListView, false);
        this.countryListView.setPinnedHeaderView(pinnedHeaderView);
        // Building the index fills displayCountries, which getCount and getView read, so both are
        // ready before the list first lays out its rows after onCreate.
        this.indexer = new SectionIndex();
        this.countryListView.setOnScrollListener(adapter);
        this.countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A row is a section header exactly when it is the first position of its section,
                // and such placeholder rows are ignored. Example with Trending at 0 to 10: tapping
                // 0 does nothing, tapping 3 returns the third trending country.
                if (indexer.getPositionForSection(indexer.getSectionForPosition(position)) != position) {
                    CountryInfo country = displayCountries.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("cn", country.cn);
                    intent.putExtra("cc", country.cc);
                    intent.putExtra("pcc", country.pcc);
                    // Returns result code 20 with the name, country code and phone country code
                    // under "cn", "cc" and "pcc"; for Nigeria these are "Nigeria", "NG" and "234".
                    CountrySelectActivity.this.setResult(20, intent);
                    CountrySelectActivity.this.finish();
                }
            }
        });
    }

    /**
     * Maps list positions to sections and back. The fixed sectionLabels order decides the order in
     * which sections appear, with Trending first.
     */
    public class SectionIndex implements SectionIndexer {
        private final String[] sectionLabels = new String[]{"Trending", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        private String[] sections = null;
        private int[] sectionPositions = null;
        private int itemCount = 0;

        public SectionIndex() {
            // Groups countries by the first character of cn, case-sensitively, and every cn must
            // be non-empty or substring throws. Groups whose key is not in sectionLabels, such as
            // a lowercase or non-Latin initial, are never read below, so those countries are left
            // out of the list.
            Map<String, List<CountryInfo>> sectionCountries = new HashMap<>();
            sectionCountries.put("Trending", hotCountries);
            for (CountryInfo country : allCountries) {
                String sectionIndex = country.cn.substring(0, 1);
                List<CountryInfo> countries = (List) sectionCountries.get(sectionIndex);
                if (countries == null) {
                    countries = new ArrayList<>();
                    sectionCountries.put(sectionIndex, countries);
                }
                countries.add(country);
            }
            // Sized by the number of groups, which can exceed the sections actually used; the
            // copies at the end trim both arrays to sectionIndex.
            this.sections = new String[sectionCountries.keySet().size()];
            this.sectionPositions = new int[this.sections.length];
            int sectionIndex = 0;
            int position = 0;
            for (String sectionLabel : this.sectionLabels) {
                List<CountryInfo> countries = (List) sectionCountries.get(sectionLabel);
                // Empty groups are skipped, so sections, sectionPositions and displayCountries
                // contain only sections that have countries.
                if (countries != null && countries.size() > 0) {
                    this.sections[sectionIndex] = sectionLabel;
                    this.sectionPositions[sectionIndex] = position;
                    // empty entry that takes the place of the section header row
                    CountryInfo countryItem = new CountryInfo();
                    countryItem.cn = "";
                    countryItem.pcc = "";
                    displayCountries.add(countryItem);
                    displayCountries.addAll(countries);
                    sectionIndex++;
                    // The +1 accounts for the placeholder row. Example: Trending has 10 countries,
                    // so it occupies 0 to 10 and the next section starts at 11; an A section with
                    // 3 countries then spans 11 to 14, and the next section starts at 15.
                    position += countries.size() + 1;
                }
            }
            this.itemCount = position;
            this.sections = Arrays.copyOf(this.sections, sectionIndex);
            this.sectionPositions = Arrays.copyOf(this.sectionPositions, sectionIndex);
        }

        @Override
        public int getPositionForSection(int section) {
            // Out-of-range sections, including -1 and one past the last, return -1. getHeaderState
            // relies on that for the last section, and the letter listener relies on it for
            // unknown letters.
            if (section < 0 || section >= this.sections.length) {
                return -1;
            }
            return this.sectionPositions[section];
        }

        @Override
        public int getSectionForPosition(int position) {
            if (position >= 0 && position < this.itemCount) {
                // sectionPositions is strictly increasing, so binary search works. A miss returns
                // -(insertion point)-1, and -index-2 turns that into the insertion point minus
                // one, which is the section starting just before. Example with starts 0, 11 and
                // 15: position 13 gives -3 and then 1 (section A), while position 11 is found
                // directly at 1.
                int index = Arrays.binarySearch(this.sectionPositions, position);
                return index < 0 ? (-index) - 2 : index;
            } else {
                return -1;
            }
        }

        @Override
        public Object[] getSections() {
            return this.sections;
        }
    }

    /**
     * Renders displayCountries and supplies the pinned header's label and state, driven by the
     * scroll callbacks.
     */
    public class CountryListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {
        private int lastPinnedPosition = -1;

        @Override
        public void configureHeader(View header, int position, int alpha) {
            // The header shows the label of the section that contains position.
            String label = (String) indexer.getSections()[indexer.getSectionForPosition(position)];
            ((TextView) header.findViewById(R.id.tv_indexer)).setText(label);
        }

        @Override
        public int getHeaderState(int position) {
            // Negative positions yield state 0.
            if (position < 0 || (this.lastPinnedPosition != -1 && this.lastPinnedPosition == position)) {
                return 0;
            }
            this.lastPinnedPosition = -1;
            int realPosition = position;
            int section = indexer.getSectionForPosition(realPosition);
            // For the last section, section + 1 is out of range, getPositionForSection returns -1,
            // and the state stays 1. Example with starts 0, 11 and 15: position 14 is in section 1
            // and the next section starts at 15, so 14 gets state 2.
            int nextPosition = indexer.getPositionForSection(section + 1);
            // 2: last row of a section, the header gets pushed up by the next one
            if (nextPosition != -1 && realPosition == nextPosition - 1) {
                return 2;
            }
            return 1;
        }

        @Override
        public int getCount() {
            return displayCountries.size();
        }

        @Override
        public Object getItem(int paramInt) {
            // Returns the position itself, not the CountryInfo; the code here reads
            // displayCountries directly.
            return paramInt;
        }

        @Override
        public long getItemId(int paramInt) {
            return paramInt;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            CountryInfo info = displayCountries.get(position);
            int section = indexer.getSectionForPosition(position);
            if (convertView == null) {
                holder = new ViewHolder();
                // Rows are recycled through the ViewHolder tag. Each row layout holds both the
                // header label and the name and code views, and the branch below toggles which of
                // them are visible.
                convertView = getLayoutInflater().inflate(R.layout.item_country_select_normal_layout, null);
                holder.indexerView = (TextView) convertView.findViewById(R.id.tv_indexer);
                holder.nameView = (TextView) convertView.findViewById(R.id.txtCN);
                holder.codeView = (TextView) convertView.findViewById(R.id.txtPcc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Placeholder rows are detected the same way as in the click listener and show only
            // the section label. Because views are reused, both branches set the visibility of
            // every view.
            if (indexer.getPositionForSection(section) == position) {
                holder.indexerView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.GONE);
                holder.codeView.setVisibility(View.GONE);
                holder.indexerView.setText((String) indexer.getSections()[section]);
            } else {
                boolean isRtl = AppUtils2.isRtl(convertView.getContext());
                // In right-to-left layouts the plus sign trails the code, giving "234+" instead of
                // "+234".
                String pcc = (isRtl ? info.pcc + "+" : "+" + info.pcc);
                holder.indexerView.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.VISIBLE);
                holder.codeView.setVisibility(View.VISIBLE);
                holder.nameView.setText(info.cn);
                holder.codeView.setText(pcc);
            }
            return convertView;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Passes the first visible row so the pinned header can follow scrolling.
            if (view instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
            }
        }

        class ViewHolder {
            TextView codeView;
            TextView indexerView;
            TextView nameView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the provider's country cache, which onCreate refills through loadCountries.
        CountryInfoDataProvider.getInstance().clear();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Redraws the letter bar when the window enters or leaves multi-window mode.
        this.letterListView.invalidate();
    }
}
