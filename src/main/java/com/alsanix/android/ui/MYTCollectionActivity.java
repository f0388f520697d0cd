/*
 * Shows one collection through a MYTCollectionMapFragment, which reads the collection id, category
 * and search term back through the FragmentListener getters. The spinner and search box store
 * their value here, then call onCategoryChanged or onSearchChanged so the fragment refilters. A
 * marker tap comes back through viewCollectionItemFromMap. The item then loads on a background
 * task, and showItem fills the detail panel. onClick and the back key then act on mItem and that
 * panel.
 */
package com.alsanix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbCategory;
import com.alsanix.android.eo.database.model.MYTDbCollection;
import com.alsanix.android.eo.database.model.MYTDbCollectionItem;
import com.alsanix.android.eo.database.model.MYTDbPotentialAction;
import com.alsanix.android.local.MYTLocalJobUtil;
import com.alsanix.android.ui.collectionmap.MYTCollectionMapFragment;
import com.alsanix.android.ui.collectionmap.MYTMapCollectionItem;
import com.alsanix.android.ui.widgets.MYTImagePager;
import com.alsanix.android.util.MYTColorPalette;
import com.alsanix.android.util.MYTUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One collection: its items on a map, narrowed by a category and a search term. A picked item's
 * details (images, description, contact points and action) cover the map until back is pressed.
 */
