/*
 * Shows the shopping list. It reads saved items from a ShoppingListDao, flattens them into
 * parallel row lists, and displays them through an inner adapter in a ListView. Each saved item
 * becomes one "title" row, followed by one "timeText" row per comma-separated ingredient. Each row
 * also gets a flag taken from the comma-separated check states. onCreateView and reloadItems both
 * rebuild these lists from a freshly opened DAO. While the fragment is resumed, the activity's
 * floating button adds personal ingredients, and an empty list offers the sample recipe.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.helpers.ShoppingItem;
import com.garrivia.japaneserecipes.helpers.ShoppingListDao;

import java.util.ArrayList;
import java.util.List;

public class ShoppingListFragment extends Fragment{
    /**
     * These are parallel arrays indexed by saved item, sized for up to 1000 items; only the first
     * items.size() slots are filled.
     */
    String[] ingredientLists;
    String[] checkedStates;
    String[] flags;
    String[] titles;
    int rowCount = 0;
    /**
     * rowTypes, rowTexts and rowFlags grow together, with one entry per displayed row, and
     * rowCount caches their length for getCount.
     */
    ArrayList<String> rowTypes;
    ArrayList<String> rowTexts;
    ArrayList<String> rowFlags;
    ListView listView;
    AppState appState;
    ShoppingListDao database;
	/**
	 * Becomes true after the first onCreateView, so the analytics event and the interstitial run
	 * only once per fragment instance, even when the view is recreated.
	 */
	boolean initialized = false;
    List<ShoppingItem> items;
    RelativeLayout emptyHint = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Set layout for fragment
        View rootView = inflater.inflate(R.layout.shopping_layout,
                container, false);
        // hasRecipes and hasSample record whether real recipes and the sample recipe are present,
        // which selects the hint or cleanup below.
        boolean hasRecipes = false;
		boolean hasSample = false;
        try {
            emptyHint = (RelativeLayout)rootView.findViewById(R.id.emptyHint);
            emptyHint.setVisibility(View.GONE);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        FlurryAgent.logEvent("Shopping List");
        try {
            // Fails outside MainActivity; appState then stays null.
            appState = ((MainActivity)getActivity()).appState;

        } catch (Exception e) {
            e.printStackTrace();
        }
        ingredientLists = new String[1000];
        checkedStates = new String[1000];
        flags = new String[1000];
        titles = new String[1000];
        rowTypes = new ArrayList<String>();
        rowTexts = new ArrayList<String>();
        rowFlags = new ArrayList<String>();

        // The database stays open while the fragment lives and is closed in onDestroy; the one
        // opened for an earlier view is closed first.
        if (database != null)
            database.close();
        database = new ShoppingListDao(getActivity());

        // opening the database
        database.open();
        // get recipe list from database
        items = database.getShoppingItems();

        for(int i=0;i<items.size();i++){
            ingredientLists[i] = items.get(i).getList();
            titles[i] = items.get(i).getRecipeName();
            flags[i] = items.get(i).getUrl();
            checkedStates[i]=items.get(i).getCheckBool();
        }

        try {
            this.getActivity().setTitle(getString(R.string.shop_list_title));
        } catch(Exception ex){
            ex.printStackTrace();
        }

        //add items to list
        for (int j=0 ; j<items.size() ; j++) {

            try {
                rowTypes.add("title");
                rowTexts.add(titles[j]);
                // For a title row, the flag slot holds the item's URL value rather than a check
                // state.
                rowFlags.add(flags[j]);
                // Any title containing the localized sample word in parentheses counts as the
                // sample. For example, if that word is "Sample", then "Banana Cake (Sample)" sets
                // hasSample.
                if (titles[j].contains("("+getString(R.string.sample)+")")){
                    hasSample = true;
                }
                else{
                    hasRecipes = true;
                }

                // Example: a list "rice,nori" with check states "1" gives three rows. They are a
                // title row, "rice" with flag "1", and "nori" with flag "0", because the missing
                // check entry throws and falls back to "0".
                String[] ingreList = ingredientLists[j].split(",");
                String[] checkList = checkedStates[j].split(",");
                for (int i=0; i<ingreList.length; i++)
                {
                    rowTypes.add("timeText");
                    try {
                        rowTexts.add(ingreList[i]);
                        try {
                            rowFlags.add(checkList[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            rowFlags.add("0");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }


            } catch (Exception e) {
                // A null title or ingredient list throws and drops the rest of that item. Rows
                // already added for it stay, and all three lists still have the same length.
                e.printStackTrace();
            }
        }

        rowCount = rowTypes.size();
		
		//set list as adapter
		listView = (ListView) rootView.findViewById(R.id.shoppingListView);
        // The ingredientLists array only satisfies the ArrayAdapter constructor; getCount and
        // getView read rowCount and the row lists instead.
        listView.setAdapter(new ShoppingListAdapter(getActivity(), 1, ingredientLists));


		if(! initialized){
        try{
        AppState.trackEvent("ShoppingList","Language- "+AppState.language,"number of items= "+rowCount,true);
        }catch(Exception ex){
            ex.printStackTrace();
        }
            try {
                ((MainActivity) getActivity()).maybeShowInterstitial();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
		
		initialized=true;
        // There are three cases. With no rows, the hint is shown along with a dialog whose OK
        // button loads the sample recipe. With real recipes alongside the sample, the sample is
        // deleted and the list reloaded. With only the sample, the hint is shown.
        if(rowCount == 0) {
            showEmptyHint("shoppinglist");

			new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.shop_list_empty))
				.setCancelable(true)
				.setMessage(getString(R.string.shoplist))
				.setIcon(R.drawable.shoplist)
				.setPositiveButton(getString(R.string.ok_button),new SampleCakeClickListener(this))
				.show(); 
        }else if (hasRecipes && hasSample) {
            // we have other recipes added so lets not show both
            try {
                String sampleTitle = "Banana Cake ("+ getString(R.string.sample) +")";
                // This title must match the one SampleCakeClickListener writes, "Banana Cake ("
                // plus the sample word plus ")".
                database.removeRecipe(sampleTitle);
                reloadItems();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }else if (!hasRecipes && hasSample) {
			// show hint
			showEmptyHint("shoppinglist");
		}
		
        // Return fragment layout
        return rootView;
    }

    @Override
    public void onDestroy(){
        // Hides the floating button and closes the DAO opened by onCreateView or by the latest
        // reloadItems.
        try {
            ((MainActivity)getActivity()).mainFab.setVisibility(View.GONE);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        try{
            database.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        super.onDestroy();
    }
    @Override
    public void onResume(){
        try {
            // The add button is set up again on every resume, because onPause hides it.
            showAddButton();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // Restores the activity's controls for this screen: the toolbar is shown, the search box
        // is hidden, and the shopping list menu item is checked.
        try {
            ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
            ((MainActivity)getActivity()).searchBox.setVisibility(View.GONE);
            ((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_shoppinglist).setChecked(true);
            this.getActivity().setTitle(getString(R.string.shop_list_title));
        }catch(Exception ex){
            ex.printStackTrace();
        }

        super.onResume();
    }

    /**
     * Points the activity's floating button at a new AddIngredientClickListener for this fragment
     * and shows it. Outside MainActivity the cast throws, and the exception is printed.
     */
    public void showAddButton(){
        try {
            ((MainActivity)getActivity()).mainFab.setImageResource(R.drawable.ic_action_new);
            ((MainActivity)getActivity()).mainFab.setOnClickListener(new AddIngredientClickListener(this));
            ((MainActivity)getActivity()).mainFab.setVisibility(View.VISIBLE);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    public void onPause(){
        // Hides the floating button while the fragment is paused; onResume shows it again.
        try {
            ((MainActivity)getActivity()).mainFab.setVisibility(View.GONE);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        super.onPause();
    }

    public class ShoppingListAdapter extends ArrayAdapter<String>{
        final ShoppingListFragment owner = ShoppingListFragment.this;

        public ShoppingListAdapter(Context c, int resId, String[] items){
            super(c, resId, items);
        }

        @Override
        public int getCount() {
            return rowCount;
        }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// A new row is inflated on every call and convertView is not used, so each row's tag,
			// strike-through and listeners come only from its current position.
			View row = null;

            ///Set the layout to be inflated
            LayoutInflater inflater = getActivity().getLayoutInflater();

			if(rowTypes.get(position).equals("title")){
                //set row design
                row = inflater.inflate(R.layout.recipe_shoplist, null);
                    TextView textView = (TextView) row.findViewById(R.id.subtitledir2);
                    textView.setText(rowTexts.get(position));
                    View lineView = row.findViewById(R.id.line_view);
                    // The separator line is hidden only above the first title row.
                    if(position == 0){
                        lineView.setVisibility(View.GONE);

                    }

                    row.setOnClickListener(new RecipeOptionsClickListener(this,position));
            } else {
                row = inflater.inflate(R.layout.shoppinglist_ingredients, null);
                TextView textView = (TextView)row.findViewById(R.id.ingretextPOP);
                textView.setText(rowTexts.get(position));
                // Tag "1" marks an unchecked ingredient row and tag "2" a checked one. A row whose
                // flag is "1" also gets strike-through text. Because the view was just inflated,
                // the tag starts null.
                if(textView.getTag()==null){
                    textView.setTag("1");
                }
                if(rowFlags.get(position).equals("1")){
                    textView.setPaintFlags(textView.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
                    textView.setTag("2");
                }
                row.setOnLongClickListener(new IngredientLongClickListener(this,position));
                row.setOnClickListener(new IngredientCheckClickListener(this,textView,position));

            }
			return row;
		}
    }

	/**
	 * Rebuilds every array and row list from a freshly opened DAO, then replaces the adapter. If
	 * reading the database fails, it returns early and the old rows stay on screen.
	 */
	void reloadItems(){
		try{
		ingredientLists = new String[1000];
        checkedStates = new String[1000];
        flags = new String[1000];
        titles = new String[1000];

        // A new DAO is opened on each reload and replaces the field, closing the one before.
        database.close();
        database = new ShoppingListDao(getActivity());

        // opening the database
        database.open();
        // get recipe list from database
        items = database.getShoppingItems();

        for(int i=0;i<items.size();i++){
            ingredientLists[i] = items.get(i).getList();
            titles[i] = items.get(i).getRecipeName();
            flags[i] = items.get(i).getUrl();
            checkedStates[i]=items.get(i).getCheckBool();
        }
		}catch(Exception ex){
			ex.printStackTrace();
			return;
		}
		
		try {
            this.getActivity().setTitle(getString(R.string.shop_list_title));
        } catch(Exception ex){
            ex.printStackTrace();
        }

		try{
        rowTypes = new ArrayList<String>();
        rowTexts = new ArrayList<String>();
        rowFlags = new ArrayList<String>();
        //add items to list
        for (int j=0 ; j<items.size() ; j++) {

            try {
                rowTypes.add("title");
                rowTexts.add(titles[j]);
                rowFlags.add(flags[j]);
                if (titles[j].contains("("+getString(R.string.sample)+")")){
                }

                String[] ingreList = ingredientLists[j].split(",");
                String[] checkList = checkedStates[j].split(",");
                for (int i=0; i<ingreList.length; i++)
                {
                    rowTypes.add("timeText");
                    try {
                        rowTexts.add(ingreList[i]);
                        try {
                            rowFlags.add(checkList[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            rowFlags.add("0");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // rowCount is updated before the new adapter is set, so getCount matches the rebuilt
        // lists.
        rowCount = rowTypes.size();
        listView.setAdapter(new ShoppingListAdapter(getActivity(), 1, ingredientLists));
        }catch(Exception ex){
            ex.printStackTrace();
        }
	}

    /**
     * Only the "shoppinglist" type does anything, and other types are ignored. It shows emptyHint,
     * adds a tutorial link when AppState.language is "en", and logs that the hint was shown.
     */
    public void showEmptyHint(String type){
        try {
            switch(type) {
                case "shoppinglist" :
                    // show tutorial only if lang= en
                    if(AppState.language.equals("en"))
                        {
                        emptyHint.findViewById(R.id.topchipLinearLayoutTutorial).setVisibility(View.VISIBLE);
                        ((TextView) emptyHint.findViewById(R.id.topchiptextTutorial)).setText(R.string.view_tutorial);
                        emptyHint.findViewById(R.id.topchipLinearLayoutTutorial).
                                setOnClickListener(new TutorialClickListener(ShoppingListFragment.this));
                    }
                    emptyHint.setVisibility(View.VISIBLE);
                    AppState.trackEvent("Tutorials","ShoppingList empty hint shown",AppState.language,false);

                    break;
                default :
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


}
