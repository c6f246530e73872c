/* Stand-in for the leanback v17 library, which no registry serves: called members only. */
package android.support.v17.leanback.app;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A search box whose text goes to the result provider, above the provider's result rows. */
public class SearchFragment extends Fragment {

    public interface SearchResultProvider {
        ObjectAdapter getResultsAdapter();

        boolean onQueryTextChange(String newQuery);

        boolean onQueryTextSubmit(String query);
    }

    private SearchResultProvider mProvider;
    private CharSequence mTitle;
    private Drawable mBadge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        ImageView badge = new ImageView(getActivity());
        badge.setImageDrawable(mBadge);
        TextView title = new TextView(getActivity());
        title.setText(mTitle);
        final EditText query = new EditText(getActivity());
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mProvider.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return mProvider.onQueryTextSubmit(query.getText().toString());
            }
        });
        RowsView results = new RowsView(getActivity());
        results.setAdapter(mProvider.getResultsAdapter());
        content.addView(badge);
        content.addView(title);
        content.addView(query);
        content.addView(results);
        return content;
    }

    public void setSearchResultProvider(SearchResultProvider provider) {
        mProvider = provider;
    }

    /**
     * The title is only stored for the next onCreateView here. Leanback's SearchFragment also
     * passes it to a search bar that already exists.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Likewise, the badge is only stored and is not pushed to an existing search bar, as leanback
     * does.
     */
    public void setBadgeDrawable(Drawable drawable) {
        mBadge = drawable;
    }
}