public class MYTCollectionActivity extends MYTAbstractActivity implements MYTCollectionMapFragment.FragmentListener,
        View.OnClickListener {
    /**
     * Intent extra keys; startActivity writes both and onCreate reads them back.
     */
    private static final String COLLECTION_ID_EXTRA = "collection_id_extra";
    private static final String COLLECTION_NAME_EXTRA = "collection_name_extra";

    /**
     * 0 when the intent carries no id, since onCreate reads the extra with 0 as default.
     */
    private int mCollectionId;
    /**
     * Offset by one from mCategoryAdapter: adapter entry n+1 is mCategories.get(n), because entry
     * 0 is the all-categories label.
     */
    private final List<MYTDbCategory> mCategories = new ArrayList<>();
    /**
     * null means no category filter. The spinner listener compares it by reference.
     */
    private MYTDbCategory mFilteredCategory;
    /**
     * Trimmed search text; null until the search box is first edited, and "" after it is cleared.
     */
    private String mSearchQuery;

    private ArrayAdapter<String> mCategoryAdapter;
    private View mItemDetail;
    private MYTImagePager mImagePager;
    private TextView mNameTextView;
    private TextView mDescriptionTextView;
    private Button mActionButton;
    /**
     * The item whose details are showing. Only showItem sets it, and onClick reads it.
     */
    private MYTDbCollectionItem mItem;

    public static void startActivity(final Activity activity, final MYTDbCollection collection) {
        Intent i = new Intent(activity, MYTCollectionActivity.class);
        // intValue unboxes the id, so a collection with a null id throws NullPointerException
        // here.
        i.putExtra(COLLECTION_ID_EXTRA, collection.getId().intValue());
        i.putExtra(COLLECTION_NAME_EXTRA, collection.getName());
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_activity);

        mCollectionId = getIntent().getIntExtra(COLLECTION_ID_EXTRA, 0);
        setTitle(getIntent().getStringExtra(COLLECTION_NAME_EXTRA));

        // The map fragment is retained, so it is only added once.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.map_container, MYTCollectionMapFragment.newInstance())
                    .commit();
        }

        MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getColorPalette();

        Spinner categorySpinner = (Spinner) findViewById(R.id.category_spinner);
        mCategoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Added first so the all-categories label keeps position 0 before any category names
        // arrive.
        mCategoryAdapter.add(getString(R.string.all_categories));
        categorySpinner.setAdapter(mCategoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is all categories.
                MYTDbCategory category = position == 0 ? null : mCategories.get(position - 1);
                // Reselecting a position yields the same object, so the fragment is not told to
                // refilter. For example, position 2 picks mCategories.get(1), and choosing
                // position 2 again changes nothing.
                if (category != mFilteredCategory) {
                    mFilteredCategory = category;
                    getMapFragment().onCategoryChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        EditText searchEditText = (EditText) findViewById(R.id.search_edittext);
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(colorPalette.getSearchIcon(), null, null, null);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so the fragment refilters per keystroke. For example, "
                // cafe " becomes "cafe", so spaces alone never change the results.
                mSearchQuery = s.toString().trim();
                getMapFragment().onSearchChanged();
            }
        });
        findViewById(R.id.filter_bar).setBackgroundColor(colorPalette.getSearchViewBackgroundColor());

        mItemDetail = findViewById(R.id.item_detail);
        mItemDetail.setBackgroundColor(colorPalette.getBackgroundColor());
        mImagePager = (MYTImagePager) findViewById(R.id.item_imagepager);
        mNameTextView = (TextView) findViewById(R.id.name_textview);
        mNameTextView.setTextColor(colorPalette.getTextColor());
        mDescriptionTextView = (TextView) findViewById(R.id.description_textview);
        mDescriptionTextView.setTextColor(colorPalette.getTextColor());
        // All five contact buttons share this activity as click listener; onClick tells them apart
        // by view id.
        setContactButton(R.id.email_button, colorPalette.getViewEmailIcon());
        setContactButton(R.id.phone_button, colorPalette.getViewPhoneIcon());
        setContactButton(R.id.web_button, colorPalette.getViewWebIcon());
        setContactButton(R.id.facebook_button, colorPalette.getViewFacebookIcon());
        setContactButton(R.id.twitter_button, colorPalette.getViewTwitterIcon());
        mActionButton = (Button) findViewById(R.id.action_button);
        mActionButton.setBackgroundColor(colorPalette.getPotentialActionButtonColor());
        mActionButton.setTextColor(colorPalette.getPotentialActionTextColor());
        mActionButton.setOnClickListener(this);

        // onPostExecute runs on the main thread, so the adapter can be changed there. A null
        // result leaves only the all-categories entry. Names are added in the order returned, the
        // same order as mCategories, which keeps the position-1 lookup aligned.
        new MYTLocalJobUtil.GetCategoriesAsyncTask(mCollectionId) {
            @Override
            protected void onPostExecute(List<MYTDbCategory> categories) {
                super.onPostExecute(categories);
                if (categories != null) {
                    mCategories.addAll(categories);
                    for (MYTDbCategory category : categories) {
                        mCategoryAdapter.add(category.getName());
                    }
                }
            }
        }.execute();
    }

    /**
     * Casts to ImageView, so each id passed must name an ImageView in collection_activity.
     */
    private void setContactButton(final int id, final android.graphics.drawable.Drawable icon) {
        ImageView button = (ImageView) findViewById(id);
        button.setImageDrawable(icon);
        button.setOnClickListener(this);
    }

    /**
     * Looked up on each call rather than kept in a field, so it finds whichever fragment instance
     * the manager holds. That includes one added before the activity was recreated.
     */
    private MYTCollectionMapFragment getMapFragment() {
        return (MYTCollectionMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_container);
    }

    @Override
    public int getCollectionId() {
        return mCollectionId;
    }

    @Nullable
    @Override
    public MYTDbCategory getFilteredCategory() {
        return mFilteredCategory;
    }

    @Nullable
    @Override
    public String getSearchQuery() {
        return mSearchQuery;
    }

    @Override
    public void viewCollectionItemFromMap(final MYTMapCollectionItem collectionItem) {
        // Loads the full database item by the map item's id, off the main thread.
        new MYTLocalJobUtil.GetCollectionItemAsyncTask(collectionItem.id) {
            @Override
            protected void onPostExecute(MYTDbCollectionItem item) {
                super.onPostExecute(item);
                // A null item shows nothing. isFinishing stops the detail panel from opening on an
                // activity that is closing when the load ends.
                if (item != null && !isFinishing()) {
                    showItem(item);
                }
            }
        }.execute();
    }

    /**
     * Shows the item's details over the map; each contact point and the first action shows only
     * when the item has it.
     */
    private void showItem(final MYTDbCollectionItem item) {
        mItem = item;
        mNameTextView.setText(item.getName());
        // Html.fromHtml renders the description's markup. Setting null clears the text a
        // previously shown item left in this reused view.
        mDescriptionTextView.setText(item.hasDescription() ? Html.fromHtml(item.getDescription()) : null);
        mDescriptionTextView.setVisibility(item.hasDescription() ? View.VISIBLE : View.GONE);
        mImagePager.setVisibility(item.getMediaObjects().isEmpty() ? View.GONE : View.VISIBLE);
        // The pager gets a new list holding the item's media objects, starts at index 0, and gets
        // no tour stop.
        mImagePager.setPhotos(new ArrayList<>(item.getMediaObjects()), 0, null);
        findViewById(R.id.email_button).setVisibility(item.hasEmail() ? View.VISIBLE : View.GONE);
        findViewById(R.id.phone_button).setVisibility(item.hasPhone() ? View.VISIBLE : View.GONE);
        findViewById(R.id.web_button).setVisibility(item.hasWebsite() ? View.VISIBLE : View.GONE);
        findViewById(R.id.facebook_button).setVisibility(item.hasFacebook() ? View.VISIBLE : View.GONE);
        findViewById(R.id.twitter_button).setVisibility(item.hasTwitter() ? View.VISIBLE : View.GONE);
        mActionButton.setVisibility(item.hasPotentialAction() ? View.VISIBLE : View.GONE);
        // Only the first action is used; onClick opens the target of the same index 0.
        if (item.hasPotentialAction()) {
            mActionButton.setText(item.getPotentialActions().get(0).getName());
        }
        // Resets the scroll so a newly picked item opens at its top, not at the previous item's
        // offset.
        mItemDetail.scrollTo(0, 0);
        mItemDetail.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(final View v) {
        // Each case reads mItem, set only by showItem; these buttons sit in the detail panel,
        // which showItem makes visible.
        switch (v.getId()) {
            case R.id.email_button:
                MYTUtil.startEmailIntent(mItem.getEmail());
                break;
            case R.id.phone_button:
                MYTUtil.startPhoneIntent(mItem.getPhone());
                break;
            case R.id.web_button:
                MYTUtil.openUrlInBrowser(mItem.getWebsite());
                break;
            case R.id.facebook_button:
                MYTUtil.openUrlInBrowser(mItem.getFacebookUrl());
                break;
            case R.id.twitter_button:
                MYTUtil.openUrlInBrowser(mItem.getTwitterUrl());
                break;
            case R.id.action_button:
                // Index 0 matches the label showItem set. The button is only visible when
                // hasPotentialAction is true.
                MYTDbPotentialAction action = mItem.getPotentialActions().get(0);
                MYTUtil.openUrlInBrowser(action.getTarget());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an item's details before it leaves the collection.
        if (mItemDetail.getVisibility() == View.VISIBLE) {
            // Only hides the panel; mItem stays set until the next showItem replaces it.
            mItemDetail.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
