// Stand-in for the PersistentSearch library's SearchBox: a search bar with a menu button, a logo
// text that opens the search, a text entry with suggestions from its searchables, and a voice
// button that asks the system speech recogniser (VOICE_RECOGNITION_CODE) for the search term.
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class SearchBox extends LinearLayout {

    public static final int VOICE_RECOGNITION_CODE = 1234;

    private final TextView logo;
    private final EditText searchText;
    private final ImageView micButton;
    private final ListView suggestionList;
    private final ArrayList<String> searchables = new ArrayList<>();
    private final ArrayAdapter<String> suggestions;
    private SearchListener searchListener;
    private MenuListener menuListener;
    private boolean searchOpen;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.WHITE);
        ImageView menuButton = new ImageView(context);
        menuButton.setImageResource(android.R.drawable.ic_menu_sort_by_size);
        menuButton.setOnClickListener(v -> {
            if (searchOpen) {
                closeSearch();
            } else if (menuListener != null) {
                menuListener.onMenuClick();
            }
        });
        logo = new TextView(context);
        logo.setTextColor(Color.DKGRAY);
        logo.setOnClickListener(v -> openSearch());
        searchText = new EditText(context);
        searchText.setSingleLine();
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setVisibility(GONE);
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            search(searchText.getText().toString());
            return true;
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                micButton.setImageResource(s.length() > 0 ? android.R.drawable.ic_menu_close_clear_cancel
                        : android.R.drawable.ic_btn_speak_now);
                showSuggestions();
                if (searchListener != null) {
                    searchListener.onSearchTermChanged();
                }
            }
        });
        micButton = new ImageView(context);
        micButton.setImageResource(android.R.drawable.ic_btn_speak_now);
        micButton.setOnClickListener(v -> {
            if (searchText.length() > 0) {
                searchText.setText("");
                if (searchListener != null) {
                    searchListener.onSearchCleared();
                }
            } else {
                startVoiceRecognition();
            }
        });
        bar.addView(menuButton, new LayoutParams(size, size));
        bar.addView(logo, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(searchText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(micButton, new LayoutParams(size, size));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        suggestions = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        suggestionList = new ListView(context);
        suggestionList.setAdapter(suggestions);
        suggestionList.setBackgroundColor(Color.WHITE);
        suggestionList.setVisibility(GONE);
        suggestionList.setOnItemClickListener((parent, view, position, id) -> search(suggestions.getItem(position)));
        addView(suggestionList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLogoText(String text) {
        logo.setText(text);
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    public void setMenuListener(MenuListener listener) {
        menuListener = listener;
    }

    /** Adds a suggestion offered while the user types. */
    public void addSearchable(String term) {
        if (!searchables.contains(term)) {
            searchables.add(term);
            showSuggestions();
        }
    }

    public void clearSearchable() {
        searchables.clear();
        showSuggestions();
    }

    /** Asks the host activity to run speech recognition; pass its result to populateEditText. */
    public void startVoiceRecognition() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM),
                    VOICE_RECOGNITION_CODE);
        }
    }

    /** Searches for the best of the recogniser's matches (RecognizerIntent.EXTRA_RESULTS). */
    public void populateEditText(ArrayList<String> matches) {
        if (matches != null && !matches.isEmpty()) {
            openSearch();
            searchText.setText(matches.get(0));
            search(matches.get(0));
        }
    }

    public void openSearch() {
        if (searchOpen) {
            return;
        }
        searchOpen = true;
        logo.setVisibility(GONE);
        searchText.setVisibility(VISIBLE);
        searchText.requestFocus();
        showSuggestions();
        if (searchListener != null) {
            searchListener.onSearchOpened();
        }
    }

    public void closeSearch() {
        if (!searchOpen) {
            return;
        }
        searchOpen = false;
        searchText.setText("");
        searchText.setVisibility(GONE);
        logo.setVisibility(VISIBLE);
        showSuggestions();
        if (searchListener != null) {
            searchListener.onSearchClosed();
        }
    }

    /** Hands the trimmed term, empty too, to the listener; the app answers an empty one. */
    private void search(String term) {
        term = term.trim();
        closeSearch();
        if (searchListener != null) {
            searchListener.onSearch(term);
        }
    }

    private void showSuggestions() {
        String typed = searchText.getText().toString().trim().toLowerCase(Locale.getDefault());
        suggestions.clear();
        for (String term : searchables) {
            if (term.toLowerCase(Locale.getDefault()).contains(typed)) {
                suggestions.add(term);
            }
        }
        suggestionList.setVisibility(searchOpen && !suggestions.isEmpty() ? VISIBLE : GONE);
    }

    public interface SearchListener {
        void onSearchOpened();

        void onSearchClosed();

        void onSearchTermChanged();

        void onSearch(String searchTerm);

        void onSearchCleared();
    }

    public interface MenuListener {
        void onMenuClick();
    }
}
