/*
 * Builds the header and section tabs of a news list for one term, on top of the list screen it
 * extends. A raw server response arrives in onRawResponse, which parses it into dashboard items
 * and section maps. The first item fills the header through onSectionReady. The sections become a
 * row of tappable TextViews through showSections, or are cleared when none came back. Tapping a
 * section either shows a fragment or resets the inherited query and paging fields and reloads the
 * list.
 */
package com.dalvenor.app.NewsList;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvenor.app.NewsDetail.NewsGalleryActivity;
import com.dalvenor.app.R;
import com.dalvenor.app.Skeleton.Widget.ExpandableTextView;
import com.dalvenor.app.Skeleton.util.NumberFormatter;
import com.dalvenor.app.Utilities.ScreenUtils;
import com.dalvenor.app.data.ApiClient;
import com.dalvenor.app.data.NewsParser;
import com.dalvenor.app.ui.LoadingHelper;
import com.dalvenor.app.model.DashboardItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class NewsListTermActivity extends NewsListActivity {
    @Override
    public void onSectionReady(Object data) {
        // The item is cast without a check, so callers must pass a DashboardItem, as onRawResponse
        // does with the first parsed item.
        final DashboardItem item = (DashboardItem) data;
        // A fresh header is inflated on every call and stored in the inherited headerView field,
        // replacing any earlier one.
        headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.news_list_header_topic, null);
        LinearLayout statistic = (LinearLayout) headerView.findViewById(R.id.statistic);
        View statisticBorder = headerView.findViewById(R.id.statistic_border);
        ImageView cover = (ImageView) headerView.findViewById(R.id.cover);
        ImageView logo = (ImageView) headerView.findViewById(R.id.logo);
        TextView website = (TextView) headerView.findViewById(R.id.website);
        TextView title = (TextView) headerView.findViewById(R.id.title);
        final ExpandableTextView description = (ExpandableTextView) headerView.findViewById(R.id.description);
        final ImageView descriptionArrow = (ImageView) headerView.findViewById(R.id.description_arrow);
        TextView totalCount = (TextView) headerView.findViewById(R.id.total_count);
        TextView todayCount = (TextView) headerView.findViewById(R.id.today_count);

        title.setText(item.getTitle());
        // fall back to the logo when there is no cover image
        String imageUrl = item.getCoverUrl();
        // Both null and empty count as a missing cover, and in either case the cover view shows
        // the logo image.
        if (imageUrl == null || imageUrl.equals(""))
            imageUrl = item.getLogoUrl();
        if (!imageUrl.isEmpty())
            Glide.with(getBaseContext()).load(imageUrl).into(cover);

        if (!item.getLogoUrl().isEmpty())
            Glide.with(getBaseContext()).load(item.getLogoUrl()).into(logo);

        // types 5 and 2 show a description, type 1 shows statistics
        if (item.getType() == 5 || item.getType() == 2) {
            website.setVisibility(View.GONE);

            description.setTypeface(textFormatter.typeface);
            description.setArrowDown(descriptionArrow);
            description.setText(textFormatter.format(item.getDescription()));
            // Each tap flips between trimmed and full text, and updateText runs after setTrimmed
            // so the new state is applied to the shown text.
            descriptionArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    description.setTrimmed(!description.isTrimmed());
                    description.updateText();
                }
            });
            statistic.setVisibility(View.GONE);
            statisticBorder.setVisibility(View.GONE);
            // The logo opens the gallery only when a logo URL exists. The gallery gets a one-image
            // list holding the cover, or the logo when the cover is null or empty, which is the
            // same choice the header cover makes.
            if (!item.getLogoUrl().equals("")) {
                logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewsListTermActivity.this, NewsGalleryActivity.class);
                        ArrayList<String> images = new ArrayList<String>();
                        images.add(item.getCoverUrl() == null || item.getCoverUrl().equals("") ? item.getLogoUrl() : item.getCoverUrl());
                        intent.putExtra("images", images);
                        intent.putExtra("title", item.getTitle());
                        startActivity(intent);
                    }
                });
            }
        } else if (item.getType() == 1) {
            descriptionArrow.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            // NumberFormat uses the default locale's digit grouping, so a total of 12345 becomes
            // 12,345 under an English locale before NumberFormatter.localize is applied.
            NumberFormat format = NumberFormat.getInstance();
            totalCount.setText(NumberFormatter.localize(format.format(item.getTotalCount())));
            todayCount.setText(NumberFormatter.localize(format.format(item.getTodayCount())));
            statistic.setVisibility(View.VISIBLE);
            statisticBorder.setVisibility(View.VISIBLE);
            website.setText(item.getWebsite());
            website.setVisibility(View.VISIBLE);
            description.setVisibility(View.GONE);
        }

        onWindowFocusChanged(true);
    }

    @Override
    public void showSections(Object data) {
        // The base class receives the list in its original order, because the in-place reversal
        // below happens after this call.
        super.showSections(data);
        ArrayList<HashMap<String, String>> sections = (ArrayList<HashMap<String, String>>) data;

        // Old tabs are removed first, so every child of sectionsLayout is one of the TextViews
        // built here. The click handler relies on this when it casts the children.
        sectionsLayout.removeAllViews();
        // Collections.reverse changes the passed list itself, so sections [A, B, C] are laid out
        // as C, B, A.
        Collections.reverse(sections);
        for (final HashMap<String, String> item : sections) {
            TextView sectionView = new TextView(this);
            sectionView.setText(NumberFormatter.localize(item.get("title")));
            sectionView.setTextColor(Color.parseColor("#8f8f76"));
            sectionView.setGravity(Gravity.CENTER);
            sectionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            sectionView.setTypeface(ApiClient.getTypeface(this));

            sectionView.setBackgroundResource(R.drawable.section_background_selector);
            sectionView.setPadding(0, ScreenUtils.dpToPx(3), 0, 0);

            // Every tab has the same weight of 0.33 and a fixed 48dp height, so the leftover width
            // in the row is shared equally among the tabs.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.dpToPx(48));
            params.weight = 0.33f;
            sectionView.setLayoutParams(params);

            // Only the string "true" marks a section as selected, and a missing or other value
            // leaves it unselected. When several are marked, the last one sets
            // selectedSectionTitle.
            if (item.get("selected") != null && item.get("selected").equals("true")) {
                selectedSectionTitle = NumberFormatter.localize(item.get("title"));
                sectionView.setSelected(true);
                sectionView.setTextColor(Color.parseColor("#b50000"));
            }

            sectionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All tabs are reset to the grey colour and unselected before the tapped one
                    // is highlighted, so a single tab stays marked.
                    for (int i = 0; i < sectionsLayout.getChildCount(); i++) {
                        TextView section = (TextView) sectionsLayout.getChildAt(i);
                        if (section != null) {
                            section.setTextColor(Color.parseColor("#8f8f76"));
                            section.setSelected(false);
                        }
                    }

                    ((TextView) v).setTextColor(Color.parseColor("#b50000"));
                    v.setSelected(true);
                    selectedSectionTitle = NumberFormatter.localize(item.get("title"));
                    // The tapped id is stored in the inherited section field before branching, so
                    // the query built below uses it.
                    section = item.get("id");
                    // Ids beginning with "fragment" are shown through showFragmentForType instead
                    // of reloading the list.
                    if (item.get("id").startsWith("fragment")) {
                        showFragmentForType(item.get("id"));

                    } else {
                        // A new query map replaces the old one. The adapter, the scroll and load
                        // offsets and the page counter are reset so that showList fetches page 1
                        // of the new section from scratch.
                        queryParams = new HashMap<String, String>();
                        queryParams.put("id", newsId);
                        queryParams.put("section", section);
                        queryParams.put("sort", sortOrder);
                        newsListView.setAdapter(null);
                        lastTopOffset = 0;
                        lastLoadOffset = 0;
                        currentPage = 1;
                        showList();
                    }
                }
            });

            sectionsLayout.addView(sectionView);
        }
    }

    @Override
    public void onRawResponse(String response) {
        // Both parsers read the same response, so one request yields both the header item and the
        // tab list, and the header is built before the tabs.
        ArrayList<HashMap<String, String>> sections = NewsParser.parseSections(response);
        ArrayList<DashboardItem> items = NewsParser.parseDashboardItems(response);
        // Only the first dashboard item is used for the header, and an empty list leaves the
        // header untouched.
        if (items.size() > 0)
            onSectionReady(items.get(0));
        if (sections.size() > 0)
            showSections(sections);
        else
            clearSections();
    }

    @Override
    public void onLatestEmpty() {
        // An empty latest list is shown as a full-size message over contentRoot.
        LoadingHelper.showMessage(contentRoot, LoadingHelper.STYLE_FULL, getString(R.string.list_empty));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The list type is stored before super.onCreate, so it is already set while the base class
        // creates the screen.
        setListType(LIST_TYPE_TERM);
        super.onCreate(savedInstanceState);
    }
}
